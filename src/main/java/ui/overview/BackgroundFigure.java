package ui.overview;

/** The bottom layer of a root figure. */
class BackgroundFigure {
}
