package ui.overview;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Something that paints itself and tells the extent of what it paints. */
interface Drawable {

    /**
     * Called with the view transform already applied, so coordinates are in world units.
     */
    public void paint(Graphics2D g);

    /**
     * The extent should cover what paint draws, since groups build their bounds from these
     * rectangles.
     */
    public Rectangle getBounds();
}
