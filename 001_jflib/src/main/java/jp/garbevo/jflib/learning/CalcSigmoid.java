package jp.garbevo.jflib.learning;

import jp.garbevo.jftk.Sigmoid;

/**
 * Arithmetic on sigmoids through their weight and theta.
 */
final class CalcSigmoid {

    /** Sigmoid(wa + wb, ta + tb). */
    static Sigmoid addition(Sigmoid _a, Sigmoid _b) {
        // Parameters add componentwise: (2, -1) + (3, 0.5) gives (5, -0.5).
        return Sigmoid.create(_a.weight() + _b.weight(), _a.theta() + _b.theta());
    }

    /** Sigmoid(d wa, d ta). */
    static Sigmoid multiplication(double _d, Sigmoid _s) {
        // A mean of n sigmoids is multiplication(1.0 / n, ...) of their sum.
        return Sigmoid.create(_d * _s.weight(), _d * _s.theta());
    }

    private CalcSigmoid() {
    }
}
