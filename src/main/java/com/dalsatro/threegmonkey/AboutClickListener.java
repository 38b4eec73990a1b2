/*
 * Click listener tied to an about-dialog activity; any click asks that activity to open its market
 * page.
 */
package com.dalsatro.threegmonkey;

import android.view.View;

final class AboutClickListener implements View.OnClickListener {

	 final AboutDialogActivity activity;
	
	AboutClickListener(AboutDialogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		AboutDialogActivity.openMarketPage(activity);
	}

}
