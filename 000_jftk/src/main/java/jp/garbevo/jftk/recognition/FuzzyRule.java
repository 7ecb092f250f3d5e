package jp.garbevo.jftk.recognition;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.garbevo.jftk.Sigmoid;

/**
 * The rule sigmoids of the recognizer, keyed "CLASS_FEATURE" (features L linearity, C
 * circularity, E ellipticity, CL closedness), in the order of jflib's SigmoidType.
 */
public final class FuzzyRule {

    /**
     * The 26 default rules: "true" sigmoids (6.6, -3.3) where the class needs the feature,
     * "false" sigmoids (-6.6, 3.3) where it needs its absence; the same defaults as jflib's
     * FuzzyRules.createDefault. A new mutable map each call.
     */
    static public Map<String, Sigmoid> defaultRule() {
        String names = "P_L P_CL L_L L_CL C_L C_C C_CL CA_L CA_C CA_CL E_L E_C E_E E_CL EA_L EA_C EA_E EA_CL "
                + "FC_L FC_C FC_E FC_CL FO_L FO_C FO_E FO_CL";
        // There is one letter per key of names, in the same order, so both must stay 26 long and
        // aligned. T gives sign +1 and F gives -1.
        String truth = "TTTFFTTFTFFFTTFFTFFFFTFFFF";
        Map<String, Sigmoid> rule = new LinkedHashMap<String, Sigmoid>();
        // The recognizer splits each key at its last '_', so the class part must be a Type name
        // and the feature one of L, C, E, CL.
        String[] keys = names.split(" ");
        for(int i = 0; i < keys.length; i++) {
            double sign = truth.charAt(i) == 'T' ? 1 : -1;
            rule.put(keys[i], Sigmoid.create(6.6 * sign, -3.3 * sign));
        }
        return rule;
    }

    private FuzzyRule() {
    }
}
