/*
 * Static helpers with no instances. isNetConnect returns true only when ConnectivityManager
 * reports an active network that is connected, so a null NetworkInfo counts as offline.
 */
package com.hn.union.ad.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 工具类
 */
public class Ut {

    private Ut() {

    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
