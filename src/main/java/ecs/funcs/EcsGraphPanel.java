package ecs.funcs;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.print.PageFormat;

import javax.swing.JPanel;

/**
 * A panel that draws an ECS graph. The graph is handed in by {@link #newGraph} and can be printed a page at a time.
 */
public abstract class EcsGraphPanel extends JPanel {

    /** Whether the panel may be resized with its window. */
    public abstract boolean isResizable();

    /** Replace the graph shown with the one described by <i>axisObj</i>. */
    public abstract void newGraph(Object axisObj, int defaultGraph);

    /** Print page <i>pageIndex</i> of the graph; answers a {@link java.awt.print.Printable} code. */
    public abstract int print(Graphics g, PageFormat format, int pageIndex, Container page, Float spotColor,
                              String header, String footer);
}
