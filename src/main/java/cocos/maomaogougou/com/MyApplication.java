/*
 * Application subclass whose startup only logs; ad SDK setup is left to DirichletAdBridge at
 * script request.
 */
package cocos.maomaogougou.com;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

// 应用入口：此处不初始化 TapAdSdk，仅记录启动日志。
public final class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // TapAdSdk 的初始化由 DirichletAdBridge 负责
        Log.i("DirichletAd", "TapAdSdk init skipped");
    }

    // meta-data 读取辅助方法
    private String valueOf(Bundle md, String key) { return md == null ? null : md.getString(key); }
    /**
     * A null Bundle gives defVal; otherwise Bundle returns defVal itself for an absent or
     * non-boolean key.
     */
    private boolean boolOf(Bundle md, String key, boolean defVal) { return md == null ? defVal : md.getBoolean(key, defVal); }
    private double doubleOf(Bundle md, String key, double defVal) { return md == null ? defVal : md.getDouble(key, defVal); }
    /**
     * Number values convert directly and numeric strings are parsed; other types or bad strings
     * return defVal.
     */
    private long longOf(Bundle md, String key, long defVal) {
        if (md == null) return defVal;
        Object v = md.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try { return Long.parseLong((String) v); } catch (Throwable ignore) { return defVal; }
        }
        return defVal;
    }
    private boolean isEmpty(String s) { return s == null || s.length() == 0; }
}
