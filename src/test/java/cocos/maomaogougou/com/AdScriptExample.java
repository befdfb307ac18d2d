/*
 * Runs one rewarded-ad flow the way the game script would, then prints what it saw. AppActivity is
 * launched first so that SDKWrapper holds an activity. Then it sets the chosen ending, inits,
 * shows, and runs five simulated seconds of the main looper. Finally it prints the script events,
 * the ad logs and the polled result.
 */
package cocos.maomaogougou.com;

import com.tapsdk.tapad.TapRewardVideoAd;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: plays the game script's part, as the README's start command runs it. Reads
 * -DmediaId, -DtestEnv, -Dspace and -Dending (watched, skipped, video_error, reward_rejected).
 */
@RunWith(RobolectricTestRunner.class)
public class AdScriptExample {
    @Test
    public void playScript() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Upper-casing lets -Dending=video_error select VIDEO_ERROR; any other name makes valueOf
        // throw before anything is shown.
        TapRewardVideoAd.ending = TapRewardVideoAd.Ending.valueOf(System.getProperty("ending", "watched").toUpperCase());
        DirichletAdBridge.init("", System.getProperty("mediaId", ""), Boolean.parseBoolean(System.getProperty("testEnv", "true")));
        DirichletAdBridge.showRewarded(System.getProperty("space", "1001"));
        // Runs main-looper tasks due within five simulated seconds, so delayed work the bridge
        // queued has finished before the result is polled.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        String result = DirichletAdBridge.consumeRewardResult();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("JsbBridge")) System.out.println("script got event: " + item.msg);
            else if (item.tag.startsWith("Dirichlet") || item.tag.startsWith("TapAd")) System.out.println("app log " + item.tag + ": " + item.msg);
        }
        System.out.println("consumeRewardResult: \"" + result + "\"");
    }
}
