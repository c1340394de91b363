/*
 * Paints a 16 by 16 icon: a white square inset by one pixel, with a black antialiased triangle on
 * it. The triangle's orientation comes from a direction code fixed at construction. paintIcon
 * draws on a copy of the Graphics, so its color and hint changes stay out of the caller's context.
 */
package ui.overview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

/** Helper class for implementing an arrow icon. */
class ArrowIcon implements Icon {
    /**
     * Read only by paintIcon's switch: 2, 4 and 8 choose down, right and left, and any other value
     * falls through to up.
     */
    private final byte direction;

    private final ArrowFactory factory;

    /** Constructs an icon that paints an arrow for the given direction code.
     @param direction 2, 4 or 8 for down, right and left; any other value paints an upward arrow */
    ArrowIcon(ArrowFactory factory, byte direction) {
        this.factory = factory;
        this.direction = direction;
    }

    public void paintIcon(Component c, Graphics g, int x, int y){


        // Working on a copy means the color, the antialiasing hint and the final dispose leave the
        // caller's Graphics as it was.
        Graphics g2 = g.create();

        g2.setColor(Color.white);
        // The white square covers x+1 to x+14, leaving a one-pixel rim of the 16-pixel icon
        // unpainted.
        g2.fillRect(x + 1, y + 1, 14, 14);
        g2.setColor(Color.black);

        ( (Graphics2D) g2).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        Polygon p = new Polygon();

        // Each case lists three vertices relative to (x, y). For example, code 2 gives (4,4),
        // (12,4) and (8,14), a triangle whose tip points down.
        switch (direction) {
            case 2:
                p.addPoint(x + 4, y + 4);
                p.addPoint(x + 12, y + 4);
                p.addPoint(x + 8, y + 14);
                break;

            case 4:
                p.addPoint(x + 4, y + 4);
                p.addPoint(x + 4, y + 12);
                p.addPoint(x + 14, y + 8);
                break;

            case 8:
                p.addPoint(x + 12, y + 4);
                p.addPoint(x + 12, y + 12);
                p.addPoint(x + 2, y + 8);
                break;

            default:
                p.addPoint(x + 4, y + 12);
                p.addPoint(x + 12, y + 12);
                p.addPoint(x + 8, y + 2);
                break;
        }

        g2.fillPolygon(p);
        g2.dispose();
    }

    /**
     * Width and height match the 16-pixel area in which the square and triangles are laid out.
     */
    public int getIconWidth() {
        return 16;
    }

    public int getIconHeight() {
        return 16;
    }

}
