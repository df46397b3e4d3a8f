package com.landarix.android.sdk.impl;

import android.os.Build;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Fields about the client that every request info carries besides the caller's own.
 */
public class RequestInfoExtras {

    private static final String SDK = "Android";
    private static final String SDK_VERSION = "1.0";

    private RequestInfoExtras() {
    }

    public static void append(ObjectNode requestInfo) {
        requestInfo.put("SDK", SDK);
        requestInfo.put("SDKVersion", SDK_VERSION);
        requestInfo.put("OSVersion", Build.VERSION.RELEASE);
    }
}
