/*
 * Shows one game review with its replies and lets a signed-in user like, dislike, report or reply
 * to it. initData reads game_id and comment_id from the launching intent, sets up the reply list
 * and calls loadReplyDetail. A successful detail load fills the header, then fetches the first
 * reply page through loadReplyPage, and each later page is fetched when the outer scroll view
 * reaches its bottom. The fields objId, objType, replyTargetName and replyTargetGrade hold the
 * current reply target, which the detail load, the reply button or a reply item's dialog set and
 * submitReply reads. A successful reply resets paging and reloads everything, while vote requests
 * keep upCount and downCount in step with the two check boxes.
 */
package com.evnorix.box.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.ReplyDetailAdapter;
import com.evnorix.box.callback.ViewPositionListener;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.ReplyDetailBean;
import com.evnorix.box.entity.ReplyDetailEntity;
import com.evnorix.box.entity.ReplyDetailPageBean;
import com.evnorix.box.entity.ReplyDetailPageEntity;
import com.evnorix.box.entity.VoteBean;
import com.evnorix.box.utils.EmojiUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.NetworkUtils;
import com.evnorix.box.utils.RoundCornerTransformation;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.TimeUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.CleanCacheDialog;
import com.evnorix.box.widget.MyLinearLayoutManager;
import com.evnorix.box.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built on BaseActivity's hooks setLayout, initViews, initData and initListeners, and registered
 * as the click listener for its header views, whose clicks are handled in onClick.
 */
public class ReplyDetailActivity extends BaseActivity {
    private RelativeLayout toolbarBack;
    private RecyclerView replyList;
    private TextView toolbarTitle;
    private EditText inputEdit;
    private TextView reportButton;
    private TextView replyButton;
    private TextView replyCountText;
    private TextView contentView;
    private TextView expandButton;
    private FrameLayout sendLayout;
    private RoundImageView gameIcon;
    private TextView gameName;
    private RatingBar gameRating;
    private TextView gameScoreText;
    private RoundImageView userPhoto;
    private TextView userName;
    private TextView userLevel;
    private RatingBar userRating;
    private TextView timeText;
    private CheckBox likeBox;
    private CheckBox unlikeBox;
    private TextView replyUserText;
    private TextView replyLevelText;
    private MyLinearLayoutManager layoutManager;
    private ReplyDetailAdapter adapter;
    /**
     * Gate for scroll-driven paging: the scroll listener clears it just before starting a page
     * request, and every completion path of loadReplyPage sets it back to true, so scrolling
     * starts one page request at a time.
     */
    boolean canLoadMore = true;
    /**
     * Holds the next page to request, because loadReplyPage increments it after each successful
     * response; once page 1 has loaded it is 2.
     */
    private int pageIndex = 1;// 当前页码
    /**
     * Overwritten by the server's count on each successful page, and set back to 1 by submitReply.
     */
    private int totalPages = 1;// 服务器返回的总页数
    /**
     * The adapter is given this same list instance in initData, so new replies are appended here
     * and the adapter is notified rather than handed a new list.
     */
    private List<ReplyDetailPageBean> replyPages = new ArrayList<>();
    /**
     * Vote entries collected page by page and passed to the adapter together with replyPages.
     */
    private List<VoteBean> voteBeans = new ArrayList<>();
    private NestedScrollView contentScroll;
    private RelativeLayout timeOutLayout;
    private ImageView timeOutImage;
    private TextView timeOutText;
    private TextView retryText;
    private RelativeLayout contentLayout;
    /**
     * Seeded by parsing the detail's up and down strings, then adjusted locally after each
     * accepted vote and written back as the check box labels.
     */
    private int upCount;// 点赞的数量
    private int downCount;// 踩的数量
    private String gameId;// 游戏ID
    /**
     * Read from the intent extra isApkDetailActivityLaunch; when true, tapping the game header
     * finishes this screen instead of starting ApkDetailAcitivty.
     */
    private boolean fromApkDetail;
    /**
     * Review id from the intent, used by the detail, paging, vote and report requests, and as the
     * reply target when the reply button is pressed.
     */
    private String commentId;
    /**
     * Sent as obj_id by submitReply; it holds either the review's id or a reply item's id,
     * depending on objType.
     */
    private String objId;// 评论ID，回复的时候
    private String authorId = "";// 回复列表作者ID
    private String replyText = "";// 回复的内容
    /**
     * "review" targets the review itself and "reviewComment" targets one reply item; the code
     * always sets it together with objId.
     */
    private String objType = "review";// 回复类型（回复的时候用）
    private String authorName;// 回复列表中作者的用户名
    private String replyTargetName;// 回复时对方的用户名
    private String replyTargetGrade;// 回复时对方的等级
    private String authorGrade;// 楼主的用户等级
    private String commentContent;// 评论内容
    private String coverUrl;// 头像地址
    /**
     * Filled by loadReplyDetail, where only the first element drives the header; submitReply
     * clears it before reloading so index 0 is the fresh entry.
     */
    private List<ReplyDetailBean> replyDetails = new ArrayList<>();
    private RelativeLayout gameInfoLayout;

    /**
     * 点赞的请求
     *
     * @param type
     */
    private void requestUp(final String type) {
        // Sends a like ("up") or a withdrawn like ("neutral") for the review, using the user id
        // and token from the login_data preferences, or empty strings when they are absent. The
        // like box has already toggled itself when this runs, so the callbacks either confirm the
        // change and adjust the counts or put the box back.
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        map.put("game_id", gameId);
        map.put("obj_id", commentId);
        map.put("obj", "review");
        map.put("action", type);
        LogUtils.log("ReplyDetailActivity", "requestUp=map==" + map);
        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Game.Game_vote")
                .tag("GameCollection").params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log("ReplyDetailActivity", "requestUp=onError==" + e.getMessage());
                // On a network failure the toggle is undone: a failed "up" unchecks the box and a
                // failed "neutral" checks it again.
                if (type.equals("up")) {
                    likeBox.setChecked(false);
                } else {
                    likeBox.setChecked(true);
                }
            }

            @Override
            public void onResponse(String response, int id) {

                LogUtils.log("ReplyDetailActivity", "requestUp=onResponse==" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // ret is the outer result and code, inside data, is the inner one; both must
                    // match their success constants before any count changes.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == BaseEntity.RET_SUCCESS) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        int code = json.optInt("code");
                        if (code == BaseEntity.CODE_SUCCESS) {
                            if (type.equals("up")) {
                                // A positive info.is_add is shown as a toast of "+" followed by
                                // the amount, for example is_add 2 shows "+2" and the currency
                                // text.
                                JSONObject object = json.getJSONObject("info");
                                int add = object.optInt("is_add");
                                if (add > 0) {
                                    ToastUtils.showCustomToast(context, "+" + add + "玩币");
                                }
                                // Like and dislike exclude each other, so an active dislike is
                                // cleared first; with up 5, down 3 and the dislike box checked,
                                // the labels end at 6 and 2.
                                if (unlikeBox.isChecked()) {
                                    unlikeBox.setChecked(false);
                                    downCount = downCount - 1;
                                    unlikeBox.setText(String.valueOf(downCount));
                                }
                                likeBox.setChecked(true);
                                upCount = upCount + 1;
                                likeBox.setText(String.valueOf(upCount));
                            } else if (type.equals("neutral")) {
                                // Withdrawing a like only lowers upCount, for example 6 back to 5,
                                // and unchecks both boxes.
                                upCount = upCount - 1;
                                likeBox.setText(String.valueOf(upCount));
                                likeBox.setChecked(false);
                                unlikeBox.setChecked(false);
                            }
                        } else if (code == -1) {
                            // Any non-success inner code leaves the like box unchecked, whichever
                            // action was sent.
                            likeBox.setChecked(false);
                        } else {
                            likeBox.setChecked(false);
                        }
                    } else {
                        // A failed outer ret undoes the toggle in the same way as onError and also
                        // shows the server's message.
                        if (type.equals("up")) {
                            likeBox.setChecked(false);
                        } else {
                            likeBox.setChecked(true);
                        }
                        ToastUtils.showToastText(msg);
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed only prints the trace, and the box keeps the
                    // state it toggled to.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 踩的请求
     */
    private void requestDown(final String type) {
        // Mirrors requestUp for the dislike box with the actions "down" and "neutral", sending the
        // same parameters to the same vote service.
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        map.put("game_id", gameId);
        map.put("obj_id", commentId);
        map.put("obj", "review");
        map.put("action", type);
        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Game.Game_vote")
                .tag("GameCollection").params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure the toggle is undone: a failed "down" unchecks the box and
                // a failed "neutral" checks it again.
                if (type.equals("down")) {
                    unlikeBox.setChecked(false);
                } else {
                    unlikeBox.setChecked(true);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == BaseEntity.RET_SUCCESS) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        int code = json.optInt("code");
                        if (code == BaseEntity.CODE_SUCCESS) {
                            if (type.equals("down")) {
                                // An active like is removed first; with up 5, down 3 and the like
                                // box checked, the labels end at 4 and 4.
                                if (likeBox.isChecked()) {
                                    likeBox.setChecked(false);
                                    upCount = upCount - 1;
                                    likeBox.setText(String.valueOf(upCount));
                                }
                                unlikeBox.setChecked(true);
                                downCount = downCount + 1;
                                unlikeBox.setText(String.valueOf(downCount));
                            }
                            if (type.equals("neutral")) {
                                // Withdrawing a dislike lowers downCount and unchecks only the
                                // dislike box, leaving the like box as it is.
                                downCount = downCount - 1;
                                unlikeBox.setText(String.valueOf(downCount));
                                unlikeBox.setChecked(false);
                            }
                        } else if (code == -1) {
                            // Any non-success inner code leaves the dislike box unchecked.
                            unlikeBox.setChecked(false);
                        } else {
                            unlikeBox.setChecked(false);
                        }
                    } else {
                        // A failed outer ret undoes the toggle and shows the server's message.
                        if (type.equals("down")) {
                            unlikeBox.setChecked(false);
                        } else {
                            unlikeBox.setChecked(true);
                        }
                        ToastUtils.showToastText(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 评论的详情
     */
    private void loadReplyDetail() {
        // Fetches the review detail. On success it fills the header from the first detail entry,
        // records the author as the default reply target, and then starts the first reply page if
        // the network is available.
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        map.put("game_id", gameId);
        map.put("comment_id", commentId);
        LogUtils.log("ReplyDetailActivity", gameId + "==" + gameId);
        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Game.Comment_detail")
                .tag("replyDetail").params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the content area is hidden and the timeout layout shows the
                // no-content image and text, and tv_time_again can retry from there.
                contentLayout.setVisibility(View.GONE);
                timeOutLayout.setVisibility(View.VISIBLE);
                timeOutImage.setImageResource(R.mipmap.no_content);
                timeOutText.setText("还没内容啊,我也很无奈");
            }

            @Override
            public void onResponse(String response, int id) {
                // The layouts are swapped before the result is checked, so a response with a
                // failed ret or code still shows the content area with whatever it already held.
                contentLayout.setVisibility(View.VISIBLE);
                timeOutLayout.setVisibility(View.GONE);
                ReplyDetailEntity entity = new ReplyDetailEntity(response);
                if (entity == null || entity.getRet() != BaseEntity.RET_SUCCESS) {
                    ToastUtils.showToastText(entity.getMsg());
                    return;
                }
                if (entity.getCode() != BaseEntity.CODE_SUCCESS) {
                    if (entity.getCode() == -1) {
                    }
                    return;
                }
                // The user's earlier vote preselects one box; any other value, or none, leaves
                // both boxes as they were.
                if (entity.getVote() != null) {
                    if (entity.getVote().equals("up")) {
                        likeBox.setChecked(true);
                        unlikeBox.setChecked(false);
                    } else if (entity.getVote().equals("down")) {
                        likeBox.setChecked(false);
                        unlikeBox.setChecked(true);
                    }
                }
                if (entity.getReplyDetailBeanList() != null && entity.getReplyDetailBeanList().size() > 0) {
                    // The entries are appended, and because submitReply clears the list before a
                    // reload, get(0) is the entry just received.
                    replyDetails.addAll(entity.getReplyDetailBeanList());
                    ReplyDetailBean bean = replyDetails.get(0);
                    // A value containing "http" is loaded as given, and any other value is treated
                    // as a path and prefixed with ApiConfig.BASE_URL. Glide loads it as a bitmap
                    // with a placeholder, the corner transformation with value 10 and full disk
                    // caching.
                    if (bean.getGame_icon() != null && bean.getGame_icon().contains("http")) {
                        Glide.with(JApplication.getInstance())
                                .load(bean.getGame_icon()).asBitmap().placeholder(R.mipmap.loading_bg)
                                .transform(new RoundCornerTransformation(JApplication.getInstance(), 10))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(gameIcon);
                    } else {
                        Glide.with(JApplication.getInstance())
                                .load(ApiConfig.BASE_URL + bean.getGame_icon()).asBitmap().placeholder(R.mipmap.loading_bg)
                                .transform(new RoundCornerTransformation(JApplication.getInstance(), 10))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(gameIcon);
                    }
                    toolbarTitle.setText(bean.getGame_name());
                    gameName.setText(bean.getGame_name());
                    // stars is halved for the rating bar while the text shows the raw value, so
                    // 8.0 gives 4.0 filled stars next to "8.0"; a negative value shows 0 and
                    // "0.0".
                    if (bean.getStars() >= 0f) {
                        gameRating.setRating(bean.getStars() / 2);
                        gameScoreText.setText("" + bean.getStars());
                    } else {
                        gameRating.setRating(0);
                        gameScoreText.setText("0.0");
                    }
                    // The avatar follows the same rule as the game icon: a value containing "http"
                    // is used as given and anything else is prefixed with ApiConfig.BASE_URL.
                    if (bean.getCover() != null && bean.getCover().contains("http")) {
                        Glide.with(JApplication.getInstance())
                                .load(bean.getCover()).asBitmap().placeholder(R.mipmap.loading_bg)
                                .transform(new RoundCornerTransformation(JApplication.getInstance(), 10))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(userPhoto);
                    } else {
                        Glide.with(JApplication.getInstance())
                                .load(ApiConfig.BASE_URL + bean.getCover()).asBitmap().placeholder(R.mipmap.loading_bg)
                                .transform(new RoundCornerTransformation(JApplication.getInstance(), 10))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(userPhoto);
                    }
                    // These assignments make the review's author the default reply target (objType
                    // "review", objId the detail's id) and supply the name, content and cover that
                    // the header report passes on.
                    authorId = bean.getUser_id();
                    authorName = bean.getUsername();
                    commentContent = bean.getContent();
                    replyTargetName = authorName;
                    coverUrl = bean.getCover();
                    objId = bean.getId();
                    authorGrade = bean.getGrade();
                    replyTargetGrade = authorGrade;
                    objType = "review";
                    replyUserText.setText(bean.getUsername());
                    replyLevelText.setText(bean.getGrade());
                    userName.setText(bean.getUsername());
                    userLevel.setText(bean.getGrade());
                    // star_num is a string that is parsed and used without halving, unlike stars;
                    // null, empty or negative values give 0.
                    if (bean.getStar_num() != null && !bean.getStar_num().equals("") && Float.parseFloat(bean.getStar_num()) >= 0) {
                        userRating.setRating(Float.parseFloat(bean.getStar_num()));
                    } else {
                        userRating.setRating(0);
                    }
                    if (bean.getCreate_time() == null || bean.getCreate_time().equals("")) {// 发表时间
                        // 不转换时间
                    } else {
                        // Shows the seconds elapsed since create_time, both parsed as ints, so a
                        // current value of 1000 and a create_time of 400 pass 600 to
                        // formatDuration; an empty or null time leaves the text unchanged.
                        timeText.setText(TimeUtils.formatDuration(Integer.parseInt(TimeUtils.currentTimestampSeconds()) - Integer.parseInt(bean.getCreate_time())));
                    }
                    contentView.setText(bean.getContent());
                    // The labels take the server strings directly, and the counters parse those
                    // same strings so later votes can adjust them.
                    likeBox.setText(bean.getUp());
                    unlikeBox.setText(bean.getDown());
                    downCount = Integer.parseInt(bean.getDown());
                    upCount = Integer.parseInt(bean.getUp());
                    // The reply count appears both on the reply button and in the all-replies
                    // heading.
                    replyButton.setText(bean.getComment_counts());
                    replyCountText.setText("所有回复(" + bean.getComment_counts() + ")");
                }
                // Paging starts here rather than in initData, so the first page follows a
                // successful detail load. It uses the current pageIndex, which is 1 on a fresh
                // start or after submitReply resets it.
                if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                    loadReplyPage();
                }
            }
        });
    }

    /**
     * 评论的回复列表评论
     */
    private void loadReplyPage() {
        // Requests reply page pageIndex for the review, and every completion path sets canLoadMore
        // back to true.
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        map.put("comment_id", commentId);
        map.put("page", String.valueOf(pageIndex));
        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Game.Comment_reply")
                .tag("replyDetailPage").params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // An error only reopens the gate and leaves pageIndex unchanged, so the next
                // scroll to the bottom asks for the same page again.
                canLoadMore = true;
            }

            @Override
            public void onResponse(String response, int id) {
                ReplyDetailPageEntity entity = new ReplyDetailPageEntity(response);
                if (entity == null || entity.getRet() != BaseEntity.RET_SUCCESS) {
                    canLoadMore = true;
                    ToastUtils.showToastText(entity.getMsg());
                    return;
                }
                if (entity.getCode() != BaseEntity.CODE_SUCCESS) {
                    if (entity.getCode() == -1) {
                        canLoadMore = true;
                    } else {
                        canLoadMore = true;
                    }
                    return;
                }
                canLoadMore = true;
                // An empty or missing count keeps the previous totalPages.
                if (entity.getCount() != null && !entity.getCount().equals("")) {
                    totalPages = Integer.parseInt(entity.getCount());
                }
                // The check runs before the increment: with a count of 3 the footer switches to
                // state 2 on the response for page 3, and afterwards the scroll check 4 <= 3
                // fails, so no more pages are requested.
                if (totalPages <= pageIndex) {
                    adapter.setLoadState(2);
                }
                // The increment happens even when the page returns no items.
                pageIndex++;
                // Items and votes are appended, and the adapter is refreshed only when the page
                // actually has items.
                if (entity.getReplyDetailPageBeanList() != null && entity.getReplyDetailPageBeanList().size() > 0) {
                    replyPages.addAll(entity.getReplyDetailPageBeanList());
                    if (entity.getVoteBeanList() != null && entity.getVoteBeanList().size() > 0) {
                        voteBeans.addAll(entity.getVoteBeanList());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 回复评论
     */
    private void submitReply() {
        // Posts replyText to the target given by objType and objId; onClick calls it only for a
        // logged-in user whose filtered text is not empty.
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        map.put("obj", objType);
        map.put("obj_id", objId);
        map.put("content", replyText);
        map.put("game_id", gameId);
        OkHttpUtils.post()
                .url("https://api.gamebox.example/Public/app/index.php?service=Game.Game_comment_reply")
                .tag("commentReply").params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure a message from a string resource is shown and the input is kept, so
                // the user can send again.
                ToastUtils.showToastResource(R.string.down_error_message);
                LogUtils.log("ReplyDetailActivity", "requestReplyReview=onError==" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.log("ReplyDetailActivity", "requestReplyReview=onError==" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = jsonObject.optInt("ret");
                    if (ret == BaseEntity.RET_SUCCESS) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        int code = json.optInt("code");
                        if (code == BaseEntity.CODE_SUCCESS) {
                            // 使条目恢复到初始状态，并销毁数据
                            pageIndex = 1;
                            // After paging is reset, the clear calls empty both lists so that the
                            // reload rebuilds them from page 1.
                            totalPages = 1;
                            replyPages.clear();
                            // Clearing replyDetails keeps index 0 pointing at the reloaded detail,
                            // and that reload also sets the reply target back to the review's
                            // author.
                            replyDetails.clear();
                            inputEdit.setText("");
                            // 刷新详情
                            loadReplyDetail();
                        } else if (code == -1) {
                            // Non-success codes only reopen paging and leave the input text in
                            // place.
                            canLoadMore = true;
                        } else {
                            canLoadMore = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void setLayout() {
        // Inflates the layout whose ids initViews looks up.
        setContentView(R.layout.activity_replydetail);
    }

    @Override
    protected void initViews() {
        // Binds every view by id; initData and initListeners use these fields, so they depend on
        // this having run first. The toolbar back area simply finishes the activity.
        toolbarBack = findView(R.id.rl_toolbar_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        replyList = findView(R.id.rv_rda_reply);
        toolbarTitle = findView(R.id.tv_toolbar_name);
        inputEdit = findView(R.id.et_rda_input);
        gameIcon = findView(R.id.riv_rda_photo);
        gameName = findView(R.id.tv_rda_gamename);
        gameRating = findView(R.id.rb_rda_gameratingbar);
        gameScoreText = findView(R.id.tv_rda_gamenum);
        userPhoto = findView(R.id.iv_rda_userphoto);
        userName = findView(R.id.tv_rad_usename);
        userLevel = findView(R.id.tv_rda_level);
        userRating = findView(R.id.rb_rda_ratingbar);
        reportButton = findView(R.id.tv_rda_report);
        timeText = findView(R.id.tv_rda_time);
        contentView = findView(R.id.tv_rda_content);
        expandButton = findView(R.id.tv_rda_allclick);
        likeBox = findView(R.id.cb_rda_like);
        unlikeBox = findView(R.id.cb_rda_unlike);
        replyButton = findView(R.id.tv_rda_reply);
        replyCountText = findView(R.id.tv_rda_replynum);
        replyUserText = findView(R.id.tv_rda_replyuser);
        replyLevelText = findView(R.id.tv_rda_leveluser);
        sendLayout = findView(R.id.fl_rda_send);
        contentScroll = findView(R.id.nsc_content);
        timeOutLayout = findView(R.id.rl_time_content);
        timeOutImage = findView(R.id.iv_time_out);
        timeOutText = findView(R.id.tv_time_word);
        retryText = findView(R.id.tv_time_again);
        contentLayout = findView(R.id.rl_rda_view);
        gameInfoLayout = findView(R.id.activity_replydetail_rel_game_info);
    }

    @Override
    protected void initData() {
        // getExtras() is used directly, so the launching intent is expected to carry extras;
        // game_id and comment_id become the ids used by every request.
        fromApkDetail = getIntent().getExtras().getBoolean("isApkDetailActivityLaunch");
        gameId = getIntent().getExtras().getString("game_id");
        commentId = getIntent().getExtras().getString("comment_id");
        // The list is vertical and has nested scrolling turned off, so the outer NestedScrollView
        // scrolls the whole page and its scroll position drives paging.
        layoutManager = new MyLinearLayoutManager(context);
        // 垂直方向
        layoutManager.setOrientation(MyLinearLayoutManager.VERTICAL);
        replyList.setLayoutManager(layoutManager);
        replyList.setHasFixedSize(true);
        replyList.setItemAnimator(new DefaultItemAnimator());
        replyList.setNestedScrollingEnabled(false);
        // The adapter shares the replyPages and voteBeans lists, which later page loads append to.
        adapter = new ReplyDetailAdapter(context, replyPages, gameId, voteBeans);
        replyList.setAdapter(adapter);
        // Tapping a reply item opens a bottom dialog with reply, report and cancel actions, where
        // position indexes into replyPages.
        adapter.setOnItemClickListener(new ViewPositionListener() {

            @Override
            public void onViewClick(View view, final int position) {

                final CleanCacheDialog dialog = new CleanCacheDialog(ReplyDetailActivity.this, R.style.custom_dialog_style, R.layout.dg_view_reply);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // Multiplying by 1 gives the full display width, and BOTTOM gravity places the
                // dialog at the bottom edge of the screen.
                lp.width = getWindowManager().getDefaultDisplay().getWidth() * 1;
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
                dialog.show();

                // Tapping v_reply dismisses the dialog, just like the cancel button.
                dialog.findViewById(R.id.v_reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.btn_rda_reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Makes this reply item the target: its name and grade fill the reply
                        // hint, objId becomes the item's id and objType becomes "reviewComment";
                        // the input is then focused and the keyboard toggled.
                        dialog.dismiss();
                        inputEdit.setFocusable(true);
                        inputEdit.requestFocus();
                        // 自动弹出键盘
                        InputMethodManager inputManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        replyTargetName = replyPages.get(position).getUsername();
                        replyTargetGrade = replyPages.get(position).getGrade();
                        replyUserText.setText(replyTargetName);
                        replyLevelText.setText(replyTargetGrade);
                        objId = replyPages.get(position).getId();
                        objType = "reviewComment";
                    }
                });
                dialog.findViewById(R.id.btn_rda_complaints).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the item with obj "reviewComment"; unlike the header report, a
                        // logged-out user gets no login screen here and the dialog stays open.
                        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
                            Intent intent = new Intent(ReplyDetailActivity.this, ReportActivity.class);
                            intent.putExtra("user_id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                            intent.putExtra("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                            intent.putExtra("obj", "reviewComment");
                            intent.putExtra("name", replyPages.get(position).getUsername());
                            intent.putExtra("content", replyPages.get(position).getContent());
                            intent.putExtra("photopath", "" + replyPages.get(position).getCover());
                            intent.putExtra("obj_id", replyPages.get(position).getId());
                            startActivity(intent);
                        }
                    }
                });
                dialog.findViewById(R.id.btn_rda_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // When offline at start, the timeout layout shows the offline image and text, and
        // tv_time_again retries from there.
        if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
            loadReplyDetail();
        } else {
            timeOutLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            timeOutImage.setImageResource(R.mipmap.time_out_bg);
            timeOutText.setText("网线被踢断了...");
        }
        contentScroll.setNestedScrollingEnabled(true);
        contentScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only at the exact bottom, where scrollY equals the child's height minus
                // the viewport's height; for example, heights of 2400 and 1600 trigger at 800.
                if (scrollY == (view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight())) {
                    // 还有页数时显示底部加载中的提示
                    if (pageIndex <= totalPages) {
                        // The footer shows state 1 while pages remain. The request starts only if
                        // the gate is open and the network is available, and the gate is closed
                        // first so repeated scroll events at the bottom do not start duplicates.
                        adapter.setLoadState(1);
                        if (canLoadMore) {
                            if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                                canLoadMore = false;
                                loadReplyPage();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // Sends clicks on these views to onClick, which dispatches on the view id.
        reportButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        likeBox.setOnClickListener(this);
        unlikeBox.setOnClickListener(this);
        userPhoto.setOnClickListener(this);
        retryText.setOnClickListener(this);
        gameInfoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_replydetail_rel_game_info://游戏详情
                // When launched from the game detail screen, finishing returns there instead of
                // stacking another ApkDetailAcitivty.
                if (fromApkDetail) {
                    ReplyDetailActivity.this.finish();
                } else {
                    Intent intent = new Intent(ReplyDetailActivity.this, ApkDetailAcitivty.class);
                    intent.putExtra("game_id", gameId);
                    startActivity(intent);
                }
                break;
            case R.id.iv_rda_userphoto://头像
                // authorId stays empty until the detail has loaded, so tapping the avatar before
                // then does nothing.
                if (authorId != null && !authorId.equals("")) {
                    Intent intent = new Intent(context, HisHomePageActivity.class);
                    intent.putExtra("hisId", authorId);
                    context.startActivity(intent);
                }
                break;
            case R.id.tv_rda_report://举报
                // The header report targets the review itself, with obj "review" and commentId; a
                // logged-out user is sent to the login screen instead.
                if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
                    Intent intent = new Intent(this, ReportActivity.class);
                    intent.putExtra("user_id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                    intent.putExtra("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                    intent.putExtra("obj", "review");
                    intent.putExtra("name", authorName);
                    intent.putExtra("content", commentContent);
                    intent.putExtra("photopath", coverUrl + "");
                    intent.putExtra("obj_id", commentId);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginOrRegisterActivity.class));
                }
                break;
            case R.id.cb_rda_like://赞
                if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
                    // A CheckBox toggles itself before its click listener runs, so checked here
                    // means the user has just liked and unchecked means they have withdrawn the
                    // like. For a logged-out user the toggle is reverted and the login screen
                    // opens.
                    if (likeBox.isChecked()) {
                        requestUp("up");
                    } else {
                        requestUp("neutral");
                    }
                } else {
                    if (likeBox.isChecked()) {
                        likeBox.setChecked(false);
                    } else {
                        likeBox.setChecked(true);
                    }
                    startActivity(new Intent(context, LoginOrRegisterActivity.class));
                }
                break;
            case R.id.cb_rda_unlike://踩
                if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
                    // Works like the like box: its state has already toggled, so checked sends
                    // "down" and unchecked sends "neutral", while a logged-out user gets the
                    // toggle reverted and the login screen.
                    if (unlikeBox.isChecked()) {
                        requestDown("down");
                    } else {
                        requestDown("neutral");
                    }
                } else {
                    if (unlikeBox.isChecked()) {
                        unlikeBox.setChecked(false);
                    } else {
                        unlikeBox.setChecked(true);
                    }
                    context.startActivity(new Intent(context, LoginOrRegisterActivity.class));
                }
                break;
            case R.id.tv_rda_reply:// 回复框="回复"
                if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
                    // Points the reply back at the review itself (objId commentId, objType
                    // "review"), undoing any reply-item target chosen in the item dialog.
                    replyTargetName = authorName;
                    replyTargetGrade = authorGrade;
                    objId = commentId;
                    objType = "review";
                    replyUserText.setText(replyTargetName);
                    replyLevelText.setText(replyTargetGrade);
                    inputEdit.requestFocus();
                    inputEdit.performClick();
                    // 自动弹出键盘
                    InputMethodManager inputManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Shows the keyboard for the input that was just focused.
                    inputManager.showSoftInput(inputEdit, 0);
                } else {
                    startActivity(new Intent(this, LoginOrRegisterActivity.class));
                }
                break;
            case R.id.fl_rda_send:// 发送
                // The text is trimmed, reduced to plain text through Html.fromHtml, then filtered
                // by EmojiUtils.filterEmoji; an empty result shows a toast instead of sending.
                replyText = EmojiUtils.filterEmoji(Html.fromHtml(inputEdit.getText().toString().trim()).toString());
                if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
                    if (replyText.equals("")) {
                        ToastUtils.showToastText("请输入无表情的评价内容");
                    } else {
                        submitReply();
                    }
                } else {
                    startActivity(new Intent(this, LoginOrRegisterActivity.class));
                }
                break;
            case R.id.tv_time_again:
                // Retry swaps back to the content area and restarts from the detail request only
                // when the network is available; otherwise it shows the offline state again.
                if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                    timeOutLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    loadReplyDetail();
                } else {
                    timeOutLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    timeOutImage.setImageResource(R.mipmap.time_out_bg);
                    timeOutText.setText("网线被踢断了...");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any detail, page and reply requests still running by their tags, so their
        // callbacks do not update the views of a destroyed activity.
        OkHttpUtils.getInstance().cancelTag("replyDetail");
        OkHttpUtils.getInstance().cancelTag("replyDetailPage");
        OkHttpUtils.getInstance().cancelTag("commentReply");
    }
}
