/*
 * Tests AutoUpdateConfig against a local discovery server loaded from an entries file. The tests
 * check that apk and diff settings come from discovery, that debug overrides take precedence, and
 * what remains once the server is stopped. Each test starts with a fresh config for group g.
 */
package org.chromium.caster_receiver_apk.SubModule.AutoUpdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.qcast.dyload_base.AutoUpdateProcessor.AutoUpdateBaseInfo;
import com.sun.net.httpserver.HttpServer;
import discovery.DiscoveryServer;

import org.chromium.content.browser.ContentViewProxy;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateConfigTest {
    private static final String URL = "http://cdn/";
    private HttpServer server;
    private Context context;
    private AutoUpdateConfig config;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server address on
        // the next line.
        server = DiscoveryServer.start(0, "stubs/discovery/discovery.properties");
        System.setProperty("discovery.url", "http://localhost:" + server.getAddress().getPort() + "/");
        // Each test starts with an empty cache.
        Field instance = AutoUpdateConfig.class.getDeclaredField("mConfig");
        instance.setAccessible(true);
        // Nulling the singleton field by reflection before getInstance keeps state set up by an
        // earlier test from being reused.
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        config = AutoUpdateConfig.getInstance();
        config.initial(context, "g", new ContentViewProxy());
    }

    @After
    public void tearDown() {
        // Runs after every test, even one that fails, so no server is left listening.
        server.stop(0);
    }

    @Test
    public void apkUpdateInfoComesFromDiscoveryAndSurvivesAFailedQuery() {
        // URL must match the base in the entries file; the expected path is
        // apk/group-type-level.json, here g, release and 49.
        assertEquals(URL + "apk/g-release-49.json", config.getApkUpdateVersionInfoUrl());
        assertEquals("[\"01:00-03:00\",\"13:00-14:00\"]", config.getApkUpdateVersionInfoSchedule().toString());
        config.setApkUpdateDebugType("beta");
        assertEquals(0, config.getApkUpdateVersionInfoSchedule().length());
        server.stop(0);
        // With the server stopped, a new discovery query is expected to report failure, while the
        // beta url is still expected afterwards.
        assertFalse(config.getApkUpdateDiscoveryInfo());
        assertEquals(URL + "apk/g-beta-49.json", config.getApkUpdateVersionInfoUrl());
    }

    @Test
    public void apkDebugOverridesWinOverDiscovery() {
        assertEquals("release", config.getApkUpdateDebugType());
        // A non-array written straight into preferences checks that a malformed debug schedule is
        // ignored and the two discovery slots are kept.
        AutoUpdateBaseInfo.setApkUpdateDebugSchedule(context, "{\"not\":\"an array\"}");
        assertEquals(2, config.getApkUpdateVersionInfoSchedule().length());
        config.setApkUpdateDebugSchedule(new JSONArray().put("00:00-00:30"));
        assertEquals("[\"00:00-00:30\"]", config.getApkUpdateVersionInfoSchedule().toString());
        // The result is discarded; the call only resolves the release url before the debug type
        // changes to beta.
        config.getApkUpdateVersionInfoUrl();
        config.setApkUpdateDebugType("beta");
        assertEquals(URL + "apk/g-beta-49.json", config.getApkUpdateVersionInfoUrl());
    }

    @Test
    public void diffUpdateUrlComesFromDiscoveryOrIsNull() {
        assertEquals(URL + "diff/g-release-49.json", config.getDiffUpdateRelatedInfoUrl());
        config.setDiffUpdateDebugType("release"); // clears the cached url
        server.stop(0);
        // With no cached url and no discovery, null is expected rather than a leftover value.
        assertNull(config.getDiffUpdateRelatedInfoUrl());
    }

    @Test
    public void diffDebugOverridesWinOverDiscovery() {
        config.setDiffUpdateDebugType("beta");
        assertEquals(URL + "diff/g-beta-49.json", config.getDiffUpdateRelatedInfoUrl());
        config.setDiffUpdateDebugUrl("http://debug/diff.json");
        server.stop(0);
        // The debug url is still returned with the server stopped, so it is expected to need no
        // discovery query.
        assertEquals("http://debug/diff.json", config.getDiffUpdateRelatedInfoUrl());
        config.setDiffUpdateDebugUrl(null);
        assertNull(config.getDiffUpdateRelatedInfoUrl());
    }

    @Test
    public void chromiumLevelFollowsMinNormalBuildSdk() {
        assertEquals(49, config.getChromiumLevel());
        // A bound above the emulated SDK is expected to drop the level from 49 to 39.
        config.setMinNormalBuildSDK(36);
        assertEquals(36, config.getMinNormalBuildSDK());
        assertEquals(39, config.getChromiumLevel());
        // At level 39 the expected urls lose the level suffix: apk/g-release.json instead of
        // apk/g-release-49.json.
        assertEquals(URL + "apk/g-release.json", config.getApkUpdateVersionInfoUrl());
        assertEquals(URL + "diff/g-release.json", config.getDiffUpdateRelatedInfoUrl());
    }

    @Test
    public void cacheDirExists() {
        assertTrue(new File(config.getAutoUpdateCacheDir(context)).isDirectory());
    }
}
