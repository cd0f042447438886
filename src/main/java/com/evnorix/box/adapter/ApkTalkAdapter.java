/*
 * Shows a game's review comments in a RecyclerView, one item_apktalk_detail row per comment, and
 * wires every control in each row. bindComment fills the avatar, name, grade, elapsed time, stars
 * and body text. It sets the like and dislike boxes from the votes list given to the constructor.
 * It also unpacks the comment's reply string into a nested list with its own ReplyAdapter. Like
 * and dislike taps post a vote to the server and change the counts only when both the top-level
 * ret and the nested data.code report success. Without a login, vote and reply taps undo
 * themselves or open the login screen, and the report button hands the row position to the
 * callback set through setListener.
 */
package com.evnorix.box.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.HisHomePageActivity;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.activity.ReplyDetailActivity;
import com.evnorix.box.callback.ViewPositionCallback;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.CommentsBean;
import com.evnorix.box.entity.ReplyTalkingBean;
import com.evnorix.box.entity.VoteBean;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.RoundCornerTransformation;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.TimeUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.MyLinearLayoutManager;
import com.evnorix.box.widget.RoundImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏评论
 */
public class ApkTalkAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflating rows, loading images' fallbacks, toasts and for every startActivity call
     * made from row taps.
     */
    private Context context;
    private String gameId;
    /**
     * The current user's earlier votes, matched to comments by obj_id; this adapter only reads the
     * list and never adds the votes made in this screen to it.
     */
    private List<VoteBean> votes;
    private List<CommentsBean> comments;
    /**
     * Both this and replyAdapter are replaced on every bind of a row that has replies, so they
     * only ever refer to the most recently bound row's nested list.
     */
    private MyLinearLayoutManager layoutManager;
    private ReplyAdapter replyAdapter;
    private String tag = "ApkDetailTalkAdapter";
    /**
     * Optional; while it is null, report taps do nothing.
     */
    private ViewPositionCallback listener;

    /**
     * Keeps the given lists themselves rather than copies, so callers that change comments must
     * notify this adapter afterwards.
     */
    public ApkTalkAdapter(Context context, List<CommentsBean> comments, String gameId, List<VoteBean> votes) {
        this.context = context;
        this.comments = comments;
        this.gameId = gameId;
        this.votes = votes;
    }

    @Override
    public int getItemCount() {
        // Exactly one row per comment; the blank top area is part of row 0, not a separate row.
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same comment layout.
        return createCommentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder instances.
        bindComment((CommentViewHolder) holder, position);
    }

    public ApkTalkAdapter.CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied against the RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.item_apktalk_detail, null);
        CommentViewHolder viewHolder = new CommentViewHolder(v);
        return viewHolder;
    }


    /**
     * Holders are recycled, so every view property that varies between comments has to be set on
     * both branches here, or a row can show a previous comment's state.
     */
    public void bindComment(final CommentViewHolder holder, final int position) {
        final CommentsBean comment = comments.get(position);
        //空白布局
        if (position == 0) {
            // Only the first row shows the blank top area.
            holder.topContainer.setVisibility(View.VISIBLE);
        } else {
            holder.topContainer.setVisibility(View.GONE);
        }

        //分割线一布局
        if (position == comments.size() - 1) {
            // Only the last row hides its bottom divider; with three comments, rows 0 and 1 show
            // it and row 2 does not.
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
        //头像
        if (comment.getCover() != null && comment.getCover().contains("http")) {
            // Loads through the application instance with rounded corners of radius 10 and caches
            // both source and transformed images on disk.
            Glide.with(JApplication.getInstance()).load(comment.getCover()).asBitmap().placeholder(R.mipmap.loading_bg).transform(new RoundCornerTransformation(JApplication.getInstance(), 10)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.headImage);
        } else {
            Glide.with(JApplication.getInstance()).load(ApiConfig.BASE_URL + comment.getCover()).asBitmap().placeholder(R.mipmap.loading_bg).transform(new RoundCornerTransformation(JApplication.getInstance(), 10)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.headImage);
        }
        //回复数量
        if (comment.getReply_count()!=null) {
            // A missing reply count shows as "0".
            holder.replyCountText.setText(comment.getReply_count());
        }else {
            holder.replyCountText.setText("0");
        }
        //昵称
        holder.userName.setText(comment.getUsername());
        //玩家等级
        holder.gradeText.setText(comment.getGrade());
        //评论时间
        if (comment.getCreate_time()!=null) {
            if (!comment.getCreate_time().equals("")) {
                // Elapsed seconds are the current epoch seconds minus create_time, so a comment
                // created at 1000 viewed at 1600 passes 600 to formatDuration; both values must be
                // plain decimal integers or parseInt throws.
                String currentTime = TimeUtils.currentTimestampSeconds();
                holder.timeText.setText(TimeUtils.formatDuration(Integer.parseInt(currentTime) - Integer.parseInt(comment.getCreate_time())));
            }
        }
        //评论的星星数量
        if (comment.getStar_num() == null || comment.getStar_num().equals("")) {
            holder.ratingBar.setRating(0);
        }else {
            if(Float.parseFloat(comment.getStar_num()) >= 0){
                holder.ratingBar.setRating(Float.parseFloat(comment.getStar_num()));
            }else {
                holder.ratingBar.setRating(0);
            }

        }
        //评论内容
        holder.contentText.setText(comment.getContent());
        //之前所评论是否有点击过赞
        holder.likeBox.setText(comment.getUp());
        // up and down hold the counts as text; both boxes are reset first so a recycled holder
        // does not keep a previous comment's vote.
        holder.unlikeBox.setText(comment.getDown());
        holder.likeBox.setChecked(false);
        holder.unlikeBox.setChecked(false);
        // The loop does not stop at a match, so if several votes share this comment's id the last
        // one wins; an action other than "up" or "down" leaves both boxes unchecked.
        for (int i = 0; i < votes.size(); i++) {
            if (comment.getId().equals(votes.get(i).getObj_id())) {
                if (votes.get(i).getAction().equals("up")) {
                    holder.likeBox.setChecked(true);
                    holder.unlikeBox.setChecked(false);
                }else if (votes.get(i).getAction().equals("down")) {
                    holder.unlikeBox.setChecked(true);
                    holder.likeBox.setChecked(false);
                }
            }
        }
        // The expand control appears only when the trimmed body is longer than 100 characters.
        if (comment.getContent().trim().length() > 100) {
            holder.expandButton.setVisibility(View.VISIBLE);
            holder.expandButton.setOnClickListener(new View.OnClickListener() {
                // Lives in the listener, which is recreated on every bind, so each bind starts
                // from the collapsed state.
                Boolean isExpand = true;

                @Override
                public void onClick(View v) {
                    if (isExpand) {
                        isExpand = false;
                        // Dropping the ellipsis and single-line mode lets the body wrap to its
                        // full height.
                        holder.contentText.setEllipsize(null);
                        holder.contentText.setSingleLine(false);
                        holder.expandButton.setText("隐藏");
                    } else {
                        isExpand = true;
                        // Collapsing caps the body back at four lines.
                        holder.contentText.setMaxLines(4);
                        holder.expandButton.setText("显示全部");
                    }
                }
            });
        } else {
            holder.expandButton.setVisibility(View.GONE);
        }
        // One-element arrays let the anonymous listeners below change the counts; both the like
        // and dislike handlers share them, so a like that clears a dislike lowers the same
        // downCount the dislike handler later uses.
        final int[] upCount = {Integer.parseInt(comment.getUp())};
        final int[] downCount = {Integer.parseInt(comment.getDown())};
        //赞
        holder.likeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every tap from the "login_data" preferences, defaulting to false, so
                // logging in elsewhere takes effect without rebinding.
                Boolean is_login = (Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
                if (is_login) {
                    // CheckBox has already toggled itself before onClick runs, so a now-checked
                    // box requests "up" and a now-unchecked box requests "neutral" to clear the
                    // vote.
                    if (holder.likeBox.isChecked()) {
                        requestVote("up");
                    } else {
                        requestVote("neutral");
                    }
                } else {
                    // Flipping the box back undoes the automatic toggle, so a logged-out tap
                    // leaves the vote unchanged before the login screen opens.
                    if (holder.likeBox.isChecked()) {
                        holder.likeBox.setChecked(false);
                    } else {
                        holder.likeBox.setChecked(true);
                    }
                    context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                }
            }

            /*点赞相关*/
            private void requestVote(final String action) {
                // User id and token come from preferences and default to empty strings; obj
                // "review" together with obj_id tells the server the vote targets this comment.
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                map.put("game_id", gameId);
                map.put("obj_id", comment.getId());
                map.put("obj", "review");
                map.put("action", action);
                // log a copy without the user token
                Map<String, String> logMap = new HashMap<String, String>(map);
                logMap.remove("token");
                LogUtils.log(tag, "requestUp==map==" + logMap);
                OkHttpUtils.post()
                        .url("https://api.gamebox.example/Public/app/index.php?service=Game.Game_vote")
                        .tag("GameCollection")
                        .params(map)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // On a network failure the box is put back: a failed "up" is
                                // unchecked, a failed "neutral" is re-checked.
                                if (action.equals("up")) {
                                    holder.likeBox.setChecked(false);
                                } else {
                                    holder.likeBox.setChecked(true);
                                }
                            }

                            @Override
                            public void onResponse(String response, int i) {
                                LogUtils.log(tag, "requestUp==onResponse=" + response);
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // Two levels of status: ret at the top must equal RET_SUCCESS,
                                    // then data.code must equal CODE_SUCCESS before any count
                                    // changes.
                                    int ret = json.optInt("ret");
                                    String msg = json.optString("msg");
                                    if (ret == BaseEntity.RET_SUCCESS) {
                                        JSONObject data = json.getJSONObject("data");
                                        int code = data.optInt("code");
                                        if (code == BaseEntity.CODE_SUCCESS) {
                                            if (action.equals("up")) {
                                                JSONObject info = data.getJSONObject("info");
                                                // A positive is_add shows the coin reward, for
                                                // example 5 becomes "+5玩币"; zero or a missing value
                                                // shows nothing.
                                                int is_add = info.optInt("is_add");
                                                if (is_add > 0) {
                                                    ToastUtils.showCustomToast(context, "+" + is_add + "玩币");
                                                }
                                            /*如果差评已选中则取消*/
                                                if (holder.unlikeBox.isChecked()) {
                                                    holder.unlikeBox.setChecked(false);
                                                    holder.unlikeBox.setText(String.valueOf(--downCount[0]));
                                                }
                                            /*设置点赞数量*/
                                                holder.likeBox.setChecked(true);
                                                holder.likeBox.setText(String.valueOf(++upCount[0]));
                                            }
                                            if (action.equals("neutral")) {
                                                // Clearing a like lowers its count, for example 4
                                                // becomes 3, and leaves both boxes unchecked.
                                                holder.likeBox.setText(String.valueOf(--upCount[0]));
                                                holder.likeBox.setChecked(false);
                                                holder.unlikeBox.setChecked(false);
                                            }

                                        } else if (code == -1) {
                                            // Any nested code other than success, -1 included,
                                            // just unchecks the like box without a message.
                                            holder.likeBox.setChecked(false);
                                        } else {
                                            holder.likeBox.setChecked(false);
                                        }
                                    } else {
                                        // A top-level failure reverts the box the same way onError
                                        // does and shows the server's msg.
                                        if (action.equals("up")) {
                                            holder.likeBox.setChecked(false);
                                        } else {
                                            holder.likeBox.setChecked(true);
                                        }
                                        ToastUtils.showToastText(msg);
                                    }
                                } catch (JSONException e) {
                                    // Unparseable JSON or a missing data or info object only
                                    // prints the trace, so the box keeps its toggled state and the
                                    // counts stay as they were.
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        //踩
        holder.unlikeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the like handler: the now-checked box requests "down", the now-unchecked
                // box requests "neutral", and a logged-out tap is undone before opening login.
                Boolean is_login = (Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
                if (is_login) {
                    if (holder.unlikeBox.isChecked()) {
                        requestVote("down");
                    } else {
                        requestVote("neutral");
                    }
                } else {
                    if (holder.unlikeBox.isChecked()) {
                        holder.unlikeBox.setChecked(false);
                    } else {
                        holder.unlikeBox.setChecked(true);
                    }
                    context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                }
            }

            // Same request as the like handler except for the action; this path logs nothing and
            // shows no coin reward.
            private void requestVote(final String action) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                map.put("game_id", gameId);
                map.put("obj_id", comment.getId());
                map.put("obj", "review");
                map.put("action", action);
                OkHttpUtils.post()
                        .url("https://api.gamebox.example/Public/app/index.php?service=Game.Game_vote")
                        .tag("GameCollection")
                        .params(map)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // A failed "down" is unchecked, a failed "neutral" is re-checked.
                                if (action.equals("down")) {
                                    holder.unlikeBox.setChecked(false);
                                } else {
                                    holder.unlikeBox.setChecked(true);
                                }
                            }

                            @Override
                            public void onResponse(String response, int i) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int ret = json.optInt("ret");
                                    String msg = json.optString("msg");
                                    if (ret == BaseEntity.RET_SUCCESS) {
                                        JSONObject data = json.getJSONObject("data");
                                        int code = data.optInt("code");
                                        if (code == BaseEntity.CODE_SUCCESS) {
                                            if (action.equals("down")) {
                                                // With up 4, down 1 and like checked, a successful
                                                // dislike leaves up 3, down 2 and only the dislike
                                                // checked.
                                                if (holder.likeBox.isChecked()) {
                                                    holder.likeBox.setChecked(false);
                                                    holder.likeBox.setText(String.valueOf(--upCount[0]));
                                                }
                                                holder.unlikeBox.setChecked(true);
                                                holder.unlikeBox.setText(String.valueOf(++downCount[0]));
                                            }
                                            if (action.equals("neutral")) {
                                                // Clearing a dislike lowers its count and unchecks
                                                // only the dislike box.
                                                holder.unlikeBox.setText(String.valueOf(--downCount[0]));
                                                holder.unlikeBox.setChecked(false);
                                            }
                                        } else if (code == -1) {
                                            // Any nested code other than success just unchecks the
                                            // dislike box.
                                            holder.unlikeBox.setChecked(false);
                                        } else {
                                            holder.unlikeBox.setChecked(false);
                                        }
                                    } else {
                                        // A top-level failure reverts the box as onError does and
                                        // shows the server's msg.
                                        if (action.equals("down")) {
                                            holder.unlikeBox.setChecked(false);
                                        } else {
                                            holder.unlikeBox.setChecked(true);
                                        }
                                        ToastUtils.showToastText(msg);
                                    }
                                } catch (JSONException e) {
                                    // Unparseable JSON leaves the box in its toggled state with no
                                    // count change.
                                    e.printStackTrace();
                                }
                            }
                        });
            }

        });
        //回复区域
        if (comment.getReply() != null) {
            // Only a non-null reply string shows the reply area; an empty string still shows it,
            // with no parsed entries.
            holder.replyContainer.setVisibility(View.VISIBLE);
            // Each reply is six "%%%"-joined fields and replies are joined by commas; splitting
            // only at a comma followed by digits and "%%%" keeps commas inside content, so
            // "12%%%7%%%A%%%0%%%0%%%hi, all,13%%%8%%%B%%%7%%%A%%%ok" yields two replies.
            String[] ba = comment.getReply().split(",(?=\\d+%%%)"); // a "," before the next reply's id ("12%%%")
            List<ReplyTalkingBean> replyList = new ArrayList<>();
            if (ba.length > 0) {
                for (int i = 0; i < ba.length; i++) {
                    ReplyTalkingBean replyBean = new ReplyTalkingBean();
                    String[] reply = ba[i].split("%%%");
                    // Pieces without exactly six fields are dropped, including content that
                    // contains "%%%" or empty content, since split discards trailing empty
                    // strings.
                    if (reply.length == 6) {
                        // Type is "0" only when the fifth field is the literal "0", otherwise "1";
                        // ReplyAdapter decides what the type means.
                        if (reply[4].equals("0")) {
                            replyBean.setType("0");
                        } else {
                            replyBean.setType("1");
                        }
                        replyBean.setId(reply[0]);
                        replyBean.setUserid(reply[1]);
                        replyBean.setUsername(reply[2]);
                        replyBean.setReplyuserid(reply[3]);
                        replyBean.setReplyusername(reply[4]);
                        replyBean.setContent(reply[5]);
                        replyList.add(replyBean);
                    }
                }
            }
            // A fresh layout manager and adapter are built on every bind, so the nested list
            // always reflects this row's replies.
            layoutManager = new MyLinearLayoutManager(context);
            layoutManager.setOrientation(MyLinearLayoutManager.VERTICAL);
            holder.replyList.setLayoutManager(layoutManager);
            // Turning off nested scrolling keeps the inner list from scrolling on its own inside
            // the outer list.
            holder.replyList.setNestedScrollingEnabled(false);
            holder.replyList.setHasFixedSize(true);
            holder.replyList.setItemAnimator(new DefaultItemAnimator());
            replyAdapter = new ReplyAdapter(context, replyList);
            holder.replyList.setAdapter(replyAdapter);
            // Opening the reply screen requires a login and passes the game id, comment id and the
            // launch flag; the body and reply-count taps below do the same.
            holder.allReplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean is_login = (Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
                    if (is_login) {
                        Intent intent = new Intent(context, ReplyDetailActivity.class);
                        intent.putExtra("game_id", gameId);
                        intent.putExtra("comment_id", comment.getId());
                        intent.putExtra("isApkDetailActivityLaunch", true);
                        context.startActivity(intent);
                    } else {
                        context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                    }
                }
            });
        } else {
            // The nested list keeps its last adapter but stays hidden.
            holder.replyContainer.setVisibility(View.GONE);
        }
        //点击评论详情页
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean is_login = (Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
                if (is_login) {
                    Intent intent = new Intent(context, ReplyDetailActivity.class);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("comment_id", comment.getId());
                    intent.putExtra("isApkDetailActivityLaunch", true);
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                }

            }
        });
        //回复点击
        holder.replyCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean is_login = (Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
                if (is_login) {
                    Intent intent = new Intent(context, ReplyDetailActivity.class);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("comment_id", comment.getId());
                    intent.putExtra("isApkDetailActivityLaunch", true);
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                }

            }
        });
        //点击头像跳转他人主页
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the author's page needs no login and passes the comment's user id as
                // hisId.
                Intent intent = new Intent(context, HisHomePageActivity.class);
                intent.putExtra("hisId", comment.getUser_id());
                context.startActivity(intent);
            }
        });
        //举报点击处理
        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position captured at bind time; the host decides what reporting
                    // does.
                    listener.onViewLongClick(v, position);

                }
            }

        });
    }


    /*设置举报回调*/
    public void setListener(ViewPositionCallback listener) {
        // Read at tap time, so it can be set before or after rows are bound.
        this.listener = listener;
    }


     /**
      * Looks up every view of item_apktalk_detail once per inflated row so bindComment can reach
      * them without repeated findViewById calls.
      */
     public  class CommentViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout topContainer;
        private View bottomDivider;
        private TextView expandButton;

        private TextView contentText;
        private TextView userName;
        private TextView gradeText;
        private TextView reportButton;
        private TextView timeText;
        private RatingBar ratingBar;
        private CheckBox likeBox;
        private CheckBox unlikeBox;
        private TextView replyCountText;
        private RoundImageView headImage;

        private LinearLayout replyContainer;
        private RecyclerView replyList;
        private TextView allReplyButton;


        public CommentViewHolder(View v){
            super(v);
            topContainer = (LinearLayout) v.findViewById(R.id.ll_adta_top);
            bottomDivider = (View) v.findViewById(R.id.v_adta_bottom);
            expandButton = (TextView) v.findViewById(R.id.tv_adta_allclick);
            contentText = (TextView) v.findViewById(R.id.tv_adta_content);
            userName = (TextView) v.findViewById(R.id.tv_adta_name);
            gradeText = (TextView) v.findViewById(R.id.tv_adta_level);
            reportButton = (TextView) v.findViewById(R.id.tv_adta_report);
            timeText = (TextView) v.findViewById(R.id.tv_adta_time);
            ratingBar = (RatingBar) v.findViewById(R.id.rb_adta_rating);
            likeBox = (CheckBox) v.findViewById(R.id.cb_adta_like);
            unlikeBox = (CheckBox) v.findViewById(R.id.cb_adta_unlike);
            replyCountText = (TextView) v.findViewById(R.id.tv_adta_reply);
            headImage = (RoundImageView) v.findViewById(R.id.riv_adta_head);
            replyContainer = (LinearLayout) v.findViewById(R.id.ll_adta_reply);
            replyList = (RecyclerView) v.findViewById(R.id.rv_adta_reply);
            allReplyButton = (TextView) v.findViewById(R.id.tv_adta_allreply);
        }
    }



}
