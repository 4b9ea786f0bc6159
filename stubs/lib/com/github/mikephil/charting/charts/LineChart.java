package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart, which no registry here serves: draws each data set as
 * a line in its colour against its axis, scaled to the view, with the x labels from the x axis'
 * value formatter.
 */
public class LineChart extends View {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description;
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float textSize = 10 * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        float left = textSize * 4;
        float right = getWidth() - textSize * 4;
        float top = textSize;
        float bottom = getHeight() - textSize * 6;
        int count = 0;
        for (LineDataSet set : data.getDataSets()) {
            count = Math.max(count, set.getEntries().size());
        }
        // x values are used as indexes, so 5 entries across 300 px fall 75 px apart, whereas
        // MPAndroidChart scales by the data's x range.
        float xStep = (right - left) / Math.max(1, count - 1);
        for (YAxis.AxisDependency side : YAxis.AxisDependency.values()) {
            YAxis axis = side == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            // Because the range starts at 0 and 1, it always includes both, unlike MPAndroidChart,
            // which fits the range to the data plus a margin.
            float min = 0;
            float max = 1;
            for (LineDataSet set : data.getDataSets()) {
                for (Entry entry : set.getEntries()) {
                    if (set.getAxisDependency() == side) {
                        min = Math.min(min, entry.getY());
                        max = Math.max(max, entry.getY());
                    }
                }
            }
            float scale = (bottom - top) / (max - min);
            if (axis.isEnabled()) {
                paint.setColor(axis.getTextColor());
                paint.setTextAlign(side == YAxis.AxisDependency.LEFT ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = side == YAxis.AxisDependency.LEFT ? left - 4 : right + 4;
                // Only max and min get labels and grid lines here, whereas MPAndroidChart spaces
                // several of each evenly.
                canvas.drawText(String.valueOf(max), x, top + textSize / 2, paint);
                canvas.drawText(String.valueOf(min), x, bottom, paint);
                paint.setAlpha(60);
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(left, top, right, top, paint);
                    canvas.drawLine(left, bottom, right, bottom, paint);
                }
                if (axis.isDrawZeroLineEnabled() && min < 0) {
                    canvas.drawLine(left, bottom + min * scale, right, bottom + min * scale, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(textSize / 4);
            // No point circles, values or legend are drawn, though MPAndroidChart shows all three
            // by default.
            for (LineDataSet set : data.getDataSets()) {
                if (set.getAxisDependency() != side) {
                    continue;
                }
                Path path = new Path();
                for (Entry entry : set.getEntries()) {
                    float x = left + entry.getX() * xStep;
                    float y = bottom - (entry.getY() - min) * scale;
                    if (path.isEmpty()) {
                        path.moveTo(x, y);
                    }
                    path.lineTo(x, y);
                }
                paint.setColor(set.getColor());
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(0xFF000000);
        paint.setTextAlign(Paint.Align.RIGHT);
        int labelStep = Math.max(1, (int) xAxis.getGranularity());
        for (int i = 0; xAxis.getValueFormatter() != null && i < count; i += labelStep) {
            float x = left + i * xStep;
            canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), x, bottom + textSize);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(i), x, bottom + textSize, paint);
            canvas.restore();
        }
        if (description != null && description.getText() != null) {
            canvas.drawText(description.getText(), right, getHeight() - textSize, paint);
        }
    }
}
