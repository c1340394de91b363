package ui.overview;

import java.awt.Color;

/** A colour and whether it changed since it was last painted. */
class ColorHolder {
    private Color color;

    /**
     * setColor leaves this flag alone, so callers set it themselves.
     */
    boolean changed;

    ColorHolder(Color color) {
        this.color = color;
    }

    Color getColor() {
        return color;
    }

    void setColor(Color color) {
        this.color = color;
    }

    void setChanged(boolean changed) {
        this.changed = changed;
    }
}
