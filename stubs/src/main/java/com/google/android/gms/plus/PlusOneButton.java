package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the Google Play services +1 button, which no registry serves: a plain button with
 * the one member the app calls. There is no service here to send a +1 to.
 */
public class PlusOneButton extends Button {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the URL the +1 is for; the stand-in only keeps it as the view's tag. */
    public void initialize(String url) {
        setTag(url);
    }
}
