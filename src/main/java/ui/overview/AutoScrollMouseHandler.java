/*
 * Turns mouse drags near the edges of the view into repeated scroll steps. mouseDragged measures
 * how far the pointer lies past the autoscroll insets and hands that offset to startAutoScroll.
 * startAutoScroll stores the offset in a shared AutoScrollTask and runs a Swing timer that fires
 * the task. Exits, clicks, presses and releases pass a zero offset, which stops the timer.
 */
package ui.overview;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.dnd.Autoscroll;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

public class AutoScrollMouseHandler extends InputHandler {

    private Timer autoScrollTimer;

    private AutoScrollTask autoScrollTask;

    private static boolean autoScrollEnabled = false;

    public AutoScrollMouseHandler() {
        super();

        setEnabled(false);
        autoScrollTask = new AutoScrollTask(this);
    }

    /**
     * The viewport is cast to Autoscroll, so it must implement that interface or this throws
     * ClassCastException.
     */
    Autoscroll getAutoscroller() {
        return (Autoscroll) view.getViewport();
    }

    public void dispose() {
        if (view != null) {
            view = null;
            autoScrollTask = null;
        }

        if (autoScrollTimer != null) {
            autoScrollTimer.stop();
            autoScrollTimer = null;
        }
    }

    public void startAutoScroll(int dx, int dy, MouseEvent mev) {
        // A null task means dispose has run, so later drags are ignored.
        if (autoScrollTask == null ) {
            return;
        }

        boolean doScroll = ((dx != 0) || (dy != 0));

        // The offset and event are written even when both components are zero, so the task always
        // holds the latest values.
        autoScrollTask.dx = dx;
        autoScrollTask.dy = dy;
        autoScrollTask.event = mev;

        if (doScroll) {
            // The timer is created on the first nonzero offset: it fires after 200 ms, then every
            // 100 ms, with coalescing off so each tick runs the task.
            if (autoScrollTimer == null) {
                autoScrollTimer = new Timer(100, autoScrollTask);
                autoScrollTimer.setCoalesce(false);
                autoScrollTimer.setInitialDelay(200);
            }
            // A running timer is left alone, so further drag events only update the offset and
            // don't reset the 200 ms initial delay.
            if (autoScrollTimer.isRunning())
                return;
            autoScrollTimer.restart();
        } else {
            if ((autoScrollTimer != null) && autoScrollTimer.isRunning())
                autoScrollTimer.stop();
        }
    }

    public void mouseExited(MouseEvent mev) {
        startAutoScroll(0, 0, null);
    }

    public void mouseClicked(MouseEvent mev) {
        startAutoScroll(0, 0, null);
    }

    public void mousePressed(MouseEvent mev) {
        startAutoScroll(0, 0, null);
    }

    public void mouseReleased(MouseEvent mev) {
        startAutoScroll(0, 0, null);
    }

    public void mouseDragged(MouseEvent mev) {
        int x = mev.getX();
        int y = mev.getY();

        Dimension dim = view.getViewSize();

        int dy = 0;
        int dx = 0;

        Insets insets = getAutoscroller().getAutoscrollInsets();

        // The offset is negative past the left or top inset and positive past the right or bottom
        // one. For example, with a left inset of 10 and x = 4, dx is -6. With width 200, right
        // inset 10 and x = 195, dx is 5.
        if (x < insets.left) {
            dx = x - insets.left;
        } else if (x > dim.width - insets.right) {
            dx = x - (dim.width - insets.right);
        }

        if (y < insets.top) {
            dy = y - insets.top;
        } else if (y > dim.height - insets.bottom) {
            dy = y - (dim.height - insets.bottom);
        }

        startAutoScroll(dx, dy, mev);
    }

    /**
     * The flag is static, so every instance shares it; the setter returns the value it stored.
     */
    static boolean isAutoScrollEnabled() {
        return autoScrollEnabled;
    }

    static boolean setAutoScrollEnabled(boolean b) {
        return autoScrollEnabled = b;
    }
}
