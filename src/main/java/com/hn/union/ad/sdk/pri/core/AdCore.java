/*
 * Fetches an ad from AdNetwork, keeps it until it is shown, then shows it as a TextView of its
 * title added to the given container. A load stores its result in ad, passes a non-null result to
 * the feed listener and reports 1001 otherwise. A show reports 1002 when nothing is loaded;
 * otherwise it adds the view, reports the impression with a scenario and clears ad, so each loaded
 * ad is shown at most once. The lifecycle methods pass their call name and argument on to
 * AdNetwork.
 */
package com.hn.union.ad.sdk.pri.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hn.union.ad.sdk.api.HNAdType;
import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdFeedAdDataListener;
import com.hn.union.ad.sdk.platform.IHNAdListener;

import java.util.Map;

import adnetwork.AdNetwork;

/**
 * 广告核心：向广告网络请求广告，并在容器中展示
 */
public class AdCore {
    private final Activity activity;
    private final ViewGroup container;
    private final IHNAdListener listener;
    private final HNAdType adType;
    /**
     * Optional. When set, load hands it every non-null ad map, the same map that showAd later
     * reads the title from.
     */
    private IHNAdFeedAdDataListener feedAdDataListener;
    /** The loaded ad that is not yet shown, else null. */
    private Map<String, String> ad;
    private View adView;
    /**
     * Set by entryAdScenario and used for an impression when showAd gets no scenario of its own;
     * null until then.
     */
    private String scenario;

    public AdCore(Activity activity, ViewGroup container, IHNAdListener listener,
                  HNAdType adType) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        this.adType = adType;
    }

    /**
     * When the listener is null, failures are dropped without notice.
     */
    private void fail(int code, String message) {
        if (listener != null) {
            listener.onAdFailed(new HNAdError(code, message));
        }
    }

    private void load(String appId, Map<String, String> extraData) {
        // The result overwrites ad even when it is null, so a failed load also discards an earlier
        // unshown ad. For example, a loaded app1 ad followed by a load with appId "" leaves
        // isReady false and reports 1001.
        ad = AdNetwork.requestAd(activity, adType.name(), appId, extraData);
        if (ad == null) {
            fail(1001, "No ad.");
        } else if (feedAdDataListener != null) {
            feedAdDataListener.onFeedAdDataLoaded(ad);
        }
    }

    public void loadAd(String appId) {
        load(appId, null);
    }

    public void loadAndShowAd(String appId, Map<String, String> extraData) {
        load(appId, extraData);
        // Shows only after a successful load, so a failed request reports 1001 but not 1002 as
        // well. The null scenario makes the show use the entered one.
        if (isReady()) {
            showAd(appId, null);
        }
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(String appId, String scenario) {
        if (ad == null) {
            fail(1002, "No ad loaded.");
            return;
        }
        // Each show adds a new TextView with the ad's title, such as "BANNER ad for app1", to the
        // container.
        TextView view = new TextView(activity);
        view.setText(ad.get("title"));
        container.addView(view);
        adView = view;
        // An explicit scenario wins. After entryAdScenario("level_end"), showAd(id, null) reports
        // level_end, while showAd(id, "shop") reports shop.
        AdNetwork.onImpression(ad, scenario != null ? scenario : this.scenario);
        // Clearing after the impression marks the ad as used, so a second showAd without a new
        // load reports 1002.
        ad = null;
    }

    public void entryAdScenario(String scenario) {
        this.scenario = scenario;
        AdNetwork.onScenario(scenario);
    }

    public void setVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden container also gives up its space in the layout.
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFeedAdDataListener(IHNAdFeedAdDataListener l) {
        feedAdDataListener = l;
    }

    public void onConfigurationChanged(Configuration configuration) {
        // This method and the lifecycle methods below forward the call name to AdNetwork, together
        // with the callback's argument or null. The host calls each one from the matching Activity
        // callback.
        AdNetwork.onLifecycle("onConfigurationChanged", configuration);
    }

    public void onDestroy() {
        // Forwards the call first, then removes the last shown view and drops any loaded ad, so
        // isReady is false afterwards.
        AdNetwork.onLifecycle("onDestroy", null);
        if (adView != null) {
            container.removeView(adView);
            adView = null;
        }
        ad = null;
    }

    public void onNewIntent(Intent intent) {
        AdNetwork.onLifecycle("onNewIntent", intent);
    }

    public void onPause() {
        AdNetwork.onLifecycle("onPause", null);
    }

    public void onRestart() {
        AdNetwork.onLifecycle("onRestart", null);
    }

    public void onResume() {
        AdNetwork.onLifecycle("onResume", null);
    }

    public void onSaveInstanceState(Bundle outState) {
        AdNetwork.onLifecycle("onSaveInstanceState", outState);
    }

    public void onStart() {
        AdNetwork.onLifecycle("onStart", null);
    }

    public void onStop() {
        AdNetwork.onLifecycle("onStop", null);
    }
}
