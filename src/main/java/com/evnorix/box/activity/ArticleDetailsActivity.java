/*
 * Shows one article in a WebView with a paged list of its comments underneath. BaseActivity's
 * onCreate reads the article id and icon URL from the launching Intent and loads the page.
 * onResume and pull-down refresh reset page to 1 and call requestComments. Load-more moves page
 * forward while it stays within the totalPage value from the last successful response. Each
 * response either rebuilds or extends commentList, a list the adapter shares. The comment button
 * opens either the comment screen or the login screen, depending on the stored login flag.
 */
package com.evnorix.box.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.ArticleCommentAdapter;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.ArticleCommentsEntity;
import com.evnorix.box.entity.ArticleCommentsHandleEntity;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Acts as the refresh layout's delegate, so the two BGA callbacks below drive every comment
 * request after the first one made in onResume.
 */
public class ArticleDetailsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private String tag = "ArticleDetailsActivity";
    private RecyclerView commentRecyclerView;
    private ArticleCommentAdapter commentAdapter;
    private WebView webView;
    private RelativeLayout toolbarBack;
    private FloatingActionButton commentFab;
    private BGARefreshLayout refreshLayout;
    private View exceptionLayout;
    private ImageView timeOutImage;
    private TextView timeWordText;
    private TextView timeAgainText;

    private String articleId;
    /**
     * A 1-based page number sent to the server. Every path that reloads from the top resets it to
     * 1, and only load-more raises it.
     */
    private int page = 1;
    /**
     * Stays 0 until the first successful response. A load-more before then moves page to 2, which
     * exceeds 0, so nothing is requested.
     */
    private int totalPage;
    private String articleIconUrl;
    /**
     * The adapter gets this same list object, so it must be changed in place and never reassigned.
     * After page 1, index 0 holds a null placeholder.
     */
    private List<ArticleCommentsEntity> commentList = new ArrayList<>();

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_article_details);
    }

    @Override
    protected void initViews() {

        //返回键
        toolbarBack = findView(R.id.rl_toolbar_back);
        //toolbar标题
        TextView titleName = findView(R.id.tv_toolbar_name);
        titleName.setText("趣闻详情");
        //评论
        commentRecyclerView = findView(R.id.activity_article_details_recyclerview);
        //网络错误提示界面
        exceptionLayout = findView(R.id.activity_article_details_exception_layout);
        timeOutImage = findView(R.id.iv_time_out);
        timeWordText = findView(R.id.tv_time_word);
        timeAgainText = findView(R.id.tv_time_again);
        //刷新控件
        refreshLayout = findView(R.id.activity_article_details_refresh_layout);

        // Routes pull-down refresh and load-more gestures to the two onBGARefreshLayout methods of
        // this activity.
        refreshLayout.setDelegate(this);
        //加载更多控件
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.bga_refresh_mt_pull_down);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setIsShowLoadingMoreView(true);
        //竖向布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecyclerView.setLayoutManager(manager);
        //添加评论的悬浮按钮
        commentFab = findView(R.id.activity_article_details_fab_comment);
        // Starts hidden; nothing in this class shows it again.
        commentFab.setVisibility(View.GONE);

    }

    @Override
    protected void initData() {

        //获取趣闻的id、icon的url
        articleId = getIntent().getStringExtra("articleId");
        // Both extras are kept in fields because requestComments and the comment screen's Intent
        // read them later.
        articleIconUrl = getIntent().getStringExtra("articleIconUrl");

        //加载资源
        initWebView();

    }


    private void initWebView() {

        webView = findView(R.id.activity_article_details_webview);
        // The page address is the ApiConfig constant with the article id appended; the same id is
        // sent as article_id when comments are fetched.
        String detailsUrl = ApiConfig.ARTICLE_DETAILS_URL + articleId;
        webView.loadUrl(detailsUrl);
        LogUtils.log(tag, "URL.ARTICLE_DETAILS_URL==" + detailsUrl);
        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 开启缩放
        webView.getSettings().setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webView.getSettings().setDisplayZoomControls(false);
        //支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        // Overriding both URL-loading callbacks keeps every link inside this WebView, which builds
        // the history that onBackPressed walks back through.
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The content height is only logged and does not affect layout.
                int height = view.getContentHeight();
                LogUtils.log(tag, "onPageFinished==height==" + height);
            }

            // This overload is used on API 24 and above; older systems call the String overload
            // below instead.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                LogUtils.log(tag, "shouldOverrideUrlLoading==url==" + url);
                view.loadUrl(url.toString());
                // Returning true after loading the link in the same view stops the system from
                // handing the URL to another app.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.log(tag, "shouldOverrideUrlLoading==url==" + url);
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    protected void initListeners() {
        // Both listeners are this activity (BaseActivity implements OnClickListener), so onClick
        // tells them apart by view id.
        toolbarBack.setOnClickListener(this);
        commentFab.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        //webView返回上一级
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_toolbar_back:
                finish();
                break;
            //添加评论
            case R.id.activity_article_details_fab_comment:
                // The login flag defaults to false, so a missing preference sends the user to
                // LoginOrRegisterActivity.
                if ((boolean) SharedPrefsUtils.getPreference(this, "login_data", "is_login", false)) {

                    //回复评论
                    Intent commentIntent = new Intent(this, ArticleCommentActivity.class);
                    commentIntent.putExtra("articleId", articleId);
                    commentIntent.putExtra("articleIconUrl", articleIconUrl);
                    startActivity(commentIntent);
                } else {
                    startActivity(new Intent(this, LoginOrRegisterActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //刷新评论
        page = 1;
        requestComments();
    }

    /**
     * 刷新数据
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        LogUtils.log(tag, "刷新数据==");
        //刷新评论
        page = 1;
        requestComments();
    }

    /**
     * 加载更多数据
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is increased before the check. With totalPage 3 and page 3, page becomes 4 and
        // false is returned; page stays 4 until a refresh or onResume resets it.
        page++;
        if (page <= totalPage) {
            LogUtils.log(tag, "加载更多=page=" + page);
            requestComments();
            return true;
        } else {
            return false;
        }
    }


    /**
     * 请求此趣闻所有评论
     */
    private void requestComments() {
        Map<String, String> map = new HashMap<>();
        // The user id and token are added only for a logged-in user; a guest request carries just
        // article_id and page.
        if ((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            String token = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");
            map.put("id", userId);
            map.put("token", token);
        }
        map.put("article_id", articleId);
        map.put("page", page + "");
        // This copy exists only for the log line, so the token stays in the request but is left
        // out of the log.
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("token");
        LogUtils.log(tag, "requestArticleCommendData=map=" + logMap);
        OkHttpUtils.post()
                .url("https://api.host.example/Public/app/index.php?service=Article.Detail_comment")
                .params(map)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        // Both indicators are stopped whatever the outcome, because this callback
                        // can answer either a pull-down refresh or a load-more.
                        refreshLayout.endRefreshing();
                        //停止加载更多
                        refreshLayout.endLoadingMore();
                        LogUtils.log(tag, "requestArticleCommendData=onResponse==" + response);
                        ArticleCommentsHandleEntity articleCommentsHandleEntity = new ArticleCommentsHandleEntity(response);
                        // A response changes the list only when both ret and code match the
                        // success constants; otherwise the current comments stay on screen.
                        if (articleCommentsHandleEntity.getRet() == BaseEntity.RET_SUCCESS && articleCommentsHandleEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                            totalPage = articleCommentsHandleEntity.getTotalPage();
                            // On page 1 the list is cleared and a null goes in at index 0. Page 1
                            // with 10 comments gives 11 entries, and page 2 appends after them.
                            if (page == 1) {
                                //清空列表
                                commentList.clear();
                                //添加趣闻描述的占位布局
                                commentList.add(0, null);
                            }
                            commentList.addAll(articleCommentsHandleEntity.getArticleCommentsEntityList());
                            // The adapter is created on the first successful response and reused
                            // afterwards; later responses only notify it, because it already holds
                            // commentList.
                            if (commentAdapter == null) {
                                commentAdapter = new ArticleCommentAdapter(ArticleDetailsActivity.this, commentList);
                                commentRecyclerView.setAdapter(commentAdapter);
                            } else {
                                commentAdapter.notifyDataSetChanged();
                            }
                            // The declare map and article data are pushed on every successful
                            // response, after the list has been updated.
                            commentAdapter.setData(articleId, articleCommentsHandleEntity.getDeclareMap(), articleIconUrl);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the comment list is left as it was and no error view is
                        // shown.
                        refreshLayout.endRefreshing();
                        //停止加载更多
                        refreshLayout.endLoadingMore();
                        LogUtils.log(tag, "requestArticleCommendData=onError==" + e.getMessage());
                    }
                });
    }

}
