/*
 * Shows a game's introduction items, one row per GameIntroduceBean, each as an icon plus a text
 * label. Each bean's name, a string from "0" to "5", picks one of six fixed logo backgrounds. The
 * bean's key is the text shown beside the icon. The list passed to the constructor is read
 * directly for the count and for every bind.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.entity.GameIntroduceBean;

import java.util.List;

public class DetailIntroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GameIntroduceBean> introList;

    public DetailIntroAdapter(Context context, List<GameIntroduceBean> introList) {
        this.context = context;
        this.introList = introList;
    }

    private class IntroHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameText;

        public IntroHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_cva_photo);
            nameText = (TextView) itemView.findViewById(R.id.tv_cva_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contain_detail, parent, false);
        return new IntroHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates IntroHolder, so this check passes for every row.
        if (holder instanceof IntroHolder) {
            bindHolder(position, (IntroHolder) holder);
        }
    }


    private void bindHolder(int position, IntroHolder holder) {
        // A name outside "0".."5" sets no background, so a recycled row keeps the icon from its
        // previous bind; a null name throws here.
        if(introList.get(position).getName().equals("0")){
            holder.icon.setBackgroundResource(R.mipmap.detail_logo_1);
        }else if(introList.get(position).getName().equals("1")){
            holder.icon.setBackgroundResource(R.mipmap.detail_logo_2);
        }else if(introList.get(position).getName().equals("2")){
            holder.icon.setBackgroundResource(R.mipmap.detail_logo_3);
        }else if(introList.get(position).getName().equals("3")){
            holder.icon.setBackgroundResource(R.mipmap.detail_logo_4);
        }else if(introList.get(position).getName().equals("4")){
            holder.icon.setBackgroundResource(R.mipmap.detail_logo_5);
        }else if(introList.get(position).getName().equals("5")){
            holder.icon.setBackgroundResource(R.mipmap.detail_logo_6);
        }
        holder.nameText.setText(introList.get(position).getKey());
    }


    @Override
    public int getItemCount() {
        // introList must be non-null; an empty list shows no rows.
        return introList.size();
    }
}
