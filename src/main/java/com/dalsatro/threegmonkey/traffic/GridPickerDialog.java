/*
 * Shows a title-less dialog with a grid of choices from a list adapter and a cancel button.
 * Tapping a cell first passes the click to the caller's item listener and then closes the dialog,
 * while the cancel button only closes it. The adapter is attached to the grid on each start and
 * detached on each stop, so the grid holds it only while the dialog is showing.
 */
package com.dalsatro.threegmonkey.traffic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dalsatro.threegmonkey.R;

public final class GridPickerDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	Button cancelButton;
	GridView gridView;
	ListAdapter adapter;
	AdapterView.OnItemClickListener itemListener;
	AdapterView.OnItemLongClickListener longClickListener;

	public GridPickerDialog(Context context, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		this(context, adapter, listener, null);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

	/**
	 * The public constructor passes null here, so the long-click listener is never set through it.
	 */
	private GridPickerDialog(Context context, ListAdapter adapter, AdapterView.OnItemClickListener listener, AdapterView.OnItemLongClickListener longClickListener) {
		super(context);
		// The no-title feature has to be requested before setContentView; Android rejects window
		// features requested after content is added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.grid_dialog);

		this.adapter = adapter;
		this.itemListener = listener;
		this.longClickListener = longClickListener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views exist only after setContentView in the constructor, so they are looked up here
		// rather than in the fields' declarations.
		gridView = (GridView) findViewById(R.id.dialog_grid);
		gridView.setOnItemClickListener(this);
		if (longClickListener != null)
			gridView.setOnItemLongClickListener(longClickListener);

		cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The caller's listener runs before dismiss, while the grid and its adapter are still
		// attached.
		itemListener.onItemClick(parent, v, position, id);

		this.dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Attaching on every start restores the adapter that onStop removed when the same dialog
		// object is shown again.
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		gridView.setAdapter(null);
	}

}
