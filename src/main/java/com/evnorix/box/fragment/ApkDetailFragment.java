/*
 * Shows a game's detail page: screenshots, comments, similar games, two info grids and three text
 * sections that expand on tap, all filled from one POST request keyed by gameId. onCreateView
 * finds the views, then initViews wires five RecyclerViews to adapters over this fragment's own
 * lists and starts loadData when the network is up. The response handler appends into those same
 * lists and toggles section visibility, while failures swap the content for a timeout panel. The
 * retry button clears the lists and reloads. Requests carry one tag, which onDestroy cancels.
 */
package com.evnorix.box.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.ImageDisPlayActivity;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.activity.ReportActivity;
import com.evnorix.box.adapter.ApkTalkAdapter;
import com.evnorix.box.adapter.DetailIntroAdapter;
import com.evnorix.box.adapter.IntroduceAdapter;
import com.evnorix.box.adapter.ScreenshotAdapter;
import com.evnorix.box.adapter.SimilarAdapter;
import com.evnorix.box.callback.ViewPositionCallback;
import com.evnorix.box.callback.ViewPositionListener;
import com.evnorix.box.entity.ApkDetailFragmentEntity;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.CommentsBean;
import com.evnorix.box.entity.GameIntroduceBean;
import com.evnorix.box.entity.ScreenshotBean;
import com.evnorix.box.entity.SimilarBean;
import com.evnorix.box.entity.VoteBean;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.NetworkUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.widget.MyLinearLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 类说明: APK详情页显示的Fragment
 */

public class ApkDetailFragment extends Fragment implements View.OnClickListener {

    private Context context;
    //游戏截图
    private RecyclerView pagerRecycler;
    private MyLinearLayoutManager pagerLayoutManager;
    private ScreenshotAdapter pagerAdapter;
    /**
     * Screenshot type sent to ScreenshotAdapter and to the image viewer. It starts as "1" and is
     * replaced by the type from each successful response.
     */
    private String pageType = "1";
    //游戏介绍、更新内容、游戏技巧、游戏信息
    private TextView contentText;
    private View contentCoverView;
    private TextView updateContentText;
    private View updateCoverView;
    private TextView gameSkillsText;
    private View gameSkillsCoverView;
    private RecyclerView introduceRecycler;
    private GridLayoutManager introduceLayoutManager;
    private IntroduceAdapter introduceAdapter;
    private RecyclerView containRecycler;
    private GridLayoutManager containLayoutManager;
    private DetailIntroAdapter containAdapter;
    private LinearLayout gameIntroduceLayout, gameInfoLayout, updateContentLayout,
            gameSkillLayout, recommendLayout, containLayout;
    /**
     * Backing lists are created once and handed to the adapters in initViews. loadData only
     * appends to them, so retry must clear them first.
     */
    private List<GameIntroduceBean> containList = new ArrayList<>();
    private List<GameIntroduceBean> introduceList = new ArrayList<>();
    //网络超时
    private LinearLayout viewLayout;
    private ImageView timeOutImage;
    private TextView timeOutText;
    private TextView retryButton;
    private RelativeLayout timeOutLayout;
    //游戏详情
    private List<ScreenshotBean> screenshotList = new ArrayList<>();
    //评论
    private List<CommentsBean> commentsList = new ArrayList<>();
    private List<VoteBean> voteList = new ArrayList<>();
    private RecyclerView talkRecycler;
    private MyLinearLayoutManager talkLayoutManager;
    private ApkTalkAdapter talkAdapter;
    //相似推荐
    private RecyclerView recommendRecycler;
    private List<SimilarBean> similarList = new ArrayList<>();
    private MyLinearLayoutManager similarLayoutManager;
    private SimilarAdapter similarAdapter;


    /**
     * Id of the game to show. The one-argument constructor sets it, and
     * onSaveInstanceState/onCreate carry it across recreation, when the system uses the
     * no-argument constructor.
     */
    private String gameId ;

    public ApkDetailFragment() {

    }

    /**
     * The lint suppression allows a non-default constructor. A fragment rebuilt by the system gets
     * gameId only from the saved Bundle.
     */
    @SuppressLint("ValidFragment")
    public ApkDetailFragment(String gameId) {
        this.gameId = gameId;
    }

    /**
     * loadData is started before any adapter exists, so the response handler relies on the request
     * finishing asynchronously, after this method has built every adapter. Without a network, the
     * timeout panel replaces the content and no request is made, though all lists are still wired.
     */
    private void initViews() {
        if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
            loadData();
        } else {
            timeOutLayout.setVisibility(View.VISIBLE);
            viewLayout.setVisibility(View.GONE);
            timeOutImage.setImageResource(R.mipmap.time_out_bg);
            timeOutText.setText("网线被踢断了...");
        }

        // The screenshot strip scrolls horizontally.
        pagerLayoutManager = new MyLinearLayoutManager(context);
        pagerLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        pagerRecycler.setLayoutManager(pagerLayoutManager);
        pagerRecycler.setNestedScrollingEnabled(false);
        pagerRecycler.setHasFixedSize(true);
        pagerRecycler.setItemAnimator(new DefaultItemAnimator());
        pagerAdapter = new ScreenshotAdapter(context,pageType,screenshotList);
        pagerRecycler.setAdapter(pagerAdapter);
        // The tapped index is sent as a String ("type"), together with the current type and the
        // whole screenshot list, so the viewer can open at that image. The list is an ArrayList,
        // which makes the Serializable cast hold.
        pagerAdapter.setOnItemClickListener(new ViewPositionListener() {
            @Override
            public void onViewClick(View v, int position) {
                Intent intent = new Intent(getActivity(), ImageDisPlayActivity.class);
                intent.putExtra("type", position + "");
                intent.putExtra("typepic", pageType);
                intent.putExtra("list", (Serializable) screenshotList);
                startActivity(intent);
            }
        });

        // Game info items are laid out in a three-column vertical grid. For example, 7 items take
        // 3 rows.
        introduceLayoutManager = new GridLayoutManager(context, 3);
        introduceLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        introduceRecycler.setLayoutManager(introduceLayoutManager);
        introduceRecycler.setNestedScrollingEnabled(false);
        introduceRecycler.setHasFixedSize(true);
        introduceRecycler.setItemAnimator(new DefaultItemAnimator());
        introduceAdapter = new IntroduceAdapter(context, introduceList);
        introduceRecycler.setAdapter(introduceAdapter);

        containLayoutManager = new GridLayoutManager(context, 3);
        containLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        containRecycler.setLayoutManager(containLayoutManager);
        containRecycler.setNestedScrollingEnabled(false);
        containRecycler.setHasFixedSize(true);
        containRecycler.setItemAnimator(new DefaultItemAnimator());
        containAdapter = new DetailIntroAdapter(context, containList);
        containRecycler.setAdapter(containAdapter);

        talkLayoutManager = new MyLinearLayoutManager(context);
        talkLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        talkRecycler.setLayoutManager(talkLayoutManager);
        talkRecycler.setNestedScrollingEnabled(false);
        talkRecycler.setHasFixedSize(true);
        talkRecycler.setItemAnimator(new DefaultItemAnimator());
        // The comment adapter also receives gameId and the vote list. votes are appended only
        // alongside comments in loadData.
        talkAdapter = new ApkTalkAdapter(context, commentsList,gameId,voteList);
        talkRecycler.setAdapter(talkAdapter);
        // Long-pressing a comment opens the report screen with the stored user id and token when
        // logged in, and the login screen otherwise.
        talkAdapter.setListener(new ViewPositionCallback() {
            @Override
            public void onViewLongClick(View v, int position) {
                if ((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data","is_login",false)) {
                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                    intent.putExtra("user_id",(String)SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data","user_id",""));
                    intent.putExtra("token",(String)SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data","user_token",""));

                    intent.putExtra("obj","review");
                    // position indexes commentsList directly, so it must match the adapter's item
                    // order over that same list.
                    intent.putExtra("name",commentsList.get(position).getUsername());
                    intent.putExtra("content",commentsList.get(position).getContent());
                    // Concatenating with "" always passes the cover as a String extra, whatever
                    // getCover returns.
                    intent.putExtra("photopath",commentsList.get(position).getCover()+"");
                    intent.putExtra("obj_id",commentsList.get(position).getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginOrRegisterActivity.class);
                    startActivity(intent);
                }
            }
        });

        similarLayoutManager = new MyLinearLayoutManager(context);
        similarLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recommendRecycler.setLayoutManager(similarLayoutManager);
        recommendRecycler.setNestedScrollingEnabled(false);
        recommendRecycler.setHasFixedSize(true);
        recommendRecycler.setItemAnimator(new DefaultItemAnimator());
        similarAdapter = new SimilarAdapter(context, similarList);
        recommendRecycler.setAdapter(similarAdapter);
        // Tapping a similar game opens a new detail activity for that game's id rather than
        // reusing this fragment.
        similarAdapter.setOnItemClickListener(new ViewPositionListener() {
            @Override
            public void onViewClick(View v, int position) {

                Intent intent = new Intent(getActivity(), ApkDetailAcitivty.class);
                intent.putExtra("game_id", similarList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void bindListeners() {
        retryButton.setOnClickListener(this);
    }

    /**
     * Posts the detail request. When logged in, id and token are added from the "login_data"
     * preferences; game_id is always sent. The response then fills each section.
     */
    private void loadData() {

        Map<String, String> params = new HashMap<>();
        if ((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data","is_login",false)) {
            params.put("id", (String)SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data","user_id",""));
            params.put("token", (String)SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data","user_token",""));
        }
        params.put("game_id", gameId);
        LogUtils.log("test_game_id:", gameId + "maplist:" + params.keySet().toString());
        // The "ApkDetail" tag is what onDestroy cancels, so every request from this fragment must
        // keep it.
        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Game.Detail").tag("ApkDetail").params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                final ApkDetailFragmentEntity entity = new ApkDetailFragmentEntity(response);
                if (entity != null) {
                    // The page is filled only when both ret and code report success. A ret failure
                    // shows the no-content panel, and any other code leaves the views as they
                    // were.
                    if (entity.getRet() == BaseEntity.RET_SUCCESS) {
                        if (entity.getCode() == BaseEntity.CODE_SUCCESS) {
                            viewLayout.setVisibility(View.VISIBLE);
                            timeOutLayout.setVisibility(View.GONE);

                            // pageType is updated before the screenshot adapter is given it, so
                            // the viewer launched on click also gets the new type.
                            pageType = entity.getType();

                            if (entity.getScreenshotlist() != null) {
                                if (entity.getScreenshotlist().size() > 0) {
                                    // Items are appended into the same list object that was passed
                                    // to ScreenshotAdapter. Only the type is pushed to the adapter
                                    // here.
                                    screenshotList.addAll(entity.getScreenshotlist());
                                    pagerAdapter.setType(pageType);
                                }
                            }

                            if (entity.getCommentslist() != null) {
                                if (entity.getCommentslist().size() > 0) {
                                    commentsList.addAll(entity.getCommentslist());
                                    // Votes are read only when there is at least one comment. With
                                    // zero comments the vote list stays empty and the comment
                                    // adapter is not notified.
                                    if (entity.getVotelist() != null) {
                                        if (entity.getVotelist().size() > 0) {
                                            voteList.addAll(entity.getVotelist());
                                        }
                                    }

                                    talkAdapter.notifyDataSetChanged();
                                }
                            }
                            // The recommendation section is hidden only when the list is null. An
                            // empty list leaves the section visible with no items.
                            if (entity.getRecommendlist() != null) {
                                if (entity.getRecommendlist().size() > 0) {
                                    similarList.addAll(entity.getRecommendlist());
                                    similarAdapter.notifyDataSetChanged();
                                }
                            } else {
                                recommendLayout.setVisibility(View.GONE);
                            }

                            // The info grid is shown for a non-empty list and hidden for null or
                            // empty, unlike the recommendation check above.
                            if (entity.getIntroducelist() != null && entity.getIntroducelist().size() > 0) {
                                introduceList.addAll(entity.getIntroducelist());
                                gameInfoLayout.setVisibility(View.VISIBLE);
                                introduceAdapter.notifyDataSetChanged();
                            } else {
                                gameInfoLayout.setVisibility(View.GONE);
                            }

                            if (entity.getContainlist() != null && entity.getContainlist().size() > 0) {
                                containList.addAll(entity.getContainlist());
                                containAdapter.notifyDataSetChanged();
                                containLayout.setVisibility(View.VISIBLE);
                            } else {
                                containLayout.setVisibility(View.GONE);
                            }

                            // A null text leaves its section untouched, while an empty string
                            // hides it. Html.fromHtml(...).toString() strips the markup and keeps
                            // plain text.
                            String gameExplain = entity.getContent();
                            if (gameExplain != null) {
                                if (!gameExplain.equals("")) {
                                    contentText.setText(Html.fromHtml(gameExplain).toString());
                                    // The threshold counts characters, not lines. For example, 150
                                    // characters collapse to 4 lines with an ellipsis and become
                                    // tappable. 80 characters show in full with the cover view
                                    // hidden.
                                    if (contentText.getText().length() > 100) {
                                        contentText.setMaxLines(4);
                                        contentText.setEllipsize(TextUtils.TruncateAt.END);
                                        // A one-element array stands in for a mutable flag,
                                        // because the anonymous listener may only capture
                                        // effectively final locals. true means collapsed.
                                        final Boolean[] isCoverMark = {true};
                                        contentText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (isCoverMark[0]) {
                                                    isCoverMark[0] = false;
                                                    // Expanding clears the ellipsis, and
                                                    // setSingleLine(false) lifts the 4-line cap.
                                                    // Collapsing restores both and shows the cover view
                                                    // again.
                                                    contentText.setEllipsize(null);
                                                    contentText.setSingleLine(false);
                                                    contentCoverView.setVisibility(View.INVISIBLE);
                                                } else {
                                                    isCoverMark[0] = true;
                                                    contentText.setEllipsize(TextUtils.TruncateAt.END);
                                                    contentText.setMaxLines(4);
                                                    contentCoverView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    } else {
                                        contentCoverView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    gameIntroduceLayout.setVisibility(View.GONE);
                                }
                            }

                            String updateContent = entity.getUpdate_info();
                            if (updateContent != null) {
                                if (!updateContent.equals("")) {
                                    // Same collapse rule as the game description, but no ellipsis
                                    // is set, so collapsed text is simply cut at 4 lines.
                                    updateContentText.setText(Html.fromHtml(updateContent).toString());
                                    if (updateContentText.getText().length() > 100) {
                                        updateContentText.setMaxLines(4);
                                        final Boolean[] isCoverMark = {true};
                                        updateContentText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (isCoverMark[0]) {
                                                    isCoverMark[0] = false;
                                                    updateContentText.setSingleLine(false);
                                                    updateCoverView.setVisibility(View.INVISIBLE);
                                                } else {
                                                    isCoverMark[0] = true;
                                                    updateContentText.setMaxLines(4);
                                                    updateCoverView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    } else {
                                        updateCoverView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    updateContentLayout.setVisibility(View.GONE);
                                }
                            }

                            String gameSkills = entity.getGame_skill();
                            if (gameSkills != null) {
                                if (!gameSkills.equals("")) {
                                    // The game skills text follows the same pattern as the update
                                    // text: over 100 characters it collapses to 4 lines, and each
                                    // tap toggles it.
                                    gameSkillsText.setText(Html.fromHtml(gameSkills).toString());
                                    if (gameSkillsText.getText().length() > 100) {
                                        gameSkillsText.setMaxLines(4);
                                        final Boolean[] isCoverMark = {true};
                                        gameSkillsText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (isCoverMark[0]) {
                                                    isCoverMark[0] = false;
                                                    gameSkillsText.setSingleLine(false);
                                                    gameSkillsCoverView.setVisibility(View.INVISIBLE);
                                                } else {
                                                    isCoverMark[0] = true;
                                                    gameSkillsText.setMaxLines(4);
                                                    gameSkillsCoverView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    } else {
                                        gameSkillsCoverView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    gameSkillLayout.setVisibility(View.GONE);
                                }
                            }

                        } else if (entity.getCode() == -1) {

                        }

                    } else {
                        // A failed ret swaps the content for the no-content image and message.
                        viewLayout.setVisibility(View.GONE);
                        timeOutLayout.setVisibility(View.VISIBLE);
                        timeOutImage.setImageResource(R.mipmap.no_content);
                        timeOutText.setText("还没内容啊,我也很无奈");
                    }

                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Network or HTTP failures show the same no-content panel as a failed ret, not the
                // offline image used when no network is detected.
                viewLayout.setVisibility(View.GONE);
                timeOutLayout.setVisibility(View.VISIBLE);
                timeOutImage.setImageResource(R.mipmap.no_content);
                timeOutText.setText("还没内容啊,我也很无奈");
            }
        });

    }


    /**
     * Assigns every view field. It must run before initViews, which configures these views and may
     * show the timeout panel.
     */
    private void findViews(View v) {

        pagerRecycler = (RecyclerView) v.findViewById(R.id.rv_adf_pager);
        talkRecycler = (RecyclerView) v.findViewById(R.id.rv_adf_talk);
        recommendRecycler = (RecyclerView) v.findViewById(R.id.rv_nma_recommendhor);

        contentText = (TextView) v.findViewById(R.id.tv_adf_content);
        contentCoverView = v.findViewById(R.id.v_adf_cover);

        updateContentText = (TextView) v.findViewById(R.id.tv_adf_updatecontent);
        updateCoverView = v.findViewById(R.id.v_adf_coverupdate);

        gameSkillsText = (TextView) v.findViewById(R.id.tv_adf_gameskills);
        gameSkillsCoverView = v.findViewById(R.id.v_adf_covergameskills);

        introduceRecycler = (RecyclerView) v.findViewById(R.id.rv_adf_introduce);
        containRecycler = (RecyclerView) v.findViewById(R.id.rv_adf_contain);

        gameIntroduceLayout = (LinearLayout) v.findViewById(R.id.ll_ada_gameintroduce);
        gameInfoLayout = (LinearLayout) v.findViewById(R.id.ll_ada_gameinformation);
        updateContentLayout = (LinearLayout) v.findViewById(R.id.ll_ada_updatecontent);
        gameSkillLayout = (LinearLayout) v.findViewById(R.id.ll_ada_gameskill);
        recommendLayout = (LinearLayout) v.findViewById(R.id.ll_ada_recommend);
        containLayout = (LinearLayout) v.findViewById(R.id.ll_ada_contain);

        viewLayout = (LinearLayout) v.findViewById(R.id.ll_ada_view);
        timeOutImage = (ImageView) v.findViewById(R.id.iv_time_out);
        timeOutText = (TextView) v.findViewById(R.id.tv_time_word);
        timeOutLayout = (RelativeLayout) v.findViewById(R.id.rl_time_content);
        retryButton = (TextView) v.findViewById(R.id.tv_time_again);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.fragment_apkdetail, null);
        // context must be set before initViews, because every layout manager and adapter is built
        // from it.
        context = getContext();
        findViews(v);
        initViews();
        bindListeners();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the game id on recreation, which overrides the null left by the no-argument
        // constructor.
        if (savedInstanceState != null) {
            gameId = savedInstanceState.getString("game_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here so onCreate can restore it.
        outState.putString("game_id",gameId);
    }

    /**
     * Only the retry button is registered with this listener, in bindListeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_time_again:
                // Lists are cleared before reloading because the response handler appends. Without
                // the clear, retried data would duplicate earlier items. With no network, the
                // offline panel is shown again and nothing is requested.
                if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                    timeOutLayout.setVisibility(View.GONE);
                    viewLayout.setVisibility(View.VISIBLE);
                    screenshotList.clear();
                    containList.clear();
                    commentsList.clear();
                    voteList.clear();
                    similarList.clear();

                    loadData();
                } else {
                    timeOutLayout.setVisibility(View.VISIBLE);
                    viewLayout.setVisibility(View.GONE);
                    timeOutImage.setImageResource(R.mipmap.time_out_bg);
                    timeOutText.setText("网线被踢断了...");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops any pending detail request, so a late response does not run the
        // handler after the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag("ApkDetail");
    }
}
