/*
 * Untitled dialog that composes a feedback mail: the user types a message, may append device
 * information shown in a text view, and the mail button hands both to an app that handles
 * ACTION_SENDTO. The device text is rebuilt by ContactDialog.buildDeviceInfo on each start, and
 * the checkbox, checked by default, both shows or hides it and decides whether it is appended.
 */
package com.dalsatro.threegmonkey;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatro.util.ToastHelper;

public final class MailDialog extends Dialog
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public MailDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar);
        setContentView(R.layout.mail_dialog);

        messageField = (EditText) findViewById(R.id.messageEdit);
        infoText = (TextView) findViewById(R.id.infoText);
        infoText.setBackgroundColor(Color.WHITE);
        infoText.setTextColor(Color.BLACK);
        infoCheckBox = (CheckBox) findViewById(R.id.infoCheckBox);
        mailButton = (Button) findViewById(R.id.mailButton);
        mailButton.setOnClickListener(this);

        // Checked before the listener is attached, so no callback fires for the initial state.
        infoCheckBox.setChecked(true);
        infoCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        infoText.setText(ContactDialog.buildDeviceInfo(getContext()));
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
        int visibility = isChecked ? View.VISIBLE : View.GONE;
        infoText.setVisibility(visibility);
    }

    @Override
    public final void onClick(final View button) {
        if (button == mailButton) {
            String message = messageField.getText().toString();

            // An empty message only shows a toast; no mail is started.
            if (TextUtils.isEmpty(message)) {
                ToastHelper.makeToast(MailDialog.this.getContext(),
                        R.string.msg_mail_message_is_empty, Toast.LENGTH_SHORT).show();
            } else {
                Context context = MailDialog.this.getContext();
                // The recipient comes from a string resource, and the app name is used as the
                // subject.
                String mailUri = context.getString(R.string.mail_uri);
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailUri));
                intent.putExtra(
                        Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

                // Starts the mail app in a new task, as the start is made from the dialog's
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                StringBuilder builder = new StringBuilder(message);
                if (infoCheckBox.isChecked()) {
                    // The device text follows the message directly, with no separator added here.
                    builder.append(infoText.getText().toString());
                }

                intent.putExtra(Intent.EXTRA_TEXT, builder.toString());

                context.startActivity(intent);
            }
        }
    }

    private EditText messageField;
    private TextView infoText;
    private CheckBox infoCheckBox;
    private Button mailButton;
}
