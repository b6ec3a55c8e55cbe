/*
 * Stand-in for the MultiWaveHeader view (not served by any registry): fills the view from the
 * bottom up to the level given by setProgress (0 to 1), under a wavy edge that start() shows.
 */
package com.scwang.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class MultiWaveHeader extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float progress;
    private boolean waving;

    public MultiWaveHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF42A5F5);
    }

    public void start() {
        waving = true;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        float top = height * (1f - progress);
        float amplitude = waving && progress > 0f ? height * 0.03f : 0f;
        path.reset();
        path.moveTo(0, height);
        for (float x = 0; x <= width; x += 4) {
            path.lineTo(x, top + amplitude * (float) Math.sin(x / width * 4 * Math.PI));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
