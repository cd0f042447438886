/*
 * Hosts the app's main screen: a four-page pager with a bottom radio-button tab bar, and a toolbar
 * whose icons, background and badges change with the selected page. Checking a tab moves the
 * pager, and a page change checks its tab, so both paths end in onPageSelected. That method keeps
 * the toolbar, the tab colours and the shared currentTab in step. Touch moves seen in
 * dispatchTouchEvent slide the tab bar out and back, using two animations built on the first
 * touch. onCreate wires listeners, the event bus and startup network calls, which onDestroy
 * undoes, and onResume refreshes badges, the running-download count and the avatar.
 */
package com.evnorix.box.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.SectionsPagerAdapter;
import com.evnorix.box.api.AppStatistics;
import com.evnorix.box.api.InitParameter;
import com.evnorix.box.api.NoticeCount;
import com.evnorix.box.api.VersionUpdate;
import com.evnorix.box.callback.PushMessageListener;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.config.ChannelConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.RequestSuccessEvent;
import com.evnorix.box.fragment.ClassFragment;
import com.evnorix.box.fragment.MineFragment;
import com.evnorix.box.fragment.RankFragment;
import com.evnorix.box.fragment.RecommendFragment;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.RoundImageView;
import com.evnorix.filedownloader.DownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.utils.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PushMessageListener {

    private String TAG = "MainActivity==";
    private FrameLayout downloadLayout;
    private TextView downloadCountText;
    private RoundImageView userAvatar;
    private RelativeLayout searchLayout;
    private ImageView messageIcon, settingIcon;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private RadioGroup tabRadioGroup;
    private RadioButton recommendTab, rankTab, classTab, mineTab;
    private TextView headshotMsgCount, msgCountText, keywordsText;
    /**
     * Index of the last page selected, 0 to 3, kept for the badge updates in onPageSelected and
     * onResume.
     */
    private int currentTab;
    private NoticeCount badgeHelper;
    private Toolbar toolbar;
    /**
     * Time of the press that started the current back-press pair; together with backPressCount it
     * drives the two-press exit in onKeyDown.
     */
    private long lastBackPressTime;
    /**
     * Number of back presses in the current pair: 1 after the first press, and set back to 1 when
     * the second press comes 2000 ms or more later.
     */
    private int backPressCount;
    /**
     * Remembers the last toolbar colour event, which onPageSelected reads when showing the last
     * page. It starts true, so that page uses the image background until a "changnormalcolor" event
     * arrives.
     */
    private Boolean specialColorToolbar = true;
    //导航栏显示隐藏动画相关
    private TranslateAnimation hideAnimation, showAnimation;
    /**
     * Raw screen Y values in pixels. lastTouchY is the previous move position and currentTouchY
     * the newest. anchorY is where the current direction of travel began, or where the last hide
     * or show threshold was crossed.
     */
    private float lastTouchY, currentTouchY, anchorY;
    /**
     * movingDown and movingUp record the previous direction, so a reversal resets anchorY; both
     * start true so the first move either way sets it. needInitAnimation defers building the
     * animations to the first touch, and animationIdle blocks a new slide until the running one
     * ends.
     */
    private boolean movingDown = true, movingUp = true, needInitAnimation = true, animationIdle = true;

    /**
     * Binds the toolbar, tab bar and pager views; it must run before bindListeners and
     * loadSearchKeywords, which use these fields.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        tabRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        recommendTab = (RadioButton) findViewById(R.id.id_tab_recommend);
        rankTab = (RadioButton) findViewById(R.id.id_tab_rank);
        classTab = (RadioButton) findViewById(R.id.id_tab_class);
        mineTab = (RadioButton) findViewById(R.id.id_tab_mine);
        userAvatar = (RoundImageView) findViewById(R.id.iv_toolbar_user);
        downloadLayout = (FrameLayout) findViewById(R.id.fl_toolbar_download);
        keywordsText = (TextView) findViewById(R.id.tv_toolbar_keywords);
        downloadCountText = (TextView) findViewById(R.id.tv_toolbar_downloadcount);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_ma_search);
        settingIcon = (ImageView) findViewById(R.id.iv_toolbar_settting);
        headshotMsgCount = (TextView) findViewById(R.id.custom_toolbar_tv_headshot_msg_count);
        msgCountText = (TextView) findViewById(R.id.custom_toolbar_tv_msg_count);
        messageIcon = (ImageView) findViewById(R.id.iv_toolbar_notifi);

        //设置透明度
        tabRadioGroup.setAlpha(0.9f);
        initViewPager();
    }

    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // List order fixes page indices 0 to 3, which the radio group listener, onPageSelected and
        // the avatar click all rely on. The offscreen limit of 3 set below keeps all four fragments
        // alive, so switching tabs does not recreate them.
        fragments = new ArrayList<>();
        fragments.add(new RecommendFragment());
        fragments.add(new RankFragment());
        fragments.add(new ClassFragment());
        fragments.add(new MineFragment());
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The activity itself receives page changes, so swipes as well as tab checks reach
        // onPageSelected.
        viewPager.addOnPageChangeListener(this);
        //设置默认页面
        viewPager.setCurrentItem(0);
        //设置预加载的页面数
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * 加载搜索关键词
     */
    private void loadSearchKeywords() {
        // Sends the stored user id and token only when the login flag is true; a guest posts an
        // empty form.
        Map<String, String> params = new HashMap<>();
        if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        }
        // Tagged "search" so onDestroy can cancel a request still in flight when the activity goes
        // away.
        OkHttpUtils.post().url("https://api.app.example/Public/app/index.php?service=Search.GetSearch")
                .tag("search").params(params).build().execute(new StringCallback() {
            // Failures are ignored, so the keyword hint keeps whatever text it already had.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // The reply has two levels of status. The top-level ret must equal
                // BaseEntity.RET_SUCCESS and data.code must equal BaseEntity.CODE_SUCCESS before
                // info.tui_keywords is shown. A failed ret shows the server msg as a toast; a
                // failed code changes nothing. A missing data or info object throws JSONException,
                // which is only printed.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == BaseEntity.RET_SUCCESS) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int code = data.optInt("code");
                        if (code == BaseEntity.CODE_SUCCESS) {
                            JSONObject info = data.getJSONObject("info");
                            String keywords = info.optString("tui_keywords");
                            keywordsText.setText(keywords);
                        }
                    } else {
                        ToastUtils.showToastText(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindListeners() {
        // Checking a tab moves the pager, and onPageSelected checks the tab for a swiped page, so
        // each tab's radio id and its page index must match in both places.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.id_tab_recommend:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.id_tab_rank:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.id_tab_class:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.id_tab_mine:
                        viewPager.setCurrentItem(3);
                        break;
                }
            }
        });
        // The tab buttons are also sent to onClick, which has no case for them, so the check
        // listener above does the switching.
        recommendTab.setOnClickListener(this);
        rankTab.setOnClickListener(this);
        classTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        keywordsText.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        messageIcon.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
    }

    @Override
    public void onPageSelected(int tabIndex) {
        // The index is stored before the badge update so that update receives the newly shown
        // page.
        currentTab = tabIndex;
        if (badgeHelper != null) {
            badgeHelper.updateNoticeBadge(headshotMsgCount, msgCountText, currentTab);
        }

        // Resets the toolbar to its default look for pages 0 to 2; the final branch then overrides
        // these settings for the last page.
        toolbar.setBackgroundResource(R.color.colorPrimary);
        settingIcon.setVisibility(View.GONE);
        messageIcon.setVisibility(View.GONE);
        userAvatar.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        if (tabIndex == 0) {
            // setChecked fires the check listener, which asks the pager for the page it already
            // shows. The selected tab's text takes color_596068 and the other three take
            // color_959891; each branch follows this pattern.
            recommendTab.setChecked(true);
            recommendTab.setTextColor(getResources().getColor(R.color.color_596068));
            rankTab.setTextColor(getResources().getColor(R.color.color_959891));
            classTab.setTextColor(getResources().getColor(R.color.color_959891));
            mineTab.setTextColor(getResources().getColor(R.color.color_959891));
        } else if (tabIndex == 1) {
            rankTab.setChecked(true);
            recommendTab.setTextColor(getResources().getColor(R.color.color_959891));
            rankTab.setTextColor(getResources().getColor(R.color.color_596068));
            classTab.setTextColor(getResources().getColor(R.color.color_959891));
            mineTab.setTextColor(getResources().getColor(R.color.color_959891));
        } else if (tabIndex == 2) {
            classTab.setChecked(true);
            recommendTab.setTextColor(getResources().getColor(R.color.color_959891));
            rankTab.setTextColor(getResources().getColor(R.color.color_959891));
            classTab.setTextColor(getResources().getColor(R.color.color_596068));
            mineTab.setTextColor(getResources().getColor(R.color.color_959891));
        } else {
            // Any index other than 0 to 2 lands here, which with four fragments means page 3.
            mineTab.setChecked(true);
            recommendTab.setTextColor(getResources().getColor(R.color.color_959891));
            rankTab.setTextColor(getResources().getColor(R.color.color_959891));
            classTab.setTextColor(getResources().getColor(R.color.color_959891));
            mineTab.setTextColor(getResources().getColor(R.color.color_596068));
            // Only this branch reads the flag, so an event that fired while another page was
            // showing takes effect when this page is reached.
            if (specialColorToolbar) {
                toolbar.setBackgroundResource(R.mipmap.mine_top_bg2);
            } else {
                toolbar.setBackgroundResource(R.color.colorPrimary);
            }
            settingIcon.setVisibility(View.VISIBLE);
            messageIcon.setVisibility(View.VISIBLE);
            // The toolbar message count is hidden here, after the badge update at the top of the
            // method has run.
            msgCountText.setVisibility(View.INVISIBLE);

            // On this page the avatar, download and search items make way for the settings and
            // message icons.
            userAvatar.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 滑动更新导航栏的状态
     */
    private void initTabAnimations() {
        // Both slides move the tab bar by its own height over 300 ms. The height is read at this
        // point, which is why the call waits for the first touch, by which time the view has been
        // laid out.
        hideAnimation = new TranslateAnimation(0, 0, 0, tabRadioGroup.getHeight());
        hideAnimation.setDuration(300);

        showAnimation = new TranslateAnimation(0, 0, tabRadioGroup.getHeight(), 0);
        showAnimation.setDuration(300);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A translate animation does not move the view's layout position, so the bar would
                // snap back when the slide ends; setting it invisible keeps it out of sight, and
                // animationIdle is set so the next slide may start.
                tabRadioGroup.setVisibility(View.INVISIBLE);
                animationIdle = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting VISIBLE lets the visibility checks in dispatchTouchEvent and onResume
                // treat the bar as shown again, which allows the next hide.
                tabRadioGroup.setVisibility(View.VISIBLE);
                animationIdle = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 滑动监听底部tab显示、隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Animations are built once, on the first touch.
                if (needInitAnimation) {
                    initTabAnimations();
                    needInitAnimation = false;
                }
                lastTouchY = ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                currentTouchY = ev.getRawY();
                if (currentTouchY < lastTouchY) {   //Moving up
                    lastTouchY = currentTouchY;
                    movingUp = true;
                    // The first move up after moving down sets the anchor here. Example: anchor
                    // 800 and finger at 690 give 800 - 690 = 110 > 100, so the bar hides and the
                    // anchor moves to 690; a further 100 px is then needed before the test passes
                    // again.
                    if (movingDown) {
                        anchorY = ev.getRawY();
                        movingDown = false;
                    }
                    if ((anchorY - lastTouchY) > 100) {
                        // animationIdle stops a second slide from overlapping the first, and the
                        // visibility check stops hiding a bar that is already hidden.
                        if (animationIdle && tabRadioGroup.getVisibility() == View.VISIBLE) {
                            animationIdle = false;
                            tabRadioGroup.startAnimation(hideAnimation);
                            hideAnimation.startNow();
                        }
                        anchorY = lastTouchY;
                    }

                } else {    //Moving down
                    lastTouchY = currentTouchY;
                    movingDown = true;
                    if (movingUp) {
                        anchorY = ev.getRawY();
                        movingUp = false;
                    }
                    // Showing needs only 50 px. Example: anchor 400 and finger at 460 give 60 >
                    // 50, so an invisible bar slides back in.
                    if ((lastTouchY - anchorY) > 50) {
                        if (animationIdle && tabRadioGroup.getVisibility() == View.INVISIBLE) {
                            animationIdle = false;
                            tabRadioGroup.startAnimation(showAnimation);
                            showAnimation.startNow();
                        }
                        anchorY = lastTouchY;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Zeroing ends the gesture; the next ACTION_DOWN sets a fresh start point.
                lastTouchY = 0;
                currentTouchY = 0;
                break;
        }
        // The event is always passed on, so sliding the tab bar never keeps the pager or fragments
        // from getting the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A logged-in user with the avatar badge showing goes to messages and the badge is
            // hidden; with no badge the avatar opens page 3. A guest goes to login.
            case R.id.iv_toolbar_user:
                if ((boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
                    if (headshotMsgCount.getVisibility() == View.VISIBLE) {
                        Intent intent = new Intent(this, MessageActivity.class);
                        startActivity(intent);
                        headshotMsgCount.setVisibility(View.INVISIBLE);
                    } else {
                        viewPager.setCurrentItem(3);
                    }
                } else {
                    startActivity(new Intent(this, LoginOrRegisterActivity.class));
                }
                break;
            case R.id.tv_toolbar_keywords:
            case R.id.rl_ma_search:
                Intent intent1 = new Intent(this, SearchActivity.class);
                startActivity(intent1);
                break;
            case R.id.iv_toolbar_notifi:
                //跳转到消息通知界面
                Intent intent = new Intent(this, MessageActivity.class);
                startActivity(intent);
                // Hides the toolbar count on opening messages; onResume calls the badge update for
                // this view again later.
                msgCountText.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_toolbar_settting:
                //跳转到设置界面
                Intent intent2 = new Intent(this, SettingActivity.class);
                startActivity(intent2);
                break;
            case R.id.fl_toolbar_download:
                //跳转到下载界面
                Intent intent3 = new Intent(this, DownManageActivity.class);
                startActivity(intent3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Push start-up and the started flag come first; onDestroy clears the flag again.
        PushAgent.getInstance(this).onAppStart();
        JApplication.getInstance().setStarted(true);
        // Prefixing "" turns a missing extra into the text "null", which matches neither class
        // name, so a normal launch opens no detail screen. A launch naming a detail activity opens
        // it on top of this screen, passing its id extra along.
        String classname = "" + getIntent().getStringExtra("whichActivity");
        if (classname.equals(ArticleDetailsActivity.class.getName())) {
            Intent intent = new Intent();
            intent.setClass(this, ArticleDetailsActivity.class);
            intent.putExtra("articleId", getIntent().getStringExtra("articleId"));
            startActivity(intent);
        } else if (classname.equals(ApkDetailAcitivty.class.getName())) {
            Intent intent = new Intent();
            intent.setClass(this, ApkDetailAcitivty.class);
            intent.putExtra("game_id", getIntent().getStringExtra("game_id"));
            startActivity(intent);
        }

        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The channel comes from the UMENG_CHANNEL manifest metadata and is stored in
            // ChannelConfig for other classes; concatenating "" turns the metadata object into
            // text.
            ChannelConfig.channel = appInfo.metaData.get("UMENG_CHANNEL") + "";
            Log.i(TAG, "渠道id==" + ChannelConfig.channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.log(TAG, "exception==" + e.getMessage());
        }

        // The badge helper is created before the views, so every later badge update finds it.
        badgeHelper = new NoticeCount();
        new AppStatistics().countInstall(this);
        new InitParameter();
        new VersionUpdate(this);
        // Both registrations are undone in onDestroy; the event bus registration is what delivers
        // RequestSuccessEvent to onEventMainThread.
        JApplication.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        // Views are bound before loadSearchKeywords, whose callback writes keywordsText, and
        // before bindListeners, which attaches to them.
        initViews();
        //加载搜索关键词
        loadSearchKeywords();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and cancels the tagged keyword request, so its
        // callback does not write to this finished activity's views.
        JApplication.getInstance().setStarted(false);
        JApplication.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        OkHttpUtils.getInstance().cancelTag("search");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log(TAG, "MainActivity==onResume==");
        //更新消息提醒角标
        if (badgeHelper != null) {
            // Refreshes the badges each time the screen comes back, for example on returning from
            // MessageActivity.
            badgeHelper.updateNoticeBadge(headshotMsgCount, msgCountText, currentTab);
        }
        MobclickAgent.onResume(MainActivity.this);
        //下载数量
        int isRunningCount = DownloadManager.getInstance().getRunningCount();
        // The count badge shows only while at least one download runs: 3 running shows "3", and 0
        // hides the badge.
        if (isRunningCount > 0) {
            downloadCountText.setVisibility(View.VISIBLE);
            downloadCountText.setText(isRunningCount + "");
        } else {
            downloadCountText.setVisibility(View.INVISIBLE);
        }

        String userAvatarUrl = (String) SharedPrefsUtils.getPreference(MainActivity.this, "login_data", "user_pic", "");
        // A stored value containing "http" is loaded as is; any other value is treated as a path
        // under ApiConfig.IMAGE_BASE_URL. The logo image covers both loading and failure.
        if (userAvatarUrl != null && userAvatarUrl.contains("http")) {
            Glide.with(JApplication.getInstance()).load(userAvatarUrl).asBitmap().placeholder(R.mipmap.logo_photo_).error(R.mipmap.logo_photo_).diskCacheStrategy(DiskCacheStrategy.ALL).into(userAvatar);
        } else {
            Glide.with(JApplication.getInstance()).load(ApiConfig.IMAGE_BASE_URL + userAvatarUrl).asBitmap().placeholder(R.mipmap.logo_photo_).error(R.mipmap.logo_photo_).diskCacheStrategy(DiskCacheStrategy.ALL).into(userAvatar);
        }

        // If a swipe left the tab bar hidden, it slides back in when the screen returns.
        // showAnimation exists here, because the bar only turns invisible at the end of
        // hideAnimation, and that needs initTabAnimations to have run.
        if (animationIdle && tabRadioGroup.getVisibility() == View.INVISIBLE) {
            animationIdle = false;
            tabRadioGroup.startAnimation(showAnimation);
            showAnimation.startNow();
        }
    }

    //根据事件切换标题栏背景
    @Subscribe
    public void onEventMainThread(RequestSuccessEvent event) {
        // Changes the toolbar at once, whatever page is shown, and records the choice for
        // onPageSelected. Other messages are ignored.
        if (event.getMsg().equals("changspecialcolor")) {
            toolbar.setBackgroundResource(R.mipmap.mine_top_bg2);
            specialColorToolbar = true;
        } else if (event.getMsg().equals("changnormalcolor")) {
            toolbar.setBackgroundResource(R.color.colorPrimary);
            specialColorToolbar = false;
        }
    }

    /**
     * 退出程序的逻辑处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms to leave. Example: presses at 0 ms and 1500 ms
        // finish the activity. Presses at 0 ms and 2500 ms restart the count at the second press,
        // which shows the prompt toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressCount++;
            if (1 == backPressCount) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), "再按一下返回键退出程序！", Toast.LENGTH_SHORT).show();
                // Returning true consumes the first press, so the activity stays open.
                return true;
            } else if (2 == backPressCount) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackPressTime >= 2000) {
                    backPressCount = 1;
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(getApplicationContext(), "再按一下返回键退出程序！", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    //退出app
                    if (null != showAnimation) {
                        showAnimation.cancel();
                    }
                    if (null != hideAnimation) {
                        hideAnimation.cancel();
                    }
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onMessageReceived(UMessage msg) {
        // Push messages are only logged here.
        LogUtils.log(TAG, "getNotificationMsg==" + msg);
    }
}
