/*
 * Lists the user's own game comments in a RecyclerView, one row per UserGameInfoBean, and also
 * defines a footer holder for a pull-up loading hint. getItemViewType reports 1 for every
 * position, and onCreateViewHolder maps type 1 to a CommentViewHolder. Those rows are bound by
 * bindCommentViewHolder with the game cover, name, star rating, text and elapsed time, and tapping
 * a row opens ReplyDetailActivity. bindFooterViewHolder picks the footer's look from the loadState
 * field.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.ReplyDetailActivity;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.UserGameInfoBean;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.TimeUtils;
import com.evnorix.box.widget.RoundImageView;
import com.evnorix.box.widget.StarBar;

import java.util.List;

public class MineCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<UserGameInfoBean> comments;
    /**
     * Footer state read by bindFooterViewHolder. 1 shows the spinner and loading text, 2 shows the
     * all-loaded lines, and any other value leaves the footer's views as they are.
     */
    int loadState = 1;
    String TAG = "MineMyCommentsAdapter";




    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatarImage;
        private TextView nameText;
        private TextView flagText;
        private TextView timeText;
        private TextView contentText;
        private StarBar starBar;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarImage = (RoundImageView) itemView.findViewById(R.id.riv_mmca_photo);
            nameText = (TextView) itemView.findViewById(R.id.tv_mmca_name);
            flagText = (TextView) itemView.findViewById(R.id.tv_mmca_flag);
            timeText = (TextView) itemView.findViewById(R.id.tv_mmca_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_mmca_content);
            starBar = (StarBar) itemView.findViewById(R.id.starBar);
            // The flag view is hidden once when the holder is created, and binding never shows it
            // again.
            flagText.setVisibility(View.GONE);
        }
    }

    /**
     * 上拉加载提示
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView footText;
        private TextView line1Text;
        private TextView line2Text;
        private LinearLayout footLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footLayout = (LinearLayout) itemView.findViewById(R.id.ll_below);
            line1Text = (TextView) itemView.findViewById(R.id.tv_line1);
            line2Text = (TextView) itemView.findViewById(R.id.tv_line2);
            footText = (TextView) itemView.findViewById(R.id.foot_view_item_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }

    public MineCommentsAdapter(Context context, List<UserGameInfoBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        // The count is the comment list size alone, so comments must not be null.
        return comments.size();
    }


    private void bindCommentViewHolder(int position, CommentViewHolder holder) {
        LogUtils.d(TAG, "bindItem1==" + comments.size() + "--position==" + position);
        final UserGameInfoBean bean = comments.get(position);
        // A cover containing "http" is loaded directly. Otherwise, null included, it is prefixed
        // with ApiConfig.BASE_URL.
        if (bean.getGame_cover() != null && bean.getGame_cover().contains("http")) {
            Glide.with(JApplication.getInstance()).load(bean.getGame_cover())
                    .asBitmap()
                    .placeholder(R.mipmap.loading_bg)
                    .error(R.mipmap.loading_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatarImage);
        } else {
            Glide.with(JApplication.getInstance()).load(ApiConfig.BASE_URL + bean.getGame_cover())
                    .asBitmap()
                    .placeholder(R.mipmap.loading_bg)
                    .error(R.mipmap.loading_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatarImage);
        }

        // star_num is a string that must parse as a float, such as "3.5", because Float.parseFloat
        // throws otherwise.
        holder.starBar.setStarMark(Float.parseFloat(bean.getStar_num()));
        holder.contentText.setText(bean.getContent());
        holder.nameText.setText(bean.getGame_name());
        // Elapsed time is now minus create_time, both strings parsed with Integer.parseInt. A
        // current time of 1000 and a creation time of 940 give 60, which is passed to
        // TimeUtils.formatDuration. Without a create time, the text is not set on this bind.
        if (bean.getCreate_time() != null) {
            holder.timeText.setText(TimeUtils.formatDuration(Integer.parseInt(TimeUtils.currentTimestampSeconds()) -
                    Integer.parseInt(bean.getCreate_time())));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReplyDetailActivity.class);
                // Extras are the game id and this comment's own id under comment_id.
                intent.putExtra("game_id", bean.getGame_id());
                intent.putExtra("comment_id", bean.getId());
                context.startActivity(intent);
            }
        });
    }

    private void bindFooterViewHolder(int position, FooterViewHolder holder) {
        // The loadState field alone decides the footer's look; position is not used.
        switch (loadState) {
            case 1:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.line1Text.setVisibility(View.GONE);
                holder.line2Text.setVisibility(View.GONE);
                holder.footText.setText("正在加载...");
                break;
            case 2:
                // getItemCount() == 1 means the list holds a single entry. footText is then made
                // INVISIBLE, keeping its space, even though it still receives the text.
                if (getItemCount() == 1) {
                    //说明没有加载更多
                    holder.progressBar.setVisibility(View.GONE);
                    holder.line1Text.setVisibility(View.VISIBLE);
                    holder.line2Text.setVisibility(View.VISIBLE);
                    holder.footText.setVisibility(View.INVISIBLE);
                    holder.footText.setText("已加载全部");
                    break;

                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.line1Text.setVisibility(View.VISIBLE);
                    holder.line2Text.setVisibility(View.VISIBLE);
                    holder.footText.setText("已加载全部");
                    break;
                }
            default:
                break;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogUtils.d(TAG, "onBindViewHolder==" + position);
        // The two instanceof checks route each holder to its matching bind method, and any other
        // holder type is left untouched.
        if (holder instanceof CommentViewHolder) {
            bindCommentViewHolder(position, (CommentViewHolder) holder);
        }
        if (holder instanceof FooterViewHolder) {
            bindFooterViewHolder(position, (FooterViewHolder) holder);
        }

    }

    @Override
    public int getItemViewType(int position) {
        LogUtils.d(TAG, "getItemViewType==" + position);
        // Every position reports type 1, whatever its index.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtils.d(TAG, "onCreateViewHolder==" + viewType);
        // A viewType other than 1 leaves holder null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            // Inflated without attaching, so RecyclerView adds the view itself.
            View commentView = LayoutInflater.from(context).inflate(R.layout.item_mine_mycomments, parent, false);
            holder = new CommentViewHolder(commentView);

        } else if (viewType == 1) {
            View footView = LayoutInflater.from(context).inflate(R.layout.footerview, parent, false);
            holder = new FooterViewHolder(footView);

        }

        return holder;
    }
}
