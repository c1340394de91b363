package ui.overview;

/** A way of moving about a view. */
class NavigationMode {
}
