package jp.garbevo.jflib;

import jp.garbevo.jftk.curve.SplineCurve;

/**
 * A recognised gesture and the fuzzy spline curve it was drawn with.
 */
public class GestureEvent {

    /**
     * F_/R_REVERCE: a flick ending in a clockwise / counter-clockwise hook; L_/R_SCRATCH: a zig-zag
     * whose first leg goes left / right of its direction; the suffix is the direction.
     */
    public enum GestureType {
        /**
         * Each family lists the same eight directions in one order: U, R, L, D, UL, UR, DL, DR.
         */
        F_REVERCE_U, F_REVERCE_R, F_REVERCE_L, F_REVERCE_D,
        F_REVERCE_UL, F_REVERCE_UR, F_REVERCE_DL, F_REVERCE_DR,
        R_REVERCE_U, R_REVERCE_R, R_REVERCE_L, R_REVERCE_D,
        R_REVERCE_UL, R_REVERCE_UR, R_REVERCE_DL, R_REVERCE_DR,
        L_SCRATCH_U, L_SCRATCH_R, L_SCRATCH_L, L_SCRATCH_D,
        L_SCRATCH_UL, L_SCRATCH_UR, L_SCRATCH_DL, L_SCRATCH_DR,
        R_SCRATCH_U, R_SCRATCH_R, R_SCRATCH_L, R_SCRATCH_D,
        R_SCRATCH_UL, R_SCRATCH_UR, R_SCRATCH_DL, R_SCRATCH_DR,
        REDO, UNDO, SEPARATE, DOT, UNKNOWN
    }

    /**
     * Only _type is checked, so a null _fsc is kept and fsc() can return null.
     */
    static public GestureEvent create(GestureType _type, SplineCurve _fsc) {
        ValidateUtils.throwExceptionIfNull(_type, "_type");
        return new GestureEvent(_type, _fsc);
    }

    public GestureType type() {
        return m_type;
    }

    public SplineCurve fsc() {
        return m_fsc;
    }

    private GestureEvent(GestureType _type, SplineCurve _fsc) {
        m_type = _type;
        m_fsc = _fsc;
    }

    private final GestureType m_type;
    private final SplineCurve m_fsc;
}
