/*
 * Immutable geometry for a graph node's figure. The constructor stores its values unchecked, so a
 * negative width or height is kept as given.
 */
package ui.geom;

/** A box with integer position and size. */
public class BoxInt {
    private final int x;

    private final int y;

    private final int width;

    private final int height;

    public BoxInt(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
