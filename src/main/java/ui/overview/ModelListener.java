package ui.overview;

import ui.graph.Edge;
import ui.graph.Node;

/** Drops the nodes and edges removed from the graph from a selection model. */
class ModelListener implements GraphListener {
    /**
     * The selection kept in step with the graph's removals.
     */
    private final SelectionState model;

    /**
     * Every removal is passed on. A model of the other type ignores the call.
     */
    ModelListener(SelectionState model) {
        this.model = model;
    }

    public void nodeRemoved(Node node) {
        model.removeNode(node);
    }

    public void edgeRemoved(Edge edge) {
        model.removeEdge(edge);
    }
}
