/*
 * Draws a hue ring with a saturation/value square centred inside it and an optional alpha bar to
 * its right, and turns touches into a selected ARGB colour that is reported to a
 * PageChangeListener. initialize must run before drawing or touch handling, since it creates the
 * paints, paths and the small bitmap. It fills hsvGrid with fixed saturation and value steps, and
 * renderBitmap rewrites only the hue when the ring is touched. Each grid cell covers four square
 * pixels, and sampleGrid and findGridPoint convert between the two spaces. selectedPaint holds the
 * current colour and alpha, and the bitmap lock is shared by drawing, re-rendering and release.
 */
package com.dalsatro.threegmonkey.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalsatro.threegmonkey.R;

/**
 * Custom View to pick colors with marker hsv color wheel
 */
public class ColorPickerView extends View {
    private final int padding;
    private final int radius;
    private final int strokeWidth;
    private final int[] hueColors;
    /**
     * Indexed [column][row]; after initialize each cell holds value column/gridSize and saturation
     * 1 - row/gridSize, and later only its hue changes.
     */
    private final float[][][] hsvGrid;
    /**
     * One grid cell for every four pixels of the square; for example, a radius of 100 px gives
     * innerSize 100 and gridSize 25.
     */
    private final int gridSize;
    /**
     * The square's side equals the ring radius, so the square spans half the ring's diameter.
     */
    private final int innerSize;
    private PageChangeListener listener;
    private boolean valueBarEnabled;
    private Paint ringPaint;
    private Paint markerPaint;
    private Paint valuePaint;
    private Paint valueBorderPaint;
    private Paint pointerPaint;
    private Paint squareBorderPaint;
    private Paint crosshairPaint;
    private Paint selectedPaint;
    private Path markerPath;
    private Path pointerPath;
    private Path crosshairPath;
    private RectF squareRect;
    private RectF valueRect;
    /**
     * Selection position in square pixel coordinates, kept so that a hue change can resample the
     * same saturation and value.
     */
    private float selectedX;
    private float selectedY;
    /**
     * Vertical offset of the alpha pointer from the bar top, from 0 at full opacity to
     * valueRect.height() at zero.
     */
    private float valuePointerY;
    /**
     * Alpha from 0 to 255 applied to the selected colour; the vertical bar edits it.
     */
    private int alpha;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture, so a drag that leaves the square still
     * edits the square.
     */
    private boolean inSquare;
    private boolean inBrightnessBar;
    /**
     * A gridSize-square image of hsvGrid that is scaled up into squareRect when drawn; null before
     * initialize and after releaseBitmap.
     */
    private Bitmap bitmap;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();
        this.padding = res.getDimensionPixelSize(R.dimen.color_picker_padding);
        this.radius = res.getDimensionPixelSize(R.dimen.color_picker_radius);
        this.strokeWidth = res.getDimensionPixelSize(R.dimen.color_picker_stroke_width);

        this.innerSize = this.radius;
        this.gridSize = (int) (innerSize / 4f);

        this.hueColors = new int[] { // Colors for hue ring
                0xFFFF0000, 0xFFFF0080, 0xFFFF00FF, 0xFF8000FF,
                0xFF0000FF, 0xFF0080FF, 0xFF00FFFF, 0xFF00FF80,
                0xFF00FF00, 0xFF80FF00, 0xFFFFFF00, 0xFFFF8000,
                0xFFFF0000
        }; // Last color repeats the first to close the ring

        this.squareRect = new RectF(0, 0, this.innerSize, this.innerSize);
        // The alpha bar sits two stroke widths to the right of the ring's diameter, is one stroke
        // wide and is as tall as the diameter.
        this.valueRect = new RectF(radius * 2 + this.strokeWidth * 2, 0,
                radius * 2 + this.strokeWidth * 3, radius * 2);
        this.valuePointerY = valueRect.top;
        this.hsvGrid = new float[gridSize][gridSize][3];
        this.valueBarEnabled = true;
    }

    // Hue position from color
    private static float hueToPosition(int[] hueColors, int color) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);

        float[] colorTest = new float[3];
        int numColors = hueColors.length;
        // Tolerance in hue degrees: with the 13 ring colours, 255 / 13 is integer division giving
        // 19, so a hue within 19 degrees of a ring colour counts as a match.
        int err = (int) Math.ceil(255 / numColors);

        for (int i = 0; i < numColors; i++) {
            Color.colorToHSV(hueColors[i], colorTest);

            if ((Math.abs(colorTest[0] - hsvColor[0]) < err)) {
                // Returns the first matching index as a fraction of the ring; for example, index 3
                // of 13 gives 3/12 = 0.25. With no match, the position falls back to 0.
                return (float) i / (float) (numColors - 1);
            }
        }

        return 0F;
    }

    private static int interpolate(int a, int b, float p) {
        // Linear step from a to b, rounded to an int; for a = 0, b = 255 and p = 0.6 this gives
        // 153.
        return a + Math.round(p * (b - a));
    }

    // Get color as position varies from 0 to 1
    private int colorAt(int[] colors, float position) {
        if (position <= 0) {
            return colors[0];
        } else if (position >= 1) {
            return colors[colors.length - 1];
        }

        // Scales the position onto the colour segments; with 13 colours, 0.3 gives 3.6, so the
        // result blends colors[3] and colors[4] at 60 percent. Both ends are handled above, so i +
        // 1 stays in range.
        float p = position * (colors.length - 1);
        int i = (int) p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i + 1];
        int r = interpolate(Color.red(c0), Color.red(c1), p);
        int g = interpolate(Color.green(c0), Color.green(c1), p);
        int b = interpolate(Color.blue(c0), Color.blue(c1), p);

        // Uses the view's current alpha rather than the alpha of the stops.
        return Color.argb(this.alpha, r, g, b);
    }

    // Get color from the HSV grid at a position in the square
    private int sampleGrid(float[][][] grid, float x, float y) {
        // Four square pixels per grid cell; indices are clamped so that touches outside the square
        // read the nearest edge cell.
        int i = (int) (x / 4f);
        if (i < 0) {
            i = 0;
        }
        if (i >= grid.length) {
            i = grid.length - 1;
        }
        int j = (int) (y / 4f);
        if (j < 0) {
            j = 0;
        }
        if (j >= grid[0].length) {
            j = grid[0].length - 1;
        }

        return Color.HSVToColor(this.alpha, grid[i][j]);
    }

    private Point findGridPoint(final float[][][] grid, int color) {
        float[] hsv = new float[3];

        int xSize = grid.length - 1;
        // Matches within one grid step and the first index in range wins; a colour with no
        // matching value lands on the last column, and one with no matching saturation lands on
        // the first row.
        float err = 1f / gridSize;

        Color.RGBToHSV(Color.red(color), Color.green(color),
                Color.blue(color), hsv);

        // find position in value channel for specified color
        int xPos = xSize;
        for (int i = 0; i < grid.length; i++) {
            // Column i of row 0 holds value i / gridSize, so this loop searches the value axis.
            if ((Math.abs(grid[i][0][2] - hsv[2]) < err)) {
                xPos = i;
                break;
            }
        }

        // find position in saturation channel for specified color
        int yPos = 0;
        for (int i = 0; i < grid[0].length; i++) {
            // Row i holds saturation 1 - i / gridSize, so full saturation is at the top row.
            if ((Math.abs(grid[0][i][1] - hsv[1]) < err)) {
                yPos = i;
                break;
            }
        }

        // convert from internal coordinate space to selection coordinate space
        return new Point(xPos * 4, yPos * 4);
    }

    // Update hue point
    private void updateHueMarker(float x, float y, int color) {
        // Scales the point to radius plus a quarter stroke from the centre along the touched
        // direction, which places a small circle just outside the ring however far from the centre
        // the touch was.
        float markerR = this.strokeWidth / 4f;
        float r = radius + markerR;
        float r2 = (float) Math.sqrt(x * x + y * y);
        float f = r / r2;
        x *= f;
        y *= f;

        this.markerPath.reset();
        this.markerPath.addCircle(x, y, markerR, Path.Direction.CCW);

        // The marker is always drawn opaque.
        this.markerPaint.setColor((0xFF000000 | color));
    }

    // Update the crosshair
    private void updateCrosshair(float x, float y, int color) {
        if (x < 0) {
            x = 0;
        } else if (x > squareRect.width()) {
            x = squareRect.width();
        }

        if (y < 0) {
            y = 0;
        } else if (y > squareRect.height()) {
            y = squareRect.height();
        }

        // A plus sign made of two 16 by 2 pixel bars centred on the clamped point.
        float r = 8;
        float pad = 1;
        this.crosshairPath.reset();
        this.crosshairPath.addRect(x - r, y - pad, x + r, y + pad, Path.Direction.CCW);
        this.crosshairPath.addRect(x - pad, y - r, x + pad, y + r, Path.Direction.CCW);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // The opposite hue and inverted saturation and value keep the crosshair visible against
        // the colour under it; hue 30 becomes 210, and saturation 0.2 becomes 0.8.
        hsv[0] = (hsv[0] + 180f) % 360f;
        hsv[1] = 1f - hsv[1];
        hsv[2] = 1f - hsv[2];

        this.crosshairPaint.setColor(Color.HSVToColor(hsv));
    }

    private void renderBitmap(int color) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);

        // Does nothing when the bitmap is absent; the lock keeps onDraw and releaseBitmap from
        // using it in the middle of an update.
        if (this.bitmap != null) {
            synchronized (bitmap) {
                for (int x = 0; x < gridSize; x++) {
                    for (int y = 0; y < gridSize; y++) {
                        // Only the hue changes; saturation and value come from initialize, so each
                        // pixel takes the new hue at its fixed position.
                        this.hsvGrid[x][y][0] = hsvColor[0];
                        this.bitmap.setPixel(x, y, Color.HSVToColor(this.hsvGrid[x][y]));
                    }
                }
            }
        }
    }

    private float valueToOffset(int alpha) {
        // Alpha 255 maps to the top of the bar and 0 to its bottom; with a 200 px bar, alpha 128
        // gives about 99.6.
        float offset = valueRect.height() * (1.f - ((float) alpha / 255.f));
        if (offset < 0.f) {
            offset = 0.f;
        } else if (offset > valueRect.height()) {
            offset = valueRect.height();
        }
        return offset;
    }

    /**
     * Hides the bar in onDraw and stops alpha changes and the listener call for touches in the bar
     * area.
     */
    public final void disableValueBar() {
        this.valueBarEnabled = false;
    }

    /**
     * Needs initialize first, since selectedPaint is created there.
     */
    public final void setAlphaLevel(int alpha) {
        this.alpha = alpha;
        this.valuePointerY = valueToOffset(this.alpha);
        this.selectedPaint.setAlpha(this.alpha);
        invalidate();
    }

    public final void initialize(final PageChangeListener listener, int color) {
        this.listener = listener;
        // Each call makes a new bitmap, so setColor replaces the previous one.
        this.bitmap = Bitmap.createBitmap(gridSize, gridSize, Bitmap.Config.ARGB_8888);

        SweepGradient sweepGradient = new SweepGradient(0, 0, hueColors, null);
        this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ringPaint.setShader(sweepGradient);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(strokeWidth);

        this.markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.markerPaint.setColor(Color.BLACK);
        this.markerPath = new Path();

        // The hue is snapped to a ring colour stop, so the marker starts at that stop rather than
        // at the colour's exact hue.
        float hueCenter = hueToPosition(hueColors, color);
        int hueColor = colorAt(hueColors, hueCenter);
        // Converts a fraction of a turn to radians; angle 0 is the positive x axis, matching the
        // SweepGradient start and the atan2 used in onTouchEvent.
        float hueCenterAngle = hueCenter * 3.1415925F * 2.0F;
        float hueCenterXPos = radius * (float) Math.cos(hueCenterAngle);
        float hueCenterYPos = radius * (float) Math.sin(hueCenterAngle);

        updateHueMarker(hueCenterXPos, hueCenterYPos, hueColor);

        this.valuePaint = new Paint();
        this.valueBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.valueBorderPaint.setStyle(Paint.Style.STROKE);
        this.valueBorderPaint.setStrokeWidth(1f);
        this.alpha = Color.alpha(color);

        this.pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.pointerPaint.setColor(Color.BLACK);

        // Integer division of the stroke width; a width of 12 gives f = 4.
        float f = strokeWidth / 3;

        this.pointerPath = new Path();
        // A triangle with sides 2f long whose tip sits on the bar's top-left corner and points
        // right; onDraw shifts it down by valuePointerY.
        this.pointerPath.moveTo(valueRect.left, valueRect.top);
        this.pointerPath.rLineTo(-f * (float) Math.sqrt(3), -f);
        this.pointerPath.rLineTo(0, 2 * f);
        this.pointerPath.close();
        this.valuePointerY = valueToOffset(this.alpha);

        this.squareBorderPaint = new Paint();
        this.squareBorderPaint.setColor(color);
        this.squareBorderPaint.setStyle(Paint.Style.STROKE);
        this.squareBorderPaint.setStrokeWidth(1f);

        this.crosshairPaint = new Paint();
        this.crosshairPaint.setColor(Color.BLACK);
        this.crosshairPath = new Path();

        this.selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.selectedPaint.setColor(color);
        this.selectedPaint.setAlpha(255);

        // The outer y is the grid's first index, which renderBitmap draws as the pixel column, so
        // value rises from left to right and saturation falls from top to bottom.
        for (int y = 0; y < gridSize; y++) {
            float rY = (float) y / (float) gridSize;
            for (int x = 0; x < gridSize; x++) {
                float rX = (float) x / (float) gridSize;
                float rZ = 1.0F - rX;
                this.hsvGrid[y][x] = new float[] { 0.0F, rZ, rY };
            }
        }
        // Paints the bitmap with the colour's hue over the grid just filled, so it must follow the
        // loop.
        renderBitmap(color);

        // The crosshair and the initial selection sit where the filled grid holds the colour's
        // saturation and value.
        Point gridPoint = findGridPoint(this.hsvGrid, color);
        updateCrosshair(gridPoint.x, gridPoint.y, color);
        this.selectedX = gridPoint.x;
        this.selectedY = gridPoint.y;
    }

    public final void releaseBitmap() {
        if (this.bitmap != null) {
            synchronized (bitmap) {
                // Once recycled, the bitmap is null, so onDraw and renderBitmap skip it until
                // initialize makes a new one.
                this.bitmap.recycle();
                this.bitmap = null;
            }
        }
    }

    // Allows to set a new color at runtime
    public final void setColor(int color) {
        // Rebuilds everything from the given colour, including a new bitmap, the marker and the
        // crosshair.
        initialize(listener, color);
    }

    public final int getColor() {
        // Includes the alpha set by setAlphaLevel or by the bar.
        return this.selectedPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null && this.ringPaint != null) {
            // Uses the centre line of the stroke, so the ring's outer edge lands on radius.
            float radiusHS = radius - this.ringPaint.getStrokeWidth() * 0.5F;
            if (bitmap != null) {
                synchronized (bitmap) {
                    canvas.translate(padding, padding);

                    // The bar shades from the opaque selected colour at the top to the same RGB
                    // fully transparent at the bottom, and it is rebuilt on each draw so it
                    // follows the selection.
                    if (valueBarEnabled) {
                        int colorHigh = 0xff000000 | selectedPaint.getColor();
                        int colorLow = 0x00ffffff & selectedPaint.getColor();

                        LinearGradient valueShader = new LinearGradient(0, 0, 0, valueRect.height(), colorHigh, colorLow, Shader.TileMode.CLAMP);
                        valuePaint.setShader(valueShader);
                        valueBorderPaint.setColor(colorHigh);
                        pointerPaint.setColor(colorHigh);

                        canvas.drawRect(valueRect, valuePaint);
                        canvas.drawRect(valueRect, valueBorderPaint);

                        // Shifts to the pointer offset and back again, so later drawing keeps the
                        // padded origin.
                        canvas.translate(0, valuePointerY);
                        canvas.drawPath(pointerPath, pointerPaint);
                        canvas.translate(0, -valuePointerY);
                    }

                    canvas.translate(radius, radius);
                    canvas.drawOval(new RectF(-radiusHS, -radiusHS, radiusHS, radiusHS), ringPaint);

                    canvas.drawPath(markerPath, markerPaint);

                    // Moves from the ring centre to the square's top-left corner, which centres
                    // the square in the ring.
                    canvas.translate(-innerSize / 2, -innerSize / 2);

                    // The small bitmap is stretched over the square, at about four screen pixels
                    // per grid cell.
                    canvas.drawBitmap(bitmap, null, squareRect, null);
                    canvas.drawRect(0, 0, innerSize, innerSize, squareBorderPaint);
                    canvas.drawPath(crosshairPath, crosshairPaint);
                }
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed size that ignores the measure specs: the ring diameter plus the bar's two-stroke
        // gap and one-stroke width, with padding on both sides.
        int paddingHorizontal = radius * 2 + this.strokeWidth * 3 + padding * 2;
        int paddingVertical = radius * 2 + padding * 2;

        setMeasuredDimension(paddingHorizontal, paddingVertical);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves the touch into the drawing's padded origin; cX/cY are relative to the ring centre
        // and sX/sY to the square's top-left corner.
        float x = event.getX() - padding;
        float y = event.getY() - padding;

        float cX = x - radius;
        float cY = y - radius;

        float sX = x - (radius - innerSize / 2);
        float sY = y - (radius - innerSize / 2);

        boolean update = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The region is picked once per gesture; outside the square, only points to the
                // right of 2 * radius + padding count as the bar, and everything else is treated
                // as the ring.
                this.inSquare = this.squareRect.contains(sX, sY);
                if (!this.inSquare) {
                    this.inBrightnessBar = x > 2 * radius + padding;
                } else {
                    this.inBrightnessBar = false;
                }
                update = true;
                break;
            case MotionEvent.ACTION_MOVE:
                update = true;
                break;
            // Other actions, such as ACTION_UP, consume the event without changing the colour.
            default:
                return true;
        }

        if (update) {
            int color = this.selectedPaint.getColor();

            if (this.inSquare) {
                this.selectedX = sX;
                this.selectedY = sY;
                color = sampleGrid(this.hsvGrid, selectedX, selectedY);
                updateCrosshair(sX, sY, color);

            } else if (this.inBrightnessBar) {
                if (valueBarEnabled) {
                    // The top of the bar gives 255 and its bottom 0; with a 200 px bar, y = 50
                    // gives 255 - 63.75, which truncates to 191.
                    this.alpha = (int) (255.f - (y / valueRect.height() * 255.f));
                    if (alpha < 0) {
                        alpha = 0;
                    } else if (alpha > 255) {
                        alpha = 255;
                    }

                    this.valuePointerY = y;
                    if (valuePointerY < 0.f) {
                        valuePointerY = 0.f;
                    } else if (valuePointerY > valueRect.height()) {
                        valuePointerY = valueRect.height();
                    }
                }
            } else {
                // The angle as a fraction of a turn, wrapped from -0.5..0.5 into 0..1 to index the
                // hue ring.
                float p = (float) Math.atan2(cY, cX) / 6.283185F;
                if (p < 0) {
                    p += 1.f;
                }

                color = colorAt(this.hueColors, p);

                updateHueMarker(cX, cY, color);
                renderBitmap(color);

                // Keeps the square's selection and reads the colour there under the new hue.
                color = sampleGrid(this.hsvGrid, this.selectedX, this.selectedY);
            }

            this.selectedPaint.setColor(color);
            // Alpha is reapplied because setColor on the paint replaces it.
            this.selectedPaint.setAlpha(this.alpha);
            this.squareBorderPaint.setColor(color);
            this.invalidate();
            // The listener hears every change except touches in the bar area while the bar is
            // disabled.
            if (this.listener != null && (!this.inBrightnessBar || valueBarEnabled)) {
                this.listener.onColorChanged(this.selectedPaint.getColor());
            }
        }
        return true;
    }
}
