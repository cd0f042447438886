/*
 * Static helpers that the test classes share to drive the app under Robolectric. Tests call
 * backend() first, optionally loggedInAs(), then open or launch activities; each activity opened
 * through open() keeps its ActivityController in a shared map, which back, close and recreate
 * need. waitUntil is how tests wait for network answers: it turns the main looper while polling.
 * The view helpers walk a view tree depth-first and skip anything not visible.
 */
package com.evnorix.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.SplashActivity;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import stub.backend.Backend;

/**
 * Does the host's part for the start and the tests: the backend replacement on this machine, the
 * launcher intent, activities started the way the system starts them, and the main thread's queue.
 */
public final class AppHost {

    /**
     * Keyed weakly by activity, so an entry lasts only while the test still holds the activity;
     * back, close and recreate get null and throw NullPointerException for an activity not opened
     * here.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private AppHost() {
    }

    /** The backend replacement, running and back at its seed data. Call from a test's @Before. */
    public static void backend() {
        Backend.start();
        // Both run for every test, so changes a previous test made to the backend's data do not
        // carry over.
        Backend.reset();
    }

    /** The state LoginActivity leaves after a login of this seed user (stub/server/seed.json "users"). */
    public static void loggedInAs(String userId) {
        JsonObject user = Backend.row("users", userId);
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefsUtils.putPreference(app, "login_data", "user_id", userId);
        SharedPrefsUtils.putPreference(app, "login_data", "user_token", user.get("token").getAsString());
        SharedPrefsUtils.putPreference(app, "login_data", "login_name", user.get("username").getAsString());
        SharedPrefsUtils.putPreference(app, "login_data", "user_pic", user.get("cover").getAsString());
        SharedPrefsUtils.putPreference(app, "login_data", "is_login", true);
    }

    /**
     * Runs the main thread's queue until the condition holds (the network works on other threads),
     * then checks that no request so far sent a credential over plain http.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // A 15 s wall-clock deadline; each round turns the main looper, then sleeps 10 ms so
        // network threads can post their answers.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last turn after the loop, so work posted by the answer that made the condition true
        // has run before the test goes on; the condition is read again so a timeout fails with
        // "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
        // Checked on every wait, even a successful one, so any test that waits also fails when
        // Backend.cleartext() does not print as an empty list.
        assertEquals("credentials sent over plain http", "[]", Backend.cleartext().toString());
    }

    /** Lets the main thread's clock run on, so that delayed work is done. */
    public static void advance(long millis) {
        // Unlike waitUntil, this moves the looper's simulated clock forward and runs the tasks due
        // in that span; it does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts an activity with this intent and brings it to the foreground. As on a device, the
     * screen is resumed and shown before any answer of the network reaches it: the backend
     * replacement answers once it is up.
     */
    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> controller;
        // setup() runs create, start, postCreate, resume and visible while this thread holds the
        // lock on Backend.class, so backend code synchronized on that class waits until the screen
        // is up.
        synchronized (Backend.class) {
            controller = Robolectric.buildActivity(type, intent).setup();
        }
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Brings an activity opened here back to the foreground, as when the one it started finishes. */
    public static void back(Activity activity) {
        // The lifecycle an activity below another goes through when it comes back: pause and stop
        // as it was covered, then restart, start and resume.
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
    }

    /** Closes an activity opened here as the system does once it has finished: paused, stopped, destroyed. */
    public static void close(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().destroy();
    }

    /** Makes an activity opened here again, as the system does after a rotation; the new one, with its saved state. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A recreate(A activity) {
        // Removed first because recreate() puts a new instance behind the same controller; the old
        // key would no longer match the controller's activity.
        ActivityController<A> controller = (ActivityController<A>) CONTROLLERS.remove(activity);
        controller.recreate();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        // The shadow hands over the started intent and drops it, so calling next twice for one
        // start fails with "nothing was started".
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The launcher intent to SplashActivity, then the splash's hand-over to MainActivity. */
    public static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launcher);
        SplashActivity splash = open(SplashActivity.class, launcher);
        // 1500 ms of simulated time lets the splash's delayed hand-over run; StartTest checks that
        // the splash is finishing by then.
        advance(1500);
        return next(splash, MainActivity.class);
    }

    /** The detail screen of this game, opened with its game_id as the game lists open it, loaded. */
    public static ApkDetailAcitivty game(String gameId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApkDetailAcitivty.class).putExtra("game_id", gameId);
        ApkDetailAcitivty screen = open(ApkDetailAcitivty.class, intent);
        waitUntil(() -> ((TextView) screen.findViewById(R.id.tv_ada_tip)).getText().length() > 0);
        return screen;
    }

    /** The shown view under root whose text is this (not a field's input), or null. */
    public static TextView text(View root, String text) {
        // A view that is GONE or INVISIBLE hides its whole subtree, even children whose own
        // visibility is VISIBLE.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // EditText extends TextView, so it is excluded explicitly; the first match in depth-first
        // order wins, parents before children.
        if (root instanceof TextView && !(root instanceof EditText) && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list under root that shows this text, or null. */
    public static View row(View root, String text) {
        View view = text(root, text);
        // Climbs from the matched text to the view whose parent is the RecyclerView, that is, the
        // row's item view; no match gives null.
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The texts that the views under root show, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Same walk as text, but it keeps every non-empty text, EditText contents included, in
     * depth-first order.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
