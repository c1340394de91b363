package ui.overview;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** A figure group that paints its first and its second figure. */
class DualFigure extends FigureGroup implements  Drawable {
    /** Draws the contents of this figure on the given Graphics2D. */
    public void paint(Graphics2D g) {
        drawableFor(getFirstFigure()).paint(g);

        // The second figure is painted after the first, so it appears on top.
        drawableFor(getSecondFigure()).paint(g);
    }

    /** Returns the bounds of this figure group. */
    public Rectangle getBounds() {
        return getFigureBounds();
    }
}
