/*
 * Binds a list of EvaluationBean to horizontal cards, each with a cover image, star rating,
 * content, name and author. bindItem picks a left, middle or right background by position, loads
 * the cover through Glide, and fills in the texts. Taps go to the optional ViewPositionListener
 * with the holder's layout position. The list belongs to the caller and is read again on every
 * bind.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.R;
import com.evnorix.box.callback.ViewPositionListener;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.EvaluationBean;
import com.evnorix.box.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class EvaluationAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Optional; taps do nothing while it is null.
     */
    private ViewPositionListener itemClickListener;
    /**
     * The empty list set here is replaced by the constructor's argument.
     */
    private List<EvaluationBean> evaluationList = new ArrayList<>();

    public EvaluationAdapter(Context context, List<EvaluationBean> evaluationList) {
        this.context = context;
        this.evaluationList = evaluationList;
    }

    @Override
    public int getItemCount() {
        return evaluationList.size();
    }

    class EvaluationViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvContent;
        private TextView tvAuthor;
        private RoundImageView ivPhoto;
        private RatingBar ratingBar;

        private LinearLayout llBackground;

        public EvaluationViewHolder(View view) {
            super(view);

            ivPhoto = (RoundImageView) view.findViewById(R.id.riv_rha_photo);
            tvName = (TextView) view.findViewById(R.id.tv_rha_name);
            tvContent = (TextView) view.findViewById(R.id.tv_rha_content);
            tvAuthor = (TextView) view.findViewById(R.id.tv_rha_author);
            ratingBar = (RatingBar) view.findViewById(R.id.rb_rha_rating);
            llBackground = (LinearLayout) view.findViewById(R.id.ll_rv6_bg);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getLayoutPosition is read at tap time, so the reported position follows
                        // the row's current place in the list.
                        itemClickListener.onViewClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }

    @Override
    public EvaluationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommendhorizontal, parent, false);
        EvaluationViewHolder viewHolder = new EvaluationViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EvaluationViewHolder) holder, position);
    }

    public void bindItem(EvaluationViewHolder evaluationHolder, int position) {
        LinearLayout.LayoutParams params;
        // Position 0 always takes the left background, even when it is also the last item, so a
        // single card uses the left image. With 3 items the cards are left, middle and right.
        if (position == 0) {
            evaluationHolder.llBackground.setBackgroundResource(R.mipmap.tap_rv6_left);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            evaluationHolder.llBackground.setLayoutParams(params);
        } else if (position > 0 && position < evaluationList.size() - 1) {
            evaluationHolder.llBackground.setBackgroundResource(R.mipmap.tap_rv6_middle);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
        } else {
            evaluationHolder.llBackground.setBackgroundResource(R.mipmap.tap_rv6_right);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the last card gets a right margin of 5, in pixels as LayoutParams margins are.
            params.setMargins(0, 0, 5, 0);
            evaluationHolder.llBackground.setLayoutParams(params);
        }

        // A cover containing "http" is loaded as given; any other value is appended to
        // ApiConfig.BASE_URL.
        if (evaluationList.get(position).getCover() != null && evaluationList.get(position).getCover().contains("http")) {
            // Both loads show loading_bg until the image arrives and keep every cached version on
            // disk.
            Glide.with(context).load(evaluationList.get(position).getCover()).placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(evaluationHolder.ivPhoto);
        } else {
            Glide.with(context).load(ApiConfig.BASE_URL + evaluationList.get(position).getCover()).placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(evaluationHolder.ivPhoto);
        }

        // star_num is a string: null or empty gives 0, a negative number gives 0, and "3.5" gives
        // a rating of 3.5.
        if (evaluationList.get(position).getStar_num() != null && !evaluationList.get(position).getStar_num().equals("") && Float.parseFloat(evaluationList.get(position).getStar_num()) >= 0.0f) {
            evaluationHolder.ratingBar.setRating(Float.parseFloat(evaluationList.get(position).getStar_num()));
        } else {
            evaluationHolder.ratingBar.setRating(0.0f);
        }
        evaluationHolder.tvContent.setText(evaluationList.get(position).getContent());
        evaluationHolder.tvName.setText(evaluationList.get(position).getName());
        // The author line gets a "--" prefix, so a user name shows as "--name".
        evaluationHolder.tvAuthor.setText("--" + evaluationList.get(position).getUsername());
    }

    public void setOnItemClickListener(ViewPositionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
