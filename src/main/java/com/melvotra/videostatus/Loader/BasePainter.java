/*
 * Abstract base for shapes drawn on a Canvas. Each subclass implements draw using the shared
 * anti-aliased Paint, whose stroke width, style, color and alpha are changed through the setters.
 */
package com.melvotra.videostatus.Loader;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class BasePainter {

    protected Paint paint;

    public abstract void draw(Canvas canvas);

    public BasePainter() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    public void setWidth(float width) {
        this.paint.setStrokeWidth(width);
    }

    public void setStyle(Paint.Style style) {
        this.paint.setStyle(style);
    }

    public void setColor(int color) {
        this.paint.setColor(color);
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }
}
