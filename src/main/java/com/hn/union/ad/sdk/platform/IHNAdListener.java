/*
 * Receives each failure that AdCore reports, as an HNAdError with a code and a message.
 */
package com.hn.union.ad.sdk.platform;

/**
 * 广告回调
 */
public interface IHNAdListener {
    void onAdFailed(HNAdError error);
}
