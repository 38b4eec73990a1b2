/*
 * Content observer for ThreegmonkeyService: on every change it starts the service again with the
 * widget update intent, limited to this app's package, so the widgets are refreshed whenever the
 * observed content changes. Change callbacks are delivered through the handler passed in.
 */
package com.dalsatro.threegmonkey;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

final class WidgetUpdateObserver extends ContentObserver {
    final ThreegmonkeyService service;

    WidgetUpdateObserver(ThreegmonkeyService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public final void onChange(boolean selfChange) {
        final Intent intent = new Intent("com.dalsatro.threegmonkey.intent.ACTION_UPDATE_WIDGET").setPackage(service.getPackageName());
        service.startService(intent);
    }
}
