// Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar), which no registry here serves:
// a row of five stars whose rating the user sets by touch.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {
    /**
     * Fixed at five here; the library reads the star count from its srb_numberOfStars attribute,
     * with five as the default.
     */
    private static final int NUMBER_OF_STARS = 5;

    private float rating;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public float getRating() {
        return rating;
    }

    /**
     * Square star cells, as many as fit the height: the width wraps five of them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (48 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(resolveSize(height * NUMBER_OF_STARS, widthMeasureSpec), height);
    }

    /**
     * The touched star and all before it are chosen; left of the first star chooses none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        float cell = getWidth() / (float) NUMBER_OF_STARS;
        rating = Math.max(0, Math.min(NUMBER_OF_STARS, (float) Math.ceil(event.getX() / cell)));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) NUMBER_OF_STARS;
        float radius = Math.min(cell, getHeight()) / 2 * 0.9f;
        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            star.reset();
            float cx = cell * i + cell / 2, cy = getHeight() / 2f;
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.4f;
                float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setStyle(i < rating ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawPath(star, paint);
        }
    }
}
