/*
 * Shows the ranking list requested with type 3, loaded once the fragment's view exists and
 * hasBecomeVisible is true, then extended page by page. Every reload path goes through loadPage:
 * the first load from loadData, the delayed pull-to-refresh, load-more and the retry button. The
 * response fills totalCount, which bounds load-more, and feeds the result and appointments arrays,
 * decoded by Gson, into a RankAdapter. On page 1 the adapter gets just that page; on later pages
 * it gets the accumulated items list. A request failure or a body that cannot be parsed hides the
 * list behind the timeContent panel, and the next successful response brings the list back.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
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
 * Acts as its own click listener and refresh delegate; bindViews wires this instance to the retry
 * button and the refresh layout.
 */
@SuppressLint("ValidFragment")
public  class RankRecGameFragment extends BaseFragment
        implements View.OnClickListener ,BGARefreshLayout.BGARefreshLayoutDelegate{

    private Context context;
    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;
    private TextView timeAgainButton;
    private RelativeLayout timeContent;
    private TextView timeOutWord;
    private ImageView timeOutImage;
    /**
     * Shared by all requests. Each call overwrites type and page, but id and token stay in the map
     * from an earlier logged-in request.
     */
    private Map<String, String> params;
    /**
     * Used only to delay the pull-to-refresh reload; a no-argument Handler posts to the looper of
     * the thread that constructs the fragment.
     */
    private Handler handler;
    private List<SimilarBean>items;
    private RankAdapter adapter;
    /**
     * The current page; load-more advances it, while refresh and retry reset it to 1.
     */
    private int page;
    private boolean viewCreated;
    /**
     * A Boolean that stays null until onCreateView sets it true; loadData sets it false after the
     * first load.
     */
    private Boolean needLoad;
    private int totalCount;
    /**
     * Collections, handler and the starting page are set up here rather than at their
     * declarations; onCreateView relies on them already existing.
     */
    public RankRecGameFragment() {
        items = new ArrayList<>();
        params = new HashMap<>();
        handler = new Handler();
        page = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        context = getContext();
        bindViews(view);
        viewCreated = true;
        needLoad = true;
        // Tries the first load right away; it happens only if hasBecomeVisible is already true,
        // and otherwise waits for a later loadData call.
        loadData();

        return view;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.class_recycler_view);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.bga_cf_refresh);
        timeContent = (RelativeLayout) view.findViewById(R.id.rl_time_content);
        timeOutImage = (ImageView) view.findViewById(R.id.iv_time_out);
        timeOutWord = (TextView) view.findViewById(R.id.tv_time_word);
        timeAgainButton = (TextView) view.findViewById(R.id.tv_time_again);
        // The retry button lives on the error panel and reloads page 1 through onClick.
        timeAgainButton.setOnClickListener(this);

        initRecyclerView();
        refreshLayout.setDelegate(this);
        // Header visuals for pulling and refreshing, taken from one image and two animation
        // resources.
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.bga_refresh_mt_pull_down);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Shows a footer during load-more; loadPage's callbacks end it.
        refreshLayout.setIsShowLoadingMoreView(true);

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Waits 1000 ms before starting again at page 1, so the refresh header stays visible at
        // least that long before a response can end it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadPage(page);
            }
        }, 1000);
   }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Declares that adapter updates do not change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void loadData() {
        super.loadData();
        // viewCreated is tested before needLoad, so the null needLoad is never unboxed before
        // onCreateView has run.
        if (viewCreated && hasBecomeVisible && needLoad) {
            // Each created view gets a new adapter, and needLoad goes false so that further
            // visibility changes do not reload.
            adapter = new RankAdapter(context);
            recyclerView.setAdapter(adapter);
            loadPage(1);
            needLoad = false;
        }

    }

    public void scrollToTop() {
        // Moves instantly to the first row.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // Stops paging only on an exact match: with totalCount 4, page 4 returns false and page 3
        // becomes 4 with true returned, so the footer waits for the request.
        if (page == totalCount) {

            return false;
        } else {
            page++;
            loadPage(page);
            return true;
        }
    }


    /**
     * The final parameter shadows the field; the callback's page == 1 test uses the page this
     * request sent.
     */
    private void loadPage(final int page) {

        // Reads the login flag and credentials from the login_data preferences; logged-out
        // requests gain no credentials here.
        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        }

        params.put("type","3");
        params.put("page", page + "");

        OkHttpUtils
                .post()
                .url("https://api.gamebox.example/Public/app/index.php?service=Ranking.GteRank")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 结束刷新和加载更多状态
                        refreshLayout.endLoadingMore();
                        refreshLayout.endRefreshing();

                        showNetError();

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        BaseEntity baseEntity = new BaseEntity(response);
                        JSONObject infoObj = baseEntity.getInfoObj();
                         // count is read as a string and parsed only when it is non-empty, so a
                         // response without it keeps the previous totalCount (0 at first). A
                         // non-empty value must be a plain integer for Integer.parseInt.
                         String s = infoObj.optString("count");
                if(!s.equals("")){
                    totalCount = Integer.parseInt(s);
                }

                        try {

                            // A missing or non-array result or appointments key throws
                            // JSONException and leads to the empty-content panel.
                            JSONArray jsonArray = infoObj.getJSONArray("result");
                            //实例化类集合
                            Gson gson = new Gson();
                            List<SimilarBean> lists = gson.fromJson(jsonArray.toString(), new TypeToken<List<SimilarBean>>() {}.getType());

                            // 获取预约
                            JSONArray appointmentsArray = infoObj.getJSONArray("appointments");
                            List<SimilarBean> appointments = gson.fromJson(appointmentsArray.toString(), new TypeToken<List<SimilarBean>>() {}.getType());

                            // Builds an adapter only if a response comes in before loadData has
                            // made one.
                            if (adapter == null) {
                                adapter = new RankAdapter(context);
                            }
                            // For page 1, items is cleared and refilled with this page while the
                            // adapter receives the page itself. Later pages append to items, and
                            // the adapter receives the full list: after pages of 10 and 8 rows it
                            // holds 18.
                            if (page == 1) {
                                items.clear();
                                adapter.setData(lists, appointments);

                                items.addAll(lists);

                            } else {
                                items.addAll(lists);
                                adapter.setData(items, appointments);
                            }

                            // Swaps back from an error panel only when one is showing; this is
                            // what makes a retry tap visible.
                            if (refreshLayout.getVisibility() == View.GONE) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                timeContent.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showNoContent();
                        }
                        // 结束刷新和加载更多状态
                        refreshLayout.endLoadingMore();
                        refreshLayout.endRefreshing();

                    }
                });
    }

    /**
     * Hides the refresh layout and fills timeContent with the offline image, the offline text and
     * a retry label.
     */
    private void showNetError() {
        refreshLayout.setVisibility(View.GONE);
        timeContent.setVisibility(View.VISIBLE);
        timeOutImage.setImageResource(R.mipmap.time_out_bg);
        timeOutWord.setText(R.string.no_net_text);
        timeAgainButton.setText("点击重试");

    }

    /**
     * Reuses the same panel with the empty-content image and text, for bodies missing the expected
     * arrays.
     */
    private void showNoContent() {
        refreshLayout.setVisibility(View.GONE);
        timeContent.setVisibility(View.VISIBLE);
        timeOutWord.setText(R.string.no_content_string);
        timeOutImage.setImageResource(R.mipmap.no_content);
        timeAgainButton.setText("刷新试试");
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
            case R.id.tv_time_again:
                // Restarts at page 1; the list reappears only once the response succeeds.
                page = 1;
                loadPage(page);
                break;
            default:
        }
    }
}
