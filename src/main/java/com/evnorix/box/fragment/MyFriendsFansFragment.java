/*
 * Shows the fans of a user in a RecyclerView inside a BGARefreshLayout, with an empty or error
 * view in its place when there is nothing to show. Each page comes from a POST; page 1 builds a
 * new adapter and later pages append to fans. The first load waits until loadData finds the view
 * created, hasBecomeVisible from BaseFragment true, and firstLoad still true. After that,
 * pull-to-refresh, the retry button and onResume reload page 1, while load-more moves page forward
 * until it equals the server's count. userId is kept across recreation through the saved instance
 * state.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.BaseFragment;
import com.evnorix.box.adapter.FansAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.UserInfoBean;
import com.evnorix.box.utils.LogUtils;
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

@SuppressLint("ValidFragment")
public class MyFriendsFansFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * 空状态视图
     */
    private View emptyView;

    /**
     * 重试按钮
     */
    private TextView retryButton;

    /**
     * 文本提示
     */
    private TextView messageText;

    /**
     * 状态视图
     */
    private ImageView statusImage;

    private RecyclerView recyclerView;
    private FansAdapter adapter;
    private BGARefreshLayout refreshLayout;

    /**
     * Set in onCreateView so loadData knows the views exist before it asks for data.
     */
    private boolean loaded;
    /**
     * A Boolean that stays null until onCreateView sets it. It is true until the first page is
     * requested and then false, which lets onResume reload.
     */
    private Boolean firstLoad;

    /**
     * 0 until the first response, then the "count" value that onBGARefreshLayoutBeginLoadingMore
     * compares page against.
     */
    private int totalPages;
    private final String logTag="MyFriendsFansFragment";
    /**
     * The last page requested. Refresh, retry and onResume reset it to 1, and load-more increments
     * it.
     */
    private int page=1;

    private Map<String,String> params = new HashMap<>();
    private List<UserInfoBean> fans = new ArrayList<>();

    private String userId = "";
    /**
     * The framework recreates fragments through the no-argument constructor; userId comes back
     * from the saved state.
     */
    public MyFriendsFansFragment(String userId){
        this.userId = userId;
    }

    /**
     * Leaves userId as "" until onCreate restores it from the saved state.
     */
    public MyFriendsFansFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getString returns null when the key is absent, which replaces the "" default.
            userId = savedInstanceState.getString("user_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one read back in onCreate.
        outState.putString("user_id", userId);
    }

    /**
     * Does nothing when the login flag is false, and it does not check the network. It posts id
     * (the field), token and real_id (from login_data), page and type; the response either fills
     * the list or switches to the empty or error view. Both refresh indicators are stopped after
     * any response or error.
     */
    private void loadFans(int page) {
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        if (isLogin) {
            // This local hides the field: real_id comes from preferences, while id is the field.
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");

            params.put("id", this.userId);
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
            params.put("real_id", userId);
            // Logged before page and type are put, so on the first call only three keys appear.
            LogUtils.log(logTag,params.keySet()+"==");
            params.put("page",""+page);
            params.put("type","1");

            OkHttpUtils.post()
            .url("https://api.gamebox.example/Public/app/index.php?service=User.Get_fans")
            .params(params)
            .build()
            .execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    try {
                        BaseEntity baseEntity = new BaseEntity(response);
                        // baseEntity 基本都是用的，这个类主要是处理接口返回来的值的
                        JSONObject jsonObject = baseEntity.getInfoObj();
                        // optInt gives 0 when "count" is missing. Load-more then increments past
                        // it, because it stops only when page equals totalPages.
                        totalPages = jsonObject.optInt("count");

                        // The rows are under "data", and a missing array throws JSONException,
                        // which shows the empty view.
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        Gson gson = new Gson();
                        List<UserInfoBean> dataList = gson.fromJson(dataArray.toString(), new TypeToken<List<UserInfoBean>>() {
                        }.getType());
                        // An empty list on any page, including a later one, switches the whole
                        // screen to the empty view.
                        if (dataList != null && dataList.size()!=0) {
                            // The list shows again, also after the error or empty view.
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // Page 1 replaces the list, a later page is added to it.
                            if (page == 1) {
                                fans.clear();
                                // A new adapter is built on page 1, so later pages rely on the one
                                // created here.
                                adapter = new FansAdapter(getContext(),fans);
                                recyclerView.setAdapter(adapter);
                            }
                            fans.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }else {
                            showEmptyState();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showEmptyState();
                    }
                    // Runs after both the filled and the empty paths, so neither indicator keeps
                    // spinning.
                    refreshLayout.endLoadingMore();
                    refreshLayout.endRefreshing();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    refreshLayout.endLoadingMore();
                    refreshLayout.endRefreshing();
                    showNetError();
                }
            });
        }
    }

    /**
     * Unlike the empty state, this shows the retry button, whose click reloads page 1.
     */
    private void showNetError() {
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.mipmap.time_out_bg);
        messageText.setText(R.string.no_net_text);
        retryButton.setText("点击重试");
    }

    /**
     * Runs after loadData in onCreateView. A request started there is asynchronous, so the layout
     * manager is set before its response arrives.
     */
    private void setupList() {
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Hides the retry button, so from here only pull-to-refresh or onResume brings a reload.
     */
    private void showEmptyState() {
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        messageText.setText("还没有粉丝啊，我也很无奈");
        statusImage.setImageResource(R.mipmap.no_content);
    }

    /**
     * Called from bindViews, so the delegate and header are in place before any refresh gesture.
     */
    private void setupRefresh(){
        refreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.bga_refresh_mt_pull_down);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Enables the footer that triggers onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.setIsShowLoadingMoreView(true);
    }

    private void bindViews(View v) {
        emptyView = v.findViewById(R.id.rl_time_content);
        messageText = (TextView) v.findViewById(R.id.tv_time_word);
        retryButton = (TextView) v.findViewById(R.id.tv_time_again);
        statusImage = (ImageView) v.findViewById(R.id.iv_time_out);
        // onClick handles only tv_time_again.
        retryButton.setOnClickListener(this);

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_mfff_fans);
        refreshLayout = (BGARefreshLayout) v.findViewById(R.id.bga_refresh);

        setupRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_myfriendsfans,container,false);
        bindViews(mRootView);
        loaded = true;
        firstLoad = true;
        // loadFans runs here only if hasBecomeVisible is already true; otherwise firstLoad stays
        // true and a later loadData call does the first load.
        loadData();
        setupList();
        return mRootView;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Page 1 is requested one second after the pull, and endRefreshing in the callback closes
        // the header.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadFans(page);
            }
        }, 1000);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // All three conditions are needed: views bound, fragment visible, and no earlier first
        // load, so this fetches at most once.
        if (loaded && hasBecomeVisible && firstLoad){
            loadFans(1);
            firstLoad = false;
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false tells the layout that no load was started. With count 3, pages 2 and 3
        // load and then it stops; if page were already past totalPages this would never match.
        if (page == totalPages) {
            return false;
        }else {
            page++;
            loadFans(page);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_again:
                // Resets page so that a later load-more continues from 2.
                page = 1;
                loadFans(1);
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // After the first load has happened, each call to onResume() reloads page 1.
        if (!firstLoad) {
            page = 1;
            loadFans(1);
        }
    }

}
