/*
 * Holds stroke constants for figures; the private constructor prevents instances.
 */
package ui.overview;

import java.awt.BasicStroke;
import java.awt.Stroke;

/** Strokes the figures share. */
final class StrokeStyles {

    private StrokeStyles() {
    }

    static final Stroke OUTLINE = new BasicStroke(1.0F);
}
