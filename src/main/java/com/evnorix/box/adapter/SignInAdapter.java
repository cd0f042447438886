/*
 * Shows sign-in tasks from WorkBean data, each with a title, a remark, a progress badge and an
 * icon. The badge reads 已完成 (done) on a grey background once getDoX reaches getNum, otherwise
 * doX/num on a blue one, and is hidden when num is zero. Icons load through Glide from either a
 * full URL or a path relative to IMAGE_BASE_URL.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.WorkBean;

import java.util.List;

public class SignInAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<WorkBean> workList;

    public SignInAdapter(Context context, List<WorkBean> workList) {
        this.context = context;
        this.workList = workList;
    }

    @Override
    public int getItemCount() {
        return workList.size();
    }

    public class SignInViewHolder extends RecyclerView.ViewHolder {

        private ImageView typeIcon;
        private TextView titleText, statusText, remarkText;

        public SignInViewHolder(View itemView) {
            super(itemView);
            this.typeIcon = (ImageView) itemView.findViewById(R.id.iv_sia_type);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_sia_title);
            this.statusText = (TextView) itemView.findViewById(R.id.tv_sia_complete);
            this.remarkText = (TextView) itemView.findViewById(R.id.tv_sia_coin);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one view type exists, so every holder is a SignInViewHolder and the cast holds.
        bindViewHolder((SignInViewHolder) holder, position);

    }

    public SignInViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_signin_detail, parent, false);
        return new SignInViewHolder(view);
    }

    public void bindViewHolder(SignInViewHolder holder, int position) {

        WorkBean workBean = workList.get(position);
        holder.remarkText.setText(workBean.getRemark());
        holder.titleText.setText(workBean.getTitle());
        // For example, doX 2 and num 5 show "2/5" on blue; doX 5 or more shows 已完成 on grey.
        if (workBean.getDoX() >= workBean.getNum()) {
            holder.statusText.setBackgroundResource(R.drawable.round_gray_bg);
            holder.statusText.setText("已完成");
        } else {
            holder.statusText.setBackgroundResource(R.drawable.round_3b8be7_bg);
            holder.statusText.setText(workBean.getDoX() + "/" + workBean.getNum());
        }
        // This check runs after the text is set, so num 0, which the first branch shows as done,
        // hides the badge entirely.
        if (workBean.getNum() == 0) {
            holder.statusText.setVisibility(View.GONE);
        } else {
            holder.statusText.setVisibility(View.VISIBLE);
        }
        // A path containing "http" is loaded as it is, and any other path is prefixed with
        // IMAGE_BASE_URL. Both load as bitmaps with a placeholder and full disk caching.
        if (workBean.getPath() != null && workBean.getPath().contains("http")) {
            Glide.with(JApplication.getInstance()).load(workBean.getPath()).asBitmap().placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.typeIcon);
        } else {
            Glide.with(JApplication.getInstance()).load(ApiConfig.IMAGE_BASE_URL + workBean.getPath()).asBitmap().placeholder(R.mipmap.loading_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.typeIcon);
        }
    }

}
