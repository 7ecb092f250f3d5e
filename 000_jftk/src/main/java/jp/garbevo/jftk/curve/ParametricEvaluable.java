package jp.garbevo.jftk.curve;

import jp.garbevo.jftk.Point;

/**
 * Something that can be sampled over a parameter range.
 */
public interface ParametricEvaluable {

    /**
     * TIME is the only type; evaluateAll only requires it to be non-null.
     */
    enum EvaluationType { TIME }

    Range range();

    /**
     * _n (2 or more) points evenly spaced over range(), both ends included.
     */
    Point[] evaluateAll(int _n, EvaluationType _type);
}
