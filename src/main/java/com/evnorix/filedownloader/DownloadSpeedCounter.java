/*
 * Tracks download speed in bytes per millisecond in two ways. onBytesUpdate samples the rate over
 * windows of at least minInterval ms, while onProgress overwrites it with the average since
 * onStart. startBytes comes from the latest onBytesUpdate value, so bytes present before the start
 * are left out. getSpeed returns whichever value was computed last, and onReset zeroes it.
 */
package com.evnorix.filedownloader;

import android.os.SystemClock;

import com.evnorix.filedownloader.speed.DownloadSpeed;

/**
 * 下载时，净速的计算器
 *
 */

public class DownloadSpeedCounter implements DownloadSpeed.Monitor, DownloadSpeed.Lookup {

    private long lastTime;
    private long lastBytes;
    private long currentBytes;
    private int minInterval = 1000;
    private int speed;
    private long startBytes;
    private long startTime;

    @Override
    public void onStart() {
        startTime = SystemClock.uptimeMillis();
        startBytes = currentBytes;
    }

    @Override
    public void onProgress(long progress) {
        // Nothing is computed until onStart has run.
        if (startTime <= 0) {
            return;
        }

        // average speed since onStart
        progress -= startBytes;

        lastTime = 0L; // the last onBytesUpdate also reset

        long currentTime = SystemClock.uptimeMillis();
        // For example, 50,000 bytes since start over 2,000 ms gives a speed of 25.
        long duration = currentTime - startTime;
        if (duration < 0) {
            speed = (int) progress;
        } else {
            speed = (int) (progress / duration);
        }
    }

    @Override
    public void onReset() {
        speed = 0;
        lastTime = 0L;
    }

    @Override
    public void onBytesUpdate(long currentBytes) {
        this.currentBytes = currentBytes; // where the next onStart's average begins
        if (minInterval <= 0) {
            return;
        }

        boolean callback = false;
        long time = lastTime;
        // The first sample after a reset or an onProgress only sets the baseline.
        if (time == 0) {
            callback = true;
        } else {
            long bytes = currentBytes - lastBytes;
            long duration = SystemClock.uptimeMillis() - time;
            // Updates once a full interval has passed, or after any elapsed time while speed is
            // still zero so a first figure appears quickly; 30,000 bytes over 1,500 ms gives 20,
            // and negative results are clamped to 0.
            if (duration >= minInterval || (speed == 0 && duration > 0)) {
                callback = true;
                speed = (int) (bytes / duration);
                speed = Math.max(0, speed);
            }
        }
        // The baseline moves only when a speed was computed, so shorter gaps add up into the next
        // window.
        if (callback) {
            lastBytes = currentBytes;
            lastTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public int getSpeed() {
        return speed;
    }
}
