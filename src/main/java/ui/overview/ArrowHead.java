package ui.overview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/** A drawable that paints an arrow head pointing to the origin with a bar behind it. */
final class ArrowHead implements Drawable {
    /**
     * The tip is at the origin and the base lies at x -16, spanning y -6 to 6. The caller's
     * transform positions and rotates it.
     */
    final GeneralPath arrowPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, 6);

    ArrowHead() {
        arrowPath.moveTo(0.0F, 0.0F);
        arrowPath.lineTo(-16.0F, -6.0F);
        arrowPath.lineTo(-16.0F, 6.0F);
        arrowPath.closePath();
    }

    public void paint(Graphics2D g2d) {
        Color oldC = g2d.getColor();
        Stroke oldS = g2d.getStroke();
        g2d.setColor(Color.WHITE);
        g2d.fill(arrowPath);
        g2d.setStroke(StrokeStyles.OUTLINE);
        // The original color is put back before outlining, so the outline and bar use the caller's
        // color over the white fill.
        g2d.setColor(oldC);
        //Outline the arrow and draw the bar.
        g2d.draw(arrowPath);
        // The bar sits 5 units behind the base and is slightly taller than it.
        g2d.drawLine(-21,-8, -21,8);
        //...restore the original context.
        g2d.setStroke(oldS);
    }

    public Rectangle getBounds() {
        return new Rectangle(-21, -8, 21, 16);
    }
}
