/*
 * Shows a paged list of messages for the logged-in user in a RecyclerView inside a pull-to-refresh
 * layout, and falls back to an empty-state or time-out view. onCreateView builds the views, sets
 * viewCreated and needLoad, then calls loadData, which requests page 1 only when the inherited
 * visibility flag is also set. Pull-down refresh, load-more and the retry button all go through
 * loadPage. Its callback replaces the list for page 1, appends to it for later pages, or swaps in
 * the empty view, and then ends both refresh animations. The page counter, messageList and adapter
 * are shared across these paths.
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
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.BaseFragment;
import com.evnorix.box.activity.MessageActivity;
import com.evnorix.box.adapter.MessageZanAdapter;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.UserInfoBean;
import com.evnorix.box.utils.DensityUtil;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity-taking constructor is not used when the framework recreates the fragment; the
 * context is then taken from the activity when the view is made.
 */
@SuppressLint("ValidFragment")
public class MessageZanFragment extends BaseFragment implements View.OnClickListener ,BGARefreshLayout.BGARefreshLayoutDelegate{
    private RecyclerView recyclerView;
    private MessageZanAdapter adapter;
    private View timeOutLayout;
    private TextView timeOutWord;
    private TextView retryButton;
    private ImageView timeOutImage;
    /**
     * Reused for every request; each call to loadPage overwrites the same four keys, so the map
     * only ever holds the current request.
     */
    private Map<String , String> requestParams = new HashMap<>();
    /**
     * One-based number of the last page asked for by refresh, retry or load-more. It is bumped
     * before the response arrives, whether or not that request succeeds.
     */
    private int page = 1 ;
    private List<UserInfoBean> messageList = new ArrayList<>();
    private Context context;
    private BGARefreshLayout refreshLayout;
    /**
     * Filled from the response's "count" field and compared with page to decide when load-more
     * stops.
     */
    private int totalCount;
    private boolean viewCreated;
    /**
     * Set to true each time a view is created, so each new view gets exactly one first load
     * through loadData.
     */
    private Boolean needLoad;


    public MessageZanFragment( ){
    }
    public MessageZanFragment(MessageActivity messageActivity){
        this.context = messageActivity;
    }


    /**
     * 配置列表
     */
    private void setupRecyclerView(LinearLayoutManager layoutManager){
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

    }

    /**
     * Hides the list and shows the shared placeholder layout with the time-out image and retry
     * label. It also ends both refresh animations, so a failed request does not leave a spinner
     * running.
     */
    private void showTimeOut(){
        refreshLayout.setVisibility(View.GONE);
        timeOutLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = timeOutImage.getLayoutParams();
        lp.width = DensityUtil.dp2px(JApplication.getInstance(), 115.0F);
        lp.height = DensityUtil.dp2px(JApplication.getInstance(), 87.0F);
        timeOutImage.setLayoutParams(lp);
        timeOutImage.setImageResource(R.mipmap.time_out_bg);
        timeOutWord.setText(R.string.no_net_text);
        retryButton.setText("点击重试");
        refreshLayout.endLoadingMore();
        refreshLayout.endRefreshing();
    }
    /**
     * Reuses the same image and text views as the time-out state, only with another size and
     * picture. It does not change visibility itself, so callers must show timeOutLayout and hide
     * refreshLayout, as loadPage does.
     */
    private void showEmpty(){
        ViewGroup.LayoutParams lp = timeOutImage.getLayoutParams();
        lp.width = DensityUtil.dp2px(context, 84.0F);
        lp.height = DensityUtil.dp2px(context, 90.0F);
        timeOutImage.setLayoutParams(lp);
        timeOutWord.setText(R.string.message_zan_nocontent);
        timeOutImage.setImageResource(R.mipmap.no_message);

    }
    /**
     * Must run before any loadPage call, because loadPage touches refreshLayout, timeOutLayout and
     * recyclerView directly.
     */
    private void initViews(View view){
        timeOutLayout = view.findViewById(R.id.rl_time_content);
        timeOutWord = (TextView)view.findViewById(R.id.tv_time_word);
        retryButton = (TextView)view.findViewById(R.id.tv_time_again);
        timeOutImage = (ImageView)view.findViewById(R.id.iv_time_out);
        retryButton.setOnClickListener(this);

        refreshLayout = (BGARefreshLayout)view.findViewById(R.id.bga_refresh);
        refreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getActivity(), true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.bga_refresh_mt_pull_down);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.setIsShowLoadingMoreView(true);
        refreshLayout.setPullDownRefreshEnable(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.message_recycler_view);
        // context was already set from getActivity in onCreateView, so this works even when the
        // no-argument constructor was used.
        setupRecyclerView(new LinearLayoutManager(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity(); // also after the framework made this page again with no activity given
        View view = inflater.inflate(R.layout.message_recycler_view, container, false);
        initViews(view);
        viewCreated=true;
        needLoad=true;
        loadData();
        return view;
    }
    /**
     * Reads the stored user id and token. An empty id shows the empty state and sends no request.
     */
    public  void loadPage(final int requestedPage) {
        String uid = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
        String token = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");

        if (uid == null || uid.equals("")) {
            timeOutLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            showEmpty();
            return ;
        }

        requestParams.put("id" ,uid);
        requestParams.put("token" ,token);
        requestParams.put("page",requestedPage+"");
        requestParams.put("type","2");
        OkHttpUtils.post().url("https://api.appserver.example/Public/app/index.php?service=User.Message")
                .params(requestParams)
                .build()
                .execute(new StringCallback(){

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            BaseEntity baseEntity = new BaseEntity(response);
                            JSONObject jsonObject = baseEntity.getInfoObj();
                            // optInt yields 0 when "count" is absent.
                            totalCount = jsonObject.optInt("count");
                            // Throws JSONException when "result" is missing, which sends control
                            // to the catch block below.
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            TypeToken<List<UserInfoBean>> tt = new TypeToken<List<UserInfoBean>>(){};
                            Type type = tt.getType();
                            Gson gson = new Gson();
                            List<UserInfoBean> listTemp = gson.fromJson(jsonArray.toString(),type);

                            // A null or empty first page swaps the list for the empty-state view; an
                            // empty later page leaves the loaded list as it is.
                            if(requestedPage == 1 && (listTemp==null || listTemp.size()== 0)){
                                timeOutLayout.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                                showEmpty();

                            }else{
                                timeOutLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);

                                // Page 1 clears and refills messageList and attaches a fresh
                                // adapter. Later pages append to that same list and notify the
                                // existing adapter, so they depend on an earlier page-1 load
                                // having set it.
                                if(requestedPage == 1){
                                    messageList.clear();
                                    messageList.addAll(listTemp);
                                    adapter = new MessageZanAdapter(context,messageList);
                                    recyclerView.setAdapter(adapter);
                                }else{
                                    messageList.addAll(listTemp);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            refreshLayout.endLoadingMore();
                            refreshLayout.endRefreshing();
                            showEmpty();
                        }
                        // Reached after both the success and the catch paths, so every parsed or
                        // failed-to-parse response ends the animations.
                        refreshLayout.endLoadingMore();
                        refreshLayout.endRefreshing();

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showTimeOut();

                    }
                });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // The Handler posts to the looper of the thread calling this delegate, and waits one
        // second before resetting to page 1 and reloading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadPage(page);
            }
        },1000);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // All three flags must hold. needLoad is cleared afterwards, so later calls to loadData do
        // not repeat the first load.
        if (viewCreated&&hasBecomeVisible&&needLoad) {
            loadPage(1);
            needLoad=false;
        }
    }
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false tells the layout there is nothing more to load. With totalCount 3: at
        // page 3 this returns false; at page 2, page becomes 3, loadPage(3) runs and this returns
        // true.
        if(page == totalCount){
            return false;
        }else{
            loadPage(++page);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is registered with this listener. It restarts from page 1, just
        // like a pull-down refresh but without the delay.
        switch (v.getId()){
            case R.id.tv_time_again:
                page = 1;
                loadPage(page);
                break;
        }
    }

}
