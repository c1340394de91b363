package ui.overview;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import ui.geom.RectangleUtil;
import ui.graph.CompositeFigureBase;
import ui.graph.FigureIterator;
import ui.graph.Node;
import ui.graph.NodeIterator;

/** An ordered group of figures: nodes, drawn by their graph's figures, and paintables. */
class FigureGroup extends CompositeFigureBase {

    /**
     * The figure the group's iterator starts at.
     */
    Object getFirstFigure() {
        return iterator().current();
    }

    /**
     * A fresh iterator stepped once gives the figure after the first.
     */
    Object getSecondFigure() {
        FigureIterator it = iterator();
        it.advance();
        return it.current();
    }

    /**
     * A node is drawn by the figure its graph gives it. Anything else is cast, so a figure that is
     * not a Paintable throws ClassCastException here.
     */
    Paintable drawableFor(Object figure) {
        if (figure instanceof Node)
            return ((Node) figure).getGraph().figureFor((Node) figure);
        return (Paintable) figure;
    }

    /** Returns a new rectangle: the union of the bounds of the nodes and paintables. */
    Rectangle getFigureBounds() {
        // Width and height -1 make an empty rectangle; with no node or paintable in the group it
        // is returned as is.
        Rectangle r = new Rectangle(0, 0, -1, -1);
        for (FigureIterator it = iterator(); it.hasNext(); it.advance()) {
            // Figures that are neither nodes nor paintables add nothing to the bounds.
            if (it.current() instanceof Node || it.current() instanceof Paintable)
                RectangleUtil.union(drawableFor(it.current()).getBounds(), r, r);
        }
        return r;
    }

    NodeIterator nodeIterator() {
        // A snapshot of the nodes in group order; other figures are skipped.
        List nodes = new ArrayList();
        for (FigureIterator it = iterator(); it.hasNext(); it.advance()) {
            if (it.current() instanceof Node)
                nodes.add(it.current());
        }
        return new NodeIterator(nodes);
    }

    /** Returns the last node whose figure contains (x, y), the one painted on top, or null. */
    Node nodeAt(double x, double y) {
        // The loop keeps overwriting, so the last match in group order wins.
        Node found = null;
        for (NodeIterator it = nodeIterator(); it.hasNext(); it.advance()) {
            if (drawableFor(it.current()).getBounds().contains(x, y))
                found = it.current();
        }
        return found;
    }
}
