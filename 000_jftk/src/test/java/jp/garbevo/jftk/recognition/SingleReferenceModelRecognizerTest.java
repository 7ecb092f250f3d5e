/*
 * Draws strokes through the Strokes pipeline and checks the recognizer's class and fitted
 * parameters for a line, a circle, an ellipse, a circular arc and a wavy open curve. It also
 * checks how ties are settled when every rule sigmoid is flattened.
 */
package jp.garbevo.jftk.recognition;

import static jp.garbevo.jftk.fragmentation.Strokes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoubleFunction;

import org.junit.Test;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.recognition.RecognitionResult.Type;

public class SingleReferenceModelRecognizerTest {

    /** The one fragment of the stroke, recognised. */
    private static RecognitionResult recognizeOne(Point[] _stroke) {
        Fragment[] f = fragments(_stroke);
        // Every stroke here must stay a single fragment; otherwise f[0] would not be the whole
        // shape.
        assertEquals(1, f.length);
        return recognize(f).get(f[0]);
    }

    private static DoubleFunction<double[]> ellipse(double _a, double _b, double _turns) {
        // Centred at (5, 5) with semi-axes _a and _b. A turns value of 1.05 runs a little past the
        // start point, while 0.65 leaves an open arc.
        return u -> xy(5 + _a * Math.cos(2 * Math.PI * _turns * u), 5 + _b * Math.sin(2 * Math.PI * _turns * u));
    }

    @Test
    public void aStraightStrokeIsALineThroughItsEnds() {
        // The line runs from (2, 3) to (8, 5), so its start x and end y are checked.
        RecognitionResult r = recognizeOne(stroke(u -> xy(2 + 6 * u, 3 + 2 * u), 0.6));
        assertSame(Type.L, r.type());
        assertEquals(2, r.start().x(), 0.15);
        assertEquals(5, r.end().y(), 0.15);
    }

    @Test
    public void roundStrokesAreCirclesEllipsesAndArcs() {
        RecognitionResult circle = recognizeOne(stroke(ellipse(2, 2, 1.05), 1));
        assertSame(Type.C, circle.type());
        assertEquals(5, circle.center().x(), 0.1);
        assertEquals(2, circle.semiMajor(), 0.1);
        RecognitionResult ellipse = recognizeOne(stroke(ellipse(3.5, 1.5, 1.05), 1.2));
        assertSame(Type.E, ellipse.type());
        assertEquals(3.5, ellipse.semiMajor(), 0.15);
        assertEquals(1.5, ellipse.semiMinor(), 0.15);
        // Only sin(rotation) is checked, so a major axis along x in either direction passes.
        assertEquals(0, Math.sin(ellipse.rotation()), 0.05);
        RecognitionResult arc = recognizeOne(stroke(ellipse(2.5, 2.5, 0.65), 0.8));
        assertSame(Type.CA, arc.type());
        assertEquals(0, arc.startAngle(), 0.1);
        // 0.65 turns is a sweep of 1.3 pi, starting at angle 0.
        assertEquals(1.3 * Math.PI, arc.sweepAngle(), 0.1);
    }

    @Test
    public void aWavyOpenStrokeIsAnOpenFreeCurve() {
        assertSame(Type.FO, recognizeOne(stroke(u -> xy(1 + 8 * u, 5 + 0.8 * Math.sin(4 * Math.PI * u)), 1.2)).type());
    }

    @Test
    public void tiesGoToTheSimplerClass() {
        Map<String, Sigmoid> flat = new HashMap<String, Sigmoid>();
        for(String key : FuzzyRule.defaultRule().keySet()) {
            // Replaces every sigmoid of the default rule with Sigmoid(0, 0), so each feature
            // contributes the same value.
            flat.put(key, Sigmoid.create(0, 0));
        }
        Fragment[] f = fragments(stroke(ellipse(2, 2, 1.05), 1));
        RecognitionResult r = RECOGNIZER.recognize((IdentificationFragment) f[0], f[0].curve(), flat);
        assertSame(Type.P, r.type());
        // With every grade equal (FO reads 0.5), the circle stroke resolves to P.
        assertEquals(0.5, r.grade(Type.FO), 1e-12);
    }
}
