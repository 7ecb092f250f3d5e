/*
 * Builds 3-D vectors directly or as the difference of two points' positions, dropping their time
 * and fuzziness, and measures their length and the angle between two vectors.
 */
package jp.garbevo.jftk;

/**
 * A 3-D vector. Immutable.
 */
public final class Vector {

    static public Vector createXYZ(final double _x, final double _y, final double _z) {
        return new Vector(_x, _y, _z);
    }

    /**
     * The vector from _start to _end.
     */
    static public Vector createSE(final Point _start, final Point _end) {
        return new Vector(_end.x() - _start.x(), _end.y() - _start.y(), _end.z() - _start.z());
    }

    public double x() { return m_x; }
    public double y() { return m_y; }
    public double z() { return m_z; }

    public double length() {
        return Math.sqrt(m_x * m_x + m_y * m_y + m_z * m_z);
    }

    /**
     * Unsigned angle in [0, pi]; NaN when either vector has zero length.
     */
    public double angle(final Vector _v) {
        final double l = length() * _v.length();
        if (l == 0d) {
            return Double.NaN;
        }
        final double cos = (m_x * _v.m_x + m_y * _v.m_y + m_z * _v.m_z) / l;
        // Rounding can push the quotient just past ±1, where acos would give NaN, so it is clamped
        // first. For example, (1,0,0) and (0,1,0) give cos 0 and an angle of pi/2.
        return Math.acos(Math.max(-1d, Math.min(1d, cos)));
    }

    @Override
    public String toString() {
        return "Vector(" + m_x + ", " + m_y + ", " + m_z + ")";
    }

    private Vector(final double _x, final double _y, final double _z) {
        m_x = _x;
        m_y = _y;
        m_z = _z;
    }

    private final double m_x;
    private final double m_y;
    private final double m_z;
}
