package com.sydera.gimeiwallper.byl_util;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared toast: a new message replaces the one on screen instead of queueing behind it.
 */
public class ShowToastUtils {

    private static Toast toast;

    public static void showShort(Context context, String msg) {
        if (context == null) {
            return;
        }
        cancelToast();
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
