/*
 * Paints generated icons onto one caller-supplied target bitmap: a solid circle behind a centered
 * bitmap, a bitmap clipped to a rounded rectangle, or a circle holding up to seven letters of a
 * label. Each method draws over whatever the target already holds without clearing it and returns
 * that same target, so a fresh icon needs a fresh or cleared bitmap. Circle colors are picked at
 * random on each call.
 */
package net.garsatix.myappfinder.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

import net.garsatix.myappfinder.R;

public class IconGenerator {

    /**
     * Parallel to textColors: index i of one pairs with index i of the other, so both arrays must
     * keep the same length and order.
     */
    private static final int colors[] = {
            0xFFD32F2F, 0xFF1976D2, 0xFF388E3C, 0xFFFBC02D, 0xFF7B1FA2, 0xFF00796B
    };
    private static final int textColors[] = {
            0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF212121, 0xFFFFFFFF, 0xFFFFFFFF
    };

    private final Context context;
    private final Bitmap target;

    public IconGenerator(Context context, Bitmap target) {
        this.context = context;
        this.target = target;
    }

    public Bitmap drawCircleBitmap(Bitmap bm) {
        int width = target.getWidth();
        int height = target.getHeight();

        Canvas canvas = new Canvas(target);

        // Diameter is 92% of the width with integer division; a 100 px target gives 92, so radius
        // 46 centered at (50, 50).
        int size = 92 * width / 100;

        Paint paint = new Paint();
        int i = new Random().nextInt(colors.length);
        paint.setColor(colors[i]);
        paint.setAntiAlias(true);
        canvas.drawCircle(width / 2, height / 2, size / 2, paint);

        // bm keeps its own size and is only centered, so a bm larger than the circle extends past
        // it.
        canvas.drawBitmap(bm, width / 2 - bm.getWidth() / 2, height / 2 - bm.getHeight() / 2, null);

        return target;
    }

    public Bitmap drawRoundedBitmap(Bitmap bm) {
        int width = target.getWidth();
        int height = target.getHeight();
        Canvas canvas = new Canvas(target);

        // Same 92% inset as the circles: width 100 gives margin (100 - 92) / 2 = 4, so the
        // destination is (4, 4, 96, 96).
        int margin = (width - 92 * width / 100) / 2;
        Rect r = new Rect();
        r.set(0, 0, width, height);
        RectF rFull = new RectF();
        rFull.set(margin, margin, width - margin, height - margin);

        Path path = new Path();
        float br = context.getResources().getDimension(R.dimen.b1);
        path.addRoundRect(rFull, br, br, Path.Direction.CW);
        // Clipping before the draw is what cuts bm's corners to the rounded rectangle.
        canvas.clipPath(path);
        canvas.drawBitmap(bm, r, rFull, null);

        return target;
    }

    public Bitmap drawLetterIcon(String label) {
        int width = target.getWidth();
        int height = target.getHeight();
        Canvas canvas = new Canvas(target);

        int size = 92 * width / 100;

        Paint paint = new Paint();
        int i = new Random().nextInt(colors.length);
        paint.setColor(colors[i]);
        paint.setAntiAlias(true);
        canvas.drawCircle(width / 2, height / 2, size / 2, paint);

        Paint textPaint = new Paint();
        textPaint.setColor(textColors[i]);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.font_generated_icon));

        Rect bounds = new Rect();
        // label must be non-null; an empty label measures zero wide and draws nothing.
        if (label.length() > 7) {
            label = label.substring(0, 7);
        }
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        // shorten the label until it fits inside the circle
        int maxSize = 90 * size / 100;
        // The limit is 90% of the diameter: a 100 px target gives size 92 and maxSize 82. The
        // length check stops at one character, so a single glyph is drawn even if still too wide.
        while (bounds.width() > maxSize) {
            int length = label.length() - 1;
            if (length < 1) {
                break;
            }
            label = label.substring(0, length);
            textPaint.getTextBounds(label, 0, label.length(), bounds);
        }

        // Text bounds are relative to the baseline, so exactCenterY is negative for ordinary text;
        // subtracting it moves the baseline down until the glyphs' visual center sits on the
        // bitmap center.
        canvas.drawText(label, width / 2, height / 2 - bounds.exactCenterY(), textPaint);

        return target;
    }
}
