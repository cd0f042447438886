/*
 * Shows a game's screenshots in one of two layouts, picked by the type string. "2" gives the
 * vertical row (view type 1), and any other value gives the horizontal row (view type 2). Every
 * row in the list uses the same layout. setType switches the layout and rebuilds the list. Images
 * load through Glide as bitmaps with full disk caching and a placeholder that matches the
 * orientation. Clicks on a row are passed to the ViewPositionListener with the row's position.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.callback.ViewPositionListener;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.ScreenshotBean;

import java.util.List;

public class ScreenshotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private String type;
    /**
     * Must be set through setOnItemClickListener before any row is tapped, because both holders
     * call it directly.
     */
    private ViewPositionListener listener;
    private List<ScreenshotBean> screenshots;

    public ScreenshotAdapter(Context context, String type, List<ScreenshotBean> screenshots) {
        this.context = context;
        this.type = type;
        this.screenshots = screenshots;
    }

    private class HorizontalViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public HorizontalViewHolder(final View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_hvpa_2);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it matches the row as it is
                    // laid out now.
                    listener.onViewClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    private class VerticalViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public VerticalViewHolder(final View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_hvpa_1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    private void bindVerticalHolder(int position, VerticalViewHolder holder) {
        // A path that contains "http" is loaded as it is. Any other path is put after
        // ApiConfig.BASE_URL. The placeholder is the vertical loading background.
        if (screenshots.get(position).getPath() != null && screenshots.get(position).getPath().contains("http")) {
            Glide.with(JApplication.getInstance())
                    .load(screenshots.get(position).getPath())
                    .asBitmap()
                    .placeholder(R.mipmap.loading_vertical_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        } else {
            Glide.with(JApplication.getInstance())
                    .load(ApiConfig.BASE_URL + screenshots.get(position).getPath())
                    .asBitmap()
                    .placeholder(R.mipmap.loading_vertical_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        }
    }

    /**
     * The url rule is the same as for the vertical rows. Only the placeholder differs.
     */
    private void bindHorizontalHolder(int position, HorizontalViewHolder holder) {
        if (screenshots.get(position).getPath() != null && screenshots.get(position).getPath().contains("http")) {
            Glide.with(JApplication.getInstance())
                    .load(screenshots.get(position).getPath())
                    .asBitmap()
                    .placeholder(R.mipmap.loading_horizontal_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        } else {
            Glide.with(JApplication.getInstance())
                    .load(ApiConfig.BASE_URL + screenshots.get(position).getPath())
                    .asBitmap()
                    .placeholder(R.mipmap.loading_horizontal_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // The screenshot list must not be null, because its size is read directly.
        return screenshots.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A holder is only ever one of the two classes, so only one of these binds runs.
        if (holder instanceof VerticalViewHolder) {
            bindVerticalHolder(position, (VerticalViewHolder) holder);
        }
        if (holder instanceof HorizontalViewHolder) {
            bindHorizontalHolder(position, (HorizontalViewHolder) holder);
        }
    }

    public void setOnItemClickListener(ViewPositionListener listener) {
        this.listener = listener;
    }

    /**
     * The full refresh makes RecyclerView ask getItemViewType again, so rows are recreated with
     * the layout for the new type.
     */
    public void setType(String type) {
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // type must not be null. For example, "2" gives view type 1 (vertical) and "1" gives view
        // type 2 (horizontal).
        return type.equals("2") ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 1 or 2, so one of the branches below always fills in
        // holder.
        RecyclerView.ViewHolder holder = null;
        View layout;

        //创建view并且向外提供监听
        if (viewType == 2) {
            layout = LayoutInflater.from(context).inflate(R.layout.item_pagerhorizontal_detail, parent, false);
            holder = new HorizontalViewHolder(layout);
        } else if (viewType == 1) {
            layout = LayoutInflater.from(context).inflate(R.layout.item_pagervertical_detail, parent, false);
            holder = new VerticalViewHolder(layout);
        }
        return holder;
    }
}
