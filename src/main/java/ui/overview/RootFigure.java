/*
 * Groups a background figure and a foreground figure, added in that order. paint and paintSloppy
 * walk the group's nodes and delegate to each node's drawable. Bounds come from the group's figure
 * bounds.
 */
package ui.overview;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import ui.graph.Node;
import ui.graph.NodeIterator;

final class RootFigure extends FigureGroup implements Paintable {
    /** Creates the group with a background and a foreground figure. */
    RootFigure() {
        addFigure(new BackgroundFigure());
        addFigure(new ForegroundFigure());
    }

    /** Paints the drawable of each node.*/
    public void paint(Graphics2D g) {
        // Nodes are painted in iterator order, so later nodes draw over earlier ones.
        for (final NodeIterator it = nodeIterator(); it.hasNext(); it.advance())
            drawableFor(it.current()).paint(g);
    }

    public void paintSloppy(Graphics2D g) {
        for (final NodeIterator it = nodeIterator(); it.hasNext(); it.advance())
            drawableFor(it.current()).paintSloppy(g);
    }

    public Rectangle getBounds() {
        return getFigureBounds();
    }

    /**
     * Unpacks the point into the coordinates the inherited double-based lookup takes.
     */
    Node nodeAt(Point2D p) {
        return nodeAt(p.getX(), p.getY());
    }
}
