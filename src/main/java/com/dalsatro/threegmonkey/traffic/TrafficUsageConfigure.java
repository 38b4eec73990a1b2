/*
 * Lets the user restyle the two traffic-usage widget panels, a top (monthly) one and a bottom one,
 * on a live preview drawn over the wallpaper, and saves the result to the usageWidgetColorPref
 * preferences. Every edit goes through targetState: the target list sets it from TARGET_FLAGS, the
 * usage-level list adds a level bit, and applyState reads it to choose the panel and color slot
 * and to load that color into the picker. Color-picker changes, alpha buttons and grid picks then
 * pass new colors and styles to the matching TrafficWidgetHolder. Nothing is stored until OK,
 * which writes both schemes, refreshes the widgets and closes the screen. Static helpers load the
 * saved schemes with defaults and map a usage ratio to a text color.
 */
package com.dalsatro.threegmonkey.traffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dalsatro.threegmonkey.AppInstance;
import com.dalsatro.threegmonkey.PayStateChecker;
import com.dalsatro.threegmonkey.R;
import com.dalsatro.threegmonkey.ThreegmonkeySettings;
import com.dalsatro.threegmonkey.view.ColorPickerView;
import com.dalsatro.threegmonkey.view.PageChangeListener;
import com.dalsatro.util.ToastHelper;

import java.util.ArrayList;

public class TrafficUsageConfigure extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PageChangeListener {

	View colorPickerLayout;
	ColorPickerView colorPicker;
	ImageView wallpaperView;

	TrafficWidgetHolder monthlyPanel;
	TrafficWidgetHolder threeDaysPanel;

	/**
	 * The usage levels (1 safe to 4 over) that the usage-level list hands to selectUsageLevel.
	 */
	static final int[] USAGE_LEVELS = { 1, 2, 3, 4 };
	View alphaButtonLayout;
	ImageButton alphaFillButton;
	ImageButton alphaHalfButton;
	ImageButton alphaTransButton;

	/**
	 * targetState holds the current TARGET_FLAGS entry plus, for usage text, one level bit (1, 2,
	 * 4 or 8); alphaValue is the alpha of the color last loaded or set and decides which alpha
	 * button is highlighted.
	 */
	int targetState, alphaValue;
	ArrayList frameItems, barItems;
	Button okButton, cancelButton, settingButton, marketButton, resetButton, targetButton;
	/**
	 * When true, the alpha buttons show for every color target, not only the two text targets.
	 */
	boolean colorsLinked;

	// 0x1000: top (monthly) panel, 0x2000: bottom panel; the low bits select the element
	static final int[] TARGET_FLAGS = { 4112, 4128, 4224, 4160, 4352, 8208, 8224, 8320, 8256, 8448 };

	/**
	 * Defaults used when a preference key is missing; ResetConfirmListener reuses the four level
	 * colors.
	 */
	private static final int STANDARD_COLOR = Color.WHITE;
	static final int SAFE_COLOR = Color.rgb(0, 180, 0);
	static final int WARN_COLOR = Color.rgb(255, 255, 0);
	static final int DANGER_COLOR = Color.rgb(255, 122, 0);
	static final int OVER_COLOR = Color.rgb(255, 0, 0);
	private static final int BACKGROUND_COLOR = Color.BLACK;

	/**
	 * Schemes loaded in onCreate; the OK button writes exactly these two objects back to
	 * preferences.
	 */
	WidgetColorScheme topValues;
	WidgetColorScheme bottomValues;

	/**
	 * Picks the level color from usage/maximum: up to 0.5 is safe, up to 0.75 warn, up to 1
	 * danger, above 1 over; for example 600 of 1000 gives 0.6 and textWarn, and exactly 500 gives
	 * textSafe. With maximum 0 the float division yields infinity or NaN, and both fail every
	 * comparison, so textOver is returned.
	 */
	public static int colorForUsage(WidgetColorScheme colors, long usage, long maximum) {
		int color;
		float ratio = (float) usage / maximum;

		if (ratio <= 0.5f) {
			color = colors.textSafe;
		} else if (ratio <= 0.75f) {
			color = colors.textWarn;
		} else if (ratio <= 1f) {
			color = colors.textDanger;
		} else {
			color = colors.textOver;
		}
		return color;
	}

	/**
	 * Reads the top panel's scheme; each missing key falls back to its default color, frame 2 or
	 * progress 100. The key names must stay in step with the OK branch of onClick, which writes
	 * them.
	 */
	public static WidgetColorScheme loadTopValues(Context context) {
		WidgetColorScheme top = new WidgetColorScheme();
		SharedPreferences pref = context.getSharedPreferences("usageWidgetColorPref", Context.MODE_PRIVATE);
		top.textSafe = pref.getInt("usageTextSafeTop", SAFE_COLOR);
		top.textWarn = pref.getInt("usageTextWarnTop", WARN_COLOR);
		top.textDanger = pref.getInt("usageTextDangerTop", DANGER_COLOR);
		top.textOver = pref.getInt("usageTextOverTop", OVER_COLOR);

		top.parText = pref.getInt("parTextTop", STANDARD_COLOR);
		top.background = pref.getInt("bkTop", BACKGROUND_COLOR);
		top.frame = pref.getInt("frameTop", 2);
		top.progress = pref.getInt("progressTop", 100);
		return top;
	}

	/**
	 * Same as loadTopValues, using the Bottom keys.
	 */
	public static WidgetColorScheme loadBottomValues(Context context) {
		WidgetColorScheme bottom = new WidgetColorScheme();
		SharedPreferences pref = context.getSharedPreferences("usageWidgetColorPref", Context.MODE_PRIVATE);
		bottom.textSafe = pref.getInt("usageTextSafeBottom", SAFE_COLOR);
		bottom.textWarn = pref.getInt("usageTextWarnBottom", WARN_COLOR);
		bottom.textDanger = pref.getInt("usageTextDangerBottom", DANGER_COLOR);
		bottom.textOver = pref.getInt("usageTextOverBottom", OVER_COLOR);

		bottom.parText = pref.getInt("parTextBottom", STANDARD_COLOR);
		bottom.background = pref.getInt("bkBottom", BACKGROUND_COLOR);
		bottom.frame = pref.getInt("frameBottom", 2);
		bottom.progress = pref.getInt("progressBottom", 100);
		return bottom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.usage_widget_configure_layout);
		// The result is set to canceled up front and no branch here changes it, so every exit
		// reports cancellation.
		setResult(RESULT_CANCELED);
		colorsLinked = false;
		// 4128 is 0x1020, the top panel's percent text, which onResume loads into the picker.
		targetState = 4128;
		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		settingButton = (Button) findViewById(R.id.setting_button);
		marketButton = (Button) findViewById(R.id.market_button);

		resetButton = (Button) findViewById(R.id.reset_button);

		colorPickerLayout = findViewById(R.id.colorPickerLayout);

		colorPicker = (ColorPickerView) findViewById(R.id.colorPicker);
		colorPicker.disableValueBar();
		colorPicker.initialize(this, Color.RED);

		wallpaperView = (ImageView) (findViewById(R.id.wallpaperView));
		// If fetching the wallpaper throws an Error, the white_tile drawable is shown instead,
		// repeated in both directions to fill the view.
		try {
			WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
			wallpaperView.setImageDrawable(manager.getDrawable());

		} catch (Error err) {
			BitmapDrawable wallpaper = (BitmapDrawable) (getResources().getDrawable(R.drawable.white_tile));
			wallpaper.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			wallpaperView.setImageDrawable(wallpaper);
		}

		topValues = loadTopValues(getApplicationContext());
		bottomValues = loadBottomValues(getApplicationContext());

		// The previews are built from the loaded schemes before their root views are added to the
		// two layouts.
		monthlyPanel = new TrafficWidgetHolder(this, topValues);
		threeDaysPanel = new TrafficWidgetHolder(this, bottomValues);

		((ViewGroup) this.findViewById(R.id.monthly_layout)).addView(monthlyPanel.rootView);
		((ViewGroup) this.findViewById(R.id.threedays_layout)).addView(threeDaysPanel.rootView);

		targetButton = (Button) findViewById(R.id.targetButton);
		targetButton.setOnClickListener(this);

		alphaButtonLayout = findViewById(R.id.alpha_button_layout);

		alphaFillButton = (ImageButton) (findViewById(R.id.alpha_fill_button));
		alphaHalfButton = (ImageButton) (findViewById(R.id.alpha_half_button));
		alphaTransButton = (ImageButton) (findViewById(R.id.alpha_trans_button));

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		marketButton.setOnClickListener(this);

		resetButton.setOnClickListener(this);

		alphaFillButton.setOnClickListener(this);
		alphaHalfButton.setOnClickListener(this);
		alphaTransButton.setOnClickListener(this);

		Resources rsc = getResources();

		// Bar-grid choices in cell order; onItemClick passes the picked item's styleId to
		// setBarStyle.
		barItems = new ArrayList();
		barItems.add(DrawableItem.createBarItem(rsc, 1));
		barItems.add(DrawableItem.createBarItem(rsc, 2));
		barItems.add(DrawableItem.createBarItem(rsc, 3));
		barItems.add(DrawableItem.createBarItem(rsc, 4));
		barItems.add(DrawableItem.createBarItem(rsc, 5));
		barItems.add(DrawableItem.createBarItem(rsc, 6));
		barItems.add(DrawableItem.createBarItem(rsc, 7));
		barItems.add(DrawableItem.createBarItem(rsc, 8));
		barItems.add(DrawableItem.createBarItem(rsc, 9));
		barItems.add(DrawableItem.createBarItem(rsc, 10));
		barItems.add(DrawableItem.createBarItem(rsc, 11));
		barItems.add(DrawableItem.createBarItem(rsc, 12));
		barItems.add(DrawableItem.createBarItem(rsc, 1000));

		barItems.add(DrawableItem.createBarItem(rsc, 102));
		barItems.add(DrawableItem.createBarItem(rsc, 104));
		barItems.add(DrawableItem.createBarItem(rsc, 105));
		barItems.add(DrawableItem.createBarItem(rsc, 106));
		barItems.add(DrawableItem.createBarItem(rsc, 107));
		barItems.add(DrawableItem.createBarItem(rsc, 108));
		barItems.add(DrawableItem.createBarItem(rsc, 109));
		barItems.add(DrawableItem.createBarItem(rsc, 110));
		barItems.add(DrawableItem.createBarItem(rsc, 111));
		barItems.add(DrawableItem.createBarItem(rsc, 112));

		// Frame-grid choices, 16 in all, listed in cell order.
		frameItems = new ArrayList();
		frameItems.add(DrawableItem.createFrameItem(rsc, 1));
		frameItems.add(DrawableItem.createFrameItem(rsc, 2));
		frameItems.add(DrawableItem.createFrameItem(rsc, 3));
		frameItems.add(DrawableItem.createFrameItem(rsc, 4));
		frameItems.add(DrawableItem.createFrameItem(rsc, 5));
		frameItems.add(DrawableItem.createFrameItem(rsc, 6));
		frameItems.add(DrawableItem.createFrameItem(rsc, 7));
		frameItems.add(DrawableItem.createFrameItem(rsc, 8));
		frameItems.add(DrawableItem.createFrameItem(rsc, 9));
		frameItems.add(DrawableItem.createFrameItem(rsc, 10));
		frameItems.add(DrawableItem.createFrameItem(rsc, 11));
		frameItems.add(DrawableItem.createFrameItem(rsc, 12));
		frameItems.add(DrawableItem.createFrameItem(rsc, 13));
		frameItems.add(DrawableItem.createFrameItem(rsc, 14));
		frameItems.add(DrawableItem.createFrameItem(rsc, 15));
		frameItems.add(DrawableItem.createFrameItem(rsc, 16));
	}

	// Marks the chosen usage level in the state and previews it with a matching progress
	void selectUsageLevel(int level) {
		// ORs the level bit into targetState and sets a preview progress, then reloads the picker;
		// for example top usage text 0x1010 with level 3 becomes 0x1014, gets progress 80, and
		// applyState loads textDanger. An unknown level leaves the state unchanged and uses
		// progress 50.
		int progress = 50;
		switch (level) {
		case 1:
			targetState |= 1;
			progress = 40;
			break;
		case 2:
			targetState |= 2;
			progress = 60;
			break;
		case 3:
			targetState |= 4;
			progress = 80;
			break;
		case 4:
			targetState |= 8;
			progress = 100;
			break;
		default:
			break;
		}

		if ((targetState & 0x1000) != 0)
			monthlyPanel.setProgress(progress);
		else
			threeDaysPanel.setProgress(progress);

		applyState(targetState);
	}

	void applyState(int state) {
		// Red and hasContent 1 are defaults; frame (0x40) and bar (0x100) targets have no color
		// slot here, so they reach the last branch and hide the picker.
		int value = Color.RED, hasContent = 1;

		// 0x1000 marks the top (monthly) panel
		TrafficWidgetHolder panel = ((state & 0x1000) != 0) ? monthlyPanel : threeDaysPanel;

		// 0x10: usage text (levels 1, 2, 4, 8), 0x20: percent text, 0x80: background
		if ((state & 0x10) != 0) {
			// Only the first level bit found counts, checked from safe to over; usage text without
			// a level bit keeps red.
			if ((state & 1) != 0)
				value = panel.colors.textSafe;
			else if ((state & 2) != 0)
				value = panel.colors.textWarn;
			else if ((state & 4) != 0)
				value = panel.colors.textDanger;
			else if ((state & 8) != 0)
				value = panel.colors.textOver;
		} else if ((state & 0x20) != 0) {
			value = panel.colors.parText;
		} else if ((state & 0x80) != 0) {
			value = panel.colors.background;
		} else {
			hasContent = 0;
		}

		// Taken even when the picker is hidden, so for frame or bar targets alphaValue becomes
		// 255, the alpha of red.
		alphaValue = Color.alpha(value);
		if (hasContent != 0) {
			colorPickerLayout.setVisibility(View.VISIBLE);
			colorPicker.setColor(value);

			colorPicker.invalidate();

			// Alpha buttons appear for usage and percent text, or for every target while
			// colorsLinked is set; for the background alone they are hidden.
			if (colorsLinked || ((targetState & 0x10) != 0) || ((targetState & 0x20) != 0))
				alphaButtonLayout.setVisibility(View.VISIBLE);
			else
				alphaButtonLayout.setVisibility(View.INVISIBLE);

			tintAlphaButtons(value);
			// The panel gets the stored value back so its preview and the picker start from the
			// same color.
			panel.applyColor(state, value);
		} else {
			colorPickerLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onColorChanged(int value) {
		// The panel is chosen by the 0x1000 bit as in applyState, and the full targetState tells
		// it which slot to change.
		TrafficWidgetHolder panel = ((targetState & 0x1000) != 0) ? monthlyPanel : threeDaysPanel;
		panel.applyColor(targetState, value);

		tintAlphaButtons(value);
	}

	private void tintAlphaButtons(int value) {

		// Alpha is forced to 255 so the tint shows the plain hue even for a translucent color:
		// 0x80FF0000 tints as 0xFFFF0000. The transparent button is never tinted.
		value = Color.argb(255, Color.red(value), Color.green(value), Color.blue(value));
		alphaFillButton.setColorFilter(value);
		alphaHalfButton.setColorFilter(value);

	}

	private void applyAlpha(int alpha) {
		alphaValue = alpha;
		// Keeps the picker's RGB and swaps in the new alpha: picker 0xFF00B400 with alpha 128
		// becomes 0x8000B400.
		int value = colorPicker.getColor();
		value = Color.argb(alpha, Color.red(value), Color.green(value), Color.blue(value));

		if ((targetState & 0x1000) != 0)
			monthlyPanel.applyColor(targetState, value);
		else
			threeDaysPanel.applyColor(targetState, value);

		// The picker's alpha level is updated too, so later picker changes keep the chosen
		// transparency.
		colorPicker.setAlphaLevel(alpha);

		highlightAlphaButton(alpha);
	}

	private void highlightAlphaButton(int alpha) {
		// 255 highlights the fill button, 0 the transparent one, and any other alpha, such as 128
		// or a saved 200, the half button.
		if (alpha == 255) {
			alphaFillButton.setBackgroundResource(R.drawable.rect_orange_trans);
			alphaHalfButton.setBackgroundResource(R.drawable.rect_trans);
			alphaTransButton.setBackgroundResource(R.drawable.rect_trans);
		} else if (alpha == 0) {
			alphaFillButton.setBackgroundResource(R.drawable.rect_trans);
			alphaHalfButton.setBackgroundResource(R.drawable.rect_trans);
			alphaTransButton.setBackgroundResource(R.drawable.rect_orange_trans);
		} else {
			alphaFillButton.setBackgroundResource(R.drawable.rect_trans);
			alphaHalfButton.setBackgroundResource(R.drawable.rect_orange_trans);
			alphaTransButton.setBackgroundResource(R.drawable.rect_trans);
		}
	}

	@Override
	public void onClick(View target) {
		if (target == okButton) {

			// Writes all 16 keys read by loadTopValues and loadBottomValues; commit writes
			// synchronously, so the values are stored before the widgets are updated below.
			getSharedPreferences("usageWidgetColorPref", MODE_PRIVATE).edit().
			/****************** Top values *******************/
			putInt("usageTextSafeTop", topValues.textSafe).putInt("usageTextWarnTop", topValues.textWarn)
					.putInt("usageTextDangerTop", topValues.textDanger).putInt("usageTextOverTop", topValues.textOver)
					.putInt("parTextTop", topValues.parText).putInt("bkTop", topValues.background)
					.putInt("frameTop", topValues.frame).putInt("progressTop", topValues.progress)

					/****************** Bottom values *******************/
					.putInt("usageTextSafeBottom", bottomValues.textSafe)
					.putInt("usageTextWarnBottom", bottomValues.textWarn)
					.putInt("usageTextDangerBottom", bottomValues.textDanger)
					.putInt("usageTextOverBottom", bottomValues.textOver)
					.putInt("parTextBottom", bottomValues.parText)
					.putInt("bkBottom", bottomValues.background)
					.putInt("frameBottom", bottomValues.frame)
					.putInt("progressBottom", bottomValues.progress).commit();

			Context context = getApplicationContext();
			ThreegmonkeySettings.goHome(context);
			TrafficLoggingService.updateWidgets(context);
			finish();
			return;
		}

		if (target == cancelButton) {
			finish();
			return;
		}
		if (target == settingButton) {
			startActivity(new Intent(getApplicationContext(), ThreegmonkeySettings.class));
			finish();
			return;
		}
		if (target == marketButton) {
			// Unlike the settings button, this intent asks for a new task and the market view of
			// the settings screen.
			Intent settings = new Intent(getApplicationContext(), ThreegmonkeySettings.class);
			settings.putExtra("showMarket", true);
			settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(settings);
			finish();
			return;
		}

		if (target == resetButton) {
			showDialog(RESET_ALL_STYLE);
			return;
		}

		if (target == targetButton) {
			showDialog(PER_TARGET_STYLE);
			return;
		}

		int prevState = targetState;

		// Alpha buttons change only the color's alpha, not the target.
		if (target == alphaFillButton) {
			applyAlpha(255);
		} else if (target == alphaHalfButton) {
			applyAlpha(128);
		}else if (target == alphaTransButton) {
			applyAlpha(0);
		}

		if (prevState != targetState) {
			applyState(targetState);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Pay state 1 unlocks saving; otherwise OK is hidden and only the market route is offered.
		// With logging off, OK is hidden and only settings is offered.
		int payState = PayStateChecker.getPayState(getApplicationContext());

		if (payState != 1) {
			okButton.setVisibility(View.GONE);
			settingButton.setVisibility(View.GONE);
			marketButton.setVisibility(View.VISIBLE);
			ToastHelper.makeToast(this, R.string.msg_locked_widget, 1).show();
		} else if (!AppInstance.isStatsCheckByType()) {
			okButton.setVisibility(View.GONE);
			settingButton.setVisibility(View.VISIBLE);
			marketButton.setVisibility(View.GONE);
			ToastHelper.makeToast(this, R.string.logging_off_message, 1).show();
		} else {
			okButton.setVisibility(View.VISIBLE);
			settingButton.setVisibility(View.GONE);
			marketButton.setVisibility(View.GONE);
		}
		
		// applyState runs first because it sets alphaValue from the current target's color, which
		// the highlight then uses.
		applyState(targetState);
		highlightAlphaButton(alphaValue);
	}

	/**
	 * Dialog ids for showDialog; TargetChoiceListener opens the first three and onClick the last
	 * two.
	 */
	final static int PER_BAR_STYLE = 1;
	final static int PER_FRAME_STYLE = 2;
	final static int USAGE_LEVEL_CHOICE = 3;
	final static int PER_TARGET_STYLE = 4;
	final static int RESET_ALL_STYLE = 5;

	/**
	 * Activity.showDialog calls this only the first time an id is shown and reuses the dialog
	 * afterwards, so each listener and adapter is made once. Unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog dialog = null;

		switch (id) {
		case PER_BAR_STYLE: {

			ListAdapter adapter = new ProgressImageAdapter(getApplicationContext(), barItems);
			dialog = new GridPickerDialog(this, adapter, this);
			break;

		}
		case PER_FRAME_STYLE: {

			ListAdapter adapter = new BarImageAdapter(getApplicationContext(), frameItems);
			dialog = new GridPickerDialog(this, adapter, this);
			break;

		}
		case USAGE_LEVEL_CHOICE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so back cannot close the list without a level being picked.
			builder.setCancelable(false);
			builder.setItems(R.array.usage_target_list_string, new UsageConfigureClickListener(this));

			dialog = builder.create();
			break;
		}

		case PER_TARGET_STYLE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);

			// The same array goes to TargetChoiceListener, which uses the picked index for both
			// the label and TARGET_FLAGS, so it needs the same order and no more entries than
			// TARGET_FLAGS.
			String[] listItems = getResources().getStringArray(R.array.color_target_list);
			builder.setItems(listItems, new TargetChoiceListener(this, listItems));
			dialog = builder.create();
			break;
		}
		case RESET_ALL_STYLE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage(R.string.confirm_reset);
			builder.setPositiveButton(R.string.ok_button, new ResetConfirmListener(this));
			builder.setNegativeButton(R.string.cancel_button, new CancelDialogListener(this));
			dialog = builder.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
		}
		}

		return dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {

		// Called by GridPickerDialog before it dismisses; exact states pick panel and kind: 4352
		// (0x1100) top bar, 4160 (0x1040) top frame, 8448 (0x2100) bottom bar, 8256 (0x2040)
		// bottom frame. Any other state ignores the click.
		DrawableItem item = (DrawableItem) parent.getItemAtPosition(position);
		if (targetState == 4352) {
			monthlyPanel.setBarStyle(item.styleId);

		} else if (targetState == 4160) {
			monthlyPanel.setFrameStyle(item.styleId);

		} else if (targetState == 8448) {
			threeDaysPanel.setBarStyle(item.styleId);

		} else if (targetState == 8256) {
			threeDaysPanel.setFrameStyle(item.styleId);
		}

	}
}
