package ui.geom;

import java.awt.Rectangle;

/** Rectangle helpers. */
public final class RectangleUtil {

    private RectangleUtil() {
    }

    /** Stores the union of a and b in dest, which may be a or b. A rectangle of negative width or
     height adds nothing. */
    public static void union(Rectangle a, Rectangle b, Rectangle dest) {
        // a.union(b) builds a new rectangle before dest is written, so dest may be a or b.
        dest.setBounds(a.union(b));
    }
}
