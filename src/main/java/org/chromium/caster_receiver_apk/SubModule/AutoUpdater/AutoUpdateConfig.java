/*
 * Resolves where the auto-updater gets its APK version-info URL, its update schedule and its
 * diff-update info URL, through one shared instance. Debug overrides persisted through
 * AutoUpdateBaseInfo are consulted first. Otherwise a subtype is built from the debug type, a
 * "-49" suffix and the product group, and the discovery service is queried. Results stay cached in
 * fields until a debug setter clears them. initial must run before any discovery lookup, because
 * getInfoFromDiscovery calls a method on the stored proxy.
 */
package org.chromium.caster_receiver_apk.SubModule.AutoUpdater;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import cn.qcast.dyload_base.AutoUpdateProcessor.AutoUpdateBaseInfo;
import cn.qcast.dyload_base.AutoUpdateProcessor.AutoUpdateDiscoveryUtils;
import cn.qcast.dyload_base.multiplets.DyLoadConstantsDup;

import org.chromium.content.browser.ContentViewProxy;
import org.json.JSONArray;
import org.json.JSONObject;

public class AutoUpdateConfig {
    private static AutoUpdateConfig mConfig = null;
    private Context mContext = null;
    private String mProductGroup = null;
    private ContentViewProxy mContentViewProxy = null;

    // Values cached from the discovery service.
    private String mApkUpdateVersionInfoUrl = null;
    private JSONArray mApkUpdateVersionInfoSchedule = null;
    private String mDiffUpdateRelatedInfoUrl = null;
    private static final String TAG = "AutoUpdater";

    /**
     * Lazy double-checked creation; the lock taken is the AutoUpdateBaseInfo class object, not
     * this class.
     */
    public static AutoUpdateConfig  getInstance() {
        if (mConfig == null) {
            synchronized(AutoUpdateBaseInfo.class) {
                if (mConfig == null)
                    mConfig = new AutoUpdateConfig();
            }
        }
        return mConfig;
    }
    private AutoUpdateConfig() {
    }

    /**
     * Stores the collaborators used by every lookup; calling it again replaces them but keeps any
     * cached URLs and schedule.
     */
    public void initial(Context context, String product_group, ContentViewProxy content_view_proxy) {
        mContext = context;
        mProductGroup = product_group;
        mContentViewProxy = content_view_proxy;
    }

    // A debug schedule, if set, overrides the one from discovery.
    public JSONArray getApkUpdateVersionInfoSchedule() {
        // A debug schedule is re-read on every call and also written into the cache, so it stays
        // cached after the debug value is removed, until setApkUpdateDebugType clears it.
        JSONArray schedule = getApkUpdateDebugSchedule();
        if (schedule != null) {
            mApkUpdateVersionInfoSchedule = schedule;
            return mApkUpdateVersionInfoSchedule;
        }
        if (mApkUpdateVersionInfoSchedule != null) {
            return mApkUpdateVersionInfoSchedule;
        }
        // If discovery fails the field stays null, so null is returned and the next call queries
        // again.
        getApkUpdateDiscoveryInfo();
        Log.d(TAG, "getApkUpdateVersionInfoSchedule: "+mApkUpdateVersionInfoSchedule);

        return mApkUpdateVersionInfoSchedule;

    }
    public String getApkUpdateVersionInfoUrl() {
        if (mApkUpdateVersionInfoUrl != null) {
            return mApkUpdateVersionInfoUrl;
        }
        getApkUpdateDiscoveryInfo();
        Log.d(TAG, "getApkUpdateVersionInfoUrl: "+mApkUpdateVersionInfoUrl);

        return mApkUpdateVersionInfoUrl;
    }
    public boolean getApkUpdateDiscoveryInfo() {
        String subtype = getApkUpdateDebugType();
        int normal_buildsdk = DyLoadConstantsDup.getMinNormalBuildSDK(mContext);
        // Example: with no debug type stored, an SDK at or above the minimum and product group
        // "g", the subtype becomes "release", then "release-49", then "g-release-49".
        if (Build.VERSION.SDK_INT >= normal_buildsdk) {
            subtype = subtype + "-49";
        }
        if (mProductGroup != null && !mProductGroup.isEmpty()) {
            subtype = mProductGroup+"-"+ subtype;
        }
        JSONObject info = getInfoFromDiscovery("apk-upgrade", subtype);
        if (info == null) {
            Log.e(TAG,"Failed to get info from discovery");
            return false;
        }
        // A missing url leaves the field null, so getApkUpdateVersionInfoUrl queries discovery
        // again on its next call.
        mApkUpdateVersionInfoUrl = info.optString("url", null);
        // Attention: schedule defaults to an empty array when missing.
        mApkUpdateVersionInfoSchedule = info.optJSONArray("schedule");
        // A non-null empty schedule counts as cached, so getApkUpdateVersionInfoSchedule does not
        // query again after a reply without "schedule".
        if (mApkUpdateVersionInfoSchedule == null)
            mApkUpdateVersionInfoSchedule = new JSONArray();
        return true;
    }

    public String getDiffUpdateRelatedInfoUrl() {
        // The cache is checked before the debug URL, so a debug URL stored elsewhere only takes
        // effect once setDiffUpdateDebugUrl or setDiffUpdateDebugType clears it.
        if (mDiffUpdateRelatedInfoUrl != null)
            return mDiffUpdateRelatedInfoUrl;
        String debug_url = getDiffUpdateDebugUrl();
        if (debug_url != null) {
            mDiffUpdateRelatedInfoUrl = debug_url;
            return mDiffUpdateRelatedInfoUrl;
        }
        String subtype = getDiffUpdateDebugType();
        // Unlike the APK path, the "-49" suffix here depends on a Chromium level above 39 rather
        // than the SDK version.
        if (DyLoadConstantsDup.getChromiumLevel(mContext) > 39)
            subtype = subtype + "-49";
        if (mProductGroup != null && !mProductGroup.isEmpty()) {
            subtype = mProductGroup+"-"+ subtype;
        }
        JSONObject info = getInfoFromDiscovery("diff-upgrade", subtype);
        if (info == null) {
            Log.e(TAG, "Failed to get diffupdate info from discovery");
            return null;
        }
        mDiffUpdateRelatedInfoUrl = info.optString("url", null);
        Log.d(TAG, "getDiffUpdateRelatedInfoUrl: "+mDiffUpdateRelatedInfoUrl);

        return mDiffUpdateRelatedInfoUrl;
    }



    // Debug settings, stored through AutoUpdateBaseInfo.
    public JSONArray getApkUpdateDebugSchedule(){
        String schedule_str = AutoUpdateBaseInfo.getApkUpdateDebugSchedule(mContext);
        if (schedule_str == null)
            return null;
        //only array is acceptable
        try {
            // Text that is not a JSON array yields null, so callers fall back to the discovery
            // schedule.
            return new JSONArray(schedule_str);
        } catch (Exception e) {
            return null;
        }
    }
    public void setApkUpdateDebugSchedule(JSONArray schedule){
        // Stored as JSON text, which getApkUpdateDebugSchedule parses back; no cache reset is
        // needed because that getter checks the debug value first.
        AutoUpdateBaseInfo.setApkUpdateDebugSchedule(mContext, schedule.toString());
    }

    public String getApkUpdateDebugType(){
        String subtype = AutoUpdateBaseInfo.getApkUpdateDebugType(mContext);
        // An unset debug type means the "release" channel.
        if (subtype == null)
            subtype = "release";
        return subtype;
    }
    public void setApkUpdateDebugType(String debug_type){
        AutoUpdateBaseInfo.setApkUpdateDebugType(mContext,debug_type);
        // Clearing the cached url and schedule makes the next query use the new type.
        mApkUpdateVersionInfoUrl= null;
        mApkUpdateVersionInfoSchedule = null;
    }

    public String getDiffUpdateDebugUrl(){
        return AutoUpdateBaseInfo.getDiffUpdateDebugUrl(mContext);
    }
    public void setDiffUpdateDebugUrl(String debug_url){
        AutoUpdateBaseInfo.setDiffUpdateDebugUrl(mContext, debug_url);
        // Clearing the cache makes the next getDiffUpdateRelatedInfoUrl re-read the debug URL or
        // query discovery.
        mDiffUpdateRelatedInfoUrl = null;
    }
    public String getDiffUpdateDebugType(){
        String subtype = AutoUpdateBaseInfo.getDiffUpdateDebugType(mContext);
        if (subtype == null)
            subtype = "release";
        return subtype;
    }
    public void setDiffUpdateDebugType(String debug_type){
        AutoUpdateBaseInfo.setDiffUpdateDebugType(mContext, debug_type);
        mDiffUpdateRelatedInfoUrl = null;
    }
    /**
     * Uses the context passed in, not the one stored by initial.
     */
    public String getAutoUpdateCacheDir(Context context){
        return AutoUpdateBaseInfo.getAutoUpdateCacheDir(context);
    }
    public int getChromiumLevel() {
        return  DyLoadConstantsDup.getChromiumLevel(mContext);
    }
    public void setMinNormalBuildSDK(int sdkver) {
        // Changes whether the next APK discovery query adds "-49"; values already cached are kept.
        DyLoadConstantsDup.setMinNormalBuildSDK(mContext, sdkver);

    }
    public int getMinNormalBuildSDK() {
        return DyLoadConstantsDup.getMinNormalBuildSDK(mContext);
    }


    // Queries discovery with a token derived from a time-based key.
    private JSONObject getInfoFromDiscovery(String category, String subtype) {
        // The key is the milliseconds since boot as a decimal string; the proxy turns it into a
        // token, and the key and token are sent to discovery together.
        String key = String.valueOf(SystemClock.elapsedRealtime());
        String token = mContentViewProxy.getParserToken(key);
        return AutoUpdateDiscoveryUtils.getInfoFromDiscovery(key, token, category, subtype);
    }
}
