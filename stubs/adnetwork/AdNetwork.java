/*
 * Stand-in for the ad network that serves the ads. It is not the network's SDK: it makes an ad from
 * the request while the device has a network, and keeps what it is told of.
 */
package adnetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdNetwork {
    /** The scenario of each impression, in order. */
    public static final List<String> impressions = new ArrayList<>();
    /** The scenarios entered, in order. */
    public static final List<String> scenarios = new ArrayList<>();
    public static String lastLifecycle;
    public static Object lastLifecycleArgument;

    private AdNetwork() {
    }

    /** An ad's fields, or null when the appId is empty or the device is offline. */
    public static Map<String, String> requestAd(Context context, String adType, String appId,
                                                Map<String, String> extraData) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (appId == null || appId.isEmpty() || info == null || !info.isConnected()) {
            return null;
        }
        Map<String, String> ad = new HashMap<>();
        if (extraData != null) {
            ad.putAll(extraData);
        }
        ad.put("appId", appId);
        ad.put("title", adType + " ad for " + appId);
        return ad;
    }

    public static void onImpression(Map<String, String> ad, String scenario) {
        impressions.add(scenario);
    }

    public static void onScenario(String scenario) {
        scenarios.add(scenario);
    }

    public static void onLifecycle(String call, Object argument) {
        lastLifecycle = call;
        lastLifecycleArgument = argument;
    }
}
