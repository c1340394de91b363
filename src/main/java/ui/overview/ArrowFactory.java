package ui.overview;

/** Makes arrow icons; each icon keeps the factory that made it. */
class ArrowFactory {
}
