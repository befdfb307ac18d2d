// Stand-in for the ad SDK: hands out the ad loader.
package com.tapsdk.tapad;

import android.content.Context;

public final class TapAdManager {
    private static final TapAdManager sInstance = new TapAdManager();

    public static TapAdManager get() { return sInstance; }

    public TapAdNative createAdNative(Context context) { return new TapAdNative(); }
}
