package ui.overview;

/** The top layer of a root figure. */
class ForegroundFigure {
}
