/*
 * Shows a paged list of categories in a RecyclerView wrapped by a BGARefreshLayout, and loads it
 * only once the tab is first visible. loadData, which overrides a BaseFragment hook, waits until
 * the view exists, the inherited hasBecomeVisible flag is set and firstLoad is true; it then sets
 * up the list and requests page 1. Pull-to-refresh reloads page 1 after one second, and pull-up
 * loads currentPage + 1 until currentPage equals totalPages. Each response either replaces or
 * extends classList before passing it to the adapter. Failures swap the list for a time-out layout
 * whose retry button restarts from page 1, and a double tap on the class tab scrolls back to the
 * top.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.BaseFragment;
import com.evnorix.box.adapter.ClassAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.ClassItemBean;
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
public class ClassFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;
    /**
     * Set in onCreateView after findViews, so loadData never sets up the list before the views
     * exist.
     */
    private boolean viewReady;
    private ClassAdapter classAdapter;
    /**
     * Boxed Boolean set to true in onCreateView and to false after the first load, so loadData
     * sets things up once per created view.
     */
    private Boolean firstLoad;
    private TextView retryButton;
    private RelativeLayout timeOutLayout;
    /**
     * Holds the response's count field, which onBGARefreshLayoutBeginLoadingMore compares with
     * currentPage to stop loading more.
     */
    private int totalPages;
    private TextView timeOutWord;
    private Context context;
    /**
     * Reused across requests; each call overwrites page and, when the user is logged in, id and
     * token.
     */
    private Map<String, String> params = new HashMap<>();
    private ImageView timeOutImage;
    private List<ClassItemBean> classList = new ArrayList<>();
    /**
     * Page of the latest request: refresh and retry set it to 1, and loading more increments it.
     */
    private int currentPage = 1;

    private void loadClasses(final int page) {
        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        }
        params.put("page", page + "");
        OkHttpUtils.post()
                .url("https://api.appbox.example/Public/app/index.php?service=Cate.Cate_list")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Reads count and the result array from the info object; a missing key
                            // throws JSONException and shows the no-content layout.
                            BaseEntity baseEntity = new BaseEntity(response);
                            JSONObject jsonObject = baseEntity.getInfoObj();
                            String count = jsonObject.getString("count");
                            totalPages = Integer.parseInt(count);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            List<ClassItemBean> classItemBeens = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ClassItemBean>>() {
                            }.getType());
                            // Created here only if loadData has not already made it.
                            if (classAdapter == null) {
                                classAdapter = new ClassAdapter(context);
                            }
                            // Page 1 replaces the data, and later pages append to classList and
                            // hand over the whole list; page 1 with 20 items followed by page 2
                            // with 20 gives 40.
                            if (page == 1) {
                                classList.clear();
                                classAdapter.setClasses(classItemBeens);
                                classList.addAll(classItemBeens);

                            } else {
                                classList.addAll(classItemBeens);
                                classAdapter.setClasses(classList);
                            }
                            // A success brings the list back if an earlier error had hidden it.
                            if (refreshLayout.getVisibility() == View.GONE) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                timeOutLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showNoContent();
                        }
                        // Both the refresh and load-more indicators are ended after any response,
                        // whichever one started the request.
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.endLoadingMore();
                        refreshLayout.endRefreshing();
                        showNetError();
                    }
                });
    }

    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    //重试按钮监听
    private void bindRetryListener() {
        retryButton.setOnClickListener(this);
    }

    private void initRefresh() {
        refreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder viewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        viewHolder.setPullDownImageResource(R.mipmap.bga_refresh_mt_pull_down);
        viewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        viewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshLayout.setRefreshViewHolder(viewHolder);
        refreshLayout.setIsShowLoadingMoreView(true);
    }

    /**
     * Hides the refresh layout, so the retry button becomes the only way back to the list;
     * showNoContent differs only in image, text and button label.
     */
    private void showNetError() {
        refreshLayout.setVisibility(View.GONE);
        timeOutLayout.setVisibility(View.VISIBLE);
        timeOutImage.setImageResource(R.mipmap.time_out_bg);
        timeOutWord.setText(R.string.no_net_text);
        retryButton.setText("点击重试");
    }

    private void showNoContent() {
        refreshLayout.setVisibility(View.GONE);
        timeOutLayout.setVisibility(View.VISIBLE);
        timeOutWord.setText(R.string.no_content_string);
        timeOutImage.setImageResource(R.mipmap.no_content);
        retryButton.setText("刷新试试");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                /*初始化界面*/
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        context = getContext();
        findViews(view);
        // Both flags are set before loadData, so this call can start the first load if the tab is
        // already visible.
        viewReady = true;
        firstLoad = true;
                /*加载数据*/
        loadData();
        initRefresh();
        return view;
    }

    private void findViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.class_recycler_view);
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.bga_cf_refresh);
        retryButton = (TextView) view.findViewById(R.id.tv_time_again);
        timeOutLayout = (RelativeLayout) view.findViewById(R.id.rl_time_content);
        timeOutImage = (ImageView) view.findViewById(R.id.iv_time_out);
        timeOutWord = (TextView) view.findViewById(R.id.tv_time_word);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Waits 1000 ms before reloading page 1; the refresh indicator stays until the response
        // ends it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                currentPage = 1;
                loadClasses(currentPage);
            }
        }, 1000);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // All three conditions must hold, and the retry listener, layout manager and adapter are
        // set up only here, so the list stays empty until the tab is first shown.
        if (viewReady && hasBecomeVisible && firstLoad) {
            bindRetryListener();
            initRecycler();
            classAdapter = new ClassAdapter(context);
            recyclerView.setAdapter(classAdapter);
            loadClasses(1);
            firstLoad = false;
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Stops when currentPage equals totalPages; with a count of 3, pages 2 and 3 load and the
        // next pull returns false without a request.
        if (currentPage == totalPages) {
            return false;
        }
        ++currentPage;
        loadClasses(currentPage);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A double tap on the activity's class tab scrolls the list to the top.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                recyclerView.scrollToPosition(0);
                return super.onDoubleTap(e);
            }
        });
        // Needs the activity's view hierarchy, which is why it runs in onActivityCreated; onTouch
        // returns false so the tab's own touch handling still runs.
        getActivity().findViewById(R.id.id_tab_class).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_again:
                // Retry restarts from page 1, which clears and replaces classList when the request
                // succeeds.
                currentPage = 1;
                loadClasses(currentPage);
                break;
        }
    }
}
