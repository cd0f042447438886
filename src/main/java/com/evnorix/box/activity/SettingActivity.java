/*
 * Shows the settings screen: the app version, the login name, the cache size and a
 * push-notification switch, with actions to clear the cache and to log in or out. initViews fills
 * the labels and asks for storage permission, and only a granted permission leads refreshCacheSize
 * to compute the size on a worker thread. Clearing the cache also runs on a worker thread and
 * reports back through handler messages 1001 and 1002, which update the label on the main thread.
 * The account button's label, set in initViews, decides in onClick whether a tap logs in or logs
 * out.
 */
package com.evnorix.box.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.utils.AppCacheUtils;
import com.evnorix.box.utils.CacheCleaner;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.NetworkUtils;
import com.evnorix.box.utils.PermissionHelper;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.evnorix.box.widget.CleanCacheDialog;
import com.evnorix.box.widget.SwitchButton;
import com.umeng.message.PushAgent;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

 private TextView cacheSizeView;// 缓存大小
 private Button accountButton;
 private TextView nameView;
 private SwitchButton pushSwitch;
 /**
  * Saved so the clear-cache dialog can be sized to a fraction of the screen width.
  */
 private Display display;
 /**
  * Created on the first refresh; its run computes the size and posts the label update to the UI
  * thread.
  */
 private Thread cacheThread;

 @Override
 protected void setLayout() {

  setContentView(R.layout.activity_set);
 }

 @Override
 protected void initViews() {
  display = getWindowManager().getDefaultDisplay();
  cacheSizeView = findView(R.id.cache_size);
  TextView versionView = findView(R.id.version_num);
  pushSwitch = (SwitchButton)findView(R.id.switch_button);
  accountButton = findView(R.id.btn_sa_backaccount);
  nameView = findView(R.id.tv_sa_name);

  TextView toolbarNameView = findView(R.id.tv_toolbar_name);
  toolbarNameView.setText("设置");

  // 请求手机存储权限
  requestStoragePermission();
  // 获取版本信息
  String info = AppCacheUtils.getSelfVersionInfo();
  // The version info is split at commas and only the first part is shown, so "a,b" displays "a".
  String[] versionInfo = info.split(",");
  versionView.setText(versionInfo[0]);

  // 判断当前用户是否登录
  boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
  if (isLogin) {
   String userName = (String) SharedPrefsUtils.getPreference(SettingActivity.this, "login_data", "login_name", "");
   if (userName != null) {
    nameView.setText(userName);
   } else {
    nameView.setText("未登录");
   }
  } else {
   nameView.setText("未登录");
   // Only a logged-out user gets the "点击登录" label; a logged-in user keeps the layout's text, which
   // onClick treats as logout.
   accountButton.setText("点击登录");
  }

  // 根据网络改变按钮状态
  boolean isNetw = NetworkUtils.isNetworkAvailable(JApplication.getInstance());
  // This check runs after the login branch, so without a network it overrides the label and
  // disables the button, blocking both login and logout.
  if (!isNetw) {
   accountButton.setText("无网络");
   accountButton.setEnabled(false);
  } else {
   accountButton.setEnabled(true);
  }
 }


 @Override
 protected void initData() {
  // The push setting defaults to on when it was never saved.
  boolean userData = (boolean) SharedPrefsUtils.getPreference(SettingActivity.this, "push_data", "isPush", true);
  LogUtils.log("SettingActivity", "isPush==" + userData);
  pushSwitch.setChecked(userData);
 }

 // 获取缓存大小
 private void refreshCacheSize() {
  if (cacheThread == null) {
   cacheThread = new Thread() {
    @Override
    public void run() {
     final String cacheSize = AppCacheUtils.getCacheSize();
     runOnUiThread(new Runnable() {
      @Override
      public void run() {
       // When the computed text equals this fixed value, the no_cache string is shown instead, and
       // clear_cache clicks compare against that same string to skip the dialog.
       if ("0.000B".equals(cacheSize)) {
        LogUtils.log("SettingActivity", cacheSize);
        cacheSizeView.setText(R.string.no_cache);
       } else
        cacheSizeView.setText(cacheSize);
      }
     });
    }
   };
   cacheThread.start();
  } else {
   cacheThread.start();
  }
 }

 @Override
 protected void initListeners() {
  accountButton.setOnClickListener(this);
  findView(R.id.rl_toolbar_back).setOnClickListener(this);
  findView(R.id.clear_cache).setOnClickListener(this);
  // Each toggle sets foreground notifications on PushAgent and saves the choice, which initData
  // reads back on the next visit.
  pushSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
   @Override
   public void onCheckedChanged(SwitchButton view, boolean isChecked) {
    if (isChecked) {
     PushAgent.getInstance(SettingActivity.this).setNotificaitonOnForeground(true);
     SharedPrefsUtils.putPreference(SettingActivity.this, "push_data", "isPush", true);
    } else {
     PushAgent.getInstance(SettingActivity.this).setNotificaitonOnForeground(false);
     SharedPrefsUtils.putPreference(SettingActivity.this, "push_data", "isPush", false);
    }
   }
  });

 }

 @Override
 public void onClick(View view) {
  switch (view.getId()) {
   case R.id.rl_toolbar_back:
    finish();
    break;
   case R.id.clear_cache:
    String cacheText = cacheSizeView.getText().toString();
    // The dialog opens only while the label is not the no_cache string.
    if (!getString(R.string.no_cache).equals(cacheText))
     showClearCacheDialog();
    break;
   case R.id.btn_sa_backaccount:
    String text = accountButton.getText().toString();
    if (text.equals("点击登录")) {
     Intent intent = new Intent(this, LoginOrRegisterActivity.class);
     startActivity(intent);
     finish();
    } else {
     // Logout sets is_login to false and then clears the whole login_data file with a synchronous
     // commit. That also removes is_login, which reads as logged out because its default is false,
     // and removes the id and token that search requests send.
     SharedPrefsUtils.putPreference(SettingActivity.this, "login_data", "is_login", false);
     SharedPreferences preferences = getSharedPreferences("login_data", MODE_PRIVATE);
     SharedPreferences.Editor edit = preferences.edit();
     edit.clear();
     edit.commit();
     finish();
    }
    break;
  }
 }

 // 缓存对话框
 private void showClearCacheDialog() {
  // The dialog cannot be cancelled by back or outside taps, so only its two buttons close it.
  final CleanCacheDialog clearCacheDialog = new CleanCacheDialog(this, R.style.custom_dialog_style, R.layout.clean_cache);
  clearCacheDialog.setCancelable(false);
  clearCacheDialog.show();
  Window dialogWindow = clearCacheDialog.getWindow();
  WindowManager.LayoutParams lp = dialogWindow.getAttributes();
  // The width is 80% of the display, for example 864 px on a 1080 px screen, centred.
  lp.width = (int) (display.getWidth() * 0.8);
  lp.gravity = Gravity.CENTER;
  dialogWindow.setAttributes(lp);
  clearCacheDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    clearCacheDialog.cancel();
   }
  });
  clearCacheDialog.findViewById(R.id.ensure_button).setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Clearing starts asynchronously and the dialog closes at once; the result arrives later
    // through handler.
    clearCache();
    clearCacheDialog.cancel();
   }
  });
 }

 // 清除缓存
 private void clearCache() {
  // The worker is started only when write storage permission is not denied; otherwise the click
  // does nothing.
  if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
   new Thread() {
    @Override
    public void run() {
     Message msg = new Message();
     try {
      CacheCleaner.clearCache();
      // Message 1001 marks success and 1002 marks any exception thrown while clearing.
      msg.what = 1001;
     } catch (Exception e) {
      e.printStackTrace();
      msg.what = 1002;
     }
     handler.sendMessage(msg);
    }
   }.start();
  }
 }

 // 消息处理
 public Handler handler = new Handler() {
  @Override
  public void handleMessage(Message msg) {
   // The handler is created with the activity on the main thread, so these label and toast updates
   // run on the main thread.
   switch (msg.what) {
    case 1001:
     ToastUtils.showToastText(getString(R.string.clear_success));
     // After a successful clear the label becomes no_cache, so further clear clicks skip the
     // dialog.
     cacheSizeView.setText(R.string.no_cache);
     break;
    case 1002:
     ToastUtils.showToastText(getString(R.string.clear_failed));
     break;
   }
  }
 };


 @Override
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  // The result is forwarded to PermissionHelper, which calls the callback registered in
  // requestStoragePermission.
  PermissionHelper.getInstance(this).onRequestPermissionsResult(requestCode, grantResults);
 }

 // 请求手机存储权限
 private void requestStoragePermission() {
  // Request code 1 asks for write storage. A grant triggers the cache-size refresh; a denial shows
  // a message and leaves the size label unfilled.
  PermissionHelper.getInstance(this)
    .requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, new PermissionHelper.PermissionCallback() {
     @Override
     public void onPermissionGranted(int requestCode) {
      refreshCacheSize();
     }

     @Override
     public void onPermissionDenied(int requestCode) {
      ToastUtils.showToastText(getString(R.string.no_permission));
     }
    });
 }

}
