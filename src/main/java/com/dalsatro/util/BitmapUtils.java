/*
 * Static bitmap helpers for three jobs. One scales an image to fit a 192-pixel square while
 * keeping its aspect ratio. Another recolors every visible pixel with one color while keeping each
 * pixel's alpha. The last writes a bitmap as PNG into app-private storage.
 */
package com.dalsatro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ビットマップ利用時にあると便利そうなメソッド群
 */
public final class BitmapUtils {

    /**
     * 画像の縦横比を崩すことなく画像のサイズを192x192の画像に収める。
     */
    public static Bitmap scaleToFit(Bitmap src) {
        final int DST_WIDTH = 192;
        final int DST_HEIGHT = 192;

        final float myImageRatio = (float) src.getWidth()
                / (float) src.getHeight();
        final float toDataRatio = (float) DST_WIDTH / (float) DST_HEIGHT;
        final float newWidth;
        final float newHeight;
        // Images wider than square are fixed at 192 wide, and taller ones at 192 high. For
        // example, 400x200 has ratio 2, which is greater than 1, giving 192x96, while 100x300
        // gives 64x192.
        if (myImageRatio > toDataRatio) {
            newWidth = DST_WIDTH;
            newHeight = (DST_WIDTH / (float) src.getWidth())
                    * (float) src.getHeight();
        } else {
            newWidth = (DST_HEIGHT / (float) src.getHeight())
                    * (float) src.getWidth();
            newHeight = DST_HEIGHT;
        }
        // The int casts drop any fractional pixel. The copy returns a mutable ARGB_8888 bitmap,
        // which is the kind setPixels can write into.
        return Bitmap.createScaledBitmap(src, (int) newWidth, (int) newHeight,
                false).copy(Config.ARGB_8888, true);
    }

    /**
     * 画像中の色のついたピクセルの色を指定した色合いに変更する。
     * もとの色の透過度は維持される。
     */
    public static void tintPixels(Bitmap src, Bitmap toBitmap, int tintColor) {
        final int width = src.getWidth();
        final int height = src.getHeight();

        final int iconPixels[] = new int[width * height];

        int index = 0;
        // The tint's alpha is scaled to the range 0 to 1 so it can be multiplied into each source
        // alpha.
        final float alpha = Color.alpha(tintColor) / 255f;
        // 着色する
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int originColor = src.getPixel(x, y);
                int originAlpha = Color.alpha(originColor);
                // Fully transparent pixels are copied unchanged, so the image's shape is kept.
                if (originAlpha == 0) {
                    iconPixels[index] = originColor;
                } else {
                    // もとの色の透過度を維持して着色を行う
                    iconPixels[index] = (0x00FFFFFF & tintColor)
                            + ((int) (originAlpha * alpha) * 0x01000000);
                }
                index++;
            }
        }
        // toBitmap must be mutable and at least as wide and tall as src, because the full width x
        // height block is written from its origin.
        toBitmap.setPixels(iconPixels, 0, width, 0, 0, width, height);
    }

    /**
     * png形式でビットマップを指定ファイルに保存する
     */
    public static boolean saveBitmapAsPng(Context context, Bitmap bitmap,
            String path) {
        final CompressFormat format = CompressFormat.PNG;
        final int quality = 100;
        OutputStream stream = null;
        boolean result = false;
        try {
            // The file is opened before the null check, so a null bitmap still creates or
            // truncates the file, and the method returns false.
            stream = context.openFileOutput(path, Context.MODE_PRIVATE);
            if (bitmap != null) {
                bitmap.compress(format, quality, stream);
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }
}
