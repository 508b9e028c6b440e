package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

public class SafeToast {

    public static void show(Context context, CharSequence text, int duration) {
        // Hooked before show, since the handler is used once the toast is queued.
        Toast toast = Toast.makeText(context, text, duration);
        hook(toast);
        toast.show();
    }

    /**
     * On Android 7.1 a toast whose window token has gone crashes the app when it shows; there its
     * handler is wrapped so that the error is dropped. Other levels keep the toast as it is.
     */
    public static void hook(Toast toast) {
        // Only API 25 (Android 7.1) is touched.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            // Private framework fields are reached by reflection. If they are absent, the catch
            // below leaves the toast unchanged.
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler handler = (Handler) handlerField.get(tn);
            // Uses the same looper as the original, so messages run on the same thread. Only
            // BadTokenException is swallowed; other errors still throw.
            handlerField.set(tn, new Handler(handler.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        handler.handleMessage(msg);
                    } catch (WindowManager.BadTokenException ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
}
