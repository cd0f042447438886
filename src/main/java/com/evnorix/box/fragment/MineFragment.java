/*
 * Builds the user's profile screen: a collapsing header with avatar, counts, coin and experience
 * lines, plus a three-tab pager of child list fragments. Each onResume reads the stored user id
 * and token; with a login it shows the content, passes the id to the three children, shows the
 * cached avatar and posts a profile request whose response fills the header. Without a login it
 * shows a login prompt, and when offline or when the request fails it shows a retry panel. The
 * radio tabs and the ViewPager are kept in step through selectedTab, and app-bar scroll state
 * changes are broadcast over EventBus.
 */
package com.evnorix.box.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.EditDataActivity;
import com.evnorix.box.activity.LevelActivity;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.activity.MessageActivity;
import com.evnorix.box.activity.MyFriendsActivity;
import com.evnorix.box.activity.SettingActivity;
import com.evnorix.box.activity.SignInActivity;
import com.evnorix.box.adapter.SectionsPagerAdapter;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.RequestSuccessEvent;
import com.evnorix.box.entity.UserInfoBean;
import com.evnorix.box.utils.DensityUtil;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 我的模块
 */
public class MineFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private RadioGroup tabGroup;
    private ViewPager pager;
    private RadioButton commentsTab, collectionTab, reservationTab;
    /**
     * Pages in pager order (comments, collection, reservation), so an index here is also the pager
     * position and the value kept in selectedTab.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    // fragment对象
    private MineMyCommentsFragment commentsFragment;
    private MineMyCollectionFragment collectionFragment;
    private MineMyReservationFragment reservationFragment;
    /**
     * Shown together with noContentLayout toggled the other way, so only one of the profile
     * content and the empty/retry panel is visible at a time.
     */
    private CoordinatorLayout contentLayout;
    private View noContentLayout;
    //导航选中的fragment
    private int selectedTab = 0;
    /**
     * Taken from getActivity() in onCreateView and used to build some of the intents in onClick.
     */
    private Context context;
    private TextView signInView;
    private TextView focusCountText;
    private TextView fansCountText;
    /**
     * Badge for unread fans; hidden when the count is "0" or empty, and hidden again as soon as
     * the fans row is tapped.
     */
    private TextView fansTipText;
    private TextView coinsText;
    private TextView expText;
    private View gradeView;
    private TextView usernameText;
    private TextView signatureText;
    private TextView flagText;

    private LinearLayout focusLayout;
    private LinearLayout fansLayout;
    private ImageView editImage;
    private ImageView photoImage;
    private ImageView timeOutImage;
    private TextView timeOutText;
    /**
     * Its text also selects what a tap does in onClick: retry the load, or open the login screen.
     */
    private TextView retryText;

    /**
     * Reused by every loadUserInfo call; the same three keys are overwritten each time rather than
     * the map being rebuilt.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Null until refreshLoginState first reads it from preferences.
     */
    private String token;
    /**
     * Starts empty, so the log in onCreateView prints only the suffix; refreshLoginState loads the
     * stored value.
     */
    private String userId = "";
    /**
     * May be relative or absolute; relative values get ApiConfig.BASE_URL prepended before
     * loading, and the raw value is passed to the edit screen.
     */
    private String coverUrl;
    private String birthday;
    private String username;
    private String signature;
    /**
     * First entry of the response's user_info array; cleared on the logged-out path, so onClick
     * checks it for null before reading the phone.
     */
    private UserInfoBean userInfo;

    /**
     * 页面状态
     */
    private MineFragment.AppBarState appBarState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        context = getActivity();
        // Must run before setupAppBar and setupListeners, which dereference the view fields bound
        // here.
        bindViews(view);
        setupAppBar();
        setupListeners();
        // The child fragments are created once per view; refreshLoginState later calls setUserId
        // on these same instances, so they must exist before onResume runs.
        commentsFragment = new MineMyCommentsFragment();
        collectionFragment = new MineMyCollectionFragment();
        reservationFragment = new MineMyReservationFragment();
        fragments.add(commentsFragment);
        fragments.add(collectionFragment);
        fragments.add(reservationFragment);
        pager.setCurrentItem(0);
        // With three pages, a limit of two keeps every page alive, so switching tabs does not
        // rebuild the child fragments.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager(),
                fragments));
        LogUtils.log("MineFragment", userId + "==MineFragment");
        return view;
    }

    /**
     * Sorts each header offset into expanded, fully collapsed or in between, and posts an EventBus
     * event when the header collapses fully or enters the in-between range.
     */
    private void setupAppBar() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of zero means the header is fully expanded.
                if (verticalOffset == 0) {
                    if (appBarState != AppBarState.EXPANDED) {
                        appBarState = AppBarState.EXPANDED;
                        collapsingToolbarLayout.setTitle("     ");

                    }
                } else {
                    // Offsets are zero or negative while collapsing; e.g. with a scroll range of
                    // 300, -300 counts as collapsed and -120 as intermediate.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        if (appBarState != AppBarState.COLLAPSED) {
                            // Guarded by the state check, so one event is posted per transition
                            // into the collapsed state, not one per scroll step.
                            EventBus.getDefault().post(new RequestSuccessEvent("changnormalcolor"));
                            appBarState = AppBarState.COLLAPSED;
                        }
                    } else {
                        // Only the event is guarded; the state assignment and title below run on
                        // every intermediate callback.
                        if (appBarState != AppBarState.INTERNEDIATE) {
                            EventBus.getDefault().post(new RequestSuccessEvent("changspecialcolor"));
                        }
                        appBarState = AppBarState.INTERNEDIATE;
                        collapsingToolbarLayout.setTitle("     ");
                    }
                }
            }
        });
    }

    /**
     * Wires tab selection to the pager, and routes header widgets to onClick, which dispatches on
     * the view id.
     */
    private void setupListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio button to a page index and records it in selectedTab;
                // onPageSelected does the reverse mapping, so a tap and a swipe end in the same
                // tab state.
                switch (checkedId) {
                    case R.id.rb_mf_comments:
                        commentsTab.setTextColor(getResources().getColor(R.color.color_313c48));
                        reservationTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        collectionTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        pager.setCurrentItem(0);
                        selectedTab = 0;
                        break;
                    case R.id.rb_mf_collection:
                        commentsTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        collectionTab.setTextColor(getResources().getColor(R.color.color_313c48));
                        reservationTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        pager.setCurrentItem(1);
                        selectedTab = 1;
                        break;
                    case R.id.rb_mf_reservation:
                        commentsTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        collectionTab.setTextColor(getResources().getColor(R.color.color_313c48));
                        reservationTab.setTextColor(getResources().getColor(R.color.color_cccccc));
                        pager.setCurrentItem(2);
                        selectedTab = 2;
                        break;
                }
            }
        });

        commentsTab.setOnClickListener(this);
        collectionTab.setOnClickListener(this);
        reservationTab.setOnClickListener(this);

        // These header widgets share one handler, onClick, which switches on the clicked view's
        // id.
        editImage.setOnClickListener(this);
        signInView.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);

        coinsText.setOnClickListener(this);
        expText.setOnClickListener(this);
        gradeView.setOnClickListener(this);

    }

    /**
     * Looks up every view used later; each cast must match the widget type in the layout or the
     * lookup throws ClassCastException.
     */
    private void bindViews(View view) {
        signInView = (TextView) view.findViewById(R.id.tv_mf_signin);
        coinsText = (TextView) view.findViewById(R.id.mine_wanbi);
        expText = (TextView) view.findViewById(R.id.mine_exp);
        gradeView = view.findViewById(R.id.mine_grade);
        usernameText = (TextView) view.findViewById(R.id.tv_mf_username);
        signatureText = (TextView) view.findViewById(R.id.tv_mf_signature);
        flagText = (TextView) view.findViewById(R.id.tv_mf_flag);

        focusLayout = (LinearLayout) view.findViewById(R.id.ll_mf_focus);
        fansLayout = (LinearLayout) view.findViewById(R.id.ll_mf_fans);
        fansCountText = (TextView) view.findViewById(R.id.tv_mf_fans);
        fansTipText = (TextView) view.findViewById(R.id.tv_mf_fanstip);
        focusCountText = (TextView) view.findViewById(R.id.tv_mf_focus);
        editImage = (ImageView) view.findViewById(R.id.iv_mf_edit);
        photoImage = (ImageView) view.findViewById(R.id.riv_mf_photo);
        tabGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        commentsTab = (RadioButton) view.findViewById(R.id.rb_mf_comments);
        collectionTab = (RadioButton) view.findViewById(R.id.rb_mf_collection);
        reservationTab = (RadioButton) view.findViewById(R.id.rb_mf_reservation);
        pager = (ViewPager) view.findViewById(R.id.vp_mf_pager);
        collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        contentLayout = (CoordinatorLayout) view.findViewById(R.id.collapsingToolbar);
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);

        retryText = (TextView) view.findViewById(R.id.tv_time_again);
        timeOutImage = (ImageView) view.findViewById(R.id.iv_time_out);
        timeOutText = (TextView) view.findViewById(R.id.tv_time_word);
        noContentLayout = view.findViewById(R.id.no_content_layout);
        // The retry panel's button is wired here rather than in setupListeners, so it responds
        // even before the other listeners are set.
        retryText.setOnClickListener(this);

        // The fragment itself receives page changes, driving onPageSelected.
        pager.addOnPageChangeListener(this);

    }


    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        // Both id and real_id carry the same stored user id; the token is whatever
        // refreshLoginState read from preferences.
        params.put("id", userId);
        params.put("real_id", userId);
        params.put("token", token);
        LogUtils.log("MineFragment", userId);
        // Asynchronous POST; the success path parses the profile and fills the header, and any
        // transport failure switches to the retry panel.
        OkHttpUtils.post()
                .url("https://api.gamebox.example/Public/app/index.php?service=User.Index")
                .params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.log("MineFragment", "" + response);
                        try {
                            BaseEntity infoEntity = new BaseEntity(response);
                            JSONObject jsonObject = infoEntity.getInfoObj();
                            // optString and optInt return "" or 0 when a key is absent, so a
                            // missing is_sign falls into the not-signed branch.
                            String fansNum = jsonObject.optString("fans");
                            String focusNum = jsonObject.optString("follows");
                            String newFansNum = jsonObject.optString("unread_fans");
                            int isSign = jsonObject.optInt("is_sign");
                            // getJSONArray and getJSONObject throw when their key is missing; the
                            // catch below then leaves every header view as it was.
                            JSONArray jsonArray = jsonObject.getJSONArray("user_info");
                            JSONObject levelObj = jsonObject.getJSONObject("grade_info");
                            String levelMin = levelObj.optString("min");
                            // Defaults to 0 when absent, giving "/1" in the experience line.
                            int levelMax = levelObj.optInt("max");
                            // A value of 1 shows the signed icon at 14dp; any other value shows
                            // the sign icon at 12dp. setBounds is required because
                            // setCompoundDrawables draws with the drawable's own bounds.
                            if (isSign == 1) {
                                Drawable drawable = getResources().getDrawable(R.mipmap.mine_signed);
                                int len = DensityUtil.dp2px(JApplication.getInstance(), 14);
                                drawable.setBounds(0, 0, len, len);
                                signInView.setCompoundDrawables(drawable, null, null, null);
                                signInView.setText("已签到");
                            } else {
                                Drawable drawable = getResources().getDrawable(R.mipmap.sign_press);
                                int len = DensityUtil.dp2px(JApplication.getInstance(), 12);
                                drawable.setBounds(0, 0, len, len);
                                signInView.setCompoundDrawables(drawable, null, null, null);
                                signInView.setText("签到");
                            }

                            Gson gson = new Gson();
                            // Gson maps the array into a list, but only its first element is used.
                            List<UserInfoBean> userInfoBeans = gson.fromJson(jsonArray.toString(), new TypeToken<List<UserInfoBean>>() {
                            }.getType());
                            // An empty array leaves the header unchanged and keeps userInfo from
                            // any earlier load.
                            if (userInfoBeans != null && userInfoBeans.size() > 0) {
                                userInfo = userInfoBeans.get(0);
                                LogUtils.log("MineFragment", userInfo.toString());
                                coverUrl = userInfo.getCover();
                                birthday = userInfo.getBirthday();
                                signature = userInfo.getSignature();
                                username = userInfo.getUsername();

                                signatureText.setText(signature);
                                usernameText.setText(username);
                                fansCountText.setText(fansNum);
                                focusCountText.setText(focusNum);
                                // Appending "" yields a String, so the CharSequence overload of
                                // setText is used rather than the resource-id one.
                                flagText.setText(userInfo.getGrade() + "");
                                String playCurrency = String.valueOf(userInfo.getPlay_currency());
                                String wanbi = "我的玩币：" + playCurrency;
                                SpannableString wanbiSpan = new SpannableString(wanbi);
                                // The span starts after the prefix so only the number is colored;
                                // e.g. a balance of 120 gives a text of eight characters, and the
                                // span covers characters 5 to 8.
                                int start = "我的玩币：".length();
                                wanbiSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_74b5fe)),
                                        start, wanbiSpan.length(),
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                // The white base color applies to the prefix; the span overrides
                                // it for the number.
                                coinsText.setTextColor(Color.WHITE);
                                coinsText.setText(wanbiSpan);

                                // Builds the play_currency value, a slash, then levelMax plus one;
                                // e.g. a balance of 120 and a max of 499 give "120/500" after the
                                // six-character prefix.
                                String currentExp = String.valueOf(userInfo.getPlay_currency() + "/" + (levelMax + 1));
                                String ex = "我的经验值：" + currentExp;
                                SpannableString exSpan = new SpannableString(ex);
                                exSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_74b5fe)),
                                        "我的经验值：".length(), exSpan.length(),
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                expText.setTextColor(Color.WHITE);
                                expText.setText(exSpan);


                                // "" is what optString returns for a missing unread_fans key, so a
                                // missing key also hides the badge.
                                if (newFansNum.equals("0") || newFansNum.equals("")) {
                                    fansTipText.setVisibility(View.GONE);
                                } else {
                                    fansTipText.setVisibility(View.VISIBLE);
                                    fansTipText.setText(newFansNum);
                                }
                                // Stores the name under login_data so other screens can read it
                                // from preferences.
                                SharedPrefsUtils.putPreference(JApplication.getInstance(), "login_data", "login_name", username);
                                if (coverUrl != null) {
                                    // A value not containing "http" is taken as relative; e.g.
                                    // "/upload/a.jpg" becomes ApiConfig.BASE_URL followed by that
                                    // path.
                                    String coverFullUrl = coverUrl.contains("http") ? coverUrl : ApiConfig.BASE_URL + coverUrl;
                                    Glide.with(JApplication.getInstance())
                                            .load(coverFullUrl)
                                            .asBitmap()
                                            .error(R.mipmap.logo_photo_)
                                            .placeholder(R.mipmap.logo_photo_)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(photoImage);
                                    // Caching the raw cover path lets the next refreshLoginState
                                    // show the avatar before this request returns.
                                    SharedPrefsUtils.putPreference(JApplication.getInstance(), "login_data", "user_pic", coverUrl);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any request failure replaces the content with the retry panel, whose
                        // button then reloads.
                        showNetworkError();
                    }


                });
    }


    /**
     * Required by OnPageChangeListener; scroll progress needs no handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Mirrors a swipe onto the radio tabs so the checked button, its text color and selectedTab
     * match the visible page.
     */
    @Override
    public void onPageSelected(int position) {

        // Positions other than 0 and 1 all fall to the last branch, which selects the reservation
        // tab.
        if (position == 0) {
            selectedTab = 0;
            commentsTab.setChecked(true);
            collectionTab.setChecked(false);
            reservationTab.setChecked(false);
            commentsTab.setTextColor(getResources().getColor(R.color.color_313c48));
            collectionTab.setTextColor(getResources().getColor(R.color.color_cccccc));
            reservationTab.setTextColor(getResources().getColor(R.color.color_cccccc));
        } else if (position == 1) {
            selectedTab = 1;
            commentsTab.setChecked(false);
            reservationTab.setChecked(false);
            collectionTab.setChecked(true);
            commentsTab.setTextColor(getResources().getColor(R.color.color_cccccc));
            reservationTab.setTextColor(getResources().getColor(R.color.color_cccccc));
            collectionTab.setTextColor(getResources().getColor(R.color.color_313c48));
        } else {
            selectedTab = 2;
            commentsTab.setChecked(false);
            collectionTab.setChecked(false);
            reservationTab.setChecked(true);
            commentsTab.setTextColor(getResources().getColor(R.color.color_cccccc));
            collectionTab.setTextColor(getResources().getColor(R.color.color_cccccc));
            reservationTab.setTextColor(getResources().getColor(R.color.color_313c48));
        }

    }

    /**
     * Required by OnPageChangeListener; scroll state changes are not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {


    }

    /**
     * Dispatches every click registered with this fragment by view id; ids with no case do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the unread badge at once, then opens the friend list with type "0"; the
            // following row opens the same screen with type "1". Both pass the stored user id
            // under "ID".
            case R.id.ll_mf_fans:
                fansTipText.setVisibility(View.GONE);
                Intent intent01 = new Intent(getActivity(), MyFriendsActivity.class);
                intent01.putExtra("type", "0");
                intent01.putExtra("ID", userId);
                startActivity(intent01);
                break;
            case R.id.ll_mf_focus:
                Intent intent = new Intent(getActivity(), MyFriendsActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("ID", userId);
                startActivity(intent);
                break;
            case R.id.iv_toolbar_notifi://消息中心
                Intent intent2 = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent2);
                break;
            case R.id.iv_toolbar_settting:
                Intent intent1 = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_mf_signin:
                Intent intent3 = new Intent(getActivity(), SignInActivity.class);
                startActivity(intent3);
                break;

            // The coin line opens the same sign-in screen as the sign-in button.
            case R.id.mine_wanbi:
                Intent intent4 = new Intent(context, SignInActivity.class);
                startActivity(intent4);
                break;
            // Experience and grade fall through to one branch that opens the level screen.
            case R.id.mine_exp:
            case R.id.mine_grade:
                Intent intent5 = new Intent(context, LevelActivity.class);
                startActivity(intent5);
                break;
            // Passes whatever profile values the last load cached; each is null if no load has
            // succeeded since the last logout.
            case R.id.iv_mf_edit:
                Intent intent6 = new Intent(getActivity(), EditDataActivity.class);
                intent6.putExtra("iconUrl", coverUrl);
                intent6.putExtra("personBirthday", birthday);
                String phone = userInfo == null ? null : userInfo.getMobile();
                intent6.putExtra("phone", phone);
                intent6.putExtra("username", username);
                intent6.putExtra("signature", signature);
                startActivity(intent6);
                break;
            case R.id.tv_time_again:
                // showNetworkError sets this exact text, so a tap after a network error reloads;
                // after the logged-out prompt the text differs and the tap opens login instead.
                if (retryText.getText().toString().equals("点击重试")) {
                    refreshLoginState();
                } else {
                    Intent intent7 = new Intent(context, LoginOrRegisterActivity.class);
                    startActivity(intent7);
                }
                break;
        }

    }


    /**
     * Runs on every onResume and on retry; decides between the network-error panel, the logged-in
     * content and the login prompt.
     */
    private void refreshLoginState() {
        // When offline, preferences are not read and the previous userId and token are kept.
        if (!NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
            showNetworkError();
        } else {
            // Preferences return "" when nothing is stored, so a fresh install takes the
            // logged-out branch below.
            userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            token = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");
            LogUtils.log("MineFragment", userId + "++");
            // Trace: a stored id "42" with token "abc" enters; an empty token leads to the login
            // prompt whatever the id.
            if (userId != null && (!userId.equals("") || token != null) && !token.equals("")) {
                noContentLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                LogUtils.log("MineFragment", userId + "==这里=");
                // Each child gets the id before the pager is moved, so the restored page has it
                // when it loads.
                commentsFragment.setUserId(userId);
                collectionFragment.setUserId(userId);
                reservationFragment.setUserId(userId);
                // Restores the tab the user last had, which survives resumes because selectedTab
                // is a field.
                pager.setCurrentItem(selectedTab);
                // Shows the cached avatar at once; the fresh cover arrives later through
                // loadUserInfo.
                String iconUrl = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_pic", "");
                if (iconUrl != null) {
                    iconUrl = iconUrl.contains("http") ? iconUrl : ApiConfig.BASE_URL + iconUrl;
                    Glide.with(JApplication.getInstance())
                            .load(iconUrl)
                            .asBitmap()
                            .error(R.mipmap.logo_photo_)
                            .placeholder(R.mipmap.logo_photo_)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(photoImage);

                }
                loadUserInfo();

            } else {
                // Logged-out path: clears the cached profile so the edit screen and later reads do
                // not see the previous user, and resets to the first tab.
                noContentLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                coverUrl = null;
                userInfo = null;
                signature = null;
                username = null;
                birthday = null;
                selectedTab = 0;
                // Login-prompt styling: grey background and an 84x90dp image; the button text set
                // below makes onClick open the login screen.
                noContentLayout.setBackgroundColor(getResources().getColor(R.color.color_eeeeee));
                ViewGroup.LayoutParams params = timeOutImage.getLayoutParams();
                params.width = DensityUtil.dp2px(JApplication.getInstance(), 84);
                params.height = DensityUtil.dp2px(JApplication.getInstance(), 90);
                timeOutImage.setLayoutParams(params);
                timeOutImage.setImageResource(R.mipmap.mine_nocontent);
                timeOutText.setText("登录后才可使用该功能哦");
                retryText.setText("去登录");
            }
        }
    }

    /**
     * Refreshing on every resume lets a login or logout done in another activity show up when the
     * user returns here.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log("MineFragment", "onResume");
        refreshLoginState();

    }

    /**
     * Network-error styling: white background and a 115x87dp image; the button text set here is
     * the value onClick compares against to trigger a reload.
     */
    private void showNetworkError() {
        noContentLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        noContentLayout.setBackgroundColor(getResources().getColor(R.color.white));
        ViewGroup.LayoutParams params = timeOutImage.getLayoutParams();
        params.width = DensityUtil.dp2px(JApplication.getInstance(), 115);
        params.height = DensityUtil.dp2px(JApplication.getInstance(), 87);
        timeOutImage.setLayoutParams(params);
        timeOutImage.setImageResource(R.mipmap.time_out_bg);
        timeOutText.setText(R.string.no_net_text);
        retryText.setText("点击重试");
    }

    /**
     * Header states used by setupAppBar to post its EventBus events only on a change of state.
     */
    private enum AppBarState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }
}
