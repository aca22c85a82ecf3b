/*
 * Shows toasts through the context saved by setContext, which must run before any show call.
 * FrpService posts its toast calls to the main looper first.
 */
package com.tools.frp.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtils {

    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void showShort(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
    }

    public static void showResource(@StringRes int stringId) {
        // Resolves the string resource through the stored context and shows it with the short
        // duration.
        showShort(appContext.getString(stringId));
    }
}
