/*
 * Hands push messages and notification taps to PushAgent's handlers and checks what follows. A
 * message must produce a shown notification and reach the JApplication listeners. A tap must start
 * an activity from the application context. The tap's extra decides the target: A opens the
 * article with that id, G the game with that id, and neither the main screen. With no screen
 * running, the tap starts SplashActivity as a new task, and the target is carried through the
 * splash and main screens.
 */
package com.evnorix.box.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.evnorix.box.AppHost;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.ArticleDetailsActivity;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.SplashActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push messages and taps on their notifications, handed to the push stand-in's handlers as the push service would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.backend();
        app = RuntimeEnvironment.getApplication();
    }

    private static UMessage message(String json) throws Exception {
        return new UMessage(new JSONObject(json));
    }

    private void tap(String json) throws Exception {
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message(json));
    }

    /** Opens the activity the tap started, as the system would. */
    private <A extends Activity> A opened(Class<A> type) {
        // getNextStartedActivity consumes the intent, so each tap is checked once. The class is
        // asserted before opening, so a wrong target fails at once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppHost.open(type, intent);
    }

    /** The titles and texts of the notifications shown. */
    private List<String> notifications() {
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Title and text are joined with "/", so a whole notification compares as one string,
            // for example 签到提醒/今天还没有签到哦.
            shown.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    @Test
    public void aPushMessageBecomesANotificationAndReachesTheListeners() throws Exception {
        AppHost.launch();
        List<UMessage> heard = new ArrayList<>();
        // heard::add records every message the application passes on to its listeners.
        JApplication.getInstance().addListener(heard::add);

        PushAgent.getInstance(app).getMessageHandler().handleMessage(app,
                message("{\"display_type\":\"custom\",\"body\":{\"custom\":\"星际远征新版本上线\"}}"));
        // A custom message is shown with its custom text as both title and text. The listener
        // receives it with display_type already changed to notification.
        assertEquals(Arrays.asList("星际远征新版本上线/星际远征新版本上线"), notifications());
        assertEquals(1, heard.size());
        assertEquals("notification", heard.get(0).display_type);

        PushAgent.getInstance(app).getMessageHandler().handleMessage(app,
                message("{\"display_type\":\"notification\",\"body\":{\"title\":\"签到提醒\",\"text\":\"今天还没有签到哦\",\"custom\":\"x\"}}"));
        // A notification message takes title and text from its body. contains is used because the
        // first notification is still listed.
        assertTrue(notifications().toString(), notifications().contains("签到提醒/今天还没有签到哦"));
        assertEquals(2, heard.size());
    }

    @Test
    public void aTapWhileTheAppRunsOpensTheArticleTheGameOrTheHome() throws Exception {
        AppHost.launch();

        // Extra A with value 1 opens ArticleDetailsActivity, whose web view must have loaded the
        // detail page for id 1.
        tap("{\"display_type\":\"custom\",\"body\":{\"custom\":\"新攻略\"},\"extra\":{\"A\":\"1\"}}");
        ArticleDetailsActivity article = opened(ArticleDetailsActivity.class);
        assertEquals("http://api.gamebox.example/article/detail?id=1",
                shadowOf((WebView) article.findViewById(R.id.activity_article_details_webview)).getLastLoadedUrl());

        tap("{\"display_type\":\"notification\",\"body\":{\"title\":\"新游戏\",\"after_open\":\"go_app\"},\"extra\":{\"G\":\"3\"}}");
        ApkDetailAcitivty game = opened(ApkDetailAcitivty.class);
        // Extra G opens the detail screen, and the wait checks that game 3's name appears among
        // its views.
        AppHost.waitUntil(() -> AppHost.texts(game.getWindow().getDecorView()).contains("暗影刺客"));

        // A tap with neither A nor G opens MainActivity.
        tap("{\"display_type\":\"custom\",\"body\":{\"custom\":\"活动\"}}");
        opened(MainActivity.class);
    }

    @Test
    public void aTapWhileTheAppIsNotRunningCarriesTheArticleThroughTheLauncher() throws Exception {
        tap("{\"display_type\":\"custom\",\"body\":{\"custom\":\"新攻略\"},\"extra\":{\"A\":\"2\"}}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // With nothing launched, the tap starts SplashActivity as a new task instead of the
        // article itself.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SplashActivity splash = AppHost.open(SplashActivity.class, intent);
        // After 1500 ms the splash screen starts MainActivity, which in turn opens the article
        // with id 2.
        AppHost.advance(1500);
        MainActivity main = AppHost.next(splash, MainActivity.class);
        ArticleDetailsActivity article = AppHost.next(main, ArticleDetailsActivity.class);
        assertEquals("http://api.gamebox.example/article/detail?id=2",
                shadowOf((WebView) article.findViewById(R.id.activity_article_details_webview)).getLastLoadedUrl());
    }

    @Test
    public void aTapWhileTheAppIsNotRunningCarriesTheGameThroughTheLauncher() throws Exception {
        tap("{\"display_type\":\"custom\",\"body\":{\"custom\":\"新游戏\"},\"extra\":{\"G\":\"1\"}}");
        SplashActivity splash = AppHost.open(SplashActivity.class, shadowOf(app).getNextStartedActivity());
        AppHost.advance(1500);
        MainActivity main = AppHost.next(splash, MainActivity.class);
        ApkDetailAcitivty game = AppHost.next(main, ApkDetailAcitivty.class);
        AppHost.waitUntil(() -> AppHost.texts(game.getWindow().getDecorView()).contains("星际远征"));
        // After opening the game, the main screen must have started nothing else.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
