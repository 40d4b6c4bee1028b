/*
 * Keeps a lower SDK bound in private preferences and derives from it which Chromium level, 49 or
 * 39, this device gets.
 */
package cn.qcast.dyload_base.multiplets;

import android.content.Context;
import android.os.Build;

public class DyLoadConstantsDup {
    private static final String PREFS_NAME = "DyLoadConstants";

    // The lowest SDK that runs the normal (Chromium 49) build; by default Android 4.1, the lowest
    // that Chromium 49 supports.
    public static int getMinNormalBuildSDK(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("min_normal_build_sdk", 16);
    }
    public static void setMinNormalBuildSDK(Context context, int sdkver) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("min_normal_build_sdk", sdkver).apply();
    }

    public static int getChromiumLevel(Context context) {
        // Example: with the default bound 16, a device on SDK 19 gets 49; after
        // setMinNormalBuildSDK(36), the same device gets 39.
        return Build.VERSION.SDK_INT >= getMinNormalBuildSDK(context) ? 49 : 39;
    }
}
