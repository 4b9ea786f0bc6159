package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's XAxis: how LineChart labels its x values.
 */
public class XAxis {
    public enum XAxisPosition {
        BOTTOM
    }

    private IndexAxisValueFormatter valueFormatter;
    private float granularity = 1f;
    private float labelRotationAngle;
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setValueFormatter(IndexAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IndexAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * Draws one label every granularity values.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setLabelRotationAngle(float labelRotationAngle) {
        this.labelRotationAngle = labelRotationAngle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }

    /**
     * Ignored, since labels always go below the chart, whereas MPAndroidChart's x axis defaults to
     * the top and honours this setting.
     */
    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
