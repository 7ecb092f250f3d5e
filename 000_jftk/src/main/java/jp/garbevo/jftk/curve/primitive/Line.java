/*
 * Represents a straight segment between two points, parameterised linearly over [0, 1] on position
 * only; transform maps both ends and invert swaps them.
 */
package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A line segment over [0, 1]; a closed Line (start = end by position) is a point.
 */
public final class Line extends PrimitiveCurve {

    static public Line create(final Point _start, final Point _end) {
        if (_start == null || _end == null) {
            throw new IllegalArgumentException("_start or _end is null.");
        }
        return new Line(_start, _end);
    }

    public Point start() { return m_start; }
    public Point end() { return m_end; }

    @Override
    public Range range() {
        return Range.create(0d, 1d);
    }

    @Override
    public Point locus(final double _t) {
        // Parameters outside [0, 1] are clamped, so locus(2) returns the end point rather than
        // extrapolating.
        final double t = clamp(_t);
        return Point.createXYZ(m_start.x() + (m_end.x() - m_start.x()) * t,
            m_start.y() + (m_end.y() - m_start.y()) * t, m_start.z() + (m_end.z() - m_start.z()) * t);
    }

    @Override
    public BezierCurve[] convert() {
        // Inner control points at 1/3 and 2/3 of the segment make the Bezier trace the same line
        // at the same speed, so its parameter t matches locus(t).
        return new BezierCurve[] {BezierCurve.create(new Point[] {
            locus(0d), locus(1d / 3d), locus(2d / 3d), locus(1d)})};
    }

    @Override
    public boolean isClosed() {
        // Closed only at exactly zero distance, so ends differing by any rounding error count as
        // open.
        return m_start.distance(m_end) == 0d;
    }

    @Override
    public Line transform(final TransformMatrix _m) {
        return new Line(m_start.transform(_m), m_end.transform(_m));
    }

    @Override
    public Line invert() {
        return new Line(m_end, m_start);
    }

    private Line(final Point _start, final Point _end) {
        m_start = _start;
        m_end = _end;
    }

    private final Point m_start;
    private final Point m_end;
}
