/*
 * Shows the hot-games ranking in a pull-to-refresh list fetched page by page from a server, with
 * an empty or network-error panel in its place when a reply cannot be used. loadRankPage posts the
 * page number, plus login id and token when logged in, and hands the reply's "result" and
 * "appointments" lists to a RankAdapter. The first fetch runs from loadData once the view exists
 * and the base fragment reports it visible. Refresh and retry fetch page 1 again, and load-more
 * raises the page until it equals the reply's count. scrollToTop lets the parent ranking screen
 * jump the list back to its first row.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.BaseFragment;
import com.evnorix.box.adapter.RankAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.SimilarBean;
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
 * 排行榜——热门游戏
 */
@SuppressLint("ValidFragment")
@SuppressWarnings("all")
public class RankHotGameFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;
    private RankAdapter adapter;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText, retryText;
    /**
     * True from view creation until loadData has run the first fetch, so later visibility changes
     * do not repeat it.
     */
    private Boolean needLoad;
    private boolean isViewCreated;
    private int page = 1;
    private int totalCount;
    /**
     * Context captured in onCreateView and used to build each RankAdapter.
     */
    private Context context;
    /**
     * Reused for every request; "type" and "page" are written each time, while "id" and "token"
     * are only written when logged in.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Rows from all pages loaded so far, in order; after each later page the whole list is passed
     * to the adapter.
     */
    private List<SimilarBean> data = new ArrayList<>();
    /**
     * Runs the delayed refresh task one second after a pull.
     */
    private Handler handler = new Handler();

    /**
     * page is final, so the reply handler sees the page it asked for even if the field changes
     * before the reply comes.
     */
    private void loadRankPage(final int page) {
        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        }
        params.put("type", "1");    //热门游戏
        params.put("page", page + "");
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Ranking.GteRank");
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                BaseEntity baseEntity = new BaseEntity(response);
                JSONObject infoObj = baseEntity.getInfoObj();
                // "count" is read before the try, so its value is kept even if the arrays below
                // fail to parse.
                totalCount = infoObj.optInt("count");
                try {
                    JSONArray result = infoObj.getJSONArray("result");
                    List<SimilarBean> rankList = (List<SimilarBean>) new Gson().fromJson(result.toString(), new TypeToken<List<SimilarBean>>() {
                    }.getType());
                    // Both "result" and "appointments" must be arrays; if either is missing, the
                    // JSONException shows the empty panel.
                    JSONArray appointments = infoObj.getJSONArray("appointments");
                    List<SimilarBean> appList = (List<SimilarBean>) new Gson().fromJson(appointments.toString(), new TypeToken<List<SimilarBean>>() {
                    }.getType());
                    // loadData normally builds and attaches the adapter before the first request,
                    // so this only covers a reply that arrives without one.
                    if (adapter == null) {
                        adapter = new RankAdapter(context);
                    }
                    // Page 1 passes its own list to the adapter and restarts data from it; a later
                    // page is appended, e.g. 10 rows on page 1 and 10 on page 2 give the adapter
                    // all 20, with the appointment list from the latest reply.
                    if (page == 1) {
                        data.clear();
                        adapter.setData(rankList, appList);
                        data.addAll(rankList);
                    } else {
                        data.addAll(rankList);
                        adapter.setData(data, appList);
                    }

                    // After an empty or error panel, the list comes back on the next good reply.
                    if (refreshLayout.getVisibility() == View.GONE) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showEmpty();
                }
                // Both are ended because either a refresh or a load-more may be waiting on this
                // reply.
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

    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Reuses the retry text from showEmpty with a different label; either way a tap reloads page
     * 1.
     */
    private void showNetError() {
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.mipmap.time_out_bg);
        emptyText.setText(R.string.no_net_text);
        retryText.setText("点击重试");
    }

    /**
     * Hides the list until a later good reply brings it back.
     */
    private void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.no_content_string);
        emptyImage.setImageResource(R.mipmap.no_content);
        retryText.setText("刷新试试");
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.class_recycler_view);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.bga_cf_refresh);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_time_content);
        emptyImage = (ImageView) view.findViewById(R.id.iv_time_out);
        emptyText = (TextView) view.findViewById(R.id.tv_time_word);
        retryText = (TextView) view.findViewById(R.id.tv_time_again);
        retryText.setOnClickListener(this);

        initRecyclerView();
        refreshLayout.setDelegate(this);    //设置监听
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);   //刷新控件初始化
        refreshViewHolder.setPullDownImageResource(R.mipmap.bga_refresh_mt_pull_down);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Shows a footer while onBGARefreshLayoutBeginLoadingMore fetches the next page.
        refreshLayout.setIsShowLoadingMoreView(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        // Stored before initViews and loadData, since loadData builds the adapter from it.
        context = getContext();
        initViews(view);
        isViewCreated = true;
        needLoad = true;
        loadData();
        return view;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // The page is reset when the delayed task runs, one second after the pull, not at the
        // moment of the pull.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadRankPage(page);
            }
        }, 1000);
    }

    @Override
    protected void loadData() {
        super.loadData();   //将所有的加载事件放到这里
        if (isViewCreated) {
            if (hasBecomeVisible && needLoad) {
                // The first load attaches a fresh adapter before the request, so the list is in
                // place when the reply calls setData.
                adapter = new RankAdapter(context);
                recyclerView.setAdapter(adapter);
                loadRankPage(1);
                needLoad = false;
            }
        }
    }

    /**
     * Called by the parent ranking screen when its tab is double-tapped while this page is
     * visible.
     */
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // No request is made and false is returned once page equals count, e.g. with count 4 after
        // page 4 has loaded.
        if (page == totalCount)
            return false;
        else {
            page++;
            loadRankPage(page);
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // back on the list: the download buttons show what was installed or removed meanwhile
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_again:    //点击重试
                // Starts over from page 1, so the reply replaces whatever rows were shown.
                page = 1;
                loadRankPage(page);
                break;
        }
    }
}
