/*
 * Checks SelectionState, which selects either nodes or edges of one graph. A model of one kind
 * ignores items of the other kind, can replace instead of add, rejects null and items from another
 * graph, and gives read-only iterators. Once installed, it drops items that the graph removes,
 * until it is uninstalled. NewNodeFilter's test of edges against a set of nodes is checked too,
 * and so are ColorFadeAction's fade and restore of a ColorHolder.
 */
package ui.overview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ui.graph.Edge;
import ui.graph.Graph;
import ui.graph.Node;

class SelectionTest {
    final Graph graph = new Graph();
    final Node a = graph.createNode(0, 0, 10, 10), b = graph.createNode(20, 0, 10, 10), c = graph.createNode(40, 0, 10, 10);
    final Edge ab = graph.createEdge(a, b), bc = graph.createEdge(b, c);
    /**
     * The two models share the same graph, one for each kind.
     */
    final SelectionState nodes = model(SelectionState.NODE_TYPE, graph), edges = model(SelectionState.EDGE_TYPE, graph);

    /**
     * The model takes its graph from getGraph, so each model is an anonymous subclass bound to the
     * given graph; ViewInputTest reuses this.
     */
    static SelectionState model(byte type, Graph graph) {
        return new SelectionState(type) {
            public Graph getGraph() {
                return graph;
            }
        };
    }

    /**
     * The raw Iterator lets one helper collect both node and edge iterators into a set.
     */
    static Set<Object> items(Iterator it) {
        Set<Object> items = new HashSet<>();
        it.forEachRemaining(items::add);
        return items;
    }

    @Test
    void modelHoldsItsKindAddsOrReplacesAndRejectsForeignItems() {
        // The type byte 3 is rejected when the model is built.
        assertThrows(IllegalArgumentException.class, () -> model((byte) 3, graph));
        nodes.addNode(a);
        nodes.addNode(b);
        nodes.addEdge(ab);
        edges.addNode(a);
        edges.addEdge(ab);
        assertEquals(Set.of(a, b), items(nodes.nodeIterator()));
        // An item of the other kind is silently ignored: the node model holds no edges and the
        // edge model holds no nodes.
        assertFalse(nodes.edgeIterator().hasNext() || edges.nodeIterator().hasNext() || nodes.containsEdge(ab));
        assertTrue(edges.containsEdge(ab));

        // In replace mode an add clears the earlier selection, so only c remains.
        nodes.setReplaceMode(true);
        nodes.addNode(c);
        assertEquals(Set.of(c), items(nodes.nodeIterator()));
        nodes.removeNode(c);
        assertFalse(nodes.containsNode(c));

        assertThrows(IllegalArgumentException.class, () -> nodes.addNode(null));
        // A node from another graph is refused.
        assertThrows(IllegalArgumentException.class, () -> nodes.addNode(new Graph().createNode(0, 0, 1, 1)));
        // An edge from another graph is refused even though its end nodes belong to this graph.
        assertThrows(IllegalArgumentException.class, () -> edges.addEdge(new Graph().createEdge(a, b)));
        Iterator it = edges.edgeIterator();
        it.next();
        // The selection cannot be changed through its iterators.
        assertThrows(UnsupportedOperationException.class, it::remove);
    }

    @Test
    void installedModelDropsWhatTheGraphRemoves() {
        nodes.addNode(b);
        nodes.addNode(c);
        edges.addEdge(ab);
        edges.addEdge(bc);
        nodes.install();
        edges.install();
        // Removing b drops it from the node model, and both ab and bc, its edges, leave the edge
        // model too.
        graph.removeNode(b);
        assertEquals(Set.of(c), items(nodes.nodeIterator()));
        assertFalse(edges.edgeIterator().hasNext());

        nodes.uninstall();
        graph.removeNode(c);
        // Once uninstalled, the model keeps c even after the graph removed it.
        assertTrue(nodes.containsNode(c));
    }

    @Test
    void newNodeFilterPassesEdgesBetweenOldNodes() {
        // The set given to the filter holds only c.
        NewNodeFilter filter = new NewNodeFilter(new GraphDiffer(), new HashSet(Set.of(c)));
        // ab joins a and b, neither of which is in the set, so it passes.
        assertTrue(filter.getBool(ab));
        // bc touches c, so it fails.
        assertFalse(filter.getBool(bc));
        // Only edges are accepted, and a node fails its cast.
        assertThrows(ClassCastException.class, () -> filter.getBool(a));
    }

    @Test
    void fadeClearsTheAlphaAndRestoreBringsTheColourBack() {
        Color colour = new Color(10, 20, 30, 200);
        ColorHolder holder = new ColorHolder(colour);
        ColorFadeAction fade = new ColorFadeAction(new ColorTheme(), holder);
        fade.fadeOut();
        // A second fadeOut still leaves alpha at 0, and restore afterwards brings back alpha 200,
        // so the colour kept for restoring is the original and not the faded one.
        fade.fadeOut();
        assertEquals(new Color(10, 20, 30, 0), holder.getColor());
        assertTrue(holder.changed);
        // The flag is reset so that the next check shows restore raises it again by itself.
        holder.changed = false;
        fade.restore();
        assertEquals(colour, holder.getColor());
        assertTrue(holder.changed);
    }
}
