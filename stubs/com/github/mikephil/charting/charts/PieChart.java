// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts): draws the slices as
// plain arcs clockwise from the top, with their labels and the description; a tap on a slice calls
// onValueSelected with its entry. Animation and centre text are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private PieData data;
    private OnChartValueSelectedListener listener;
    private int entryLabelColor = Color.WHITE;
    private float extraRightOffset;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setExtraRightOffset(float offset) {
        extraRightOffset = offset;
    }

    /**
     * Ignored: this stub never draws centre text, unlike MPAndroidChart.
     */
    public void setDrawCenterText(boolean enabled) {
    }

    /**
     * Does nothing here; MPAndroidChart animates the chart over the given milliseconds.
     */
    public void animateY(int durationMillis) {
    }

    private float total() {
        float total = 0;
        for (PieEntry entry : data.getDataSet().getEntries()) {
            total += entry.getY();
        }
        return total;
    }

    private RectF pieBounds() {
        float width = getWidth() - extraRightOffset;
        float radius = Math.max(0, Math.min(width, getHeight()) / 2f - 8);
        return new RectF(width / 2 - radius, getHeight() / 2f - radius, width / 2 + radius, getHeight() / 2f + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing without data, unlike MPAndroidChart, which shows its no-data text.
        if (data == null || total() <= 0) {
            return;
        }
        RectF bounds = pieBounds();
        List<PieEntry> entries = data.getDataSet().getEntries();
        float start = -90;
        paint.setTextSize(24);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360 * entries.get(i).getY() / total();
            paint.setColor(data.getDataSet().getColor(i));
            // Whole wedges with no centre hole, unlike MPAndroidChart, whose pie has one by
            // default.
            canvas.drawArc(bounds, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            float x = (float) (bounds.centerX() + Math.cos(middle) * bounds.width() / 3);
            float y = (float) (bounds.centerY() + Math.sin(middle) * bounds.height() / 3);
            if (entries.get(i).getLabel() != null) {
                paint.setColor(entryLabelColor);
                canvas.drawText(entries.get(i).getLabel(), x, y, paint);
            }
            paint.setColor(data.getDataSet().getValueTextColor());
            canvas.drawText(String.valueOf(entries.get(i).getY()), x, y + 28, paint);
            start += sweep;
        }
        paint.setColor(description.getTextColor());
        paint.setTextSize(description.getTextSize());
        // Bottom left here; MPAndroidChart puts the description at the bottom right.
        canvas.drawText(description.getText(), 8, getHeight() - 8, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null) {
            return super.onTouchEvent(event);
        }
        performClick();
        RectF bounds = pieBounds();
        float dx = event.getX() - bounds.centerX();
        float dy = event.getY() - bounds.centerY();
        if (data == null || total() <= 0 || Math.hypot(dx, dy) > bounds.width() / 2) {
            listener.onNothingSelected();
            return true;
        }
        // degrees clockwise from the top, where the first slice starts
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        List<PieEntry> entries = data.getDataSet().getEntries();
        float end = 0;
        for (int i = 0; i < entries.size(); i++) {
            end += 360 * entries.get(i).getY() / total();
            if (angle < end || i == entries.size() - 1) {
                listener.onValueSelected(entries.get(i), new Highlight(i));
                break;
            }
        }
        return true;
    }
}
