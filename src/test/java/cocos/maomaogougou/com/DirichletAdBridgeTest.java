/*
 * Exercises DirichletAdBridge with the TapAd and JsbBridge classes on the test classpath, reading
 * outcomes from Robolectric's log. JsbBridge lines are the events the script would receive, and
 * TapAdSdk lines mark each SDK init. Every test launches a fresh AppActivity and resets ads to be
 * watched to the end. NAME_ASCENDING makes a, whose init fails, run before b, whose init succeeds.
 */
package cocos.maomaogougou.com;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.TapRewardVideoAd.Ending;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// The bridge's statics live on between tests: the SDK stays uninitialised until test b inits it.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DirichletAdBridgeTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        TapRewardVideoAd.ending = Ending.WATCHED;
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(toList());
    }

    @Test
    public void a_rejectedConfigRetriesEvery200msThenFails() {
        // -5 fails TapAdSdk's mediaId > 0 check, so init throws and the SDK stays uninitialised;
        // the log still shows a filled-in name and key.
        DirichletAdBridge.init("app", "-5", false);
        assertEquals(List.of("init mediaId=-5 name=placeholder-media key=placeholder-key testEnv=false"), logs("TapAdSdk"));

        DirichletAdBridge.showRewarded("1001");
        // Nothing reaches the script at 2999 ms, and the failure arrives at exactly 3000 ms,
        // pinning when the bridge gives up.
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), logs("JsbBridge"));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        // 100004 is none of the TapAd codes (100001 to 100003), so this failure comes from the
        // bridge, not from loadRewardVideoAd.
        assertEquals(List.of("Dirichlet_onAdFailed {\"code\":100004,\"message\":\"SDK 未初始化\"}"), logs("JsbBridge"));
        // The count is the init above, one more, then 15 at one per 200 ms, which fills the 3000
        // ms waited (15 × 200 = 3000).
        assertEquals(1 + 1 + 15, logs("TapAdSdk").size());
        assertEquals("{\"type\":\"fail\",\"code\":100004,\"message\":\"SDK 未初始化\"}", DirichletAdBridge.consumeRewardResult());
    }

    @Test
    public void b_initGivesSdkManifestConfig() {
        // With empty ids the expected log has mediaId 1000 plus the placeholder name and key,
        // which pass TapAdSdk's check, so the SDK stays initialised for c to g.
        DirichletAdBridge.init("", "", true);
        assertEquals(List.of("init mediaId=1000 name=placeholder-media key=placeholder-key testEnv=true"), logs("TapAdSdk"));
    }

    @Test
    public void c_showRewardedSendsRewardThenClose() {
        DirichletAdBridge.showRewarded("1001");
        // Both events are logged before showRewarded returns because the ad plays synchronously;
        // the reward event's payload is empty, hence the trailing space.
        assertEquals(List.of("Dirichlet_onReward ", "DirichletAd_onAdClose true"), logs("JsbBridge"));
        assertTrue(logs("DirichletAdBridge").contains("onRewardVerify verify=true amount=1 name=default_reward code=0 msg="));
    }

    @Test
    public void d_consumeRewardResultReturnsRewardOnce() {
        DirichletAdBridge.showRewarded("1001");
        assertEquals("{\"type\":\"reward\"}", DirichletAdBridge.consumeRewardResult());
        // A poll clears the stored result, so a second poll with no new ad gives the empty string.
        assertEquals("", DirichletAdBridge.consumeRewardResult());
    }

    @Test
    public void e_skippedOrFailedAdFollowedByClosePollsAsFail() {
        List<String> results = new ArrayList<>();
        for (Ending ending : List.of(Ending.SKIPPED, Ending.VIDEO_ERROR, Ending.REWARD_REJECTED)) {
            TapRewardVideoAd.ending = ending;
            DirichletAdBridge.showRewarded("1001");
            results.add(DirichletAdBridge.consumeRewardResult());
        }
        assertEquals(List.of("{\"type\":\"fail\",\"code\":-1,\"message\":\"skipped\"}",
                "{\"type\":\"fail\",\"code\":-1,\"message\":\"video_error\"}",
                "{\"type\":\"fail\",\"code\":100003,\"message\":\"reward rejected\"}"), results);
        assertEquals("DirichletAd_onAdClose true", logs("JsbBridge").get(5));
    }

    @Test
    public void f_nonNumericSpaceIdFailsInSdk() {
        DirichletAdBridge.showRewarded("abc");
        // "abc" reaches the SDK as space id 0, which TapAdNative rejects with 100002; that code
        // and message feed both the event and the polled result.
        assertEquals(List.of("Dirichlet_onAdFailed {\"code\":100002,\"message\":\"invalid space id 0\"}"), logs("JsbBridge"));
        assertEquals("{\"type\":\"fail\",\"code\":100002,\"message\":\"invalid space id 0\"}", DirichletAdBridge.consumeRewardResult());
    }

    @Test
    public void g_requestOptionalPermissionsRequestsNothing() {
        DirichletAdBridge.requestOptionalPermissions();
        // Null means requestPermissions was never called on the activity.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
