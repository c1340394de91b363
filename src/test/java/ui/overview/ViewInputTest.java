/*
 * Checks how input handlers on ZoomController's viewport change the view. The cases are
 * auto-scroll while dragging near the edge, revalidation when the caret moves, a delayed refresh
 * for a resting pointer, keyboard pan and zoom on OverviewPanel, and the zoom-area tool. Mouse
 * events are dispatched on the event dispatch thread with invokeAndWait, so each send returns only
 * after the handlers have run. Timer-driven effects are read after sleeping, again on that thread.
 */
package ui.overview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ui.graph.Graph;

class ViewInputTest {
    final Graph graph = new Graph();

    {
        // The two nodes give the graph a world extent from (0, 0) to (140, 70).
        graph.createNode(0, 0, 40, 20);
        graph.createNode(100, 50, 40, 20);
    }

    /**
     * The viewport needs a size for the edge zones and the fitting of a zoom box to mean anything.
     */
    static ZoomController sized(ZoomController view, int width, int height) {
        view.getViewport().setSize(width, height);
        return view;
    }

    static void send(ZoomController view, int id, int x, int y) throws Exception {
        JComponent viewport = view.getViewport();
        // The event carries no modifiers, one click and no popup trigger.
        onEdt(() -> viewport.dispatchEvent(new MouseEvent(viewport, id, 0, 0, x, y, 1, false)));
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    void dragPastTheInsetScrollsUntilRelease() throws Exception {
        ZoomController view = sized(new ZoomController(graph), 500, 400);
        AutoScrollMouseHandler handler = new AutoScrollMouseHandler();
        view.addInputHandler(handler);
        handler.setEnabled(true);
        send(view, MouseEvent.MOUSE_DRAGGED, 490, 200);
        // 450 ms allows ticks at about 200, 300 and 400 ms, so at least two steps of 10 are
        // expected even on a slow machine.
        Thread.sleep(450);
        send(view, MouseEvent.MOUSE_RELEASED, 490, 200);
        Point2D scrolled = view.getCenter();
        // 10 past the right inset: the first tick comes after 200 ms, then one each 100 ms.
        assertTrue(scrolled.getX() >= 20 && scrolled.getX() % 10 == 0, "x " + scrolled.getX());
        // Only the right edge was crossed, so y does not scroll.
        assertEquals(0, scrolled.getY());
        // Another 250 ms covers two more tick periods, and the unchanged centre shows that the
        // release stopped the timer.
        Thread.sleep(250);
        onEdt(() -> assertEquals(scrolled, view.getCenter()));
    }

    @Test
    void caretMoveRevalidatesTheEditor() throws Exception {
        JTextArea editor = new JTextArea("abc");
        // The editor is given a parent because JComponent.revalidate returns early for a component
        // that has none.
        new JPanel().add(editor);
        editor.addCaretListener(new CaretRevalidator(new ZoomController(graph), editor));
        List<JComponent> invalid = new ArrayList<>();
        // This repaint manager records revalidation requests instead of scheduling them.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addInvalidComponent(JComponent c) {
                invalid.add(c);
            }
        });
        try {
            onEdt(() -> editor.setCaretPosition(2));
        } finally {
            // Setting null puts back a default manager, so later tests are not affected.
            RepaintManager.setCurrentManager(null);
        }
        // Moving the caret asked for exactly one revalidation, of the editor.
        assertEquals(List.of(editor), invalid);
    }

    @Test
    void restingPointerRefreshesOnceAfterTheDelay() throws Exception {
        AtomicInteger refreshes = new AtomicInteger();
        ZoomController view = sized(new ZoomController(graph) {
            public void refresh() {
                refreshes.incrementAndGet();
            }
        }, 500, 400);
        SelectionState model = SelectionTest.model(SelectionState.NODE_TYPE, graph);
        // With the model's limit set to 200, two moves lead to no refresh at first and to exactly
        // one after 500 ms.
        model.setLimit(200);
        view.addInputHandler(model.createInputHandler());
        send(view, MouseEvent.MOUSE_MOVED, 10, 10);
        send(view, MouseEvent.MOUSE_MOVED, 12, 12);
        // Right after the moves no refresh has happened yet.
        assertEquals(0, refreshes.get());
        Thread.sleep(500);
        // The count is read on the event dispatch thread, where the timer fires.
        onEdt(() -> assertEquals(1, refreshes.get()));
    }

    @Test
    void keysPanAndZoomOnlyWhenAllowed() {
        ZoomController view = sized(new ZoomController(graph), 800, 600);
        // The zoom starts at 2 so that the zoom keys start from a known value.
        view.setZoom(2);
        OverviewPanel panel = new OverviewPanel(view);
        // The panel's first key listener is called directly, so focus and the event queue play no
        // part.
        KeyListener keys = panel.getKeyListeners()[0];
        int[] codes = {KeyEvent.VK_LEFT, KeyEvent.VK_DOWN, 107, 109, 107};
        keys.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
        // Without the client property the left key does not move the centre.
        assertEquals(new Point2D.Double(0, 0), view.getCenter());

        panel.putClientProperty("Overview.AllowKeyboardNavigation", Boolean.TRUE);
        for (int code : codes)
            keys.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
        // With a viewport of 800 by 600, one left and one down press leave the centre at (-200,
        // 150).
        assertEquals(new Point2D.Double(-200, 150), view.getCenter());
        // The three zoom key presses leave the zoom at 2.5.
        assertEquals(2.5, view.getZoom());
    }

    @Test
    void areaToolZoomsToTheDraggedBox() throws Exception {
        ZoomController view = sized(new ZoomController(graph), 400, 300);
        ZoomAreaTool tool = new ZoomAreaTool();
        Cursor crosshair = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        tool.setZoomCursor(crosshair);
        view.addInputHandler(tool);
        tool.activate(true);
        // Activating the tool shows the cursor it was given.
        assertEquals(crosshair, view.getCursor());

        // View (200, 150) to (300, 200) is world (0, 0) to (100, 50).
        send(view, MouseEvent.MOUSE_PRESSED, 200, 150);
        send(view, MouseEvent.MOUSE_RELEASED, 300, 200);
        // Fitting the 100 by 50 box into 400 by 300 takes the smaller ratio, 400/100 = 4 against
        // 300/50 = 6, and the centre moves to the box's middle.
        assertEquals(4, view.getZoom());
        assertEquals(new Point2D.Double(50, 25), view.getCenter());

        // A click is a box of no size: it is widened to 20 pixels around the point.
        send(view, MouseEvent.MOUSE_PRESSED, 200, 150);
        send(view, MouseEvent.MOUSE_RELEASED, 200, 150);
        // At zoom 4 the 20-pixel box is 5 world units, and fitting it gives 4 times the smaller of
        // 400/20 and 300/20, which is 60; the clicked point (50, 25) stays the centre.
        assertEquals(60, view.getZoom());
        assertEquals(new Point2D.Double(50, 25), view.getCenter());

        // With Shift held, a box beside the graph leaves the centre at the graph's nearest edge.
        view.zoomAt(1, new Point2D.Double(0, 0), false);
        // The press goes through send, but the release is built by hand so that it carries the
        // Shift mask.
        send(view, MouseEvent.MOUSE_PRESSED, 0, 0);
        JComponent viewport = view.getViewport();
        onEdt(() -> viewport.dispatchEvent(
                new MouseEvent(viewport, MouseEvent.MOUSE_RELEASED, 0, InputEvent.SHIFT_DOWN_MASK, 100, 50, 1, false)));
        // The box is again 100 by 50 pixels, so the zoom is 4 once more.
        assertEquals(4, view.getZoom());
        assertEquals(new Point2D.Double(0, 0), view.getCenter());

        // Deactivating the tool restores the default cursor, and the drag that follows leaves the
        // zoom at 4.
        tool.activate(false);
        assertEquals(Cursor.getDefaultCursor(), view.getCursor());
        send(view, MouseEvent.MOUSE_PRESSED, 200, 150);
        send(view, MouseEvent.MOUSE_RELEASED, 300, 200);
        assertEquals(4, view.getZoom());
    }
}
