/*
 * Bridges rewarded-video ads from the TapAd SDK to a Cocos script layer. Script calls init and
 * showRewarded, which hop to the UI thread. showRewarded initialises the SDK when needed, polling
 * until init succeeds, then loads an ad and shows it from the load or cached callback. Every
 * outcome is reported twice: as a script event dispatched on the Cocos thread, and as a ranked
 * JSON result kept in static state that script polls with consumeRewardResult. All ad state lives
 * in static fields, so each showRewarded call replaces the previous round's ad and result.
 */
package cocos.maomaogougou.com;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapRewardVideoAd;

/**
 * Dirichlet（TapAd）激励广告桥接：
 * - 通过 JsbBridge.dispatchEventToScript 触发 JS 回调；
 * - 同时保存一份带优先级的结果，供 JS 通过 consumeRewardResult 轮询拉取；
 * - 事件名：Dirichlet_onReward / Dirichlet_onAdFailed / DirichletAd_onAdClose。
 */
public final class DirichletAdBridge {
    private static final String TAG = "DirichletAdBridge";

    /**
     * Defaults used until init is called. An empty media id makes tryInitSdk read it from manifest
     * meta-data instead, and the test-environment flag starts as true.
     */
    private static String sAppId = "";
    private static String sMediaId = "";
    private static boolean sUseTestEnv = true;

    /**
     * Created lazily on the first load and reused for later requests; sReward holds only the most
     * recently delivered ad.
     */
    private static TapAdNative sNative;
    private static TapRewardVideoAd sReward;

    /**
     * Set only after TapAdSdk.init returns without throwing. Missing config leaves it false, so
     * later calls try again.
     */
    private static boolean sSdkInited = false;
    /**
     * Counts 200 ms waits in the current showRewarded round.
     */
    private static int sInitRetry = 0;
    /**
     * Written only inside synchronized methods. It holds the latest result JSON and its rank: 3
     * for reward, 2 for fail, 1 for close, 0 for empty.
     */
    private static volatile String sPendingResultJson = "";
    private static volatile int sPendingPriority = 0;
    private static boolean sInitCalled = false; // 是否已尝试初始化
    private static boolean sShown = false; // 当次激励广告是否已触发展示，避免误判提前关闭

    /**
     * 可选：初始化参数（允许传入，用于覆盖 meta-data 配置）
     */
    public static void init(final String appId, final String mediaId, final boolean useTestEnv) {
        final Activity act = SDKWrapper.shared().getActivity();
        if (act == null) return;
        // Null arguments become empty strings, so tryInitSdk treats a null mediaId like an absent
        // one and falls back to meta-data.
        sAppId = appId == null ? "" : appId;
        sMediaId = mediaId == null ? "" : mediaId;
        sUseTestEnv = useTestEnv;
        // SDK setup runs on the UI thread. sInitCalled is set even when tryInitSdk bails out on
        // missing config.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tryInitSdk(act);
                sInitCalled = true;
            }
        });
    }

    /**
     * 可选权限请求入口；默认不申请任何运行时权限。
     */
    public static void requestOptionalPermissions() {
        // no-op: do not request runtime permissions by default
    }

    /**
     * JS 入口：展示激励广告（spaceId 为 Dirichlet 后台拿到的广告位ID）
     */
    public static void showRewarded(final String spaceId) {
        final Activity act = SDKWrapper.shared().getActivity();
        if (act == null) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first starts the round at priority 0, so any reward, fail or close from
                // this round can be stored.
                resetPendingResult();
                // 若 SDK 未初始化，先初始化并等待稍后再加载
                if (!isSdkInited()) {
                    tryInitSdk(act);
                    final long sid = parseSpaceId(spaceId);
                    // Starting the counter at zero gives this round the full set of retries, even
                    // if an earlier round used them all.
                    sInitRetry = 0;
                    waitAndLoad(act, sid);
                    return;
                }
                if (sNative == null) sNative = TapAdManager.get().createAdNative(act);
                sShown = false; // 新一轮加载/展示开始，重置
                final long sid = parseSpaceId(spaceId);
                loadReward(act, sid);
            }
        });
    }

    /**
     * 供 JS 轮询拉取激励/关闭结果
     */
    public static synchronized String consumeRewardResult() {
        // Read-and-clear under the class lock: a result is returned once, and later calls get an
        // empty string until a callback stores a new one.
        String r = sPendingResultJson;
        if (r == null || r.length() <= 0) return "";
        resetPendingResult();
        return r;
    }

    private static synchronized void resetPendingResult() {
        sPendingResultJson = "";
        sPendingPriority = 0; // 每次展示前重置优先级，避免上一轮失败锁死
    }

    // 通过优先级避免早期的 close/error 覆盖后续的 reward；更高或相等者覆盖
    private static synchronized void setPendingResult(String json, int priority) {
        // Ties overwrite, so a second failure replaces the first. Example: a reward (3) is stored,
        // then onAdClose offers close (1); since 1 < 3 the reward stays. A fail (2) followed by a
        // reward (3) ends as reward.
        String j = json == null ? "" : json;
        int p = priority < 0 ? 0 : priority;
        if (p >= sPendingPriority) {
            sPendingResultJson = j;
            sPendingPriority = p;
        }
    }

    private static void invokeJS(final String eventName, final String payloadJson) {
        final String payload = payloadJson == null ? "" : payloadJson;

        // 通过 Cocos JSB Bridge 直接投递到 JS
        runOnCocosThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsbBridge.dispatchEventToScript(eventName, payload);
                } catch (Throwable t) {
                    Log.e(TAG, "dispatchEventToScript failed: " + eventName + " payload=" + payload, t);
                }
            }
        });
    }

    private static void runOnCocosThread(Runnable r) {
        if (r == null) return;
        // 优先：通过 SDKWrapper 转发
        try {
            final SDKWrapper w = SDKWrapper.shared();
            if (w != null) {
                try {
                    java.lang.reflect.Method m = w.getClass().getMethod("runOnGLThread", Runnable.class);
                    m.invoke(w, r);
                    return;
                } catch (Throwable ignoreW) {
                    java.lang.reflect.Method m2 = w.getClass().getMethod("runOnGameThread", Runnable.class);
                    m2.invoke(w, r);
                    return;
                }
            }
        } catch (Throwable ignore) {}

        // 兜底：反射到 com.cocos.lib.CocosHelper
        try {
            Class<?> helper = Class.forName("com.cocos.lib.CocosHelper");
            try {
                java.lang.reflect.Method m = helper.getMethod("runOnGameThread", Runnable.class);
                m.invoke(null, r);
                return;
            } catch (Throwable ignoreH) {
                java.lang.reflect.Method m2 = helper.getMethod("runOnGLThread", Runnable.class);
                m2.invoke(null, r);
                return;
            }
        } catch (Throwable ignore) {}

        // 最终兜底：直接执行（尽力而为）
        try { r.run(); } catch (Throwable ignore) {}
    }

    // ===== internal =====
    private static long parseSpaceId(String s) {
        try {
            // Null and non-numeric input both yield 0 with a warning. For example, "12a" becomes
            // 0, and the request is still sent with space id 0.
            return Long.parseLong(s == null ? "" : s);
        } catch (Throwable t) {
            Log.w(TAG, "invalid spaceId: " + s);
            return 0L;
        }
    }

    private static void loadReward(final Activity act, long spaceId) {
        if (sNative == null) {
            sNative = TapAdManager.get().createAdNative(act);
        }
        sShown = false; // 每次发起加载时重置，确保本轮只有在 show 后才允许当作关闭回传
        // Optional builder methods are looked up by reflection, and each missing one is skipped on
        // its own, so the request still builds. For the reward amount, the int overload is tried
        // before the String one.
        AdRequest.Builder b = new AdRequest.Builder().withSpaceId(spaceId);
        // 为适配不同版本 SDK，以反射方式设置可能存在/不存在的字段
        try {
            // 激励名称（若 SDK 暂无此方法则跳过）
            b.getClass().getMethod("withRewardName", String.class).invoke(b, "default_reward");
        } catch (Throwable ignored) {}
        try {
            // 激励数量（若 SDK 暂无此方法则跳过）
            b.getClass().getMethod("withRewardAmount", int.class).invoke(b, 1);
        } catch (Throwable ignored) {
            try { b.getClass().getMethod("withRewardAmount", String.class).invoke(b, "1"); } catch (Throwable ignored2) {}
        }
        try {
            b.getClass().getMethod("withExtra1", String.class).invoke(b, "");
        } catch (Throwable ignored) {}
        AdRequest req = b.build();
        sNative.loadRewardVideoAd(req, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.w(TAG, "load error code=" + code + " msg=" + message);
                String msg = message == null ? "" : message;
                // Backslashes are escaped before quotes, because the reverse order would double
                // the backslashes added for quotes; a message a"b becomes a\"b. The polled result
                // adds type fail, while the event payload carries only code and message.
                String payload = "{\"code\":" + code + ",\"message\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
                setPendingResult("{\"type\":\"fail\",\"code\":" + code + ",\"message\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}", 2);
                invokeJS("Dirichlet_onAdFailed", payload);
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                // Both the load and cached callbacks hand the ad to prepareRewardAd, which shows
                // it at most once per round.
                prepareRewardAd(act, ad, "load");
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
                prepareRewardAd(act, ad, "cached");
            }
        });
    }

    private static boolean isSdkInited() {
        return sSdkInited;
    }

    private static void prepareRewardAd(final Activity act, final TapRewardVideoAd ad, String source) {
        // A null ad is reported as reward_ad_null instead of being shown.
        sReward = ad;
        if (sReward == null) {
            Log.w(TAG, "prepareRewardAd: null ad from=" + source);
            setPendingResult("{\"type\":\"fail\",\"code\":-1,\"message\":\"reward_ad_null\"}", 2);
            invokeJS("Dirichlet_onAdFailed", "{\"code\":-1,\"message\":\"reward_ad_null\"}");
            return;
        }
        Log.i(TAG, "prepareRewardAd from=" + source + " shown=" + sShown);
        // Callbacks that matter store a ranked result and fire an event: a verified reward ranks
        // 3, a video error, skip or failed verify ranks 2, and close ranks 1. Show, completion,
        // click and valid-show only log.
        sReward.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
            @Override public void onAdShow(TapRewardVideoAd ad0) {
                Log.i(TAG, "onAdShow");
            }

            @Override public void onAdClose(TapRewardVideoAd ad0) {
                Log.i(TAG, "onAdClose");
                setPendingResult("{\"type\":\"close\"}", 1);
                // The close event payload is the bare string true or false taken from sShown, not
                // JSON. The stored close result cannot displace a reward or fail already stored
                // this round.
                invokeJS("DirichletAd_onAdClose", sShown ? "true" : "false");
            }

            @Override public void onVideoComplete(TapRewardVideoAd ad0) {
                Log.i(TAG, "onVideoComplete");
            }

            @Override public void onVideoError(TapRewardVideoAd ad0) {
                Log.w(TAG, "onVideoError");
                setPendingResult("{\"type\":\"fail\",\"code\":-1,\"message\":\"video_error\"}", 2);
                invokeJS("Dirichlet_onAdFailed", "{\"code\":-1,\"message\":\"video_error\"}");
            }

            @Override public void onRewardVerify(TapRewardVideoAd ad0, boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // rewardVerify=true 代表通过
                Log.i(TAG, "onRewardVerify verify=" + rewardVerify + " amount=" + rewardAmount + " name=" + rewardName + " code=" + errorCode + " msg=" + errorMsg);
                if (rewardVerify) {
                    // 奖励达成回调（payload 为空）
                    setPendingResult("{\"type\":\"reward\"}", 3);
                    // The reward event carries an empty payload; the polled result is its only
                    // JSON form.
                    invokeJS("Dirichlet_onReward", "");
                } else {
                    // 奖励校验未通过
                    String msg = errorMsg == null ? "" : errorMsg;
                    String payload = "{\"code\":" + errorCode + ",\"message\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
                    setPendingResult("{\"type\":\"fail\",\"code\":" + errorCode + ",\"message\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}", 2);
                    invokeJS("Dirichlet_onAdFailed", payload);
                }
            }

            @Override public void onSkippedVideo(TapRewardVideoAd ad0) {
                Log.i(TAG, "onSkippedVideo");
                setPendingResult("{\"type\":\"fail\",\"code\":-1,\"message\":\"skipped\"}", 2);
                invokeJS("Dirichlet_onAdFailed", "{\"code\":-1,\"message\":\"skipped\"}");
            }

            @Override public void onAdClick(TapRewardVideoAd ad0) {
                Log.i(TAG, "onAdClick");
            }

            @Override public void onAdValidShow(TapRewardVideoAd ad0) {
                Log.i(TAG, "onAdValidShow");
            }
        });

        // When the cached callback follows the load callback, sShown is already true, so the ad is
        // not shown again, though the listener is still installed on the newer ad object.
        if (!sShown) {
            sShown = true;
            try {
                sReward.showRewardVideoAd(act);
            } catch (Throwable t) {
                Log.e(TAG, "showRewardVideoAd exception: " + t);
                // A thrown show call reaches script as show_exception instead of escaping the
                // UI-thread task.
                setPendingResult("{\"type\":\"fail\",\"code\":-1,\"message\":\"show_exception\"}", 2);
                invokeJS("Dirichlet_onAdFailed", "{\"code\":-1,\"message\":\"show_exception\"}");
            }
        }
    }

    private static void tryInitSdk(final Activity act) {
        Log.i(TAG, "tryInitSdk, sAppId=" + sAppId + " sMediaId=" + sMediaId + " test=" + sUseTestEnv);
        // Returns at once after a successful init; each earlier failed attempt reruns the whole
        // config lookup.
        if (sSdkInited) {
            Log.i(TAG, "TapAdSdk already inited");
            return;
        }

        try {
            // 1. 优先使用 init 传入的 mediaId
            long mediaId = 0;
            // A mediaId that fails to parse stays 0 and so takes the meta-data branch, where
            // dirichlet.mediaId is read as well.
            if (!isEmpty(sMediaId)) {
                try { mediaId = Long.parseLong(sMediaId); } catch (Exception ignored) {}
            }
            
            String mediaName = "";
            String mediaKey = "";

            // 2. 未传入 mediaId 时，从 Manifest meta-data 读取全部配置
            if (mediaId == 0) {
                try {
                    ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle md = ai.metaData;
                    if (md != null) {
                        mediaId = longOf(md, "dirichlet.mediaId", 0L);
                        mediaName = valueOf(md, "dirichlet.mediaName");
                        mediaKey = valueOf(md, "dirichlet.mediaKey");
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Failed to read metadata: " + e);
                }
            } else {
                // 已传入 mediaId，mediaName 和 mediaKey 仍从 meta-data 读取，读不到则保持为空
                 try {
                    // Name and key always come from meta-data; init can supply only the id.
                    ApplicationInfo ai = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle md = ai.metaData;
                    if (md != null) {
                        mediaName = valueOf(md, "dirichlet.mediaName");
                        mediaKey = valueOf(md, "dirichlet.mediaKey");
                    }
                } catch (Exception e) {}
            }

            // 3. 最终校验
            if (mediaId == 0 || isEmpty(mediaName) || isEmpty(mediaKey)) {
               // Id 0, an empty name or an empty key aborts before init. The log shows only
               // whether a key exists, not its value.
               Log.e(TAG, "Init failed: Missing config. mid=" + mediaId + " name=" + mediaName + " hasKey=" + !isEmpty(mediaKey));
               return;
            }

            // Every hook returns false or null, so this controller hands the SDK no device
            // identifiers and no permission for the listed device capabilities.
            TapAdCustomController controller = new TapAdCustomController() {
                @Override public boolean alist() { return false; }
                @Override public String getDevImei() { return null; }
                @Override public String getDevOaid() { return null; }
                @Override public boolean isCanUseAndroidId() { return false; }
                @Override public boolean isCanUseLocation() { return false; }
                @Override public boolean isCanUsePhoneState() { return false; }
                @Override public boolean isCanUseWifiState() { return false; }
                @Override public boolean isCanUseWriteExternal() { return false; }
            };

            TapAdConfig config = new TapAdConfig.Builder()
                    .withMediaId(mediaId)
                    .withMediaName(mediaName)
                    .withMediaKey(mediaKey)
                    .enableDebug(false)
                    .withCustomController(controller)
                    .build();
            
            // 在 init 之前设置测试环境
            try {
                // setUseTestEnv is resolved by reflection and called before TapAdSdk.init. If the
                // method is absent, the call is skipped and init still proceeds.
                Class<?> c = Class.forName("com.tapsdk.tapad.TapAdSdk");
                java.lang.reflect.Method m = c.getMethod("setUseTestEnv", boolean.class);
                m.invoke(null, sUseTestEnv);
            } catch (Throwable ignore) {}

            TapAdSdk.init(act, config);
            // Once this is set, waitAndLoad sees it on its next 200 ms tick and starts loading.
            sSdkInited = true;
            Log.i(TAG, "TapAdSdk.init called with config");

        } catch (Throwable t) {
            Log.e(TAG, "tryInitSdk exception: " + t);
            t.printStackTrace();
        }
    }

    private static void postToMainDelayed(Runnable r, int delayMs) {
        // Posts to the main looper, so waitAndLoad ticks run on the UI thread like showRewarded.
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /**
     * Retries every 200 ms, at most 15 times, about 3 s in all, before sending failure code
     * 100004, both as an event and as the pending result for polling.
     */
    private static void waitAndLoad(final Activity act, final long spaceId) {
        if (isSdkInited()) {
            loadReward(act, spaceId);
            return;
        }
        if (sInitRetry >= 15) {
            // sInitRetry stays at its limit here until the next showRewarded resets it.
            setPendingResult("{\"type\":\"fail\",\"code\":100004,\"message\":\"SDK 未初始化\"}", 2);
            invokeJS("Dirichlet_onAdFailed", "{\"code\":100004,\"message\":\"SDK 未初始化\"}");
            return;
        }
        sInitRetry++;
        Log.i(TAG, "waitAndLoad retry=" + sInitRetry);
        postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                // Each tick retries init itself, so the wait does not rely on another caller
                // initialising the SDK.
                if (!isSdkInited()) tryInitSdk(act);
                waitAndLoad(act, spaceId);
            }
        }, 200);
    }

    private static boolean isEmpty(String s) { return s == null || s.length() == 0; }
    /**
     * Bundle.getString gives null for an absent key; isEmpty treats null and empty alike.
     */
    private static String valueOf(Bundle md, String key) { return md == null ? null : md.getString(key); }
    /**
     * Accepts a Number, such as an integer meta-data value, or a numeric string. Anything else, or
     * an unparseable string such as "x12", yields defVal.
     */
    private static long longOf(Bundle md, String key, long defVal) {
        if (md == null) return defVal;
        Object v = md.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try { return Long.parseLong((String) v); } catch (Throwable ignore) { return defVal; }
        }
        return defVal;
    }
}
