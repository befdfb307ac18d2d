/*
 * Starts the app as the manifest declares it and checks what the engine and ad bridge rely on:
 * MyApplication as the application, its first DirichletAd log, the launcher activity registered in
 * SDKWrapper, and the label and icon from resources.
 */
package cocos.maomaogougou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cocos.service.SDKWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Test
    public void launchStartsAppAndHandsActivityToEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // Robolectric creates the application before the test body runs, so its start-up log is
        // already recorded here.
        assertEquals("TapAdSdk init skipped", ShadowLog.getLogsForTag("DirichletAd").get(0).msg);

        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        // The launcher comes from the manifest's launch intent rather than naming AppActivity, so
        // a change of launch activity is covered as well.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertSame(activity, SDKWrapper.shared().getActivity());

        assertEquals(app.getString(R.string.app_name), app.getApplicationInfo().loadLabel(pm).toString());
        assertEquals(R.mipmap.ic_launcher, app.getApplicationInfo().icon);
    }
}
