/*
 * Paints and measures a first figure plus, while the overlay is shown, a highlight drawn by the
 * OverlayOwner. paint draws only one highlight: the highlighted figure when the owner is active,
 * otherwise the highlighted node's figure. getBounds instead takes the union of both, adding the
 * node's overlay shape and then the figure's box.
 */
package ui.overview;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import ui.geom.BoxInt;

/** A figure group that paints its first figure and, when the overlay is shown,
 an overlay for the highlighted figure or the highlighted node.*/
class SelectionOverlayFigure extends FigureGroup implements Drawable {
    private final OverlayOwner overlay;

    SelectionOverlayFigure(OverlayOwner overlay) {
        super();
        this.overlay = overlay;
    }

    public void paint(Graphics2D g) {
        drawableFor(getFirstFigure()).paint(g);

        // The highlighted figure takes precedence, and the return keeps the node's overlay from
        // being painted as well.
        if (OverlayOwner.isOverlayShown(overlay)) {
            if (overlay.isActive() && OverlayOwner.getHighlightFigure(overlay) != null) {
                overlay.paintOverlay(g, OverlayOwner.getHighlightFigure(overlay));
                return;
            }
            if (OverlayOwner.getHighlightNode(overlay) != null) {
                overlay.paintOverlay(g, overlay.getGraph().figureFor(OverlayOwner.getHighlightNode(overlay)));
            }
        }
    }

    public Rectangle getBounds() {
        Rectangle rect = getFigureBounds();

        if (OverlayOwner.isOverlayShown(overlay)) {
            if (OverlayOwner.getHighlightNode(overlay) != null) {
                NodeFigure n = overlay.getGraph().figureFor(OverlayOwner.getHighlightNode(overlay));
                // Grows the bounds so they also cover the overlay shape drawn around the
                // highlighted node.
                rect = rect.union(overlay.getShape(n).getBounds()).getBounds();
            }

            if (overlay.isActive() && OverlayOwner.getHighlightFigure(overlay) != null) {
                BoxInt b = OverlayOwner.getHighlightFigure(overlay).getBox();
                // Adding both corners extends rect to contain the box. For example, a box at
                // (10,10) of size 5 by 5 adds (10,10) and (15,15).
                rect.add(b.getX(), b.getY());
                rect.add(b.getX() + b.getWidth(), b.getY() + b.getHeight());
            }
        }
        return rect;
    }
}
