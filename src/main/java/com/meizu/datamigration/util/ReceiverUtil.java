/*
 * Registers broadcast receivers, passing export flags on Android O and later and dropping them on
 * older releases. registerReceiver always requests exported; registerReceiverWithFlags lets the
 * caller choose.
 */
package com.meizu.datamigration.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 注册broadcast接收
 *
 */
public class ReceiverUtil {
    /**
     * 注册接收器
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver,
                                          IntentFilter filter) {
        return registerReceiverWithFlags(context, receiver, filter,
                Context.RECEIVER_EXPORTED);
    }

    /**
     * 带状态注册接收器
     */
    public static Intent registerReceiverWithFlags(Context context, BroadcastReceiver receiver,
                                                   IntentFilter filter,
                                                   int flags) {
        // The overload that takes flags is used from API 26. Older devices get the two-argument
        // form, so flags has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.registerReceiver(receiver, filter, flags);
        } else {
            return context.registerReceiver(receiver, filter);
        }
    }
}
