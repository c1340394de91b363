package ui.overview;

import java.awt.font.FontRenderContext;

/** Lays out and hit-tests a shape for a given text model. */
public interface DrawableTarget {

    /** Layout of the shape given the specified TextModel and the current FontRenderContext. */
    public void layoutShape(TextModel textModel, FontRenderContext frc);

    /** Returns if the specified point lies inside the shape. */
    public boolean containsPoint(TextModel textModel, double px, double py);


}
