package ui.graph;

/** An edge of a graph, from its source node to its target node. */
public class Edge {
    private final Graph graph;

    private final Node source;

    private final Node target;

    /**
     * Package-private: edges are made by Graph.createEdge, which also records them.
     */
    Edge(Graph graph, Node source, Node target) {
        this.graph = graph;
        this.source = source;
        this.target = target;
    }

    public Graph getGraph() {
        return graph;
    }

    public Node getSource() {
        return source;
    }

    public Node getTarget() {
        return target;
    }
}
