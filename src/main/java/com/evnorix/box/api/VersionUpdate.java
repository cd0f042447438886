/*
 * Checks the server for a newer app build and, when one exists, walks the user through downloading
 * and installing it. Constructing a VersionUpdate calls checkUpdate, whose response fills the
 * remote version fields and compares the remote version code with the local one. Only a strictly
 * higher remote code opens the update dialog. The dialog reads those same fields, and its update
 * button either installs an already downloaded APK or downloads a fresh one to a fixed path.
 * Before any install, the APK must carry this app's package name and the installed app's
 * signatures, and a file that fails this check is deleted.
 */
package com.evnorix.box.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.config.ChannelConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.AppCacheUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.filedownloader.util.ApkInstaller;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 版本更新
 */
public class VersionUpdate {
    private String tag = "VersionUpdate";
    /**
     * The remote fields are written only in checkUpdate's onResponse and read later by the dialog
     * and the download. showUpdateDialog therefore depends on being called from that callback,
     * after they are set.
     */
    private int remoteVersionCode;
    /**
     * Supplies the PackageManager, the package name and the dialog host for the whole update flow.
     */
    private Activity activity;
    private String versionInfo;
    private String remoteVersionName;
    private String downloadUrl;

    public VersionUpdate(Activity activity) {
        this.activity = activity;
        checkUpdate();
    }

    /**
     * Returns true only when the archive parses, has at least one signature, and declares this
     * app's package name. Its signature array must also equal the installed app's element by
     * element and in order. Any missing piece, or NameNotFoundException for the installed package,
     * gives false.
     */
    private boolean hasInstalledAppSignature(File apk) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !activity.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showUpdateDialog(final String localVersionName) {
        final Dialog dialog = new Dialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.dialog_update);
        // Back cannot close the dialog; only the cancel view and the background view dismiss it.
        dialog.setCancelable(false);

        TextView newVersionTv = (TextView) dialog.findViewById(R.id.new_version_text);
        TextView messageTv = (TextView) dialog.findViewById(R.id.version_describe);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_action);
        final TextView updateTv = (TextView) dialog.findViewById(R.id.update_action);
        final TextView progressTv = (TextView) dialog.findViewById(R.id.progress_text);
        final TextView updateBgTv = (TextView) dialog.findViewById(R.id.update_bg_text);
        final TextView localVersionTv = (TextView) dialog.findViewById(R.id.version_local);
        final TextView netVersionTv = (TextView) dialog.findViewById(R.id.version_net);
        final RelativeLayout progressLayout = (RelativeLayout) dialog.findViewById(R.id.bottom_linear1);
        final LinearLayout buttonLayout = (LinearLayout) dialog.findViewById(R.id.bottom_linear);
        final AppCompatSeekBar seekBar = (AppCompatSeekBar) dialog.findViewById(R.id.acs_sia_seekbar);
        // The seek bar only displays download progress, so the user cannot drag it.
        seekBar.setEnabled(false);

        newVersionTv.setText(remoteVersionName);
        messageTv.setText(versionInfo);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        updateBgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        updateTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Uses the same fixed path that the download below writes to and that the finished
                // file is read back from.
                File file = new File(ApiConfig.DOWNLOAD_PATH + "gamebox.apk");
                // 已下载的安装包须是这次的新版本，旧版本的删掉重新下载
                if (file.exists() && hasInstalledAppSignature(file) && activity.getPackageManager()
                        .getPackageArchiveInfo(file.getAbsolutePath(), 0).versionCode == remoteVersionCode) {
                    // Reached only when the file exists, passes the signature check, and has a
                    // versionCode equal to the remote one. Because the signature check runs first,
                    // the versionCode lookup is made only for an archive that has already parsed.
                    ApkInstaller.installApk(activity, file);
                } else {
                    // A stale, foreign or unparseable file is removed so the download starts on an
                    // empty path.
                    if (file.exists()) {
                        file.delete();
                    }
                    startDownload();
                }

            }

            private void startDownload() {

                // Switches the dialog from its buttons to the progress view for the rest of the
                // download.
                progressLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);

                LogUtils.log(tag, "本地版本==" + localVersionName + "==服务器版本==" + remoteVersionName);
                localVersionTv.setText("v" + localVersionName);
                netVersionTv.setText(remoteVersionName);

                OkHttpUtils
                        .get()
                        .url(downloadUrl)
                        .build()
                        .execute(new FileCallBack(ApiConfig.DOWNLOAD_PATH, "gamebox.apk") {
                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                // progress is treated as a fraction; for example, 0.457 gives 45
                                // on the bar and "45%" in the text, truncated rather than rounded.
                                seekBar.setProgress((int) (progress * 100));
                                progressTv.setText((int) (progress * 100) + "%");
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On failure only a toast appears, and the dialog stays in its
                                // progress state.
                                ToastUtils.showToastText("出错了");
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                // The dialog closes before the check, so a failure toast below is
                                // shown without it.
                                dialog.dismiss();
                                File apkFile = new File(ApiConfig.DOWNLOAD_PATH + "gamebox.apk");
                                // The downloaded file is verified again before installing, and one
                                // that fails is deleted so the next attempt downloads anew.
                                if (hasInstalledAppSignature(apkFile)) {
                                    ApkInstaller.installApk(activity, apkFile);
                                } else {
                                    apkFile.delete();
                                    ToastUtils.showToastText("出错了");
                                }
                            }
                        });
            }
        });

        dialog.show();
    }

    public void checkUpdate() {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("promote", ChannelConfig.channel);

        OkHttpUtils
                .get()
                .url("http://api.gamebox.example/Public/app/index.php?service=Version.Check")
                .params(paramsMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed check shows a toast and logs the message, and no dialog
                        // appears.
                        ToastUtils.showToastResource(R.string.down_error_message);
                        LogUtils.log(tag, "onError==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.log(tag, "onResponse==" + response);
                        BaseEntity baseEntity = new BaseEntity(response);
                        JSONObject versionObject = baseEntity.getInfoObj();
                        // optInt gives 0 for a missing version_code, which can never exceed a
                        // valid local code, so such a response shows no dialog.
                        remoteVersionCode = versionObject.optInt("version_code");
                        remoteVersionName = versionObject.optString("version_name");
                        versionInfo = versionObject.optString("version_info");
                        downloadUrl = versionObject.optString("url");
                        String localVersionInfo = AppCacheUtils.getVersionInfo(activity.getPackageName());
                        // Local info has the form "name,code", so "2.1.0,21" gives code 21 and
                        // name "2.1.0". A non-numeric second field makes Integer.valueOf throw
                        // NumberFormatException.
                        int localVersionCode = Integer.valueOf(localVersionInfo.split(",")[1]);
                        String localVersionName = localVersionInfo.split(",")[0];
                        // For example, remote 22 against local 21 opens the dialog, while an equal
                        // or lower code does nothing.
                        if (remoteVersionCode > localVersionCode) {
                            showUpdateDialog(localVersionName);
                        }
                    }
                });
    }
}
