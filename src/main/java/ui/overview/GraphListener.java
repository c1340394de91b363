package ui.overview;

import ui.graph.Edge;
import ui.graph.Node;

/** Told by a graph of each node and edge removed from it. */
public interface GraphListener {

    /**
     * Called once per removed node. ModelListener drops the node from its selection.
     */
    public void nodeRemoved(Node node);

    public void edgeRemoved(Edge edge);
}
