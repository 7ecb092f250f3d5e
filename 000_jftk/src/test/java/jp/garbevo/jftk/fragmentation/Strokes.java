package jp.garbevo.jftk.fragmentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.DoubleFunction;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fuzzysplinecurve.FSCCreater;
import jp.garbevo.jftk.recognition.FuzzyRule;
import jp.garbevo.jftk.recognition.RecognitionResult;
import jp.garbevo.jftk.recognition.SingleReferenceModelRecognizer;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * Test strokes: mouse events at 100 Hz on a 96 ppi screen (integer pixels with a little jitter),
 * run through the stages with the default numbers as FSCITask chains them; model space is in cm.
 */
public final class Strokes {
    /**
     * Centimetres per pixel at 96 ppi, about 0.0265.
     */
    public static final double CM = 2.54 / 96;
    /**
     * The same numbers as FSCIParameter.Builder: time step 0.02 s, f0 0.1, kv 0.03, ka 0.0003.
     */
    public static final FSCCreater CREATER = FSCCreater.create(0.02, 0.1, 0.03, 0.0003, CM);
    /**
     * Also the Builder defaults: 65° corner angle, gesture ratio 0.22, and 50 fuzzy samples below.
     */
    public static final FuzzyFragmentation FRAGMENTATION = FuzzyFragmentation.create(Math.toRadians(65), 0.22);
    public static final SingleReferenceModelRecognizer RECOGNIZER = SingleReferenceModelRecognizer.create(50);

    /** Points along _path (cm, u in [0, 1]) drawn in _seconds with a minimum-jerk speed profile. */
    public static Point[] stroke(DoubleFunction<double[]> _path, double _seconds) {
        // A fixed seed makes the jitter, and so every test, repeatable.
        Random random = new Random(7);
        // At 100 Hz a 0.5 s stroke has n = 50 intervals, that is 51 points.
        int n = (int) Math.round(_seconds * 100);
        Point[] points = new Point[n + 1];
        for(int i = 0; i <= n; i++) {
            // u = 10s³ − 15s⁴ + 6s⁵ runs from 0 to 1 with zero speed and acceleration at both
            // ends; at s = 0.5, u = 0.5.
            double s = (double) i / n, u = s * s * s * (10 - 15 * s + 6 * s * s);
            double[] c = _path.apply(u);
            // Each coordinate is converted to pixels, given Gaussian jitter with a 1 px deviation,
            // and rounded; every stroke starts at time 3 s.
            points[i] = Point.createXYZT(Math.round(c[0] / CM + random.nextGaussian()),
                    Math.round(c[1] / CM + random.nextGaussian()), 0, 3 + _seconds * s);
        }
        return points;
    }

    /** _b drawn right after _a (its first point dropped). */
    public static Point[] then(Point[] _a, Point[] _b) {
        List<Point> points = new ArrayList<Point>(List.of(_a));
        // Both strokes start at 3 s, so the shift is _a's duration and _b's first point falls on
        // _a's last; dropping that point avoids two samples at one time.
        double shift = _a[_a.length - 1].time() - _b[0].time();
        for(int i = 1; i < _b.length; i++) {
            points.add(Point.createXYZT(_b[i].x(), _b[i].y(), 0, _b[i].time() + shift));
        }
        return points.toArray(new Point[0]);
    }

    /** The stroke's fuzzy spline in model space (cm). */
    public static SplineCurve fsc(Point[] _points) {
        // The creater works in pixels; scaling by CM carries the curve into model space in cm.
        return CREATER.createFSC(_points).transform(TransformMatrix.scaling(CM));
    }

    public static Fragment[] fragments(Point[] _points) {
        return FRAGMENTATION.createFragment(fsc(_points));
    }

    /** Each identification fragment recognised on its curve extended through its partitions. */
    public static Map<Fragment, RecognitionResult> recognize(Fragment[] _fragments) {
        Map<Fragment, RecognitionResult> results = new HashMap<Fragment, RecognitionResult>();
        for(int i = 0; i < _fragments.length; i++) {
            if(_fragments[i] instanceof IdentificationFragment) {
                IdentificationFragment f = (IdentificationFragment) _fragments[i];
                // Any neighbour of an identification fragment is assumed to be a partition; if it
                // is not, the cast throws ClassCastException.
                SplineCurve extended = f.extendCurve(i > 0 ? (PartitionFragment) _fragments[i - 1] : null,
                        i + 1 < _fragments.length ? (PartitionFragment) _fragments[i + 1] : null);
                results.put(f, RECOGNIZER.recognize(f, extended, FuzzyRule.defaultRule()));
            }
        }
        return results;
    }

    public static double[] xy(double _x, double _y) {
        return new double[] {_x, _y};
    }

    private Strokes() {
    }
}
