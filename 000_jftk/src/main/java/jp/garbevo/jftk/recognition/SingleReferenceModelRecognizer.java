/*
 * Samples the curve, fits a line, a circle and an ellipse to the samples, and turns each sample's
 * distance to a fit into a degree scaled by that sample's fuzziness. These degrees and a
 * closedness value are passed through the rule sigmoids to grade each class. The winning class
 * chooses which fit supplies the centre, the axes, the rotation and the angular extent of the
 * result. Both conic fits use shared helpers that centre and scale the samples, build normal
 * equations one sample at a time and solve them by elimination.
 */
package jp.garbevo.jftk.recognition;

import java.util.HashMap;
import java.util.Map;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.curve.ParametricEvaluable.EvaluationType;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.recognition.RecognitionResult.Type;

/**
 * Recognises a piece from its fuzzy sample points: least-squares fits of a line, a circle and an
 * ellipse (in the XY plane) give linearity, circularity and ellipticity, each the minimum over
 * the samples of max(0, 1 - distance to the fit / fuzziness); closedness is the possibility that
 * the start coincides with a sample of the last quarter or the end with one of the first.
 * The grade of a class is the minimum of its rule sigmoids; the highest grade wins, ties go to the
 * simpler class.
 */
public final class SingleReferenceModelRecognizer implements Recognizable {

    /** Points per full turn used to measure distances to a fitted ellipse. */
    private static final int ELLIPSE_SAMPLES = 720;

    /**
     * @param _fmpsNum number of fuzzy sample points taken from each piece (>= 5)
     */
    static public SingleReferenceModelRecognizer create(int _fmpsNum) {
        // With fewer than five samples, the five-unknown ellipse system cannot be of full rank.
        if(_fmpsNum < 5) {
            throw new IllegalArgumentException("_fmpsNum must be 5 or more");
        }
        return new SingleReferenceModelRecognizer(_fmpsNum);
    }

    @Override
    public RecognitionResult recognize(IdentificationFragment _fragment, SplineCurve _fsc, Map<String, Sigmoid> _rule) {
        // Every fit and feature below works only on these samples.
        Point[] s = _fsc.evaluateAll(m_fmpsNum, EvaluationType.TIME);
        int n = s.length;
        // Each term is divided by n as it is added, so the loop sums straight to means; the mean
        // fuzziness becomes the fuzziness of the reported centre.
        double cx = 0, cy = 0, cz = 0, fuzziness = 0;
        for(Point p : s) {
            cx += p.x() / n;
            cy += p.y() / n;
            cz += p.z() / n;
            fuzziness += p.fuzziness() / n;
        }
        double sxx = 0, sxy = 0, syy = 0;
        for(Point p : s) {
            sxx += (p.x() - cx) * (p.x() - cx);
            sxy += (p.x() - cx) * (p.y() - cy);
            syy += (p.y() - cy) * (p.y() - cy);
        }
        // Half of atan2(2 sxy, sxx - syy) is the direction of greatest spread. For example,
        // samples on y = x give sxx = syy = sxy, so theta = atan2(2, 0) / 2 = pi/4.
        double theta = 0.5 * Math.atan2(2 * sxy, sxx - syy), dx = Math.cos(theta), dy = Math.sin(theta);
        double[] d = new double[n];
        for(int i = 0; i < n; i++) {
            // The perpendicular distance is the offset's component along the normal (-dy, dx).
            d[i] = Math.abs(-(s[i].x() - cx) * dy + (s[i].y() - cy) * dx);
        }
        double linearity = degree(s, d);

        // circle is null when the solve fails or the squared radius is not positive; circularity
        // then stays 0, and the C and CA grades are forced to 0 below.
        double[] circle = fitCircle(s, cx, cy);
        double circularity = 0;
        if(circle != null) {
            for(int i = 0; i < n; i++) {
                d[i] = Math.abs(Math.hypot(s[i].x() - circle[0], s[i].y() - circle[1]) - circle[2]);
            }
            circularity = degree(s, d);
        }

        double[] ellipse = fitEllipse(s, cx, cy);
        double ellipticity = 0;
        if(ellipse != null) {
            // The distance to the ellipse is measured to the nearest of 720 points spaced evenly
            // in parametric angle, not to the exact foot point.
            double[][] e = new double[ELLIPSE_SAMPLES][];
            for(int k = 0; k < ELLIPSE_SAMPLES; k++) {
                e[k] = onEllipse(ellipse, 2 * Math.PI * k / ELLIPSE_SAMPLES);
            }
            for(int i = 0; i < n; i++) {
                d[i] = Double.MAX_VALUE;
                for(double[] q : e) {
                    d[i] = Math.min(d[i], Math.hypot(s[i].x() - q[0], s[i].y() - q[1]));
                }
            }
            ellipticity = degree(s, d);
        }

        double closedness = 0;
        // The first sample is compared with the last quarter of the samples, and the last sample
        // with the first quarter (at least one each). For example, n = 20 checks j = 0..4; the
        // largest possibility wins.
        for(int j = 0, q = Math.max(1, n / 4); j < q; j++) {
            closedness = Math.max(closedness, s[0].includedIn(s[n - 1 - j]).possibility());
            closedness = Math.max(closedness, s[n - 1].includedIn(s[j]).possibility());
        }

        Map<String, Double> features = new HashMap<String, Double>();
        features.put("L", linearity);
        features.put("C", circularity);
        features.put("E", ellipticity);
        features.put("CL", closedness);
        double[] grades = new double[Type.values().length];
        boolean[] named = new boolean[grades.length];
        // Each key is split at its last underscore, so "CA_CL" gives class CA and feature CL. The
        // first rule for a class sets its grade, and later rules can only lower it. A class with
        // no rule keeps grade 0. An unknown class prefix makes Type.valueOf throw.
        for(Map.Entry<String, Sigmoid> rule : _rule.entrySet()) {
            int k = rule.getKey().lastIndexOf('_');
            int t = Type.valueOf(rule.getKey().substring(0, k)).ordinal();
            double v = rule.getValue().value(features.get(rule.getKey().substring(k + 1)));
            grades[t] = named[t] ? Math.min(grades[t], v) : v;
            named[t] = true;
        }
        // A class whose fit failed cannot win, because it has no geometry to report.
        if(circle == null) {
            grades[Type.C.ordinal()] = grades[Type.CA.ordinal()] = 0;
        }
        if(ellipse == null) {
            grades[Type.E.ordinal()] = grades[Type.EA.ordinal()] = 0;
        }
        // The strict > keeps the earlier, simpler type on ties; if every grade is 0, P is
        // returned.
        Type type = Type.P;
        for(Type t : Type.values()) {
            type = grades[t.ordinal()] > grades[type.ordinal()] ? t : type;
        }

        // These defaults are the raw end samples, the centroid as centre and zero axes; P and the
        // free curves keep them.
        Point start = s[0], end = s[n - 1];
        Point center = Point.create(cx, cy, cz, 0, fuzziness);
        double a = 0, b = 0, rotation = 0;
        switch(type) {
        case L:
            // The ends are projected orthogonally onto the fitted line and keep their time and
            // fuzziness.
            start = project(start, cx, cy, dx, dy);
            end = project(end, cx, cy, dx, dy);
            break;
        case C:
        case CA:
            center = Point.create(circle[0], circle[1], cz, 0, fuzziness);
            a = b = circle[2];
            break;
        case E:
        case EA:
            center = Point.create(ellipse[0], ellipse[1], cz, 0, fuzziness);
            a = ellipse[2];
            b = ellipse[3];
            rotation = ellipse[4];
            break;
        default:
        }
        double startAngle = 0, sweep = 0;
        // Only circles and ellipses reach here with a > 0. Each angle step is wrapped to [-pi, pi]
        // by IEEEremainder, so crossing the atan2 cut adds no full turn; one counterclockwise loop
        // sums to about +2pi.
        if(a > 0) {
            double prev = startAngle = angle(s[0], center, a, b, rotation);
            for(int i = 1; i < n; i++) {
                double next = angle(s[i], center, a, b, rotation);
                sweep += Math.IEEEremainder(next - prev, 2 * Math.PI);
                prev = next;
            }
        }
        return RecognitionResult.create(type, grades, start, end, center, a, b, rotation, startAngle, sweep);
    }

    /**
     * min over the samples of max(0, 1 - _d[i] / fuzziness).
     */
    private static double degree(Point[] _s, double[] _d) {
        // The degree starts at 1 so that the weakest sample decides. A zero fuzziness makes the
        // test crisp: the degree is 1 only below 1e-12.
        double degree = 1;
        for(int i = 0; i < _s.length; i++) {
            double r = _s[i].fuzziness();
            degree = Math.min(degree, r > 0 ? Math.max(0, 1 - _d[i] / r) : (_d[i] < 1e-12 ? 1 : 0));
        }
        return degree;
    }

    /**
     * Algebraic (Kasa) circle fit: {cx, cy, r}, or null when degenerate.
     */
    private static double[] fitCircle(Point[] _s, double _cx, double _cy) {
        // Centring the coordinates and dividing by their RMS radius keeps the normal equations
        // well scaled.
        double sigma = scale(_s, _cx, _cy);
        double[][] m = new double[3][4];
        for(Point p : _s) {
            double u = (p.x() - _cx) / sigma, v = (p.y() - _cy) / sigma;
            // Each sample gives u^2 + v^2 + D u + E v + F = 0, rearranged as D u + E v + F = -(u^2
            // + v^2).
            accumulate(m, new double[] {u, v, 1}, -(u * u + v * v));
        }
        double[] x = solve(m);
        if(x == null) {
            return null;
        }
        // Completing the square gives the centre (-D/2, -E/2) and r^2 = (D^2 + E^2)/4 - F in
        // scaled units. For example, the unit circle gives D = E = 0 and F = -1, so r^2 = 1.
        double r2 = (x[0] * x[0] + x[1] * x[1]) / 4 - x[2];
        return r2 > 0 ? new double[] {_cx - sigma * x[0] / 2, _cy - sigma * x[1] / 2, sigma * Math.sqrt(r2)} : null;
    }

    /**
     * Least-squares conic A u^2 + B uv + C v^2 + D u + E v = 1 about the centroid: {cx, cy,
     * semiMajor, semiMinor, rotation}, or null when the conic is no ellipse.
     */
    private static double[] fitEllipse(Point[] _s, double _cx, double _cy) {
        double sigma = scale(_s, _cx, _cy);
        double[][] m = new double[5][6];
        for(Point p : _s) {
            double u = (p.x() - _cx) / sigma, v = (p.y() - _cy) / sigma;
            accumulate(m, new double[] {u * u, u * v, v * v, u, v}, 1);
        }
        double[] c = solve(m);
        // A negative B^2 - 4AC means an ellipse-type conic; A + C > 0 then makes both eigenvalues
        // of the quadratic form positive.
        if(c == null || !(c[1] * c[1] - 4 * c[0] * c[2] < 0) || !(c[0] + c[2] > 0)) {
            return null;
        }
        double det = 4 * c[0] * c[2] - c[1] * c[1];
        // The centre solves 2A u + B v + D = 0 and B u + 2C v + E = 0 by Cramer's rule, with det =
        // 4AC - B^2.
        double u0 = (-c[3] * 2 * c[2] + c[4] * c[1]) / det, v0 = (-c[4] * 2 * c[0] + c[3] * c[1]) / det;
        // Shifted to the centre, the conic reads Q(u, v) = -f, where Q is the quadratic part.
        double f = c[0] * u0 * u0 + c[1] * u0 * v0 + c[2] * v0 * v0 + c[3] * u0 + c[4] * v0 - 1;
        // mean ± root are the eigenvalues of [[A, B/2], [B/2, C]]; the smaller one lies along the
        // major axis, so it gives the larger squared semi-axis.
        double mean = (c[0] + c[2]) / 2, root = Math.hypot((c[0] - c[2]) / 2, c[1] / 2);
        double major = -f / (mean - root), minor = -f / (mean + root);
        if(!(major > 0) || !(minor > 0)) {
            return null;
        }
        // 0.5 atan2(B, A - C) follows the minor axis, so adding pi/2 gives the major axis. For
        // u^2/4 + v^2 = 1, this is pi/2 + pi/2 = pi, along u.
        return new double[] {_cx + sigma * u0, _cy + sigma * v0, sigma * Math.sqrt(major), sigma * Math.sqrt(minor),
                0.5 * Math.atan2(c[1], c[0] - c[2]) + Math.PI / 2};
    }

    private static double[] onEllipse(double[] _e, double _t) {
        double u = _e[2] * Math.cos(_t), v = _e[3] * Math.sin(_t), c = Math.cos(_e[4]), s = Math.sin(_e[4]);
        return new double[] {_e[0] + u * c - v * s, _e[1] + u * s + v * c};
    }

    /**
     * Parametric angle of _p on the ellipse (circle when _a == _b) about _c.
     */
    private static double angle(Point _p, Point _c, double _a, double _b, double _rotation) {
        // This reverses onEllipse: the offset is rotated back, each part is divided by its
        // semi-axis, and atan2 is taken.
        double x = _p.x() - _c.x(), y = _p.y() - _c.y(), c = Math.cos(_rotation), s = Math.sin(_rotation);
        return Math.atan2((-x * s + y * c) / _b, (x * c + y * s) / _a);
    }

    private static Point project(Point _p, double _cx, double _cy, double _dx, double _dy) {
        // t is the signed distance from the centroid along the unit direction (_dx, _dy).
        double t = (_p.x() - _cx) * _dx + (_p.y() - _cy) * _dy;
        return Point.create(_cx + t * _dx, _cy + t * _dy, _p.z(), _p.time(), _p.fuzziness());
    }

    private static double scale(Point[] _s, double _cx, double _cy) {
        double sum = 0;
        for(Point p : _s) {
            sum += Math.pow(p.x() - _cx, 2) + Math.pow(p.y() - _cy, 2);
        }
        // This is the RMS distance from the centroid; it is 1 when all samples coincide, so
        // callers never divide by zero.
        return sum > 0 ? Math.sqrt(sum / _s.length) : 1;
    }

    /**
     * Adds row _r with right-hand side _rhs to the augmented normal equations _m.
     */
    private static void accumulate(double[][] _m, double[] _r, double _rhs) {
        // Adds _r _r^T to the k-by-k block and _r * _rhs to column k, building the augmented
        // system A^T A | A^T b.
        int k = _r.length;
        for(int i = 0; i < k; i++) {
            for(int j = 0; j < k; j++) {
                _m[i][j] += _r[i] * _r[j];
            }
            _m[i][k] += _r[i] * _rhs;
        }
    }

    /**
     * Gaussian elimination with partial pivoting of the augmented system; null when singular.
     */
    private static double[] solve(double[][] _m) {
        // Gauss-Jordan elimination clears each pivot column in every other row, so the matrix ends
        // diagonal. _m is overwritten.
        int k = _m.length;
        for(int c = 0; c < k; c++) {
            int pivot = c;
            for(int r = c + 1; r < k; r++) {
                pivot = Math.abs(_m[r][c]) > Math.abs(_m[pivot][c]) ? r : pivot;
            }
            double[] tmp = _m[c];
            _m[c] = _m[pivot];
            _m[pivot] = tmp;
            // A pivot below 1e-9 means this column cannot be eliminated, and the fit is treated as
            // degenerate.
            if(Math.abs(_m[c][c]) < 1e-9) {
                return null;
            }
            for(int r = 0; r < k; r++) {
                if(r != c) {
                    double f = _m[r][c] / _m[c][c];
                    for(int j = c; j <= k; j++) {
                        _m[r][j] -= f * _m[c][j];
                    }
                }
            }
        }
        double[] x = new double[k];
        for(int i = 0; i < k; i++) {
            x[i] = _m[i][k] / _m[i][i];
        }
        return x;
    }

    private SingleReferenceModelRecognizer(int _fmpsNum) {
        m_fmpsNum = _fmpsNum;
    }

    private final int m_fmpsNum;
}
