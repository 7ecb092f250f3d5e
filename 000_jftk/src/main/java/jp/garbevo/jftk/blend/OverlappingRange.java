package jp.garbevo.jftk.blend;

import java.util.Comparator;

import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.curve.Range;

/**
 * A run of samples of an existing curve that lie on an input curve: the time ranges it spans on
 * both curves, the mean possibility of inclusion, the share of the input it covers and how far
 * both run the same way (1 same direction, 0 opposite).
 */
public final class OverlappingRange {

    /**
     * Orders by figuralDOL ascending.
     */
    static public class FiguralDOLComparator implements Comparator<OverlappingRange> {
        private final Sigmoid m_figuralTrue;
        private final Sigmoid m_stateTrue;

        public FiguralDOLComparator(Sigmoid _figuralTrue, Sigmoid _stateTrue) {
            m_figuralTrue = _figuralTrue;
            m_stateTrue = _stateTrue;
        }

        /**
         * Both degrees are recomputed on every comparison; Double.compare sorts NaN after every
         * other value.
         */
        @Override
        public int compare(OverlappingRange _a, OverlappingRange _b) {
            return Double.compare(_a.figuralDOL(m_figuralTrue, m_stateTrue),
                    _b.figuralDOL(m_figuralTrue, m_stateTrue));
        }
    }

    /**
     * Degree of overlap by figure: min(figuralTrue(mean possibility), stateTrue(covered share)).
     */
    public double figuralDOL(Sigmoid _figuralTrue, Sigmoid _stateTrue) {
        // The minimum acts as a fuzzy AND; for example, 0.8 and 0.3 give 0.3.
        return Math.min(_figuralTrue.value(m_possibility), _stateTrue.value(m_coverage));
    }

    /**
     * Degree of overlap by motion: min(figuralTrue(mean possibility), kineticTrue(direction agreement)).
     */
    public double kineticDOL(Sigmoid _figuralTrue, Sigmoid _kineticTrue) {
        // A range with no direction evidence has agreement 0.5, so it sits at the midpoint of
        // _kineticTrue.
        return Math.min(_figuralTrue.value(m_possibility), _kineticTrue.value(m_agreement));
    }

    static OverlappingRange create(Range _existing, Range _input, double _possibility, double _coverage,
            double _agreement) {
        return new OverlappingRange(_existing, _input, _possibility, _coverage, _agreement);
    }

    Range existingRange() {
        return m_existing;
    }

    Range inputRange() {
        return m_input;
    }

    double agreement() {
        return m_agreement;
    }

    private OverlappingRange(Range _existing, Range _input, double _possibility, double _coverage,
            double _agreement) {
        m_existing = _existing;
        m_input = _input;
        m_possibility = _possibility;
        m_coverage = _coverage;
        m_agreement = _agreement;
    }

    private final Range m_existing;
    private final Range m_input;
    private final double m_possibility;
    private final double m_coverage;
    private final double m_agreement;
}
