// Stand-in for the ad SDK: checks the media config at init and remembers whether it was accepted.
package com.tapsdk.tapad;

import android.content.Context;
import android.util.Log;

public final class TapAdSdk {
    static boolean sInited;
    private static boolean sUseTestEnv;

    public static void setUseTestEnv(boolean useTestEnv) { sUseTestEnv = useTestEnv; }

    public static void init(Context context, TapAdConfig config) {
        Log.i("TapAdSdk", "init mediaId=" + config.mediaId + " name=" + config.mediaName
                + " key=" + config.mediaKey + " testEnv=" + sUseTestEnv);
        sInited = config.mediaId > 0 && !isEmpty(config.mediaName) && !isEmpty(config.mediaKey);
        if (!sInited) throw new IllegalArgumentException("invalid media config");
    }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
