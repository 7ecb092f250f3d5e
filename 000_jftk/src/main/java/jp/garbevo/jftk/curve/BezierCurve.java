/*
 * Evaluates a cubic Bezier curve from four control points over the fixed range [0, 1],
 * interpolating position, time and fuzziness together. create checks and copies its input, and
 * every operation returns a new instance built through the private constructor, so the stored
 * array is never handed out.
 */
package jp.garbevo.jftk.curve;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A cubic Bezier curve over [0, 1]. Immutable.
 */
public final class BezierCurve extends ParametricCurve {

    static public BezierCurve create(final Point[] _controlPoints) {
        if (_controlPoints == null || _controlPoints.length != 4) {
            throw new IllegalArgumentException("a cubic Bezier curve needs 4 control points.");
        }
        for (final Point p : _controlPoints) {
            if (p == null) {
                throw new IllegalArgumentException("_controlPoints is included null.");
            }
        }
        // Cloning here and in controlPoints keeps callers from replacing entries of the stored
        // array.
        return new BezierCurve(_controlPoints.clone());
    }

    public Point[] controlPoints() {
        return m_points.clone();
    }

    @Override
    public Range range() {
        return RANGE;
    }

    /**
     * De Casteljau; position, time and fuzziness are all interpolated.
     */
    @Override
    public Point locus(final double _t) {
        final double t = clamp(_t);
        // Works on a copy, folding four points to three, two, then one; x values 0, 0, 1, 1 at t =
        // 0.5 give 0, 0.5, 1, then 0.25, 0.75, then 0.5.
        final Point[] p = m_points.clone();
        for (int n = p.length - 1; n > 0; --n) {
            for (int i = 0; i < n; ++i) {
                final Point a = p[i], b = p[i + 1];
                // Fuzziness is floored at 0 so rounding cannot yield a negative value.
                p[i] = Point.create(a.x() + (b.x() - a.x()) * t, a.y() + (b.y() - a.y()) * t,
                    a.z() + (b.z() - a.z()) * t, a.time() + (b.time() - a.time()) * t,
                    Math.max(0d, a.fuzziness() + (b.fuzziness() - a.fuzziness()) * t));
            }
        }
        return p[0];
    }

    @Override
    public BezierCurve transform(final TransformMatrix _m) {
        final Point[] p = new Point[4];
        for (int i = 0; i < 4; ++i) {
            p[i] = m_points[i].transform(_m);
        }
        return new BezierCurve(p);
    }

    @Override
    public BezierCurve invert() {
        return new BezierCurve(new Point[] {m_points[3], m_points[2], m_points[1], m_points[0]});
    }

    private BezierCurve(final Point[] _points) {
        m_points = _points;
    }

    private static final Range RANGE = Range.create(0d, 1d);

    private final Point[] m_points;
}
