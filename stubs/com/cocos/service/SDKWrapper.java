// Stand-in for the game engine's SDKWrapper: keeps the activity that the launcher hands it.
package com.cocos.service;

import android.app.Activity;

public final class SDKWrapper {
    private static final SDKWrapper sInstance = new SDKWrapper();
    private Activity mActivity;

    public static SDKWrapper shared() { return sInstance; }

    public Activity getActivity() { return mActivity; }

    public void setActivity(Activity activity) { mActivity = activity; }
}
