/*
 * Paints a node as its box, filled pale yellow; paint adds a black outline over the fill, while
 * paintSloppy stops after the fill.
 */
package ui.overview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import ui.geom.BoxInt;

/** The figure of a node: its box, filled and outlined. */
public class NodeFigure implements Paintable {
    private static final Color FILL = new Color(255, 255, 204);

    private final BoxInt box;

    public NodeFigure(BoxInt box) {
        this.box = box;
    }

    public BoxInt getBox() {
        return box;
    }

    public void paint(Graphics2D g) {
        paintSloppy(g);
        g.setColor(Color.BLACK);
        g.draw(getBounds());
    }

    public void paintSloppy(Graphics2D g) {
        g.setColor(FILL);
        g.fill(getBounds());
    }

    /**
     * A new Rectangle is built from the box on every call, so OverlayOwner.getShape can grow the
     * result in place without changing the box.
     */
    public Rectangle getBounds() {
        return new Rectangle(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    }
}
