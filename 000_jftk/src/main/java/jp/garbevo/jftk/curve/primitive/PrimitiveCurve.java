package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.ParametricCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A shaped geometric primitive. Loci carry time 0 and fuzziness 0. Equality is identity, so
 * primitives can key hash maps.
 */
public abstract class PrimitiveCurve extends ParametricCurve {

    /**
     * The curve as cubic Bezier pieces in order.
     */
    public abstract BezierCurve[] convert();

    /**
     * Fixed by kind in every subclass except Line, which compares its endpoints.
     */
    public abstract boolean isClosed();

    @Override
    public abstract PrimitiveCurve transform(TransformMatrix _m);

    @Override
    public abstract PrimitiveCurve invert();
}
