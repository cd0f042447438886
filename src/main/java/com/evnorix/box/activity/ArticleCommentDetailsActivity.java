/*
 * Shows one article comment with its paged replies and lets the user answer the comment or a
 * single reply. Every onResume calls loadCommentDetail, which rebuilds the adapter over replyList
 * with a null first slot and, when there are pages, calls loadReplies for page 1. Reaching the end
 * of the list arrives through onHolderClick, which advances pageIndex and loads the next page
 * while one remains. The public setReplyTarget chooses what the next reply answers, and sendReply
 * posts it and appends a local copy to replyList so it shows at once without reloading.
 */
package com.evnorix.box.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.ArticleCommentDetailAdapter;
import com.evnorix.box.callback.RecyclerClickListener;
import com.evnorix.box.entity.ArticleCommentDetailsEntity;
import com.evnorix.box.entity.ArticleCommentDetailsReplyDataEntity;
import com.evnorix.box.entity.ArticleCommentDetailsReplyDataHandleEntity;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.EmojiUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ArticleCommentDetailsActivity extends BaseActivity implements RecyclerClickListener {
    private String logTag = ArticleCommentDetailsActivity.class.getSimpleName();

    private RelativeLayout backLayout;
    private ImageView sendButton;
    private TextView userNameView;
    private TextView userLevelView;
    private EditText replyInput;
    private RecyclerView commentList;
    private ArticleCommentDetailAdapter adapter;

    private String commentId; // 评论id，获取评论详情的评论id
    private String articleId;
    private String replyObjId; // 回复对象的主键id，默认为原评论id
    private String replyObjType; // 回复data的类型，默认为"review"
    private String lastActivity; // 上个页面

    /**
     * Null means the comment itself is answered; otherwise it must be an
     * ArticleCommentDetailsReplyDataEntity, because sendReply casts it to that type.
     */
    private Object replyTarget; // 当前要回复的对象

    /**
     * 评论详情数据
     */
    private ArticleCommentDetailsEntity detailEntity;
    /**
     * 1-based number of the last reply page requested; loadCommentDetail resets it to 1 and
     * onHolderClick increments it before comparing with totalPage.
     */
    private int pageIndex = 1;
    /**
     * Taken from the detail response; when it is 0, loadCommentDetail requests no reply page at
     * all.
     */
    private int totalPage; // 总页数
    /**
     * Shared with the adapter by reference: index 0 is always the null slot added by
     * loadCommentDetail, and loaded or newly sent replies are appended after it.
     */
    private List<ArticleCommentDetailsReplyDataEntity> replyList = new ArrayList<>();

    /**
     * 回复声明数据
     */
    private Map<String, String> replyDeclareMap = new HashMap<>();

    // 记录触发加载更多的ViewHolder，加载结束后隐藏该视图
    private RecyclerView.ViewHolder lastHolder;

    /**
     * 网络请求，发送回复内容
     * @param type              回复data的类型
     * @param id                回复data的主键id
     */
    private void sendReply(String type, String id) {
        // The text is cleaned without trimming, by stripping HTML markup and then emoji, so input
        // made only of emoji ends up empty and is stopped before any request.
        String content = replyInput.getText().toString();
        content = Html.fromHtml(content).toString(); // 去除HTML标记
        content = EmojiUtils.filterEmoji(content);
        if (content.length() == 0) { // 不可以是表情或者空白的内容
            ToastUtils.showToastText("请输入无表情的回复内容");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        map.put("article_id", articleId);
        map.put("content", content);
        // obj and obj_id name what is answered: by default the type "review" with the comment id
        // from initData, otherwise whatever setReplyTarget last chose.
        map.put("obj", type);
        map.put("obj_id", id);
        OkHttpUtils.post()
                .url("https://api.sample.example/Public/app/index.php?service=Article.Article_comment_reply").params(map).build()
                .execute(new StringCallback() {
            @Override
            public void onResponse(String response, int i) {
                LogUtils.d(logTag, "requestSendReplyContent=onResponse=" + response);
                BaseEntity baseEntity = new BaseEntity(response);
                if (baseEntity.getRet() == BaseEntity.RET_SUCCESS) { // 网络请求成功
                    if (baseEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                        if (adapter == null) { // 详情未加载：回复随详情一起拉取
                            replyInput.setText("");
                            return;
                        }
                        // 立即刷新
                        ArticleCommentDetailsReplyDataEntity entity = new ArticleCommentDetailsReplyDataEntity();

                        // The new entry records whom it answers: the author of the targeted reply,
                        // or the comment's author when replyTarget is null.
                        if (replyTarget != null) {
                            ArticleCommentDetailsReplyDataEntity target = (ArticleCommentDetailsReplyDataEntity) replyTarget;
                            entity.setReplyByUserId(target.getReplyUserId());
                            entity.setReplyByUserName(target.getReplyUserName());
                            entity.setReplyByUserLevel(target.getReplyUserLevel());
                        } else {
                            entity.setReplyByUserId(detailEntity.getUserId());
                            entity.setReplyByUserName(detailEntity.getUserName());
                            entity.setReplyByUserLevel(detailEntity.getUserLevel());
                        }
                        entity.setReplyContent(EmojiUtils.filterEmoji(Html.fromHtml( // 该回复内容
                                replyInput.getText().toString()).toString()));
                        // The reply id comes from the response's info object; counts start at zero
                        // and the author fields come from the stored login data, so the entry
                        // looks like a reply loaded from the server.
                        entity.setReplyId(baseEntity.getInfoObj().optString("id")); // 回复id
                        entity.setReplyFavourCount(0); // 默认赞
                        entity.setReplyOpposeCount(0); // 默认踩
                        entity.setReplyUserId((String) SharedPrefsUtils.getPreference(ArticleCommentDetailsActivity.this, "login_data", "user_id", "")); // 回复用户id
                        entity.setReplyUserName((String) SharedPrefsUtils.getPreference(ArticleCommentDetailsActivity.this, "login_data", "login_name", "")); // 回复用户name
                        entity.setReplyUserLevel((String) SharedPrefsUtils.getPreference(ArticleCommentDetailsActivity.this, "login_data", "user_level", "")); // 回复用户level
                        entity.setReplyUserIconUrl((String) SharedPrefsUtils.getPreference(ArticleCommentDetailsActivity.this, "login_data", "user_pic", "")); // 回复用户icon
                        // Release time is stored in whole seconds, e.g. 5500 ms becomes 5.
                        entity.setReplyReleaseTime(System.currentTimeMillis() / 1000); // 回复发表时间
                        LogUtils.d(logTag, "回复列表长度==前=" + replyList.size() + "===adapter长度===" + adapter.getItemCount());
                        // Appending at size() puts the new reply last, after every page loaded so
                        // far; notifyDataSetChanged then redraws the whole list.
                        replyList.add(replyList.size(), entity);
                        adapter.notifyDataSetChanged();
                        LogUtils.d(logTag, "回复列表长度==后=" + replyList.size() + "===adapter长度===" + adapter.getItemCount());
                        replyInput.setText("");
                    } else { // 回复失败
                        ToastUtils.showToastResource(R.string.down_error_message);
                    }
                } else { // 网络请求失败
                    ToastUtils.showToastResource(R.string.down_error_message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                // Transport failures are only logged; the input keeps the typed text.
                LogUtils.d(logTag, "requestSendReplyContent=onError=" + e.getMessage());
            }
        });
    }

    /**
     * 网络请求，获取评论详情数据
     */
    private void loadCommentDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        map.put("comment_id", commentId);
        LogUtils.d(logTag, "requestArticleCommentDetails=map==" + map);
        OkHttpUtils.post()
                .url("https://api.sample.example/Public/app/index.php?service=Article.Comment_detail").params(map).build()
                .execute(new StringCallback() {
            @Override
            public void onResponse(String response, int i) {
                LogUtils.d(logTag, "requestArticleCommentDetails=onResponse=" + response);
                // Kept in a field because setReplyTarget and sendReply later read the comment's
                // author and id from it.
                detailEntity = new ArticleCommentDetailsEntity(response);
                if (detailEntity.getRet() == BaseEntity.RET_SUCCESS) { // 网络请求成功
                    if (detailEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                        userNameView.setText(detailEntity.getUserName());
                        userLevelView.setText(detailEntity.getUserLevel());
                        totalPage = detailEntity.getTotalPage();
                        pageIndex = 1; // 每次拉取详情（回到本页时也是）都从第一页重新拉取回复
                        replyList.clear();
                        replyList.add(0, null); // 列表首项占位
                        // A new adapter is built on every successful load but always receives the
                        // same replyList instance, so later appends in loadReplies and sendReply
                        // appear after notifyDataSetChanged.
                        adapter = new ArticleCommentDetailAdapter(ArticleCommentDetailsActivity.this, detailEntity, replyList);
                        adapter.setArticleInfo(replyDeclareMap, articleId, lastActivity);
                        commentList.setAdapter(adapter);
                        adapter.setOnItemClickListener(ArticleCommentDetailsActivity.this);
                        if (totalPage > 0) { // 拉取评论回复数据
                            loadReplies();
                        }
                    } else { // 解析信息失败
                        ToastUtils.showToastResource(R.string.down_error_message);
                    }
                } else { // 网络请求失败
                    ToastUtils.showToastResource(R.string.down_error_message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                // A failed load only logs, leaving any earlier adapter and list as they were.
                LogUtils.d(logTag, "requestArticleCommentDetails=onError=" + e.getMessage());
            }
        });
    }

    /**
     * 网络请求，获取评论的回复数据
     */
    private void loadReplies() {
        Map<String, String> map = new HashMap<>();
        map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        map.put("comment_id", commentId);
        // The page is sent as text; it is 1 after loadCommentDetail and is raised by onHolderClick
        // before each later call.
        map.put("page", "" + pageIndex);
        LogUtils.d(logTag, "requestArticleCommentReplyData=map==" + map);
        OkHttpUtils.post()
                .url("https://api.sample.example/Public/app/index.php?service=Article.Comment_reply").params(map).build()
                .execute(new StringCallback() {
            @Override
            public void onResponse(String response, int i) {
                // The loading row shown by onHolderClick is collapsed again whether this request
                // succeeds or fails.
                if (lastHolder != null) {
                    setItemVisible(false, lastHolder.itemView);
                }
                LogUtils.d(logTag, "requestArticleCommentDetails=onResponse=" + response);
                ArticleCommentDetailsReplyDataHandleEntity entity = new ArticleCommentDetailsReplyDataHandleEntity(response);

                // 更新数据
                replyList.addAll(entity.getArticleCommentDetailsReplyDataEntityList());
                // Each page is appended after what is already loaded, and its declare data is
                // merged into one map that the adapter receives again before redrawing.
                replyDeclareMap.putAll(entity.getReplyDeclareMap());
                // The adapter exists only after a detail load has succeeded, so a page arriving
                // earlier updates the data without redrawing.
                if (adapter != null) {
                    adapter.setArticleInfo(replyDeclareMap, articleId, lastActivity);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.d(logTag, "requestArticleCommentDetails=onError=" + e.getMessage());
                if (lastHolder != null) {
                    setItemVisible(false, lastHolder.itemView);
                }
            }
        });
    }


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_article_comment_details);
    }

    @Override
    protected void initViews() {
        backLayout = findView(R.id.rl_toolbar_back);
        ((TextView) findView(R.id.tv_toolbar_name)).setText("文章评论详情");
        userNameView = findView(R.id.activity_article_comment_details_tv_user_name);
        userLevelView = findView(R.id.activity_article_comment_details_tv_user_level);
        replyInput = findView(R.id.activity_article_comment_details_et_reply_content);
        sendButton = findView(R.id.activity_article_comment_details_iv_send_reply_content);
        commentList = findView(R.id.activity_article_comment_details_recyclerview);

        // 设置列表控件
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Vertical linear layout; the adapter is attached later, in loadCommentDetail, not here.
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        commentList.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        commentId = intent.getStringExtra("commentId");
        articleId = intent.getStringExtra("articleId");
        lastActivity = intent.getStringExtra("lastActivity");
        // Until setReplyTarget is called, a reply answers the comment itself: type "review" with
        // the comment id from the Intent.
        replyObjType = "review";
        replyObjId = commentId;
    }

    @Override
    protected void initListeners() {
        sendButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_article_comment_details_iv_send_reply_content:
                // 按当前回复类型和回复对象发送
                sendReply(replyObjType, replyObjId);
                break;
            case R.id.rl_toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Because the detail loads here, returning to this screen refetches the comment and
        // restarts replies from page 1, dropping pages loaded before.
        super.onResume();

        // 拉取评论详情
        loadCommentDetail();
    }

    /**
     * Plain item clicks are not handled; paging arrives through onHolderClick.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onHolderClick(RecyclerView.ViewHolder holder, int position) {
        // The row that asked for more is remembered so loadReplies can hide it when its response
        // arrives.
        lastHolder = holder;
        LogUtils.d(logTag, "已滑动到底部==" + holder);
        // Example: with totalPage 3 and pages 1 and 2 loaded, pageIndex becomes 3 and the last
        // page is fetched; the next trigger makes it 4 and the row is just hidden.
        pageIndex ++;
        if (pageIndex <= totalPage) { // -- 显示
            setItemVisible(true, holder.itemView);
            loadReplies();
        } else { // -- 隐藏
            setItemVisible(false, holder.itemView);
        }
    }

    /**
     * 点击回复，设置EditText焦点、弹出键盘和显示被回复用户的信息
     * @param target 如果是对回复进行回复，则传入回复对象；否则回复评论楼主
     * @param type 回复data的类型
     */
    public void setReplyTarget (Object target, String type) {
        // 设置EditText焦点
        replyInput.setFocusable(true);
        // Focus goes to the reply field so the keyboard opened below types into it.
        replyInput.requestFocus();
        replyInput.setFocusableInTouchMode(true);
        replyObjType = type;
        replyTarget = target;
        // A reply entity supplies its own id and author; any other object, including null, falls
        // back to the comment's id and author from detailEntity, so the detail must have loaded
        // first.
        if (target instanceof ArticleCommentDetailsReplyDataEntity) { // -- 回复回复
            replyObjId = ((ArticleCommentDetailsReplyDataEntity) target).getReplyId();
            userNameView.setText(((ArticleCommentDetailsReplyDataEntity) target).getReplyUserName());
            userLevelView.setText(((ArticleCommentDetailsReplyDataEntity) target).getReplyUserLevel());
        } else { // -- 点击回复 或者 回复楼主
            replyObjId = detailEntity.getCommentId();
            userNameView.setText(detailEntity.getUserName());
            userLevelView.setText(detailEntity.getUserLevel());
        }

        // 弹出键盘
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 设置列表每个item是否可见，不可见的同时，改变属性避免占据空间
     */
    public void setItemVisible(boolean visible, View itemView) {
        // Visibility alone is not relied on: hiding also sets width and height to 0, and showing
        // restores WRAP_CONTENT height and MATCH_PARENT width.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
        // The params are set back on the view so the changed size takes effect.
        itemView.setLayoutParams(params);
    }
}
