package ui.overview;

/** Compares two states of a graph. */
class GraphDiffer {
}
