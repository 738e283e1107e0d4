package ecs.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One ECS chart: a day of trend series read from a chart JSON document by the viewer and drawn by
 * {@link ecs.funcs.JFreeChartGraphPanel}. A new ChartData is not valid until the document has been read into it.
 */
public class ChartData {
    public String title;
    public boolean quadrants;          // true: one lane per graph slot 0..3, false: all series overlaid
    public String xaxisStart;
    public String xaxisEnd;
    /**
     * Starts empty, never null.
     */
    public List<ChartSeries> series = new ArrayList<ChartSeries>();

    /**
     * False on a new ChartData, and stays false until set.
     */
    private boolean valid;

    public boolean isValid() { return valid; }

    public void setValid(boolean valid) { this.valid = valid; }
}
