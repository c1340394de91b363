package ui.overview;

import ui.graph.Graph;

/** Base of the parts bound to one graph; a subclass tells which. */
public abstract class FigureBase {

    /**
     * SelectionState compares an added item's graph with this one by identity.
     */
    public abstract Graph getGraph();
}
