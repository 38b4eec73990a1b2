/*
 * Full-screen dialog where the user picks a line, fill or background color for the widget icon and
 * previews it over the wallpaper. The spinner, through TargetSpinnerListener, sets selectedTarget
 * and moves the picker to that part's color; the picker then calls onColorChanged, which paints
 * the chosen part of iconView. onStart loads the saved IconConfig and reflects the shared
 * checkState on the OK button, starting or resuming a StatusPollThread while the state is still 0.
 * ColorOkListener saves the preview's colors only when checkState is 1.
 */
package com.dalsatro.threegmonkey;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalsatro.util.FullscreenDialog;
import com.dalsatro.util.ToastHelper;
import com.dalsatro.threegmonkey.icon.IconConfig;
import com.dalsatro.threegmonkey.view.ColorPickerView;
import com.dalsatro.threegmonkey.view.PageChangeListener;
import com.dalsatro.threegmonkey.view.WidgetIconView;

final class IconColorDialog extends FullscreenDialog implements PageChangeListener {

    final ThreegmonkeySettings settings;
    /**
     * Maps spinner positions to targets: position 0 gives 1 (line), 1 gives 2 (fill), 2 gives 3
     * (background); TargetSpinnerListener indexes it with the spinner position.
     */
    final int[] targetValues = {
            1, 2, 3
    };
    /**
     * Current target, 1 to 3; set to 1 in onCreate and by the spinner afterwards.
     */
    int selectedTarget;
    WidgetIconView iconView;
    Spinner targetSpinner;
    ImageView wallpaperView;
    Button okButton;
    ColorPickerView colorPicker;

    public IconColorDialog(ThreegmonkeySettings settings, Context context) {
        super(context, (byte) 0);
        this.settings = settings;
    }

    @Override
    public final void onColorChanged(int color) {
        // A value outside 1 to 3 changes no color but the icon is still redrawn.
        switch (selectedTarget) {
            case 1:
                iconView.setLineColor(color);
                break;
            case 2:
                iconView.setFillColor(color);
                break;
            case 3:
                iconView.setIconBackgroundColor(color);
                break;
        }

        iconView.invalidate();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.icon_color_dialog);

        colorPicker = (ColorPickerView) findViewById(R.id.colorPicker);

        wallpaperView = (ImageView) findViewById(R.id.wallpaperView);
        // An Error thrown while reading the wallpaper falls back to a white tile repeated in both
        // directions, so the preview still has a background; an Exception is not caught here.
        try {
            WallpaperManager wm = WallpaperManager.getInstance(settings);
            Drawable drawable = wm.getDrawable();
            wallpaperView.setImageDrawable(drawable);
        } catch (Error error) {
            BitmapDrawable drawable = (BitmapDrawable) settings.getResources().getDrawable(
                    R.drawable.white_tile);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            wallpaperView.setImageDrawable(drawable);
        }

        targetSpinner = (Spinner) findViewById(R.id.targetSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                settings, R.array.color_targets, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(adapter);
        targetSpinner.setOnItemSelectedListener(new TargetSpinnerListener(this));

        // Matches spinner position 0, the first entry of targetValues, so the picker starts on the
        // line color.
        selectedTarget = 1;

        iconView = (WidgetIconView) findViewById(R.id.iconView);

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new ColorOkListener(this));
        findViewById(R.id.cancelButton).setOnClickListener(new ColorCancelListener(this));
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // The saved config is reloaded on every start, so colors changed but not saved are
        // replaced when the dialog is shown again.
        IconConfig theme = ThreegmonkeySettings.loadIconConfig(settings);
        // Target 1 uses lineColor, 2 uses fillColor, and anything else uses backgroundColor, the
        // same mapping as TargetSpinnerListener.
        if (selectedTarget == 1) {
            colorPicker.initialize(this, theme.lineColor);
        } else if (selectedTarget == 2) {
            colorPicker.initialize(this, theme.fillColor);
        } else {
            colorPicker.initialize(this, theme.backgroundColor);
        }
        iconView.applyTheme(settings, theme);

        // State 0 keeps OK disabled while the poll runs; an alive thread is reused by setting
        // running back to true instead of starting a second one.
        switch (settings.checkState) {
            case 0:
                okButton.setEnabled(false);
                if (settings.checkThread != null &&
                        settings.checkThread.isAlive()) {
                    settings.checkThread.running = true;
                } else {
                    settings.checkThread = new StatusPollThread(settings);
                    settings.checkThread.start();
                }
                break;
            case 1:
                okButton.setEnabled(true);
                okButton.setText(R.string.save_button);
                break;
            case 2:
                okButton.setEnabled(true);
                okButton.setText(R.string.locked_save_button);
                break;
        }
        okButton.invalidate();

        // State 2 leaves OK enabled with the locked label and also shows a short toast.
        if (settings.checkState == 2) {
            ToastHelper.makeToast(settings, R.string.msg_locked, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();

        // The picker is initialized again in the next onStart.
        colorPicker.releaseBitmap();
    }
}
