/*
 * Shows label/value rows that describe a game. Each GameIntroduceBean supplies the label through
 * getName and the value through getKey. The row whose label is exactly "厂商:" gets its value drawn
 * in blue, and all other rows keep the layout's text colour. There is a single row layout and a
 * single holder type.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.entity.GameIntroduceBean;

import java.util.List;

public class IntroduceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GameIntroduceBean> items;
    private Context context;

    public IntroduceAdapter(Context context, List<GameIntroduceBean> items) {
        this.context = context;
        this.items = items;
    }

    private class IntroduceViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView sizeText;
        private LinearLayout container;

        public IntroduceViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_iva_item);
            nameText = (TextView) itemView.findViewById(R.id.tv_adf_itemname);
            sizeText = (TextView) itemView.findViewById(R.id.tv_adf_itemsize);
        }
    }

    private void bindHolder(int position, IntroduceViewHolder holder) {
        // The match is exact and includes the trailing colon. A label with a different colon or
        // extra spaces falls to the other branch.
        if (items.get(position).getName().equals("厂商:")) {
            holder.nameText.setText(items.get(position).getName());
            holder.sizeText.setText(items.get(position).getKey());
            holder.sizeText.setTextColor(context.getResources().getColor(R.color.color_3b8be7));
        } else {
            holder.nameText.setText(items.get(position).getName());
            holder.sizeText.setText(items.get(position).getKey());
        }
    }

    @Override
    public int getItemCount() {
        // items must not be null, because its size is read directly.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This adapter creates only IntroduceViewHolder. The check just guards the cast.
        if (holder instanceof IntroduceViewHolder) {
            bindHolder(position, (IntroduceViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to parent, so that RecyclerView can add it
        // itself.
        View layout = LayoutInflater.from(context).inflate(R.layout.item_introduce_detail, parent, false);
        return new IntroduceViewHolder(layout);
    }
}
