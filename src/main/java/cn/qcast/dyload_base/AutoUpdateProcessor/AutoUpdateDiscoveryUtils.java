/*
 * Queries a discovery HTTP service, passing key, token, category and subtype as URL-encoded query
 * parameters, and parses the body of a 200 reply as one JSON object. Any other status, network
 * error or unparseable body is logged and becomes null, so callers need only a null check.
 */
package cn.qcast.dyload_base.AutoUpdateProcessor;

import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AutoUpdateDiscoveryUtils {
    private static final String TAG = "AutoUpdater";

    // Asks the discovery service, whose base url is the system property discovery.url, for the
    // entry of a category and subtype. Returns null on any failure.
    public static JSONObject getInfoFromDiscovery(String key, String token, String category, String subtype) {
        String base_url = System.getProperty("discovery.url", "http://localhost:8099/");
        try {
            // URLEncoder.encode throws on a null value, and the catch below turns that into a null
            // result, so all four arguments must be non-null.
            URL url = new URL(base_url + "?key=" + encode(key) + "&token=" + encode(token)
                    + "&category=" + encode(category) + "&subtype=" + encode(subtype));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int code = connection.getResponseCode();
            if (code != 200) {
                Log.e(TAG, "Discovery answered " + code + " for " + subtype);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // The whole body is read into memory and decoded as UTF-8; a body that is not a
                // JSON object throws and ends in the catch.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e(TAG, "Discovery query failed for " + subtype, e);
            return null;
        }
    }
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
