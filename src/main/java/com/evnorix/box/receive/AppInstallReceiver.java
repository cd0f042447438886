/*
 * Listens for package install and removal broadcasts, takes the package name from the intent's
 * data URI, and asks the download manager for that package's status and game id. When the status
 * query returns a value above zero, it sends a count for the game id through AppStatistics, with
 * "2" on install and "3" on removal.
 */
package com.evnorix.box.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnorix.box.api.AppStatistics;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.filedownloader.DownloadManager;

public class AppInstallReceiver extends BroadcastReceiver {

    String TAG = "AppInstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        //安装新的软件
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            //获取当前安装包的名字
            String packageName = intent.getData().getSchemeSpecificPart();
            // The byte argument 7 goes to queryStatus unchanged, and only a result above zero
            // leads to the count below.
            int installStatus = DownloadManager.getInstance().queryStatus(packageName, (byte) 7);
            int gameIdByPkg = DownloadManager.getInstance().queryGameId(packageName);
            LogUtils.log(TAG,gameIdByPkg+"gameIdByPkg=="+"packageName"+packageName);
            if(installStatus>0){
                AppStatistics appStatistics = new AppStatistics();
                // The game id becomes a string by concatenation, so an id of 0 is sent as "0".
                appStatistics.countGame(gameIdByPkg+"","2");

            }

        }
        //卸载软件
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
           String packageName = intent.getData().getSchemeSpecificPart();
            // This is the same lookup as for installs, but with the status argument 0.
            int installStatus = DownloadManager.getInstance().queryStatus(packageName, (byte) 0);
            int gameIdByPkg = DownloadManager.getInstance().queryGameId(packageName);
            if(installStatus>0){
                LogUtils.log(TAG,gameIdByPkg+"gameIdByPkg"+"= 卸载="+"packageName"+packageName);

                AppStatistics appStatistics = new AppStatistics();
                appStatistics.countGame(gameIdByPkg+"","3");

            }

        }
    }
}
