package com.tallerel.okincomfortbed.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that stays for about the given time instead of the system's short or long length.
 */
public class CustomToast {

    public static void showToast(Context context, int resId, int durationMs) {
        final Toast toast = Toast.makeText(context, resId,
                durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }
}
