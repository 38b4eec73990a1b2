/*
 * Checks two limit rules: the text colour chosen for a usage-to-limit ratio, and when AppInstance
 * reports a limit as exceeded given the saved limits, the auto-disable flags and the loaded usage.
 * Settings saved in one step stay in effect for the later steps, so the order of the steps
 * matters.
 */
package com.dalsatro.threegmonkey.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalsatro.threegmonkey.AppInstance;
import com.dalsatro.threegmonkey.ThreegmonkeySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The limit rules the widgets and the auto-off rest on. */
@RunWith(RobolectricTestRunner.class)
public class UsageRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void usageColourFollowsTheShareOfTheLimit() {
        // The distinct values 1 to 4 show which band colorForUsage picked.
        WidgetColorScheme scheme = new WidgetColorScheme();
        scheme.textSafe = 1;
        scheme.textWarn = 2;
        scheme.textDanger = 3;
        scheme.textOver = 4;
        // For a limit of 1000: 500 and below gives safe, 600 and 750 give warn, exactly 1000 gives
        // danger, and 1001 gives over. A zero limit with zero usage gives over.
        assertEquals(1, TrafficUsageConfigure.colorForUsage(scheme, 500, 1000));
        assertEquals(2, TrafficUsageConfigure.colorForUsage(scheme, 600, 1000));
        assertEquals(2, TrafficUsageConfigure.colorForUsage(scheme, 750, 1000));
        assertEquals(3, TrafficUsageConfigure.colorForUsage(scheme, 1000, 1000));
        assertEquals(4, TrafficUsageConfigure.colorForUsage(scheme, 1001, 1000));
        assertEquals(4, TrafficUsageConfigure.colorForUsage(scheme, 0, 0));
    }

    /**
     * Monthly usage goes in as mobile receive bytes and three-day usage as mobile send bytes; the
     * assertions show that both count.
     */
    private static void usage(long monthly, long threeDays) {
        TrafficLog month = new TrafficLog();
        month.mobileRx = monthly;
        TrafficLog recent = new TrafficLog();
        recent.mobileTx = threeDays;
        AppInstance.loadCurrentUsage(month, recent);
    }

    @Test
    public void limitIsExceededOnlyStrictlyOverAndOnlyWithItsFlag() {
        ThreegmonkeySettings.saveSetting(context, "monthly_limit", 1000L);
        ThreegmonkeySettings.saveSetting(context, "threedays_limit", 300L);
        // No auto-disable flag has been set yet, so usage far above both limits is still not
        // reported.
        usage(5000, 5000);
        assertFalse(AppInstance.isLimitExceeded());

        ThreegmonkeySettings.saveSetting(context, "auto_disable_by_monthly_limit", true);
        // Reaching the limit exactly is not enough; 1001 is needed. The three-day value of 5000
        // has no effect while that flag is off.
        usage(1000, 5000);
        assertFalse(AppInstance.isLimitExceeded());
        usage(1001, 0);
        assertTrue(AppInstance.isLimitExceeded());

        ThreegmonkeySettings.saveSetting(context, "auto_disable_by_monthly_limit", false);
        ThreegmonkeySettings.saveSetting(context, "auto_disable_by_threedays_limit", true);
        // Now only the three-day flag is on: 300 equals its limit and is not reported, while 301
        // is, and the monthly 5000 is ignored.
        usage(5000, 300);
        assertFalse(AppInstance.isLimitExceeded());
        usage(0, 301);
        assertTrue(AppInstance.isLimitExceeded());
    }
}
