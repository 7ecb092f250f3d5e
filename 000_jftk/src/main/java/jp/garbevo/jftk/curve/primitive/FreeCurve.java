package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Closed and open free curves: they keep their spline; loci are the spline's without fuzziness
 * and time.
 */
abstract class FreeCurve extends PrimitiveCurve {

    @Override
    public Range range() {
        return m_spline.range();
    }

    @Override
    public Point locus(final double _t) {
        // The spline clamps _t into its own range.
        final Point p = m_spline.locus(_t);
        return Point.createXYZ(p.x(), p.y(), p.z());
    }

    /**
     * One cubic Bezier per control-point segment. Each segment is a cubic in time, so its Bezier
     * control points follow exactly from its values at 0, 1/3, 2/3 and 1 of the segment.
     */
    @Override
    public BezierCurve[] convert() {
        final Point[] c = m_spline.controlPoints();
        final BezierCurve[] pieces = new BezierCurve[c.length - 1];
        for (int i = 0; i < pieces.length; ++i) {
            // On each segment the Hermite cubic in time is a cubic in s, so four samples fix its
            // Bezier form exactly.
            final double t0 = c[i].time(), h = c[i + 1].time() - t0;
            final Point q0 = locus(t0), q1 = locus(t0 + h / 3), q2 = locus(t0 + 2 * h / 3),
                q3 = locus(c[i + 1].time());
            // The inner control points come from B(1/3) and B(2/3). For example, q = 0, 1, 2, 3
            // give handles 1 and 2, as a straight uniform run should.
            pieces[i] = BezierCurve.create(new Point[] {q0, combine(q0, q1, q2, q3, -5, 18, -9, 2),
                combine(q0, q1, q2, q3, 2, -9, 18, -5), q3});
        }
        return pieces;
    }

    private static Point combine(final Point _a, final Point _b, final Point _c, final Point _d,
        final double _wa, final double _wb, final double _wc, final double _wd) {
        return Point.createXYZ((_wa * _a.x() + _wb * _b.x() + _wc * _c.x() + _wd * _d.x()) / 6,
            (_wa * _a.y() + _wb * _b.y() + _wc * _c.y() + _wd * _d.y()) / 6,
            (_wa * _a.z() + _wb * _b.z() + _wc * _c.z() + _wd * _d.z()) / 6);
    }

    FreeCurve(final SplineCurve _spline) {
        if (_spline == null) {
            throw new IllegalArgumentException("_spline is null.");
        }
        m_spline = _spline;
    }

    /**
     * Package-visible so the subclasses can transform and invert the spline.
     */
    final SplineCurve m_spline;
}
