/*
 * Checks seven primitive curves built around one centre C: how they convert to Bezier pieces,
 * which way arcs and ellipses run, how they invert, and how they transform. Tests either loop over
 * ALL or pick entries by index, so the order of ALL matters: 1 is the circle, 2 the circular arc,
 * 3 the ellipse, 4 the elliptic arc and 6 the open free curve. Positions are compared within 1e-9,
 * but Bezier pieces are checked only against a dense sampling of the primitive's own locus.
 */
package jp.garbevo.jftk.curve.primitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.ParametricEvaluable.EvaluationType;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

public class PrimitiveCurveTest {

    private static final Point C = Point.createXYZ(1, 2, 0);
    /**
     * Four control points, each given as x, y, z, time and fuzziness, with times 0 to 2. Both
     * free-curve primitives share this curve.
     */
    private static final SplineCurve FSC = SplineCurve.create(new Point[] {Point.create(0, 0, 0, 0, 1),
        Point.create(3, 1, 0, 0.5, 2), Point.create(4, 4, 0, 1.5, 1), Point.create(1, 5, 0, 2, 0)});
    private static final PrimitiveCurve[] ALL = {Line.create(C, Point.createXYZ(4, -2, 1)),
        Circle.create(C, 4), CircularArc.create(C, 4, Math.PI / 2, -3 * Math.PI / 4),
        Ellipse.create(C, 4, 2, Math.PI / 6), EllipticArc.create(C, 4, 2, Math.PI / 6, 1, 4),
        ClosedFreeCurve.create(FSC), OpenFreeCurve.create(FSC)};

    private static void assertNear(final Point _e, final Point _a) {
        assertEquals(_e + " vs " + _a, 0, _e.distance(_a), 1e-9);
    }

    private static double distanceToLocus(final PrimitiveCurve _c, final Point _p) {
        double min = Double.MAX_VALUE;
        for (final Point q : _c.evaluateAll(20000, EvaluationType.TIME)) {
            min = Math.min(min, q.distance(_p));
        }
        return min;
    }

    @Test
    public void bezierPiecesLieOnThePrimitiveEndToEnd() {
        for (final PrimitiveCurve c : ALL) {
            final BezierCurve[] pieces = c.convert();
            assertNear(c.evaluateAtStart(), pieces[0].evaluateAtStart());
            assertNear(c.evaluateAtEnd(), pieces[pieces.length - 1].evaluateAtEnd());
            for (int i = 0; i < pieces.length; ++i) {
                if (i > 0) {
                    assertNear(pieces[i - 1].evaluateAtEnd(), pieces[i].evaluateAtStart());
                }
                for (final Point p : pieces[i].evaluateAll(9, EvaluationType.TIME)) {
                    assertTrue(c.getClass().getSimpleName() + " " + p, distanceToLocus(c, p) < 3e-3);
                }
            }
        }
        // The circle converts to 4 pieces and the open free curve to 3.
        assertEquals(4, ALL[1].convert().length);
        assertEquals(3, ALL[6].convert().length);
    }

    @Test
    public void arcsRunInTheGivenDirection() {
        // h is sqrt(8), so the offset (h, -h) has length 4, the radius. The arc starts at angle
        // pi/2, offset (0, 4), and sweeps -3pi/4 to end at -pi/4.
        final double h = Math.sqrt(8);
        assertNear(C.move(0, 4, 0), ALL[2].evaluateAtStart());
        assertNear(C.move(h, -h, 0), ALL[2].evaluateAtEnd());
        for (final Point p : ALL[2].evaluateAll(50, EvaluationType.TIME)) {
            // A negative sweep from the top runs clockwise through +x, so no sample may fall left
            // of the centre.
            assertTrue("clockwise through +x", p.x() >= C.x() - 1e-9);
        }
        // the ellipse's major axis at 30 degrees, the minor at 120
        final Point major = C.move(4 * Math.cos(Math.PI / 6), 2, 0);
        // The minor axis at 120 degrees with semi-axis 2 gives the offset (2 cos 120, 2 sin 120) =
        // (-1, sqrt 3). The major end is (4 cos 30, 4 sin 30) = (4 cos 30, 2).
        final Point minor = C.move(-1, Math.sqrt(3), 0);
        assertNear(major, ALL[3].evaluateAtStart());
        assertNear(minor, ALL[3].locus(Math.PI / 2));
        // The elliptic arc starts at parameter 1, so its parameter pi/2 - 1 reaches the same point
        // as the full ellipse's pi/2.
        assertNear(minor, ALL[4].locus(Math.PI / 2 - 1));
        assertTrue(ALL[3].isClosed() && !ALL[4].isClosed() && !ALL[0].isClosed());
        // A line whose ends share x, y and z is closed, even though the end point carries time 5.
        assertTrue(Line.create(C, Point.create(1, 2, 0, 5, 1)).isClosed());
    }

    @Test
    public void invertReversesStartAndEndAndKeepsTheKind() {
        for (final PrimitiveCurve c : ALL) {
            final PrimitiveCurve inv = c.invert();
            assertSame(c.getClass(), inv.getClass());
            assertNear(c.evaluateAtStart(), inv.evaluateAtEnd());
            assertNear(c.evaluateAtEnd(), inv.evaluateAtStart());
            final double mid = (c.range().start() + c.range().end()) / 2;
            // Inversion mirrors the parameter: a point at p on the original sits at start + end -
            // p on the inverted curve.
            assertNear(c.locus(mid), inv.locus(inv.range().start() + inv.range().end() - mid));
        }
    }

    @Test
    public void transformKeepsTheKindAndMapsTheLocus() {
        // Scales by 2, rotates 0.4 rad about z through C, then translates by (3, -1, 0); product
        // applies this matrix first and then the argument.
        final TransformMatrix m = TransformMatrix.scaling(2).rotate(0.4, Vector.createXYZ(0, 0, 1), C)
            .product(TransformMatrix.translation(3, -1, 0));
        for (final PrimitiveCurve c : ALL) {
            final PrimitiveCurve t = c.transform(m);
            assertSame(c.getClass(), t.getClass());
            for (int i = 0; i <= 4; ++i) {
                // Five parameters at the quarters of the range; the transformed curve must keep
                // the same parameterisation.
                final double p = c.range().start() + c.range().length() * i / 4;
                assertNear(c.locus(p).transform(m), t.locus(p));
            }
        }
        // The radius 4 is doubled by the scaling, and rotation and translation leave it unchanged.
        assertEquals(8, ((Circle) ALL[1].transform(m)).radius(), 1e-12);
    }
}
