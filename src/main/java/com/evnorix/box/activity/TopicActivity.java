/*
 * Shows one topic's list of games, loaded from the server and extended page by page. initData
 * reads the topic id from the launching intent and calls requestTopicDetail. A successful reply
 * fills gameList, puts a null slot at index 0, and creates or refreshes the TopGamesAdapter. A
 * failed reply hides the top bar and list and shows the exception layout, whose retry text calls
 * requestTopicDetail again. Later pages come through onHolderClick, which advances page against
 * totalPages and calls requestMoreData to append games to the same gameList, so page, totalPages
 * and gameList are shared by both requests and their callbacks.
 */
package com.evnorix.box.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.TopGamesAdapter;
import com.evnorix.box.callback.RecyclerClickListener;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.TopicEntity;
import com.evnorix.box.entity.TopicGameEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 专题页面
 */
public class TopicActivity extends BaseActivity implements RecyclerClickListener {

    /**
     * Log tag used by every LogUtils call in this activity.
     */
    private String tag = "TopicActivity";

    private RecyclerView recyclerView;
    private TopGamesAdapter adapter;
    private ImageButton btnBack, btnShare;
    private TextView tvRetry, tvError;
    private ImageView ivError;

    private String topicId;

    /**
     * The adapter holds this same list, so changes made here show after notifyDataSetChanged;
     * index 0 holds null once a detail response succeeds.
     */
    private List<TopicGameEntity> gameList = new ArrayList<>();

    /**
     * Page number sent by the next "more" request; it is set back to 1 on each successful detail
     * load and raised by one on each onHolderClick before being compared with totalPages.
     */
    private int page = 1;
    /**
     * Filled only from a successful detail response; onHolderClick never requests a page above it.
     */
    private int totalPages;//总页数

    private RelativeLayout layoutTop;//顶部
    private View layoutException;//异常页面
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_topic);
    }

    @Override
    protected void initViews() {
        btnBack = findView(R.id.activity_topic_iv_top_back);
        btnShare = findView(R.id.activity_topic_iv_top_share);
        // Sharing is hidden, and onClick has no case for this button's id, so a click on it would
        // fall to the default branch and do nothing.
        btnShare.setVisibility(View.GONE);
        layoutTop = findView(R.id.activity_topic_rel_top_layout);

        recyclerView = findView(R.id.activity_topic_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Shown in place of the top bar and the list whenever a request fails or returns a
        // non-success result.
        layoutException = findView(R.id.activity_topic_exception_layout);

        ivError = findView(R.id.iv_time_out);
        tvError = findView(R.id.tv_time_word);
        tvRetry = findView(R.id.tv_time_again);
    }

    @Override
    protected void initData() {
        // Read once here; both requests send this value as topic_id.
        topicId = getIntent().getStringExtra("topicId");

        requestTopicDetail();
    }

    @Override
    protected void initListeners() {
        btnBack.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        // The retry text reloads from the first page through requestTopicDetail.
        tvRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_topic_iv_top_back:
                finish();
                break;
            case R.id.tv_time_again:
                requestTopicDetail();
                break;
            default:
                break;
        }
    }

    /**
     * 获取专题详情数据
     */
    private void requestTopicDetail() {
        Map<String, String> params = new HashMap<>();
        // The user id and token are added only when the stored is_login flag is true; otherwise
        // the request carries topic_id alone.
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        if (isLogin) {
            params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        }
        params.put("topic_id", topicId);
        LogUtils.log(tag, "requestData==topic_id=" + topicId);
        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Topic.Topic_detail")
                .params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtils.log(tag, "requestData=onResponse==" + response);
                TopicEntity topicEntity = new TopicEntity(response);

                // Both ret and code must equal their success constants; any other combination is
                // handled as "no content".
                if (topicEntity.getRet() == BaseEntity.RET_SUCCESS && topicEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                    layoutTop.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    layoutException.setVisibility(View.GONE);
                    // The page count for this topic, which onHolderClick checks before loading
                    // more.
                    totalPages = topicEntity.getPage();

                    // The first page replaces what gameList holds (a retry starts over), and paging
                    // starts again from it.
                    page = 1;
                    gameList.clear();
                    gameList.addAll(topicEntity.getTopicGameEntityList());
                    // The adapter is built on the first success only; later successes, such as a
                    // retry, reuse it and refresh only the header text and data.
                    if (adapter == null) {
                        adapter = new TopGamesAdapter(TopicActivity.this, gameList);
                        recyclerView.setAdapter(adapter);
                        adapter.setHeaderText(topicEntity.getDescript());
                        adapter.setListener(TopicActivity.this);
                        // A null is inserted at index 0 after the games are added. So 10 games
                        // give 11 entries, with the null first.
                        gameList.add(0, null);
                    } else {
                        // The null slot is added again because gameList.clear() above removed it,
                        // so a reload keeps the same shape as the first load.
                        gameList.add(0, null);
                        adapter.setHeaderText(topicEntity.getDescript());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Swaps the exception layout's image and text for the no-content ones; onError
                    // leaves the image and text as they are.
                    layoutTop.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layoutException.setVisibility(View.VISIBLE);
                    ivError.setImageResource(R.mipmap.no_content);
                    tvError.setText(R.string.no_content_string);
                }
            }

            @Override
            public void onError(Call call, Exception ex, int id) {
                LogUtils.log(tag, "requestData=onError==" + ex.getMessage());

                // The exception layout is shown with whatever image and text it holds at that
                // moment.
                layoutTop.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                layoutException.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 上滑获取更多数据
     */
    private void requestMoreData(final RecyclerView.ViewHolder holder) {
        // Same login and topic_id parameters as the detail request, plus the current page.
        Map<String, String> params = new HashMap<>();
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        if (isLogin) {
            params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        }
        params.put("topic_id", topicId);
        params.put("page", "" + page);
        LogUtils.log(tag, "requestMoreData==topic_id=" + topicId + ",page=" + page);
        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Topic.Get_more")
                .params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtils.log(tag, "requestData=onResponse==" + response);
                TopicEntity topicEntity = new TopicEntity(response);

                if (topicEntity.getRet() == BaseEntity.RET_SUCCESS && topicEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                    // Hides the footer item that onHolderClick made visible while this page
                    // loaded.
                    setItemVisible(false, holder.itemView);

                    // An empty page appends nothing and skips the refresh; otherwise the games go
                    // after the existing entries, so 11 entries plus 10 new games give 21.
                    if (topicEntity.getTopicGameEntityList().size() > 0) {
                        gameList.addAll(topicEntity.getTopicGameEntityList());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed page hides the whole list and top bar, not just the footer.
                    layoutTop.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layoutException.setVisibility(View.VISIBLE);
                    ivError.setImageResource(R.mipmap.no_content);
                    tvError.setText(R.string.no_content_string);
                }
            }

            @Override
            public void onError(Call call, Exception ex, int id) {
                LogUtils.log(tag, "requestMoreData=onError==" + ex.getMessage());

                layoutTop.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                layoutException.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onHolderClick(RecyclerView.ViewHolder holder, int position) {
        LogUtils.log(tag, "onScrollBottom==" + position);

        // The count goes up before the check. With totalPages 3, the first two calls request pages
        // 2 and 3, and the third call only hides the footer; page keeps rising on later calls.
        page++;
        if (page <= totalPages) {
            // The footer shows while the page loads; requestMoreData hides it again on a
            // successful reply.
            setItemVisible(true, holder.itemView);

            requestMoreData(holder);
        } else {
            setItemVisible(false, holder.itemView);
        }
    }

    /**
     * Item clicks are not handled in this activity.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * 是否显示一个item
     */
    public void setItemVisible(boolean visible, View view) {
        // The view must sit in a RecyclerView, because its layout params are cast to
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (visible) {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            view.setVisibility(View.VISIBLE);
        } else {
            // Zero width and height are set on top of GONE so the item takes no room in the list;
            // the visible branch restores WRAP_CONTENT height and MATCH_PARENT width.
            view.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        // Setting the params again makes the view lay out with the new size.
        view.setLayoutParams(layoutParams);
    }
}
