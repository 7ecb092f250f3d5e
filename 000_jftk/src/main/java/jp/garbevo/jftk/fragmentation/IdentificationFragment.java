package jp.garbevo.jftk.fragmentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A smooth piece of a stroke, the part that is recognised as one primitive.
 */
public final class IdentificationFragment extends Fragment {

    /**
     * Package-private, so fragments are made inside the fragmentation package. A null curve is
     * rejected by the constructor.
     */
    static IdentificationFragment create(SplineCurve _curve) {
        return new IdentificationFragment(_curve);
    }

    @Override
    public SplineCurve curve() {
        return m_curve;
    }

    /**
     * The curve extended through the neighbouring partitions up to their bodies, so that a piece
     * reaches the corner it meets. Either partition may be null (no extension on that side).
     * The bodies are joined at the time distance they have on their partition curve.
     */
    public SplineCurve extendCurve(PartitionFragment _start, PartitionFragment _end) {
        // Arrays.asList is a fixed-size view. Copying it into an ArrayList is what lets points be
        // added at both ends.
        List<Point> points = new ArrayList<Point>(Arrays.asList(m_curve.controlPoints()));
        Range r = m_curve.range();
        // Mean time between control points, used when a body's own gap is not positive, so added
        // points still come before the first time or after the last. E.g. range [2, 5] with 4
        // points gives 1.
        double step = r.length() / (points.size() - 1);
        if(_start != null) {
            // The gap is the time from the body to the end of the start partition's curve. E.g. an
            // end at 2.0 and a body at 1.6 give 0.4, and the body is placed 0.4 before r.start().
            double gap = _start.curve().range().end() - _start.body().time();
            points.add(0, retime(_start.body(), r.start() - (gap > 0 ? gap : step)));
        }
        if(_end != null) {
            double gap = _end.body().time() - _end.curve().range().start();
            points.add(retime(_end.body(), r.end() + (gap > 0 ? gap : step)));
        }
        return SplineCurve.create(points.toArray(new Point[points.size()]));
    }

    @Override
    public IdentificationFragment invert() {
        return new IdentificationFragment(m_curve.invert());
    }

    @Override
    public IdentificationFragment transform(TransformMatrix _m) {
        return new IdentificationFragment(m_curve.transform(_m));
    }

    /**
     * Same position and fuzziness with time _t. PartitionFragment.invert also uses it.
     */
    static Point retime(Point _p, double _t) {
        return Point.create(_p.x(), _p.y(), _p.z(), _t, _p.fuzziness());
    }

    private IdentificationFragment(SplineCurve _curve) {
        if(_curve == null) {
            throw new IllegalArgumentException("_curve is null");
        }
        m_curve = _curve;
    }

    private final SplineCurve m_curve;
}
