/*
 * Lists up to six games of a category as an icon and a name, without the rotating backgrounds of
 * the first-type adapter. The category comes through setClassItem rather than the constructor, so
 * the list counts zero rows until one is set. getItemCount splits the comma-separated game string
 * into gameItems, and bindHolder splits each entry on "%%%" into an id, a name and an icon path. A
 * bind therefore depends on a count having been taken. Tapping an icon starts ApkDetailAcitivty
 * with the entry's id.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.ClassItemBean;
import com.evnorix.box.widget.RoundImageView;

public class ClassOtherTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private ClassItemBean classItem;
    /**
     * Filled by getItemCount and indexed by bindHolder; it still holds the old entries if
     * classItem changes and no count is taken before the next bind.
     */
    private String[] gameItems;

    public ClassOtherTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A category with no games has an empty game string, which has no entries.
        if (classItem == null || classItem.getGame().length() == 0) {
            return 0;
        }
        gameItems = classItem.getGame().split(",");
        // 最多显示6个
        int showSize = gameItems.length <= 6 ? gameItems.length : 6;
        return showSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((OtherTypeHolder) holder, position);
    }

    //创建ViewHolder
    public OtherTypeHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.class_other_type_item, parent, false);
        return new OtherTypeHolder(view);
    }

    //绑定view
    public void bindHolder(OtherTypeHolder holder, int position) {

        // Fields are [0] id, [1] name and [2] icon path; an entry with fewer than three fields
        // makes the reads below throw.
        final String[] parts = gameItems[position].split("%%%");

        // The icon path is always prefixed with ApiConfig.BASE_URL.
        Glide.with(context).load(ApiConfig.BASE_URL + parts[2]).asBitmap().placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
        holder.nameText.setText(parts[1]);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到游戏详情页面，传入游戏的id
                Intent intent = new Intent(context, ApkDetailAcitivty.class);
                intent.putExtra("game_id", parts[0]);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Only stores the category; getItemCount and bindHolder read it from this field.
     */
    public void setClassItem(ClassItemBean classItem) {
        this.classItem = classItem;
    }


    class OtherTypeHolder extends RecyclerView.ViewHolder {

        private RoundImageView icon;
        private TextView nameText;

        public OtherTypeHolder(View itemView) {
            super(itemView);
            icon = (RoundImageView) itemView.findViewById(R.id.item_icon);
            nameText = (TextView) itemView.findViewById(R.id.app_name);
        }
    }
}
