package jp.garbevo.jftk.recognition;

import java.util.Map;

import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;

/**
 * Classifies an identification fragment, seen through the (extended) curve _fsc, by the rules.
 */
public interface Recognizable {
    /**
     * _rule keys take FuzzyRule's "CLASS_FEATURE" form, where CLASS is a Type name.
     */
    RecognitionResult recognize(IdentificationFragment _fragment, SplineCurve _fsc, Map<String, Sigmoid> _rule);
}
