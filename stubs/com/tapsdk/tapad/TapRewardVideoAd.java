// Stand-in for the ad SDK: a loaded rewarded video that plays to the end the viewer picks.
package com.tapsdk.tapad;

import android.app.Activity;

public final class TapRewardVideoAd {
    public enum Ending { WATCHED, SKIPPED, VIDEO_ERROR, REWARD_REJECTED }

    /** How the viewer ends every ad shown; set only by a test or the example. */
    public static Ending ending = Ending.WATCHED;
    public static final int ERROR_REWARD_REJECTED = 100003;

    public interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);
        void onAdClose(TapRewardVideoAd ad);
        void onVideoComplete(TapRewardVideoAd ad);
        void onVideoError(TapRewardVideoAd ad);
        void onRewardVerify(TapRewardVideoAd ad, boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
        void onSkippedVideo(TapRewardVideoAd ad);
        void onAdClick(TapRewardVideoAd ad);
        void onAdValidShow(TapRewardVideoAd ad);
    }

    private final String mRewardName;
    private final int mRewardAmount;
    private RewardAdInteractionListener mListener;

    TapRewardVideoAd(String rewardName, int rewardAmount) {
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { mListener = listener; }

    /**
     * Ignores the activity and fires every callback, onAdClose last, before returning; the real
     * SDK opens a video screen and calls back as the viewer watches.
     */
    public void showRewardVideoAd(Activity activity) {
        mListener.onAdShow(this);
        if (ending == Ending.SKIPPED) {
            mListener.onSkippedVideo(this);
        } else if (ending == Ending.VIDEO_ERROR) {
            mListener.onVideoError(this);
        } else {
            mListener.onAdValidShow(this);
            mListener.onVideoComplete(this);
            boolean watched = ending == Ending.WATCHED;
            mListener.onRewardVerify(this, watched, mRewardAmount, mRewardName,
                    watched ? 0 : ERROR_REWARD_REJECTED, watched ? "" : "reward rejected");
        }
        mListener.onAdClose(this);
    }
}
