/*
 * Checks that ConvexHull gives a square's edges as point pairs running counter-clockwise from (0,
 * 0), whatever the order of the input points.
 */
package jp.garbevo.jftk.convex;

import static org.junit.Assert.assertArrayEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jp.garbevo.jftk.Point;

public class ConvexHullTest {

    @Test
    public void edgesRunCounterClockwiseAroundTheHull() {
        final Point a = Point.createXYZ(0, 0, 0), b = Point.createXYZ(2, 0, 0),
            c = Point.createXYZ(2, 2, 0), d = Point.createXYZ(0, 2, 0);
        final List<Point> walk = new ArrayList<Point>();
        for (final Point[] e : ConvexHull.create(new Point[] {c, Point.createXYZ(1, 1, 0), a,
            Point.createXYZ(1, 0, 0), d, b}, ConvexHull.Dimension.TWO_DIMENSION)) {
            walk.add(e[0]);
            walk.add(e[1]);
        }
        // The centre (1, 1) and the edge midpoint (1, 0) appear in no edge.
        assertArrayEquals(new Point[] {a, b, b, c, c, d, d, a}, walk.toArray());
    }
}
