/*
 * Keeps figures in insertion order, duplicates and null included. Each iterator walks the live
 * list, so a figure added afterwards is also visited.
 */
package ui.graph;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of figures. */
public class CompositeFigureBase {
    private final List figures = new ArrayList();

    public void addFigure(Object figure) {
        figures.add(figure);
    }

    public FigureIterator iterator() {
        return new FigureIterator(figures);
    }

    public boolean isEmpty() {
        return figures.isEmpty();
    }
}
