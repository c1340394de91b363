/*
 * Clears the ZoomController's dragging flag whenever a mouse button is released; entering the
 * component does nothing.
 */
package ui.overview;

import java.awt.event.MouseEvent;

class ReleaseMouseHandler extends InputHandler {
    private final ZoomController controller;

    ReleaseMouseHandler(ZoomController controller, NavigationMode navMode) {
        super(navMode);
        this.controller = controller;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        // A release ends the drag.
        controller.setDragging(false);
    }
}
