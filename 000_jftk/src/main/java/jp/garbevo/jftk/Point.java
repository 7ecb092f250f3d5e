/*
 * Models an immutable fuzzy point (position, time, non-negative fuzziness) and the geometry built
 * on it: distance over x, y and z only, polyline length, translation, affine transform by a
 * TransformMatrix, and a possibility/necessity inclusion test returned as an Inclusion. Every
 * operation returns a new Point through the private constructor, which does not check fuzziness,
 * so only the create path validates input.
 */
package jp.garbevo.jftk;

import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A fuzzy point: position, time (seconds) and fuzziness (a radius, at least 0). Immutable.
 */
public final class Point {

    static public Point createXYZ(final double _x, final double _y, final double _z) {
        return create(_x, _y, _z, 0d, 0d);
    }

    static public Point createXYZT(final double _x, final double _y, final double _z, final double _t) {
        return create(_x, _y, _z, _t, 0d);
    }

    static public Point create(final double _x, final double _y, final double _z, final double _t,
        final double _fuzziness) {
        // Written as a negated >= so that NaN, which fails every comparison, is rejected along
        // with negative values.
        if (!(_fuzziness >= 0d)) {
            throw new IllegalArgumentException("_fuzziness must be 0 or more: " + _fuzziness);
        }
        return new Point(_x, _y, _z, _t, _fuzziness);
    }

    /**
     * Length of the polyline through the points in order; 0 for fewer than two.
     */
    static public double length(final Point[] _points) {
        double length = 0d;
        // Sums the distances between neighbouring pairs; time and fuzziness play no part.
        for (int i = 1; i < _points.length; ++i) {
            length += _points[i - 1].distance(_points[i]);
        }
        return length;
    }

    public double x() { return m_x; }
    public double y() { return m_y; }
    public double z() { return m_z; }
    public double time() { return m_time; }
    public double fuzziness() { return m_fuzziness; }

    public double distance(final Point _p) {
        final double dx = m_x - _p.m_x, dy = m_y - _p.m_y, dz = m_z - _p.m_z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public Point move(final double _dx, final double _dy, final double _dz) {
        return new Point(m_x + _dx, m_y + _dy, m_z + _dz, m_time, m_fuzziness);
    }

    /**
     * m·p as a column vector; the fuzziness is multiplied by the matrix's scale, the time kept.
     */
    public Point transform(final TransformMatrix _m) {
        final double[] r = new double[3];
        for (int i = 0; i < 3; ++i) {
            // Uses the top three rows of the 4-column matrix as an affine map: column 3 is added
            // as the translation, as if the point had a fourth coordinate of 1.
            r[i] = _m.get(i, 0) * m_x + _m.get(i, 1) * m_y + _m.get(i, 2) * m_z + _m.get(i, 3);
        }
        return new Point(r[0], r[1], r[2], m_time, m_fuzziness * _m.scalalize());
    }

    /**
     * How far this fuzzy point lies inside _other, both seen as cones of radius = fuzziness.
     */
    public Inclusion includedIn(final Point _other) {
        final double d = distance(_other);
        final double r = m_fuzziness + _other.m_fuzziness;
        // Two crisp points (both fuzziness 0) would divide by zero below, so they count as fully
        // included when they coincide and not at all otherwise.
        if (r == 0d) {
            final double v = d == 0d ? 1d : 0d;
            return new Inclusion(v, v);
        }
        // Possibility falls linearly from 1 at d = 0 to 0 at d = r; necessity is the share of r by
        // which the other point's radius exceeds d. For example, fuzziness 1 and 1 at distance 1
        // give r = 2, possibility 0.5 and necessity max(0, (1 − 1)/2) = 0.
        return new Inclusion(Math.max(0d, 1d - d / r),
            Math.min(1d, Math.max(0d, (_other.m_fuzziness - d) / r)));
    }

    /**
     * Possibility and necessity that one fuzzy point is included in another.
     */
    public static final class Inclusion {
        private Inclusion(final double _possibility, final double _necessity) {
            m_possibility = _possibility;
            m_necessity = _necessity;
        }

        public double possibility() { return m_possibility; }
        public double necessity() { return m_necessity; }

        private final double m_possibility;
        private final double m_necessity;
    }

    @Override
    public boolean equals(final Object _o) {
        if (!(_o instanceof Point)) {
            return false;
        }
        final Point p = (Point) _o;
        // Double.compare makes NaN equal to itself and tells 0.0 from −0.0, which matches the
        // bit-based hash below.
        return Double.compare(m_x, p.m_x) == 0 && Double.compare(m_y, p.m_y) == 0
            && Double.compare(m_z, p.m_z) == 0 && Double.compare(m_time, p.m_time) == 0
            && Double.compare(m_fuzziness, p.m_fuzziness) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new double[] {m_x, m_y, m_z, m_time, m_fuzziness});
    }

    @Override
    public String toString() {
        return "Point(" + m_x + ", " + m_y + ", " + m_z + ", t=" + m_time + ", f=" + m_fuzziness + ")";
    }

    private Point(final double _x, final double _y, final double _z, final double _t, final double _fuzziness) {
        m_x = _x;
        m_y = _y;
        m_z = _z;
        m_time = _t;
        m_fuzziness = _fuzziness;
    }

    private final double m_x;
    private final double m_y;
    private final double m_z;
    private final double m_time;
    private final double m_fuzziness;
}
