package ui.overview;

import ui.graph.Edge;
import ui.graph.Node;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Base class for a model that holds either the selected nodes or the selected
 edges of a graph. */
public abstract class SelectionState extends FigureBase {
    /** Type values: NODE_TYPE for a model of nodes, EDGE_TYPE for a model of edges.
     The type is fixed at construction. */

    public final static byte NODE_TYPE = 1;
    public final static byte EDGE_TYPE = 2;
    final byte type;
    boolean replaceMode;
    final Set selectedItems;
    int limit;
    GraphListener listener;

    /** Constructs a SelectionState.
     @param type Can be either NODE_TYPE or EDGE_TYPE. */
    protected SelectionState(byte type) {
        // Any other value is rejected, so the type is always one of the two constants.
        if (type != NODE_TYPE && type != EDGE_TYPE) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }

        this.type = type;
        // One set serves both types; the type decides whether it holds nodes or edges, never both.
        this.selectedItems = new HashSet();
        // Default delay for DelayedMotionHandler, which reads it once when it is created. A later
        // setLimit does not affect handlers made earlier.
        limit = 100;
    }

    /** Returns the type of the SelectionState.
     @return Can be either NODE_TYPE or EDGE_TYPE. */
    public byte getType() {
        return type;
    }

    /** Returns whether adding an item first clears the model.
     @return true if each add replaces the current contents. */
    public boolean isReplaceMode() {
        return replaceMode;
    }

    /** Sets whether adding an item first clears the model.
     @param replaceMode true if each add replaces the current contents.*/
    public void setReplaceMode(boolean replaceMode) {
        this.replaceMode = replaceMode;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Adds the specified edge to the model of selected edges. This has no effect if you use the
     NODE_TYPE.
     @param edge must not be <code>null</code> and must live in the same graph as
     the model graph of this SelectionState.
     @throws IllegalArgumentException if the edge equals null or if the edge does no live
     in the same graph.
     @see #getType()
     @see #removeEdge(Edge)
     @see #containsEdge(Edge) */
    public void addEdge(Edge edge) {
        // On a node model the edge is silently ignored rather than rejected.
        if (EDGE_TYPE!= type)
            return;

        if ((edge == null) || (edge.getGraph() != getGraph()))
            throw new IllegalArgumentException((edge == null) ? "null" : "edge not in model graph");

        // In replace mode the set holds at most one item: the last one added.
        if (replaceMode)
            selectedItems.clear();

        // Adding an edge that is already selected leaves the set unchanged.
        selectedItems.add(edge);
    }

    /** Removes an edge from the model. */
    public void removeEdge(Edge edge) {
        if (EDGE_TYPE== type)
            selectedItems.remove(edge);
    }

    /** Returns whether the specified edge is selected.
     @see #getType() */
    public boolean containsEdge(Edge edge) {
        if (EDGE_TYPE!= type)
            return false;

        return selectedItems.contains(edge);
    }

    /** Clears the model if it contains edge data.
     @see #getType() */
    public void clearEdges() {
        if (EDGE_TYPE== type)
            selectedItems.clear();
    }

    /** Returns a read-only iterator over the edges of the model. The order
     of iteration is arbitrary.
     @see #getType() */
    public Iterator edgeIterator() {
        if (EDGE_TYPE== type)
            return Collections.unmodifiableCollection(selectedItems).iterator();

        return Collections.EMPTY_LIST.iterator();
    }

    /** Adds the specified node to the model of selected nodes. This has no effect if
     you use the EDGE_TYPE.
     @param node must not be <code>null</code> and must live in the same graph as
     the model graph of this SelectionState.
     @throws IllegalArgumentException if the node equals null or if the node does not live
     in the same graph.
     @see #getType()
     @see #removeNode(Node)
     @see #containsNode(Node) */
    public void addNode(Node node) {
        // On an edge model the node is silently ignored rather than rejected.
        if (NODE_TYPE != type)
            return;

        if ((node == null) || (node.getGraph() != getGraph()))
            throw new IllegalArgumentException((node == null) ? "null" : "node not in model graph");

        // Same replace rule as addEdge: at most one node when replaceMode is true.
        if (replaceMode)
            selectedItems.clear();

        selectedItems.add(node);
    }

    /** Removes a node from the model. */
    public void removeNode(Node node) {
        if (NODE_TYPE== type)
            selectedItems.remove(node);
    }

    /** Returns whether the specified node is selected.
     @see #getType() */
    public boolean containsNode(Node node) {
        if (NODE_TYPE != type)
            return false;

        return selectedItems.contains(node);
    }

    /** Clears the model if it contains nodes data.
     @see #getType() */
    public void clearNodes() {
        if (NODE_TYPE== type)
            selectedItems.clear();

    }

    /** Returns a read-only iterator over the nodes of the model. The order
     of iteration is arbitrary.
     @see #getType() */
    public Iterator nodeIterator() {
        if (NODE_TYPE== type)
            return Collections.unmodifiableCollection(selectedItems).iterator();

        return Collections.EMPTY_LIST.iterator();
    }

    /** Installs this model as a GraphListener for the associated view's graph. */
    public void install() {
        // The listener is created once and then reused. uninstall keeps it, so a later install
        // adds the same instance again.
        if (listener == null)
            listener = createListener();

        getGraph().addGraphListener(listener);
    }

    /** Removes the installed GraphEvent listener from the model graph.*/
    public void uninstall() {
        // Calling this before install does nothing.
        if (listener != null)
            getGraph().removeGraphListener(listener);
    }

    protected GraphListener createListener() {
        return new ModelListener(this);
    }

    public InputHandler createInputHandler() {
        return new DelayedMotionHandler(this);
    }
}
