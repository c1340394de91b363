package ui.overview;

/** The text a shape is laid out around. */
public class TextModel {
}
