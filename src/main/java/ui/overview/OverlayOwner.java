package ui.overview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import ui.graph.Graph;
import ui.graph.Node;

/** Holds what is highlighted in a graph and paints the overlay outline of a figure. */
class OverlayOwner {
    private final Graph graph;

    /**
     * This field and the two below are read through the static accessors by the overlay figure.
     */
    boolean overlayShown;

    boolean active;

    NodeFigure highlightFigure;

    Node highlightNode;

    OverlayOwner(Graph graph) {
        this.graph = graph;
    }

    static boolean isOverlayShown(OverlayOwner owner) {
        return owner.overlayShown;
    }

    static NodeFigure getHighlightFigure(OverlayOwner owner) {
        return owner.highlightFigure;
    }

    static Node getHighlightNode(OverlayOwner owner) {
        return owner.highlightNode;
    }

    boolean isActive() {
        return active;
    }

    Graph getGraph() {
        return graph;
    }

    /** The outline drawn around the figure: its box grown by 3 on each side. */
    Shape getShape(NodeFigure figure) {
        Rectangle r = figure.getBounds();
        // For example, a 10 by 10 box at (0, 0) becomes 16 by 16 at (-3, -3). The box itself is
        // not changed, as getBounds returns a new rectangle.
        r.grow(3, 3);
        return r;
    }

    void paintOverlay(Graphics2D g, NodeFigure figure) {
        g.setColor(Color.ORANGE);
        g.draw(getShape(figure));
    }
}
