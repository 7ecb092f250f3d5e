package jp.garbevo.jflib;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jp.garbevo.jflib.GestureEvent.GestureType;
import jp.garbevo.jftk.Point;

/**
 * Strokes in view pixels (y down), drawn far from the 100 x 100 training pad and at other sizes,
 * through the installed gesture model (~/.garbevo/etc/gesture/gesture.model).
 */
public class GestureRecognizerTest {

    /** The corners (x, y pairs) joined by points at most 2 px apart, moved to (300, 200). */
    private static Point[] stroke(final double... _corners) {
        final List<Point> points = new ArrayList<>();
        // Every corner is moved by (300, 200).
        points.add(Point.createXYZ(300 + _corners[0], 200 + _corners[1], 0));
        for (int i = 2; i < _corners.length; i += 2) {
            final double dx = _corners[i] - _corners[i - 2];
            final double dy = _corners[i + 1] - _corners[i - 1];
            // ceil keeps every step at most 2 px; a zero-length leg adds no point.
            final int n = (int) Math.ceil(Math.hypot(dx, dy) / 2);
            for (int k = 1; k <= n; k++) {
                // k = n lands exactly on the next corner.
                points.add(Point.createXYZ(300 + _corners[i - 2] + dx * k / n, 200 + _corners[i - 1] + dy * k / n, 0));
            }
        }
        return points.toArray(new Point[0]);
    }

    /** An arc of 300 degrees and the given radius starting at the top, clockwise on screen when _turn is 1. */
    private static Point[] arc(final double _radius, final int _turn) {
        // 31 corners 10 degrees apart cover 0 to 300 degrees.
        final double[] corners = new double[62];
        for (int i = 0; i <= 30; i++) {
            // With y down, -90 degrees is the top and a growing angle turns clockwise on screen.
            final double angle = Math.toRadians(-90 + _turn * 10 * i);
            corners[i * 2] = _radius * Math.cos(angle);
            corners[i * 2 + 1] = _radius * Math.sin(angle);
        }
        return stroke(corners);
    }

    private static GestureType recognize(final Point[] _points) {
        return GestureRecognizer.create(null).recognize(null, _points).type();
    }

    @Test
    public void scratchProgressingRightWithFirstLegDownDeletes() {
        // Legs 40 px tall and 9 px apart, the first going down.
        assertEquals(GestureType.R_SCRATCH_R, recognize(stroke(0, 0, 9, 40, 18, 0, 27, 40, 36, 0, 45, 40)));
    }

    @Test
    public void flickUpWithClockwiseHookReverses() {
        // A 70 px rise, then a small clockwise hook at the top.
        assertEquals(GestureType.F_REVERCE_U, recognize(stroke(0, 70, 0, 0, 5, -5, 12, -5, 17, 0)));
    }

    @Test
    public void tickSeparates() {
        // A short leg down-right, then a longer one up-right.
        assertEquals(GestureType.SEPARATE, recognize(stroke(0, 0, 9, 11, 30, -25)));
    }

    @Test
    public void counterClockwiseArcUndoesAndClockwiseArcRedoes() {
        // The radii 25 and 60 differ so that size does not decide the gesture.
        assertEquals(GestureType.UNDO, recognize(arc(25, -1)));
        assertEquals(GestureType.REDO, recognize(arc(60, 1)));
    }

    @Test(expected = IllegalStateException.class)
    public void missingModelFailsWithoutCrash() {
        GestureRecognizer.create("/nonexistent/gesture.model").recognize(null, arc(25, 1));
    }
}
