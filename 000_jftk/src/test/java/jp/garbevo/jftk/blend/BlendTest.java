/*
 * Tests for finding where an input stroke overlaps an existing curve, for ordering those overlaps
 * by figural degree, and for blending two strokes into one.
 */
package jp.garbevo.jftk.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.curve.SplineCurve;

public class BlendTest {

    /** A straight stroke drawn in one second with fuzziness 5. */
    static SplineCurve line(double _x0, double _y0, double _x1, double _y1) {
        Point[] p = new Point[11];
        for(int i = 0; i <= 10; i++) {
            // Eleven samples evenly spaced in time from 0 to 1, so a point's time equals its
            // fraction along the stroke.
            p[i] = Point.create(_x0 + (_x1 - _x0) * i / 10, _y0 + (_y1 - _y0) * i / 10, 0, i / 10.0, 5);
        }
        return SplineCurve.create(p);
    }

    @Test
    public void findReportsRunsWithTheirRangesShareAndDirection() {
        SplineCurve existing = line(0, 0, 100, 0);
        // The input runs 1 unit above the line and covers its second half, so the existing range
        // starts near 0.45 and ends at 1, while only the input's first half, ending near 0.5, lies
        // on it.
        OverlappingRange[] r = OverlappingRangeFinder.find(existing, line(50, 1, 150, 1), 0.5);
        assertEquals(1, r.length);
        assertEquals(0.45, r[0].existingRange().start(), 0.02);
        assertEquals(1.0, r[0].existingRange().end(), 1e-9);
        assertEquals(0.5, r[0].inputRange().end(), 0.02);
        assertEquals(1.0, r[0].agreement(), 1e-9);
        Sigmoid steep = Sigmoid.create(1000, -400);
        // With these steep sigmoids the figural degree comes out as 1 or 0, not in between,
        // depending on the second sigmoid.
        assertEquals(1.0, r[0].figuralDOL(steep, steep), 1e-6);
        assertEquals(0.0, r[0].figuralDOL(steep, Sigmoid.create(1000, -600)), 1e-6);

        OverlappingRange[] back = OverlappingRangeFinder.find(existing, line(150, 1, 50, 1), 0.5);
        // Drawn backwards over the same stretch, the agreement drops from 1 to 0.
        assertEquals(0.0, back[0].agreement(), 1e-9);
        assertEquals(0.0, back[0].kineticDOL(steep, steep), 1e-6);
        assertEquals(1.0, back[0].kineticDOL(steep, Sigmoid.create(-1000, 500)), 1e-6);

        // A parallel stroke 30 units away, well beyond fuzziness 5, yields no overlap at all.
        assertEquals(0, OverlappingRangeFinder.find(existing, line(0, 30, 100, 30), 0.5).length);
        // Two separate runs where a zig-zag crosses back onto the line.
        assertEquals(2, OverlappingRangeFinder.find(existing, SplineCurve.create(new Point[] {
                Point.create(0, 0, 0, 0, 5), Point.create(20, 0, 0, 0.2, 5), Point.create(50, 40, 0, 0.5, 5),
                Point.create(80, 0, 0, 0.8, 5), Point.create(100, 0, 0, 1, 5)}), 0.5).length);
    }

    @Test
    public void comparatorOrdersByFiguralDegreeAscending() {
        SplineCurve existing = line(0, 0, 100, 0);
        OverlappingRange half = OverlappingRangeFinder.find(existing, line(50, 0, 150, 0), 0.5)[0];
        OverlappingRange full = OverlappingRangeFinder.find(existing, line(0, 0, 100, 0), 0.5)[0];
        OverlappingRange[] r = {full, half};
        Sigmoid s = Sigmoid.create(10, -5);
        Arrays.sort(r, new OverlappingRange.FiguralDOLComparator(s, s));
        // Ascending order puts the half overlap ahead of the full one.
        assertTrue(r[0] == half);
    }

    @Test
    public void blendAveragesTheOverlapAndKeepsBothEnds() {
        FSCBlender blender = FSCBlender.create(0.5, 2);
        // Drawn against the existing curve, so it is turned first.
        SplineCurve b = blender.createBlendedFsc(line(150, 2, 50, 2), line(0, 0, 100, 0), 0.5, 0.5);
        // The kept ends are moved to join the blended stretch at y = 1.
        for(Point p : b.controlPoints()) {
            assertEquals(1, p.y(), 0.05);
        }
        // The blend runs from the existing curve's start at x = 0 to the input's far end at x =
        // 150, each within 5 units.
        assertEquals(0, b.evaluateAtStart().x(), 5);
        assertEquals(150, b.evaluateAtEnd().x(), 5);
        // Strokes 30 apart have no overlap, so no blend is made and null comes back.
        assertNull(blender.createBlendedFsc(line(0, 30, 100, 30), line(0, 0, 100, 0), 0.5, 0.5));
    }
}
