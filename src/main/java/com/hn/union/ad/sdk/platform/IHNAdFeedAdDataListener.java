/*
 * Receives the field map of each ad that AdCore loads successfully, before the ad is shown.
 */
package com.hn.union.ad.sdk.platform;

import java.util.Map;

/**
 * 信息流广告数据回调
 */
public interface IHNAdFeedAdDataListener {
    void onFeedAdDataLoaded(Map<String, String> adData);
}
