/*
 * Builds a banner in onCreate with the Activity itself as the failure listener, and collects each
 * reported HNAdError in errors, in order, for the tests to inspect. Every lifecycle override calls
 * both super and the ad. onPause, onStop and onDestroy call the ad first, while the others call
 * super first, so the ad learns of the Activity leaving before the Activity handles it, and of the
 * Activity arriving after the Activity has handled it.
 */
package com.hn.union.ad.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.hn.union.ad.sdk.api.HNAd;
import com.hn.union.ad.sdk.api.HNAdType;
import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A host app's Activity: it shows a banner and hands each lifecycle callback to the ad.
 */
public class ExampleActivity extends Activity implements IHNAdListener {
    public HNAd ad;
    public final List<HNAdError> errors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this twice makes the Activity both the host of the banner and the listener that
        // receives its failures.
        ad = new HNAd(this, this, HNAdType.BANNER);
    }

    @Override
    public void onAdFailed(HNAdError error) {
        errors.add(error);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ad.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The ad removes its view and drops any unshown ad before the Activity runs its own
        // teardown.
        ad.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ad.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        ad.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ad.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ad.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ad.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ad.onStart();
    }

    @Override
    protected void onStop() {
        ad.onStop();
        super.onStop();
    }
}
