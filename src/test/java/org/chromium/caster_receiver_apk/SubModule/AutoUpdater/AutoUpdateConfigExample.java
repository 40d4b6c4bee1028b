/*
 * Prints the auto-update settings that AutoUpdateConfig resolves for one group under Robolectric,
 * as a manual check with no assertions.
 */
package org.chromium.caster_receiver_apk.SubModule.AutoUpdater;

import android.content.Context;

import org.chromium.content.browser.ContentViewProxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateConfigExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        AutoUpdateConfig config = AutoUpdateConfig.getInstance();
        // The group comes from the system property group and is empty when unset, so a run can
        // target any group without changing code.
        config.initial(context, System.getProperty("group", ""), new ContentViewProxy());
        System.out.println("apk update url: " + config.getApkUpdateVersionInfoUrl());
        System.out.println("apk update schedule: " + config.getApkUpdateVersionInfoSchedule());
        System.out.println("diff update url: " + config.getDiffUpdateRelatedInfoUrl());
        System.out.println("chromium level: " + config.getChromiumLevel());
        System.out.println("update cache dir: " + config.getAutoUpdateCacheDir(context));
    }
}
