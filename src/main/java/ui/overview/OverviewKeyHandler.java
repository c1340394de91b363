package ui.overview;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;

class OverviewKeyHandler implements KeyListener {

    private final OverviewPanel overview;

    OverviewKeyHandler(OverviewPanel overview) {
        this.overview = overview;
    }

    /** Invoked when a key has been typed. See the class description for KeyEvent for a definition of a key typed event. */
    public void keyTyped(KeyEvent e) {
    }

    /** Invoked when a key has been released. See the class description for KeyEvent for a definition of a key released event. */
    public void keyReleased(KeyEvent e) {
    }

    /** Invoked when a key has been pressed. See the class description for KeyEvent for a definition of a key pressed event. */
    public void keyPressed(KeyEvent e) {

        // Navigation runs only if the client property is exactly Boolean.TRUE. If it is missing or
        // any other value, every key is ignored.
        if (!Boolean.TRUE.equals(overview
                .getClientProperty("Overview.AllowKeyboardNavigation")))
            return;

        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                // Arrow keys move the center by half the viewport, divided by the zoom to get
                // world units. For example, width 800 at zoom 2 moves it 200.
                Point2D pt = overview.zoomController.getCenter();
                overview.centerAt(pt.getX()
                        - overview.zoomController.getViewport().getWidth()
                        * 0.5 / overview.zoomController.getZoom(), pt.getY(),
                        0.5);
                break;

            case KeyEvent.VK_RIGHT:
                pt = overview.zoomController.getCenter();
                overview.centerAt(pt.getX()
                        + overview.zoomController.getViewport().getWidth()
                        * 0.5 / overview.zoomController.getZoom(), pt.getY(),
                        0.5);
                break;

            case KeyEvent.VK_UP:
                pt = overview.zoomController.getCenter();
                overview.centerAt(pt.getX(), pt.getY()
                        - overview.zoomController.getViewport().getHeight()
                        * 0.5 / overview.zoomController.getZoom(), 0.5);
                break;

            case KeyEvent.VK_DOWN:
                pt = overview.zoomController.getCenter();
                overview.centerAt(pt.getX(), pt.getY()
                        + overview.zoomController.getViewport().getHeight()
                        * 0.5 / overview.zoomController.getZoom(), 0.5);
                break;

            // Keypad minus divides the zoom by 1.25 and keypad plus multiplies it by 1.25. For
            // example, 1.0 becomes 0.8 or 1.25. refresh follows each change.
            case KeyEvent.VK_SUBTRACT:
                overview.zoomController
                        .setZoom(overview.zoomController.getZoom() / 1.25);
                overview.zoomController.refresh();
                break;

            case KeyEvent.VK_ADD:
                overview.zoomController
                        .setZoom(overview.zoomController.getZoom() * 1.25);
                overview.zoomController.refresh();
                break;

            default:
                return;
        }
    }
}
