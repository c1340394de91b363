/*
 * Keeps a zoom and a world centre, and turns them both into the transform the viewport paints with
 * and into the inverse mapping toWorld applies to mouse points. On each paint the viewport draws
 * every edge as a line with an arrowhead, then a root figure rebuilt from the graph's nodes. Mouse
 * events go to Swing first, then to each added InputHandler. Drag-and-drop autoscroll shifts the
 * centre.
 */
package ui.overview;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.Autoscroll;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import ui.graph.Edge;
import ui.graph.Graph;
import ui.graph.NodeIterator;

/** The viewer of a graph: its zoom and the world point at the centre of its viewport, the
 component that paints the graph and passes its mouse events to the input handlers. */
public class ZoomController {
    private final Graph graph;

    private final Viewport viewport = new Viewport();

    private final List handlers = new ArrayList();

    private final ArrowHead arrowHead = new ArrowHead();

    /**
     * Pixels per world unit; toWorld and autoscroll divide pixel offsets by it.
     */
    private double zoom = 1.0;

    private double centerX;

    private double centerY;

    private boolean dragging;

    public ZoomController(Graph graph) {
        this.graph = graph;
    }

    public Point2D getCenter() {
        return new Point2D.Double(centerX, centerY);
    }

    public void setCenter(double x, double y) {
        centerX = x;
        centerY = y;
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public JComponent getViewport() {
        return viewport;
    }

    public Dimension getViewSize() {
        return viewport.getSize();
    }

    public Cursor getCursor() {
        return viewport.getCursor();
    }

    public void setCursor(Cursor cursor) {
        viewport.setCursor(cursor);
    }

    /** Zooms and centres the view so that it shows the whole world rectangle. */
    public void setViewRect(double x, double y, double width, double height) {
        // The smaller ratio makes both sides fit: an 800 by 600 viewport and a 400 by 100
        // rectangle give min(2, 6) = 2, so the width fills the view.
        zoom = Math.min(viewport.getWidth() / width, viewport.getHeight() / height);
        setCenter(x + width / 2, y + height / 2);
    }

    /** Sets the zoom and the centre; constrained keeps the centre inside the graph's bounds. */
    public void zoomAt(double zoom, Point2D center, boolean constrained) {
        this.zoom = zoom;
        setCenter(center.getX(), center.getY());
        if (constrained) {
            Rectangle b = rootFigure().getBounds();
            // Clamps each centre coordinate into the bounds; with bounds from 0 to 500 in x, a
            // centre x of 620 becomes 500.
            setCenter(Math.max(b.getMinX(), Math.min(b.getMaxX(), centerX)),
                    Math.max(b.getMinY(), Math.min(b.getMaxY(), centerY)));
        }
    }

    public void refresh() {
        viewport.repaint();
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * The view is set before the handler can get events, because process and ZoomTool call
     * view.toWorld.
     */
    void addInputHandler(InputHandler handler) {
        handler.view = this;
        handlers.add(handler);
    }

    /**
     * Inverts the paint transform: with an 800-wide viewport, zoom 2 and centre x 100, a point at
     * x 600 maps to 100 + 200 / 2 = 200.
     */
    Point2D toWorld(Point p) {
        return new Point2D.Double(centerX + (p.x - viewport.getWidth() / 2.0) / zoom,
                centerY + (p.y - viewport.getHeight() / 2.0) / zoom);
    }

    /**
     * Each call builds a new root figure from the graph, so a paint or a constrained zoomAt sees
     * current nodes at the cost of a pass over all of them.
     */
    RootFigure rootFigure() {
        RootFigure root = new RootFigure();
        for (NodeIterator it = graph.nodeIterator(); it.hasNext(); it.advance())
            root.addFigure(it.current());
        return root;
    }

    private void paintEdge(Graphics2D g, Edge edge) {
        Rectangle s = graph.figureFor(edge.getSource()).getBounds();
        Rectangle t = graph.figureFor(edge.getTarget()).getBounds();
        double dx = t.getCenterX() - s.getCenterX();
        double dy = t.getCenterY() - s.getCenterY();
        g.draw(new Line2D.Double(s.getCenterX(), s.getCenterY(), t.getCenterX(), t.getCenterY()));

        // The head's tip goes where the line enters the target's box.
        double f = Math.min(t.width / 2.0 / Math.abs(dx), t.height / 2.0 / Math.abs(dy));
        // The transform is saved and restored so this head's translation and rotation do not carry
        // over to the next edge or to the nodes.
        AffineTransform old = g.getTransform();
        // With a 40 by 20 target, dx 100 and dy 10, f is min(0.2, 1) = 0.2, so the tip sits 20
        // left of and 2 above the target's centre, on its left side. When dx is 0 the first ratio
        // is infinite and min takes the height ratio.
        g.translate(t.getCenterX() - dx * f, t.getCenterY() - dy * f);
        // Turns the head's own x axis to point along the edge from source to target.
        g.rotate(Math.atan2(dy, dx));
        arrowHead.paint(g);
        g.setTransform(old);
    }

    private class Viewport extends JComponent implements Autoscroll {
        private final Insets autoscrollInsets = new Insets(20, 20, 20, 20);

        Viewport() {
            // Opaque matches paintComponent filling the whole area white, so Swing need not paint
            // what lies behind it.
            setOpaque(true);
            // Without these masks AWT passes mouse events to processEvent only once a mouse
            // listener is added. Enabling them lets the handlers get every event.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        protected void paintComponent(Graphics g) {
            // Works on a copy, so the transform and hints set below end at dispose and never reach
            // the Graphics that Swing passed in.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // These three steps map the world centre to the viewport centre at the given zoom;
            // toWorld undoes them.
            g2.translate(getWidth() / 2.0, getHeight() / 2.0);
            g2.scale(zoom, zoom);
            g2.translate(-centerX, -centerY);
            g2.setColor(Color.BLACK);
            // Edges go first, so the nodes painted afterwards lie over the lines.
            for (Iterator it = graph.edgeIterator(); it.hasNext();)
                paintEdge(g2, (Edge) it.next());
            rootFigure().paint(g2);
            g2.dispose();
        }

        protected void processEvent(AWTEvent e) {
            // Swing's own listeners run first. Then every handler, in the order added, gets each
            // mouse event and drops it itself while disabled.
            super.processEvent(e);
            if (e instanceof MouseEvent) {
                for (Iterator it = handlers.iterator(); it.hasNext();)
                    ((InputHandler) it.next()).process((MouseEvent) e);
            }
        }

        public Insets getAutoscrollInsets() {
            return autoscrollInsets;
        }

        /** Scrolls by as far as the cursor lies inside the autoscroll insets. */
        public void autoscroll(Point cursor) {
            // Measures how far the cursor lies past the inner edge of the inset band. With width
            // 800 and insets 20, cursor x 790 gives 10, x 5 gives -15, and any x from 20 to 780
            // gives 0.
            double dx = cursor.x - Math.max(autoscrollInsets.left,
                    Math.min(getWidth() - autoscrollInsets.right, cursor.x));
            double dy = cursor.y - Math.max(autoscrollInsets.top,
                    Math.min(getHeight() - autoscrollInsets.bottom, cursor.y));
            // Pixel distances are divided by zoom to move the centre in world units.
            setCenter(centerX + dx / zoom, centerY + dy / zoom);
            repaint();
        }
    }
}
