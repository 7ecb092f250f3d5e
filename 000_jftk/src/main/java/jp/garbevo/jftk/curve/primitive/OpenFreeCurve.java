/*
 * Wraps a spline as a primitive that always reports itself open; transform and invert map the
 * spline and wrap the result in a new open curve.
 */
package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * An open free curve that keeps its spline.
 */
public final class OpenFreeCurve extends FreeCurve {

    static public OpenFreeCurve create(final SplineCurve _spline) {
        // The FreeCurve constructor rejects a null spline.
        return new OpenFreeCurve(_spline);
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
        super(_spline);
    }
}
