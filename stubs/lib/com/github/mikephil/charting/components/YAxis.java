package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis: how LineChart draws one side's scale.
 */
public class YAxis {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private int textColor = 0xFF000000;
    private boolean drawGridLines = true;
    private boolean drawZeroLine;
    private boolean granularityEnabled;
    private boolean enabled = true;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawZeroLine(boolean drawZeroLine) {
        this.drawZeroLine = drawZeroLine;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    /**
     * Never read, since this stub labels only min and max, whereas MPAndroidChart spaces labels by
     * granularity when this is enabled.
     */
    public void setGranularityEnabled(boolean granularityEnabled) {
        this.granularityEnabled = granularityEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
