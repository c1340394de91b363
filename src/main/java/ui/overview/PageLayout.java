/*
 * Holds the values for one printed page: its PageFormat, its Graphics2D, the page index, the x and
 * y position, and the width and height. The fields are package-private and have no setters, so
 * only code in this package fills them in.
 */
package ui.overview;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

public class PageLayout {
    PageFormat pageFormat;
    Graphics2D graphics;
    int pageY;
    int pageIndex;
    int width;
    int height;
    int pageX;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageY() {
        return pageY;
    }

    public int getWidth() {
        return width;
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public PageFormat getPageFormat() {
        return pageFormat;
    }

    public int getPageX() {
        return pageX;
    }

    public int getHeight() {
        return height;
    }
}
