/*
 * Unit tests for Point transformation, fuzzy inclusion degrees, polyline length and fuzziness
 * validation, plus Vector angles and Matrix arithmetic.
 */
package jp.garbevo.jftk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.garbevo.jftk.transform.TransformMatrix;

public class PointTest {

    @Test
    public void transformMovesCentreScalesFuzzinessKeepsTime() {
        // Scaling by 3 and then translating takes (1, 0, 0) to (4, 2, 3); fuzziness 0.5 grows with
        // the scale to 1.5, while time 5 is unchanged.
        final Point p = Point.create(1, 0, 0, 5, 0.5).transform(
            TransformMatrix.scaling(3).product(TransformMatrix.translation(1, 2, 3)));
        assertEquals(Point.create(4, 2, 3, 5, 1.5), p);
    }

    private static void assertInclusion(final Point _a, final Point _b, final double _pos, final double _nec) {
        final Point.Inclusion in = _a.includedIn(_b);
        assertEquals(_pos, in.possibility(), 1e-12);
        assertEquals(_nec, in.necessity(), 1e-12);
    }

    @Test
    public void includedIn() {
        final Point b = Point.create(0, 0, 0, 0, 3);
        // Against a reference of fuzziness 3: a shared centre, centres 2 apart, and centres 5
        // apart, beyond the summed fuzziness 4, where both degrees are 0.
        assertInclusion(Point.create(0, 0, 0, 0, 1), b, 1, 0.75);
        assertInclusion(Point.create(2, 0, 0, 0, 1), b, 0.5, 0.25);
        assertInclusion(Point.create(0, 5, 0, 0, 1), b, 0, 0);
        // zero fuzziness on both sides: crisp equality of the centres
        assertInclusion(Point.createXYZ(1, 1, 0), Point.createXYZT(1, 1, 0, 9), 1, 1);
        // The times above differ (0 against 9), yet possibility is 1, so time plays no part; here
        // a 0.001 offset without fuzziness already gives 0.
        assertInclusion(Point.createXYZ(1, 1, 0), Point.createXYZ(1, 1.001, 0), 0, 0);
    }

    @Test
    public void lengthOfPolyline() {
        assertEquals(8, Point.length(new Point[] {
            Point.createXYZ(0, 0, 0), Point.createXYZ(3, 4, 0), Point.createXYZ(3, 4, 3)}), 1e-12);
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeFuzzinessIsRejected() {
        Point.create(0, 0, 0, 0, -1);
    }

    @Test
    public void vectorAngle() {
        final Vector x = Vector.createXYZ(1, 0, 0);
        // createSE from (1, 1) to (0, 2) gives (-1, 1), at 3π/4 from the x axis; a zero vector on
        // either side yields NaN, not an exception.
        assertEquals(3 * Math.PI / 4, x.angle(Vector.createSE(Point.createXYZ(1, 1, 0), Point.createXYZ(0, 2, 0))), 1e-12);
        assertEquals(Math.PI, x.angle(Vector.createXYZ(-2, 0, 0)), 1e-12);
        assertTrue(Double.isNaN(x.angle(Vector.createXYZ(0, 0, 0))));
        assertTrue(Double.isNaN(Vector.createXYZ(0, 0, 0).angle(x)));
    }

    @Test
    public void matrixProductAndPlus() {
        final Matrix a = Matrix.create(new double[][] {{1, 2}, {3, 4}});
        final Matrix b = Matrix.create(new double[][] {{0, 1}, {1, 0}});
        // a times b is {{2, 1}, {4, 3}} in ordinary row-by-column order, unlike
        // TransformMatrix.product, and adding b gives the expected rows.
        assertArrayEquals(new double[][] {{2, 2}, {5, 3}}, a.product(b).plus(b).elements());
    }
}
