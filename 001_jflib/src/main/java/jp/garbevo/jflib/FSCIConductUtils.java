/*
 * Builds each jftk stage that FSCITask chains from its FSCIParameter group, one factory per stage.
 * Fuzziness lengths stay in cm and FSCCreater is given cmPerPixel to convert them; only the
 * blender receives a length already converted to pixels.
 */
package jp.garbevo.jflib;

import jp.garbevo.jflib.parameter.FSCIParameter;
import jp.garbevo.jftk.blend.FSCBlender;
import jp.garbevo.jftk.fragmentation.FuzzyFragmentation;
import jp.garbevo.jftk.fuzzysplinecurve.FSCCreater;
import jp.garbevo.jftk.recognition.SingleReferenceModelRecognizer;
import jp.garbevo.jftk.shaper.snapper.FuzzyObjectSnapper;

/**
 * Builds the jftk stages of FSCITask from the parameters.
 */
final class FSCIConductUtils {

    static FSCCreater createControlPointsFSCCreater(FSCIParameter.TimeStretchParameter _timeStretch,
            FSCIParameter.FSCCreateParameter _create) {
        // The resampling step comes from the time-stretch group and the fuzziness coefficients
        // from the creation group.
        return FSCCreater.create(_timeStretch.timeStep(), _create.f0(), _create.kv(), _create.ka(),
                _create.cmPerPixel());
    }

    static FuzzyFragmentation createControlPointFragmentation(FSCIParameter.FragmentationParameter _p) {
        return FuzzyFragmentation.create(_p.cornerAngle(), _p.gestureRatio());
    }

    static SingleReferenceModelRecognizer createSingleRefernceModelRecognizer(int _fmpsNum) {
        return SingleReferenceModelRecognizer.create(_fmpsNum);
    }

    static FuzzyObjectSnapper createConnectionIFGSSnapper(FSCIParameter.SnappingParameter _p) {
        // threshold and resolutionSteps go to the snapper in that order.
        return FuzzyObjectSnapper.create(_p.threshold(), _p.resolutionSteps());
    }

    /**
     * The blended stretch gets a control point every base fuzziness (f0 in pixels): finer detail
     * is below what a stroke can tell.
     */
    static FSCBlender createSplineCurveBlender(FSCIParameter.BlendParameter _blend,
            FSCIParameter.FSCCreateParameter _create) {
        // With f0 = 0.1 cm and 2.54 / 96 cm per pixel, the spacing is about 3.78 px.
        return FSCBlender.create(_blend.threshold(), _create.f0() / _create.cmPerPixel());
    }

    private FSCIConductUtils() {
    }
}
