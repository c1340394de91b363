package ui.graph;

import java.util.List;

/** A cursor over a list of nodes. */
public class NodeIterator extends FigureIterator {

    public NodeIterator(List nodes) {
        super(nodes);
    }

    /**
     * Throws ClassCastException if the list holds anything but nodes.
     */
    public Node current() {
        return (Node) super.current();
    }
}
