// Stand-in for the ad SDK: loads a rewarded video for a space once init has succeeded.
package com.tapsdk.tapad;

public final class TapAdNative {
    public static final int ERROR_NOT_INITED = 100001;
    public static final int ERROR_INVALID_SPACE = 100002;

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TapRewardVideoAd ad);
        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    /**
     * Calls the listener back before returning; the real SDK fetches the ad over the network and
     * calls back later.
     */
    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        if (!TapAdSdk.sInited) {
            listener.onError(ERROR_NOT_INITED, "sdk not initialized");
        } else if (request.spaceId <= 0) {
            listener.onError(ERROR_INVALID_SPACE, "invalid space id " + request.spaceId);
        } else {
            TapRewardVideoAd ad = new TapRewardVideoAd(request.rewardName, request.rewardAmount);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        }
    }
}
