/*
 * Shows ChartData as a JFreeChart chart of readings over one day, with time as minutes since
 * midnight (0 to 1440) on a shared horizontal axis. newGraph stores the data and builds the chart
 * through buildChart, buildSubplot and addSeriesToPlot. While they add datasets, they also fill
 * four parallel lists (title, units, colour, band middle), one entry per dataset in creation
 * order. On a mouse move, the cursor x becomes minutes, the crosshair moves, and showValueBoxAt
 * walks the datasets in the same order through collectDatasets, indexing those lists to fill the
 * value-box overlay. A hint overlay shows until the first mouse move or a four-second timer,
 * whichever comes first.
 */
package ecs.funcs;

import ecs.constants.TEK;
import ecs.data.ChartData;
import ecs.data.ChartSeries;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.ui.RectangleInsets;

public class JFreeChartGraphPanel extends EcsGraphPanel {

    /**
     * Holds the chart and its three overlays; newGraph and zoomReset replace its chart but keep
     * the overlays.
     */
    private ChartPanel     chartPanel;
    /**
     * Last ChartData given to newGraph; zoomReset rebuilds from it.
     */
    private ChartData      data;
    private CrosshairOverlay overlay;
    private Crosshair      domainCrosshair;
    private ValueBoxOverlay valueBox;
    private HintOverlay    hintOverlay;
    /**
     * Point of the last handled move event, so repeated events at the same point are dropped.
     */
    private Point          lastMousePoint;
    private final TimeOfDayFormat timeFormat = new TimeOfDayFormat();
    // Per dataset (flat across subplots), for the value box.
    // bandMid != null marks step series, shown as On/Off/NONE instead of a number.
    private java.util.List<String>  datasetTitles = new java.util.ArrayList<>();
    /**
     * Units are "" when a series has none; a null title at the same index marks a gray
     * off-complement dataset, which showValueBoxAt skips.
     */
    private java.util.List<String>  datasetUnits  = new java.util.ArrayList<>();
    private java.util.List<Color>             datasetColors = new java.util.ArrayList<>();
    private java.util.List<Double>            datasetBandMid = new java.util.ArrayList<>();

    /**
     * With this fraction an on bar fills 7 of its band's 10 units; THIN_BAR_FRACTION gives 0.66
     * units.
     */
    private static final double BAR_FRACTION = 0.7;   // of the 10-unit lane
    // Bar fraction when step bars are drawn thin.
    private static final double THIN_BAR_FRACTION = 0.066;
    /**
     * Pixels taken off the panel height in overlayLanePixels before the rest is shared among
     * graphs; MIN_LANE_PIXELS is the floor of that function's result.
     */
    private static final int CHART_CHROME_PIXELS = 60;
    private static final int MIN_LANE_PIXELS = 16;

    @Override
    public boolean isResizable() { return true; }

    /**
     * Zooms both axes about the centre of the data area on screen; zoomOut mirrors this.
     */
    public void zoomIn() {
        Rectangle2D da = chartPanel.getScreenDataArea();
        chartPanel.zoomInBoth(da.getCenterX(), da.getCenterY());
    }

    public void zoomOut() {
        Rectangle2D da = chartPanel.getScreenDataArea();
        chartPanel.zoomOutBoth(da.getCenterX(), da.getCenterY());
    }

    /**
     * A rebuilt chart has fresh axes with the fixed 0..1440 time range, so any zoom or pan is
     * dropped; does nothing before the first newGraph.
     */
    public void zoomReset() {
        if (data != null) chartPanel.setChart(buildChart(data));
    }

    /**
     * Uses ChartPanel's own print dialog; print() below is the separate entry used by the hosting
     * code.
     */
    public void doPrint() {
        chartPanel.createChartPrintJob();
    }

    public JFreeChartGraphPanel() {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(TEK.PREF_WIDTH, TEK.PREF_HEIGHT));
        chartPanel = new ChartPanel(emptyChart());
        chartPanel.setMouseWheelEnabled(true);  // wheel zooms
        // Thin gray vertical line that follows the mouse.
        BasicStroke lineStroke = new BasicStroke(1.0f);
        // Starts at NaN, outside any axis range, so no line is drawn until the mouse is over the
        // data area.
        domainCrosshair = new Crosshair(Double.NaN, Color.gray, lineStroke);
        domainCrosshair.setLabelVisible(false);
        overlay = new CrosshairOverlay();
        overlay.addDomainCrosshair(domainCrosshair);
        chartPanel.addOverlay(overlay);
        valueBox = new ValueBoxOverlay();
        chartPanel.addOverlay(valueBox);
        hintOverlay = new HintOverlay(
            "Mouse wheel zooms in or out. Ctrl-click-drag pans left and right.");
        chartPanel.addOverlay(hintOverlay);
        // Hide the hint after four seconds (one-shot Swing timer).
        javax.swing.Timer hintTimer = new javax.swing.Timer(4000, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) { hintOverlay.hide(); }
        });
        hintTimer.setRepeats(false);
        // hide() returns early once hidden, so it does not matter whether the timer or a mouse
        // move comes first.
        hintTimer.start();

        chartPanel.addChartMouseListener(new ChartMouseListener() {
            public void chartMouseClicked(ChartMouseEvent e) { }
            public void chartMouseMoved(ChartMouseEvent e) {
                Point p = e.getTrigger().getPoint();
                if (p.equals(lastMousePoint)) return;   // ignore repeated events at the same point
                lastMousePoint = p;
                hintOverlay.hide();
                // A CombinedDomainXYPlot is itself an XYPlot, so this cast works for both single
                // and multi-lane charts; its domain axis is the shared time axis.
                XYPlot plot = (XYPlot) e.getChart().getPlot();
                Rectangle2D dataArea = chartPanel.getScreenDataArea();
                boolean inside = dataArea.contains(e.getTrigger().getPoint());
                // Converts pixel x to minutes: with the range 0..1440 and a 720 px data area
                // starting at x=100, pixel 460 gives (460-100)/720*1440 = 720, which is 12:00.
                double dt = plot.getDomainAxis().java2DToValue(
                    e.getTrigger().getX(), dataArea, plot.getDomainAxisEdge());
                // Show the vertical line only while the cursor is over the plot;
                // outside it the value box falls back to time 0.
                domainCrosshair.setValue(inside ? dt : Double.NaN);
                showValueBoxAt(plot, inside ? dt : 0);
            }
        });

        add(chartPanel, BorderLayout.CENTER);
    }

    /**
     * Builds one value-box line per visible dataset at the given minute and hands them to the
     * overlay with the crosshair's pixel x. Index ai into the parallel lists lines up with
     * collectDatasets only because both follow the order in which addSeriesToPlot created the
     * datasets, so the lists must come from the same buildChart as the current plot.
     */
    private void showValueBoxAt(XYPlot plot, double minutes) {
        Rectangle2D dataArea = chartPanel.getScreenDataArea();
        double lineX = plot.getDomainAxis().valueToJava2D(
            minutes, dataArea, plot.getDomainAxisEdge());
        java.util.List<String> lines = new java.util.ArrayList<String>();
        java.util.List<Color> colors = new java.util.ArrayList<Color>();
        java.util.List<Boolean> isBar = new java.util.ArrayList<Boolean>();
        java.util.List<XYDataset> all = collectDatasets(plot);
        for (int ai = 0; ai < all.size(); ai++) {
            XYDataset ds = all.get(ai);
            if (ds == null) continue;
            String title = datasetTitles.get(ai);
            if (title == null) continue;
            // Each collection holds a single series, so only series 0 is read.
            if (ds.getSeriesCount() == 0 || ds.getItemCount(0) == 0) {
                lines.add(title + ": NO READINGS");
                colors.add(datasetColors.get(ai));
                isBar.add(Boolean.FALSE);
                continue;
            }
            // Nearest item by x.
            int n = ds.getItemCount(0);
            // Linear scan; the strict < keeps the first of equally near items, e.g. at minute 610
            // an item at 600 wins over one at 620 because series are added in ascending x.
            double bestY = Double.NaN, bestD = Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                double d = Math.abs(ds.getXValue(0, i) - minutes);
                if (d < bestD) { bestD = d; bestY = ds.getYValue(0, i); }
            }
            // Nearby = within ~1.5 x the average sample spacing.
            double spacing = n > 1
                ? 1.5 * (ds.getXValue(0, n - 1) - ds.getXValue(0, 0)) / (n - 1) : 30;
            String units = datasetUnits.get(ai);
            Double bandMid = datasetBandMid.get(ai);
            String value;
            if (bestD > spacing) {
                value = "NONE";
            } else if (bandMid != null) {
                value = bestY > bandMid ? "On" : "Off";
            } else {
                // For line series bestY is the raw reading, e.g. 21.46 with units "C" gives "21.5
                // C".
                value = String.format("%.1f", bestY)
                    + (units.length() > 0 ? " " + units : "");
            }
            lines.add(title + ": " + value);
            colors.add(datasetColors.get(ai));
            isBar.add(bandMid != null);
        }
        StringBuffer header = new StringBuffer();
        // Header is the cursor time as HH:MM, e.g. 450 minutes gives "07:30".
        timeFormat.format(minutes, header, new FieldPosition(0));
        valueBox.update(lines, colors, isBar, header.toString(), lineX);
    }

    /**
     * Replaces the chart; an absent or invalid ChartData gets an empty time-only chart and the
     * value box is cleared.
     */
    @Override
    public void newGraph(Object axisObj, int defaultGraph) {
        // Ignore defaultGraph; graph assignment comes from ChartSeries.graph.
        data = (ChartData) axisObj;
        if (data == null || !data.isValid()) {
            chartPanel.setChart(applyStrokeNormalize(emptyChart()));
            valueBox.hide();
            return;
        }
        JFreeChart chart = applyStrokeNormalize(buildChart(data));
        chartPanel.setChart(chart);
        // buildChart has just refilled the parallel lists, so they match this plot; the box starts
        // at time 0, before any mouse move.
        showValueBoxAt((XYPlot) chart.getPlot(), 0);
    }

    // Sets the stroke-normalize rendering hint on the chart.
    private JFreeChart applyStrokeNormalize(JFreeChart chart) {
        chart.getRenderingHints().put(RenderingHints.KEY_STROKE_CONTROL,
                                      RenderingHints.VALUE_STROKE_NORMALIZE);
        return chart;
    }

    /**
     * Plot with only the Time axis and no datasets, used before data arrives and for invalid data.
     */
    private JFreeChart emptyChart() {
        XYPlot plot = new XYPlot();
        plot.setDomainAxis(new NumberAxis("Time"));
        return new JFreeChart(plot);
    }

    /**
     * Lane height in pixels for the mixed layout, from the number of distinct graph values
     * (out-of-range values count as 0). Example: height 600 with graphs 0 and 1 gives (600-60)/2 =
     * 270, times 0.066/0.7 = 25.46, rounded to 25; height 200 with one graph gives 13, raised to
     * the floor of 16. An empty series list counts as one graph.
     */
    private static int overlayLanePixels(ChartData data, int height) {
        boolean[] used = new boolean[4];
        int graphCount = 0;
        for (ChartSeries s : data.series) {
            int g = (s.graph >= 0 && s.graph < 4) ? s.graph : 0;
            if (!used[g]) { used[g] = true; graphCount++; }
        }
        int lanePanelHeight = Math.max(0, height - CHART_CHROME_PIXELS);
        int lanePixelsForTenUnits = (int) Math.round(
            (double) lanePanelHeight / Math.max(1, graphCount) * THIN_BAR_FRACTION / BAR_FRACTION);
        return Math.max(MIN_LANE_PIXELS, lanePixelsForTenUnits);
    }

    /**
     * Builds the whole chart. The time axis is fixed to one day with a tick every 120 minutes
     * labelled 00:00, 02:00 and so on. The layout is one lane, a line lane above a step lane, or
     * one lane per graph number in quadrant mode.
     */
    private JFreeChart buildChart(ChartData data) {
        NumberAxis domainAxis = new NumberAxis("Time");
        domainAxis.setRange(0, 1440.0);
        domainAxis.setTickUnit(new NumberTickUnit(120, new TimeOfDayFormat()));

        XYPlot overall;
        // addSeriesToPlot only appends, so fresh lists keep indices starting at 0 for the new
        // chart's datasets.
        datasetTitles = new java.util.ArrayList<String>();
        datasetUnits  = new java.util.ArrayList<String>();
        datasetColors = new java.util.ArrayList<Color>();
        datasetBandMid = new java.util.ArrayList<Double>();
        if (!data.quadrants) {
            java.util.List<ChartSeries> step = new java.util.ArrayList<ChartSeries>();
            java.util.List<ChartSeries> line = new java.util.ArrayList<ChartSeries>();
            for (ChartSeries s : data.series)
                ("steps".equals(s.style) ? step : line).add(s);
            if (step.isEmpty()) {
                overall = buildSubplot(data.series, false); // single lane
                overall.setDomainAxis(domainAxis);
            } else if (line.isEmpty()) {
                // All step series share one lane.
                overall = buildSubplot(step, true);
                overall.setDomainAxis(domainAxis);
            } else {
                // Mixed: line series on top, step series in a lower lane
                // sized from the lane pixel height.
                int nStep = step.size();
                // Before the panel is laid out its height is 0, so the preferred height is used.
                int totalHeight = chartPanel.getHeight();
                if (totalHeight <= 0) totalHeight = chartPanel.getPreferredSize().height;
                int laneHeight = overlayLanePixels(data, totalHeight);
                // Example: height 600, lane 25, three step series give a step weight of min(75,
                // max(25, 575)) = 75 and a line weight of max(25, 525) = 525. Weights are
                // relative, so the line lane gets 525/600 of the space.
                int stepHeight = Math.min(nStep * laneHeight,
                    Math.max(laneHeight, totalHeight - laneHeight));
                int lineHeight = Math.max(laneHeight, totalHeight - stepHeight);
                XYPlot linePlot = buildSubplot(line, false);
                XYPlot boolPlot = buildSubplot(step, true);
                CombinedDomainXYPlot combined = new CombinedDomainXYPlot(domainAxis);
                combined.setGap(2);
                combined.add(linePlot, lineHeight);
                combined.add(boolPlot, stepHeight);
                overall = combined;
            }
        } else {
            // One lane per ChartSeries.graph value (0..3).
            java.util.List<ChartSeries>[] lanes =
                (java.util.List<ChartSeries>[]) new java.util.List[4];
            for (ChartSeries s : data.series) {
                // Graph numbers outside 0..3 go to lane 0, as in overlayLanePixels.
                int g = (s.graph >= 0 && s.graph < 4) ? s.graph : 0;
                if (lanes[g] == null)
                    lanes[g] = new java.util.ArrayList<ChartSeries>();
                lanes[g].add(s);
            }
            CombinedDomainXYPlot combined = new CombinedDomainXYPlot(domainAxis);
            combined.setGap(2);
            for (int i = 0; i < 4; i++) {
                if (lanes[i] == null) continue;
                // Every lane has weight 1, so lanes share the height equally; empty lanes are
                // skipped, so graphs 0 and 2 alone give two half-height lanes.
                combined.add(buildSubplot(lanes[i], true), 1);
            }
            overall = combined;
        }
        // No legend; the value box and the step-lane annotations label the series instead.
        JFreeChart chart = new JFreeChart(data.title,
            new Font("SansSerif", Font.BOLD, 14), overall, false);
        chart.setPadding(new RectangleInsets(2, 2, 2, 2));
        return chart;
    }

    /** One lane: a series collection plus its primary/secondary value axis(es). */
    private XYPlot buildSubplot(java.util.List<ChartSeries> ss, boolean wide) {
        // Thin bars are not forced here; they still apply when the list mixes step and line
        // series.
        return buildSubplot(ss, wide, false);
    }

    /** One lane: series sharing the time axis, each units string on its own value axis. */
    private XYPlot buildSubplot(java.util.List<ChartSeries> ss, boolean wide, boolean thinForce) {
        XYPlot plot = new XYPlot();
        plot.setAxisOffset(new RectangleInsets(1, 1, 1, 1));
        plot.setDomainPannable(true);   // ctrl-drag pans the time axis

        // One value axis per distinct units string.
        java.util.Map<String, Integer> unitIndex = new java.util.HashMap<String, Integer>();
        // One-element arrays act as counters that addSeriesToPlot can advance.
        int[] next = new int[] {0, 0};      // [0] next axis index, [1] next dataset index
        int[] stepIndex = new int[] {0};    // step series stack in bands, bottom-up
        int step = 0;
        for (ChartSeries s : ss) if ("steps".equals(s.style)) step++;
        boolean thin = thinForce || (step > 0 && step < ss.size());
        // Primary-axis series first, then secondary.
        for (ChartSeries s : ss)
            if (!"secondary".equals(s.axis))
                addSeriesToPlot(plot, s, false, unitIndex, next, stepIndex, wide, step, thin);
        for (ChartSeries s : ss)
            if ("secondary".equals(s.axis))
                addSeriesToPlot(plot, s, true, unitIndex, next, stepIndex, wide, step, thin);
        return plot;
    }

    /**
     * Adds one series to the lane: finds or creates its value axis, adds a dataset and renderer,
     * and appends to the parallel lists. A step series adds two datasets, its on bar and a gray
     * off complement, and so appends two entries; any other series adds one.
     */
    private void addSeriesToPlot(XYPlot plot, ChartSeries s, boolean secondary,
                                 java.util.Map<String, Integer> unitIndex, int[] next,
                                 int[] stepIndex, boolean wide, int stepCount, boolean thin) {
        boolean asSteps = "steps".equals(s.style);
        String units = (s.units != null ? s.units : "");
        // One value axis per distinct units string.
        Integer ai = unitIndex.get(units);
        int axisIdx;
        NumberAxis vaxis;
        if (ai == null) {
            axisIdx = next[0]++;
            unitIndex.put(units, axisIdx);
            // Step series in these lanes get an unlabeled axis.
            String axisLabel = (wide && asSteps) ? "" : units;
            vaxis = new NumberAxis(axisLabel);
            vaxis.setAutoRangeIncludesZero(false);
            // Keeps an automatic range at least one unit tall, e.g. for a series that stays
            // constant.
            vaxis.setAutoRangeMinimumSize(1);
            if (asSteps) {
                // Fixed lane: one 10-unit band per step series, bottom-up.
                vaxis.setRange(0, Math.max(1, stepCount) * 10.0);
                vaxis.setTickLabelsVisible(false);
                vaxis.setTickMarksVisible(false);
            } else {
                // Small margin above and below the data.
                vaxis.setLowerMargin(0.08);
                vaxis.setUpperMargin(0.08);
                // Don't stick the auto range to zero.
                vaxis.setAutoRangeStickyZero(false);
            }
            plot.setRangeAxis(axisIdx, vaxis);
            // Primary axes on the left, secondary on the right.
            plot.setRangeAxisLocation(axisIdx,
                secondary ? AxisLocation.BOTTOM_OR_RIGHT : AxisLocation.BOTTOM_OR_LEFT);
        } else {
            axisIdx = ai;
            vaxis = (NumberAxis) plot.getRangeAxis(axisIdx);
        }
        // Dataset index is local to this lane's plot; collectDatasets reads it back in index
        // order.
        int di = next[1]++;
        double bar = 10.0
            * (thin ? THIN_BAR_FRACTION : BAR_FRACTION);
        // Step series get their own 10-unit band, bottom-up; the bar sits at the band's bottom.
        double laneBottom = 0.0, barBottom = 0.0, barTop = 100.0;
        if (asSteps) {
            // Example: the second step series gets laneBottom 10 and barTop 17, or 10.66 with thin
            // bars.
            laneBottom = stepIndex[0]++ * 10.0;
            barBottom = laneBottom;
            barTop = laneBottom + bar;
        }
        // Series name carries the units in parentheses.
        String suffix = units.length() > 0 ? " (" + units + ")" : "";
        XYSeries xs = new XYSeries(s.title + suffix);
        // Step series also get an "off" complement series, drawn light gray.
        XYSeries offSeries = asSteps ? new XYSeries(s.title + suffix + " (off)") : null;
        for (Object[] pt : s.points) {
            Double t = timeToMinutes((String) pt[0]);
            Double v = (Double) pt[1];
            // Points whose time does not parse or whose value is null are dropped, so a series can
            // end up empty.
            if (t == null || v == null) continue;
            // Values of 50 or more count as on, e.g. 50.0 is on and 49.9 is off; only step series
            // use this.
            boolean on = v.doubleValue() >= 50;
            // Step series plot the bar top when on and its bottom when off;
            // other styles plot the raw value.
            xs.add(t.doubleValue(), asSteps ? (on ? barTop : barBottom) : v.doubleValue());
            if (offSeries != null)
                offSeries.add(t.doubleValue(), asSteps ? (on ? barBottom : barTop) : 0);
        }
        org.jfree.data.xy.XYSeriesCollection coll =
            new org.jfree.data.xy.XYSeriesCollection();
        coll.addSeries(xs);
        plot.setDataset(di, coll);
        plot.mapDatasetToRangeAxis(di, axisIdx);
        // Tooltip for every series.
        ValueToolTipGenerator ttg = new ValueToolTipGenerator(s.units);
        if (asSteps) {
            // Filled area down to the lane base.
            org.jfree.chart.renderer.xy.XYStepAreaRenderer r =
                new org.jfree.chart.renderer.xy.XYStepAreaRenderer(
                    org.jfree.chart.renderer.xy.XYStepAreaRenderer.AREA);
            // Fills down to this band's own bottom rather than 0, so stacked bands do not paint
            // over each other.
            r.setRangeBase(laneBottom);
            r.setOutline(true);
            Color c = colorFromHex(s.color);
            // Alpha 160 lets the off fill and grid show through; the value-box swatch uses the
            // same alpha.
            r.setSeriesPaint(0, new Color(c.getRed(), c.getGreen(), c.getBlue(), 160));
            r.setSeriesOutlinePaint(0, Color.darkGray);
            r.setSeriesOutlineStroke(0, new BasicStroke(2.5f));
            r.setBaseToolTipGenerator(ttg);
            plot.setRenderer(di, r);
            // Labels the band at 5 minutes past midnight, centred on the bar height.
            org.jfree.chart.annotations.XYTextAnnotation title =
                new org.jfree.chart.annotations.XYTextAnnotation(
                    s.title, 5, laneBottom + bar / 2.0);
            title.setTextAnchor(org.jfree.ui.TextAnchor.CENTER_LEFT);
            title.setFont(new Font("SansSerif", Font.PLAIN, 10));
            title.setPaint(Color.black);
            r.addAnnotation(title);
            if (xs.getItemCount() == 0) {
                // No points: label the empty band.
                org.jfree.chart.annotations.XYTextAnnotation none =
                    new org.jfree.chart.annotations.XYTextAnnotation(
                        "NONE", 12 * 60, laneBottom + bar / 2.0);
                none.setTextAnchor(org.jfree.ui.TextAnchor.CENTER);
                none.setFont(new Font("SansSerif", Font.ITALIC, 10));
                none.setPaint(Color.gray);
                r.addAnnotation(none);
            }
            datasetTitles.add(s.title);
            datasetUnits.add(units);
            datasetColors.add(c);
            // showValueBoxAt compares the nearest plotted y against this middle to choose On or
            // Off.
            datasetBandMid.add((barTop + barBottom) / 2.0);

            // Complementary "off" series in the same band, light gray.
            int odi = next[1]++;
            org.jfree.chart.renderer.xy.XYStepAreaRenderer ro =
                new org.jfree.chart.renderer.xy.XYStepAreaRenderer(
                    org.jfree.chart.renderer.xy.XYStepAreaRenderer.AREA);
            ro.setRangeBase(laneBottom);
            ro.setOutline(true);
            ro.setSeriesPaint(0, new Color(211, 211, 211, 200)); // light gray
            ro.setSeriesOutlinePaint(0, Color.darkGray);
            ro.setSeriesOutlineStroke(0, new BasicStroke(2.5f));
            ro.setBaseToolTipGenerator(ttg);
            org.jfree.data.xy.XYSeriesCollection off =
                new org.jfree.data.xy.XYSeriesCollection();
            off.addSeries(offSeries);
            plot.setDataset(odi, off);
            plot.mapDatasetToRangeAxis(odi, axisIdx);
            plot.setRenderer(odi, ro);
            // off complement: no value box entry
            datasetTitles.add(null);
            datasetUnits.add("");
            datasetColors.add(null);
            datasetBandMid.add(null);
        } else {
            org.jfree.chart.renderer.xy.XYLineAndShapeRenderer r =
                new org.jfree.chart.renderer.xy.XYLineAndShapeRenderer(true, false);
            r.setSeriesPaint(0, colorFromHex(s.color));
            r.setBaseToolTipGenerator(ttg);
            r.setDrawSeriesLineAsPath(true);
            plot.setRenderer(di, r);
            // Fixed range from the series, with 8% padding.
            if (!s.rangeAuto) {
                double span = s.rangeMax - s.rangeMin;
                double pad = span > 0 ? span * 0.08 : 1.0;
                vaxis.setRange(s.rangeMin - pad, s.rangeMax + pad);
            }
            datasetTitles.add(s.title);
            datasetUnits.add(units);
            datasetColors.add(colorFromHex(s.color));
            datasetBandMid.add(null);
        }
    }

    /** All datasets in the plot, subplots in order. */
    private java.util.List<XYDataset> collectDatasets(XYPlot plot) {
        java.util.List<XYDataset> out = new java.util.ArrayList<XYDataset>();
        if (plot instanceof CombinedDomainXYPlot) {
            java.util.List<?> subs = ((CombinedDomainXYPlot) plot).getSubplots();
            for (Object o : subs) out.addAll(collectDatasets((XYPlot) o));
        } else {
            for (int i = 0; i < plot.getDatasetCount(); i++)
                out.add(plot.getDataset(i));
        }
        return out;
    }

    /** "HH:MM" (24h) to minutes since midnight. */
    private Double timeToMinutes(String hhmm) {
        try {
            int colon = hhmm.indexOf(':');
            return Double.valueOf(
                Integer.parseInt(hhmm.substring(0, colon)) * 60
                + Integer.parseInt(hhmm.substring(colon + 1)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Shows minutes-since-midnight as zero-padded 24h "HH:MM". */
    private static class TimeOfDayFormat extends NumberFormat {
        public StringBuffer format(double minutes, StringBuffer out, FieldPosition pos) {
            // Rounds and wraps into one day: 1439.6 rounds to 1440 and shows "00:00"; -30 becomes
            // 1410 and shows "23:30".
            int m = (int) Math.round(minutes) % 1440;
            if (m < 0) m += 1440;
            return out.append(String.format("%02d:%02d", m / 60, m % 60));
        }
        public StringBuffer format(long value, StringBuffer out, FieldPosition pos) {
            return format((double) value, out, pos);
        }
        public Number parse(String source, ParsePosition pos) { return null; }
    }

    /** Standard tooltip for any data point: "HH:MM: value units". */
    private static class ValueToolTipGenerator implements XYToolTipGenerator {
        private final String units;
        private final TimeOfDayFormat fmt = new TimeOfDayFormat();
        public ValueToolTipGenerator(String units) {
            this.units = (units != null ? units : "");
        }
        public String generateToolTip(XYDataset ds, int series, int item) {
            double x = ds.getXValue(series, item);
            double y = ds.getYValue(series, item);
            StringBuffer tip = new StringBuffer();
            fmt.format(x, tip, new FieldPosition(0));
            // Shows the plotted y value.
            return tip + ": " + y + (units.length() > 0 ? " " + units : "");
        }
    }

    /** Font size for overlays, proportional to width, clamped to 10..22. */
    private static float scaledFontSize(double width) {
        final double MAX_WIDTH = 1600.0;
        final float MIN_SIZE = 10f, MAX_SIZE = 22f;
        return Math.max(MIN_SIZE, Math.min(MAX_SIZE,
            (float) (width / MAX_WIDTH * MAX_SIZE)));
    }

    /** Overlay: current time + one value+swatch line per series, near the crosshair. */
    private static class ValueBoxOverlay extends org.jfree.chart.panel.AbstractOverlay
            implements org.jfree.chart.panel.Overlay {
        private java.util.List<String> lines = new java.util.ArrayList<String>();
        private java.util.List<Color> lineColors = new java.util.ArrayList<Color>();
        private java.util.List<Boolean> isBar = new java.util.ArrayList<Boolean>(); // true = step series, swatch is a filled square
        private String header = "";
        private double screenX = -1;

        private static final int SWATCH_W = 33, SWATCH_GAP = 11;
        /**
         * Fonts never exceed 22, so the scale is at most 1; at font 11 the scale is 0.5, giving a
         * swatch of 17, a gap of 6 and padding of 4.
         */
        private static final float FONT_SIZE = 22f;  // all sizing scales off this default
        private static final int PAD = 8;  // interior padding

        public void update(java.util.List<String> lines, java.util.List<Color> lineColors,
                           java.util.List<Boolean> isBar, String header, double screenX) {
            this.lines = lines;
            this.lineColors = lineColors;
            this.isBar = isBar;
            this.header = header;
            this.screenX = screenX;
            fireOverlayChanged();
        }

        public void hide() {
            // Skips the change event when already empty, avoiding a needless repaint.
            if (lines.isEmpty() && screenX < 0) return;
            lines = new java.util.ArrayList<String>();
            lineColors = new java.util.ArrayList<Color>();
            isBar = new java.util.ArrayList<Boolean>();
            header = "";
            screenX = -1;
            fireOverlayChanged();
        }

        public void paintOverlay(Graphics2D g2, ChartPanel panel) {
            if (screenX < 0 || lines.isEmpty()) return;
            Rectangle2D da = panel.getScreenDataArea();
            // Scale font, swatch and padding with the current width.
            float fontSize = scaledFontSize(da.getWidth());
            float scale = fontSize / FONT_SIZE;
            int swatchW = Math.round(SWATCH_W * scale);
            int swatchGap = Math.round(SWATCH_GAP * scale);
            int pad = Math.max(4, Math.round(PAD * scale));
            g2.setFont(g2.getFont().deriveFont(fontSize));
            FontMetrics fm = g2.getFontMetrics();
            int lineH = fm.getHeight();
            // Box width fits the widest line so values never overflow the border.
            int width = fm.stringWidth(header);
            for (String l : lines) width = Math.max(width, fm.stringWidth(l));
            // Room for the swatch, the gap and padding on both sides, added to the widest text
            // line.
            width += swatchW + swatchGap + 2 * pad;
            // Header row plus one row per value line, with some extra room.
            int headerH = lineH + 6;
            int height = headerH + lineH * lines.size() + 6;
            // Just right of the line, or left of it if it would overflow the data area.
            double bx = screenX + 8;
            // Flips to the left of the crosshair when the box would pass the data area's right
            // edge.
            if (bx + width > da.getMaxX()) bx = screenX - width - 8;
            double by = da.getMinY() + 4;
            g2.setColor(new Color(255, 255, 255, 230));
            g2.fillRect((int) bx, (int) by, width, height);
            g2.setColor(Color.darkGray);
            g2.drawRect((int) bx, (int) by, width, height);
            int y = (int) by + fm.getAscent() + 3;
            g2.setColor(Color.black);
            g2.drawString(header, (int) (bx + (width - fm.stringWidth(header)) / 2.0), y);
            // Rule under the time header.
            int ruleY = (int) by + headerH;
            g2.drawLine((int) bx + 1, ruleY, (int) bx + width - 1, ruleY);
            // Stroke for line swatches, and square swatch size for step series.
            BasicStroke barStroke = new BasicStroke(Math.max(2f, 4f * scale));
            // Square side for step swatches, at least 12 px whatever the font.
            int barH = Math.max(12, fm.getAscent() - 2);
            y = ruleY + fm.getAscent() + 3;
            for (int i = 0; i < lines.size(); i++) {
                // Roughly the vertical middle of the text row, so swatches line up with the
                // letters.
                int sy = y - fm.getAscent() / 2;
                Color c = lineColors.get(i);
                // Boolean.TRUE.equals treats a null flag as a line swatch.
                if (Boolean.TRUE.equals(isBar.get(i))) {
                    g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 160));
                    g2.fillRect((int) bx + pad, sy - barH / 2, barH, barH);
                } else {
                    g2.setColor(c);
                    java.awt.Stroke old = g2.getStroke();
                    g2.setStroke(barStroke);
                    g2.drawLine((int) bx + pad, sy, (int) bx + pad + swatchW, sy);
                    g2.setStroke(old);
                }
                g2.setColor(Color.black);
                g2.drawString(lines.get(i), (int) bx + pad + swatchW + swatchGap, y);
                y += lineH;
            }
        }
    }

    /** One-time instructions, shown centered near the top of the graph. */
    private static class HintOverlay extends org.jfree.chart.panel.AbstractOverlay
            implements org.jfree.chart.panel.Overlay {
        private final String text;
        private boolean visible = true;
        HintOverlay(String text) { this.text = text; }
        public void hide() {
            if (!visible) return;
            visible = false;
            fireOverlayChanged();
        }
        public void paintOverlay(Graphics2D g2, ChartPanel panel) {
            if (!visible) return;
            Rectangle2D da = panel.getScreenDataArea();
            // Scale font with the current width, matching the value box overlay.
            float fontSize = scaledFontSize(da.getWidth());
            g2.setFont(g2.getFont().deriveFont(fontSize));
            FontMetrics fm = g2.getFontMetrics();
            int w = fm.stringWidth(text);
            int pad = 10;
            int boxW = w + 2 * pad;
            int boxH = fm.getHeight() + 2 * 6;
            // Centred horizontally in the data area and sized by the same width-based font as the
            // value box.
            double bx = da.getMinX() + (da.getWidth() - boxW) / 2.0;
            double by = da.getMinY() + 6;
            g2.setColor(new Color(255, 255, 255, 230));
            g2.fillRect((int) bx, (int) by, boxW, boxH);
            g2.setColor(Color.darkGray);
            g2.drawRect((int) bx, (int) by, boxW, boxH);
            g2.setColor(Color.black);
            g2.drawString(text, (int) (bx + pad), (int) by + 6 + fm.getAscent());
        }
    }

    /**
     * Color.decode reads forms such as "#RRGGBB" or "0xRRGGBB"; null or text that does not parse
     * gives white.
     */
    private Color colorFromHex(String hex) {
        try { return Color.decode(hex); }
        catch (Exception e) { return Color.white; }
    }

    /**
     * Only page 0 exists. The current chart is drawn scaled to the page's imageable area, with the
     * origin moved there first. If drawing throws, the message goes to standard output and
     * PAGE_EXISTS is still returned.
     */
    @Override
    public int print(Graphics g, PageFormat format, int pageIndex,
                     Container page, Float spotColor,
                     String header, String footer) {
        if (pageIndex != 0) return Printable.NO_SUCH_PAGE;
        try {
            Graphics2D g2d = (Graphics2D) g;
            double pw = format.getImageableWidth();
            double ph = format.getImageableHeight();
            g2d.translate(format.getImageableX(), format.getImageableY());
            if (chartPanel.getChart() != null)
                chartPanel.getChart().draw(g2d, new Rectangle2D.Double(0, 0, pw, ph));
        } catch (Exception e) {
            System.out.println("JFreeChartGraphPanel.print: " + e);
        }
        return Printable.PAGE_EXISTS;
    }
}
