package ecs.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One trend series of a {@link ChartData}: its look, its value range and its samples. Each point is an
 * <code>Object[] {String "HH:MM", Double value}</code>.
 */
public class ChartSeries {
    public String id;
    public int graph;                  // graph slot 0..3
    public String title;
    public String axis;                // "primary" (left) or "secondary" (right)
    public String style;               // "line" or "steps"
    public String color;               // "#rrggbb"
    public String units;
    public boolean binary;
    /**
     * The range is 0..100 until the document sets one; rangeAuto starts false.
     */
    public double rangeMin = 0.0;
    public double rangeMax = 100.0;
    public boolean rangeAuto;
    /**
     * Starts empty. addPoint keeps each entry as a two-element {time, value} array, in the order
     * added.
     */
    public List<Object[]> points = new ArrayList<Object[]>();

    public void addPoint(String time, Double value) {
        points.add(new Object[] {time, value});
    }
}
