package ui.overview;

import ui.graph.CompositeFigureBase;
import ui.graph.FigureIterator;
import ui.geom.RectangleUtil;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** A list of drawables that is painted and measured as a single drawable. */
class CompositeDrawable extends CompositeFigureBase implements Drawable {
    /** Paints all contained drawables on the given Graphics2D. */
    public void paint(Graphics2D g) {

        FigureIterator it = iterator();
        while (it.hasNext()) {
            ((Drawable) it.current()).paint(g);
            it.advance();
        }
    }

    /** Returns the union of the bounds of all contained drawables. */
    public Rectangle getBounds() {
        // An empty composite returns width and height -1, which AWT treats as an empty rectangle.
        if (isEmpty())
            return new Rectangle(0, 0, -1, -1);

        FigureIterator it = iterator();

        // Rectangle.getBounds returns a copy. Since r is passed as the result of each union, the
        // copy keeps the first drawable's bounds unchanged.
        Rectangle r2, r = ((Drawable) it.current()).getBounds().getBounds();
        it.advance();

        while (it.hasNext()) {
            r2 = ((Drawable) it.current()).getBounds();
            RectangleUtil.union(r2, r, r);
            it.advance();
        }

        return r;
    }

}
