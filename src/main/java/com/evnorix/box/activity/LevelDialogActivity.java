/*
 * Shows a level-up popup with the user's level badge and lets them share it to QQ, QQ Zone,
 * WeChat, WeChat Moments or Weibo through the Umeng share SDK. initData reads the level, sign and
 * name from the launching intent, picks the badge drawable and starts one turn of the light image;
 * it uses views bound in initViews, so those must be found first. Every share click opens a
 * cancelable progress dialog that shareListener, or a failed install check, later dismisses.
 * onActivityResult must hand results back to the SDK so that listener can fire.
 */
package com.evnorix.box.activity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnorix.box.R;
import com.evnorix.box.config.ApiConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

/**
 * 等级弹窗
 */
public class LevelDialogActivity extends BaseActivity {

    /**
     * lightImage is the view rotateAnimator spins; levelImage shows the badge chosen from levelId.
     */
    private ImageView lightImage, levelImage;
    /**
     * Kept as a field so onDestroy can cancel it if it is still running.
     */
    private ObjectAnimator rotateAnimator;// 动画
    private TextView levelNameView, descView;
    /**
     * Each layout is one share target; initListeners routes all of them to onClick.
     */
    private LinearLayout qqFriendsLayout, qqZoneLayout, wechatLayout,// 社交分享
            wechatCircleLayout, weiboLayout;
    private RelativeLayout closeLayout;
    /**
     * Title and body of every share; the body is passed through Html.fromHtml, so any markup in it
     * is reduced to plain text before sending.
     */
    private String shareTitle = "乐游盒子", shareText = "做最好的游戏平台";
    /**
     * Raw level string from the intent extra "id"; initData parses it as an integer to choose
     * levelResId.
     */
    private String levelId;
    private String userName;
    private String sign;
    /**
     * Drawable id of the level badge, used both as levelImage's background and as the thumbnail of
     * every share; it is 0 until initData sets it.
     */
    private int levelResId;
    /**
     * A new dialog is created on each share click and replaces the field, so dismissDialog only
     * closes the most recent one.
     */
    private ProgressDialog progressDialog;// 加载对话框

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_leveldialog);
    }

    @Override
    protected void initViews() {
        lightImage = findView(R.id.iv_lda_light);
        levelNameView = findView(R.id.tv_lda_levelname);
        descView = findView(R.id.tv_lda_dec);

        qqFriendsLayout = findView(R.id.ll_lda_qq_friends);
        qqZoneLayout = findView(R.id.ll_lda_qq_zone);
        wechatLayout = findView(R.id.ll_lda_wechat);
        wechatCircleLayout = findView(R.id.ll_lda_wechat_circle_friends);
        weiboLayout = findView(R.id.ll_lda_weibo);

        closeLayout = findView(R.id.rl_lda_close);
        levelImage = findView(R.id.iv_lda_level);
    }

    @Override
    protected void initData() {
        // The launching intent must carry extras; id must be a decimal integer string, because
        // Integer.valueOf throws NumberFormatException otherwise.
        levelId = getIntent().getExtras().getString("id");
        sign = getIntent().getExtras().getString("sign");
        userName = getIntent().getExtras().getString("name");
        // Maps levels 1 to 8 to their badge, for example id "3" gives R.mipmap.lv3_level; any
        // other number matches no case and levelResId keeps 0.
        switch (Integer.valueOf(levelId)) {
            case 1:
                levelResId = R.mipmap.lv1_level;
                break;
            case 2:
                levelResId = R.mipmap.lv2_level;
                break;
            case 3:
                levelResId = R.mipmap.lv3_level;
                break;
            case 4:
                levelResId = R.mipmap.lv4_level;
                break;
            case 5:
                levelResId = R.mipmap.lv5_level;
                break;
            case 6:
                levelResId = R.mipmap.lv6_level;
                break;
            case 7:
                levelResId = R.mipmap.lv7_level;
                break;
            case 8:
                levelResId = R.mipmap.lv8_level;
                break;
        }
        // With levelResId 0 this clears the background, so no badge is shown.
        levelImage.setBackgroundResource(levelResId);
        // Sign and name are joined with no separator, for example sign "A" and name "B" display as
        // "AB".
        levelNameView.setText(sign + userName);
        // 旋转动画
        rotateAnimator = ObjectAnimator.ofFloat(lightImage, "rotation", 0f, 360f);
        // One full turn over 5000 ms; no repeat count is set, so it plays once and stops.
        rotateAnimator.setDuration(5000);
        rotateAnimator.start();
    }

    @Override
    protected void initListeners() {
        qqFriendsLayout.setOnClickListener(this);
        qqZoneLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        wechatCircleLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from the QQ or Weibo client back to the SDK so it can report the share
        // outcome to shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_lda_close:// 关闭
                finish();
                break;
            case R.id.ll_lda_qq_friends:// QQ
                // The last two arguments make the dialog indeterminate and cancelable, so the user
                // can close it with Back if no callback arrives.
                progressDialog = ProgressDialog.show(this, null, "加载中...", true, true);
                // Without QQ no share starts and shareListener never runs, so the dialog has to be
                // dismissed in the else branch.
                if (UMShareAPI.get(context).isInstall(this, SHARE_MEDIA.QQ)) {
                    // QQ friends share the QQ_SHARE_URL link; the other web shares use
                    // shareGameUrl.
                    new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(new UMWeb(ApiConfig.QQ_SHARE_URL, shareTitle, Html.fromHtml(shareText).toString(),
                                    new UMImage(this, levelResId)))
                            .setCallback(shareListener).share();
                } else {
                    Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
                break;
            case R.id.ll_lda_qq_zone:// QQ空间
                progressDialog = ProgressDialog.show(this, null, "加载中...", true, true);
                // QQ Zone sharing is gated on the QQ client being installed, not on a separate
                // QZONE check.
                if (UMShareAPI.get(context).isInstall(this, SHARE_MEDIA.QQ)) {
                    // Built with setters rather than the four-argument constructor, but it carries
                    // the same title, thumbnail and description as the other web shares.
                    UMWeb umWeb = new UMWeb(ApiConfig.shareGameUrl);
                    umWeb.setTitle(shareTitle);
                    umWeb.setThumb(new UMImage(context, levelResId));
                    umWeb.setDescription(Html.fromHtml(shareText).toString());
                    new ShareAction(this).withMedia(umWeb).setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener).share();
                } else {
                    Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
                break;
            case R.id.ll_lda_wechat:// 微信
                progressDialog = ProgressDialog.show(this, null, "加载中...", true, true);
                if (UMShareAPI.get(context).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(new UMWeb(ApiConfig.shareGameUrl, shareTitle, Html.fromHtml(shareText).toString(),
                                    new UMImage(this, levelResId)))
                            .setCallback(shareListener).share();
                } else {
                    Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
                break;
            case R.id.ll_lda_wechat_circle_friends:// 微信朋友圈
                progressDialog = ProgressDialog.show(this, null, "加载中...", true, true);
                // Moments checks WEIXIN_CIRCLE, while the chat share above checks WEIXIN.
                if (UMShareAPI.get(context).isInstall(this, SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(new UMWeb(ApiConfig.shareGameUrl, shareTitle, Html.fromHtml(shareText).toString(),
                                    new UMImage(this, levelResId)))
                            .setCallback(shareListener).share();
                } else {
                    Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
                break;
            case R.id.ll_lda_weibo:// 新浪微博
                progressDialog = ProgressDialog.show(this, null, "加载中...", true, true);
                // Weibo has no install check: it sends the body with the link appended plus the
                // badge image instead of a web card, and relies on shareListener to close the
                // dialog.
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).withText(shareText + ApiConfig.shareGameUrl).withMedia(new UMImage(this, levelResId))
                        .setCallback(shareListener).share();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the saved state to the SDK so an authorization interrupted by activity recreation
        // can complete; every callback is empty because this screen only shares.
        UMShareAPI.get(this).fetchAuthResultWithBundle(this, savedInstanceState, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK's hold on this activity; the animator is cancelled too in case its 5000
        // ms turn is still running.
        UMShareAPI.get(this).release();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    // 分享回调  
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Only logs the callback thread id; the dialog stays open until onResult, onError or
            // onCancel.
            Log.i("LevelDialogActivity", "UMShareListener线程=onStart=" + Process.myTid());
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Success is the only outcome that shows a toast; errors and cancels just close the
            // dialog.
            Toast.makeText(LevelDialogActivity.this, " 分享成功", Toast.LENGTH_SHORT).show();
            dismissDialog();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            dismissDialog();
        }
    };

    private void dismissDialog() {
        // The null check covers a call before any share click has created a dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
