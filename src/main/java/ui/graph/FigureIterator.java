package ui.graph;

import java.util.List;

/** A cursor over a list of figures: hasNext tells whether current has an item. */
public class FigureIterator {
    private final List items;

    private int index;

    FigureIterator(List items) {
        this.items = items;
    }

    public boolean hasNext() {
        return index < items.size();
    }

    /**
     * Does not move the cursor. Throws IndexOutOfBoundsException when hasNext is false.
     */
    public Object current() {
        return items.get(index);
    }

    public void advance() {
        index++;
    }
}
