package jp.garbevo.jftk.shaper.snapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.curve.primitive.Circle;
import jp.garbevo.jftk.curve.primitive.CircularArc;
import jp.garbevo.jftk.curve.primitive.ClosedFreeCurve;
import jp.garbevo.jftk.curve.primitive.Ellipse;
import jp.garbevo.jftk.curve.primitive.EllipticArc;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.OpenFreeCurve;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.recognition.BoundingBox;
import jp.garbevo.jftk.recognition.RecognitionResult;
import jp.garbevo.jftk.shaper.ShapedResult;

/**
 * Turns recognition results into snapped primitives: points and line ends snap to the fuzzy
 * grid, circles, ellipses and arcs snap their centre and round radius or semi-axes to a grid
 * pitch (arcs keep their angles), free curves are not snapped.
 */
public final class FuzzyObjectSnapper {

    /**
     * @param _threshold possibility a coarser lattice point must exceed, in [0, 1)
     * @param _resolutionSteps number of coarser resolutions tried above the base grid (>= 0)
     */
    static public FuzzyObjectSnapper create(double _threshold, int _resolutionSteps) {
        return new FuzzyObjectSnapper(IFGSSnapper.create(_threshold, _resolutionSteps));
    }

    /**
     * Snaps one result; _fsc is the curve it was recognised from (kept by free curves).
     */
    public ShapedResult snap(RecognitionResult _result, GridSpace _grid, SplineCurve _fsc) {
        // A single result has no neighbours, so no line end takes a partition body.
        return shape(_result, _grid, _fsc, null, null);
    }

    /**
     * Snaps the result of every identification fragment of _fragments. Partition bodies are
     * snapped first, and a line end next to a partition takes its snapped body, so neighbouring
     * lines meet. Returns a new mutable map.
     */
    public Map<Fragment, ShapedResult> snap(Map<Fragment, RecognitionResult> _results, List<Fragment> _fragments,
            GridSpace _grid) {
        // Every partition body is snapped once, before any line. Both lines touching it then
        // receive the same Snap, and so the same point.
        Map<Fragment, Snap> bodies = new HashMap<Fragment, Snap>();
        for(Fragment fragment : _fragments) {
            if(fragment instanceof PartitionFragment) {
                bodies.put(fragment, snap(((PartitionFragment) fragment).body(), _grid));
            }
        }
        Map<Fragment, ShapedResult> shaped = new HashMap<Fragment, ShapedResult>();
        for(int i = 0; i < _fragments.size(); i++) {
            Fragment fragment = _fragments.get(i);
            RecognitionResult result = _results.get(fragment);
            if(fragment instanceof IdentificationFragment && result != null) {
                // Neighbours come from list position: a partition right before or after a piece
                // becomes its start or end.
                Fragment before = i > 0 ? _fragments.get(i - 1) : null, after = i + 1 < _fragments.size() ? _fragments.get(i + 1) : null;
                PartitionFragment start = before instanceof PartitionFragment ? (PartitionFragment) before : null;
                PartitionFragment end = after instanceof PartitionFragment ? (PartitionFragment) after : null;
                SplineCurve fsc = ((IdentificationFragment) fragment).extendCurve(start, end);
                // HashMap.get(null) returns null, so a side with no partition snaps the line end
                // itself. Partitions and fragments without a result get no entry.
                shaped.put(fragment, shape(result, _grid, fsc, bodies.get(start), bodies.get(end)));
            }
        }
        return shaped;
    }

    /**
     * _startFix and _endFix: the snapped partition bodies that a line's ends take instead, or null.
     */
    private ShapedResult shape(RecognitionResult _result, GridSpace _grid, SplineCurve _fsc, Snap _startFix,
            Snap _endFix) {
        List<Point> points = new ArrayList<Point>();
        List<GridSpace> grids = new ArrayList<GridSpace>();
        PrimitiveCurve curve;
        BoundingBox box = null;
        RecognitionResult.Type type = _result.type();
        // Free curves keep _fsc as it is and record no snapped points or grids.
        if(type == RecognitionResult.Type.FC || type == RecognitionResult.Type.FO) {
            curve = type == RecognitionResult.Type.FC ? ClosedFreeCurve.create(_fsc) : OpenFreeCurve.create(_fsc);
        } else if(type == RecognitionResult.Type.L) {
            // Start is fixed before end, so the snapped points and grids list the start first.
            Point start = fix(_result.start(), _startFix, _grid, points, grids);
            curve = Line.create(start, fix(_result.end(), _endFix, _grid, points, grids));
        } else {
            // Circle and ellipse centres never take a partition body. The centre's fuzziness goes
            // to snapLength with each semi-axis.
            Point c = fix(_result.center(), null, _grid, points, grids);
            double a = m_snapper.snapLength(_grid, _result.semiMajor(), c.fuzziness());
            double b = m_snapper.snapLength(_grid, _result.semiMinor(), c.fuzziness());
            switch(type) {
            case C:
                curve = Circle.create(c, a);
                // Only full circles and ellipses get a bounding box; arcs leave it null.
                box = BoundingBox.create(c, a, a, 0);
                break;
            case CA:
                curve = CircularArc.create(c, a, _result.startAngle(), _result.sweepAngle());
                break;
            case E:
                curve = Ellipse.create(c, a, b, _result.rotation());
                box = BoundingBox.create(c, a, b, _result.rotation());
                break;
            case EA:
                curve = EllipticArc.create(c, a, b, _result.rotation(), _result.startAngle(), _result.sweepAngle());
                break;
            default:
                // P ends up here as a zero-length line at the snapped centre.
                curve = Line.create(c, c);
            }
        }
        return ShapedResult.create(curve, points.toArray(new Point[points.size()]),
                grids.toArray(new GridSpace[grids.size()]), box);
    }

    /**
     * _p snapped (or _fix when given), recorded with its grid.
     */
    private Point fix(Point _p, Snap _fix, GridSpace _grid, List<Point> _points, List<GridSpace> _grids) {
        // A given _fix is recorded with its own grid, so a shared body and its grid appear in both
        // neighbouring results.
        Snap snap = _fix != null ? _fix : snap(_p, _grid);
        _points.add(snap.m_point);
        _grids.add(snap.m_grid);
        return snap.m_point;
    }

    private Snap snap(Point _p, GridSpace _grid) {
        GridSpace grid = m_snapper.snappedGrid(_grid, _p);
        return new Snap(IFGSSnapper.snapBasedGrid(grid, _p), grid);
    }

    /**
     * A snapped point and the grid it snapped to.
     */
    private static final class Snap {
        /**
         * A snapped point paired with the grid it was snapped to.
         */
        Snap(Point _point, GridSpace _grid) {
            m_point = _point;
            m_grid = _grid;
        }

        final Point m_point;
        final GridSpace m_grid;
    }

    private FuzzyObjectSnapper(IFGSSnapper _snapper) {
        m_snapper = _snapper;
    }

    private final IFGSSnapper m_snapper;
}
