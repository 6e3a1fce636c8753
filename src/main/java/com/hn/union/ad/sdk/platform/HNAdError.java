/*
 * Immutable error code and message. AdCore reports 1001 when a load yields no ad and 1002 when a
 * show finds none loaded.
 */
package com.hn.union.ad.sdk.platform;

/**
 * 广告错误：错误码和说明
 */
public class HNAdError {
    private final int code;
    private final String message;

    public HNAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
