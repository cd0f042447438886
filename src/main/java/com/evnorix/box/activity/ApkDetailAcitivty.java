/*
 * Shows one game's detail screen: the header fills from a server detail request, and the body is a
 * two-page ViewPager for details and comments. A bottom download bar appears only while the app
 * bar is collapsed. The download button has three modes, chosen by the server's action type:
 * reserve, open an external link, or download through DownloadManager. Download callbacks are
 * matched to this game by comparing the event's expand id with the numeric gameId. The shared
 * downloadInfo and downLoadData fields let the callbacks, onResume and the click handler agree on
 * which style each progress view shows. Sharing goes through the share SDK from a bottom dialog.
 */
package com.evnorix.box.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.adapter.SectionsPagerAdapter;
import com.evnorix.box.api.AppStatistics;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.ApkDetailEntity;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.DownLoadDataBean;
import com.evnorix.box.entity.RequestSuccessEvent;
import com.evnorix.box.fragment.ApkDetailFragment;
import com.evnorix.box.fragment.ApkTalkFragment;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.NetworkUtils;
import com.evnorix.box.utils.RoundCornerTransformation;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.CleanCacheDialog;
import com.evnorix.box.widget.DownProgressView;
import com.evnorix.box.widget.RoundImageView;
import com.evnorix.filedownloader.DownloadManager;
import com.evnorix.filedownloader.model.DownloadInfo;
import com.evnorix.filedownloader.task.DownloadEvent;
import com.evnorix.filedownloader.task.DownloadListener;
import com.evnorix.filedownloader.util.ApkInstaller;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏详情（下载）界面
 */
public class ApkDetailAcitivty extends BaseActivity implements ViewPager.OnPageChangeListener, DownloadListener {

    //下载状态
    private DownloadInfo downloadInfo;
    //下载进度
    private DownProgressView progressView;
    //网络
    private RelativeLayout timeContent;
    /**
     * Text and image of the placeholder panel, rewritten by the retry click and by a failed detail
     * request to tell the two failures apart.
     */
    private TextView timeOutText;
    private ImageView timeOutImage;
    private TextView timeAgainText;
    private LinearLayout contentLayout;
    //右侧布局
    private RelativeLayout rightLayout;
    //喜欢按钮
    private CheckBox likeCheckBox;
    //游戏名称
    private TextView nameText;
    //游戏大小
    private TextView sizeText;
    //游戏下载量
    private TextView downloadCountText;
    //游戏评分
    private RatingBar ratingBar;
    /**
     * Shows the raw score from the server, while ratingBar shows half of it.
     */
    private TextView ratingText;
    //游戏图片
    private RoundImageView photoImage;
    //Tag
    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    //详情和评论Tab
    private LinearLayout detailTab;
    private LinearLayout talkingTab;
    /**
     * Holds the comment count next to the comments tab; it is filled by loadDetail and incremented
     * by the EventBus handler.
     */
    private TextView tipText;
    //下载按钮
    private Button downloadButton;
    //动态改变游戏详情和评论字体颜色
    private TextView talkTabText;
    private TextView detailTabText;
    //滑动indicator
    private View detailIndicator;
    private View talkingIndicator;
    //浮动按钮
    private FloatingActionButton floatingButton;
    //Fragment集合
    private List<Fragment> fragments;
    //viewPager适配器
    private SectionsPagerAdapter pagerAdapter;
    //viewPager布局
    private ViewPager viewPager;
    //游戏详情Fragment
    private ApkDetailFragment detailFragment;
    //评论Fragment
    private ApkTalkFragment talkFragment;
    //toolbar左侧按钮和标题
    private RelativeLayout backLayout;
    private TextView toolbarName;
    //toolbar右侧按钮
    private ImageView shareImage;
    //toolbar以下的整个代码View
    private LinearLayout viewContainer;
    //底部下载布局
    private LinearLayout downLayout;
    //折叠状态监听
    private AppBarLayout appBar;
    //不滑动下载布局上的控件
    private DownProgressView tabProgressView;
    /**
     * Twins of progressView and downloadButton placed in the bottom bar; every state change is
     * applied to both pairs so the two bars never disagree.
     */
    private Button tabDownloadButton;
    private View lineView;
    //当前fragment
    public int currentTab;

    //游戏ID
    private String gameId;
    //游戏名称
    private String gameName = "";
    //游戏图片地址
    private String gamePhotoPath;
    /**
     * Full image URL used as the share thumbnail; it stays empty until the detail response
     * arrives, so a share before that has no thumbnail address.
     */
    private String gamePhotoUrl = "";
    //下载文本（下载、安裝）
    private String actionText;
    //应用描述
    private String describe = "";
    //评论数
    private int commentsCount;
    /**
     * Server action type: 1 means reserve, 2 means open a link and 3 means download.
     * updateDownloadState reads it to pick the button mode when no download record exists.
     */
    private int actionType;
    /**
     * Reservation flag from the server, 0 or 1, kept in step with the button label by
     * requestAppointment so a later redraw shows the right label.
     */
    private int appointmentStatus;
    //日志过滤
    private String logTag = "ApkDetailAcitivty";

    /**
     * Loading dialog opened by each share option; it is reassigned on every tap and closed by
     * dismissProgress from shareListener or when the target app is missing.
     */
    private ProgressDialog progressDialog;

    /**
     * Created eagerly so a click before the detail response reads default values instead of a
     * null; loadDetail replaces it with the server's download data.
     */
    private DownLoadDataBean downLoadData = new DownLoadDataBean();

    /**
     * Dims the area behind the window to 70% over a transparent background, inflates the layout
     * and registers for EventBus events; onDestroy unregisters.
     */
    @Override
    protected void setLayout() {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.7f;
        window.setBackgroundDrawableResource(R.color.trans);
        window.setAttributes(params);
        setContentView(R.layout.activity_apkdetail);
        EventBus.getDefault().register(this);
    }

    /**
     * Binds every view field once; all later methods assume these lookups have already run.
     */
    @Override
    protected void initViews() {
        talkTabText = findView(R.id.tv_ada_talk);
        detailTabText = findView(R.id.tv_ada_detail);
        detailIndicator = findView(R.id.v_ada_detail);
        talkingIndicator = findView(R.id.v_ada_talking);
        detailTab = findView(R.id.ll_ada_detail);
        talkingTab = findView(R.id.ll_ada_talking);
        tipText = findView(R.id.tv_ada_tip);
        backLayout = findView(R.id.rl_toolbar_back);
        viewContainer = findView(R.id.ll_ada_view);
        shareImage = findView(R.id.iv_toolbar_shear);
        toolbarName = findView(R.id.tv_toolbar_name);
        floatingButton = findView(R.id.fab_ada_float);
        downLayout = findView(R.id.ll_ada_down);
        appBar = findView(R.id.abl_ada_appbar);
        tabProgressView = findView(R.id.dpv_ada_progresstab);
        tabDownloadButton = findView(R.id.btn_ada_downtab);

        viewPager = findView(R.id.vp_ada_pager);

        photoImage = findView(R.id.riv_ada_photo);

        nameText = findView(R.id.tv_ada_name);
        tagText1 = findView(R.id.tv_ada_tag1);
        tagText2 = findView(R.id.tv_ada_tag2);
        tagText3 = findView(R.id.tv_ada_tag3);
        sizeText = findView(R.id.tv_ada_softsize);
        downloadCountText = findView(R.id.tv_ada_downloadcount);
        ratingText = findView(R.id.tv_ada_ratingscore);
        ratingBar = findView(R.id.rb_cra_Rating);
        likeCheckBox = findView(R.id.cb_ada_like);
        progressView = findView(R.id.dpv_ada_progress);
        downloadButton = findView(R.id.btn_ada_download);

        timeOutImage = findView(R.id.iv_time_out);
        timeOutText = findView(R.id.tv_time_word);
        timeContent = findView(R.id.rl_time_content);
        timeAgainText = findView(R.id.tv_time_again);

        contentLayout = findView(R.id.ll_ada_content);
        rightLayout = findView(R.id.rl_ada_right);
        lineView = findView(R.id.v_ada_line);
    }

    /**
     * Routes every clickable view to the single onClick switch, which dispatches on the view id.
     */
    @Override
    protected void initListeners() {
        floatingButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        progressView.setOnClickListener(this);
        tabProgressView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        tabDownloadButton.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        timeAgainText.setOnClickListener(this);
        likeCheckBox.setOnClickListener(this);
        detailTab.setOnClickListener(this);
        talkingTab.setOnClickListener(this);
    }

    /**
     * Reads the required "game_id" extra, which must parse as an int because download events and
     * DownloadManager lookups use Integer.parseInt(gameId). It then builds both pages, starts the
     * detail request when a network is present and hooks the app-bar state listener.
     */
    @Override
    protected void initData() {
        shareImage.setVisibility(View.VISIBLE);

        gameId = getIntent().getExtras().getString("game_id");

        setCurrentTab(0);

        fragments = new ArrayList<>();
        fragments.add(new ApkDetailFragment(gameId));
        fragments.add(new ApkTalkFragment(gameId));

        // Both fragments are built up front, and an offscreen limit of 2 keeps both pages alive
        // while the user swipes between them.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);

        // With no network the request is skipped and the placeholder panel replaces the content;
        // the retry text in onClick runs loadDetail later.
        if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
            loadDetail();
        } else {
            timeContent.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        //折叠时显示下方下载布局
        appBar.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                // The bottom download bar shows only when fully collapsed, since the header's own
                // download controls scroll away at that point; both expanded and partly scrolled
                // hide it.
                if (state == AppBarState.EXPANDED) {
                    downLayout.setVisibility(View.GONE);
                } else if (state == AppBarState.COLLAPSED) {
                    downLayout.setVisibility(View.VISIBLE);
                } else {
                    downLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    /**
     * Restyles the tab headers for the page index passed in: 0 highlights details and hides the
     * rating button, 1 highlights comments and shows the rating button. This also covers swipes,
     * which bypass the tab clicks in onClick.
     */
    @Override
    public void onPageSelected(int state) {
        if (state == 0) {
            detailIndicator.setBackgroundResource(R.color.color_3b8be7);
            detailTabText.setTextColor(getResources().getColor(R.color.color_2a2b36));
            talkTabText.setTextColor(getResources().getColor(R.color.color_909090));
            talkingIndicator.setBackgroundResource(R.color.transparent);
            tipText.setTextColor(getResources().getColor(R.color.color_909090));
            floatingButton.setVisibility(View.GONE);
        } else if (state == 1) {
            talkingIndicator.setBackgroundResource(R.color.color_3b8be7);
            detailIndicator.setBackgroundResource(R.color.transparent);
            talkTabText.setTextColor(getResources().getColor(R.color.color_2a2b36));
            detailTabText.setTextColor(getResources().getColor(R.color.color_909090));
            tipText.setTextColor(getResources().getColor(R.color.color_2a2b36));
            floatingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the pause in downloadInfo with status -2, which updateDownloadState also maps to
     * style 0, so a later redraw matches. It then switches both views to style 0, which the click
     * handler treats as resume.
     */
    @Override
    public void paused(DownloadEvent downloadEvent, int pendingSize, int totalSize) {
        // Events for other games are ignored; gameId must be numeric or this parse throws.
        if (downloadEvent.getExpandId() == Integer.parseInt(gameId)) {
            downloadInfo.setStatus((byte) -2);
            downloadInfo.setDownloadedBytes(downloadEvent.getSoFarBytes());
            downloadInfo.setTotalBytes(downloadEvent.getTotalBytes());
            tabProgressView.setStyle(0);
            tabProgressView.setProgress(DownloadManager.getInstance().calculateProgress(pendingSize, totalSize));
            progressView.setStyle(0);
            progressView.setProgress(DownloadManager.getInstance().calculateProgress(pendingSize, totalSize));
            LogUtils.log(logTag, "paused==" + downloadEvent.getExpandId() + "--expandName--" + downloadEvent.getExpandName() + ",url==" + downloadEvent.getUrl());
        }
    }

    /**
     * Marks the record with status 3 so a redraw lands in the in-progress branch, and shows style
     * 1 with the current progress; a tap on style 1 pauses the task.
     */
    @Override
    public void progress(DownloadEvent downloadEvent, int progress, int size) {
        if (downloadEvent.getExpandId() == Integer.parseInt(gameId)) {
            downloadInfo.setStatus((byte) 3);
            tabProgressView.setStyle(1);
            tabProgressView.setProgress(DownloadManager.getInstance().calculateProgress(progress, size));
            progressView.setStyle(1);
            progressView.setProgress(DownloadManager.getInstance().calculateProgress(progress, size));
            LogUtils.log(logTag, "progress======" + downloadEvent.getUrl() + "--expandName--" + downloadEvent.getExpandName() + "，当前===" + progress + ",总==" + size);
        }
    }

    /**
     * Builds a fresh downloadInfo from the event. Later callbacks and the install or open clicks
     * then have the file path, package name and id even if onResume found no record.
     */
    @Override
    public void pending(DownloadEvent downloadEvent, int progress, int size) {
        if (downloadEvent.getExpandId() == Integer.parseInt(gameId)) {
            progressView.setStyle(1);
            tabProgressView.setStyle(1);
            downloadInfo = new DownloadInfo();
            downloadInfo.setId(downloadEvent.getExpandId());
            downloadInfo.setUrl(downloadEvent.getUrl());
            downloadInfo.setFilePath(downloadEvent.getPath());
            downloadInfo.setStatus(downloadEvent.getStatus());
            downloadInfo.setDownloadedBytes(downloadEvent.getSoFarBytes());
            downloadInfo.setTotalBytes(downloadEvent.getTotalBytes());
            downloadInfo.setName(downloadEvent.getExpandName());
            downloadInfo.setIconUrl(downloadEvent.getExpandIcon());
            downloadInfo.setVersion(downloadEvent.getExpandVersion());
            downloadInfo.setPackageName(downloadEvent.getExpandPackage());
        }
        // This log runs for every game's pending event, not only this one.
        LogUtils.log(logTag, "pending======" + downloadEvent.getUrl() + "--expandName--" + downloadEvent.getExpandName() + ",ExpandId==" + downloadEvent.getExpandId());
    }

    /**
     * Marks the record failed with status -1 and returns both views to style 0 so a tap restarts
     * the download. A message containing "required space" gets its own toast; any other error gets
     * a generic one.
     */
    @Override
    public void error(DownloadEvent downloadEvent, Throwable throwable) {
        LogUtils.log(logTag, "error==" + downloadEvent.getExpandId() + "--expandName--" + downloadEvent.getExpandName() + ",url==" + downloadEvent.getUrl() + ",Throwable==" + throwable.getMessage());
        if (downloadEvent.getExpandId() == Integer.parseInt(gameId)) {
            downloadInfo.setStatus((byte) -1);
            downloadInfo.setDownloadedBytes(downloadEvent.getSoFarBytes());
            downloadInfo.setTotalBytes(downloadEvent.getTotalBytes());
            progressView.setStyle(0);
            tabProgressView.setStyle(0);
            if (throwable.getMessage() != null && throwable.getMessage().contains("required space")){
                ToastUtils.showToastText("内存不足，无法下载！");
            }else {
                ToastUtils.showToastText("哦，出错了");
            }
        }
    }

    /**
     * Status -3 matches the completed case in updateDownloadState, and style 3 makes a tap install
     * the file at downloadInfo's path.
     */
    @Override
    public void completed(DownloadEvent downloadEvent) {
        if (downloadEvent.getExpandId() == Integer.parseInt(gameId)) {
            downloadInfo.setStatus((byte) -3);
            downloadInfo.setPackageName(downloadEvent.getExpandPackage());
            tabProgressView.setStyle(3);
            progressView.setStyle(3);
            LogUtils.log(logTag, "completed==" + downloadEvent.getExpandId() + "--expandName--" + downloadEvent.getExpandName() + ",url==" + downloadEvent.getUrl() + ",path==" + downloadEvent.getPath());
        }
    }

    /**
     * Registers for download events and redraws from the manager's stored record every time the
     * screen returns. This picks up progress made while another screen was on top, and depends on
     * gameId set in initData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log(logTag, "onResume");
        DownloadManager.getInstance().addListener(this);
        downloadInfo = DownloadManager.getInstance().getDownloadInfo(Integer.parseInt(gameId));
        updateDownloadState(downloadInfo);
    }

    //动态更改当前界面以及其所属Fragment的内容
    @Override
    public void onClick(View view) {
        // Single dispatch for all clicks. The progress views act according to their current style,
        // the download buttons act according to the server action type, and the share icon builds
        // the share dialog.
        switch (view.getId()) {
            case R.id.ll_ada_talking:
                viewPager.setCurrentItem(1);
                floatingButton.setVisibility(View.VISIBLE);
                break;
            //游戏详情及评论Tab（游戏详情Fragment）
            case R.id.ll_ada_detail:
                viewPager.setCurrentItem(0);
                floatingButton.setVisibility(View.GONE);
                break;
            case R.id.dpv_ada_progresstab:
            case R.id.dpv_ada_progress:
                // The style drives the action: 0, 2 and 5 start or restart the task, 1 pauses it,
                // 3 installs the downloaded file and 4 opens the installed app by package name.
                switch (((DownProgressView) view).getStyle()) {
                    case 0:
                        startDownload();
                        break;
                    case 1:
                        if (downloadInfo != null) {
                            DownloadManager.getInstance().pause(Integer.parseInt(gameId));
                        }
                        break;
                    case 2:
                        startDownload();
                        break;
                    case 3:
                        if (downloadInfo != null) {
                            ApkInstaller.installApk(context, new File(downloadInfo.getFilePath()));
                        }
                        break;
                    case 4:
                        if (downloadInfo.getPackageName() != null && downloadInfo.getPackageName().length() > 0) {
                            ApkInstaller.openApp(context, downloadInfo.getPackageName());
                        }
                        break;
                    case 5:
                        startDownload();
                        break;
                }
                break;
            case R.id.btn_ada_download:
            case R.id.btn_ada_downtab:
                // Action type 1 is reservation. It requires login, and the button's own label
                // decides whether this reserves or cancels, so the label must always reflect
                // appointmentStatus.
                if (downLoadData.getA_type() == 1) {
                    if ((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {

                        if (downloadButton.getText().toString().equals("预约") || tabDownloadButton.getText().toString().equals("预约")) {
                            requestAppointment("do");
                        } else if (downloadButton.getText().toString().equals("已预约") || tabDownloadButton.getText().toString().equals("已预约")) {
                            requestAppointment("cancel");
                        }

                    } else {
                        startActivity(new Intent(ApkDetailAcitivty.this, LoginOrRegisterActivity.class));
                    }
                } else if (downLoadData.getA_type() == 2) {
                    // Action type 2 hands a_url to any app that can view it; a bad address or no
                    // handler lands in the catch and shows a toast.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse(downLoadData.getA_url());
                        intent.setData(url);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToastText("无可识别地址");
                    }
                } else if (downLoadData.getA_type() == 3) {
                    // Swaps both buttons for progress views already in style 1 before the task
                    // starts, so the UI does not wait for the pending callback. It also reports
                    // the download to the statistics endpoint with "1".
                    progressView.setVisibility(View.VISIBLE);
                    tabProgressView.setVisibility(View.VISIBLE);
                    tabDownloadButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    progressView.setStyle(1);
                    tabProgressView.setStyle(1);
                    startDownload();
                    new AppStatistics().countGame(gameId, "1");
                }
                break;
            //游戏评分
            case R.id.fab_ada_float:
                // Rating requires login; the score screen receives a default of 5 selected stars
                // plus the game's id, name and image path.
                if ((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
                    Intent intent = new Intent(context, ScoreActivity.class);
                    intent.putExtra("countSelected", 5);
                    intent.putExtra("game_id", gameId);
                    intent.putExtra("game_name", gameName);
                    intent.putExtra("gamePhotoPath", gamePhotoPath);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginOrRegisterActivity.class));
                }
                break;
            case R.id.cb_ada_like:
                // The checkbox has already toggled when this runs, so its new state picks "do" or
                // "cancel". Logged-out users are sent to login and the box is forced back off.
                if ((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
                    if (likeCheckBox.isChecked()) {
                        requestCollection("do");
                    } else {
                        requestCollection("cancel");
                    }
                } else {
                    startActivity(new Intent(ApkDetailAcitivty.this, LoginOrRegisterActivity.class));
                    likeCheckBox.setChecked(false);
                }
                break;
            case R.id.tv_time_again:
                // Retry re-checks the network: with a connection it restores content and reloads,
                // otherwise it keeps the placeholder with the offline image and text.
                if (NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                    contentLayout.setVisibility(View.VISIBLE);
                    timeContent.setVisibility(View.GONE);
                    loadDetail();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    timeContent.setVisibility(View.VISIBLE);
                    timeOutImage.setImageResource(R.mipmap.time_out_bg);
                    timeOutText.setText("网线被踢断了...");
                }
                break;
            case R.id.rl_toolbar_back:
                finish();
                break;
            case R.id.iv_toolbar_shear:
                // Shrinks the content to 90% over 350 ms while the share dialog is open; the
                // dismiss listener plays the reverse so the view always returns to full scale.
                ObjectAnimator animatorX_bottom = ObjectAnimator.ofFloat(viewContainer, "scaleX", 1.0f, 0.9f);
                animatorX_bottom.setDuration(350);
                ObjectAnimator animatorY_bottom = ObjectAnimator.ofFloat(viewContainer, "scaleY", 1.0f, 0.9f);
                animatorY_bottom.setDuration(350);
                AnimatorSet set_bottom = new AnimatorSet();
                set_bottom.playTogether(animatorX_bottom, animatorY_bottom);
                set_bottom.start();

                final CleanCacheDialog dialog = new CleanCacheDialog(this, R.style.custom_dialog_style, R.layout.dg_share);
                dialog.setCanceledOnTouchOutside(true);//设置是否可以点击外边缘退出
                dialog.setCancelable(true);//设置是否可以返回键退出
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewContainer, "scaleX", 0.9f, 1.0f);
                        animatorX.setDuration(350);
                        ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewContainer, "scaleY", 0.9f, 1.0f);
                        animatorY.setDuration(350);
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(animatorX, animatorY);
                        set.start();
                    }
                });
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // Stretches the dialog to the display width and pins it to the bottom edge.
                params.width = getWindowManager().getDefaultDisplay().getWidth() * 1;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);

                View qqFriendLayout = dialog.findViewById(R.id.ll_ada_qq_friends);
                qqFriendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each share option opens a loading dialog, checks that the target app is
                        // installed, and shares a web link made of shareGameUrl plus gameId. The
                        // game name is the title and the HTML description is flattened to plain
                        // text.
                        boolean qq = UMShareAPI.get(context).isInstall(ApkDetailAcitivty.this, SHARE_MEDIA.QQ);
                        progressDialog = ProgressDialog.show(ApkDetailAcitivty.this, null, "加载中...", true, true);
                        if (qq) {
                            new ShareAction(ApkDetailAcitivty.this)
                                    .setPlatform(SHARE_MEDIA.QQ)
                                    .withMedia(new UMWeb(ApiConfig.shareGameUrl + gameId, gameName, Html.fromHtml(describe).toString(), new UMImage(ApkDetailAcitivty.this, gamePhotoUrl)))
                                    .setCallback(shareListener)
                                    .share();
                        } else {
                            Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
                            dismissProgress();
                        }
                    }
                });

                View qqZoneLayout = dialog.findViewById(R.id.ll_ada_qq_zone);
                qqZoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog = ProgressDialog.show(ApkDetailAcitivty.this, null, "加载中...", true, true);
                        boolean installQq = UMShareAPI.get(context).isInstall(ApkDetailAcitivty.this, SHARE_MEDIA.QQ);
                        if (installQq) {
                            // Same content as the other link shares, built through setters on
                            // UMWeb and sent to SHARE_MEDIA.QZONE after the install check for
                            // SHARE_MEDIA.QQ.
                            UMWeb web = new UMWeb(ApiConfig.shareGameUrl + gameId);
                            web.setTitle(gameName);//标题
                            web.setThumb(new UMImage(ApkDetailAcitivty.this.context, gamePhotoUrl));
                            web.setDescription(Html.fromHtml(describe).toString());//描述
                            new ShareAction(ApkDetailAcitivty.this).withMedia(web).setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener).share();
                        } else {
                            Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
                            dismissProgress();
                        }

                    }
                });

                View weChatLayout = dialog.findViewById(R.id.ll_ada_wechat);
                weChatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog = ProgressDialog.show(ApkDetailAcitivty.this, null, "加载中...", true, true);
                        boolean weChat = UMShareAPI.get(context).isInstall(ApkDetailAcitivty.this, SHARE_MEDIA.WEIXIN);

                        if (weChat) {
                            new ShareAction(ApkDetailAcitivty.this)
                                    .setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withMedia(new UMWeb(ApiConfig.shareGameUrl + gameId, gameName, Html.fromHtml(describe).toString(), new UMImage(ApkDetailAcitivty.this, gamePhotoUrl)))
                                    .setCallback(shareListener)
                                    .share();
                        } else {
                            Toast.makeText(ApkDetailAcitivty.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                            dismissProgress();
                        }
                    }
                });

                View weChatFriendLayout = dialog.findViewById(R.id.ll_ada_wechat_circle_friends);
                weChatFriendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog = ProgressDialog.show(ApkDetailAcitivty.this, null, "加载中...", true, true);
                        boolean weChat = UMShareAPI.get(context).isInstall(ApkDetailAcitivty.this, SHARE_MEDIA.WEIXIN_CIRCLE);
                        if (weChat) {
                            new ShareAction(ApkDetailAcitivty.this)
                                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withMedia(new UMWeb(ApiConfig.shareGameUrl + gameId, gameName, Html.fromHtml(describe).toString(), new UMImage(ApkDetailAcitivty.this, gamePhotoUrl)))
                                    .setCallback(shareListener)
                                    .share();
                        } else {
                            Toast.makeText(ApkDetailAcitivty.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                            dismissProgress();
                        }
                    }
                });

                View weiBoLayout = dialog.findViewById(R.id.ll_ada_weibo);
                weiBoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The SINA option skips the install check and sends plain text, the
                        // description with the link appended, plus the image instead of a web
                        // card.
                        progressDialog = ProgressDialog.show(ApkDetailAcitivty.this, null, "加载中...", true, true);
                        String urlPath = ApiConfig.shareGameUrl + gameId;
                        new ShareAction(ApkDetailAcitivty.this).setPlatform(SHARE_MEDIA.SINA)
                                .withText(describe + urlPath)
                                .withMedia(new UMImage(ApkDetailAcitivty.this, gamePhotoUrl))
                                .setCallback(shareListener)
                                .share();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so it can finish the share started in onClick and call
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the loading dialog on every outcome (result, error or cancel) so a share attempt
     * cannot leave it open; only success adds a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.i(logTag, "UMShareListener线程=onStart=" + Process.myTid());
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ApkDetailAcitivty.this, " 分享成功", Toast.LENGTH_SHORT).show();
            dismissProgress();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            dismissProgress();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            dismissProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the saved state bundle to the share SDK so it can resume an authorization across
        // recreation; all four callbacks are left empty.
        UMShareAPI.get(this).fetchAuthResultWithBundle(this, savedInstanceState, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    /**
     * When the system restores the activity, fragments come back attached before initData runs.
     * Capturing them here lets showFragment show the existing instances instead of adding
     * duplicates, and the null checks keep the first reference.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {//恢复已绑定的Fragment
        super.onAttachFragment(fragment);
        if (detailFragment == null && fragment instanceof ApkDetailFragment) {
            detailFragment = (ApkDetailFragment) fragment;
        }
        if (talkFragment == null && fragment instanceof ApkTalkFragment) {
            talkFragment = (ApkTalkFragment) fragment;
        }
    }

    /**
     * Undoes the registrations made elsewhere and cancels pending requests by tag. These strings
     * must match the tags used in loadDetail, requestCollection and requestAppointment, or their
     * callbacks can still run after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        UMShareAPI.get(this).release();
        OkHttpUtils.getInstance().cancelTag("ApkDetail");
        OkHttpUtils.getInstance().cancelTag("GameCollection");
        OkHttpUtils.getInstance().cancelTag("gameReservation");
    }

    //隐藏所有Fragment
    private void hideFragments(FragmentTransaction ft) {
        // Hides whichever fragments exist in the given transaction and clears both tab indicators,
        // so showFragment can highlight only the one it shows.
        if (detailFragment != null) {
            ft.hide(detailFragment);
            detailIndicator.setBackgroundResource(R.color.transparent);
        }

        if (talkFragment != null) {
            ft.hide(talkFragment);
            talkingIndicator.setBackgroundResource(R.color.transparent);
        }
    }

    //根据下载状态的变化，更改状态Button显示
    private void updateDownloadState(DownloadInfo info) {
        // With no usable record (null, or id 0 or below) nothing was downloaded, so the plain
        // button is shown. Types 3 and 2 take the server text, and type 1 shows the reservation
        // label chosen by appointmentStatus.
        if (info == null || info.getId() <= 0) {
            if (actionType == 3) {
                progressView.setVisibility(View.GONE);
                tabProgressView.setVisibility(View.GONE);
                tabDownloadButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(actionText);
                tabDownloadButton.setText(actionText);
            } else if (actionType == 2) {
                progressView.setVisibility(View.GONE);
                tabProgressView.setVisibility(View.GONE);
                tabDownloadButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(actionText);
                tabDownloadButton.setText(actionText);
            } else if (actionType == 1) {
                progressView.setVisibility(View.GONE);
                tabProgressView.setVisibility(View.GONE);
                tabDownloadButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                if (appointmentStatus == 0) {
                    downloadButton.setText("预约");
                    tabDownloadButton.setText("预约");
                } else if (appointmentStatus == 1) {
                    downloadButton.setText("已预约");
                    tabDownloadButton.setText("已预约");
                }
            }
            return;
        }
        // A record exists, so the progress views replace the buttons by default; status -1 below
        // reverses this.
        progressView.setVisibility(View.VISIBLE);
        tabProgressView.setVisibility(View.VISIBLE);
        tabDownloadButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);

        // When both versions are non-empty and differ, the stored file is outdated and style 5
        // offers a fresh download; for example, server "1.2" against a record of "1.1" gives style
        // 5. Otherwise the stored status picks the style.
        if (downLoadData.getVersion() != null && info.getVersion() != null && !downLoadData.getVersion().equals("") && !info.getVersion().equals("") && !downLoadData.getVersion().equals(info.getVersion())) {
            progressView.setStyle(5);
            tabProgressView.setStyle(5);
        } else {
            // Mapping: -3 and 4 give style 3 (install); -2 gives style 0 with progress; -1 goes
            // back to the action button; 0 gives style 2; 1 to 3 give style 1 with progress; 7
            // gives style 4 (open). Other values leave the styles unchanged.
            switch (info.getStatus()) {
                case -3:
                case 4:
                    progressView.setStyle(3);
                    tabProgressView.setStyle(3);
                    break;
                case -2:
                    progressView.setStyle(0);
                    progressView.setProgress(DownloadManager.getInstance().calculateProgress(info.getDownloadedBytes(), info.getTotalBytes()));
                    tabProgressView.setStyle(0);
                    tabProgressView.setProgress(DownloadManager.getInstance().calculateProgress(info.getDownloadedBytes(), info.getTotalBytes()));
                    progressView.setVisibility(View.VISIBLE);
                    tabProgressView.setVisibility(View.VISIBLE);
                    tabDownloadButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    break;
                case -1:
                    progressView.setVisibility(View.GONE);
                    tabProgressView.setVisibility(View.GONE);
                    tabDownloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setText(actionText);
                    tabDownloadButton.setText(actionText);
                    break;
                case 0:
                    progressView.setStyle(2);
                    tabProgressView.setStyle(2);
                    break;
                case 1:
                case 2:
                case 3:
                    progressView.setStyle(1);
                    progressView.setProgress(DownloadManager.getInstance().calculateProgress(info.getDownloadedBytes(), info.getTotalBytes()));
                    tabProgressView.setStyle(1);
                    tabProgressView.setProgress(DownloadManager.getInstance().calculateProgress(info.getDownloadedBytes(), info.getTotalBytes()));
                    break;
                case 7:
                    progressView.setStyle(4);
                    tabProgressView.setStyle(4);
                    break;
            }
        }
    }

    //保存游戏收藏或取消收藏
    private void requestCollection(final String action) {
        // Sends the stored user id and token with the game id and action "do" or "cancel"; missing
        // preferences fall back to empty strings.
        Map<String, String> params = new HashMap<>();
        params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        params.put("game_id", gameId);
        params.put("action", action);

        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Game.Game_collection")
                .tag("GameCollection").params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // The checkbox was toggled before the request, so a network failure
                        // restores the state the user started from.
                        if (action.equals("do")) {
                            likeCheckBox.setChecked(false);
                        } else {
                            likeCheckBox.setChecked(true);
                        }
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.optInt("ret");
                            String msg = jsonObject.optString("msg");

                            // Needs ret and data.code both to signal success to keep the toggle;
                            // any other code unchecks the box, and a bad ret shows the server
                            // message.
                            if (ret == BaseEntity.RET_SUCCESS) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                int code = dataObj.optInt("code");

                                if (code == BaseEntity.CODE_SUCCESS) {
                                    //操作成功
                                } else if (code == -1) {//失败
                                    likeCheckBox.setChecked(false);
                                } else {
                                    likeCheckBox.setChecked(false);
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

    //预约游戏及取消预约游戏
    private void requestAppointment(final String action) {
        // Changes the button label and appointmentStatus only after the server confirms with the
        // success code. A network error leaves both as they were, so the label still matches the
        // server.
        Map<String, String> params = new HashMap<>();
        params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
        params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        params.put("game_id", gameId);
        params.put("action", action);

        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Game.Game_appointment")
                .tag("gameReservation").params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {//网络请求失败
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.optInt("ret");
                            String msg = jsonObject.optString("msg");

                            if (ret == BaseEntity.RET_SUCCESS) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                int code = dataObj.optInt("code");

                                if (code == BaseEntity.CODE_SUCCESS) {
                                    //操作成功
                                    if (action.equals("cancel")) {
                                        downloadButton.setText("预约");
                                        tabDownloadButton.setText("预约");
                                        appointmentStatus = 0;
                                    } else if (action.equals("do")) {
                                        downloadButton.setText("已预约");
                                        tabDownloadButton.setText("已预约");
                                        appointmentStatus = 1;
                                    }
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


    //切换当前fragment
    private void setCurrentTab(int pos) {
        // Switches only when the position changes, so repeated calls with the same position add no
        // fragment transaction.
        if (currentTab != pos) {
            showFragment(pos);
            currentTab = pos;
        }
    }

    /**
     * Guards against taps made before any share dialog existed; dismissing an already closed
     * dialog is harmless.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    //显示fragment
    private void showFragment(int pos) {
        // Adds a fragment into ll_ada_view the first time its position is requested and shows it
        // afterwards, then marks its indicator. commitAllowingStateLoss lets the commit go through
        // even after state has been saved.
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            hideFragments(ft);
            switch (pos) {
                //嵌入游戏详情Fragment
                case 0:
                    if (detailFragment == null) {
                        detailFragment = new ApkDetailFragment(gameId);
                        ft.add(R.id.ll_ada_view, detailFragment);
                    } else {
                        ft.show(detailFragment);
                    }
                    detailIndicator.setBackgroundResource(R.color.color_3b8be7);
                    break;
                //嵌入评论Fragment
                case 1:
                    if (talkFragment == null) {
                        talkFragment = new ApkTalkFragment(gameId);
                        ft.add(R.id.ll_ada_view, talkFragment);
                    } else {
                        ft.show(talkFragment);
                    }
                    talkingIndicator.setBackgroundResource(R.color.color_3b8be7);
                    break;
            }
            ft.commitAllowingStateLoss();
        }
    }

    //开始下载
    private void startDownload() {
        // Builds a task from the current downLoadData. The file is saved as DOWNLOAD_PATH plus the
        // game name plus ".apk", the icon URL is prefixed with IMAGE_BASE_URL, and up to 3 retries
        // are allowed. The id must parse as an int, since callbacks match it against gameId.
        DownloadManager.getInstance().createTask(downLoadData.getA_url())
                .setSavePath(ApiConfig.DOWNLOAD_PATH + downLoadData.getName() + ".apk")
                .setName(downLoadData.getName())
                .setIconUrl(ApiConfig.IMAGE_BASE_URL + downLoadData.getIcon())
                .setId(Integer.parseInt(downLoadData.getId()))
                .setVersion(downLoadData.getVersion())
                .setListener(DownloadManager.getInstance())
                .setRetryTimes(3)
                .build()
                .start();
    }

    //请求游戏详情并更新UI
    private void loadDetail() {
        // Adds the user id and token only when logged in, so the server can report collection and
        // reservation state; guests send just game_id.
        Map<String, String> params = new HashMap<>();
        if ((Boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false)) {
            params.put("id", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", ""));
            params.put("token", (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", ""));
        }
        params.put("game_id", gameId);
        OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Game.Detail")
                .tag("ApkDetail").params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {//网络请求失败
                        // Any request failure shows the empty-content placeholder, unlike the
                        // offline image used by the retry path.
                        contentLayout.setVisibility(View.GONE);
                        timeContent.setVisibility(View.VISIBLE);
                        timeOutImage.setImageResource(R.mipmap.no_content);
                        timeOutText.setText("还没内容啊,我也很无奈");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        ApkDetailEntity entity = new ApkDetailEntity(response);
                        if (entity != null && entity.getRet() == BaseEntity.RET_SUCCESS) {
                            if (entity.getCode() == BaseEntity.CODE_SUCCESS) {//游戏存在，更新UI
                                // downLoadData and the action fields must be set before
                                // updateDownloadState below, because it reads actionType,
                                // actionText, appointmentStatus and the server version.
                                downLoadData = entity.getDownLoadDataBean();

                                rightLayout.setVisibility(View.VISIBLE);
                                toolbarName.setText(entity.getGame_name());
                                nameText.setText(entity.getGame_name());
                                gamePhotoPath = entity.getGamePhotoPath();
                                // A path containing "http" is already a full URL; otherwise it is
                                // relative and gets IMAGE_BASE_URL prepended. For example,
                                // "icon/a.png" becomes IMAGE_BASE_URL + "icon/a.png", and that
                                // value is also kept for sharing.
                                if (entity.getGamePhotoPath() != null && entity.getGamePhotoPath().contains("http")) {
                                    gamePhotoUrl = entity.getGamePhotoPath();
                                    Glide.with(JApplication.getInstance()).load(entity.getGamePhotoPath()).asBitmap()
                                            .placeholder(R.mipmap.loading_bg).transform(new RoundCornerTransformation(JApplication.getInstance(), 10))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(photoImage);
                                } else {
                                    gamePhotoUrl = ApiConfig.IMAGE_BASE_URL + entity.getGamePhotoPath();
                                    Glide.with(JApplication.getInstance()).load(ApiConfig.IMAGE_BASE_URL + entity.getGamePhotoPath()).asBitmap()
                                            .placeholder(R.mipmap.loading_bg).transform(new RoundCornerTransformation(JApplication.getInstance(), 10))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(photoImage);
                                }
                                actionText = entity.getA_status();
                                actionType = entity.getA_type();
                                appointmentStatus = entity.getAppointment_status();
                                describe = entity.getDescribe();
                                gameName = entity.getGame_name();

                                // Shows up to three tag views in order; a list of five tags shows
                                // only the first three, and an empty or null list leaves all three
                                // untouched.
                                if (entity.getTagsList() != null && entity.getTagsList().size() > 0) {
                                    if (entity.getTagsList().size() == 1) {
                                        tagText1.setText(entity.getTagsList().get(0));
                                        tagText1.setVisibility(View.VISIBLE);
                                    } else if (entity.getTagsList().size() == 2) {
                                        tagText1.setText(entity.getTagsList().get(0));
                                        tagText2.setText(entity.getTagsList().get(1));
                                        tagText1.setVisibility(View.VISIBLE);
                                        tagText2.setVisibility(View.VISIBLE);
                                    } else if (entity.getTagsList().size() == 3) {
                                        tagText1.setText(entity.getTagsList().get(0));
                                        tagText2.setText(entity.getTagsList().get(1));
                                        tagText3.setText(entity.getTagsList().get(2));
                                        tagText1.setVisibility(View.VISIBLE);
                                        tagText2.setVisibility(View.VISIBLE);
                                        tagText3.setVisibility(View.VISIBLE);
                                    } else {
                                        tagText1.setText(entity.getTagsList().get(0));
                                        tagText2.setText(entity.getTagsList().get(1));
                                        tagText3.setText(entity.getTagsList().get(2));
                                        tagText1.setVisibility(View.VISIBLE);
                                        tagText2.setVisibility(View.VISIBLE);
                                        tagText3.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (entity.getSize() != null && !entity.getSize().equals("")) {
                                    sizeText.setText(entity.getSize());
                                }

                                if (entity.getDown_num() != null && !entity.getDown_num().equals("")) {
                                    downloadCountText.setText(entity.getDown_num() + "次下载");
                                }

                                // The bar shows half the score while the text shows it in full;
                                // for example, "8.6" gives 4.3 stars and the text "8.6". An empty
                                // or negative score shows 0 stars and "0.0".
                                if (entity.getStars() != null && !entity.getStars().equals("") && Float.parseFloat(entity.getStars()) >= 0) {
                                    ratingBar.setVisibility(View.VISIBLE);
                                    ratingBar.setRating(Float.parseFloat(entity.getStars()) / 2);
                                    ratingText.setText(Float.parseFloat(entity.getStars()) + "");
                                } else {
                                    ratingBar.setVisibility(View.VISIBLE);
                                    ratingBar.setRating(0);
                                    ratingText.setText("0.0");
                                }

                                // Only 1 and 0 change the checkbox; any other status leaves it as
                                // it was.
                                if (entity.getCollection_status() == 1) {
                                    likeCheckBox.setChecked(true);
                                } else if (entity.getCollection_status() == 0) {
                                    likeCheckBox.setChecked(false);
                                }

                                // Redraws the download controls now that server data is known,
                                // because onResume may have run before the response with empty
                                // action fields.
                                downloadInfo = DownloadManager.getInstance().getDownloadInfo(Integer.parseInt(gameId));
                                updateDownloadState(downloadInfo);

                                commentsCount = entity.getComments_count();
                                tipText.setVisibility(View.VISIBLE);
                                tipText.setText(String.valueOf(commentsCount));
                            } else if (entity.getCode() == -1) {//失败
                            }
                        } else {//失败
                            ToastUtils.showToastText(entity.getMsg());
                        }
                    }
                });
    }

    @Subscribe
    public void onEventMainThread(RequestSuccessEvent event) {
        // Each "updatecommentsnum" event raises the count by one, for example 12 to 13; the
        // pre-increment keeps the stored count and the shown text equal.
        if (event.getMsg().equals("updatecommentsnum")) {
            tipText.setText(String.valueOf(++commentsCount));
        }
    }

    /**
     * Turns raw offset callbacks into three states and reports only transitions, so subclasses are
     * not flooded while the bar scrolls.
     */
    abstract static class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
        public enum AppBarState {//可以定义状态枚举变量
            EXPANDED, COLLAPSED, IDLE
        }

        /**
         * Starts as IDLE, so the first EXPANDED or COLLAPSED offset always fires onStateChanged,
         * while a first mid-scroll offset does not.
         */
        private AppBarState state = AppBarState.IDLE;//默认初始状态

        /**
         * With a total scroll range of 300: offset 0 gives EXPANDED, -300 or beyond gives
         * COLLAPSED, and -150 gives IDLE. The callback fires only when the new state differs from
         * the stored one.
         */
        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset == 0) {
                if (state != AppBarState.EXPANDED) {
                    onStateChanged(appBarLayout, AppBarState.EXPANDED);
                }
                state = AppBarState.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (state != AppBarState.COLLAPSED) {
                    onStateChanged(appBarLayout, AppBarState.COLLAPSED);
                }
                state = AppBarState.COLLAPSED;
            } else {
                if (state != AppBarState.IDLE) {
                    onStateChanged(appBarLayout, AppBarState.IDLE);
                }
                state = AppBarState.IDLE;
            }
        }

        /**
         * Called on the thread that delivered the offset change, with the state just entered.
         */
        public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
    }
}
