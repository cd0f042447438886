/*
 * Each test resets the backend replacement, then drives the start through AppHost and reads the
 * screen back as text or as pixels.
 */
package com.evnorix.box;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The start, as the README runs it: the launcher intent to SplashActivity, the hand-over to
 * MainActivity, and the Recommend tab loaded from the backend replacement. Prints the texts on the
 * screen and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void theLauncherOpensTheHomeFeed() throws Exception {
        MainActivity main = AppHost.launch();
        View screen = main.getWindow().getDecorView();
        // Polls up to 15 s until this title shows, the sign that the Recommend tab's list has been
        // filled from the backend replacement.
        AppHost.waitUntil(() -> AppHost.texts(screen).contains("星际远征"));

        List<String> texts = AppHost.texts(screen);
        System.out.println("On the screen: " + texts);
        // The whole list is the failure message, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.contains("糖果消消乐"));
        assertTrue(texts.containsAll(Arrays.asList("推荐", "排行", "分类", "我的")));

        // Sized from the decor view laid out by setup(); a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create directories, so target must already exist;
        // try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void theSplashStillDrawsAsItHandsOver() {
        SplashActivity splash = AppHost.open(SplashActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        AppHost.advance(1500);
        // After 1500 ms of simulated time the splash has called finish but, without AppHost.close,
        // is not destroyed.
        assertTrue(splash.isFinishing());
        View screen = splash.getWindow().getDecorView();
        // Draws the finishing splash's window; the test passes as long as drawing throws nothing.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
