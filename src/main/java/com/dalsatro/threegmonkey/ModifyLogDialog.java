/*
 * Dialog that sets the traffic logged for one past day: the user picks a date, defaulting to
 * yesterday, and enters a usage value, which onClick checks, scales and records through
 * TrafficRepository before reloading usage into AppInstance and refreshing the widgets. Each
 * onStart first calls shiftLogsOneDay on a new repository.
 */
package com.dalsatro.threegmonkey;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsatro.util.ToastHelper;
import com.dalsatro.threegmonkey.traffic.TrafficLoggingService;
import com.dalsatro.threegmonkey.traffic.TrafficRepository;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class ModifyLogDialog extends Dialog implements View.OnClickListener {

    final ThreegmonkeySettings settings;
    DatePicker datePicker;
    EditText usageEdit;
    Button okButton;
    Button cancelButton;

    public ModifyLogDialog(ThreegmonkeySettings settings, Context context) {
        super(context);

        this.settings = settings;

        setTitle(R.string.modify_log_dialog_title);
        setContentView(R.layout.modify_log_dialog);
    }

    @Override
    public final void onClick(final View button) {
        if (button == okButton) {
            // The record is keyed to midnight at the start of the day after the picked date:
            // picking the 3rd stores the local time of the 4th at 00:00.
            GregorianCalendar calendar = new GregorianCalendar(datePicker.getYear(),
                    datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long date = calendar.getTimeInMillis();
            String usageText = usageEdit.getText().toString();
            if (usageText.length() > 0) {
                long usage;
                try {
                    usage = Long.valueOf(usageText);
                } catch (NumberFormatException e) {
                    // Too long for a long: refused below like any other value out of range.
                    usage = -1;
                }
                // That next midnight must not lie after now, so today is refused and the latest
                // date that passes is yesterday; in range means 0 to 104857600, with a non-number
                // already turned into -1.
                if (date > System.currentTimeMillis()) {
                    ToastHelper.makeToast(
                            settings.getApplicationContext(),
                            R.string.modify_log_date_is_invalid_message,
                            Toast.LENGTH_SHORT).show();
                } else if (0 <= usage && usage <= 104857600L) {
                    // The value is multiplied by 1024: 5 becomes 5120, and the bound 104857600
                    // becomes 107374182400, well inside a long.
                    usage *= 1024;
                    TrafficRepository repository =
                            new TrafficRepository(settings.getApplicationContext());
                    // Splits the total between down and up, giving any odd unit to up: 5121 gives
                    // down 2560 and up 2561.
                    long down = usage / 2;
                    long up = usage - down;
                    repository.recordTraffic(date, down, up);

                    Context context = settings.getApplicationContext();
                    // Usage is reloaded into AppInstance before the widgets are asked to update.
                    AppInstance.loadUsageFromContext(context);

                    TrafficLoggingService.updateWidgets(context);
                    dismiss();
                } else {
                    ToastHelper.makeToast(
                            settings.getApplicationContext(),
                            R.string.invalid_limit_value,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (button == cancelButton) {
            cancel();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the picker on yesterday, the latest date that passes the check in onClick.
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_MONTH, -1);

        datePicker = (DatePicker) findViewById(R.id.modify_date_picker);
        datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));

        usageEdit = (EditText) findViewById(R.id.usage_edit);
        okButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected final void onStart() {
        // After the base start, each showing calls shiftLogsOneDay on a fresh repository built
        // from the application context.
        super.onStart();

        (new TrafficRepository(settings.getApplicationContext())).shiftLogsOneDay();
    }
}
