package jp.garbevo.jftk.fuzzysplinecurve;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Builds the fuzzy spline curve of a stroke: the input points (view pixels, times in seconds)
 * are resampled at a regular time step, each sample the mean of the input points within half a
 * step of it, and each sample gets the fuzziness f0 + kv * speed + ka * |acceleration|, computed
 * in centimetres and converted to pixels.
 */
public final class FSCCreater {

    /**
     * @param _timeStep resampling step in seconds (> 0)
     * @param _f0 base fuzziness in cm, _kv in cm per (cm/s), _ka in cm per (cm/s^2), all >= 0
     * @param _cmPerPixel size of one input pixel in cm (> 0)
     */
    static public FSCCreater create(double _timeStep, double _f0, double _kv, double _ka, double _cmPerPixel) {
        // Written as !(x > 0) and !(x >= 0) so that NaN is rejected as well.
        if(!(_timeStep > 0) || !(_cmPerPixel > 0) || !(_f0 >= 0) || !(_kv >= 0) || !(_ka >= 0)) {
            throw new IllegalArgumentException("bad FSC parameter");
        }
        return new FSCCreater(_timeStep, _f0, _kv, _ka, _cmPerPixel);
    }

    /**
     * The fuzzy spline of the stroke, or null when the points hold fewer than two distinct times.
     * Points are expected in drawing order.
     */
    public SplineCurve createFSC(Point[] _points) {
        if(_points == null || _points.length < 2) {
            return null;
        }
        double t0 = _points[0].time(), duration = _points[_points.length - 1].time() - t0;
        // Also catches a last time at or before the first, and NaN.
        if(!(duration > 0)) {
            return null;
        }
        // There is at least one step. The count is rounded, so the actual step differs slightly
        // from m_timeStep: 0.95 s at 0.1 s gives n = 10, step 0.095 and 11 samples.
        int n = (int) Math.max(1, Math.round(duration / m_timeStep));
        double step = duration / n;
        double[][] p = new double[n + 1][];
        for(int k = 0; k <= n; k++) {
            p[k] = average(_points, t0 + k * step, step / 2);
        }
        Point[] controls = new Point[n + 1];
        for(int k = 0; k <= n; k++) {
            // Central difference over two steps inside, one-sided difference over one step at the
            // two ends.
            double[] v = diff(p[Math.max(0, k - 1)], p[Math.min(n, k + 1)], (Math.min(n, k + 1) - Math.max(0, k - 1)) * step);
            // Clamped to [1, n - 1], so the end samples reuse the nearest full three-sample second
            // difference. With n = 1 there is no p[2], hence the n < 2 guard.
            int c = Math.max(1, Math.min(n - 1, k));
            double acc = n < 2 ? 0 : norm(diff(diff(p[c - 1], p[c], 1), diff(p[c], p[c + 1], 1), step * step));
            // Speed and acceleration are in pixels. They are multiplied by m_cmPerPixel to get cm,
            // added to m_f0, and the sum is divided back into pixels.
            double fuzziness = (m_f0 + (m_kv * norm(v) + m_ka * acc) * m_cmPerPixel) / m_cmPerPixel;
            controls[k] = Point.create(p[k][0], p[k][1], p[k][2], t0 + k * step, fuzziness);
        }
        return SplineCurve.create(controls);
    }

    /**
     * Mean position of the points with |time - _t| <= _half, or the polyline interpolated at _t
     * when there are none.
     */
    private static double[] average(Point[] _points, double _t, double _half) {
        double[] sum = new double[3];
        int count = 0;
        for(Point p : _points) {
            if(Math.abs(p.time() - _t) <= _half) {
                sum[0] += p.x();
                sum[1] += p.y();
                sum[2] += p.z();
                count++;
            }
        }
        if(count > 0) {
            return new double[] {sum[0] / count, sum[1] / count, sum[2] / count};
        }
        // No input point lies within the window, so interpolate between the input points around
        // _t. The scan stops at the last point, and equal times give a.
        int i = 1;
        while(i < _points.length - 1 && _points[i].time() < _t) {
            i++;
        }
        Point a = _points[i - 1], b = _points[i];
        double dt = b.time() - a.time(), s = dt > 0 ? (_t - a.time()) / dt : 0;
        return new double[] {a.x() + s * (b.x() - a.x()), a.y() + s * (b.y() - a.y()), a.z() + s * (b.z() - a.z())};
    }

    private static double[] diff(double[] _a, double[] _b, double _div) {
        return new double[] {(_b[0] - _a[0]) / _div, (_b[1] - _a[1]) / _div, (_b[2] - _a[2]) / _div};
    }

    private static double norm(double[] _v) {
        return Math.sqrt(_v[0] * _v[0] + _v[1] * _v[1] + _v[2] * _v[2]);
    }

    private FSCCreater(double _timeStep, double _f0, double _kv, double _ka, double _cmPerPixel) {
        m_timeStep = _timeStep;
        m_f0 = _f0;
        m_kv = _kv;
        m_ka = _ka;
        m_cmPerPixel = _cmPerPixel;
    }

    private final double m_timeStep;
    private final double m_f0;
    private final double m_kv;
    private final double m_ka;
    private final double m_cmPerPixel;
}
