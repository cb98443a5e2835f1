/*
 * Lazily creates one shared SDKUtil and, on the first getBuilder call, one AndroidSdk.Builder that
 * every later call returns.
 */
package com.quatetix.lock.admob;

import com.android.client.AndroidSdk;

public class SDKUtil {
    private static SDKUtil instance;
    private AndroidSdk.Builder builder = null;

    public static SDKUtil getInstance() {
        if(instance == null) {
            instance = new SDKUtil();
        }
        return instance;
    }

    public AndroidSdk.Builder getBuilder() {
        if(builder == null) {
            builder = new AndroidSdk.Builder();
        }
        return builder;
    }
}
