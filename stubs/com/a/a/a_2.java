/*
 * A plain stand-in for the obfuscated letter-icon drawable com.a.a.a_2, written from its callers
 * (v2/gui/TextIcons, v2/mobile/adapters/RomsAdapter): a ShapeDrawable filled with one colour that
 * draws a short text (one letter) centred on it, made through the builder a_2.a().
 *
 * The two callers chain the builder in different orders:
 *   TextIcons:   a_2.a().a().a(size).b(size).b().b(text, color)   (or .a(text, color))
 *   RomsAdapter: a_2.a().b().a(size).b(size).a().c().a(text, color) (or .b(text, color))
 * so a(), b() and c() are the begin/end-of-configuration steps, which only pass the builder on;
 * a(int) and b(int) set the width and height (every caller passes a view width or icon size
 * there, 0 or less meaning "fit the bounds"); a(String,int) builds a rectangle and
 * b(String,int) a round icon filled with the given colour. The letter is drawn in white.
 */
package com.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class a_2 extends ShapeDrawable {

    private final String text;
    private final int width;
    private final int height;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private a_2(Shape shape, String text, int color, int width, int height) {
        super(shape);
        getPaint().setColor(color);
        this.text = text;
        this.width = width;
        this.height = height;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Starts a builder.
     */
    public static Builder a() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width > 0 ? width : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return height > 0 ? height : -1;
    }

    public static class Builder {

        private int width = -1;
        private int height = -1;

        Builder() {
        }

        /** Begins or ends the configuration (by chain order); passes the builder on. */
        public Builder a() {
            return this;
        }

        /** Begins or ends the configuration (by chain order); passes the builder on. */
        public Builder b() {
            return this;
        }

        /** A step of RomsAdapter's chain before building; passes the builder on. */
        public Builder c() {
            return this;
        }

        /** Width in pixels; 0 or less fits the bounds. */
        public Builder a(int width) {
            this.width = width;
            return this;
        }

        /** Height in pixels; 0 or less fits the bounds. */
        public Builder b(int height) {
            this.height = height;
            return this;
        }

        /** Builds a rectangular icon with the text on the given fill colour. */
        public a_2 a(String text, int color) {
            return new a_2(new RectShape(), text, color, width, height);
        }

        /** Builds a round icon with the text on the given fill colour. */
        public a_2 b(String text, int color) {
            return new a_2(new OvalShape(), text, color, width, height);
        }
    }
}
