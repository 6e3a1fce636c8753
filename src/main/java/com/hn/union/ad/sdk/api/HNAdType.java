/*
 * The three kinds of ad; AdCore sends the constant's name with each request.
 */
package com.hn.union.ad.sdk.api;

/**
 * 广告类型
 */
public enum HNAdType {
    BANNER,
    INTERSTITIAL,
    REWARDVIDEO
}
