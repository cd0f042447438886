/*
 * Shows up to six games of one category in a RecyclerView, each as an icon and a name over one of
 * three rotating backgrounds. The category's game string is a comma-separated list. Each entry
 * splits on "%%%" into an id, a name and an icon path. getItemCount splits the string and stores
 * the entries in gameItems, and bindHolder then indexes them by position, so binding relies on
 * RecyclerView having asked for the count first. Tapping an icon opens ApkDetailAcitivty with that
 * entry's id as "game_id".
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

public class ClassFirstTypeAdapter extends RecyclerView.Adapter{

    private Context context;
    private ClassItemBean classItem;
    /**
     * Entries from the last getItemCount call, which bindHolder reads by position; the field stays
     * null until a count has been taken.
     */
    private String[] gameItems;

    public ClassFirstTypeAdapter(Context context, ClassItemBean classItem){
        this.context = context;
        this.classItem = classItem;
    }

    @Override
    public int getItemCount() {
        // A category with no games has an empty game string, which has no entries.
        if (classItem == null || classItem.getGame().length() == 0) {
            return 0;
        }
        // The string is split again on every count request; for example
        // "7%%%Chess%%%i/7.png,9%%%Go%%%i/9.png" gives two entries.
        gameItems = classItem.getGame().split(",");
        // 最多显示6个item
        int showSize = gameItems.length <= 6 ? gameItems.length : 6;
        return showSize;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FirstTypeHolder) holder, position);
    }

    public FirstTypeHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_first_type_item, parent, false);
        return new FirstTypeHolder(view);
    }

    //绑定view
    public void bindHolder(FirstTypeHolder holder, final int position){
        // position + 3 has the same remainder as position, so rows 0 and 3 get lan, rows 1 and 4
        // get fen, and rows 2 and 5 get zi.
        if ((position + 3) % 3 == 0) {
            holder.background.setBackgroundResource(R.mipmap.lan);
        } else if ((position + 3) % 3 == 1) {
            holder.background.setBackgroundResource(R.mipmap.fen);
        } else if ((position + 3) % 3 == 2) {
            holder.background.setBackgroundResource(R.mipmap.zi);
        }
        // Each entry needs at least three fields: [0] is the id sent to the detail page, [1] is
        // the shown name and [2] is the icon path. An entry with fewer fields makes the reads
        // below throw.
        final String[] parts = gameItems[position].split("%%%");

        // The icon path is taken as relative and is always prefixed with ApiConfig.BASE_URL.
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

    public class FirstTypeHolder extends RecyclerView.ViewHolder{

        private View background;
        private RoundImageView icon;
        private TextView nameText;

        FirstTypeHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.class_first_bg);
            icon = (RoundImageView) itemView.findViewById(R.id.item_icon);
            nameText = (TextView) itemView.findViewById(R.id.app_name);
        }
    }
}
