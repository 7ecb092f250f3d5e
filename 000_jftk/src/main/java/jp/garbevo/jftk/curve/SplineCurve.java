package jp.garbevo.jftk.curve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * The fuzzy spline curve: a Catmull-Rom spline over time through fuzzy control points.
 * The parameter is time; x, y, z and fuzziness are interpolated alike (cubic Hermite per segment,
 * tangents by the non-uniform central difference, one-sided at both ends). Immutable.
 */
public final class SplineCurve extends ParametricCurve {

    /**
     * Two or more control points with strictly increasing time; the array is copied.
     */
    static public SplineCurve create(final Point[] _controlPoints) {
        if (_controlPoints == null || _controlPoints.length < 2) {
            throw new IllegalArgumentException("two or more control points are needed.");
        }
        for (int i = 0; i < _controlPoints.length; ++i) {
            if (_controlPoints[i] == null) {
                throw new IllegalArgumentException("_controlPoints is included null.");
            }
            // Strictly increasing times keep h in locus and dt in tangent above 0. A NaN time
            // fails this test as well.
            if (i > 0 && !(_controlPoints[i - 1].time() < _controlPoints[i].time())) {
                throw new IllegalArgumentException("times must increase strictly at " + i + ".");
            }
        }
        return new SplineCurve(_controlPoints.clone());
    }

    public Point[] controlPoints() {
        return m_points.clone();
    }

    @Override
    public Range range() {
        // Built anew on each call from the first and last control-point times.
        return Range.create(m_points[0].time(), m_points[m_points.length - 1].time());
    }

    /**
     * The point at time _t (clamped into the range); its time() is that t.
     */
    @Override
    public Point locus(final double _t) {
        final double t = clamp(_t);
        final int n = m_points.length;
        int i = 0;
        // Finds i with time[i] <= t < time[i + 1]. It stops at n - 2, so t at the very end uses
        // the last segment with s = 1.
        while (i < n - 2 && m_points[i + 1].time() <= t) {
            ++i;
        }
        final double h = m_points[i + 1].time() - m_points[i].time();
        // s is the local parameter in [0, 1]. For example, times 0, 2, 6 and t = 3 give i = 1, h =
        // 4, s = 0.25.
        final double s = (t - m_points[i].time()) / h;
        final double s2 = s * s, s3 = s2 * s;
        // Hermite basis. The tangents are per unit time, so h10 and h11 carry a factor h to
        // rescale them to s.
        final double h00 = 2 * s3 - 3 * s2 + 1, h10 = (s3 - 2 * s2 + s) * h;
        final double h01 = -2 * s3 + 3 * s2, h11 = (s3 - s2) * h;
        final double[] a = values(m_points[i]), b = values(m_points[i + 1]);
        final double[] ma = tangent(i), mb = tangent(i + 1);
        final double[] r = new double[4];
        for (int k = 0; k < 4; ++k) {
            r[k] = h00 * a[k] + h10 * ma[k] + h01 * b[k] + h11 * mb[k];
        }
        // The time is t itself. The cubic can dip below zero between points, so fuzziness is held
        // at 0 or above.
        return Point.create(r[0], r[1], r[2], t, Math.max(0d, r[3]));
    }

    /**
     * The piece over [_from, _to] (clamped into the range): locus(_from), the control points
     * strictly inside, locus(_to).
     */
    public SplineCurve subCurve(final double _from, final double _to) {
        final double from = clamp(_from), to = clamp(_to);
        // After clamping, from must be strictly less than to; equal or reversed bounds throw.
        if (!(from < to)) {
            throw new IllegalArgumentException("_from must be less than _to within the range.");
        }
        final List<Point> points = new ArrayList<Point>();
        points.add(locus(from));
        for (final Point p : m_points) {
            // Strict bounds keep locus(from) and locus(to) from being repeated, so times stay
            // strictly increasing for the constructor, which does not check them.
            if (from < p.time() && p.time() < to) {
                points.add(p);
            }
        }
        points.add(locus(to));
        // A new spline through these points; at its ends the tangents are one-sided, so near them
        // it can depart slightly from this curve.
        return new SplineCurve(points.toArray(new Point[points.size()]));
    }

    /**
     * This curve's control points followed by _next's, whose times are shifted so that its first
     * control point comes one mean control-point time step of this after this's last one.
     */
    public SplineCurve concat(final SplineCurve _next) {
        final Range r = range();
        // For example, times 0, 1, 3 have a mean step of 1.5, so _next's first point lands at time
        // 4.5 whatever its own start. Times stay strictly increasing across the join.
        final double shift = r.end() + r.length() / (m_points.length - 1) - _next.m_points[0].time();
        final Point[] points = Arrays.copyOf(m_points, m_points.length + _next.m_points.length);
        for (int i = 0; i < _next.m_points.length; ++i) {
            final Point p = _next.m_points[i];
            points[m_points.length + i] = Point.create(p.x(), p.y(), p.z(), p.time() + shift, p.fuzziness());
        }
        return new SplineCurve(points);
    }

    /**
     * Control points transformed (fuzziness scaled), times kept.
     */
    @Override
    public SplineCurve transform(final TransformMatrix _m) {
        final Point[] points = new Point[m_points.length];
        for (int i = 0; i < points.length; ++i) {
            points[i] = m_points[i].transform(_m);
        }
        return new SplineCurve(points);
    }

    /**
     * Reversed direction: control points in reverse order, time t mapped to start + end - t.
     */
    @Override
    public SplineCurve invert() {
        final int n = m_points.length;
        // For example, times 0, 1, 3 become 0, 2, 3 once the order is reversed, so the range is
        // unchanged.
        final double sum = m_points[0].time() + m_points[n - 1].time();
        final Point[] points = new Point[n];
        for (int i = 0; i < n; ++i) {
            final Point p = m_points[n - 1 - i];
            points[i] = Point.create(p.x(), p.y(), p.z(), sum - p.time(), p.fuzziness());
        }
        return new SplineCurve(points);
    }

    @Override
    public String toString() {
        return "SplineCurve" + Arrays.toString(m_points);
    }

    /**
     * Fuzziness is index 3; locus reads it back as r[3].
     */
    private static double[] values(final Point _p) {
        return new double[] {_p.x(), _p.y(), _p.z(), _p.fuzziness()};
    }

    /**
     * Derivative by time at control point _i.
     */
    private double[] tangent(final int _i) {
        // Central difference between neighbours, one-sided at the first and last point. For
        // example, times 0, 1, 3 with x values 0, 1, 5 give a tangent of 5/3 at the middle point.
        final int lo = Math.max(0, _i - 1), hi = Math.min(m_points.length - 1, _i + 1);
        final double[] a = values(m_points[lo]), b = values(m_points[hi]);
        final double dt = m_points[hi].time() - m_points[lo].time();
        final double[] m = new double[4];
        for (int k = 0; k < 4; ++k) {
            m[k] = (b[k] - a[k]) / dt;
        }
        return m;
    }

    private SplineCurve(final Point[] _points) {
        m_points = _points;
    }

    private final Point[] m_points;
}
