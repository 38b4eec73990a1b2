/*
 * Starts the app as the launcher does and checks the first screen. It resolves the MAIN and
 * LAUNCHER activity from the manifest instead of naming it, builds and idles it, then prints what
 * Screen.show finds. The test expects the monthly usage label on screen, an EulaDialog as the
 * newest dialog, and the resolved class to be TrafficLogActivity.
 */
package com.dalsatro.threegmonkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dalsatro.threegmonkey.traffic.EulaDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: what the launcher does, through the manifest, AppInstance and the real layouts. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherOpensLogScreenWithEulaOnTop() throws Exception {
        // The manifest's application class must be AppInstance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppInstance);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling lets posted work, such as showing the EULA, run first.
        shadowOf(Looper.getMainLooper()).idle();

        String screen = Screen.show(activity);
        System.out.println(screen);
        assertTrue(ShadowDialog.getLatestDialog() instanceof EulaDialog);
        assertTrue(screen.contains(activity.getString(R.string.monthly_usage)));
        assertEquals("com.dalsatro.threegmonkey.traffic.TrafficLogActivity", launcher.getName());
    }
}
