/*
 * Checks the overview figures by painting them into images and reading single pixels, and by
 * comparing their bounds. Arrow heads and icons are checked for colour and direction. Composite,
 * dual, root and selection-overlay groups are checked for paint order, union bounds and highlight
 * rings. The root figure's hit test is checked for the topmost node. All node figures come from
 * one shared graph built with four fixed rectangles.
 */
package ui.overview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import ui.graph.Graph;
import ui.graph.Node;

class FiguresTest {
    /**
     * These are the expected ARGB values: FILL is the colour read inside a node, BLACK its border,
     * WHITE the arrow interiors, and ORANGE the highlight.
     */
    static final int FILL = 0xFFFFFFCC, BLACK = 0xFF000000, WHITE = 0xFFFFFFFF, ORANGE = Color.ORANGE.getRGB();

    final Graph graph = new Graph();
    /**
     * a and c overlap on x 20 to 40, b lies apart at (100, 50), and d is a small node far to the
     * right at x 200.
     */
    final Node a = graph.createNode(0, 0, 40, 20), b = graph.createNode(100, 50, 40, 20),
            c = graph.createNode(20, 0, 40, 20), d = graph.createNode(200, 0, 10, 10);

    /**
     * Paints into a 260 by 80 image shifted by (30, 5), so world point (x, y) is read at pixel (x
     * + 30, y + 5) and negative coordinates down to -30 and -5 still land on the image; red is the
     * colour the caller hands over.
     */
    static BufferedImage paint(Consumer<Graphics2D> painter) {
        BufferedImage image = new BufferedImage(260, 80, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.translate(30, 5);
        g.setColor(Color.RED);
        painter.accept(g);
        g.dispose();
        return image;
    }

    @Test
    void arrowHeadPaintsInCallerColourAndMeasuresInComposite() {
        BufferedImage image = paint(new ArrowHead()::paint);
        // Pixel (24, 5) is world (-6, 0), inside the head, which is white and not the caller's
        // colour.
        assertEquals(WHITE, image.getRGB(24, 5));
        // Pixel (9, 5) is world (-21, 0), the back edge of the head, which takes the caller's red.
        assertEquals(Color.RED.getRGB(), image.getRGB(9, 5));
        assertEquals(new Rectangle(-21, -8, 21, 16), new ArrowHead().getBounds());

        CompositeDrawable composite = new CompositeDrawable();
        // An empty composite reports an empty rectangle of width and height -1.
        assertEquals(new Rectangle(0, 0, -1, -1), composite.getBounds());
        composite.addFigure(new ArrowHead());
        composite.addFigure(graph.figureFor(b));
        // The union of the head, x -21 to 0 and y -8 to 8, with b, x 100 to 140 and y 50 to 70,
        // gives origin (-21, -8) and size 161 by 78.
        assertEquals(new Rectangle(-21, -8, 161, 78), composite.getBounds());
        image = paint(composite::paint);
        assertEquals(Color.RED.getRGB(), image.getRGB(9, 5));
        // Pixel (140, 65) is world (110, 60), inside b, so the composite also painted its node.
        assertEquals(FILL, image.getRGB(140, 65));
    }

    @Test
    void arrowIconPointsEachWay() {
        // The test pairs the bytes 2, 4, 8, 1 with tips pointing down, right, left and up.
        byte[] directions = {2, 4, 8, 1};
        int[][] tips = {{0, 1}, {1, 0}, {-1, 0}, {0, -1}};
        for (int i = 0; i < directions.length; i++) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            new ArrowIcon(new ArrowFactory(), directions[i]).paintIcon(null, g, 0, 0);
            g.dispose();
            // The corner stays transparent and the pixel one in is white, so the icon draws a
            // white area inside a one-pixel margin.
            assertEquals(0, image.getRGB(0, 0));
            assertEquals(WHITE, image.getRGB(1, 1));
            // The triangle is wide at its base, so its dark pixels lie on the side away from the tip.
            double x = 0, y = 0, n = 0;
            for (int px = 0; px < 16; px++)
                for (int py = 0; py < 16; py++)
                    if (image.getRGB(px, py) != 0 && (image.getRGB(px, py) & 0xFF) < 128) {
                        x += px;
                        y += py;
                        n++;
                    }
            // The centroid's offset from the icon centre at 7.5, projected on the tip direction,
            // must be below -0.3, which puts the dark mass behind the tip.
            assertTrue((x / n - 7.5) * tips[i][0] + (y / n - 7.5) * tips[i][1] < -0.3, "direction " + directions[i]);
        }
    }

    @Test
    void groupsPaintTheirFiguresInOrderAndMeasureThem() {
        DualFigure dual = new DualFigure();
        dual.addFigure(a);
        dual.addFigure(c);
        // Pixel (50, 15) is world (20, 10), on c's left border; c was added last and painted over
        // a, so the border shows black.
        assertEquals(BLACK, paint(dual::paint).getRGB(50, 15));
        // The union of a, x 0 to 40, and c, x 20 to 60, is 60 wide and 20 high.
        assertEquals(new Rectangle(0, 0, 60, 20), dual.getBounds());
        DualFigure reversed = new DualFigure();
        reversed.addFigure(c);
        reversed.addFigure(a);
        // With a added last, the same pixel lies inside a, which was painted over c's border, so
        // it reads as fill.
        assertEquals(FILL, paint(reversed::paint).getRGB(50, 15));

        RootFigure root = new RootFigure();
        root.addFigure(a);
        root.addFigure(b);
        assertEquals(new Rectangle(0, 0, 140, 70), root.getBounds());
        // Pixel (30, 15) is world (0, 10), on a's left border.
        assertEquals(BLACK, paint(root::paint).getRGB(30, 15));
        // paintSloppy gives fill at the same border pixel that paint draws black.
        assertEquals(FILL, paint(root::paintSloppy).getRGB(30, 15));
        assertEquals(FILL, paint(root::paint).getRGB(140, 65));

        OverlayOwner owner = new OverlayOwner(graph);
        SelectionOverlayFigure overlay = new SelectionOverlayFigure(owner);
        overlay.addFigure(a);
        owner.highlightNode = b;
        // Before the overlay is shown, the bounds are only a's, and the highlighted b is ignored.
        assertEquals(new Rectangle(0, 0, 40, 20), overlay.getBounds());
        owner.overlayShown = true;
        // Pixel (127, 60) is world (97, 55), 3 left of b's edge, so the ring around b reaches 3
        // units out.
        assertEquals(ORANGE, paint(overlay::paint).getRGB(127, 60));
        // The ring grows b's corner from (140, 70) to (143, 73).
        assertEquals(new Rectangle(0, 0, 143, 73), overlay.getBounds());
        owner.active = true;
        owner.highlightFigure = graph.figureFor(d);
        BufferedImage image = paint(overlay::paint);
        // Once the owner is active, the ring is drawn around d: pixel (227, 5) is world (197, 0),
        // 3 left of d.
        assertEquals(ORANGE, image.getRGB(227, 5));
        // b's ring is no longer painted once the highlight figure is used.
        assertEquals(0, image.getRGB(127, 60));
        // The expected bounds widen to 210, d's right edge, and keep the height of 73.
        assertEquals(new Rectangle(0, 0, 210, 73), overlay.getBounds());
    }

    @Test
    void rootFigureFindsTheTopNodeAtAPoint() {
        RootFigure root = new RootFigure();
        root.addFigure(a);
        root.addFigure(c);
        // (30, 10) is in both a and c; c was added last, so it is the one found.
        assertSame(c, root.nodeAt(new Point2D.Double(30, 10)));
        assertSame(a, root.nodeAt(new Point2D.Double(5, 5)));
        // (70, 40) lies outside every node, so null is returned.
        assertNull(root.nodeAt(new Point2D.Double(70, 40)));
    }
}
