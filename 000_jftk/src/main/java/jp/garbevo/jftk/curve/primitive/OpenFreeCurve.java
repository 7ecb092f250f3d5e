package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * An open free curve that keeps its spline; loci are the spline's without fuzziness.
 */
public final class OpenFreeCurve extends PrimitiveCurve {

    static public OpenFreeCurve create(final SplineCurve _spline) {
        if (_spline == null) {
            throw new IllegalArgumentException("_spline is null.");
        }
        return new OpenFreeCurve(_spline);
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
        return false;
    }

    @Override
    public OpenFreeCurve transform(final TransformMatrix _m) {
        return new OpenFreeCurve(m_spline.transform(_m));
    }

    @Override
    public OpenFreeCurve invert() {
        return new OpenFreeCurve(m_spline.invert());
    }

    private OpenFreeCurve(final SplineCurve _spline) {
        m_spline = _spline;
    }

    private final SplineCurve m_spline;
}
