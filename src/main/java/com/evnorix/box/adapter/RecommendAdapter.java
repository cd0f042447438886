/*
 * Builds a mixed home feed in a RecyclerView from the homes list. Position 0 is a header with one
 * game and one article taken from headerEntity, position 3 is a horizontally scrolling strip of
 * evaluations shown by EvaluationAdapter, and every other position is a detail card for
 * homes.get(position). getItemViewType chooses the type from the position alone,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on the holder's
 * class to one of three bind methods. Every element of homes counts as a row, so the entries at
 * index 0 and 3 never appear as cards. setHeaderEntity does not redraw anything, so a header set
 * after binding shows only when row 0 is bound again.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.ArticlesActivity;
import com.evnorix.box.activity.TopicActivity;
import com.evnorix.box.callback.ViewPositionListener;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.AbnormalAndFunEntity;
import com.evnorix.box.entity.EvaluationBean;
import com.evnorix.box.entity.HomesBean;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.widget.MyLinearLayoutManager;
import com.evnorix.box.widget.RoundImageView;

import java.util.List;

/****
 * 编辑推荐适配器，里面有几种item，如：头部、横向滚动列表--编辑推荐游戏评论、详情信息等；
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, load images and start the activities opened by taps.
     */
    private Context context;
    /**
     * Gives the row count, and the data for every card position.
     */
    private List<HomesBean> homes;
    /**
     * Items of the horizontal strip; they add no rows to this list.
     */
    private List<EvaluationBean> evaluations;
    /**
     * Replaced every time the horizontal row is bound, so it refers only to the latest strip.
     */
    private MyLinearLayoutManager layoutManager;

    private String tag = "RecommendAdapter";

    /**
     * Data for the header row; while it is null, bindTopItem leaves the header empty.
     */
    private AbnormalAndFunEntity headerEntity;

    public void setHeaderEntity(AbnormalAndFunEntity headerEntity) {
        this.headerEntity = headerEntity;
    }

    /**
     * Recreated on each bind of the horizontal row.
     */
    private EvaluationAdapter evaluationAdapter;


    /**
     * Holds the views of one detail card: cover, icon, name, description, counts and the
     * recommendation badge.
     */
    private class RecommendDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView descText;
        private RoundImageView iconImage;
        private ImageView coverImage;
        private TextView collectText;
        private TextView commentsText;
        private LinearLayout collectLayout;
        private LinearLayout commentsLayout;
        private ImageView editLogo;
        private TextView editRecommendText;

        public RecommendDetailViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_ra_gamename);
            descText = (TextView) view.findViewById(R.id.tv_ra_dec);
            iconImage = (RoundImageView) view.findViewById(R.id.riv_ra_head);
            coverImage = (ImageView) view.findViewById(R.id.iv_ra_pic);
            collectText = (TextView) view.findViewById(R.id.tv_ra_collect);
            commentsText = (TextView) view.findViewById(R.id.tv_ra_comments);
            collectLayout = (LinearLayout) view.findViewById(R.id.ll_ra_collect);
            commentsLayout = (LinearLayout) view.findViewById(R.id.ll_ra_comments);
            editLogo = (ImageView) view.findViewById(R.id.iv_ra_editlogo);
            editRecommendText = (TextView) view.findViewById(R.id.tv_ra_editrecommend);
        }
    }

    /**
     * Wraps the nested RecyclerView that scrolls the evaluations sideways.
     */
    private class HorizontalViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView horizontalList;

        public HorizontalViewHolder(View view) {
            super(view);
            horizontalList = (RecyclerView) view.findViewById(R.id.rv_ra_hor);
        }
    }

    /**
     * Holds the header's two halves: a game with its score on the left and an article on the
     * right.
     */
    private class TopViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout leftLayout;
        private final LinearLayout rightLayout;
        private final RoundImageView gameIcon;
        private final RoundImageView articleIcon;
        private final TextView gameNameText;
        private final TextView gameScoreText;
        private final TextView articleDescribeText;
        private final RatingBar scoreBar;

        public TopViewHolder(View view) {
            super(view);

            leftLayout = (LinearLayout) view.findViewById(R.id.adapter_recommend_top_item_linear_left_layout);
            rightLayout = (LinearLayout) view.findViewById(R.id.adapter_recommend_top_item_linear_right_layout);

            gameIcon = (RoundImageView) view.findViewById(R.id.adapter_recommend_top_item_riv_game_icon);
            articleIcon = (RoundImageView) view.findViewById(R.id.adapter_recommend_top_item_riv_article_icon);

            gameNameText = (TextView) view.findViewById(R.id.adapter_recommend_top_item_tv_game_name);
            gameScoreText = (TextView) view.findViewById(R.id.adapter_recommend_top_item_tv_game_score);
            articleDescribeText = (TextView) view.findViewById(R.id.adapter_recommend_top_item_tv_article_describe);

            scoreBar = (RatingBar) view.findViewById(R.id.adapter_recommend_top_item_rb_game_score);

        }
    }

    /**
     * Both lists are kept by reference and must be non-null, because the log line calls size() on
     * each and would throw NullPointerException.
     */
    public RecommendAdapter(Context context, List<HomesBean> homes, List<EvaluationBean> evaluations) {
        this.context = context;
        this.homes = homes;
        this.evaluations = evaluations;
        LogUtils.d(tag, "list==" + homes.size() + "==listEva==" + evaluations.size());
    }

    @Override
    public int getItemCount() {
        LogUtils.d(tag, "getItemCount");
        // Only homes sets the row count. With fewer than four entries, position 3 never exists and
        // the horizontal strip is not shown.
        return homes.size();
    }

    @Override
    public int getItemViewType(int position) {
        LogUtils.d(tag, "getItemViewType=POS==" + position);
        int type;
        // These numbers must match the view types in onCreateViewHolder: 3 is the header, 1
        // horizontal and 2 detail. Any type other than 1 or 2 inflates the header there.
        if (position == 0) {
            type = 3;

        } else if (position == 3) {
            type = 1;
        } else {
            // With six homes, the types run 3, 2, 2, 1, 2, 2.
            type = 2;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogUtils.d(tag, "onBindViewHolder==pos==" + position + "==holder==" + holder.getClass().getName() + "==list.size()==" + homes.size());
        // Dispatch goes by the holder's class rather than by the position, so each holder is bound
        // by the method that matches its layout.
        if (holder instanceof HorizontalViewHolder) {
            //横向布局
            bindHorizontalList((HorizontalViewHolder) holder);
        } else if (holder instanceof RecommendDetailViewHolder) {
            //详情
            if (position == 0 || position == 3) {
                //顶部和横向列表的位置不绑定详情
            } else {
                // The card at this position shows homes.get(position); the entries at 0 and 3 are
                // covered by the header and the strip.
                bindDetailItem(position, (RecommendDetailViewHolder) holder);
            }
        } else if (holder instanceof TopViewHolder) {
            bindTopItem((TopViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtils.d(tag, "onCreateViewHolder=viewType==" + viewType);
        RecyclerView.ViewHolder holder;

        // The numbers must match getItemViewType; 3 and any other unknown value fall to the header
        // layout.
        if (viewType == 2) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_detail, parent, false);
            holder = new RecommendDetailViewHolder(view);
        } else if (viewType == 1) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_horizontal, parent, false);
            holder = new HorizontalViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_recommend_top_item, parent, false);
            holder = new TopViewHolder(view);
        }

        return holder;
    }


    /**
     * Only a non-null entry is drawn.
     */
    private void bindDetailItem(int position, RecommendDetailViewHolder holder) {
        final HomesBean home = homes.get(position);
        if (homes.size() > 0 && home != null) {
            LogUtils.d(tag, "bindItem2=gameName=" + home.getName() + "==pos==" + position);
            // A cover that already contains "http" is used as is; otherwise it is treated as a
            // relative path and appended to IMAGE_BASE_URL. The icon below follows the same rule.
            if (home.getCover() != null && home.getCover().contains("http")) {

                Glide.with(context)
                        .load(home.getCover())
                        .placeholder(R.mipmap.loading_vertical_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.coverImage);
            } else {
                Glide.with(context)
                        .load(ApiConfig.IMAGE_BASE_URL + home.getCover())
                        .placeholder(R.mipmap.loading_vertical_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.coverImage);
            }

            if (home.getIcon() != null && home.getIcon().contains("http")) {

                Glide.with(context)
                        .load(home.getIcon())

                        .placeholder(R.mipmap.loading_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.iconImage);
            } else {
                Glide.with(context)
                        .load(ApiConfig.IMAGE_BASE_URL + home.getIcon())

                        .placeholder(R.mipmap.loading_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.iconImage);

            }

            holder.nameText.setText(home.getName());
            holder.descText.setText(home.getDescribe());
            // A null or empty star value shows "0" rather than a blank label.
            if (home.getStars() != null && !home.getStars().equals("")) {
                holder.collectText.setText(home.getStars());
            } else {
                holder.collectText.setText("0");
            }

            holder.commentsText.setText(home.getNum());
            // Type "1" shows the editor's-pick logo and text; any other type shows the vendor-ad
            // logo and text.
            if (home.getType().equals("1")) {
                holder.editLogo.setImageResource(R.mipmap.edit_recommend_logo);
                holder.editRecommendText.setText("编辑推荐");
            } else {
                holder.editLogo.setImageResource(R.mipmap.vendor_ad_logo);
                holder.editRecommendText.setText("厂商广告");
            }
            // The tap opens the detail page with this entry's id as the game_id extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Intent intent = new Intent(context, ApkDetailAcitivty.class);
                    intent.putExtra("game_id", home.getId());
                    context.startActivity(intent);
                }
            });


        }
    }

    private void bindHorizontalList(HorizontalViewHolder holder) {


        // A LayoutManager can serve only one RecyclerView at a time, so each bind makes a new one
        // rather than reusing the field's previous instance.
        layoutManager = new MyLinearLayoutManager(context);
        layoutManager.setOrientation(MyLinearLayoutManager.HORIZONTAL);
        holder.horizontalList.setLayoutManager(layoutManager);
        holder.horizontalList.setHasFixedSize(true);
        // Turning off nested scrolling keeps the strip's scrolling from being passed on to the
        // outer list.
        holder.horizontalList.setNestedScrollingEnabled(false);
        holder.horizontalList.setItemAnimator(new DefaultItemAnimator());


        // The strip gets the same evaluations list this adapter holds, not a copy.
        evaluationAdapter = new EvaluationAdapter(context, evaluations);
        holder.horizontalList.setAdapter(evaluationAdapter);
        // pos indexes evaluations, and the evaluation's game_id, not its own id, is sent to the
        // detail page.
        evaluationAdapter.setOnItemClickListener(new ViewPositionListener() {
            @Override
            public void onViewClick(View view, int pos) {
                Intent intent = new Intent(context, ApkDetailAcitivty.class);
                intent.putExtra("game_id", evaluations.get(pos).getGame_id());
                context.startActivity(intent);
            }
        });


    }

    private void bindTopItem(TopViewHolder holder) {
        if (headerEntity != null) {
            // An icon without "http" is a relative path, so "img/a.png" becomes IMAGE_BASE_URL
            // followed by "img/a.png".
            String gameIconUrl = headerEntity.getGameIconUrl().contains("http") ? headerEntity.getGameIconUrl() : ApiConfig.IMAGE_BASE_URL + headerEntity.getGameIconUrl();
            Glide.with(context)
                    .load(gameIconUrl)
                    .asBitmap()
                    .error(R.mipmap.loading_vertical_bg)
                    .placeholder(R.mipmap.loading_vertical_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.gameIcon);
            // Appending "" makes setText take a CharSequence; given an int alone, TextView.setText
            // would read it as a string resource id.
            holder.gameNameText.setText(headerEntity.getGameName() + "");
            holder.gameScoreText.setText(headerEntity.getGameScore() + "");
            // The raw score is passed to the RatingBar unscaled.
            holder.scoreBar.setRating(headerEntity.getGameScore());


            String articleIconUrl = headerEntity.getArticleIconUrl().contains("http") ? headerEntity.getArticleIconUrl() : ApiConfig.IMAGE_BASE_URL + headerEntity.getArticleIconUrl();
            Glide.with(context)
                    .load(articleIconUrl)
                    .asBitmap()
                    .error(R.mipmap.loading_vertical_bg)
                    .placeholder(R.mipmap.loading_vertical_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.articleIcon);
            holder.articleDescribeText.setText(headerEntity.getArticleDescribe() + "");

            // The left half opens the topic page with the header's topicId, and the right half
            // opens the article list for its articleCategoryId.
            holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, TopicActivity.class);
                    intent.putExtra("topicId", headerEntity.getTopicId());
                    context.startActivity(intent);
                }
            });
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, ArticlesActivity.class);
                    intent.putExtra("articleCategoryId", headerEntity.getArticleCategoryId());
                    context.startActivity(intent);
                }

            });
        }

    }


}
