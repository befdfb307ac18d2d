/*
 * Launcher activity whose only work, once created, is to register itself as the current activity
 * with the engine's SDKWrapper.
 */
package cocos.maomaogougou.com;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.service.SDKWrapper;

// 启动页：把自身交给引擎的 SDKWrapper，供 DirichletAdBridge 取用。
public final class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().setActivity(this);
    }
}
