package ui.overview;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import ui.graph.Graph;
import ui.graph.Node;

/** Builds a small graph, shows it in the viewer, zooms to a box with the area zoom tool and writes
 the viewport as a PNG to the path given as the argument. */
public class DiagramExample {

    public static void main(String[] args) throws IOException {
        Graph graph = new Graph();
        // Boxes: a covers x 0 to 80 and y 0 to 40, b covers x 160 to 240, c covers x 80 to 160 and
        // y 120 to 160. d at (320, 240) lies outside the dragged box.
        Node a = graph.createNode(0, 0, 80, 40);
        Node b = graph.createNode(160, 0, 80, 40);
        Node c = graph.createNode(80, 120, 80, 40);
        Node d = graph.createNode(320, 240, 80, 40);
        graph.createEdge(a, b);
        graph.createEdge(a, c);
        graph.createEdge(b, c);
        graph.createEdge(c, d);

        ZoomController view = new ZoomController(graph);
        JComponent viewport = view.getViewport();
        // The size fixes the centre at (320, 240). Screen point = world point + (320, 240) at zoom
        // 1, so (-20, -20) maps to (300, 220).
        viewport.setSize(640, 480);

        ZoomAreaTool tool = new ZoomAreaTool();
        view.addInputHandler(tool);
        // Registered and active before drag, because the events are handled as they are
        // dispatched.
        tool.activate(true);
        // Drags the box around a, b and c as the mouse would: at zoom 1 with the centre at the
        // origin, the world box from (-20, -20) to (260, 180) lies at (300, 220) to (580, 420).
        drag(viewport, new Point(300, 220), new Point(580, 420));

        // TYPE_INT_RGB has no alpha, so unpainted areas come out black.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        viewport.paint(g);
        g.dispose();
        // Needs one argument. Without it, args[0] throws ArrayIndexOutOfBoundsException.
        ImageIO.write(image, "png", new File(args[0]));
    }

    private static void drag(JComponent viewport, Point from, Point to) {
        // Press, drag, release with no modifiers and a click count of 1. dispatchEvent handles
        // each one before returning.
        viewport.dispatchEvent(new MouseEvent(viewport, MouseEvent.MOUSE_PRESSED, 0, 0, from.x, from.y, 1, false));
        viewport.dispatchEvent(new MouseEvent(viewport, MouseEvent.MOUSE_DRAGGED, 0, 0, to.x, to.y, 1, false));
        viewport.dispatchEvent(new MouseEvent(viewport, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false));
    }
}
