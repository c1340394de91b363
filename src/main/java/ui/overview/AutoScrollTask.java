package ui.overview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/** A tick of auto-scrolling: asks the handler's autoscroller to scroll toward the drag point. */
class AutoScrollTask implements ActionListener {
    private final AutoScrollMouseHandler handler;

    int dx;

    int dy;

    MouseEvent event;

    AutoScrollTask(AutoScrollMouseHandler handler) {
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        // event must be set before the first tick, or getPoint throws NullPointerException.
        handler.getAutoscroller().autoscroll(event.getPoint());
    }
}
