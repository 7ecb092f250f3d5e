/*
 * Wraps a spline as a primitive that always reports itself closed, whatever its end points;
 * transform and invert map the spline and wrap the result again.
 */
package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A closed free curve that keeps its spline.
 */
public final class ClosedFreeCurve extends FreeCurve {

    static public ClosedFreeCurve create(final SplineCurve _spline) {
        // A null spline is rejected by the FreeCurve constructor.
        return new ClosedFreeCurve(_spline);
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
        super(_spline);
    }
}
