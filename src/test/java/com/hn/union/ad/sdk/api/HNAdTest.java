/*
 * Robolectric tests of HNAd as a host app uses it, driving ExampleActivity and reading the calls
 * AdNetwork records. They cover loading and showing each ad type and where the ad view lands: in a
 * box inside a wrapper over the window for the banner, in the wrapper itself for reward video, or
 * in the caller's own container. They also cover failure codes, offline handling with its dialog
 * and Toast, scenarios, visibility, the feed data listener, and the forwarding of lifecycle calls.
 */
package com.hn.union.ad.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hn.union.ad.sdk.example.ExampleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adnetwork.AdNetwork;

@RunWith(RobolectricTestRunner.class)
public class HNAdTest {
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;

    @Before
    public void setUp() {
        // setup() drives the Activity through create, start and resume. As a result, activity.ad
        // is the banner built in onCreate and the last lifecycle call recorded is onResume.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Treats the last child of the decor view as the wrapper that HNAd most recently added over
     * the window content.
     */
    private ViewGroup wrapper() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
    }

    /**
     * The first child is the TextView added by AdCore.showAd, and its text is the ad's title.
     */
    private static String adText(ViewGroup container) {
        return ((TextView) container.getChildAt(0)).getText().toString();
    }

    /**
     * With no active network info, the connectivity check sees no network and AdNetwork.requestAd
     * returns null.
     */
    private void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * join waits for the call to finish. Idling the main looper then runs the UI work it posted,
     * such as a dialog or a Toast, before the test checks it.
     */
    private static void onBackgroundThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerIsLoadedAndShownInItsBoxOverTheWindow() {
        // For the banner, the wrapper holds a box and the ad's TextView goes into that box, so the
        // wrapper keeps exactly one child after the show.
        ViewGroup box = (ViewGroup) wrapper().getChildAt(0);
        assertFalse(activity.ad.isReady());

        activity.ad.loadAd("app1");
        assertTrue(activity.ad.isReady());
        activity.ad.showAd("app1");

        assertFalse(activity.ad.isReady());
        assertEquals(1, wrapper().getChildCount());
        assertEquals("BANNER ad for app1", adText(box));
        assertTrue(activity.errors.isEmpty());
    }

    @Test
    public void rewardVideoLoadsAndShowsInTheWrapperWithExtraData() {
        // Built after setUp, so this ad's wrapper is now the decor view's last child, and its
        // TextView is expected directly inside the wrapper with no box.
        HNAd ad = new HNAd(activity, activity, HNAdType.REWARDVIDEO);
        List<Map<String, String>> data = new ArrayList<>();
        ad.setFeedAdDataListener(data::add);

        // The extra data is merged into the ad map, so the feed listener sees user u1 and level 3.
        // The show then uses up the ad, leaving isReady false.
        ad.loadAndShowAd("app2", Map.of("user", "u1", "level", "3"));

        assertEquals("REWARDVIDEO ad for app2", adText(wrapper()));
        assertEquals("u1", data.get(0).get("user"));
        assertEquals("3", data.get(0).get("level"));
        assertFalse(ad.isReady());
    }

    @Test
    public void callersOwnContainerIsUsedAsItIs() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        FrameLayout own = new FrameLayout(activity);

        // Given its own FrameLayout, HNAd must add nothing to the decor view and must put the ad
        // view straight into that layout.
        HNAd ad = new HNAd(activity, own, activity, HNAdType.INTERSTITIAL);
        ad.loadAd("app3");
        ad.showAd("app3");

        assertEquals(children, decor.getChildCount());
        assertEquals("INTERSTITIAL ad for app3", adText(own));
    }

    @Test
    public void showWithoutAnAdAndALoadWithNoAdReportFailures() {
        // A show with nothing loaded reports 1002 first. The load with an empty appId then gets
        // null from AdNetwork and reports 1001.
        activity.ad.showAd("app1");
        activity.ad.loadAd("");

        assertEquals(2, activity.errors.size());
        assertEquals(1002, activity.errors.get(0).getCode());
        assertEquals(1001, activity.errors.get(1).getCode());
        assertFalse(activity.ad.isReady());
    }

    @Test
    public void offlineBannerFailsWithoutADialog() {
        // Offline, the expected errors are 1011 for the missing network, followed by 1001 for the
        // empty request. A banner must not open a dialog.
        goOffline();
        activity.ad.loadAd("app1");

        assertEquals(1011, activity.errors.get(0).getCode());
        assertEquals(1001, activity.errors.get(1).getCode());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The dialog shows once per process, so both reward video cases stay in this one test. Calls
     * from a background thread still show the dialog and the Toast on the UI thread.
     */
    @Test
    public void offlineRewardVideoShowsTheDialogOnceThenAToast() throws InterruptedException {
        goOffline();
        // Registers a handler for the wireless settings intent so the dialog's button can start it
        // and the shadow records the started Activity.
        Intent settings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.android.settings";
        handler.activityInfo.name = "WirelessSettings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(settings, handler);
        HNAd ad = new HNAd(activity, activity, HNAdType.REWARDVIDEO);

        // The first offline call comes from a background thread, yet it must still leave the
        // dialog showing on the UI thread.
        onBackgroundThread(() -> ad.showAd("app2", "shop"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("去设置", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Clicking the negative button must close the dialog and start the wireless settings
        // screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Later offline calls leave the same dialog as the latest one, so no new dialog opens, and
        // they show the Toast text instead.
        ad.loadAd("app2");
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("暂无网络,请检查网络设置.", ShadowToast.getTextOfLatestToast());
        assertEquals(1011, activity.errors.get(0).getCode());
        // A call from a background thread shows a second Toast, making two in all.
        onBackgroundThread(() -> ad.loadAd("app2"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void enteredScenarioIsToldWithTheImpression() {
        // The first show has no scenario of its own and must report level_end. The second passes
        // shop, which must win.
        activity.ad.entryAdScenario("level_end");
        activity.ad.loadAd("app1");
        activity.ad.showAd("app1");
        activity.ad.loadAd("app1");
        activity.ad.showAd("app1", "shop");

        // Only the tail of the static lists is checked, because earlier calls may have added
        // entries.
        List<String> told = AdNetwork.impressions;
        assertEquals("level_end", AdNetwork.scenarios.get(AdNetwork.scenarios.size() - 1));
        assertEquals(List.of("level_end", "shop"), told.subList(told.size() - 2, told.size()));
    }

    @Test
    public void setVisibilityHidesAndShowsTheContainer() {
        // For the banner, setVisibility acts on the box and switches it between GONE and VISIBLE.
        View box = wrapper().getChildAt(0);
        activity.ad.setVisibility(false);
        assertEquals(View.GONE, box.getVisibility());
        activity.ad.setVisibility(true);
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    @Test
    public void feedAdDataListenerGetsEachLoadedAd() {
        List<Map<String, String>> data = new ArrayList<>();
        // The listener fires on every load, not only on a show, so two loads give two maps, each
        // with its own title.
        activity.ad.setFeedAdDataListener(data::add);
        activity.ad.loadAd("app1");
        activity.ad.loadAd("app4");

        assertEquals(2, data.size());
        assertEquals("BANNER ad for app1", data.get(0).get("title"));
        assertEquals("BANNER ad for app4", data.get(1).get("title"));
    }

    @Test
    public void activityLifecycleReachesTheCoreAndDestroyRemovesTheAd() {
        // Each controller step must reach AdNetwork under its own name. Callbacks with an argument
        // must pass the very same object instance.
        assertEquals("onResume", AdNetwork.lastLifecycle);
        controller.pause();
        assertEquals("onPause", AdNetwork.lastLifecycle);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertSame(state, AdNetwork.lastLifecycleArgument);
        controller.stop();
        assertEquals("onStop", AdNetwork.lastLifecycle);
        // onRestart is invoked directly by reflection, not through the controller.
        ReflectionHelpers.callInstanceMethod(activity, "onRestart");
        assertEquals("onRestart", AdNetwork.lastLifecycle);
        controller.start();
        assertEquals("onStart", AdNetwork.lastLifecycle);
        Intent intent = new Intent("next");
        controller.newIntent(intent);
        assertSame(intent, AdNetwork.lastLifecycleArgument);
        Configuration configuration = new Configuration();
        activity.onConfigurationChanged(configuration);
        assertSame(configuration, AdNetwork.lastLifecycleArgument);

        ViewGroup box = (ViewGroup) wrapper().getChildAt(0);
        // One ad is shown and a second is loaded but not shown. Destroy must empty the box and
        // drop the unshown ad.
        activity.ad.loadAd("app1");
        activity.ad.showAd("app1");
        activity.ad.loadAd("app1");
        controller.stop().destroy();
        assertEquals("onDestroy", AdNetwork.lastLifecycle);
        assertEquals(0, box.getChildCount());
        assertFalse(activity.ad.isReady());
    }
}
