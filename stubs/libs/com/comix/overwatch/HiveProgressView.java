// Stand-in for com.comix.overwatch.HiveProgressView: a busy indicator, a hive of seven hexagons lighting up in turn.
package com.comix.overwatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Each draw picks a cell by the clock in 120 ms steps, dims the other six hexagons by how far they
 * trail it, and asks to redraw 120 ms later.
 */
public class HiveProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hex = new Path();

    public HiveProgressView(Context context) {
        this(context, null);
    }

    public HiveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF9800);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 6f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        int step = (int) (SystemClock.uptimeMillis() / 120 % 7);
        for (int i = 0; i < 7; i++) {
            double a = Math.PI / 3 * i;
            float x = i == 6 ? cx : cx + (float) (Math.sqrt(3) * r * Math.cos(a));
            float y = i == 6 ? cy : cy + (float) (Math.sqrt(3) * r * Math.sin(a));
            hex.reset();
            for (int k = 0; k < 6; k++) {
                double b = Math.PI / 3 * k + Math.PI / 6;
                float px = x + (float) (r * 0.9 * Math.cos(b)), py = y + (float) (r * 0.9 * Math.sin(b));
                if (k == 0) hex.moveTo(px, py);
                else hex.lineTo(px, py);
            }
            hex.close();
            paint.setAlpha(255 - 32 * ((step - i + 7) % 7));
            canvas.drawPath(hex, paint);
        }
        postInvalidateDelayed(120);
    }
}
