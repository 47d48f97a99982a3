/*
 * Hands each broadcast to one shared background HandlerThread, where subclasses process it in
 * handleIntent. The shared counter tracks pending intents: the first one starts the thread and its
 * Handler, and each posted task decrements the counter after handling. When the count returns to
 * zero, the looper quits, so a later broadcast starts a fresh thread.
 */
package com.meizu.cloud.pushsdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple base receiver that handles received intents on a HandlerThread.
 * To simplify implementation.
 */
public abstract class IntentReceiver extends BroadcastReceiver {
    private static HandlerThread handlerThread;
    private static Handler handler;

    // Counts pending intents; the HandlerThread runs while it is non-zero
    private static AtomicInteger activeCount = new AtomicInteger(0);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A previous value of zero means nothing is pending, so any earlier thread has quit or is
        // quitting and a new thread is needed.
        if (activeCount.getAndIncrement() == 0) {
            handlerThread = new HandlerThread("IntentReceiver", Thread.MAX_PRIORITY);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleIntent(context, intent);
                // The last pending task quits its own looper; the cast holds because the Runnable
                // runs on the HandlerThread.
                if (activeCount.decrementAndGet() == 0) {
                    ((HandlerThread) Thread.currentThread()).quit();
                }
            }
        });
    }

    protected abstract void handleIntent(Context context, Intent intent);
}
