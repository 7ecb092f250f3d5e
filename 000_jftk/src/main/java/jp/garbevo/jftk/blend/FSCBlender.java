package jp.garbevo.jftk.blend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.ParametricEvaluable;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Blends an over-sketched input curve into an existing one.
 */
public final class FSCBlender {

    /**
     * @param _threshold possibility above which samples of both curves overlap
     * @param _pitch distance between control points of the blended stretch (> 0)
     */
    static public FSCBlender create(double _threshold, double _pitch) {
        // Written as !(> 0), so zero and NaN are rejected too; _pitch divides the overlap length
        // below.
        if(!(_pitch > 0)) {
            throw new IllegalArgumentException("_pitch must be positive");
        }
        return new FSCBlender(_threshold, _pitch);
    }

    /**
     * Takes the longest overlap of the two curves; null when there is none. The input is turned
     * to run with _existed when it runs against it. The overlapping stretch becomes the mean of
     * both weighted by _wi and _we (positions and fuzziness, paired by arc length); on each side
     * the input's non-overlapping end is kept, else _existed's, moved to join the blend.
     */
    public SplineCurve createBlendedFsc(SplineCurve _input, SplineCurve _existed, double _wi, double _we) {
        // _existed is passed first, so each range is a run of existing samples that lie inside
        // _input.
        OverlappingRange range = longest(OverlappingRangeFinder.find(_existed, _input, m_threshold));
        // An agreement below 0.5 means the input mostly runs backwards. Inverting it changes its
        // times, so the search is run again, and it may now find nothing.
        if(range != null && range.agreement() < 0.5) {
            _input = _input.invert();
            range = longest(OverlappingRangeFinder.find(_existed, _input, m_threshold));
        }
        if(range == null) {
            return null;
        }
        Range ri = range.inputRange();
        Range re = range.existingRange();
        // n is about the overlap's arc length / _pitch + 1, and at least 2; for example, length
        // 1.0 at pitch 0.25 gives 5. An overlap of zero time length gives 2.
        int n = ri.length() > 0 ? (int) Math.max(2, Math.round(Point.length(
                OverlappingRangeFinder.sample(_input.subCurve(ri.start(), ri.end()))) / m_pitch) + 1) : 2;
        Point[] in = byLength(_input, ri, n);
        Point[] ex = byLength(_existed, re, n);
        Point[] blended = new Point[n];
        // If the weights sum to 0, the fuzziness becomes NaN and Point.create throws.
        double w = _wi + _we;
        // The blended times restart at 0 and are evenly spaced over the input range; append shifts
        // them into place later.
        double step = ri.length() > 0 ? ri.length() / (n - 1) : OverlappingRangeFinder.SAMPLE_STEP;
        for(int i = 0; i < n; i++) {
            Point a = in[i], b = ex[i];
            blended[i] = Point.create((_wi * a.x() + _we * b.x()) / w, (_wi * a.y() + _we * b.y()) / w,
                    (_wi * a.z() + _we * b.z()) / w, step * i,
                    (_wi * a.fuzziness() + _we * b.fuzziness()) / w);
        }

        List<Point> points = new ArrayList<Point>();
        // Range bounds are sample times, so a range that ends within half a step of a curve's end
        // counts as reaching that end.
        double eps = OverlappingRangeFinder.SAMPLE_STEP / 2;
        // On each side the input's leftover end is preferred; _existed's is used only when the
        // input has none there.
        if(ri.start() - _input.range().start() > eps) {
            append(points, head(_input, ri.start(), blended[0]));
        } else if(re.start() - _existed.range().start() > eps) {
            append(points, head(_existed, re.start(), blended[0]));
        }
        append(points, blended);
        if(_input.range().end() - ri.end() > eps) {
            append(points, tail(_input, ri.end(), blended[n - 1]));
        } else if(_existed.range().end() - re.end() > eps) {
            append(points, tail(_existed, re.end(), blended[n - 1]));
        }
        return SplineCurve.create(points.toArray(new Point[points.size()]));
    }

    /**
     * On equal lengths the first range is kept; an empty array gives null.
     */
    static private OverlappingRange longest(OverlappingRange[] _ranges) {
        OverlappingRange best = null;
        for(OverlappingRange r : _ranges) {
            if(best == null || r.existingRange().length() > best.existingRange().length()) {
                best = r;
            }
        }
        return best;
    }

    /** Control points before _t, moved so that the curve at _t would lie on _joint. */
    static private Point[] head(SplineCurve _c, double _t, Point _joint) {
        Point[] p = _c.subCurve(_c.range().start(), _t).controlPoints();
        // The last control point is dropped, and the offset that takes it onto _joint is applied
        // to the rest.
        return move(Arrays.copyOf(p, p.length - 1), p[p.length - 1], _joint);
    }

    /** Control points after _t, moved so that the curve at _t would lie on _joint. */
    static private Point[] tail(SplineCurve _c, double _t, Point _joint) {
        Point[] p = _c.subCurve(_t, _c.range().end()).controlPoints();
        return move(Arrays.copyOfRange(p, 1, p.length), p[0], _joint);
    }

    static private Point[] move(Point[] _p, Point _from, Point _to) {
        for(int i = 0; i < _p.length; i++) {
            // Changes _p in place; head and tail always pass fresh copies.
            _p[i] = _p[i].move(_to.x() - _from.x(), _to.y() - _from.y(), _to.z() - _from.z());
        }
        return _p;
    }

    /** _n points of the curve over _r, evenly spaced by arc length. */
    static private Point[] byLength(SplineCurve _c, Range _r, int _n) {
        if(_r.length() == 0) {
            Point[] same = new Point[_n];
            Arrays.fill(same, _c.locus(_r.start()));
            return same;
        }
        // Sampled at 4 × _n so that the polyline through the samples approximates the arc length.
        Point[] dense = _c.subCurve(_r.start(), _r.end()).evaluateAll(4 * _n,
                ParametricEvaluable.EvaluationType.TIME);
        double[] length = new double[dense.length];
        for(int i = 1; i < dense.length; i++) {
            length[i] = length[i - 1] + dense[i].distance(dense[i - 1]);
        }
        Point[] result = new Point[_n];
        int j = 0;
        for(int i = 0; i < _n; i++) {
            // Target arc lengths are evenly spaced; for example, a total of 2.0 with _n = 5 gives
            // 0, 0.5, 1.0, 1.5 and 2.0.
            double target = length[dense.length - 1] * i / (_n - 1);
            // Targets only grow, so j only moves forward. Stopping at dense.length - 2 keeps j + 1
            // in bounds.
            while(j < dense.length - 2 && length[j + 1] < target) {
                j++;
            }
            double span = length[j + 1] - length[j];
            // A zero-length span (repeated samples) uses f = 0 to avoid dividing by zero; the
            // clamp keeps f in [0, 1].
            double f = span > 0 ? Math.min(1, Math.max(0, (target - length[j]) / span)) : 0;
            Point a = dense[j], b = dense[j + 1];
            // The time is not interpolated; the blend loop replaces it.
            result[i] = Point.create(a.x() + f * (b.x() - a.x()), a.y() + f * (b.y() - a.y()),
                    a.z() + f * (b.z() - a.z()), a.time(), a.fuzziness() + f * (b.fuzziness() - a.fuzziness()));
        }
        return result;
    }

    /** Appends _piece retimed so that it follows the last point by its own first time step. */
    static private void append(List<Point> _points, Point[] _piece) {
        if(_piece.length == 0) {
            return;
        }
        // A one-point piece has no step of its own and uses SAMPLE_STEP.
        double gap = _piece.length > 1 ? _piece[1].time() - _piece[0].time() : OverlappingRangeFinder.SAMPLE_STEP;
        // For example, if the last time is 1.0 and the piece starts at 0.3 with a step of 0.1,
        // shift = 0.8, so the piece starts at 1.1.
        double shift = _points.isEmpty() ? 0 : _points.get(_points.size() - 1).time() + gap - _piece[0].time();
        for(Point p : _piece) {
            _points.add(Point.create(p.x(), p.y(), p.z(), p.time() + shift, p.fuzziness()));
        }
    }

    private FSCBlender(double _threshold, double _pitch) {
        m_threshold = _threshold;
        m_pitch = _pitch;
    }

    private final double m_threshold;
    private final double m_pitch;
}
