package ui.overview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/** A mouse handler of a view. While enabled it takes the mouse events of the view's viewport;
 moves are passed on in world coordinates. */
public class InputHandler extends MouseAdapter {
    /** The view the handler is added to. */
    protected ZoomController view;

    /**
     * While false, process returns at once and no event reaches the handler.
     */
    private boolean enabled = true;

    private NavigationMode navigationMode;

    public InputHandler() {
    }

    public InputHandler(NavigationMode navigationMode) {
        this.navigationMode = navigationMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Hook for pointer moves in world coordinates. The default does nothing.
     */
    public void mouseMoved(double worldX, double worldY) {
    }

    /**
     * Called by the viewport for each mouse event after its own listeners ran. Only moves are
     * converted to world coordinates, which needs view to be set, as addInputHandler does. Other
     * events go to the MouseAdapter methods unchanged, and IDs not listed are ignored.
     */
    void process(MouseEvent e) {
        if (!enabled)
            return;

        switch (e.getID()) {
            case MouseEvent.MOUSE_MOVED:
                Point2D p = view.toWorld(e.getPoint());
                mouseMoved(p.getX(), p.getY());
                break;
            case MouseEvent.MOUSE_DRAGGED:
                mouseDragged(e);
                break;
            case MouseEvent.MOUSE_PRESSED:
                mousePressed(e);
                break;
            case MouseEvent.MOUSE_RELEASED:
                mouseReleased(e);
                break;
            case MouseEvent.MOUSE_CLICKED:
                mouseClicked(e);
                break;
            case MouseEvent.MOUSE_ENTERED:
                mouseEntered(e);
                break;
            case MouseEvent.MOUSE_EXITED:
                mouseExited(e);
                break;
        }
    }
}
