/*
 * Shows a paged list of UserGameInfoBean rows inside a NestedScrollView, loaded by a POST whose
 * "type" is "1". setUserId sets the viewed user and reloads from page 1. The scroll listener
 * reloads at the top and asks for the next page at the bottom. Results are appended to items,
 * which the adapter shares, and isLoading keeps a second bottom-of-scroll request from starting
 * until the current one has parsed.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.MineCommentsAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.UserGameInfoBean;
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

@SuppressLint("ValidFragment")
public class MineMyCommentsFragment extends Fragment {

    private RecyclerView recyclerView;
    private MineCommentsAdapter adapter;
    private NestedScrollView scrollView;

    /**
     * Set from "count" in each response; next-page requests are allowed only while page is below
     * it.
     */
    private int totalPages = 1;
    private int page = 1;
    private String userId = "";
    /**
     * Cleared before a next-page request and set again only after a response parses without a
     * JSONException.
     */
    boolean isLoading = true;

     /**
      * Shared by reference with MineCommentsAdapter; every change is followed by
      * notifyDataSetChanged.
      */
     List<UserGameInfoBean> items = new ArrayList<>();
     /**
      * Never cleared. Each call puts the same five keys, so a new call overwrites the previous
      * values.
      */
     Map<String, String> params = new HashMap<>();

    /**
     * When offline it hides the list and returns, and when the login flag is false it sends
     * nothing. Otherwise it posts the viewed user as id, the signed-in user and token from the
     * login_data preferences, and page and type, then appends the parsed rows.
     */
    private void loadComments(){
        if (!NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        if (isLogin) {
            // This local hides the field: real_id comes from preferences, while id is the field
            // set by setUserId.
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");

            params.put("id", this.userId);
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
            params.put("real_id", userId);
            params.put("page", "" + page);
            params.put("type", "1");
            // Only the key names are logged, not their values.
            Log.i("MineMyCommentsFragment","requestComments" + params.keySet().toString());
            OkHttpUtils
                    .post()
                    .url("https://api.gamebox.example/Public/app/index.php?service=User.More_info")
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.log("MineMyCommentsFragment","" + response);
                            try {
                                BaseEntity baseEntity = new BaseEntity(response);
                                // baseEntity 基本都是用的，这个类主要是处理接口返回来的值的
                                JSONObject jsonObject = baseEntity.getInfoObj();
                                // When "count" is absent, optInt gives 0 and page < totalPages
                                // blocks any further page.
                                totalPages = jsonObject.optInt("count");

                                // A missing or non-array "result" throws JSONException, which
                                // skips the append and leaves isLoading false.
                                JSONArray dataArray = jsonObject.getJSONArray("result");
                                Gson gson = new Gson();
                                List<UserGameInfoBean> dataList = gson.fromJson(dataArray.toString(), new TypeToken<List<UserGameInfoBean>>() {
                                }.getType());
                                if (dataList != null && dataList.size() >= 0) {
                                    // Undoes the hiding done by loadComments when it was offline.
                                    recyclerView.setVisibility(View.VISIBLE); // 断网时隐藏过
                                    items.addAll(dataList);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // Re-arms bottom-of-scroll paging.
                                isLoading = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }
                    });
        }
    }

    /**
     * Uses recyclerView and scrollView, so it must follow bindViews. No request is sent here; the
     * first load comes from setUserId or from reaching the top of the scroll.
     */
    private void setupList() {
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //相当于父容器listView 在recyclerView存在于scrollview中这行代码是关键
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This adapter takes no user id; only items is passed.
        adapter = new MineCommentsAdapter(getContext(),items);
        recyclerView.setAdapter(adapter);

        items.clear();
        page = 1;
        totalPages = 1;
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolled to the very top: empties the list and reloads from page 1, whatever the
                // state of isLoading.
                if (scrollY == 0){
                    items.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    totalPages = 1;
                    loadComments();
                }
                // At the bottom scrollY equals the content height minus the viewport height. For
                // example, 2400 px of content in an 800 px view matches only at scrollY 1600.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())){
                    //到底部 刷新
                    if (page < totalPages && isLoading && NetworkUtils.isNetworkAvailable(JApplication.getInstance())){
                        isLoading = false;
                        page++;
                        loadComments();
                    }
                }
            }
        });
    }

    /**
     * Both ids must be present in fragment_minemycomments, because the views are used later
     * without null checks.
     */
    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_mmcf_comments);
        scrollView = (NestedScrollView) v.findViewById(R.id.nsv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_minemycomments, container, false);
        // Binding has to come before setupList, which uses the bound views.
        bindViews(mRootView);
        setupList();
        return mRootView;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // Cleared first, with paging from page 1, so that the reload does not append to the
        // previous user's rows.
        items.clear();
        // adapter is null until onCreateView has run; items is cleared regardless.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        page = 1;
        totalPages = 1;
        // The load uses recyclerView, so it expects the view to have been created.
        loadComments();
    }
}
