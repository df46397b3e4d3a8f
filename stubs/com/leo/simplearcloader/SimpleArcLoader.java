// Stand-in for SimpleArcLoader's loader view (com.leo.simplearcloader): a still arc, a quarter of a
// circle for SIMPLE_ARC and a whole ring for COMPLETE_ARC, in the configured colour.
package com.leo.simplearcloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class SimpleArcLoader extends View {
    public enum STYLE {
        SIMPLE_ARC, COMPLETE_ARC
    }

    public static final int SPEED_SLOW = 0;

    private final ArcConfiguration configuration;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    SimpleArcLoader(Context context, ArcConfiguration configuration) {
        super(context);
        this.configuration = configuration;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(configuration.color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(120, 120);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = new RectF(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(bounds, -90, configuration.style == STYLE.COMPLETE_ARC ? 360 : 90, false, paint);
    }
}
