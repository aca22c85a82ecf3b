/*
 * Keeps the app's settings in the private preferences file "app-config" through PrefsStore: a
 * boot-with-system flag, the directory that holds frp config files, and one saved version string
 * per frp type, each with a default when nothing is saved.
 */
package com.tools.frp.config;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tools.frp.App;

/**
 * 应用配置信息
 */
public class AppConfig extends PrefsStore {

    @SuppressLint("StaticFieldLeak")
    private static AppConfig instance = null;

    public AppConfig(Context context) {
        super(context, "app-config");
    }

    /**
     * Builds the shared instance on first call; synchronized so that concurrent first calls create
     * only one. The public constructor still allows separate instances over the same file.
     */
    public static synchronized AppConfig getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new AppConfig(App.getInstance());
        return instance;
    }

    public void setBootWithSystem(boolean val) {
        putBoolean("boot_with_system", val);
    }

    public boolean isBootWithSystem() {
        return getBoolean("boot_with_system", false);
    }

    public String getFrpPath() {
        // When no path has been saved, this falls back to the app's internal files directory.
        return getString("frp_path", getContext().getFilesDir().getPath());
    }

    public void setFrpVersion(int type, String version) {
        putString("frp_version_" + type, version);
    }

    public String getFrpVersion(int type) {
        // The key is "frp_version_" plus the type, so type 1 reads "frp_version_1". A type with
        // nothing saved reports "0.30.0".
        return getString("frp_version_" + type, "0.30.0");
    }
}
