/*
 * Shows a paged list of UserInfoBean entries fetched from the User.Message service with type 3,
 * inside a BGARefreshLayout where pull-down is turned off and only loading more at the bottom
 * fetches further pages. onCreateView binds the views and calls loadData, which sends the first
 * request only once the view exists, the inherited hasBecomeVisible flag is set and dataLoaded is
 * still true. Later pages come from onBGARefreshLayoutBeginLoadingMore, and the retry text starts
 * again from page 1. Every request goes through loadMessages. Its callback either binds a new
 * FollowAdapter for page 1 or appends to the shared messages list for later pages, and switches
 * between the list and the empty or error layout.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.BaseFragment;
import com.evnorix.box.activity.MessageActivity;
import com.evnorix.box.adapter.FollowAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.UserInfoBean;
import com.evnorix.box.utils.DensityUtil;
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
 * The lint check is silenced because the class keeps a constructor with an argument; the framework
 * recreates fragments through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class MessageFollowFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FollowAdapter adapter;

    private View emptyLayout;
    private TextView emptyText;
    private TextView retryText;
    private ImageView emptyImage;

    private Context context;
    /**
     * One map reused by every request; each call overwrites the same four keys, so nothing from an
     * older page is left over.
     */
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * The last page asked for, raised before a load-more request is sent and reset to 1 by refresh
     * and retry.
     */
    private int page = 1;
    /**
     * The "count" value from the latest response; load-more stops once page equals it.
     */
    private int totalCount;
    /**
     * The list the adapter shows: cleared and refilled on page 1, appended to on later pages.
     */
    private List<UserInfoBean> messages = new ArrayList<>();

    private boolean viewCreated;
    /**
     * A boxed Boolean that stays null until onCreateView. loadData tests viewCreated first, so the
     * && never unboxes the null.
     */
    private Boolean dataLoaded;

    public MessageFollowFragment() {
    }

    /**
     * The stored activity is only a starting value; onCreateView replaces it with getActivity().
     */
    public MessageFollowFragment(MessageActivity messageActivity) {
        context = messageActivity;
    }

    private void setupRecyclerView(LinearLayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that changes to the adapter's contents don't change the view's own
        // size.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Hides the list, shows the timeout image at 115×87 dp and ends both indicators so none keeps
     * spinning after a failed request.
     */
    private void showNetError() {
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = emptyImage.getLayoutParams();
        layoutParams.width = DensityUtil.dp2px(JApplication.getInstance(), 115.0F);
        layoutParams.height = DensityUtil.dp2px(JApplication.getInstance(), 87.0F);
        emptyImage.setLayoutParams(layoutParams);
        emptyImage.setImageResource(R.mipmap.time_out_bg);
        emptyText.setText(R.string.no_net_text);
        retryText.setText("点击重试");
        refreshLayout.endLoadingMore();
        refreshLayout.endRefreshing();
    }

    /**
     * Changes only the image, its 84×90 dp size and the text; every caller sets the visibility of
     * the two layouts itself.
     */
    private void showEmpty() {
        ViewGroup.LayoutParams layoutParams = emptyImage.getLayoutParams();
        layoutParams.width = DensityUtil.dp2px(context, 84.0F);
        layoutParams.height = DensityUtil.dp2px(context, 90.0F);
        emptyImage.setLayoutParams(layoutParams);
        emptyText.setText("并没有消息啊...");
        emptyImage.setImageResource(R.mipmap.no_message);
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.rl_time_content);
        emptyText = (TextView) view.findViewById(R.id.tv_time_word);
        retryText = (TextView) view.findViewById(R.id.tv_time_again);
        emptyImage = (ImageView) view.findViewById(R.id.iv_time_out);
        retryText.setOnClickListener(this);

        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.bga_refresh);
        refreshLayout.setDelegate(this); // 为BGARefreshLayout设置代理
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));
        refreshLayout.setIsShowLoadingMoreView(true);
        // With pull-down off, the user can grow the list only by loading more at the bottom.
        refreshLayout.setPullDownRefreshEnable(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.message_recycler_view);
        setupRecyclerView(new LinearLayoutManager(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity(); // also after the framework made this page again with no activity given
        View view = inflater.inflate(R.layout.message_recycler_view, container, false);
        initViews(view);
        // Both flags must be set before loadData runs, or its check fails and the first page is
        // never requested.
        viewCreated = true;
        dataLoaded = true;
        loadData();
        return view;
    }

    /**
     * Reads the stored login; with an empty user id no request is sent and the empty layout is
     * shown at once.
     */
    public void loadMessages(final int page) {
        String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                "login_data", "user_id", "");
        String user_token = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(),
                "login_data", "user_token", "");
        if (userId != null && !userId.equals("")) {
            requestParams.put("id", userId);
            requestParams.put("token", user_token);
            requestParams.put("page", page + "");
            requestParams.put("type", 3 + "");
            PostFormBuilder request = OkHttpUtils.post()
                    .url("https://api.appserver.example/Public/app/index.php?service=User.Message");
            request.params(requestParams).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    try {
                        BaseEntity info = new BaseEntity(response);
                        JSONObject resultObject = info.getInfoObj();
                        totalCount = resultObject.optInt("count");
                        JSONArray resultArray = resultObject.getJSONArray("result");
                        Gson gson = new Gson();
                        List<UserInfoBean> pageMessages = gson.fromJson(resultArray.toString(),
                                new TypeToken<List<UserInfoBean>>() {
                        }.getType());
                        // Only an empty first page counts as "nothing to show"; an empty later
                        // page goes to the else branch and appends nothing.
                        if (page == 1 && (pageMessages == null || pageMessages.size() == 0)) { // 后面的空页不换掉已有的
                            emptyLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            showEmpty();
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            if (page == 1) {
                                messages.clear();
                                messages.addAll(pageMessages);
                                // The adapter holds the same messages list, so later pages only
                                // need notifyDataSetChanged instead of a new adapter.
                                adapter = new FollowAdapter(context, messages);

                                recyclerView.setAdapter(adapter);
                            } else {
                                messages.addAll(pageMessages);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        showEmpty();
                    }
                    // Both indicators are ended on every parsed response, whichever branch ran.
                    refreshLayout.endLoadingMore();
                    refreshLayout.endRefreshing();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    showNetError();
                }
            });
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            showEmpty();
        }

    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Waits one second before reloading page 1 and resetting page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadMessages(page);
            }
        }, 1000L);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Runs at most once per created view. Clearing dataLoaded makes later loadData calls do
        // nothing until onCreateView sets it again.
        if (viewCreated && hasBecomeVisible && dataLoaded) {
            loadMessages(1);
            dataLoaded = false;
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With count 3, load-more fetches pages 2 and 3, then returns false. page is raised before
        // the response arrives, so a failed request still moves it on.
        if (page == totalCount) {
            return false;
        }
        page++;
        loadMessages(page);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the retry text is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_time_again:
                page = 1;
                loadMessages(1);
                break;
        }
    }
}
