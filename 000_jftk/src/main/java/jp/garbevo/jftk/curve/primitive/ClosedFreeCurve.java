package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * An closed free curve that keeps its spline; loci are the spline's without fuzziness.
 */
public final class ClosedFreeCurve extends PrimitiveCurve {

    static public ClosedFreeCurve create(final SplineCurve _spline) {
        if (_spline == null) {
            throw new IllegalArgumentException("_spline is null.");
        }
        return new ClosedFreeCurve(_spline);
    }

    public SplineCurve spline() { return m_spline; }

    @Override
    public Range range() {
        return m_spline.range();
    }

    @Override
    public Point locus(final double _t) {
        return FreeCurves.locus(m_spline, _t);
    }

    @Override
    public BezierCurve[] convert() {
        return FreeCurves.convert(m_spline);
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public ClosedFreeCurve transform(final TransformMatrix _m) {
        return new ClosedFreeCurve(m_spline.transform(_m));
    }

    @Override
    public ClosedFreeCurve invert() {
        return new ClosedFreeCurve(m_spline.invert());
    }

    private ClosedFreeCurve(final SplineCurve _spline) {
        m_spline = _spline;
    }

    private final SplineCurve m_spline;
}
