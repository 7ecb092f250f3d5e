package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * Circles, ellipses and their arcs: locus(t) = c + u cos t + v sin t over [0, sweep], so any
 * affine transform keeps the kind. A clockwise arc has v pointing the other way.
 */
abstract class ConicCurve extends PrimitiveCurve {

    public Point center() { return m_center; }

    @Override
    public Range range() {
        return Range.create(0d, m_sweep);
    }

    @Override
    public Point locus(final double _t) {
        final double t = clamp(_t), c = Math.cos(t), s = Math.sin(t);
        return Point.createXYZ(m_center.x() + m_u.x() * c + m_v.x() * s,
            m_center.y() + m_u.y() * c + m_v.y() * s, m_center.z() + m_u.z() * c + m_v.z() * s);
    }

    /**
     * Pieces of at most 90 degrees, handles at k = 4/3 tan(theta/4) along the tangents.
     */
    @Override
    public BezierCurve[] convert() {
        // The 1e-9 keeps exact multiples of 90 degrees from gaining a piece through rounding: 2pi
        // gives 4 pieces, pi gives 2 with k about 0.5523.
        final int n = Math.max(1, (int) Math.ceil(m_sweep / (Math.PI / 2) - 1e-9));
        final double theta = m_sweep / n, k = 4d / 3d * Math.tan(theta / 4);
        final BezierCurve[] pieces = new BezierCurve[n];
        for (int i = 0; i < n; ++i) {
            // The last piece ends exactly at m_sweep, not at the sum of the thetas.
            final double a = theta * i, b = i == n - 1 ? m_sweep : a + theta;
            final Point p0 = locus(a), p3 = locus(b);
            final Vector da = derivative(a), db = derivative(b);
            // The handles lie along the derivative in t, so on a circle of radius r they have
            // length k * r.
            pieces[i] = BezierCurve.create(new Point[] {p0,
                p0.move(k * da.x(), k * da.y(), k * da.z()), p3.move(-k * db.x(), -k * db.y(), -k * db.z()), p3});
        }
        return pieces;
    }

    ConicCurve(final Point _center, final Vector _u, final Vector _v, final double _sweep) {
        // The negated test also rejects negative and NaN sweeps; the arcs pass |sweep|.
        if (!(_sweep > 0d)) {
            throw new IllegalArgumentException("the sweep must not be 0.");
        }
        m_center = _center;
        m_u = _u;
        m_v = _v;
        m_sweep = _sweep;
    }

    /**
     * Axes in the XY plane: u = _a along _rotation, v = _b perpendicular, both turned to the
     * parametric start angle; v reversed for a negative sweep.
     */
    static Vector[] axes(final double _a, final double _b, final double _rotation, final double _start,
        final double _sweep) {
        final double c = Math.cos(_rotation), s = Math.sin(_rotation);
        // signum gives the direction only; a zero sweep would make v zero and is rejected in the
        // constructor.
        final double c0 = Math.cos(_start), s0 = Math.sin(_start), sign = Math.signum(_sweep);
        return new Vector[] {
            Vector.createXYZ(_a * c * c0 - _b * s * s0, _a * s * c0 + _b * c * s0, 0d),
            Vector.createXYZ(sign * (-_a * c * s0 - _b * s * c0), sign * (-_a * s * s0 + _b * c * c0), 0d)};
    }

    @Override
    public ConicCurve transform(final TransformMatrix _m) {
        // Axes take only the 3x3 linear part, so a translation moves the centre but not u and v.
        return with(m_center.transform(_m), linear(_m, m_u), linear(_m, m_v));
    }

    /**
     * Run backwards: u' points at the end, v' along the reversed tangent there.
     */
    @Override
    public ConicCurve invert() {
        // With u' = locus(sweep) - c and v' = -derivative(sweep), the new locus(t) equals the old
        // locus(sweep - t).
        final Vector d = derivative(m_sweep);
        return with(m_center, Vector.createSE(m_center, locus(m_sweep)), Vector.createXYZ(-d.x(), -d.y(), -d.z()));
    }

    /**
     * A curve of the same kind and sweep with the given centre and axes.
     */
    abstract ConicCurve with(Point _center, Vector _u, Vector _v);

    Vector u() { return m_u; }

    private Vector derivative(final double _t) {
        final double c = Math.cos(_t), s = Math.sin(_t);
        // d/dt of c + u cos t + v sin t.
        return Vector.createXYZ(-m_u.x() * s + m_v.x() * c, -m_u.y() * s + m_v.y() * c, -m_u.z() * s + m_v.z() * c);
    }

    private static Vector linear(final TransformMatrix _m, final Vector _w) {
        final double[] r = new double[3];
        for (int i = 0; i < 3; ++i) {
            r[i] = _m.get(i, 0) * _w.x() + _m.get(i, 1) * _w.y() + _m.get(i, 2) * _w.z();
        }
        return Vector.createXYZ(r[0], r[1], r[2]);
    }

    private final Point m_center;
    private final Vector m_u;
    private final Vector m_v;
    private final double m_sweep;
}
