/*
 * Lists the apps of one category, using the cate_id and title from the launching Intent's extras.
 * loadPage(1) runs at creation, and later pages come from the load-more footer; pull-down refresh
 * is switched off. Each response is parsed by hand as JSON, with Gson turning the result array
 * into SimilarBean items. similarList accumulates the pages and is handed to the adapter through
 * setSimilarList. Failures and empty results switch to a timeout layout whose retry text reloads
 * page 1.
 */
package com.evnorix.box.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.SimilarAppAdapter;
import com.evnorix.box.entity.SimilarBean;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.NetworkUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类更多列表页面
 */
public class ClassListActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private RecyclerView recyclerView;
    private SimilarAppAdapter classAdapter;
    private BGARefreshLayout refreshLayout;
    /**
     * The last page requested; the retry handler and load-more update it, while loadPage works on
     * its own parameter.
     */
    private int page = 1;
    private String cateId;
    /**
     * Filled from info.count in each successful response and treated as the last page number by
     * the load-more check.
     */
    private int totalCount;
    private View timeOutLayout;
    private ImageView timeOutImage;
    private TextView timeWordText;
    private TextView retryText;
    private List<SimilarBean> similarList = new ArrayList<>();

    @Override
    protected void setLayout() {
        setContentView(R.layout.class_list);
    }

    @Override
    protected void initViews() {
        // getExtras must not be null, so this screen has to be started with a Bundle holding
        // cate_id and title.
        cateId = getIntent().getExtras().getString("cate_id");
        String title = getIntent().getExtras().getString("title");
        TextView titleName = findView(R.id.tv_toolbar_name);
        titleName.setText(title);

        timeOutLayout = findView(R.id.time_out_layout);
        timeOutImage = findView(R.id.iv_time_out);
        timeWordText = findView(R.id.tv_time_word);
        retryText = findView(R.id.tv_time_again);
        recyclerView = (RecyclerView) findViewById(R.id.class_list_recycler);
        initRecyclerView();
        refreshLayout = findView(R.id.bga_refresh);
        // The adapter exists before any request is made, so onResume's null check always passes
        // once the activity is created.
        classAdapter = new SimilarAppAdapter(this);
        recyclerView.setAdapter(classAdapter);
        initRefreshLayout();
    }

    @Override
    protected void initData() {
        // Runs after initViews, so refreshLayout and the adapter already exist when the response
        // arrives.
        loadPage(1);
    }

    @Override
    protected void initListeners() {
        findView(R.id.rl_toolbar_back).setOnClickListener(this);
        retryText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_toolbar_back:
                finish();
                break;
            case R.id.tv_time_again:
                // With a network, retry restarts from page 1, which clears similarList. Without
                // one, the timeout view and its texts are shown again.
                if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                    page = 1;
                    loadPage(page);
                } else {
                    refreshLayout.setVisibility(View.GONE);
                    timeOutLayout.setVisibility(View.VISIBLE);
                    timeOutImage.setImageResource(R.mipmap.time_out_bg);
                    timeWordText.setText("网线被踢断了...");
                    retryText.setText("点击重试");
                }
                break;
        }
    }

    /**
     * Left empty because initRefreshLayout turns off pull-down refresh, so this callback is not
     * expected to fire.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Uses equality with totalCount. Example: with count 3, pages 2 and 3 are requested, and
        // at page 3 load-more returns false.
        if (page == totalCount) {
            return false;
        } else {
            page++;
            loadPage(page);
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the visible rows when the user returns, using the list the adapter already
        // holds.
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Nested scrolling is off and the size is fixed, so the list scrolls on its own and item
        // changes do not resize the RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The parameter shadows the field, and the callback uses this captured value to decide between
     * replacing and appending.
     */
    private void loadPage(final int page) {

        // The offline view is shown, but the request is still sent afterwards, so its response or
        // error decides what stays on screen.
        if (!NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
            refreshLayout.setVisibility(View.GONE);
            timeOutLayout.setVisibility(View.VISIBLE);
            timeOutImage.setImageResource(R.mipmap.time_out_bg);
            timeWordText.setText("网线被踢断了...");
            retryText.setText("点击重试");
        }

        Map<String, String> map = new HashMap<>();
        if ((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            String token = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");
            map.put("id", userId);
            map.put("token", token);
        }
        map.put("page", page + "");
        map.put("cate_id", cateId);
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("token");
        LogUtils.log("ClassListActivity", logMap + "====");
        OkHttpUtils.post()
                .url("https://api.host.example/Public/app/index.php?service=Cate.Cate_more")
                .params(map)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // ret must be 200 and data.code must be 1. Otherwise onError runs with
                            // null call and exception, which it never reads.
                            if (object.optInt("ret") == 200) {
                                JSONObject data = object.getJSONObject("data");
                                if (data.optInt("code") == 1) {
                                    JSONObject info = data.getJSONObject("info");
                                    // The count arrives as a string and is parsed to an int for
                                    // the load-more check.
                                    String count = info.getString("count");
                                    totalCount = Integer.parseInt(count);
                                    JSONArray array = info.getJSONArray("result");
                                    // The TypeToken keeps the generic List<SimilarBean> type, so
                                    // Gson builds SimilarBean items instead of maps.
                                    List<SimilarBean> entities = new Gson().fromJson(array.toString(), new TypeToken<List<SimilarBean>>() {
                                    }.getType());
                                    // Page 1 gives the adapter only the fresh entries and resets
                                    // similarList to them. Later pages append to similarList and
                                    // hand the adapter the whole list.
                                    if (page == 1) {
                                        similarList.clear();
                                        classAdapter.setSimilarList(entities);
                                        similarList.addAll(entities);
                                    } else {
                                        similarList.addAll(entities);
                                        classAdapter.setSimilarList(similarList);
                                    }
                                    // A success after an earlier failure hides the timeout layout
                                    // again and shows the list.
                                    if (refreshLayout.getVisibility() == View.GONE) {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        timeOutLayout.setVisibility(View.GONE);
                                    }
                                    refreshLayout.endRefreshing();
                                    refreshLayout.endLoadingMore();
                                } else {
                                    onError(null, null, id);
                                }
                            } else {
                                onError(null, null, id);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON shows the empty view, the same as a non-success
                            // response.
                            e.printStackTrace();
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.endLoadingMore();
                        refreshLayout.endRefreshing();
                        showEmptyView();
                    }
                });
    }

    /**
     * Switches to the no-content image and text. The retry text keeps its click listener, so
     * tapping it reloads page 1.
     */
    private void showEmptyView() {
        refreshLayout.setVisibility(View.GONE);
        timeOutLayout.setVisibility(View.VISIBLE);
        timeWordText.setText(R.string.no_content_string);
        timeOutImage.setImageResource(R.mipmap.no_content);
        retryText.setText("刷新试试");
    }

    private void initRefreshLayout() {
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        refreshLayout.setIsShowLoadingMoreView(true);
        // Only load-more stays active; the refresh delegate is still set but is never asked to
        // refresh from a pull-down.
        refreshLayout.setPullDownRefreshEnable(false);
    }
}
