/*
 * Evaluates a logistic curve for a fixed weight and theta; the output lies between 0 and 1 and is
 * 0.5 where weight·x + theta = 0, for example at x = 0 when theta is 0.
 */
package jp.garbevo.jftk;

/**
 * The logistic function 1 / (1 + exp(-(weight·x + theta))). Immutable.
 */
public final class Sigmoid {

    static public Sigmoid create(final double _weight, final double _theta) {
        return new Sigmoid(_weight, _theta);
    }

    public double weight() { return m_weight; }
    public double theta() { return m_theta; }

    public double value(final double _x) {
        return 1d / (1d + Math.exp(-(m_weight * _x + m_theta)));
    }

    @Override
    public String toString() {
        return "Sigmoid(" + m_weight + ", " + m_theta + ")";
    }

    private Sigmoid(final double _weight, final double _theta) {
        m_weight = _weight;
        m_theta = _theta;
    }

    private final double m_weight;
    private final double m_theta;
}
