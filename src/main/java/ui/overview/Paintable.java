package ui.overview;

import java.awt.Graphics2D;

/** A drawable that can also paint itself fast and rough. */
interface Paintable extends Drawable {

    /**
     * The fill alone; NodeFigure leaves out the outline that paint adds.
     */
    public void paintSloppy(Graphics2D g);
}
