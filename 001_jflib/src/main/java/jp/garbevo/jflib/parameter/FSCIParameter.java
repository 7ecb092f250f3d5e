package jp.garbevo.jflib.parameter;

import jp.garbevo.jftk.Sigmoid;

/**
 * The numbers of every FSCI stage. Lengths are given in centimetres on the screen; cmPerPixel
 * turns them into view pixels.
 */
public final class FSCIParameter {

    /** Builds the default parameter for a screen of the given pixel size. */
    static public final class Builder {
        public FSCIParameter build(double _cmPerPixel) {
            // The negated test rejects NaN as well as zero and negative sizes.
            if(!(_cmPerPixel > 0)) {
                throw new IllegalArgumentException("_cmPerPixel must be positive");
            }
            // Only cmPerPixel depends on the screen; every other default is fixed here.
            return new FSCIParameter(new TimeStretchParameter(0.02),
                    new FSCCreateParameter(0.1, 0.03, 0.0003, _cmPerPixel),
                    new FragmentationParameter(Math.toRadians(65), 0.22), 50,
                    new SnappingParameter(0.5, 2),
                    new BlendParameter(0.5, Sigmoid.create(10, -5), Sigmoid.create(10, -5), Sigmoid.create(10, -3)));
        }
    }

    /** Resampling step of a stroke, in seconds. */
    static public final class TimeStretchParameter {
        /**
         * Constructors are package-private, so values come only from the Builder.
         */
        TimeStretchParameter(double _timeStep) {
            m_timeStep = _timeStep;
        }

        public double timeStep() {
            return m_timeStep;
        }

        private final double m_timeStep;
    }

    /**
     * Fuzziness of a stroke: f0 + kv * speed + ka * |acceleration| (cm, cm/s, cm/s^2), and the
     * pixel size in cm.
     */
    static public final class FSCCreateParameter {
        /**
         * With the defaults, a stroke at 10 cm/s and 100 cm/s² has 0.1 + 0.3 + 0.03 = 0.43 cm,
         * about 16 px at 96 ppi.
         */
        FSCCreateParameter(double _f0, double _kv, double _ka, double _cmPerPixel) {
            m_f0 = _f0;
            m_kv = _kv;
            m_ka = _ka;
            m_cmPerPixel = _cmPerPixel;
        }

        public double f0() {
            return m_f0;
        }

        public double kv() {
            return m_kv;
        }

        public double ka() {
            return m_ka;
        }

        public double cmPerPixel() {
            return m_cmPerPixel;
        }

        private final double m_f0;
        private final double m_kv;
        private final double m_ka;
        private final double m_cmPerPixel;
    }

    /**
     * Corner angle (radians) and the fuzziness / size ratio from which a piece is a gesture.
     */
    static public final class FragmentationParameter {
        /**
         * The default 65° is about 1.134 rad.
         */
        FragmentationParameter(double _cornerAngle, double _gestureRatio) {
            m_cornerAngle = _cornerAngle;
            m_gestureRatio = _gestureRatio;
        }

        public double cornerAngle() {
            return m_cornerAngle;
        }

        public double gestureRatio() {
            return m_gestureRatio;
        }

        private final double m_cornerAngle;
        private final double m_gestureRatio;
    }

    /**
     * Possibility a coarser lattice point must exceed, and how many coarser resolutions are tried.
     */
    static public final class SnappingParameter {
        /**
         * Each step doubles the spacing: 2 steps take a unit lattice to spacing 4.
         */
        SnappingParameter(double _threshold, int _resolutionSteps) {
            m_threshold = _threshold;
            m_resolutionSteps = _resolutionSteps;
        }

        public double threshold() {
            return m_threshold;
        }

        public int resolutionSteps() {
            return m_resolutionSteps;
        }

        private final double m_threshold;
        private final int m_resolutionSteps;
    }

    /**
     * Possibility above which two curves overlap, and the truth sigmoids of the degrees of overlap:
     * of the mean possibility (figural), of the direction agreement (kinetic) and of the share of
     * the input covered (state).
     */
    static public final class BlendParameter {
        /**
         * The three sigmoids apply to the three degrees in the order they are given here.
         */
        BlendParameter(double _threshold, Sigmoid _figural, Sigmoid _kinetic, Sigmoid _state) {
            m_threshold = _threshold;
            m_figural = _figural;
            m_kinetic = _kinetic;
            m_state = _state;
        }

        public double threshold() {
            return m_threshold;
        }

        public Sigmoid getFiguralOverlappingTrue() {
            return m_figural;
        }

        public Sigmoid getKineticOverlappingTrue() {
            return m_kinetic;
        }

        public Sigmoid getOverlappingStateTrue() {
            return m_state;
        }

        private final double m_threshold;
        private final Sigmoid m_figural;
        private final Sigmoid m_kinetic;
        private final Sigmoid m_state;
    }

    public TimeStretchParameter getTimeStretchParameter() {
        return m_timeStretch;
    }

    public FSCCreateParameter getFSCCreateParameter() {
        return m_fscCreate;
    }

    public FragmentationParameter getFragmentationParameter() {
        return m_fragmentation;
    }

    /** Number of fuzzy samples the recognizer takes of a piece. */
    public int fmpsNum() {
        return m_fmpsNum;
    }

    public SnappingParameter getSnappingParameter() {
        return m_snapping;
    }

    public BlendParameter getBlendParameter() {
        return m_blend;
    }

    /**
     * fmpsNum is a bare int, not a parameter group like the others.
     */
    private FSCIParameter(TimeStretchParameter _timeStretch, FSCCreateParameter _fscCreate,
            FragmentationParameter _fragmentation, int _fmpsNum, SnappingParameter _snapping, BlendParameter _blend) {
        m_timeStretch = _timeStretch;
        m_fscCreate = _fscCreate;
        m_fragmentation = _fragmentation;
        m_fmpsNum = _fmpsNum;
        m_snapping = _snapping;
        m_blend = _blend;
    }

    private final TimeStretchParameter m_timeStretch;
    private final FSCCreateParameter m_fscCreate;
    private final FragmentationParameter m_fragmentation;
    private final int m_fmpsNum;
    private final SnappingParameter m_snapping;
    private final BlendParameter m_blend;
}
