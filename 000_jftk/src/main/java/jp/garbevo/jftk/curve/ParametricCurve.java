package jp.garbevo.jftk.curve;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A curve given by its locus over a parameter range. locus clamps its parameter into range().
 */
public abstract class ParametricCurve implements ParametricEvaluable {

    @Override
    public abstract Range range();

    public abstract Point locus(double _t);

    public abstract ParametricCurve transform(TransformMatrix _m);

    /**
     * The same curve run in the opposite direction.
     */
    public abstract ParametricCurve invert();

    @Override
    public Point[] evaluateAll(final int _n, final EvaluationType _type) {
        // Fewer than two samples could not hold both ends.
        if (_n < 2 || _type == null) {
            throw new IllegalArgumentException("_n must be 2 or more and _type non-null.");
        }
        final Range r = range();
        final Point[] points = new Point[_n];
        for (int i = 0; i < _n; ++i) {
            // The last sample takes r.end() directly, so rounding cannot leave it short of the
            // end. For example, _n = 5 over [0, 2] gives 0, 0.5, 1, 1.5, 2.
            points[i] = locus(i == _n - 1 ? r.end() : r.start() + r.length() * i / (_n - 1));
        }
        return points;
    }

    public Point evaluateAtStart() {
        return locus(range().start());
    }

    public Point evaluateAtEnd() {
        return locus(range().end());
    }

    /**
     * _t clamped into range().
     */
    protected double clamp(final double _t) {
        final Range r = range();
        return Math.max(r.start(), Math.min(r.end(), _t));
    }
}
