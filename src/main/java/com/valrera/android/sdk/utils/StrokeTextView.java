/*
 * TextView that first draws its text layout as a white stroke and then lets TextView draw the
 * normal fill on top, giving an outline around each glyph.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text drawn with a white outline under its fill.
 */
public class StrokeTextView extends TextView {
    /**
     * Scaled by display density, so at density 2 the stroke is 6 px wide.
     */
    private static final float STROKE_WIDTH_DP = 3;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout pass there is no Layout, and only the fill is drawn.
        if (layout != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            // This changes the view's own paint, so the style is set back to FILL before
            // super.onDraw; TextView then sets the fill colour from the text colour.
            paint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            canvas.save();
            // The same offset TextView applies to its text, so the outline lines up under the
            // fill.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
