package ui.graph;

/** A node of a graph. */
public class Node {
    private final Graph graph;

    /**
     * Package-private: nodes are made by Graph.createNode, which records them and their figure.
     */
    Node(Graph graph) {
        this.graph = graph;
    }

    public Graph getGraph() {
        return graph;
    }
}
