/*
 * Stores the updater's debug overrides as strings in a private shared-preferences file, so they
 * survive a restart, and hands out an autoupdate folder under the app cache. Every getter and
 * setter pair goes through getValue and setValue with one fixed key, so a getter reads back
 * exactly what its setter last wrote, and a key never set reads as null.
 */
package cn.qcast.dyload_base.AutoUpdateProcessor;

import android.content.Context;

import java.io.File;

// Debug settings of the auto-updater, kept across restarts, and its cache folder.
public class AutoUpdateBaseInfo {
    private static final String PREFS_NAME = "AutoUpdateBaseInfo";

    private static String getValue(Context context, String name) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(name, null);
    }
    // A null value removes the stored one.
    private static void setValue(Context context, String name, String value) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getValue right after this call already sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(name, value).apply();
    }

    public static String getApkUpdateDebugSchedule(Context context) {
        return getValue(context, "apk_debug_schedule");
    }
    public static void setApkUpdateDebugSchedule(Context context, String schedule) {
        setValue(context, "apk_debug_schedule", schedule);
    }
    public static String getApkUpdateDebugType(Context context) {
        return getValue(context, "apk_debug_type");
    }
    public static void setApkUpdateDebugType(Context context, String debug_type) {
        setValue(context, "apk_debug_type", debug_type);
    }
    public static String getDiffUpdateDebugUrl(Context context) {
        return getValue(context, "diff_debug_url");
    }
    public static void setDiffUpdateDebugUrl(Context context, String debug_url) {
        setValue(context, "diff_debug_url", debug_url);
    }
    public static String getDiffUpdateDebugType(Context context) {
        return getValue(context, "diff_debug_type");
    }
    public static void setDiffUpdateDebugType(Context context, String debug_type) {
        setValue(context, "diff_debug_type", debug_type);
    }

    public static String getAutoUpdateCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "autoupdate");
        // mkdirs also creates the cache folder itself if it is absent, and returns false when the
        // folder already exists; the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
