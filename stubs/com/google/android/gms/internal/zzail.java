package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a Google Play services internal helper that no reachable registry serves. It has
 * only the member images_screen_adapter calls: runOnUiThread runs the task on the main thread, at
 * once when already there, otherwise posted to the main looper.
 */
public class zzail {
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
