/*
 * Feeds synthetic strokes from Strokes through fuzzy spline creation and FuzzyFragmentation. It
 * checks that corners split a stroke into identification fragments with partition fragments
 * between them, that short end pieces are trimmed and short middle pieces merged, that partitions
 * invert and copy, and that a quick small zig-zag gives no fragments. Coordinates are in cm.
 */
package jp.garbevo.jftk.fragmentation;

import static jp.garbevo.jftk.fragmentation.Strokes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.DoubleFunction;

import org.junit.Test;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

public class FuzzyFragmentationTest {

    private static Point[] lStroke() {
        // A 5 cm leg up to (2, 7) followed by a 5 cm leg to the right, each drawn in 0.5 s; the
        // corner is at (2, 7).
        return then(stroke(u -> xy(2, 2 + 5 * u), 0.5), stroke(u -> xy(2 + 5 * u, 7), 0.5));
    }

    @Test
    public void aStraightStrokeIsOneIdentificationFragment() {
        Fragment[] f = fragments(stroke(u -> xy(2 + 6 * u, 3 + 2 * u), 0.6));
        assertEquals(1, f.length);
        assertSame(IdentificationFragment.class, f[0].getClass());
    }

    @Test
    public void anLStrokeSplitsAtTheCorner() {
        Fragment[] f = fragments(lStroke());
        // Expected order: identification, partition, identification.
        assertEquals(3, f.length);
        assertSame(IdentificationFragment.class, f[0].getClass());
        assertSame(IdentificationFragment.class, f[2].getClass());
        PartitionFragment p = (PartitionFragment) f[1];
        assertTrue(p.body().distance(Point.createXYZ(2, 7, 0)) < 0.2);
        // The partition's start and end must coincide with the ends of its neighbouring fragments.
        assertTrue(p.start().distance(f[0].curve().evaluateAtEnd()) < 1e-9);
        assertTrue(p.end().distance(f[2].curve().evaluateAtStart()) < 1e-9);
        // the first leg stops short of the corner; extended it reaches the body
        IdentificationFragment first = (IdentificationFragment) f[0];
        assertTrue(first.curve().evaluateAtEnd().distance(p.body()) > 0.1);
        // extendCurve with the following partition stretches the first leg to the partition body,
        // here to x = 2.
        assertEquals(p.body().x(), first.extendCurve(null, p).evaluateAtEnd().x(), 1e-9);
        assertEquals(p.body().y(), ((IdentificationFragment) f[2]).extendCurve(p, null).evaluateAtStart().y(), 1e-9);
    }

    @Test
    public void shortPiecesAreCutOffAtTheEndsAndJoinCornersBetween() {
        Point[] line = stroke(u -> xy(2 + 6 * u, 3), 0.6);
        // A 0.12 cm tail drawn in 0.15 s after a 6 cm line is cut off, so one fragment remains and
        // its end stays near y = 3.
        Fragment[] f = fragments(then(line, stroke(u -> xy(8, 3 + 0.12 * u), 0.15)));
        assertEquals(1, f.length);
        assertTrue(f[0].curve().evaluateAtEnd().y() < 3.05);
        // a U-turn 2 mm wide: two corners with a short piece between make one partition
        Point[] turn = then(then(line, stroke(u -> xy(8, 3 - 0.2 * u), 0.1)), stroke(u -> xy(8 - 6 * u, 2.8), 0.6));
        // Line, one partition, line: the 0.2 cm piece between the two corners is absorbed into a
        // single partition.
        assertEquals(3, fragments(turn).length);
    }

    @Test
    public void partitionsInvertAndCopyWithNewEnds() {
        PartitionFragment p = (PartitionFragment) fragments(lStroke())[1];
        PartitionFragment inverted = p.invert();
        // assertSame requires the inverted partition to swap the very same end objects.
        assertSame(p.start(), inverted.end());
        assertSame(p.end(), inverted.start());
        SplineCurve c = inverted.curve();
        // On the inverted curve, the body's time still locates the body point.
        assertEquals(p.body().x(), c.locus(inverted.body().time()).x(), 1e-6);
        // A null end is accepted; the copy keeps the original body and the given start.
        PartitionFragment cut = PartitionFragment.create(p, p.start(), null);
        assertSame(p.body(), cut.body());
        assertSame(p.start(), cut.start());
        assertNull(cut.end());
    }

    @Test
    public void aSmallZigZagIsGestureWhenQuickAndDrawingWhenSlow() {
        DoubleFunction<double[]> zigzag = u -> {
            // k picks one of four legs, each 0.4 cm across, running alternately up and down 1.5
            // cm. Clamping k to 3 keeps u = 1 at the end of the last leg: k = 3, f = 1 gives (4.6,
            // 3).
            int k = Math.min(3, (int) (u * 4));
            double f = u * 4 - k;
            return xy(3 + 0.4 * (k + f), 3 + 1.5 * (k % 2 == 0 ? f : 1 - f));
        };
        // Drawn in 0.3 s the zig-zag divides into no pieces; drawn in 2 s it yields at least one.
        assertEquals(0, FRAGMENTATION.divide(fsc(stroke(zigzag, 0.3))).length);
        assertTrue(FRAGMENTATION.divide(fsc(stroke(zigzag, 2))).length >= 1);
    }
}
