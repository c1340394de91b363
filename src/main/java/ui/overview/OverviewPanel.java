package ui.overview;

import javax.swing.JComponent;

/** A panel that moves its view about by the keyboard. */
class OverviewPanel extends JComponent {
    /**
     * Shared with the key handler, which reads and sets zoom and centre on it directly.
     */
    final ZoomController zoomController;

    OverviewPanel(ZoomController zoomController) {
        this.zoomController = zoomController;
        // The handler hears keys only while this panel has keyboard focus.
        addKeyListener(new OverviewKeyHandler(this));
    }

    /** Centres the view at the world point (x, y). The callers pass 0.5 as the last argument,
     which centring does not need. */
    void centerAt(double x, double y, double ratio) {
        // The zoom is left as it is; the view is repainted at the new centre.
        zoomController.setCenter(x, y);
        zoomController.refresh();
    }
}
