package ui.overview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Runs once the pointer has rested for the handler's delay: the view is painted anew. */
class TimerAction implements ActionListener {
    private final DelayedMotionHandler handler;

    TimerAction(DelayedMotionHandler handler) {
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        // Repaints the handler's view, which is set only once the handler has been added to a
        // controller.
        handler.view.refresh();
    }
}
