/*
 * Dialog that collects a date range of logs to remove: onClick refuses a start date after the end
 * date, otherwise shows dialog id 6 and dismisses itself. getFromMillis and getToMillis turn the
 * two pickers into local-midnight millisecond values; the pickers keep their dates after dismiss,
 * so these getters still return the chosen range.
 */
package com.dalsatro.threegmonkey;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.dalsatro.util.ToastHelper;

import java.util.GregorianCalendar;

final class RemoveLogDialog extends Dialog implements View.OnClickListener {

    final ThreegmonkeySettings settings;
    DatePicker fromDatePicker;
    DatePicker toDatePicker;
    Button okButton;
    Button cancelButton;

    public RemoveLogDialog(ThreegmonkeySettings settings, Context context) {
        super(context);

        this.settings = settings;

        setContentView(R.layout.remove_log_dialog);

        setTitle(R.string.remove_log_dialog_title);

        fromDatePicker = (DatePicker) findViewById(R.id.from_date_picker);
        toDatePicker = (DatePicker) findViewById(R.id.to_date_picker);
        okButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(final View button) {
        if (button == okButton) {
            GregorianCalendar fromDate = new GregorianCalendar(
                    fromDatePicker.getYear(),
                    fromDatePicker.getMonth(),
                    fromDatePicker.getDayOfMonth());
            GregorianCalendar toDate = new GregorianCalendar(
                    toDatePicker.getYear(),
                    toDatePicker.getMonth(),
                    toDatePicker.getDayOfMonth());
            // Equal dates pass, so a range of a single day is allowed.
            if (fromDate.getTimeInMillis() > toDate.getTimeInMillis()) {
                ToastHelper.makeToast(
                        settings.getApplicationContext(),
                        R.string.term_is_invalid_message,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Dialog 6 is shown before this one is dismissed.
                settings.showDialog(6);

                dismiss();
            }
        } else if (button == cancelButton) {
            cancel();
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    public final long getFromMillis() {
        return toMillis(fromDatePicker);
    }

    public final long getToMillis() {
        return toMillis(toDatePicker);
    }

    private static long toMillis(final DatePicker datePicker) {
        // Hours, minutes and seconds are set to 0; the three-argument constructor in onClick also
        // yields midnight, so both use the same day boundaries.
        return (new GregorianCalendar(
                datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth(), 0, 0, 0)).getTimeInMillis();
    }
}
