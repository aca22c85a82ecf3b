/*
 * Checks whether a service with the given fully qualified class name is among those
 * ActivityManager reports as running. setContext must be called first, because the check reads the
 * stored context.
 */
package com.tools.frp.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static boolean isServiceRunning(String className) {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the system will return. The first match by
        // class name ends the loop.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }

        return false;
    }
}
