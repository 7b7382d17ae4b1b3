/*
 * Supplies an RxJava error action that writes a failed background task's throwable, with its stack
 * trace, to the log at error level.
 */
package com.lorrator.canthogo.utils;

import android.util.Log;

import rx.functions.Action1;

public class ActionLog {
    private static final String TAG = "ActionLog";

    public static Action1<Throwable> logException() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "Background task failed", throwable);
            }
        };
    }
}
