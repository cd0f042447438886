/*
 * Shows the articles of one category as a paged, pull-to-refresh list. The category id comes from
 * the Intent in initData. The first request happens in onResume, which BaseActivity's onCreate
 * order guarantees runs after the views and the category id exist. Refresh resets page to 1, and
 * load-more advances it up to totalPage from the last successful response. requestArticles fills
 * articleList, which the adapter shares. On a failed or empty result it swaps the list for a
 * shared exception layout.
 */
package com.evnorix.box.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.ArticleListAdapter;
import com.evnorix.box.entity.ArticleListEntity;
import com.evnorix.box.entity.ArticlesEntity;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ArticlesActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {


    private String tag = "ArticlesActivity";
    private RecyclerView recyclerView;
    private ArticleListAdapter articleAdapter;
    private RelativeLayout toolbarBack;
    private BGARefreshLayout refreshLayout;
    private View exceptionLayout;
    private ImageView timeOutImage;
    private TextView timeWordText;
    private TextView timeAgainText;

    private String categoryId;
    private int page = 1;
    /**
     * Zero until a response succeeds, so load-more before that requests nothing.
     */
    private int totalPage;
    /**
     * Shared by reference with the adapter, so it is always cleared and refilled in place.
     */
    private List<ArticleListEntity> articleList = new ArrayList<>();

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_articles);
    }

    @Override
    protected void initViews() {

        //返回键
        toolbarBack = findView(R.id.rl_toolbar_back);
        //toolbar标题
        TextView titleName = findView(R.id.tv_toolbar_name);
        titleName.setText("趣闻");
        //列表
        recyclerView = findView(R.id.activity_articles_recyclerview);
        //网络错误提示界面
        exceptionLayout = findView(R.id.activity_articles_exception_layout);
        timeOutImage = findView(R.id.iv_time_out);
        timeWordText = findView(R.id.tv_time_word);
        timeAgainText = findView(R.id.tv_time_again);
        //刷新控件
        refreshLayout = findView(R.id.activity_articles_refresh_layout);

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
        recyclerView.setLayoutManager(manager);
        //分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    }

    @Override
    protected void initData() {

        //获取分类id
        categoryId = getIntent().getStringExtra("articleCategoryId");

    }

    @Override
    protected void initListeners() {

        toolbarBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_toolbar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // No request is made in initData, so this is where the first page loads. Returning to the
        // screen reloads from page 1 as well.
        page = 1;
        //重新请求列表数据
        requestArticles();
    }

    /**
     * 刷新数据
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        requestArticles();
    }

    /**
     * 加载更多数据
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Example: with totalPage 2 and page 2, page becomes 3, 3 > 2, and false tells the layout
        // that there is nothing more to load.
        page++;
        if (page <= totalPage) {
            requestArticles();
            return true;
        } else {
            return false;
        }
    }

    private void requestArticles() {

        Map<String, String> map = new HashMap<>();
        // Credentials are sent only when the stored login flag is true; the id and token default
        // to an empty string.
        if ((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            String token = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");
            map.put("id", userId);
            map.put("token", token);
        }
        map.put("page", page + "");
        map.put("cate_id", categoryId);
        // The token is stripped from a copy so that the logged parameters leave it out while the
        // request still carries it.
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("token");
        LogUtils.log(tag, "requestArticleListData==" + logMap);
        OkHttpUtils.post()
                .url("https://api.host.example/Public/app/index.php?service=Article.Get_list")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Both indicators are ended because this callback serves both refresh and
                        // load-more requests.
                        refreshLayout.endLoadingMore();
                        //停止加载更多
                        refreshLayout.endRefreshing();
                        LogUtils.log(tag, "requestArticleListData=onResponse==" + response);
                        ArticlesEntity articlesEntity = new ArticlesEntity(response);
                        // A success brings the list back, in case an earlier failure had hidden it
                        // behind the exception layout.
                        if (articlesEntity.getRet() == BaseEntity.RET_SUCCESS && articlesEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            exceptionLayout.setVisibility(View.GONE);
                            totalPage = articlesEntity.getTotalPage();
                            // Page 1 replaces the content and any later page appends to it, so
                            // pages must arrive in order to keep the list in sequence.
                            if (page == 1) {
                                articleList.clear();
                            }
                            articleList.addAll(articlesEntity.getArticleListEntityList());
                            // The adapter is created on the first success and only notified
                            // afterwards, since it already reads articleList.
                            if (articleAdapter == null) {
                                articleAdapter = new ArticleListAdapter(ArticlesActivity.this, articleList);
                                recyclerView.setAdapter(articleAdapter);
                            } else {
                                articleAdapter.notifyDataSetChanged();
                            }
                        } else {
                            //展示空界面
                            refreshLayout.setVisibility(View.GONE);
                            exceptionLayout.setVisibility(View.VISIBLE);
                            timeOutImage.setImageResource(R.mipmap.no_content);
                            timeWordText.setText(R.string.no_content_string);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.endLoadingMore();
                        //停止加载更多
                        refreshLayout.endRefreshing();
                        LogUtils.log(tag, "requestArticleListData=onError==" + e.getMessage());
                        //展示超时界面
                        refreshLayout.setVisibility(View.GONE);
                        exceptionLayout.setVisibility(View.VISIBLE);
                    }
                });

    }


}
