package jp.garbevo.jftk.recognition;

import jp.garbevo.jftk.Point;

/**
 * The box around a circle or an ellipse, aligned with its axes, split into four quadrant
 * rectangles that meet at the centre.
 */
public final class BoundingBox {

    /**
     * The box of the ellipse (circle when _semiMajor == _semiMinor) about _center whose major
     * axis lies at angle _rotation from +x in the XY plane.
     */
    static public BoundingBox create(Point _center, double _semiMajor, double _semiMinor, double _rotation) {
        if(_center == null) {
            throw new IllegalArgumentException("_center is null");
        }
        return new BoundingBox(_center, _semiMajor, _semiMinor, _rotation);
    }

    /**
     * The ends of the two axes: major +, major -, minor +, minor -.
     */
    public Point[] getDiamentrialFeaturePoints() {
        // Each point is the centre moved by plus or minus semiMajor along the rotated major axis,
        // or by plus or minus semiMinor along the minor axis. z is the centre's.
        return new Point[] {corner(1, 0), corner(-1, 0), corner(0, 1), corner(0, -1)};
    }

    /**
     * The number of quadrant rectangles; getSmallRectangle takes _i from 0 to 3.
     */
    public int getSmallRectLength() {
        return 4;
    }

    /**
     * A new array of the four corners of quadrant _i (0: +major +minor, 1: -major +minor,
     * 2: -major -minor, 3: +major -minor), starting at the centre.
     */
    public Point[] getSmallRectangle(int _i) {
        // E.g. _i = 1 gives su = -1, sv = 1: centre, major-axis end on the minus side, outer
        // corner, minor-axis end on the plus side.
        int su = _i == 0 || _i == 3 ? 1 : -1, sv = _i < 2 ? 1 : -1;
        return new Point[] {corner(0, 0), corner(su, 0), corner(su, sv), corner(0, sv)};
    }

    private Point corner(int _su, int _sv) {
        // (u, v) in the axis frame is rotated by m_rotation into XY.
        double c = Math.cos(m_rotation), s = Math.sin(m_rotation);
        double u = _su * m_semiMajor, v = _sv * m_semiMinor;
        return Point.createXYZ(m_center.x() + u * c - v * s, m_center.y() + u * s + v * c, m_center.z());
    }

    private BoundingBox(Point _center, double _semiMajor, double _semiMinor, double _rotation) {
        m_center = _center;
        m_semiMajor = _semiMajor;
        m_semiMinor = _semiMinor;
        m_rotation = _rotation;
    }

    private final Point m_center;
    private final double m_semiMajor;
    private final double m_semiMinor;
    private final double m_rotation;
}
