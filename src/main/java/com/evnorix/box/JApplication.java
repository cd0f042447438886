/*
 * Sets up the app process: it keeps a static reference to itself, configures analytics, sharing
 * and a two-thread download manager, and registers with the push service. Incoming push messages
 * go through messageHandler, which turns non-notification messages into notifications, lets the
 * SDK show them, then passes each one to every registered PushMessageListener. Taps on
 * notifications go through clickHandler, whose launchApp opens article details, game details or
 * the main screen. The started flag, set by other code through setStarted, decides whether
 * launchApp starts the target screen directly or hands it to the launcher activity through a
 * "whichActivity" extra.
 */
package com.evnorix.box;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.ArticleDetailsActivity;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.callback.PushMessageListener;
import com.evnorix.box.entity.YmMsgEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.filedownloader.DownloadManager;
import com.evnorix.filedownloader.connection.DefaultConnection;
import com.evnorix.filedownloader.services.DownloadServiceConfig;
import com.evnorix.filedownloader.util.DownloadDebug;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.common.QueuedWork;
import com.umeng.socialize.utils.Log;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the application object has been
     * created.
     */
    private static JApplication instance;

    public static JApplication getInstance() {
        return instance;
    }

    /**
     * Every listener here is called from messageHandler after each push message is displayed;
     * callers should pair addListener with removeListener so finished objects are not kept and
     * notified.
     */
    private List<PushMessageListener> listeners = new ArrayList<PushMessageListener>();

    public void addListener(PushMessageListener listener) {
        listeners.add(listener);
    }

    private String tag = "JApplication";
    /**
     * False until other code calls setStarted; launchApp reads it to choose between starting the
     * target activity directly and going through the launch intent.
     */
    private boolean started;

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Stays null until push registration reports success, since onSuccess sets it asynchronously
     * after register is called.
     */
    private String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void removeListener(PushMessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run during the setup below can already reach the instance.
        instance = this;

        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Turns off the sharing SDK's logging and debug mode.
        Log.LOG = false;
        Config.DEBUG = false;
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        config.isOpenShareEditActivity(false);
        QueuedWork.isUseThreadPool = false;
        UMShareAPI.get(this).setShareConfig(config);
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "https://api.weibo.com/oauth2/default.html");


        DownloadDebug.enabled = true;
        // Downloads run on two threads, and each connection goes direct with no proxy and gives up
        // after 15 seconds of connecting or reading.
        DownloadManager.init(this,
                new DownloadServiceConfig.Builder()
                        .threadCount(2)
                        .connectionCreator(new DefaultConnection.Creator(new DefaultConnection.Configuration()
                                .readTimeout(15000)
                                .connectTimeout(15000)
                                .proxy(Proxy.NO_PROXY)
                        )));


        PushAgent pushAgent = PushAgent.getInstance(this);

        pushAgent.setDebugMode(false);
        // Caps how many of this app's push notifications are shown at once to five.
        pushAgent.setDisplayNotificationNumber(5);

        // Both handlers are fields, so their initializers have already run when onCreate passes
        // them here.
        pushAgent.setMessageHandler(messageHandler);
        pushAgent.setNotificationClickHandler(clickHandler);
        // Defaults to true when the "isPush" preference was never saved; it only controls whether
        // notifications are shown while the app is in the foreground.
        boolean isPush = (boolean) SharedPrefsUtils.getPreference(this, "push_data", "isPush", true);
        LogUtils.log(tag, "isPush==" + isPush);
        if (isPush) {
            pushAgent.setNotificaitonOnForeground(true);
        } else {
            pushAgent.setNotificaitonOnForeground(false);
        }
        // Registration completes asynchronously; only success stores the token, and failure is
        // just logged.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.log(tag, "register==deviceToken===" + s);
                deviceToken = s;
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.log(tag, "register==onFailure==" + s + "=s1=" + s1);
            }
        });

    }

    private UmengMessageHandler messageHandler = new UmengMessageHandler() {
        @Override
        public void handleMessage(Context context, UMessage uMessage) {

            LogUtils.log(tag, "handleMessage--" + uMessage.getRaw() + ",,activity==" + uMessage.activity + ",builder_Id==");
            // Messages that are not notifications are shown as notifications carrying their custom text
            if (!uMessage.display_type.equals("notification")) {
                uMessage.display_type = "notification";
                uMessage.play_lights = true;
                uMessage.play_sound = true;
                uMessage.play_vibrate = true;
                // String concatenation turns a null custom payload into the text "null", so title,
                // text and ticker are never null here.
                uMessage.title = uMessage.custom + "";
                uMessage.text = uMessage.custom + "";
                uMessage.ticker = uMessage.custom + "";
            }
            // The base handler shows the rewritten message before listeners are told, so listeners
            // see the final display fields.
            super.handleMessage(context, uMessage);
            for (PushMessageListener listener : listeners) {
                listener.onMessageReceived(uMessage);
            }
        }
    };

    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {

        // Copies each extra with a non-null key onto the intent; if the intent, message or its
        // extras are null, the intent comes back unchanged.
        private Intent addExtras(Intent intent, UMessage msg) {
            if ((null == intent) || (null == msg) || (null == msg.extra)) {
                return intent;
            }
            for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null) {
                    intent.putExtra(key, value);
                }
            }
            return intent;
        }


        @Override
        public void launchApp(Context context, UMessage msg) {
            LogUtils.log(tag, "launchApp==" + msg.getRaw() + ",activty==" + msg.activity);

            // The launcher intent for this app's own package; the same object is reused and
            // retargeted in both branches below.
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());

            // Parsed from the raw payload; an article id takes priority over a game id, and with
            // neither the main screen opens.
            YmMsgEntity entity = new YmMsgEntity(msg.getRaw());
            if (started) {

                if (entity.getArticleId() != null) {
                    intent.setClass(context, ArticleDetailsActivity.class);
                    intent.putExtra("articleId", entity.getArticleId());
                    context.startActivity(intent);
                } else if (entity.getGameId() != null) {
                    intent.setClass(context, ApkDetailAcitivty.class);
                    intent.putExtra("game_id", entity.getGameId());
                    context.startActivity(intent);
                } else {
                    intent.setClass(context, MainActivity.class);
                    context.startActivity(intent);
                }

                LogUtils.log(tag, "app has been start");
            } else {
                LogUtils.log(tag, "app not start");
                // The launcher activity reads "whichActivity" and the id extras to open the target
                // once it starts.
                if (intent != null) {
                    // The launcher activity reads "whichActivity" to open the target screen
                    if (entity.getArticleId() != null) {
                        intent.putExtra("whichActivity", ArticleDetailsActivity.class.getName());
                        intent.putExtra("articleId", entity.getArticleId());
                    } else if (entity.getGameId() != null) {
                        intent.putExtra("whichActivity", ApkDetailAcitivty.class.getName());
                        intent.putExtra("game_id", entity.getGameId());
                    }

                    // Needed because the start comes from a non-activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Message extras are copied last, so an extra named "articleId" or "game_id"
                    // would replace the value set above.
                    addExtras(intent, msg);
                    context.startActivity(intent);
                }
            }

        }

        @Override
        public void handleMessage(final Context context, final UMessage msg) {

            LogUtils.log(tag, "handleMessage==ClickNotification--" + msg.getRaw() + ",activty==" + msg.activity);
            // A tapped non-notification message is marked as a notification that opens the app
            // before the base handler acts on it.
            if (!msg.display_type.equals("notification")) {
                msg.display_type = "notification";
                msg.after_open = "go_app";
            }
            super.handleMessage(context, msg);

        }
    };

}
