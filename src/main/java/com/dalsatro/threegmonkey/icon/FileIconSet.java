/*
 * Reads back the three composed icons that WidgetRenderer.render saves under the same names,
 * without decodeOptions. The overlay ids stay 0.
 */
package com.dalsatro.threegmonkey.icon;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class FileIconSet extends IconSet {
  public FileIconSet(Context context) {
    super(context);
    String dataDirectory = context.getFilesDir().getPath();
    // BitmapFactory.decodeFile returns null when the file is missing or unreadable, so a field can
    // be null here.
    offIcon = BitmapFactory.decodeFile(dataDirectory + "/mobileOff");
    connectIcon = BitmapFactory.decodeFile(dataDirectory + "/mobileConnect");
    disconnectIcon = BitmapFactory.decodeFile(dataDirectory + "/mobileDisconnect");
  }
}
