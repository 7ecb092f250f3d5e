package jp.garbevo.jflib.learning;

/**
 * Slots of a fuzzy rule set: class (P point, L line, C circle, CA circular arc, E ellipse,
 * EA elliptic arc, FC closed free curve, FO open free curve) and feature (L linearity, C
 * circularity, E ellipticity, CL closedness), in the order of FuzzyRules.createSigmoid.
 */
enum SigmoidType {
    /**
     * 26 slots; P and L carry only the L and CL features; the order must match
     * FuzzyRules.createSigmoid.
     */
    P_L, P_CL, L_L, L_CL, C_L, C_C, C_CL, CA_L, CA_C, CA_CL,
    E_L, E_C, E_E, E_CL, EA_L, EA_C, EA_E, EA_CL,
    FC_L, FC_C, FC_E, FC_CL, FO_L, FO_C, FO_E, FO_CL
}
