/*
 * Checks grid snapping of recognised shapes. It covers snapping to the nearest lattice point of a
 * scaled, rotated and translated grid, moving to a coarser lattice when the point is rough,
 * snapping neighbouring lines to meet at the partition body on lattice points, and snapping a
 * circle's centre and radius while a free curve is left alone. GRID uses the identity matrix, so
 * its lattice points are the integer points.
 */
package jp.garbevo.jftk.shaper.snapper;

import static jp.garbevo.jftk.fragmentation.Strokes.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.curve.primitive.Circle;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.OpenFreeCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.recognition.BoundingBox;
import jp.garbevo.jftk.recognition.RecognitionResult;
import jp.garbevo.jftk.shaper.ShapedResult;
import jp.garbevo.jftk.transform.TransformMatrix;

public class FuzzyObjectSnapperTest {
    private static final GridSpace GRID = GridSpace.create(TransformMatrix.identity(), 0.25, 2);
    private static final FuzzyObjectSnapper SNAPPER = FuzzyObjectSnapper.create(0.5, 2);

    /**
     * The integer test holds only for the identity grid.
     */
    private static void assertOnLattice(Point _p) {
        assertEquals(Math.rint(_p.x()), _p.x(), 1e-9);
        assertEquals(Math.rint(_p.y()), _p.y(), 1e-9);
    }

    @Test
    public void snapBasedGridTakesTheNearestLatticePointOfARotatedTranslatedGrid() {
        // The grid is scaled by 2, rotated 30 degrees about z, then translated by (5, 3, 0).
        TransformMatrix g = TransformMatrix.scaling(2).product(TransformMatrix.rotation(Math.PI / 6, Vector.createXYZ(0, 0, 1)))
                .product(TransformMatrix.translation(5, 3, 0));
        Point lattice = Point.createXYZ(3, -2, 0).transform(g);
        // The offset (0.3, -0.4) is 0.5 cm, which is 0.25 grid units at scale 2, so the point
        // snaps back to the lattice point. Time 4 and fuzziness 0.7 must pass through unchanged.
        Point p = IFGSSnapper.snapBasedGrid(GridSpace.create(g, 0.5, 2), Point.create(lattice.x() + 0.3, lattice.y() - 0.4, 0, 4, 0.7));
        assertEquals(lattice.x(), p.x(), 1e-9);
        assertEquals(lattice.y(), p.y(), 1e-9);
        assertEquals(4, p.time(), 0);
        assertEquals(0.7, p.fuzziness(), 0);
    }

    @Test
    public void aRougherPointSnapsToACoarserResolution() {
        IFGSSnapper snapper = IFGSSnapper.create(0.5, 2);
        GridSpace careful = snapper.snappedGrid(GRID, Point.create(1.3, 0.8, 0, 0, 0.1));
        GridSpace rough = snapper.snappedGrid(GRID, Point.create(1.3, 0.8, 0, 0, 3));
        // A point with fuzziness 0.1 stays on the unit lattice, while fuzziness 3 moves it to a
        // lattice of spacing 4 with base fuzziness 1.
        assertEquals(1, careful.grid().scalalize(), 1e-9);
        assertEquals(4, rough.grid().scalalize(), 1e-9);
        assertEquals(1, rough.basedFuzziness(), 1e-9);
        // upResolution halves the spacing from 1 to 0.5.
        assertEquals(0.5, GRID.upResolution().grid().scalalize(), 1e-9);
    }

    @Test
    public void neighbouringLinesMeetAtTheSnappedPartitionBodyOnLatticePoints() {
        // An L stroke slightly off the lattice, from (2.1, 2.2) up to (2.1, 7.1) and then right;
        // the snapped first line runs from (2, 2) to (2, 7).
        Fragment[] f = fragments(then(stroke(u -> xy(2.1, 2.2 + 4.9 * u), 0.5), stroke(u -> xy(2.1 + 5 * u, 7.1), 0.5)));
        Map<Fragment, RecognitionResult> results = recognize(f);
        ShapedResult shaped = SNAPPER.snap(results, Arrays.asList(f), GRID).get(f[0]);
        Line first = (Line) shaped.getCurve();
        assertEquals(0, first.end().distance(Point.createXYZ(2, 7, 0)), 1e-9);
        assertEquals(0, first.start().distance(Point.createXYZ(2, 2, 0)), 1e-9);
        // The snapped points are the line's ends, in start-then-end order.
        assertArrayEquals(new Point[] {first.start(), first.end()}, shaped.getSnappedPoints());
        assertEquals(2, shaped.getSnappedGrids().length);
        // a partition body moved by 1 cm drags both line ends with it
        f[1] = f[1].transform(TransformMatrix.translation(1, 0, 0));
        Map<Fragment, ShapedResult> moved = SNAPPER.snap(results, Arrays.asList(f), GRID);
        Point corner = Point.createXYZ(3, 7, 0);
        assertEquals(0, ((Line) moved.get(f[0]).getCurve()).end().distance(corner), 1e-9);
        assertEquals(0, ((Line) moved.get(f[2]).getCurve()).start().distance(corner), 1e-9);
        assertOnLattice(((Line) moved.get(f[2]).getCurve()).end());
    }

    @Test
    public void circlesSnapCentreAndRadiusAndFreeCurvesStay() {
        // A circle of radius 1.9 about (5.2, 4.9), drawn over 6.6 rad, slightly past one turn; it
        // snaps to centre (5, 5) and radius 2.
        Fragment[] f = fragments(stroke(u -> xy(5.2 + 1.9 * Math.cos(6.6 * u), 4.9 + 1.9 * Math.sin(6.6 * u)), 1));
        ShapedResult r = SNAPPER.snap(recognize(f).get(f[0]), GRID, f[0].curve());
        Circle c = (Circle) r.getCurve();
        assertEquals(0, c.center().distance(Point.createXYZ(5, 5, 0)), 1e-9);
        assertEquals(2, c.radius(), 1e-9);
        BoundingBox box = r.getBoundingBox();
        for(Point p : box.getDiamentrialFeaturePoints()) {
            assertEquals(2, p.distance(c.center()), 1e-9);
        }
        // There are four small rectangles. Small rectangle 2 has its first corner at the centre
        // and its third 2 sqrt 2 away, a square with side 2.
        assertEquals(4, box.getSmallRectLength());
        assertEquals(0, box.getSmallRectangle(2)[0].distance(c.center()), 1e-9);
        assertEquals(2 * Math.sqrt(2), box.getSmallRectangle(2)[2].distance(c.center()), 1e-9);

        Fragment[] wavy = fragments(stroke(u -> xy(1 + 8 * u, 5 + 0.8 * Math.sin(4 * Math.PI * u)), 1.2));
        ShapedResult free = SNAPPER.snap(recognize(wavy), Arrays.asList(wavy), GRID).get(wavy[0]);
        // The wavy stroke stays an open free curve, with no snapped points and no bounding box.
        assertTrue(free.getCurve() instanceof OpenFreeCurve);
        assertEquals(0, free.getSnappedPoints().length);
        assertNull(free.getBoundingBox());
    }
}
