/*
 * Shows a short toast from any thread by posting it to the main looper. The toast uses the
 * application context kept by AppContext.
 */
package com.wellevia.global.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.wellevia.global.base.AppContext;

public class ToastUtil {

    public static void show(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
