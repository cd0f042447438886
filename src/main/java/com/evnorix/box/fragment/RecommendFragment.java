/*
 * Shows the home recommendation feed: HomesBean rows, a list of EvaluationBean entries and a
 * header entity, all fetched from the Home.Index service one page at a time. The first load runs
 * once the view exists and the fragment is visible, and only if a network is available.
 * Pull-to-refresh restarts at page 1, load-more steps page up to the pageTotal from the last
 * successful response, and the retry button reloads the current page. Each response goes through
 * loadRecommend's callback, which changes the lists the adapter was built on and notifies it.
 * Failures replace the list with the timeContent panel, and a double tap on the activity's
 * recommend tab scrolls back to the top.
 */
package com.evnorix.box.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.BaseFragment;
import com.evnorix.box.adapter.RecommendAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.EvaluationBean;
import com.evnorix.box.entity.HomesBean;
import com.evnorix.box.entity.RecommendEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.NetworkUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.widget.MyLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Home recommendation feed. Each request carries the "recommend" string, and onDestroy() passes
 * that same string.
 */
public class RecommendFragment extends BaseFragment implements View.OnClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * After a first page of four or more rows, this list holds null entries at positions 0 and 3
     * alongside the HomesBean rows.
     */
    private List<HomesBean>homeItems;
    /**
     * Replaced as a whole by each response that carries evaluations; never appended to.
     */
    private List<EvaluationBean>evaluations;
    private RecommendAdapter adapter;
    private MyLinearLayoutManager layoutManager;
    private BGARefreshLayout refreshLayout;
    private RelativeLayout timeContent;
    private TextView timeAgainButton;
    private TextView timeOutWord;
    private ImageView timeOutImage;

    private boolean viewCreated;
    private Boolean needLoad;
    /**
     * page is the page last requested; pageTotal is the page count reported by the latest
     * successful response and starts at 1.
     */
    private int page;
    private int pageTotal;

    private  Boolean initialized;
    private String tag = "RecommendFragment";


    public RecommendFragment() {
        homeItems = new ArrayList<>();
        evaluations = new ArrayList<>();
        page = 1;
        pageTotal = 1;
        initialized = true;
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout attributes on the inflated root are not applied against any
        // parent.
        View view = inflater.inflate(R.layout.fragment_recommend, null);
        context = getContext();

        viewCreated = true;
        // Set before loadData below, so its visibility check can pass on this first call.
        needLoad = true;

        bindViews(view);
         initRecycler();
        loadData();
        bindListeners();

        return view;
    }

    private void bindListeners() {
        timeAgainButton.setOnClickListener(this);
    }

    private void initRecycler() {
         refreshLayout.setDelegate(this);
        // Hidden until the first successful response makes it visible.
        recyclerView.setVisibility(View.INVISIBLE);
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getContext(), true);
              refreshViewHolder.setPullDownImageResource(R.mipmap.bga_refresh_mt_pull_down);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        // Unlike the ranking lists, the refresh header here is also given a background colour.
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_f4f4f4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

         layoutManager = new MyLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives the homeItems and evaluations lists at construction; the response
        // handler changes those same lists in place and then calls notifyDataSetChanged instead of
        // passing new lists.
        adapter = new RecommendAdapter(context, homeItems, evaluations);
         recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh runs without delay and empties homeItems at once, so old rows vanish before the
        // request; evaluations stay until a response brings a non-empty replacement.
        page = 1;
        homeItems.clear();
        adapter.notifyDataSetChanged();
        loadRecommend();
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (viewCreated && hasBecomeVisible && needLoad) {
            // Offline, no request is made and the panel shows whatever image and text it already
            // has; needLoad is still cleared, so later visibility changes do not retry.
            if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())){
                loadRecommend();
            }else {
                refreshLayout.setVisibility(View.GONE);
                timeContent.setVisibility(View.VISIBLE);
               }
            needLoad = false;
        }
    }
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // pageTotal starts at 1, so load-more is refused until a response raises it. With
        // pageTotal 5, page 5 stops while page 4 moves to 5. endLoadingMore is called here because
        // no request will end the footer.
        if (page >= pageTotal) {
            refreshLayout.endLoadingMore();
            return false;
        } else {
            page++;
            loadRecommend();
            return true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Double-tapping the view with id id_tab_recommend in the activity calls
        // recyclerView.scrollToPosition(0).
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                recyclerView.scrollToPosition(0);
                return super.onDoubleTap(e);
            }
        });
        Activity activity = getActivity();
        // The hosting activity's layout must contain id_tab_recommend; otherwise findViewById
        // returns null and setOnTouchListener throws.
        View fl_recommend = activity.findViewById(R.id.id_tab_recommend);
        fl_recommend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the detector only observes and
                // the tab's own touch handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_time_again:
                // Checks connectivity first. Offline, it stays on the panel with the time-out
                // image and an offline message; online, it shows the refresh layout and requests
                // the current value of page.
                if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())){
                    refreshLayout.setVisibility(View.VISIBLE);
                    timeContent.setVisibility(View.GONE);
                    loadRecommend();
                }else {
                    refreshLayout.setVisibility(View.GONE);
                    timeContent.setVisibility(View.VISIBLE);
                    timeOutImage.setImageResource(R.mipmap.time_out_bg);
                    timeOutWord.setText("网线被踢断了...");
                 }
                break;
            default:
        }
    }

    private void loadRecommend(){
        // A new map per call, so credentials from an earlier logged-in request never carry over
        // into a logged-out one.
        Map<String,String>params = new HashMap<>();
        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        }
        params.put("page", String.valueOf(page));
        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Home.Index").tag("recommend")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 结束刷新和加载更多状态
                        refreshLayout.endLoadingMore();
                        refreshLayout.endRefreshing();
                        refreshLayout.setVisibility(View.GONE);
                        timeContent.setVisibility(View.VISIBLE);
                        // Any request failure shows the empty-content image and text rather than a
                        // network-error state.
                        timeOutImage.setImageResource(R.mipmap.no_content);
                        timeOutWord.setText("还没内容啊,我也很无奈");
                    }

                    @Override
                    public void onResponse(String response, int arg1) {
                        LogUtils.log(tag, "requestRecommend=onResponse==" + response);
                        // 结束刷新和加载更多状态
                        refreshLayout.endLoadingMore();
                        refreshLayout.endRefreshing();

                        RecommendEntity minePageEntity = new RecommendEntity(response);

                        // Success needs both ret and code to match BaseEntity's success constants;
                        // a mismatch in either hides the list and refresh layout behind the
                        // empty-content panel.
                        if (minePageEntity != null && minePageEntity.getRet() == BaseEntity.RET_SUCCESS) {

                            if (minePageEntity.getCode()== BaseEntity.CODE_SUCCESS) {
                                recyclerView.setVisibility(View.VISIBLE);
                                pageTotal = minePageEntity.getPageTotal();
                                if (minePageEntity.getListRec() != null && minePageEntity.getListRec().size() > 0){
                                    // Rows are always appended; refresh depends on its own clear
                                    // of homeItems before page 1 is fetched again.
                                    homeItems.addAll(minePageEntity.getListRec());

                                    // 第一页且不少于4条时，在位置0和3插入空占位项
                                    if (page == 1) {
                                        // Only on page 1 with at least four rows: for rows A, B,
                                        // C, D, the first insert gives null, A, B, C, D, then
                                        // index 3 is counted after that insert, giving null, A, B,
                                        // null, C, D.
                                        if (homeItems.size() >= 4) {
                                            homeItems.add(0, null);
                                            homeItems.add(3, null);
                                        }

                                    }

                                }
                                // An empty or missing evaluation list keeps the previous
                                // evaluations.
                                if (minePageEntity.getListEva() != null && minePageEntity.getListEva().size() > 0){
                                    evaluations.clear();
                                    evaluations.addAll(minePageEntity.getListEva());
                                 }

                                // The adapter is notified after both lists change and is then
                                // given the header entity from the same response.
                                adapter.notifyDataSetChanged();
                                adapter.setHeaderEntity(minePageEntity.getAbnormalAndFunEntity());

                                LogUtils.log(tag, "AbnormalAndFunEntity==" + minePageEntity.getAbnormalAndFunEntity());

                            } else {
                                // Code mismatch: the same empty-content panel as the ret-mismatch
                                // branch below.
                                recyclerView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.GONE);
                                timeContent.setVisibility(View.VISIBLE);
                                timeOutImage.setImageResource(R.mipmap.no_content);
                                timeOutWord.setText("还没内容啊,我也很无奈");
                            }


                        } else {
                            recyclerView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.GONE);
                            timeContent.setVisibility(View.VISIBLE);
                            timeOutImage.setImageResource(R.mipmap.no_content);
                            timeOutWord.setText("还没内容啊,我也很无奈");
                        }
                    }
                });
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_rf_recommend);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.bga_rf_refresh);
        timeContent = (RelativeLayout) view.findViewById(R.id.rl_time_content);
        timeAgainButton = (TextView) view.findViewById(R.id.tv_time_again);
        timeOutImage = (ImageView) view.findViewById(R.id.iv_time_out);
        timeOutWord = (TextView) view.findViewById(R.id.tv_time_word);
    }

    //取消OKhttp网络请求
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels only requests carrying the recommend tag, so callbacks of feed requests still
        // pending stop here.
        OkHttpUtils.getInstance().cancelTag("recommend");
    }
}
