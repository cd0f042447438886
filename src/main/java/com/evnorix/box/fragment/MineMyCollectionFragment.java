/*
 * Shows a paged list of UserGameInfoBean rows inside a NestedScrollView, fetched by a POST whose
 * "type" is "2". setUserId stores the viewed user, clears the list and starts a load. The scroll
 * listener reloads from page 1 when scrolled to the top and fetches the next page when scrolled to
 * the bottom. Rows pile up in the items list, which the adapter holds by reference, so each change
 * is followed by notifyDataSetChanged. isLoading is cleared before a next-page request and set
 * again only after a response has been parsed.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.MineCollectionAdapter;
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
public class MineMyCollectionFragment extends Fragment {

    private RecyclerView recyclerView;
    private MineCollectionAdapter adapter;
    private NestedScrollView scrollView;

    /**
     * Replaced by the server's "count" on each parsed response; the bottom-of-scroll test compares
     * page with it.
     */
    private int totalPages = 1;
    private int page = 1;
    private String userId = "";
    /**
     * Gate for bottom-of-scroll paging: false while a requested page is pending, true again once a
     * response has parsed without a JSONException.
     */
    boolean isLoading = true;

    /**
     * Passed to the adapter by reference, so clearing or appending here changes what the adapter
     * shows once it is notified.
     */
    private List<UserGameInfoBean> items = new ArrayList<>();
    /**
     * Reused for every request and cleared at the start of loadCollections.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Needs bindViews to have run first, because it uses recyclerView and scrollView without null
     * checks. The adapter gets userId as it is now; later values reach it through setUserId in the
     * response handler.
     */
    private void setupList() {
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //相当于父容器listView 在recyclerView存在于scrollview中这行代码是关键
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MineCollectionAdapter(getContext(),items, userId);
        recyclerView.setAdapter(adapter);

        // Starts from an empty first page. No request is sent here; the first load comes from
        // setUserId or from scrolling to the top.
        items.clear();
        page = 1;
        totalPages = 1;
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // At the top of the scroll the list is emptied and reloaded from page 1; this path
                // does not consult isLoading.
                if (scrollY == 0){
                    items.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    totalPages = 1;
                    loadCollections();
                }
                // The bottom is reached when scrollY equals the child's height minus the
                // viewport's height. For example, 3000 px of content in a 1000 px view is at the
                // bottom at scrollY 2000, and only that exact value triggers.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())){
                    //到底部 刷新
                    if (page <= totalPages && isLoading && NetworkUtils.isNetworkAvailable(JApplication.getInstance())){
                        isLoading = false;
                        page++;
                        loadCollections();
                    }
                }
            }
        });
    }

    /**
     * When offline it only hides the list, and when the login flag is false it sends nothing.
     * Otherwise it posts id (the viewed user), token and real_id (both from the login_data
     * preferences), page and type, then appends the parsed rows to items.
     */
    private void loadCollections() {
        if (!NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
            // Stays hidden until a later successful response makes it visible again.
            recyclerView.setVisibility(View.GONE);
            return;
        }
        params.clear();

        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        if (isLogin) {
            // This local hides the field: real_id is the signed-in account from preferences, while
            // id is the field set through setUserId.
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");

            params.put("id", this.userId);
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
            params.put("real_id", userId);
            params.put("page", "" + page);
            params.put("type", "2");
            LogUtils.log("MineMyCollectionFragment","" + params.keySet());
            OkHttpUtils
                    .post()
                    .url("https://api.gamebox.example/Public/app/index.php?service=User.More_info")
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.log("MineMyCollectionFragment","" + response);
                            try {
                                BaseEntity baseEntity = new BaseEntity(response);
                                // baseEntity 基本都是用的，这个类主要是处理接口返回来的值的
                                JSONObject jsonObject = baseEntity.getInfoObj();
                                // optInt gives 0 when "count" is absent, and then the page <=
                                // totalPages test fails from page 1 on.
                                totalPages = jsonObject.optInt("count");

                                // getJSONArray throws JSONException when "result" is missing or
                                // not an array; the catch then leaves isLoading false.
                                JSONArray dataArray = jsonObject.getJSONArray("result");
                                Gson gson = new Gson();
                                List<UserGameInfoBean> dataList = gson.fromJson(dataArray.toString(), new TypeToken<List<UserGameInfoBean>>() {
                                }.getType());
                                if (dataList != null && dataList.size() >= 0) {
                                    LogUtils.log("MineMyCollectionFragment","UserGameInfoBeanList");
                                    recyclerView.setVisibility(View.VISIBLE); // 断网时隐藏过
                                    // Rows are appended, never replaced, so a fresh list needs
                                    // items cleared before the load.
                                    items.addAll(dataList);
                                    if (adapter != null) {
                                        // The adapter gets the current viewed user on each
                                        // response, which keeps it in step with setUserId calls
                                        // made after it was built.
                                        adapter.setUserId(MineMyCollectionFragment.this.userId);
                                        LogUtils.log("MineMyCollectionFragment","notifyDataSetChanged==" + MineMyCollectionFragment.this.userId);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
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
     * Both ids must exist in the inflated layout, since setupList uses these views without
     * checking for null.
     */
    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_mmcf_comments);
        scrollView = (NestedScrollView) v.findViewById(R.id.nsv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_minemycomments, container, false);
        bindViews(mRootView);
        // No request is sent here, so the list stays empty until setUserId runs or the scroll
        // reaches the top.
        setupList();
        return mRootView;
    }

    /**
     * The list is emptied, and paging starts again from page 1, before the reload so that rows of
     * the previous user are not mixed with the new ones.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        items.clear();
        // adapter is still null before onCreateView; items is cleared either way.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        page = 1;
        totalPages = 1;
        // loadCollections uses recyclerView, so this call expects onCreateView to have run.
        loadCollections();
    }
}
