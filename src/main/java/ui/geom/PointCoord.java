package ui.geom;

/** A point in world coordinates. */
public class PointCoord {
    private final double x;

    private final double y;

    /**
     * Both fields are final, so a point never changes after construction.
     */
    public PointCoord(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
