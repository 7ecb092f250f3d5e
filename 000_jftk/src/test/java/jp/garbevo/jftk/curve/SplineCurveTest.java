/*
 * Tests SplineCurve interpolation through control points, even time sampling, clamping of time and
 * fuzziness, the increasing-time check, sub-curves, concatenation and inversion.
 */
package jp.garbevo.jftk.curve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.ParametricEvaluable.EvaluationType;

public class SplineCurveTest {

    /**
     * Control times 1, 1.5, 2.5 and 3 are unevenly spaced, and fuzziness jumps from 0 to 4, which
     * tests both the interpolation and the clamp.
     */
    private static final Point[] CPS = {Point.create(0, 0, 0, 1, 0), Point.create(2, 1, 0, 1.5, 0),
        Point.create(3, 3, 1, 2.5, 4), Point.create(5, 2, 0, 3, 4)};
    private static final SplineCurve FSC = SplineCurve.create(CPS);

    private static void assertNear(final Point _e, final Point _a) {
        assertEquals(_e + " vs " + _a, 0, _e.distance(_a), 1e-9);
        assertEquals(_e.time(), _a.time(), 1e-9);
        assertEquals(_e.fuzziness(), _a.fuzziness(), 1e-9);
    }

    @Test
    public void passesThroughItsControlPoints() {
        for (final Point p : CPS) {
            assertNear(p, FSC.locus(p.time()));
        }
    }

    @Test
    public void evaluateAllIsEvenInTimeWithBothEndsAndNonNegativeFuzziness() {
        final Point[] ps = FSC.evaluateAll(21, EvaluationType.TIME);
        assertEquals(21, ps.length);
        assertNear(CPS[0], ps[0]);
        assertNear(CPS[3], ps[20]);
        for (int i = 0; i < ps.length; ++i) {
            // 21 samples over the time range [1, 3] step by 2 / 20 = 0.1.
            assertEquals(1 + 0.1 * i, ps[i].time(), 1e-12);
            // fuzziness 0, 0, 4 overshoots below 0 between the first two points unless clamped
            assertTrue(ps[i].fuzziness() >= 0);
        }
        // Halfway between the two zero-fuzziness points the clamp leaves exactly 0.
        assertEquals(0, FSC.locus(1.25).fuzziness(), 0);
    }

    @Test
    public void locusClampsIntoTheRange() {
        assertNear(CPS[0], FSC.locus(-7));
        assertNear(CPS[3], FSC.locus(99));
    }

    @Test(expected = IllegalArgumentException.class)
    public void timesMustIncrease() {
        SplineCurve.create(new Point[] {CPS[1], CPS[0]});
    }

    @Test
    public void subCurveKeepsInnerControlPoints() {
        final SplineCurve sub = FSC.subCurve(1.2, 2.75);
        // Only CPS[1] and CPS[2] lie inside [1.2, 2.75]; the cut ends are points evaluated on the
        // curve.
        assertArrayEquals(new Point[] {FSC.locus(1.2), CPS[1], CPS[2], FSC.locus(2.75)}, sub.controlPoints());
        assertEquals(1.2, sub.range().start(), 0);
        assertEquals(2.75, sub.range().end(), 0);
    }

    @Test
    public void concatShiftsTheNextCurveByTheMeanStep() {
        final SplineCurve next = SplineCurve.create(new Point[] {Point.createXYZT(9, 9, 0, 10), Point.createXYZT(8, 8, 0, 11)});
        final Point[] cps = FSC.concat(next).controlPoints();
        assertEquals(6, cps.length);
        assertNear(CPS[3], cps[3]);
        // FSC's steps are 0.5, 1 and 0.5 with mean 2/3, so next's first point moves to 3 + 2/3 and
        // keeps its 1-second spacing, giving 4 + 2 control points.
        assertNear(Point.createXYZT(9, 9, 0, 3 + 2d / 3), cps[4]);
        assertNear(Point.createXYZT(8, 8, 0, 4 + 2d / 3), cps[5]);
    }

    @Test
    public void invertRunsTheSameCurveBackwards() {
        final SplineCurve inv = FSC.invert();
        assertEquals(1, inv.range().start(), 1e-12);
        assertEquals(3, inv.range().end(), 1e-12);
        for (double t = 1; t <= 3; t += 0.125) {
            // Inversion keeps the range [1, 3] and maps time t to 1 + 3 - t, so both curves pass
            // through the same points in opposite order.
            final Point p = FSC.locus(t), q = inv.locus(4 - t);
            assertEquals(0, p.distance(q), 1e-9);
            assertEquals(p.fuzziness(), q.fuzziness(), 1e-9);
        }
    }
}
