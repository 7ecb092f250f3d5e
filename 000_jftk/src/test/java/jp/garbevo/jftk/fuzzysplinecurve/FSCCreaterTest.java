/*
 * Checks FSCCreater on synthetic pixel input at 0.05 cm per pixel: resampling at a 0.03 s step,
 * averaging of inputs, fuzziness from speed and acceleration, and short or degenerate input.
 */
package jp.garbevo.jftk.fuzzysplinecurve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

public class FSCCreaterTest {
    private static final double CM = 0.05;
    private final FSCCreater m_creater = FSCCreater.create(0.03, 0.1, 0.03, 0.0002, CM);

    @Test
    public void resamplesAtTheTimeStepWithFuzzinessFromSpeedAndAcceleration() {
        // x = 50 t^2 pixels at 100 Hz for 0.99 s: speed 100 t px/s, acceleration 100 px/s^2
        Point[] points = new Point[100];
        for(int i = 0; i < 100; i++) {
            double t = i / 100.0;
            points[i] = Point.createXYZT(50 * t * t, 7, 0, t);
        }
        Point[] c = m_creater.createFSC(points).controlPoints();
        // Samples cover 0 to 0.99 s, so a 0.03 s step gives 0.99 / 0.03 + 1 = 34 control points.
        assertEquals(34, c.length);
        Point p = c[17];
        // Index 17 lies at 17 * 0.03 = 0.51 s.
        assertEquals(0.51, p.time(), 1e-9);
        // the mean of the inputs at 0.50, 0.51 and 0.52 s
        assertEquals(50 * (0.5 * 0.5 + 0.51 * 0.51 + 0.52 * 0.52) / 3, p.x(), 1e-9);
        assertEquals(7, p.y(), 1e-9);
        // The fuzziness in cm is f0 + kv * speed + ka * acceleration, with speed 51 px/s and
        // acceleration 100 px/s^2 converted by CM: 0.1 + 0.0765 + 0.001 = 0.1775 cm, which is 3.55
        // px after dividing by CM.
        double cm = 0.1 + 0.03 * 100 * 0.51 * CM + 0.0002 * 100 * CM;
        assertEquals(cm / CM, p.fuzziness(), 1e-6);
    }

    @Test
    public void aShortStrokeStillGetsTwoControlPoints() {
        // The two samples are 0.005 s apart, shorter than the step, yet both are kept and the
        // range spans the input duration.
        SplineCurve fsc = m_creater.createFSC(new Point[] {Point.createXYZT(0, 0, 0, 1), Point.createXYZT(4, 0, 0, 1.005)});
        assertEquals(2, fsc.controlPoints().length);
        assertEquals(0.005, fsc.range().length(), 1e-12);
    }

    @Test
    public void fewerThanTwoDistinctTimesGiveNull() {
        // Both samples share time 1, so there are not two distinct times and the result is null.
        assertNull(m_creater.createFSC(new Point[] {Point.createXYZT(0, 0, 0, 1), Point.createXYZT(5, 5, 0, 1)}));
    }
}
