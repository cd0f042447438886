/*
 * Shows a game's reviews page by page, loading each page with a POST request into three lists
 * (reviews, votes and star breakdown) that TalkDetailAdapter reads directly. onCreateView finds
 * the views, builds the list and starts the first load. Scrolling the NestedScrollView to the top
 * reloads from page 1, and scrolling to the bottom fetches the next page. Every full reload runs
 * in the same order: reset page and pageTotal to 1, clear the three lists, then call loadComments.
 * Its success handler appends to the lists and advances page. A RequestSuccessEvent carrying
 * updateApkTalkFragment triggers the same reload, and a long press on a review opens a report
 * screen, or the login screen when the user is logged out.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.activity.ReportActivity;
import com.evnorix.box.adapter.TalkDetailAdapter;
import com.evnorix.box.callback.ViewPositionCallback;
import com.evnorix.box.entity.ApkTalkingEntity;
import com.evnorix.box.entity.ApkTalkingResultBean;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.RequestSuccessEvent;
import com.evnorix.box.entity.StarsArrayBean;
import com.evnorix.box.entity.VoteBean;
import com.evnorix.box.utils.NetworkUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.widget.MyLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ApkTalkFragment extends Fragment implements View.OnClickListener {

    /**
     * Stores the game id that every request sends as game_id; the adapter is also given this value
     * when initList builds it.
     */
    @SuppressLint("ValidFragment")
    public ApkTalkFragment(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Used when the framework recreates the fragment; gameId is then filled only from the saved
     * state bundle in onCreate.
     */
    public ApkTalkFragment() {
    }

    //是否有网的标志布局
    private RelativeLayout timeOutLayout;
    //无网是显示的图片
    private ImageView timeOutImage;
    //无网显示的文字
    private TextView timeOutWord;
    //再试一次按钮；
    private TextView retryButton;
    private String stars;
    private MyLinearLayoutManager layoutManager;
    private Context context;
    private NestedScrollView scrollView;
    private TalkDetailAdapter adapter;
    private String gameName;
    private String gameIcon;
    /**
     * Keeps the bottom-of-scroll trigger to one next-page request at a time; it is cleared before
     * the request and set back to true in each branch of a response whose ret is RET_SUCCESS.
     */
    boolean canLoadMore = true;
    /**
     * The adapter holds these same list instances, so they are cleared and appended in place and
     * never reassigned.
     */
    private List<ApkTalkingResultBean> talkList = new ArrayList<>();
    /**
     * Next page to request: starts at 1 and is incremented after each code 1 response, so it
     * points one past the last page loaded.
     */
    private int page = 1;
    /**
     * Page count from the server; bottom-of-scroll loading runs only while page <= pageTotal, so
     * with pageTotal 3 pages 1 to 3 load, page becomes 4 and loading stops.
     */
    private int pageTotal = 1;
    private String gameId;
    private RecyclerView recyclerView;
    private List<VoteBean> voteList = new ArrayList<>();
    private List<StarsArrayBean> starsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apktalk, null);
        context = getContext();
        //注册EventBus
        EventBus.getDefault().register(this);
        // findViews must run before initList, because initList uses recyclerView, scrollView and
        // the time-out views.
        findViews(view);
        initList();
        bindRetryListener();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, gameId is read back under the key onSaveInstanceState writes; onCreate
        // runs before onCreateView, so initList already has it.
        if (savedInstanceState != null) {
            gameId = savedInstanceState.getString("game_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("game_id", gameId);
    }

    private void initList() {
        layoutManager = new MyLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        // Nested scrolling is off and the manager auto-measures, so the RecyclerView lays out at
        // full height inside the NestedScrollView, whose scroll listener drives paging.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the same list objects the fragment fills, plus gameId as it is at this
        // point.
        adapter = new TalkDetailAdapter(context, talkList, starsList, gameId, voteList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ViewPositionCallback() {
            @Override
            public void onViewLongClick(View view, int position) {
                // Login state is read from the login_data preferences; a logged-in user goes to
                // ReportActivity with their id and token, anyone else goes to
                // LoginOrRegisterActivity.
                if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                    intent.putExtra("user_id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
                    intent.putExtra("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
                    intent.putExtra("obj", "review");
                    // Adapter positions run two ahead of talkList indices: a long press at
                    // position 2 reports talkList.get(0).
                    intent.putExtra("name", talkList.get(position - 2).getUsername());
                    intent.putExtra("content", talkList.get(position - 2).getContent());
                    intent.putExtra("photopath", "" + talkList.get(position - 2).getCover());
                    intent.putExtra("obj_id", talkList.get(position - 2).getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginOrRegisterActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The first load resets paging and clears the lists only when the network is up; otherwise
        // the no-network image and text replace the list.
        if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
            page = 1;
            pageTotal = 1;
            voteList.clear();
            talkList.clear();
            starsList.clear();
            loadComments();
        } else {
            timeOutLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            timeOutImage.setImageResource(R.mipmap.time_out_bg);
            timeOutWord.setText("网线被踢断了...");
        }
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrollY 0 means the top has been reached; every return to the top clears the
                // lists and refetches page 1.
                if (scrollY == 0) {
                    if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                        page = 1;
                        pageTotal = 1;
                        voteList.clear();
                        talkList.clear();
                        starsList.clear();
                        loadComments();
                    }
                }
                // The bottom is reached when scrollY equals the child's height minus the viewport
                // height; for example, a child of 3000 and a viewport of 1200 gives 1800.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if (page <= pageTotal) {
                        // Mode 1 is passed to setGameInfo before the request, and a code 1
                        // response then passes mode 2.
                        adapter.setGameInfo(1, stars, gameName, gameIcon);
                        if (canLoadMore && NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                            // Cleared before the request so that repeated scroll events at the
                            // bottom do not send duplicate requests.
                            canLoadMore = false;
                            loadComments();
                        }
                    }
                }
            }
        });
    }

    //重试按钮监听
    private void bindRetryListener() {
        retryButton.setOnClickListener(this);
    }

    private void loadComments() {
        // The login id and token are added only when the user is logged in; game_id and page are
        // always sent.
        Map<String, String> map = new HashMap<>();
        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            map.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
            map.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        }
        map.put("game_id", gameId);
        map.put("page", String.valueOf(page));
        // The ApkTalking tag lets onDestroy cancel this request.
        OkHttpUtils.post().url("https://api.appbox.example/Public/app/index.php?service=Game.Comments")
                .tag("ApkTalking")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        ApkTalkingEntity entity = new ApkTalkingEntity(response);
                        // Only a response whose ret equals RET_SUCCESS is handled by code; any
                        // other ret shows the no-network layout.
                        if (entity != null && entity.getRet() == BaseEntity.RET_SUCCESS) {
                            switch (entity.getCode()) {
                                case 1:
                                    recyclerView.setVisibility(View.VISIBLE);
                                    timeOutLayout.setVisibility(View.GONE);
                                    // Game name, icon and stars are overwritten by every page,
                                    // while the star breakdown is appended.
                                    gameName = entity.getName();
                                    gameIcon = entity.getIcon();
                                    stars = entity.getStars();
                                    if (entity.getStarsArrayList() != null && entity.getStarsArrayList().size() > 0) {
                                        starsList.addAll(entity.getStarsArrayList());
                                    }
                                    adapter.setGameInfo(2, stars, gameName, gameIcon);
                                    pageTotal = entity.getPageTotal();
                                    canLoadMore = true;
                                    if (entity.getPageTotal() > 0) {
                                        pageTotal = entity.getPageTotal();
                                    }
                                    // page advances even when the returned list is empty, so page
                                    // can pass pageTotal and end further loads.
                                    page++;
                                    // Votes are appended, and the adapter notified, only when the
                                    // page returned reviews.
                                    if (entity.getList() != null && entity.getList().size() > 0) {
                                        talkList.addAll(entity.getList());
                                        if (entity.getVotelist() != null && entity.getVotelist().size() > 0) {
                                            voteList.addAll(entity.getVotelist());
                                        }
                                        adapter.notifyDataSetChanged();
                                    }

                                    break;
                                // Any other code, including -1, only re-enables loading; page is
                                // unchanged, so the next bottom scroll asks for the same page
                                // again.
                                default:
                                    canLoadMore = true;

                                    break;
                                case -1:
                                    canLoadMore = true;


                                    break;
                            }
                        } else {
                            timeOutLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            timeOutImage.setImageResource(R.mipmap.time_out_bg);
                            timeOutWord.setText("网线被踢断了...");
                        }


                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        recyclerView.setVisibility(View.GONE);
                        timeOutLayout.setVisibility(View.VISIBLE);
                        timeOutImage.setImageResource(R.mipmap.no_content);
                        timeOutWord.setText("还没内容啊,我也很无奈");
                    }
                });
    }

    //用ID找控件
    private void findViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_atf_talk);
        scrollView = (NestedScrollView) view.findViewById(R.id.nsv);
        timeOutImage = (ImageView) view.findViewById(R.id.iv_time_out);
        timeOutWord = (TextView) view.findViewById(R.id.tv_time_word);
        timeOutLayout = (RelativeLayout) view.findViewById(R.id.rl_time_content);
        retryButton = (TextView) view.findViewById(R.id.tv_time_again);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_again:
                // Retry requests the current page without resetting page or clearing the lists, so
                // new results are appended after what is already shown.
                if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                    timeOutLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    loadComments();
                } else {
                    timeOutLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    timeOutImage.setImageResource(R.mipmap.time_out_bg);
                    timeOutWord.setText("网线被踢断了...");
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(RequestSuccessEvent event) {
        // Only this message triggers the full reload; other RequestSuccessEvent messages are
        // ignored.
        if (event.getMsg().equals("updateApkTalkFragment")) {
            page = 1;
            pageTotal = 1;
            voteList.clear();
            talkList.clear();
            starsList.clear();
            loadComments();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under the ApkTalking tag.
        OkHttpUtils.getInstance().cancelTag("ApkTalking");
    }
}
