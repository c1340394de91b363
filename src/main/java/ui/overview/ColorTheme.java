package ui.overview;

/** The colours a view is painted in. */
class ColorTheme {
}
