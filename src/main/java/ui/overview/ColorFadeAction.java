/*
 * Fades a ColorHolder's color to full transparency and back. The constructor snapshots the
 * holder's current color. fadeOut sets the same red, green and blue with alpha 0, restore puts the
 * snapshot back, and both mark the holder changed.
 */
package ui.overview;

import java.awt.Color;

class ColorFadeAction implements Fadeable {

    private final Color originalColor;

    private final ColorTheme theme;

    private final ColorHolder holder;

    ColorFadeAction(ColorTheme theme, ColorHolder holder) {

        this.theme = theme;
        this.holder = holder;

        // The snapshot is taken once, so restore overwrites any color set on the holder after
        // construction.
        originalColor = holder.getColor();
    }

    /** Makes the holder's color fully transparent. */
    public void fadeOut() {
        holder.setColor(new Color(originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(),
                0));
        holder.setChanged(true);
    }

    /** Restores the holder's original color. */
    public void restore() {
        holder.setColor(originalColor);
        holder.setChanged(true);
    }
}
