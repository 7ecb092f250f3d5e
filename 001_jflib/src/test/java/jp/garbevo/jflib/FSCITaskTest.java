/*
 * Checks the sketch pipeline on generated strokes. stroke makes timed, pixel-rounded points, fsc
 * fits them into a curve with the shared TASK, and rectangle fragments and identifies one closed
 * stroke against GRID. Each test starts from a fresh rectangle and applies one edit
 * (over-sketching, separate, invert or remove) or a pick. It then checks the fragments and
 * primitives of the shapes the edit adds and removes. TASK and GRID are built once and shared by
 * every test.
 */
package jp.garbevo.jflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import jp.garbevo.jflib.parameter.FSCIParameter;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * FSCITask as SKITModel uses it, on mouse-like strokes (view pixels = model, 100 Hz).
 */
public class FSCITaskTest {
    /**
     * 2.54 / 96 is about 0.026458, the length in centimetres of one pixel at 96 pixels per inch.
     */
    static final FSCITask TASK = FSCITask.create(new FSCIParameter.Builder().build(2.54 / 96));
    /** A 10-pixel grid, fuzziness a quarter pitch, as SKITPanel builds it. */
    static final GridSpace GRID = GridSpace.create(TransformMatrix.scaling(10), 2.5, 2);

    /**
     * A stroke through the given x, y vertices, each leg at _speed px/s on average, slowing down
     * to rest at each vertex.
     */
    static Point[] stroke(double _speed, double... _xy) {
        List<Point> points = new ArrayList<Point>();
        double t0 = 0;
        // Walks consecutive vertex pairs; k + 3 < length guarantees a next vertex, so fewer than
        // two vertices give an empty array.
        for(int k = 0; k + 3 < _xy.length; k += 2) {
            // Leg duration is its length over the speed: 200 px at 200 px/s takes 1 s.
            double dx = _xy[k + 2] - _xy[k], dy = _xy[k + 3] - _xy[k + 1], time = Math.hypot(dx, dy) / _speed;
            // One sample per 10 ms, and at least 2 per leg, so a 1 s leg gets 100 intervals.
            int n = (int) Math.max(2, Math.round(time * 100));
            // Legs after the first start at i = 1 so that the shared vertex is not added twice.
            for(int i = k == 0 ? 0 : 1; i <= n; i++) {
                // u = 10s^3 - 15s^4 + 6s^5 runs from 0 to 1 with zero speed and acceleration at
                // both ends, which is the slowdown at each vertex; at s = 0.5, u = 0.125 * 4 =
                // 0.5.
                double s = (double) i / n, u = s * s * s * (10 - 15 * s + 6 * s * s);
                // Positions are rounded to whole pixels like mouse input, while time stays linear
                // in s, so samples are evenly spaced in time and crowd together near vertices.
                points.add(Point.createXYZT(Math.round(_xy[k] + u * dx), Math.round(_xy[k + 1] + u * dy), 0, t0 + time * s));
            }
            // Accumulating t0 keeps time increasing across legs.
            t0 += time;
        }
        return points.toArray(new Point[points.size()]);
    }

    static SplineCurve fsc(double _speed, double... _xy) {
        return TASK.createFsc(stroke(_speed, _xy));
    }

    /** A 200 x 150 rectangle drawn in one stroke from its top-left corner. */
    static Shape rectangle() {
        // The sides take 1 s, 0.75 s, 1 s and 0.75 s, and the stroke ends back at its start.
        SplineCurve fsc = fsc(200, 100, 100, 300, 100, 300, 250, 100, 250, 100, 100);
        // The stroke's fragmentation is identified as one shape, snapped to GRID.
        return TASK.identify(Arrays.asList(TASK.fragmentation(fsc)), GRID);
    }

    static void assertAt(double _x, double _y, Point _p) {
        // A tolerance of 1e-9 means an endpoint must sit exactly on the corner, so only snapped
        // ends pass.
        assertEquals(_x, _p.x(), 1e-9);
        assertEquals(_y, _p.y(), 1e-9);
    }

    @Test
    public void rectangleStrokeBecomesFourMeetingLines() {
        Shape shape = rectangle();
        List<PrimitiveCurve> lines = shape.primitives();
        assertEquals(7, shape.fragments().size());
        assertEquals(4, lines.size());
        double[] corners = {100, 100, 300, 100, 300, 250, 100, 250, 100, 100};
        // The lines must come in drawing order, each ending where the next starts; corners repeats
        // (100, 100) so the fourth line closes the loop.
        for(int i = 0; i < 4; i++) {
            assertTrue(lines.get(i) instanceof Line);
            assertAt(corners[2 * i], corners[2 * i + 1], lines.get(i).evaluateAtStart());
            assertAt(corners[2 * i + 2], corners[2 * i + 3], lines.get(i).evaluateAtEnd());
        }
    }

    @Test
    public void overSketchingReplacesTheSideByTheBlend() {
        Shape shape = rectangle();
        // A top-to-bottom stroke 4 px right of the right side at x = 300.
        SplineCurve over = fsc(200, 304, 100, 304, 250);
        List<IdentificationFragment> targets = TASK.createBlendTargetList(Collections.singletonList(shape), over, 0.5);
        // Only fragment 2, the right side, is expected as a blend target.
        assertEquals(Collections.singletonList(shape.fragments().get(2)), targets);

        FSCITask.UpdatingDataSet result = TASK.overSketching(Collections.singletonList(shape), targets, over, GRID);
        assertEquals(Collections.singletonList(shape), result.removedShapes());
        assertEquals(1, result.addedShapes().size());
        Shape blended = result.addedShapes().get(0);
        assertEquals(7, blended.fragments().size());
        assertEquals(4, blended.primitives().size());
        // The untouched first fragment is carried over as the same object.
        assertSame(shape.fragments().get(0), blended.fragments().get(0));
        SplineCurve side = blended.fragments().get(2).curve();
        // The blended side's midpoint is expected halfway between 300 and 304, within 0.5.
        assertEquals(302, side.locus((side.range().start() + side.range().end()) / 2).x(), 0.5);
        // The corner stays snapped at (300, 250) after the blend.
        assertAt(300, 250, blended.primitives().get(1).evaluateAtEnd());
    }

    @Test
    public void separateSplitsAtTheNearestCornerOnly() {
        Shape shape = rectangle();
        List<Shape> shapes = Collections.singletonList(shape);
        // A tick just above-left of the top-right corner (300, 100); it splits the 7 fragments
        // into a piece of 2 and a piece of 6.
        FSCITask.UpdatingDataSet result = FSCITask.separate(shapes, fsc(400, 292, 92, 296, 96, 310, 84), 0.5);
        assertEquals(shapes, result.removedShapes());
        assertEquals(2, result.addedShapes().size());
        List<Fragment> pre = result.addedShapes().get(0).fragments(), post = result.addedShapes().get(1).fragments();
        assertEquals(2, pre.size());
        assertEquals(6, post.size());
        // The split leaves open ends: no end on the first piece's last partition and no start on
        // the second piece's first.
        assertNull(((PartitionFragment) pre.get(1)).end());
        assertNull(((PartitionFragment) post.get(0)).start());

        // The same tick drawn 50 px above the top side's middle is near no corner, so nothing is
        // added or removed.
        result = FSCITask.separate(shapes, fsc(400, 192, 42, 196, 46, 210, 34), 0.5);
        assertTrue(result.addedShapes().isEmpty() && result.removedShapes().isEmpty());
    }

    @Test
    public void invertReversesThePrimitives() {
        Shape shape = rectangle();
        // A short downward flick across the top side at x = 200.
        FSCITask.UpdatingDataSet result = FSCITask.invert(Collections.singletonList(shape), fsc(200, 200, 90, 200, 110), 0.5);
        List<PrimitiveCurve> inverted = result.addedShapes().get(0).primitives();
        // The first primitive is now the left side run upward-to-downward reversed, (100, 100) to
        // (100, 250), and the last is the top side reversed.
        assertAt(100, 100, inverted.get(0).evaluateAtStart());
        assertAt(100, 250, inverted.get(0).evaluateAtEnd());
        assertAt(300, 100, inverted.get(3).evaluateAtStart());
        assertAt(100, 100, inverted.get(3).evaluateAtEnd());
    }

    @Test
    public void editsOfAShapeWithoutSnappingDataLeaveNoneInTheResult() {
        Shape rectangle = rectangle();
        // The copy keeps fragments, primitives and skill data but passes an empty fourth map.
        List<Shape> shapes = Collections.singletonList(Shape.create(rectangle.fragments(), rectangle.primitiveMap(),
                rectangle.skillDataMap(), Collections.emptyMap()));
        List<Shape> results = new ArrayList<Shape>(FSCITask.invert(shapes, fsc(200, 200, 90, 200, 110), 0.5).addedShapes());
        results.addAll(FSCITask.separate(shapes, fsc(400, 292, 92, 296, 96, 310, 84), 0.5).addedShapes());
        results.addAll(FSCITask.remove(shapes, fsc(1500, 290, 160, 310, 170, 290, 180, 310, 190, 290, 200), 0.5).addedShapes());
        // 1 shape from invert, 2 from separate and 2 from remove.
        assertEquals(5, results.size());
        for(Shape result : results) {
            assertEquals(0, result.featurePoints().length);
        }
    }

    @Test
    public void removeDeletesTheScratchedSideAndKeepsTheRest() {
        Shape shape = rectangle();
        // A fast zigzag crossing the right side between y = 160 and y = 200.
        SplineCurve scratch = fsc(1500, 290, 160, 310, 170, 290, 180, 310, 190, 290, 200);
        assertFalse(TASK.isDrawing(scratch));
        FSCITask.UpdatingDataSet result = FSCITask.remove(Collections.singletonList(shape), scratch, 0.5);
        assertEquals(Collections.singletonList(shape), result.removedShapes());
        // Removing the right side leaves the top side alone and the bottom-plus-left chain.
        assertEquals(2, result.addedShapes().size());
        assertEquals(1, result.addedShapes().get(0).primitives().size());
        assertEquals(2, result.addedShapes().get(1).primitives().size());
        // A slow straight stroke is still classed as drawing.
        assertTrue(TASK.isDrawing(fsc(200, 100, 100, 300, 100)));
    }

    @Test
    public void pickingTakesTheNearestShapeWithinTheThreshold() {
        Shape near = rectangle();
        Shape far = TASK.identify(Arrays.asList(TASK.fragmentation(fsc(200, 100, 270, 300, 270))), GRID);
        List<Shape> shapes = Arrays.asList(near, far);
        // (200, 262) is 8 px from the far line and 12 px from the bottom side.
        assertSame(far, PickingJudge.searchPickedShape(Point.createXYZ(200, 262, 0), shapes, 10));
        // (200, 258) is 8 px from the bottom side and 12 px from the far line.
        assertSame(near, PickingJudge.searchPickedShape(Point.createXYZ(200, 258, 0), shapes, 10));
        // The centre is 75 px from the nearest side, beyond the 10 px threshold.
        assertNull(PickingJudge.searchPickedShape(Point.createXYZ(200, 175, 0), shapes, 10));
    }

    @Test
    public void shapeRejectsALonePartitionAndABadOrder() {
        List<Fragment> fragments = rectangle().fragments();
        // The first list holds fragment 1 alone; the second skips fragment 1 between 0 and 2.
        for(List<Fragment> bad : Arrays.asList(fragments.subList(1, 2),
                Arrays.asList(fragments.get(0), fragments.get(2)))) {
            try {
                Shape.create(bad, Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());
                // This AssertionError is not caught below, so accepting a bad list fails the test.
                throw new AssertionError("accepted " + bad);
            } catch(IllegalArgumentException expected) {
            }
        }
    }
}
