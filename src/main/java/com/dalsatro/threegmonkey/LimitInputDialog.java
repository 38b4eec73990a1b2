/*
 * Dialog that edits one of two data limits, monthly (mode 0) or three-day (any other mode), with
 * an auto-disable flag and, for the monthly limit, the day the month starts. The constructor picks
 * the setting keys by mode; onStart fills the fields from AppInstance's settings map; onClick
 * checks the value in megabytes, stores it in bytes through ThreegmonkeySettings.saveSetting and
 * refreshes the widgets. The three-day limit also depends on the shared checkState and may start
 * or resume a StatusPollThread, as IconColorDialog does.
 */
package com.dalsatro.threegmonkey;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalsatro.util.ToastHelper;
import com.dalsatro.threegmonkey.traffic.TrafficLoggingService;

import java.util.HashMap;

final class LimitInputDialog extends Dialog implements View.OnClickListener {

    public LimitInputDialog(
            ThreegmonkeySettings settings, Context context, int mode) {
        super(context);

        this.settings = settings;

        setContentView(R.layout.limit_input_dialog);

        this.mode = mode;
        // Only mode 0 looks up the start-day spinner; other modes hide its row and leave
        // startDaySpinner null, and it is read only when mode is 0.
        if (mode == 0) {
            setTitle(R.string.monthly_limit);
            limitKey = "monthly_limit";
            flagKey = "auto_disable_by_monthly_limit";

            startDaySpinner = (Spinner) findViewById(R.id.startday_spinner);
        } else {
            setTitle(R.string.three_days_limit);
            limitKey = "threedays_limit";
            flagKey = "auto_disable_by_threedays_limit";

            findViewById(R.id.startday_layout).setVisibility(View.GONE);
        }

        limitEdit = (EditText) findViewById(R.id.limit_edit);
        okButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        autoDisableCheckBox = (CheckBox) findViewById(R.id.auto_mobile_off_checkbox);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Clicking the text field selects all of it, so typing replaces the old number.
        limitEdit.setOnClickListener(this);
    }

    @Override
    public final void onClick(final View button) {
        if (button == okButton) {
            // The three-day limit is saved only when checkState is 1; otherwise this dialog gives
            // way to dialog id 2.
            if (mode == 1 &&
                    settings.checkState != 1) {
                dismiss();
                settings.showDialog(2);
            } else {
                String str = limitEdit.getText().toString();
                // An empty field does nothing and keeps the dialog open.
                if (str.length() > 0) {
                    long limit = Long.valueOf(str);
                    Context context = settings.getApplicationContext();
                    // Accepts 1 to 102400 MB and stores bytes: 100 becomes 100 * 1024 * 1024 =
                    // 104857600; the product is a long, so the top value gives 107374182400.
                    // Out-of-range values show a toast and keep the dialog open.
                    if (0 < limit && limit <= 102400L) {
                        ThreegmonkeySettings.saveSetting(context, limitKey, limit * 1024 * 1024);
                        ThreegmonkeySettings.saveSetting(
                                context, flagKey, autoDisableCheckBox.isChecked());
                        if (mode == 0) {
                            // The selected spinner item is parsed as the integer stored under
                            // month_start_day.
                            String startDay = (String) startDaySpinner.getSelectedItem();
                            ThreegmonkeySettings.saveSetting(
                                    context, "month_start_day",
                                    Integer.valueOf(startDay));
                        }

                        dismiss();
                        // Widgets are refreshed after the new limit is saved so they show it.
                        TrafficLoggingService.updateWidgets(context);
                    } else {
                        ToastHelper
                        .makeToast(
                                context,
                                R.string.invalid_limit_value,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (button == cancelButton) {
            cancel();
        } else if (button == limitEdit) {
            limitEdit.selectAll();
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();

        AppInstance instance = AppInstance.getInstance();
        // Precondition: limitKey, flagKey and, in mode 0, month_start_day already hold a Long, a
        // Boolean and an Integer, since each is cast and unboxed below.
        HashMap values = instance.settings;

        Long limit = (Long) values.get(limitKey);
        // Bytes are shown as whole megabytes, dropping any remainder: 104857600 shows as 100.
        limitEdit.setText(String.valueOf(limit / 1048576L));

        Boolean autoOff = (Boolean) values.get(flagKey);
        autoDisableCheckBox.setChecked(autoOff);

        if (mode == 0) {
            Integer startDay = (Integer) values.get("month_start_day");
            // The stored day minus one is used as the spinner position, so day 1 selects the first
            // entry.
            startDaySpinner.setSelection(startDay - 1);
        } else if (mode == 1) {
            // Only the three-day mode checks checkState; it drives the OK button the same way
            // IconColorDialog does.
            switch (this.settings.checkState) {
                case 0:
                    okButton.setEnabled(false);
                    if (this.settings.checkThread != null &&
                            this.settings.checkThread.isAlive()) {
                        this.settings.checkThread.running = true;
                    } else {
                        this.settings.checkThread = new StatusPollThread(this.settings);
                        this.settings.checkThread.start();
                    }
                    break;
                case 1:
                    okButton.setEnabled(true);
                    okButton.setText(R.string.ok_button);
                    break;
                case 2:
                    okButton.setEnabled(true);
                    okButton.setText(R.string.locked_ok_button);
                    break;
            }
            okButton.invalidate();

            if (this.settings.checkState == 2) {
                ToastHelper.makeToast(this.settings, R.string.msg_locked, Toast.LENGTH_SHORT).show();
            }
        }
    }

    int mode;
    EditText limitEdit;
    Spinner startDaySpinner;
    Button okButton;
    Button cancelButton;
    CheckBox autoDisableCheckBox;
    /**
     * Setting keys chosen once in the constructor from the mode; onStart reads and onClick writes
     * under them.
     */
    private String limitKey;
    private String flagKey;
    final ThreegmonkeySettings settings;
}
