package ui.graph;

import ui.geom.BoxInt;
import ui.overview.GraphListener;
import ui.overview.NodeFigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Nodes, the edges between them and the figure of each node; tells its listeners of removals. */
public class Graph {
    private final List nodes = new ArrayList();

    private final List edges = new ArrayList();

    /**
     * Keyed by node. Node does not override equals, so lookups match by identity.
     */
    private final Map figures = new HashMap();

    private final List listeners = new ArrayList();

    /** Creates a node whose figure is the box at (x, y) of the given size. */
    public Node createNode(int x, int y, int width, int height) {
        Node node = new Node(this);
        nodes.add(node);
        // The figure's box is the node's position and size at creation.
        figures.put(node, new NodeFigure(new BoxInt(x, y, width, height)));
        return node;
    }

    public Edge createEdge(Node source, Node target) {
        Edge edge = new Edge(this, source, target);
        edges.add(edge);
        return edge;
    }

    /** Removes the node and, before it, the edges at it. */
    public void removeNode(Node node) {
        // Walks a copy because removeEdge changes edges. Walking the live list would throw
        // ConcurrentModificationException.
        for (Iterator it = new ArrayList(edges).iterator(); it.hasNext();) {
            Edge edge = (Edge) it.next();
            if (edge.getSource() == node || edge.getTarget() == node)
                removeEdge(edge);
        }
        // Listeners hear edgeRemoved for each attached edge before nodeRemoved.
        nodes.remove(node);
        figures.remove(node);
        // Listeners must not add or remove listeners in a callback, since the live list is being
        // walked.
        for (Iterator it = listeners.iterator(); it.hasNext();)
            ((GraphListener) it.next()).nodeRemoved(node);
    }

    public void removeEdge(Edge edge) {
        // Listeners are told even when the edge was not in the list.
        edges.remove(edge);
        for (Iterator it = listeners.iterator(); it.hasNext();)
            ((GraphListener) it.next()).edgeRemoved(edge);
    }

    public NodeFigure figureFor(Node node) {
        return (NodeFigure) figures.get(node);
    }

    public NodeIterator nodeIterator() {
        return new NodeIterator(nodes);
    }

    /**
     * Live iterator: changing edges while using it throws ConcurrentModificationException on the
     * next call.
     */
    public Iterator edgeIterator() {
        return edges.iterator();
    }

    public void addGraphListener(GraphListener listener) {
        listeners.add(listener);
    }

    public void removeGraphListener(GraphListener listener) {
        listeners.remove(listener);
    }
}
