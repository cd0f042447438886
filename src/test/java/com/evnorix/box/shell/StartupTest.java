/*
 * Checks what each app start sends to the stub backend. Each start adds a row to the app_counts
 * table, and its type tells a first start from a later one. The init parameters the server returns
 * must replace the static values in ApiConfig. The second test overwrites
 * ApiConfig.ARTICLE_DETAILS_URL, so its value is saved when the class loads and restored after
 * every test.
 */
package com.evnorix.box.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ArticleDetailsActivity;
import com.evnorix.box.config.ApiConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

/** What every start sends to the server: the install statistics and the request for the init parameters. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static final String ARTICLE_DETAILS_URL = ApiConfig.ARTICLE_DETAILS_URL;

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @After
    public void tearDown() {
        ApiConfig.ARTICLE_DETAILS_URL = ARTICLE_DETAILS_URL;
    }

    @Test
    public void theFirstStartCountsAnInstallAndLaterStartsCountAStart() {
        // The device's id. The code reads it through Settings.System, which a device forwards to
        // Settings.Secure and Robolectric does not, so the host puts it in both.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9e1a7b3d4e60");
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9e1a7b3d4e60");
        // The waits below read this same array, so they rely on it showing rows the app posts
        // after this call.
        JsonArray counts = Backend.table("app_counts");
        AppHost.launch();
        AppHost.waitUntil(() -> counts.size() == 1);
        JsonObject first = counts.get(0).getAsJsonObject();
        // Type 2 marks the first start, and sign must be the device id stored in both settings
        // tables above.
        assertEquals("2", first.get("type").getAsString());
        assertEquals("5f2c9e1a7b3d4e60", first.get("sign").getAsString());
        assertEquals("evnorix", first.get("promote").getAsString());
        assertEquals("1.0", first.get("version").getAsString());

        // A second launch in the same process counts as a later start, so its row must carry type
        // 4.
        AppHost.launch();
        AppHost.waitUntil(() -> counts.size() == 2);
        assertEquals("4", counts.get(1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void theServersParametersAreWhatTheCodeUses() {
        Backend.setting("parameter").addProperty("articleDetailsUrl", "https://api.gamebox.example/article/detail?id=");
        AppHost.launch();
        // The wait ends once ApiConfig holds an https URL, such as the one seeded above.
        AppHost.waitUntil(() -> ApiConfig.ARTICLE_DETAILS_URL.startsWith("https:"));

        ArticleDetailsActivity article = AppHost.open(ArticleDetailsActivity.class, new Intent().putExtra("articleId", "3"));
        // The article page loads the seeded base, which ends in id=, with the articleId extra 3
        // appended.
        assertEquals("https://api.gamebox.example/article/detail?id=3",
                shadowOf((WebView) article.findViewById(R.id.activity_article_details_webview)).getLastLoadedUrl());
    }
}
