/*
 * Shows a paged list of UserGameInfoBean rows in a NestedScrollView, fetched by a POST whose
 * "type" is "3". setUserId sets the viewed user and reloads from page 1. The scroll listener
 * reloads at the top of the scroll and asks for the next page at the bottom. Parsed rows are
 * appended to items, which MyReservationAdapter shares, and each response also hands the adapter
 * the current userId.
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
import com.evnorix.box.adapter.MyReservationAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.UserGameInfoBean;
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
public class MineMyReservationFragment extends Fragment {

    private RecyclerView recyclerView;
    private MyReservationAdapter adapter;
    private NestedScrollView scrollView;

    /**
     * Has no initializer, so it is null until setUserId runs; the adapter built in setupList
     * receives that value.
     */
    private String userId;
    /**
     * Replaced by the response's "count"; the next-page test needs page to be below it.
     */
    private int totalPages = 1;
    private int page = 1;
    /**
     * False from a next-page request until its response has parsed, so the bottom-of-scroll path
     * waits for it.
     */
    private boolean isLoading = true;

    /**
     * Held by the adapter by reference; resets clear it and responses append to it.
     */
    private List<UserGameInfoBean> items = new ArrayList<>();
    private Map<String, String> params = new HashMap<>();

    /**
     * When offline it hides the list and returns, and when the login flag is false it does
     * nothing. Otherwise it posts id (the field), token and real_id (from the login_data
     * preferences), page and type, and appends what comes back.
     */
    private void loadReservations() {
        if (!NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        if (isLogin) {
            // This local hides the field: real_id is the signed-in account, id is the viewed user.
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");

            // The map is not cleared, but the same five keys are put on every call, so old values
            // are overwritten.
            params.put("id", this.userId);
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
            params.put("real_id", userId);
            params.put("page",""+page);
            params.put("type","3");
            OkHttpUtils
                    .post()
                    .url("https://api.gamebox.example/Public/app/index.php?service=User.More_info")
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                BaseEntity baseEntity = new BaseEntity(response);
                                // baseEntity 基本都是用的，这个类主要是处理接口返回来的值的
                                JSONObject jsonObject = baseEntity.getInfoObj();
                                // optInt yields 0 when "count" is missing, and then page <
                                // totalPages stops all further pages.
                                totalPages = jsonObject.optInt("count");

                                // A missing or non-array "result" throws JSONException; the catch
                                // skips the append, and isLoading stays false.
                                JSONArray dataArray = jsonObject.getJSONArray("result");
                                Gson gson = new Gson();
                                List<UserGameInfoBean> dataList = gson.fromJson(dataArray.toString(), new TypeToken<List<UserGameInfoBean>>(){
                                }.getType());
                                if (dataList!=null && dataList.size()>=0){
                                    // Shows the list again if an earlier offline call hid it.
                                    recyclerView.setVisibility(View.VISIBLE); // 断网时隐藏过
                                    items.addAll(dataList);
                                    if (adapter!=null){
                                        // Keeps the adapter's user in step with the field, which
                                        // may have changed since setupList passed it in.
                                        adapter.setUserId(MineMyReservationFragment.this.userId);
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
     * Uses the bound views, so it must run after bindViews. Only the adapter and listener are set
     * up here; loading starts from setUserId or the scroll listener.
     */
    private void setupList() {
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //相当于父容器listView 在recyclerView存在于scrollview中这行代码是关键
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MyReservationAdapter(getContext(),items,userId);
        recyclerView.setAdapter(adapter);

        items.clear();
        page = 1;
        totalPages = 1;
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // At the top of the scroll the list is emptied and reloaded from page 1; isLoading
                // is not checked on this path.
                if (scrollY == 0){
                    items.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    totalPages = 1;
                    loadReservations();
                }
                // The bottom is where scrollY equals the content height minus the viewport height.
                // For example, 1800 px of content in a 600 px view matches only at scrollY 1200.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())){
                    //到底部 刷新
                    if (page < totalPages && isLoading && NetworkUtils.isNetworkAvailable(JApplication.getInstance())){
                        isLoading = false;
                        page++;
                        loadReservations();
                    }
                }
            }
        });
    }

        private void bindViews(View v) {
            recyclerView = (RecyclerView) v.findViewById(R.id.rv_mmcf_comments);
            scrollView = (NestedScrollView) v.findViewById(R.id.nsv);
        }

        @SuppressLint("ValidFragment")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with a null parent, so the root's layout_ attributes from the XML are not
            // applied, as a parent would be needed to interpret them.
            View mRootView = inflater.inflate(R.layout.fragment_minemycomments, null);
            bindViews(mRootView);
            setupList();
            return mRootView;
        }

    public void setUserId(String userId) {
        this.userId = userId;
        // Cleared before loading, with paging from page 1, so that the previous user's rows are not
        // kept.
        items.clear();
        // adapter is null before onCreateView; items is cleared in any case.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        page = 1;
        totalPages = 1;
        // The load uses recyclerView, so it expects onCreateView to have run.
        loadReservations();
    }
}
