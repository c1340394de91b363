package ui.overview;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/** A named tool of a view that the mouse drags a box with. It takes the mouse only while
 active; a released box goes to selectionBoxAction in world coordinates, constrained when Shift
 is held. */
public abstract class ZoomTool extends InputHandler {
    private String name;

    private Point start;

    /**
     * Starts disabled, so the tool takes no mouse input until activate(true) is called.
     */
    public ZoomTool() {
        setEnabled(false);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void activate(boolean activated) {
        setEnabled(activated);
    }

    public void mousePressed(MouseEvent e) {
        start = e.getPoint();
    }

    public void mouseReleased(MouseEvent e) {
        Rectangle box = new Rectangle();
        // setFrameFromDiagonal orders the corners, so a box dragged up or left still gets a
        // non-negative width and height.
        box.setFrameFromDiagonal(view.toWorld(start), view.toWorld(e.getPoint()));
        selectionBoxAction(box, e.isShiftDown());
    }

    protected abstract void selectionBoxAction(Rectangle viewBox, boolean constrained);
}
