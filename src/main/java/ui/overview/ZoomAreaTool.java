package ui.overview;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** A tool that zooms the view to the area of a selection box. */
public class ZoomAreaTool extends ZoomTool {
    private Cursor previousCursor;
    private Cursor zoomCursor = Cursor.getDefaultCursor();
    private boolean constrained = false;

    /** Constructs the tool under the name NAVIGATION_AREAZOOM. */
    public ZoomAreaTool() {
        setName("NAVIGATION_AREAZOOM");
    }

    protected void selectionBoxAction(Rectangle viewBox, boolean constrained) {
        zoomToBox(new Rectangle2D.Double(viewBox.x, viewBox.y, viewBox.width, viewBox.height), constrained);
    }

    /** Activates the tool. Also stores and exchanges the cursor for this tool. */
    public void activate(boolean activated) {
        super.activate(activated);
        if (activated) {
            // The cursor is saved here so deactivation can put it back.
            previousCursor = view.getCursor();
            view.setCursor(zoomCursor);
        } else {
            view.setCursor(previousCursor);
        }
    }

    /**
     * Zoom the view to the center and zoom-level contained in the given <code>Rectangle2D</code>.
     *
     * @param rect the <code>Rectangle2D</code> to zoom to.
     */
    protected void zoomToBox(Rectangle2D.Double rect, boolean constrained) {
        double scale = view.getZoom();
        final double minBoxSize = 20;

        // Boxes smaller than 20 screen pixels are widened and kept centered. For example, at zoom
        // 2 the minimum is 10 world units, so width 4 becomes 10 and x moves left by 3.
        if (rect.width < minBoxSize/scale) {
            rect.x -= (minBoxSize/scale - rect.width)/2;//center the box if it is too thin
            rect.width = minBoxSize/scale;
        }

        if (rect.height < minBoxSize/scale) {
            rect.y -= (minBoxSize/scale - rect.height)/2;
            rect.height = minBoxSize/scale;
        }

        // setViewRect is used only to compute the target zoom and center. Both are then restored,
        // so zoomAround starts from the original view.
        Point2D center = view.getCenter();

        // First, figure out what the total zoom is.
        view.setViewRect(rect.x, rect.y, rect.width, rect.height);

        double newScale = view.getZoom();
        Point2D newCenter = view.getCenter();

        // Restore the previous zoom and center.
        view.setZoom(scale);
        view.setCenter(center.getX(), center.getY());

        // We've got the total zoom we want, so
        // do the zoom, but keep the new zoomCenter.
        zoomAroundChecked(newScale, newCenter, constrained);
    }

    protected void zoomAround(double totalZoom, Point2D newZoomCenter) {
        // Passes the tool's own constrained flag.
        zoomAroundChecked(totalZoom, newZoomCenter, this.isConstrained());
    }

    protected void zoomAroundChecked(double totalZoom, Point2D newZoomCenter, boolean constrained) {
        view.zoomAt(totalZoom, newZoomCenter, constrained);
        // Refresh follows each zoom.
        view.refresh();
    }


    public Cursor getZoomCursor() {
        return zoomCursor;
    }

    public void setZoomCursor(Cursor cursor) {
        zoomCursor = cursor;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public boolean isConstrained() {
        return constrained;
    }
}
