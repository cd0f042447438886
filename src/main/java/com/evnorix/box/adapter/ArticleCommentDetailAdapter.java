/*
 * Builds a comment detail screen as a RecyclerView: row 0 shows the top comment with its article,
 * the row at replies.size() is a hidden footer, and the rows between show replies. Binding a row
 * wires its clicks; a vote click posts to the Article_vote service through sendVote, and on
 * success applyVoteLocally changes the entity counts and the reply vote map, then rebinds that
 * row. The hosting Context must be an ArticleCommentDetailsActivity, because click handlers cast
 * it to call finish and setReplyTarget. setArticleInfo has to run before replies are bound or
 * voted on, since replyVoteStates, articleId and fromArticle are only assigned there.
 */
package com.evnorix.box.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.ArticleCommentDetailsActivity;
import com.evnorix.box.activity.ArticleDetailsActivity;
import com.evnorix.box.activity.HisHomePageActivity;
import com.evnorix.box.activity.ReportActivity;
import com.evnorix.box.callback.RecyclerClickListener;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.ArticleCommentDetailsEntity;
import com.evnorix.box.entity.ArticleCommentDetailsReplyDataEntity;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.TimeAgoUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.CleanCacheDialog;
import com.evnorix.box.widget.RoundImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 文章评论详情页面recyclerView数据适配器
 */

public class ArticleCommentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used to inflate rows and start activities, and cast back to the hosting activity for finish,
     * setReplyTarget and the window size.
     */
    private Context context;
    /**
     * Reply rows read this list with the adapter position itself as the index.
     */
    private List<ArticleCommentDetailsReplyDataEntity> replies;
    /**
     * applyVoteLocally changes this object in place; bindTopComment reads its counts and declare
     * value back on every rebind.
     */
    private ArticleCommentDetailsEntity topComment;
    /**
     * Receives the footer holder each time the footer row is bound; while null, binding the footer
     * does nothing.
     */
    private RecyclerClickListener itemClickListener;
    //item类型，最后一项为上拉加载更多
    private int typeTopComment = 1;
    private int typeReply = 2;
    private int typeFooter = 3;
    private String logTag = "ArticleCommentDetailAdapter";
    //用于判断当前用户对该评论点赞的状态
    private Map<String, String> replyVoteStates;
    //评论详情所在的文章id
    private String articleId;
    //判断评论详情是否是从文章进入的
    private String fromArticle;

    /**
     * Keeps the caller's list by reference, so the caller can add replies to it and notify changes
     * without a new adapter.
     */
    public ArticleCommentDetailAdapter(Context context, ArticleCommentDetailsEntity topComment, List<ArticleCommentDetailsReplyDataEntity> replyList) {
        this.context = context;
        this.topComment = topComment;
        this.replies = replyList;
    }

    /**
     * 给当前点击项添加用户赞逻辑
     */
    private void sendVote(final RecyclerView.ViewHolder holder, final int position, final String action, String obj, String objId) {
        // Form body: the stored login id and token (empty string when absent), the article id from
        // setArticleInfo, the action (up, down or neutral), the object kind (review for the top
        // comment, reviewComment for a reply) and that object's id.
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(context, "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(context, "login_data", "user_token", ""));
        map.put("article_id", articleId);
        map.put("action", action);
        map.put("obj", obj);
        map.put("obj_id", objId);
        LogUtils.debug(logTag, "requestDeclare==action=" + action + "==obj=" + obj + "==obj_id=" + objId);
        // Runs asynchronously; on a rejected response or a network error only a toast appears and
        // the row keeps its old counts and icons.
        OkHttpUtils.post()
                .url("https://api.appbox.example/Public/app/index.php?service=Article.Article_vote").params(map).build()
                .execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtils.debug(logTag, "requestDeclare=onResponse==" + response);
                BaseEntity base = new BaseEntity(response);
                // Both ret and code must report success before any local state changes.
                if (base.getRet() == BaseEntity.RET_SUCCESS && base.getCode() == BaseEntity.CODE_SUCCESS) {
                    // The local update runs before the reward is read, so a missing or malformed
                    // info object, caught below, cannot undo or skip it.
                    applyVoteLocally(holder, action, position);
                    try {
                        // is_add is the coin reward; for example 5 on an up vote shows "+5玩币",
                        // while 0 or any other action shows nothing.
                        int rewordCoin = base.getInfoObj().optInt("is_add");
                        if (action.equals("up") && rewordCoin > 0) {
                            ToastUtils.showCustomToast(JApplication.getInstance(), "+" + rewordCoin + "玩币");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToastResource(R.string.down_error_message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.debug(logTag, "requestDeclare=onError==" + e.getMessage());
                ToastUtils.showToastResource(R.string.down_error_message);
            }
        });
    }

    /**
     * Mirrors a successful vote onto the entities instead of reloading. For the top comment, up or
     * down first undoes the opposite vote: favour 5, oppose 2, declare down, action up gives
     * favour 6, oppose 1, declare up.
     */
    private void applyVoteLocally(RecyclerView.ViewHolder holder, String action, int position) {
        if (holder instanceof TopCommentViewHolder) {
            if (action.equals("up")) {
                if (topComment.getCommentDeclare().equals("down")) {
                    topComment.setCommentOpposeCount(topComment.getCommentOpposeCount() - 1);
                }
                topComment.setCommentFavourCount(topComment.getCommentFavourCount() + 1);
                topComment.setCommentDeclare("up");
            } else if (action.equals("down")) {
                if (topComment.getCommentDeclare().equals("up")) {
                    topComment.setCommentFavourCount(topComment.getCommentFavourCount() - 1);
                }
                topComment.setCommentOpposeCount(topComment.getCommentOpposeCount() + 1);
                topComment.setCommentDeclare("down");
            } else {
                // Neutral withdraws the recorded vote: declare up lowers favour, any other declare
                // lowers oppose, and declare becomes empty.
                if (topComment.getCommentDeclare().equals("up")) {
                    topComment.setCommentFavourCount(topComment.getCommentFavourCount() - 1);
                } else {
                    topComment.setCommentOpposeCount(topComment.getCommentOpposeCount() - 1);
                }
                topComment.setCommentDeclare("");
            }
        } else {
            // Replies only know up or withdrawn: up adds one and records the id in
            // replyVoteStates; any other action removes the id and subtracts one.
            ArticleCommentDetailsReplyDataEntity reply = replies.get(position);
            if (action.equals("up")) {
                reply.setReplyFavourCount(reply.getReplyFavourCount() + 1);
                replyVoteStates.put(reply.getReplyId(), "up");
            } else {
                replyVoteStates.remove(reply.getReplyId());
                reply.setReplyFavourCount(reply.getReplyFavourCount() - 1);
            }
        }
        // The item view is passed as a payload, but onBindViewHolder here takes no payloads, so
        // the whole row is rebound from the updated entity.
        notifyItemChanged(position, holder.itemView);
    }

    /*
    * 设置回复item数据
    * */
    private void bindReplyItem(final ReplyViewHolder holder, final int position) {
        final ArticleCommentDetailsReplyDataEntity reply = replies.get(position);
        // A URL containing "http" anywhere is used as-is; anything else is treated as a path under
        // ApiConfig.IMAGE_BASE_URL.
        String iconUrl = reply.getReplyUserIconUrl().contains("http") ? reply.getReplyUserIconUrl() : ApiConfig.IMAGE_BASE_URL + reply.getReplyUserIconUrl();
        // As for every icon here, a URL containing "http" anywhere is used as-is; anything else
        // gets ApiConfig.IMAGE_BASE_URL prefixed.
        Glide.with(JApplication.getInstance()).load(iconUrl).asBitmap().error(R.mipmap.logo_photo_).placeholder(R.mipmap.logo_photo_).into(holder.avatar);
        LogUtils.debug(logTag, "bindReplyItemData=回复内容==" + reply.getReplyContent() + "==pos==" + position);
        // A reply-to user id of "0" shows only the author; otherwise the row shows "author 回复
        // target" with the connector greyed.
        if (reply.getReplyByUserId().equals("0")) {
            holder.userNameText.setText(reply.getReplyUserName());
        } else {
            String userNameValue = reply.getReplyUserName();
            // Each name is capped at 10 characters plus "...", so a 12-character name becomes 13
            // characters.
            if (userNameValue.length() > 10) {
                userNameValue = userNameValue.substring(0, 10) + "...";
            }
            String replyByUserNameValue = reply.getReplyByUserName();
            if (replyByUserNameValue.length() > 10) {
                replyByUserNameValue = replyByUserNameValue.substring(0, 10) + "...";
            }
            // The span covers only the connector: with a 13-character author name, begin is 13 and
            // end is 17, as " 回复 " is four characters.
            int beginReplyValue = userNameValue.length();
            int endReplyValue = beginReplyValue + " 回复 ".length();
            SpannableString sp = new SpannableString(userNameValue + " 回复 " + replyByUserNameValue);
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(JApplication.getInstance(), R.color.color_c3c6c9)), beginReplyValue, endReplyValue, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.userNameText.setText(sp);
        }
        // The floor number is the adapter position, so row 3 shows "3楼  " followed by the relative
        // release time.
        holder.floorTimeText.setText(position + "楼  " + TimeAgoUtils.formatTimeAgo(reply.getReplyReleaseTime()));
        holder.contentText.setText("" + reply.getReplyContent());
        holder.favourText.setText("" + reply.getReplyFavourCount());
        //判断当前用户是否给点评user点过赞
        if (replyVoteStates.get(reply.getReplyId()) != null) {
            holder.favourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.zan_press, 0);
        } else {
            holder.favourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.zan_, 0);
        }

        // Listeners are reset on every bind so a recycled holder captures this row's reply and
        // position, not a previous one.
        bindReplyActions(holder, reply, position);
    }

    private void bindReplyActions(final ReplyViewHolder holder, final ArticleCommentDetailsReplyDataEntity reply, final int position) {
        holder.favourText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String action_u = "up";
                //判断当前用户是否给点评user点过赞
                if (replyVoteStates.get(reply.getReplyId()) != null) {
                    // A reply has no down vote: a second tap on an already voted reply sends
                    // neutral to withdraw it.
                    action_u = "neutral";
                }
                sendVote(holder, position, action_u, "reviewComment", reply.getReplyId());
            }
        });
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping elsewhere on the row opens the bottom dialog with reply, report and
                // cancel.
                showReplyDialog(reply);
            }
        });
    }

    /**
     * Fills the header row from topComment; the article icon falls back to loading_bg and the user
     * icon to logo_photo_.
     */
    private void bindTopComment(final TopCommentViewHolder holder) {
        String iconUrl = topComment.getArticleIconUrl().contains("http") ? topComment.getArticleIconUrl() : ApiConfig.IMAGE_BASE_URL + topComment.getArticleIconUrl();
        Glide.with(JApplication.getInstance()).load(iconUrl).asBitmap().error(R.mipmap.loading_bg).placeholder(R.mipmap.loading_bg).into(holder.articleIcon);
        holder.articleTitle.setText("" + topComment.getArticleTitle());
        String userIconUrl = topComment.getUserIconUrl().contains("http") ? topComment.getUserIconUrl() : ApiConfig.IMAGE_BASE_URL + topComment.getUserIconUrl();
        Glide.with(JApplication.getInstance()).load(userIconUrl).asBitmap().error(R.mipmap.logo_photo_).placeholder(R.mipmap.logo_photo_).into(holder.userIcon);
        holder.userName.setText("" + topComment.getUserName());
        holder.userLevel.setText("" + topComment.getUserLevel());
        holder.commentTime.setText(TimeAgoUtils.formatTimeAgo(topComment.getCommentReleaseTime()));
        holder.commentContent.setText(topComment.getCommentContent());
        holder.favourText.setText("" + topComment.getCommentFavourCount());
        holder.opposeText.setText("" + topComment.getCommentOpposeCount());
        holder.replyCountText.setText("" + topComment.getCommentReplyCount());
        holder.allRepliesText.setText("所有回复(" + topComment.getCommentReplyCount() + ")");
        // An empty declare means no vote, so both icons are plain; any non-empty value other than
        // up is drawn as a down vote.
        if (topComment.getCommentDeclare().length() != 0) {
            if (topComment.getCommentDeclare().equals("up")) {
                holder.favourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.zan_press, 0);
                holder.opposeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.unzan_, 0);
            } else {
                holder.favourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.zan_, 0);
                holder.opposeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.unzan_press, 0);
            }
        } else {
            holder.favourText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.zan_, 0);
            holder.opposeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.unzan_, 0);
        }
        bindTopCommentActions(holder, topComment);
    }

    /**
     * The parameter is the same topComment field passed in by bindTopComment, so votes applied
     * later are seen here.
     */
    private void bindTopCommentActions(final TopCommentViewHolder holder, final ArticleCommentDetailsEntity topComment) {
        holder.articleInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the screen was not opened from an article (fromArticle null), the article
                // is opened first; in both cases this screen then finishes, returning to the
                // article when it came from one.
                if (fromArticle == null) {
                    Intent intent = new Intent(context, ArticleDetailsActivity.class);
                    intent.putExtra("articleId", articleId);
                    intent.putExtra("articleIconUrl", topComment.getArticleIconUrl());
                    context.startActivity(intent);
                }
                ((ArticleCommentDetailsActivity) context).finish();
            }
        });

        holder.userIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HisHomePageActivity.class);
                intent.putExtra("hisId", topComment.getUserId());
                context.startActivity(intent);
            }
        });

        holder.reportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report screen receives the stored credentials and the top comment's author,
                // text, icon and id under obj review.
                Intent intent = new Intent(context, ReportActivity.class);
                intent.putExtra("user_id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                intent.putExtra("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                intent.putExtra("obj", "review");
                intent.putExtra("name", topComment.getUserName());
                intent.putExtra("content", topComment.getCommentContent());
                intent.putExtra("photopath", topComment.getUserIconUrl() + "");
                intent.putExtra("obj_id", topComment.getCommentId());
                context.startActivity(intent);
            }
        });
        holder.favourText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String action_u = "up";
                //判断该点评user支持与反对（与之前相同则取消点赞（反对））
                if (topComment.getCommentDeclare().equals("up")) {
                    action_u = "neutral";
                }
                // Position 0 because the top comment always occupies row 0; applyVoteLocally tells
                // it apart by the holder type, not the position.
                sendVote(holder, 0, action_u, "review", topComment.getCommentId());
            }
        });

        holder.opposeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Down on a comment already voted down sends neutral; down over an up vote is sent
                // as down, and applyVoteLocally moves the count across.
                String action_u = "down";
                //判断该点评user支持与反对（与之前相同则取消点赞（反对））
                if (topComment.getCommentDeclare().equals("down")) {
                    action_u = "neutral";
                }
                sendVote(holder, 0, action_u, "review", topComment.getCommentId());
            }
        });

        // Tapping the reply count makes the activity's next reply target the top comment itself:
        // no reply entity and object kind review.
        holder.replyCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ArticleCommentDetailsActivity) context).setReplyTarget(null, "review");
            }
        });

    }


    /**
     * Bottom sheet style dialog for one reply; context must be an Activity, as the width comes
     * from its WindowManager.
     */
    private void showReplyDialog(final ArticleCommentDetailsReplyDataEntity reply) {
        final CleanCacheDialog dialog = new CleanCacheDialog(context, R.style.custom_dialog_style, R.layout.dg_view_reply);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width equals the full display width, and gravity BOTTOM pins the dialog to the lower
        // edge of the screen.
        lp.width = 1 * ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        dialog.show();
        // Every control in the dialog dismisses it, after its own action where it has one.
        dialog.findViewById(R.id.v_reply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_rda_reply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ArticleCommentDetailsActivity) context).setReplyTarget(reply, "reviewComment");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_rda_complaints).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same report flow as the top comment, but for this reply under obj reviewComment.
                Intent intent = new Intent(context, ReportActivity.class);
                intent.putExtra("user_id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                intent.putExtra("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                intent.putExtra("obj", "reviewComment");
                intent.putExtra("name", reply.getReplyUserName());
                intent.putExtra("content", reply.getReplyContent());
                intent.putExtra("photopath", reply.getReplyUserIconUrl() + "");
                intent.putExtra("obj_id", reply.getReplyId());
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_rda_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row more than the list: 4 replies give rows 0 to 4, with row 0 the top comment and
        // row 4 the footer.
        return replies.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Both holder type and position are checked; the footer holder matches neither and falls
        // to the listener branch.
        if (holder instanceof TopCommentViewHolder && position == 0) {
            bindTopComment((TopCommentViewHolder) holder);
        } else if (holder instanceof ReplyViewHolder && position != replies.size()) {
            bindReplyItem((ReplyViewHolder) holder, position);
        } else if (itemClickListener != null) {
            // Binding the footer, the last row per the field comment on item types, hands its
            // holder to the listener; the second argument is always 0.
            itemClickListener.onHolderClick(holder, 0);
        }
    }

    public void setOnItemClickListener(RecyclerClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The raw Map is stored as given, so the caller's map and this adapter see the same vote
     * records.
     */
    public void setArticleInfo(Map replyVoteStates, String articleId, String fromArticle) {
        this.replyVoteStates = replyVoteStates;
        this.articleId = articleId;
        this.fromArticle = fromArticle;
    }

    /**
     * 获取每一行的item类型
     */
    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: with no replies, position 0 also equals replies.size(), but
        // the top comment is returned, and the count is then 1.
        if (position == 0) {
            return typeTopComment;
        } else if (position == replies.size()) {
            return typeFooter;
        } else {
            return typeReply;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == typeTopComment) {
            final View topCommentView_view = LayoutInflater.from(context).inflate(R.layout.adapter_article_comment_detail_item_top_coment_layout, parent, false);
            holder = new TopCommentViewHolder(topCommentView_view);
        } else if (viewType == typeFooter) {
            final View footer_view = LayoutInflater.from(context).inflate(R.layout.recyclerview_refresh_footer, parent, false);
            // The footer starts hidden and nothing in this adapter makes it visible.
            footer_view.setVisibility(View.GONE);
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and the
            // footer needs no fields.
            holder = new RecyclerView.ViewHolder(footer_view) {
            };
        } else {
            final View reply_view = LayoutInflater.from(context).inflate(R.layout.adapter_article_comment_detail_item, parent, false);
            holder = new ReplyViewHolder(reply_view);
        }
        return holder;
    }

    /**
     * Caches the reply row's views once per inflation so binding does no lookups.
     */
    private class ReplyViewHolder extends RecyclerView.ViewHolder {
        private final RoundImageView avatar;
        private final TextView userNameText;
        private final TextView floorTimeText;
        private final TextView contentText;
        private final TextView favourText;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.adapter_article_comment_detail_item_riv_user_icon);
            userNameText = (TextView) itemView.findViewById(R.id.adapter_article_comment_detail_item_tv_user_name);
            floorTimeText = (TextView) itemView.findViewById(R.id.adapter_article_comment_detail_item_tv_floor_and_reply_time);
            favourText = (TextView) itemView.findViewById(R.id.adapter_article_comment_detail_item_tv_favour);
            contentText = (TextView) itemView.findViewById(R.id.adapter_article_comment_detail_item_tv_reply_content);
        }
    }

    /**
     * Caches the header row's views; reportButton is a TextView used as the report control.
     */
    private class TopCommentViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout articleInfoLayout;
        private final RoundImageView articleIcon;
        private final TextView articleTitle;
        private final RoundImageView userIcon;
        private final TextView userName;
        private final TextView userLevel;
        private final TextView commentTime;
        private final TextView commentContent;
        private final TextView favourText;
        private final TextView opposeText;
        private final TextView replyCountText;
        private final TextView allRepliesText;
        private final TextView reportButton;

        public TopCommentViewHolder(View topCommentView) {
            super(topCommentView);
            articleInfoLayout = (LinearLayout) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_linear_article_info_layout);
            articleIcon = (RoundImageView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_riv_article_icon);
            articleTitle = (TextView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_tv_article_title);
            userIcon = (RoundImageView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_riv_user_icon);
            userName = (TextView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_tv_user_name);
            userLevel = (TextView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_tv_user_level);
            reportButton = (TextView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_tv_report);
            commentTime = (TextView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_tv_comment_time);
            commentContent = (TextView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_tv_comment_content);
            favourText = (TextView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_tv_favour);
            opposeText = (TextView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_tv_oppose);
            replyCountText = (TextView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_tv_comment_reply_count);
            allRepliesText = (TextView) topCommentView.findViewById(R.id.adapter_article_comment_detail_item_top_comment_layout_tv_all_reply);
        }
    }
}
