/*
 * Hooks into Robolectric's per-test set-up and, from the second test on, polls the dispatcher of
 * the OkHttpUtils client until no call is running.
 */
package com.evnorix.box;

import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import okhttp3.Dispatcher;

/**
 * Before Robolectric sets up the next test, lets the requests that the last test left running
 * finish. Their answers are then posted to the main thread before it is reset, so none runs in the
 * set-up or in a later test (registered in META-INF/services).
 */
public class Leftovers implements TestEnvironmentLifecyclePlugin {
    /**
     * Nothing has run before the first test. OkHttp picks its TLS platform when its first client is
     * made, which must wait until the first test's set-up has installed Conscrypt.
     */
    private static boolean first = true;

    @Override
    public void onSetupApplicationState() {
        if (first) {
            // Cleared before returning, so every later set-up does the wait.
            first = false;
            return;
        }
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 15000;
        // Waits at most 15 s in 10 ms steps; a timeout ends the wait silently and set-up goes on
        // with calls still running.
        while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
