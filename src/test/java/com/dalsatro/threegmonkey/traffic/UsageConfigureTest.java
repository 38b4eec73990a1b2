/*
 * Runs the usage widget configuration screen under Robolectric, starting it the way the settings
 * screen does. It seeds two stored colour values, opens the screen from the settings preference,
 * and then works through the controls in order: the target and level pickers, the colour picker,
 * the half-alpha button, the grid style pickers and the reset dialog. After each step it checks
 * both the stored values and the preview views. The two helpers click a row in the dialog that
 * Screen.dialog returns and then idle the main looper, so that the click's posted work has
 * finished before the next assertion.
 */
package com.dalsatro.threegmonkey.traffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dalsatro.threegmonkey.R;
import com.dalsatro.threegmonkey.Screen;
import com.dalsatro.threegmonkey.ThreegmonkeySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The usage widget's look, opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class UsageConfigureTest {

    /**
     * Item is the zero-based row position in the list dialog. Idling the main looper lets the
     * dialog's click handling run before the caller reads any state.
     */
    private static void pick(int item) {
        AlertDialog list = Screen.dialog(AlertDialog.class);
        list.getListView().performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same as pick, but for the grid inside the style picker dialog.
     */
    private static void pickInGrid(int item) {
        GridView grid = Screen.dialog(GridPickerDialog.class).findViewById(R.id.dialog_grid);
        grid.performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewFollowsTargetLevelColourAlphaStylesAndReset() throws Exception {
        // These values are written before the activity starts, so the test can check that they are
        // loaded on creation: the top (monthly) par text is blue and the bottom (three-day) frame
        // style is 4.
        RuntimeEnvironment.getApplication().getSharedPreferences("usageWidgetColorPref", 0).edit()
                .putInt("parTextTop", Color.BLUE).putInt("frameBottom", 4).commit();
        ThreegmonkeySettings settings = Screen.openSettings(
                new Intent(RuntimeEnvironment.getApplication(), ThreegmonkeySettings.class));
        Screen.clickPreference(settings, "usage_widget_color");
        // The preference click only records a started intent; building the activity from that
        // intent gives it the same extras the settings screen sent.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TrafficUsageConfigure configure = Robolectric.buildActivity(TrafficUsageConfigure.class, open).setup().get();

        assertEquals(Color.BLUE, configure.monthlyPanel.parText.getCurrentTextColor());
        // This key was not seeded, so it falls back to the default safe colour.
        assertEquals(TrafficUsageConfigure.SAFE_COLOR, configure.threeDaysPanel.usageText.getCurrentTextColor());
        assertEquals(4, configure.threeDaysPanel.colors.frame);
        assertEquals(View.GONE, configure.findViewById(R.id.ok_button).getVisibility());
        assertEquals(View.VISIBLE, configure.findViewById(R.id.market_button).getVisibility());

        // Target row 0 and level row 2 make the monthly preview show 80% and load the danger
        // colour into the picker.
        configure.findViewById(R.id.targetButton).performClick();
        pick(0);   // monthly usage text
        pick(2);   // danger
        assertEquals(80, configure.monthlyPanel.progressBar.getProgress());
        assertEquals("80%", configure.monthlyPanel.parText.getText().toString());
        assertEquals(TrafficUsageConfigure.DANGER_COLOR, configure.colorPicker.getColor());

        // A touch at (80, 120) selects whatever colour lies there. The test reads that colour back
        // instead of fixing a value, then checks that it went into topValues.textDanger and into
        // the monthly usage text.
        configure.colorPicker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 80, 120, 0));
        int picked = configure.colorPicker.getColor();
        assertEquals(picked, configure.topValues.textDanger);
        assertEquals(picked, configure.monthlyPanel.usageText.getCurrentTextColor());
        configure.findViewById(R.id.alpha_half_button).performClick();
        // Half alpha sets the alpha to 128 but keeps the colour's RGB. OR-ing with 0xFF000000
        // restores full alpha, so the result can be compared with the opaque picked colour.
        assertEquals(128, Color.alpha(configure.topValues.textDanger));
        assertEquals(Color.rgb(Color.red(picked), Color.green(picked), Color.blue(picked)),
                configure.topValues.textDanger | 0xFF000000);

        configure.findViewById(R.id.targetButton).performClick();
        pick(9);   // three-day bar
        // The stored style is one more than the zero-based grid position: item 3 gives progress 4,
        // and item 5 below gives frame 6.
        pickInGrid(3);
        assertEquals(4, configure.bottomValues.progress);
        configure.findViewById(R.id.targetButton).performClick();
        pick(3);   // monthly frame
        pickInGrid(5);
        assertEquals(6, configure.topValues.frame);

        configure.findViewById(R.id.reset_button).performClick();
        // Reset only takes effect once the confirmation's positive button is clicked. After that
        // the stored values return to their defaults and the preview is redrawn with white par
        // text.
        Screen.dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, configure.topValues.parText);
        assertEquals(TrafficUsageConfigure.DANGER_COLOR, configure.topValues.textDanger);
        assertEquals(2, configure.bottomValues.frame);
        assertEquals(100, configure.bottomValues.progress);
        assertEquals(Color.WHITE, configure.monthlyPanel.parText.getCurrentTextColor());
    }
}
