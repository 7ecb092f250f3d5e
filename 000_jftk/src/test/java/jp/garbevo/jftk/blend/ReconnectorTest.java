/*
 * Tests that Reconnector finds the runs of existing fragments that a new stroke's ends meet, joins
 * them through reshaped partition fragments, and reports the runs left over. Strokes are built as
 * sampled polylines and fragmented with one shared setting; a U is cut into two runs by removing
 * its middle side.
 */
package jp.garbevo.jftk.blend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.FuzzyFragmentation;
import jp.garbevo.jftk.fragmentation.PartitionFragment;

public class ReconnectorTest {
    static final FuzzyFragmentation FRAGMENTATION = FuzzyFragmentation.create(Math.toRadians(60), 0.25);
    static final Reconnector RECONNECTOR = Reconnector.create(0.5, 0.999);

    /** Fragments of a polyline stroke sampled every 5 pixels, 0.02 s apart, fuzziness 3. */
    static Fragment[] fragments(double... _xy) {
        List<Point> points = new ArrayList<Point>();
        for(int k = 0; k + 3 < _xy.length; k += 2) {
            // Each segment gets n steps of about 5 units; a 100-long side gives n = 20 and 21
            // points.
            int n = (int) Math.round(Math.hypot(_xy[k + 2] - _xy[k], _xy[k + 3] - _xy[k + 1]) / 5);
            // Later segments start at i = 1 so their shared corner is added once; times come from
            // the running point count, rising by 0.02 per point.
            for(int i = k == 0 ? 0 : 1; i <= n; i++) {
                points.add(Point.create(_xy[k] + (_xy[k + 2] - _xy[k]) * i / n, _xy[k + 1] + (_xy[k + 3] - _xy[k + 1]) * i / n,
                        0, 0.02 * points.size(), 3));
            }
        }
        return FRAGMENTATION.createFragment(SplineCurve.create(points.toArray(new Point[points.size()])));
    }

    /** The runs left when the middle side of a U [I0 P1 I1 P2 I2] is cut out. */
    static List<Fragment[]> runs(Fragment[] _u) {
        assertEquals(5, _u.length);
        // Fragments 0–1 and 3–4 form the two runs, leaving out I1 at index 2.
        return new ArrayList<Fragment[]>(Arrays.asList(Arrays.copyOfRange(_u, 0, 2), Arrays.copyOfRange(_u, 3, 5)));
    }

    @Test
    public void newFragmentsJoinTheRunsWhoseCornersTheirEndsMeet() {
        Fragment[] u = fragments(0, 0, 0, 100, 100, 100, 100, 0);
        List<Fragment[]> runs = runs(u);
        Fragment[] added = fragments(0, 102, 100, 102);
        // The stroke lies 2 above the U's top: its start is near corner (0, 100), ending run 0,
        // and its end near (100, 100), starting run 1.
        Fragment[][] targets = RECONNECTOR.selectReconnectingTargets(runs, added);
        assertSame(runs.get(0), targets[0]);
        assertSame(runs.get(1), targets[1]);

        List<Fragment> joined = RECONNECTOR.reconnect(runs, added, null);
        // Expected order: I0, the reshaped P1, the new fragment, the reshaped P2, I2.
        assertEquals(5, joined.size());
        assertSame(u[0], joined.get(0));
        assertSame(added[0], joined.get(2));
        assertSame(u[4], joined.get(4));
        PartitionFragment p1 = (PartitionFragment) joined.get(1), p2 = (PartitionFragment) joined.get(3);
        assertEquals(((PartitionFragment) u[1]).body(), p1.body());
        // P1 keeps its body and start but now ends where the new stroke starts; P2 in the same way
        // now starts where the stroke ends.
        assertEquals(added[0].curve().evaluateAtStart(), p1.end());
        assertEquals(((PartitionFragment) u[1]).start(), p1.start());
        assertEquals(added[0].curve().evaluateAtEnd(), p2.start());

        // Both runs were taken as targets, so none remain.
        assertTrue(RECONNECTOR.createRemainedFragmentsList(runs, targets[0], targets[1]).isEmpty());
        // A stroke 50 above the corners meets neither run, giving two null targets.
        assertArrayEquals(new Fragment[2][], RECONNECTOR.selectReconnectingTargets(runs, fragments(0, 150, 100, 150)));
    }

    @Test
    public void oneRunIsJoinedOnOneSideOnlyAndALoneCornerNeedsAnExactMatch() {
        Fragment[] u = fragments(0, 0, 0, 100, 100, 100, 100, 0);
        // The run [P1 I1 P2] of a U whose outer sides were cut out, closed by a stroke from P2 to P1.
        List<Fragment[]> runs = new ArrayList<Fragment[]>();
        runs.add(Arrays.copyOfRange(u, 1, 4));
        // The stroke starts at P2 and ends 3 below P1, both ends of the one run; only the start
        // side is filled and the end side stays null.
        Fragment[][] targets = RECONNECTOR.selectReconnectingTargets(runs, fragments(100, 100, 100, -50, 0, -50, 0, 97));
        assertSame(runs.get(0), targets[0]);
        assertNull(targets[1]);

        runs = runs(u);
        runs.add(new Fragment[] {u[3]});
        List<Fragment[]> remained = RECONNECTOR.createRemainedFragmentsList(runs, runs.get(0), null);
        // With run 0 taken, one list comes back; its first fragment is a partition whose start is
        // cleared and whose end is still P2's.
        assertEquals(1, remained.size());
        assertNull(((PartitionFragment) remained.get(0)[0]).start());
        assertEquals(((PartitionFragment) u[3]).end(), ((PartitionFragment) remained.get(0)[0]).end());
        // A start near P1: near enough for the run [I0 P1], not for P1 alone.
        Fragment[] added = fragments(1, 101, 1, 200);
        assertSame(runs.get(0), RECONNECTOR.selectReconnectingTargets(runs.subList(0, 1), added)[0]);
        List<Fragment[]> lone = new ArrayList<Fragment[]>();
        lone.add(new Fragment[] {u[1]});
        assertNull(RECONNECTOR.selectReconnectingTargets(lone, added)[0]);
    }

    @Test
    public void aPartitionIsInsertedWhereTwoIdentificationFragmentsMeet() {
        Fragment[] line = fragments(0, 0, 0, 100);
        List<Fragment[]> runs = new ArrayList<Fragment[]>();
        runs.add(line);
        Fragment[] added = fragments(0, 101, 100, 101);
        // The line and the added stroke give one fragment each; the stroke starts 1 above the
        // line's end at (0, 100).
        List<Fragment> joined = RECONNECTOR.reconnect(runs, added, null);
        assertEquals(3, joined.size());
        assertSame(line[0], joined.get(0));
        assertSame(added[0], joined.get(2));
        PartitionFragment p = (PartitionFragment) joined.get(1);
        Point corner = line[0].curve().evaluateAtEnd();
        // The inserted partition sits on the corner where the two fragments meet and spans from it
        // to the added stroke's start.
        assertEquals(0, p.body().distance(corner), 1e-9);
        assertEquals(corner, p.start());
        assertEquals(added[0].curve().evaluateAtStart(), p.end());
        // The new fragments' end meets the line's start: the partition goes after them.
        joined = RECONNECTOR.reconnect(runs, fragments(100, -1, 0, -1), null);
        assertEquals(3, joined.size());
        assertSame(line[0], joined.get(2));
        // Here the partition sits on the line's start at (0, 0) instead.
        assertEquals(0, ((PartitionFragment) joined.get(1)).body().distance(line[0].curve().evaluateAtStart()), 1e-9);
    }
}
