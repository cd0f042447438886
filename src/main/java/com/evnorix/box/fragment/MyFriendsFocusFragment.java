/*
 * Fetches a paged list of users for the user id it was given and shows it in a pull-to-refresh
 * list, with an empty or network-error panel in its place when there is nothing to show. Every
 * fetch goes through loadFollows, which posts the login data and page number and, on reply, either
 * replaces the list (page 1) or appends to it (later pages). The first fetch waits until the view
 * exists and the base fragment reports it visible. After that, each onResume, pull-down refresh
 * and retry tap fetches page 1 again, while loading more raises the page until it equals the
 * server's count.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.evnorix.box.adapter.FocusAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.UserInfoBean;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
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
 * 我的好友 | 关注
 */
@SuppressLint("ValidFragment")
public class MyFriendsFocusFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;
    /**
     * Last page requested; reset to 1 by refresh, retry and resume, and raised by one on each
     * load-more.
     */
    private int page = 1;
    /**
     * The reply's "count" value; load-more stops once page equals it, e.g. with count 3, after
     * pages 1, 2 and 3 have been asked for.
     */
    private int totalCount;
    /**
     * Stays empty when the no-argument constructor is used; it is sent as the "id" form field.
     */
    private String userId = "";
    /**
     * True from view creation until the first load runs; onResume only reloads once it is false.
     */
    private Boolean needLoad;
    private FocusAdapter adapter;
    private View emptyLayout;
    private TextView emptyText, retryText;
    private ImageView emptyImage;
    /**
     * Reused across requests; each call to loadFollows overwrites the same five keys, so no value
     * from an earlier page is left behind.
     */
    private Map<String, String> params = new HashMap<>();
    private List<UserInfoBean> follows = new ArrayList<>();
    private boolean isViewCreated;

    public MyFriendsFocusFragment() {
    }

    /**
     * The id survives recreation because onSaveInstanceState stores it and onCreate reads it back,
     * since a recreated fragment is built with the no-argument constructor.
     */
    public MyFriendsFocusFragment(String userId) {  //他的关注
        this.userId = userId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, so the id given to the constructor is kept.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("user_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("user_id", userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfriendsfocus, container, false);
        initViews(view);
        isViewCreated = true;
        needLoad = true;
        // loadData only starts the request, and the reply handler runs later, so initRecyclerView
        // below has already given the list its layout manager when rows arrive.
        loadData();
        initRecyclerView();
        return view;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // The page is reset only when the delayed task runs, one second after the pull; the
        // refresh spinner stays up until the reply or error handler ends it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadFollows(page);
            }
        }, 1000);
    }

    @Override
    protected void loadData() {
        super.loadData();   //将所有的加载事件放到这里
        if (isViewCreated) {
            // Clearing needLoad makes this first load happen once; later reloads go through
            // onResume() below.
            if (hasBecomeVisible && needLoad) {
                loadFollows(1);
                needLoad = false;
            }
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false tells the refresh layout there is nothing more to load, so no request is
        // made; otherwise the next page is fetched and true keeps the loading-more view up.
        if (page == totalCount)
            return false;
        else {
            page++;
            loadFollows(page);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_again: //时间超时 点击重试
                page = 1;
                loadFollows(1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needLoad is still true on the resume that follows the first creation, so the first load
        // is not doubled; every later resume refreshes from page 1.
        if (!needLoad) {
            page = 1;
            loadFollows(1);
        }
    }

    private void loadFollows(int page) {
        // Nothing is requested, and the list is left as it is, when the stored login flag is
        // false.
        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            String loginId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            // Form fields: the shown user's id, the logged-in user's token and id, the page number
            // and a fixed type of 2.
            params.put("id", userId);
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
            params.put("real_id", loginId);
            params.put("page", page + "");
            params.put("type", "2");
            PostFormBuilder builder = OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=User.Get_fans");
            builder.params(params).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    try {
                        // The reply's info object must hold a "data" array; a missing array throws
                        // JSONException and shows the empty panel.
                        JSONObject ino = new BaseEntity(response).getInfoObj();
                        totalCount = ino.optInt("count");
                        JSONArray data = ino.getJSONArray("data");
                        // Gson maps each element of the array to a UserInfoBean.
                        List<UserInfoBean> list = (List<UserInfoBean>) new Gson().fromJson(data.toString(), new TypeToken<List<UserInfoBean>>() {
                        }.getType());
                        // Page 1 replaces the list, a later page is added to it; an empty or null
                        // list shows the empty view instead.
                        if (list != null && list.size() != 0) {
                            // The list shows again, also after the error or empty view.
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // This page is the loadFollows argument captured by the callback, not
                            // the field, so each reply is judged by the page it asked for.
                            if (page == 1) {
                                follows.clear();
                                // A new adapter is built for each first page, so the list starts
                                // from scratch, e.g. after a retry from the error panel.
                                adapter = new FocusAdapter(getContext(), follows);
                                recyclerView.setAdapter(adapter);
                            }
                            follows.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            showEmpty();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showEmpty();
                    }
                    // Both are ended because either a refresh or a load-more may be waiting on
                    // this reply.
                    refreshLayout.endLoadingMore();
                    refreshLayout.endRefreshing();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    refreshLayout.endLoadingMore();
                    refreshLayout.endRefreshing();
                    // The error panel replaces the whole list, even when earlier pages had loaded.
                    showNetError();
                }
            });
        }

    }

    /**
     * Unlike showEmpty, this shows the retry text, whose tap reloads page 1 through onClick.
     */
    private void showNetError() {
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.mipmap.time_out_bg);
        emptyText.setText(R.string.no_net_text);
        retryText.setText("点击重试");
    }

    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The retry text is hidden here, unlike in showNetError.
     */
    private void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.GONE);
        emptyText.setText("还没有关注啊，我也很无奈");
        emptyImage.setImageResource(R.mipmap.no_content);
    }

    private void initRefreshLayout() {
        // The fragment itself handles begin-refresh and begin-loading-more.
        refreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.bga_refresh_mt_pull_down);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Turns on the footer shown while onBGARefreshLayoutBeginLoadingMore fetches the next
        // page.
        refreshLayout.setIsShowLoadingMoreView(true);   //加载更多
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.rl_time_content);
        emptyText = view.findViewById(R.id.tv_time_word);
        retryText = view.findViewById(R.id.tv_time_again);
        emptyImage = view.findViewById(R.id.iv_time_out);
        // The retry text is the only view wired to onClick, so its id is the only case handled
        // there.
        retryText.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.rv_mfff_focus);
        refreshLayout = view.findViewById(R.id.bga_refresh);
        initRefreshLayout();
    }
}
