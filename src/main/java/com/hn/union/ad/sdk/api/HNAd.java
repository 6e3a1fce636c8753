/*
 * Public ad handle that an app creates for an Activity and then forwards load, show and lifecycle
 * calls to. The constructor posts setup to the UI thread, where it finds or builds a container
 * view and then creates the AdCore. Until that setup runs, core is null, and methods that check
 * core directly do nothing. Load and show first check connectivity and report a failure to the
 * listener. For rewarded video, the first offline check shows a settings dialog and later ones
 * show a toast. The dialog and its flag are static, so all instances share them.
 */
package com.hn.union.ad.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hn.union.ad.sdk.Ut;
import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdFeedAdDataListener;
import com.hn.union.ad.sdk.platform.IHNAdListener;
import com.hn.union.ad.sdk.pri.core.AdCore;

import java.util.Map;

public class HNAd {

    /**
     * Shared by all instances, so at most one no-network dialog is shown at a time.
     */
    private static AlertDialog networkDialog;
    /**
     * Set when the rewarded-video dialog is first shown; later offline checks for rewarded video
     * show a toast instead.
     */
    private static boolean networkTipShown;
    /**
     * Null until the UI-thread init has run.
     */
    AdCore core;
    private IHNAdListener listener;
    private Activity activity;
    private HNAdType adType;

    /**
     * 
     * @param activity
     * @param container
     *            广告容器，为空时自动创建
     * @param listener
     * @param adType
     *            广告类型
     */
    public HNAd(Activity activity, ViewGroup container,
                    IHNAdListener listener, HNAdType adType) {
        this.activity = activity;
        this.adType = adType;
        // Container creation touches views and the decor view, so it runs on the UI thread
        // together with the AdCore creation; runOnUiThread runs it at once if the caller is
        // already on that thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(activity, createContainer(container, adType), listener, adType);
            }

        });
    }

    public HNAd(Activity activity, IHNAdListener listener, HNAdType adType) {
        this(activity, null, listener, adType);
    }

    /**
     * 创建广告容器，开发者带有广告容器，则不创建
     * 
     * @param adType
     *            广告类型
     */

    final ViewGroup createContainer(ViewGroup container, HNAdType adType) {
        // A container supplied by the app is used as is, and nothing is added to the window.
        if (container != null) {
            return container;
        }

        RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        ViewGroup wrapper = new RelativeLayout(this.activity);

        ViewGroup adContainer;
        // Banner and interstitial ads get a wrap-content child inside the full-screen wrapper;
        // rewarded video and any other type use the wrapper itself.
        switch (adType) {
        case BANNER:
        case INTERSTITIAL:
            RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            adContainer = new RelativeLayout(this.activity);
            wrapper.addView(adContainer, adContainerParams);
            break;

        case REWARDVIDEO:
        default:
            adContainer = wrapper;
            break;
        }

        // The wrapper is attached to the window's decor view, so it overlays the whole activity.
        ViewGroup decorView = (ViewGroup) this.activity.getWindow().getDecorView();
        decorView.addView(wrapper, wrapperParams);

        return adContainer;
    }

    final void init(Activity activity, ViewGroup container, IHNAdListener listener,
                    HNAdType adType) {
        this.listener = listener;
        core = new AdCore(activity, container, listener, adType);
    }

    private static void showNoNetworkDialog(final Context context) {
        String title = "暂无网络";
        String message = "请前往设置->开启wlan或者数据网络.";
        String btnPositive = "不再提示";
        String btnNegative = "去设置";

        OnButtonClickListener listener = new OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                try {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

                    // Starts the settings screen only if some activity resolves the intent, since
                    // startActivity would throw otherwise.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The negative button runs the listener that opens wireless settings; the positive button
        // only dismisses the dialog.
        showDialog(context, title, message, btnNegative, listener, btnPositive);
    }

    private static void showDialog(Context context, String title, String message,
                                   String btnNegative, final OnButtonClickListener listener,
                                   String btnPositive) {
        // Returns early while a dialog is showing, so repeated offline checks do not stack
        // dialogs.
        if (networkDialog != null && networkDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(btnNegative, (dialog, which) -> {
                if (listener != null) {
                    listener.onButtonClick();
                }
                networkDialog.dismiss();
            });

        builder.setPositiveButton(btnPositive, (dialog, which) -> {
                networkDialog.dismiss();
            });

        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * 无网络时回调失败；激励视频第一次弹出设置对话框，之后只提示Toast
     */
    private boolean checkNetwork(Activity context) {
        // When offline, the listener first gets error 1011. Rewarded video then shows the dialog
        // on the first check and a toast on later ones, and other ad types show nothing.
        if (!Ut.isNetConnect(context)) {
            if (listener != null) {
                listener.onAdFailed(new HNAdError(1011, "No network."));
            }

            if (networkTipShown && HNAdType.REWARDVIDEO == adType) {
                String tip = "暂无网络,请检查网络设置.";
                // The Toast and the dialog need the UI thread's looper, whichever thread calls.
                context.runOnUiThread(() -> Toast.makeText(context, tip, Toast.LENGTH_LONG).show());
                return true;
            }

            if (HNAdType.REWARDVIDEO != adType) {
                return true;
            }
            networkTipShown = true;
            context.runOnUiThread(() -> showNoNetworkDialog(context));
            // Returns false only when the dialog was just shown.
            return false;
        }
        return true;
    }

    public void entryAdScenario(final String scenario) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (core != null) {
                    core.entryAdScenario(scenario);
                }
            }

        });

    }

    /**
     * Reads core directly, so it returns false until the UI-thread init has run.
     */
    public boolean isReady() {
        return core != null && core.isReady();
    }

    public void loadAd(String appId) {
        // The network check runs on the caller's thread and only reports a failure; the load is
        // posted either way.
        checkNetwork(this.activity);
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (core != null) {
                    core.loadAd(appId);
                }
            }

        });

    }

    public void loadAndShowAd(final String appId, final Map<String, String> extraData) {
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (core != null) {
                    core.loadAndShowAd(appId, extraData);
                }
            }

        });
    }

    /**
     * Lifecycle calls are forwarded at once on the caller's thread, unlike load and show calls,
     * which are posted to the UI thread.
     */
    public void onConfigurationChanged(final Configuration configuration) {
        if (core != null) {
            core.onConfigurationChanged(configuration);
        }
    }

    public void onDestroy() {
        if (core != null) {
            core.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (core != null) {
            core.onNewIntent(intent);
        }
    }

    public void onPause() {
        if (core != null) {
            core.onPause();
        }
    }

    public void onRestart() {
        if (core != null) {
            core.onRestart();
        }
    }

    public void onResume() {
        if (core != null) {
            core.onResume();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (core != null) {
            core.onSaveInstanceState(outState);
        }
    }

    public void onStart() {
        if (core != null) {
            core.onStart();
        }
    }

    public void onStop() {
        if (core != null) {
            core.onStop();
        }
    }

    /**
     * A listener set before core exists is not kept.
     */
    public void setFeedAdDataListener(IHNAdFeedAdDataListener l) {
        if (core != null) {
            core.setFeedAdDataListener(l);
        }
    }

    public void setVisibility(final boolean visible) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (core != null) {
                    core.setVisibility(visible);
                }
            }

        });

    }

    /**
     * Shows the ad without a scenario by passing null.
     */
    public void showAd(String appId) {
        this.showAd(appId, null);
    }

    public void showAd(final String appId, final String scenario) {
        checkNetwork(this.activity);
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (core != null) {
                    core.showAd(appId, scenario);
                }
            }

        });
    }

    /**
     * Callback run by the dialog's settings button.
     */
    public interface OnButtonClickListener {
        void onButtonClick();
    }

}
