/*
 * Boolean data provider over edges that answers true only when neither endpoint is in the given
 * set of new nodes.
 */
package ui.overview;

import ui.data.DataProviderAdapter;
import ui.graph.Edge;

import java.util.HashSet;

class NewNodeFilter extends DataProviderAdapter {
    private final HashSet newNodes;

    private final GraphDiffer differ;

    NewNodeFilter(GraphDiffer differ, HashSet newNodes) {
        this.differ = differ;
        this.newNodes = newNodes;
    }

    public boolean getBool(Object key) {
        // Keys must be Edge instances, or the cast throws ClassCastException. For example, an edge
        // whose target is new yields false.
        Edge e = (Edge) key;

        return !newNodes.contains(e.getSource())
                && !newNodes.contains(e.getTarget());
    }
}
