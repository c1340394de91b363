/*
 * Records each mouse position and restarts a one-shot Swing timer, so TimerAction runs only after
 * the mouse has been still for the owner's limit, in milliseconds.
 */
package ui.overview;

import ui.geom.PointCoord;

import javax.swing.Timer;

class DelayedMotionHandler extends InputHandler {

    private final Timer timer;

    private final SelectionState owner;

    private PointCoord lastPoint;

    DelayedMotionHandler(SelectionState owner) {
        this.owner = owner;

        // The delay is read from getLimit only here (SelectionState starts it at 100), so a later
        // setLimit does not change this timer.
        timer = new Timer(owner.getLimit(), new TimerAction(this));
        timer.setRepeats(false);
    }

    // Remembers the last mouse position and restarts the one-shot delay timer.
    public void mouseMoved(double worldX, double worldY) {
        super.mouseMoved(worldX, worldY);
        lastPoint = new PointCoord(worldX, worldY);
        timer.restart();
    }
}
