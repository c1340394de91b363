/*
 * On every caret movement, calls revalidate on the text area given at construction, so Swing
 * queues a new layout of that component.
 */
package ui.overview;

import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** Revalidates the editor whenever its caret moves.*/
class CaretRevalidator implements CaretListener {
    private final ZoomController controller;

    private final JTextArea editor;

    CaretRevalidator(ZoomController controller, JTextArea editor) {
        this.controller = controller;
        this.editor = editor;
    }

    public void caretUpdate(CaretEvent e) {
        editor.revalidate();
    }
}
