package jp.garbevo.jftk.fragmentation;

import java.util.ArrayList;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.curve.ParametricEvaluable.EvaluationType;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Splits a fuzzy spline curve at its corners. At each sample the turning angle is taken between
 * the chords to the points one window of path length before and after it, the window being the
 * sample's fuzziness; samples turning more than the corner angle form a partition. A piece
 * shorter than twice its mean fuzziness is jitter, not a piece: at an end of the stroke it is
 * cut off together with its corner, between two corners it joins them into one.
 */
public final class FuzzyFragmentation {

    /** Samples taken per control-point interval of the curve. */
    private static final int DENSITY = 4;

    /** Pieces shorter than this many times their mean fuzziness are cut off or merged. */
    private static final double SHORT = 2;

    /**
     * @param _cornerAngle turning angle in radians above which a sample belongs to a corner
     * @param _gestureRatio mean fuzziness / extent ratio at or above which a piece counts as
     *        gesture rather than drawing (see divide)
     */
    static public FuzzyFragmentation create(double _cornerAngle, double _gestureRatio) {
        if(!(_cornerAngle > 0) || !(_gestureRatio > 0)) {
            throw new IllegalArgumentException("bad fragmentation parameter");
        }
        return new FuzzyFragmentation(_cornerAngle, _gestureRatio);
    }

    /**
     * Identification and partition fragments alternating, starting and ending with an
     * identification fragment; one identification fragment when there is no corner.
     */
    public Fragment[] createFragment(SplineCurve _fsc) {
        // DENSITY samples per control-point interval plus one end: 3 control points give 9. With
        // at least 2 control points, n is at least 5.
        Point[] s = _fsc.evaluateAll(DENSITY * (_fsc.controlPoints().length - 1) + 1, EvaluationType.TIME);
        int n = s.length;
        double[] arc = new double[n];
        for(int i = 1; i < n; i++) {
            // Cumulative path length, with arc[0] = 0.
            arc[i] = arc[i - 1] + s[i].distance(s[i - 1]);
        }
        double[] angle = new double[n];
        for(int i = 0; i < n; i++) {
            double w = s[i].fuzziness();
            // Only samples whose window fits inside the path on both sides get an angle; the rest
            // keep 0 and never form a corner.
            if(w > 0 && arc[i] - w >= 0 && arc[i] + w <= arc[n - 1]) {
                double a = Vector.createSE(at(s, arc, arc[i] - w), s[i]).angle(Vector.createSE(s[i], at(s, arc, arc[i] + w)));
                // A NaN angle counts as no turn.
                angle[i] = Double.isNaN(a) ? 0 : a;
            }
        }
        // runs of corner samples [a, b], each with a sample on both sides; runs less than four
        // samples apart merge
        List<int[]> runs = new ArrayList<int[]>();
        // The first and last two samples are skipped, so every run has neighbours at run[0] - 1
        // and run[1] + 1.
        for(int i = 2; i < n - 2; i++) {
            if(angle[i] > m_cornerAngle) {
                int[] last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
                // For example, corner samples 5 and 8 merge into [5, 8]; 5 and 9 stay apart. Gaps
                // of four or more keep every subCurve below with from < to.
                if(last != null && i - last[1] < 4) {
                    last[1] = i;
                } else {
                    runs.add(new int[] {i, i});
                }
            }
        }
        int lo = 0, hi = n - 1;
        // Re-scanned after each change, since removing a run alters its neighbouring pieces. Each
        // pass removes one run, so the loop ends.
        for(int j = shortPiece(s, arc, runs, lo, hi); j >= 0; j = shortPiece(s, arc, runs, lo, hi)) {
            if(j == 0) {
                // A short first piece is cut off together with the first run; the stroke now
                // starts after that run.
                lo = runs.remove(0)[1] + 1;
            } else if(j == runs.size()) {
                // A short last piece is cut off together with the last run.
                hi = runs.remove(j - 1)[0] - 1;
            } else {
                // A short middle piece j lies between runs j - 1 and j; the two runs become one
                // spanning both.
                int start = runs.remove(j - 1)[0];
                runs.get(j - 1)[0] = start;
            }
        }
        List<Fragment> fragments = new ArrayList<Fragment>();
        double from = s[lo].time();
        for(int[] run : runs) {
            // The sharpest sample, the first on ties, is the partition's point.
            int sharpest = run[0];
            for(int i = run[0]; i <= run[1]; i++) {
                sharpest = angle[i] > angle[sharpest] ? i : sharpest;
            }
            SplineCurve piece = _fsc.subCurve(from, s[run[0] - 1].time());
            fragments.add(IdentificationFragment.create(piece));
            // Gets the sharpest sample, the span from the sample before the run to the one after
            // it, the previous piece's end and the sample after the run.
            fragments.add(PartitionFragment.create(s[sharpest], _fsc.subCurve(s[run[0] - 1].time(), s[run[1] + 1].time()),
                    piece.evaluateAtEnd(), s[run[1] + 1]));
            from = s[run[1] + 1].time();
        }
        // A corner-free, untrimmed stroke yields _fsc itself rather than a sub-curve.
        fragments.add(IdentificationFragment.create(lo == 0 && hi == n - 1 && runs.isEmpty() ? _fsc
                : _fsc.subCurve(from, s[hi].time())));
        return fragments.toArray(new Fragment[fragments.size()]);
    }

    /**
     * Index of the first piece (0 before the first run, runs.size() after the last) shorter than
     * SHORT times its mean fuzziness, or -1 (also when there is no run).
     */
    private static int shortPiece(Point[] _s, double[] _arc, List<int[]> _runs, int _lo, int _hi) {
        // With no runs this returns -1 at once, so a corner-free stroke is never trimmed. Pieces
        // number runs.size() + 1.
        for(int j = 0; j <= _runs.size() && !_runs.isEmpty(); j++) {
            int a = j == 0 ? _lo : _runs.get(j - 1)[1] + 1, b = j == _runs.size() ? _hi : _runs.get(j)[0] - 1;
            double fuzziness = 0;
            for(int i = a; i <= b; i++) {
                fuzziness += _s[i].fuzziness() / (b - a + 1);
            }
            // For example, a mean fuzziness of 2 makes any piece under 4 in path length short.
            if(_arc[b] - _arc[a] < SHORT * fuzziness) {
                return j;
            }
        }
        return -1;
    }

    /**
     * The curves of the identification pieces drawn as drawing: a piece whose mean fuzziness is
     * at least the gesture ratio of its extent (the diagonal of its bounding box) is dropped, so
     * a quick, small stroke yields none.
     */
    public SplineCurve[] divide(SplineCurve _fsc) {
        List<SplineCurve> drawing = new ArrayList<SplineCurve>();
        Fragment[] fragments = createFragment(_fsc);
        // Even indices are identification fragments and odd ones partitions; the casts rely on
        // createFragment's alternation.
        for(int i = 0; i < fragments.length; i += 2) {
            SplineCurve curve = ((IdentificationFragment) fragments[i]).extendCurve(
                    i > 0 ? (PartitionFragment) fragments[i - 1] : null,
                    i + 1 < fragments.length ? (PartitionFragment) fragments[i + 1] : null);
            // At least 8 samples, since a spline has two or more control points.
            Point[] s = curve.evaluateAll(DENSITY * curve.controlPoints().length, EvaluationType.TIME);
            double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
            double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            double fuzziness = 0;
            for(Point p : s) {
                double[] c = {p.x(), p.y(), p.z()};
                for(int k = 0; k < 3; k++) {
                    min[k] = Math.min(min[k], c[k]);
                    max[k] = Math.max(max[k], c[k]);
                }
                fuzziness += p.fuzziness() / s.length;
            }
            // The box diagonal. For example, a 3 x 4 x 0 box gives 5; with a ratio of 0.5, a mean
            // fuzziness of 2.5 or more drops the piece.
            double extent = Math.sqrt(Math.pow(max[0] - min[0], 2) + Math.pow(max[1] - min[1], 2) + Math.pow(max[2] - min[2], 2));
            if(fuzziness < m_gestureRatio * extent) {
                // Keeps the fragment's own curve, not the extended one used for the test.
                drawing.add(fragments[i].curve());
            }
        }
        return drawing.toArray(new SplineCurve[drawing.size()]);
    }

    /**
     * The point at path length _l along the samples, linearly interpolated.
     */
    private static Point at(Point[] _s, double[] _arc, double _l) {
        int i = 1;
        // Finds the first i with arc[i] >= _l, stopping at the last sample.
        while(i < _s.length - 1 && _arc[i] < _l) {
            i++;
        }
        // A zero-length step gives r = 0. For example, arc 0, 2, 5 and _l = 3 give i = 2 and r =
        // 1/3.
        double d = _arc[i] - _arc[i - 1], r = d > 0 ? (_l - _arc[i - 1]) / d : 0;
        Point a = _s[i - 1], b = _s[i];
        return Point.createXYZ(a.x() + r * (b.x() - a.x()), a.y() + r * (b.y() - a.y()), a.z() + r * (b.z() - a.z()));
    }

    private FuzzyFragmentation(double _cornerAngle, double _gestureRatio) {
        m_cornerAngle = _cornerAngle;
        m_gestureRatio = _gestureRatio;
    }

    private final double m_cornerAngle;
    private final double m_gestureRatio;
}
