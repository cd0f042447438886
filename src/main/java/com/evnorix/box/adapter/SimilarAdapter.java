/*
 * Shows similar games as cards with an icon, name, star rating and numeric score. bindItem fills
 * each card from a SimilarBean: the rating bar gets half the star value, the text shows the raw
 * value, and the icon loads through Glide with the application context. Taps report the holder's
 * current layout position to the listener set through setOnItemClickListener.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.callback.ViewPositionListener;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.SimilarBean;
import com.evnorix.box.widget.RoundImageView;

import java.util.List;

public class SimilarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Must be set before any card can be tapped, because the click handler calls it without a null
     * check.
     */
    private ViewPositionListener itemClickListener;

    private List<SimilarBean> similarList;

    public SimilarAdapter(Context context, List<SimilarBean> similarList) {
        this.context = context;
        this.similarList = similarList;
    }

    @Override
    public int getItemCount() {
        return similarList.size();
    }

    private class SimilarViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvRatingNum;
        private RoundImageView ivPhoto;
        private RatingBar ratingBar;

        public SimilarViewHolder(final View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_rha_name);
            tvRatingNum = (TextView) itemView.findViewById(R.id.tv_rha_ratingnum);
            ivPhoto = (RoundImageView) itemView.findViewById(R.id.riv_rha_photo);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_rha_rating);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // itemView is the clicked row itself, and getLayoutPosition is read at tap
                    // time.
                    itemClickListener.onViewClick(itemView, getLayoutPosition());
                }
            });
        }
    }

    private void bindItem(int position, SimilarViewHolder similarHolder) {

        similarHolder.tvName.setText(similarList.get(position).getName());
        // Stars are halved for the bar, so 8.0 shows 4 stars with the text "8.0"; a negative value
        // shows 0 stars and "0.0".
        if (similarList.get(position).getStars() >= 0.0f) {
            similarHolder.ratingBar.setRating(similarList.get(position).getStars() / 2.0f);
            similarHolder.tvRatingNum.setText(similarList.get(position).getStars() + "");
        } else {
            similarHolder.ratingBar.setRating(0.0f);
            similarHolder.tvRatingNum.setText("0.0");
        }

        // An icon containing "http" is loaded as given; any other value is appended to
        // ApiConfig.BASE_URL.
        if(similarList.get(position).getIcon()!= null && similarList.get(position).getIcon().contains("http")){
            // Loads with the application context rather than the adapter's context, as a bitmap,
            // with loading_bg shown until it arrives and every version cached on disk.
            Glide.with(JApplication.getInstance()).load(similarList.get(position).getIcon()).asBitmap().placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(similarHolder.ivPhoto);
        }else{
            Glide.with(JApplication.getInstance()).load(ApiConfig.BASE_URL + similarList.get(position).getIcon()).asBitmap().placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(similarHolder.ivPhoto);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder creates only SimilarViewHolder, so this check passes for every holder
        // made here.
        if (holder instanceof SimilarViewHolder)
            bindItem(position, (SimilarViewHolder) holder);
    }

    public void setOnItemClickListener(ViewPositionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommendhor_detail, parent, false);
        SimilarViewHolder viewHolder = new SimilarViewHolder(view);
        return viewHolder;
    }
}
