/*
 * Compares an existing curve with an input curve by sampling both at fixed time steps and matching
 * each existing sample to its nearest input sample. Consecutive matches above a threshold are
 * grouped into OverlappingRange values. Each range records the existing times it spans, the input
 * times it reaches, the mean possibility, the share of the input it covers and how often the
 * matched input index moves forward.
 */
package jp.garbevo.jftk.blend;

import java.util.ArrayList;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.ParametricEvaluable;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Finds where an existing fuzzy curve runs along an input one.
 */
public final class OverlappingRangeFinder {

    /** Seconds between samples of both curves. */
    static final double SAMPLE_STEP = 0.01;

    /**
     * Samples both curves every SAMPLE_STEP seconds; each run of consecutive samples of _existing
     * whose possibility of inclusion in the nearest sample of _input is above _threshold becomes
     * one range. Empty when none.
     */
    static public OverlappingRange[] find(SplineCurve _existing, SplineCurve _input, double _threshold) {
        Point[] existing = sample(_existing);
        Point[] input = sample(_input);
        double inputLength = _input.range().length();
        List<OverlappingRange> ranges = new ArrayList<OverlappingRange>();

        int first = -1;
        double sum = 0;
        double minT = 0, maxT = 0;
        int up = 0, down = 0, previous = -1;
        // Runs one step past the last sample; in that extra pass nearest is −1, so a run that
        // reaches the end is still closed and recorded.
        for(int i = 0; i <= existing.length; i++) {
            int nearest = i < existing.length ? nearest(existing[i], input) : -1;
            double pos = nearest >= 0 ? existing[i].includedIn(input[nearest]).possibility() : 0;
            if(nearest >= 0 && pos > _threshold) {
                double t = input[nearest].time();
                if(first < 0) {
                    first = i;
                    sum = 0;
                    minT = maxT = t;
                    up = down = 0;
                } else if(nearest > previous) {
                    up++;
                } else if(nearest < previous) {
                    down++;
                }
                sum += pos;
                minT = Math.min(minT, t);
                maxT = Math.max(maxT, t);
                previous = nearest;
            } else if(first >= 0) {
                int count = i - first;
                ranges.add(OverlappingRange.create(
                        Range.create(existing[first].time(), existing[i - 1].time()),
                        Range.create(minT, maxT), sum / count, (maxT - minT) / inputLength,
                        up + down > 0 ? (double) up / (up + down) : 0.5));
                first = -1;
            }
        }
        return ranges.toArray(new OverlappingRange[ranges.size()]);
    }

    static Point[] sample(SplineCurve _curve) {
        // One sample per step plus both ends, with at least two; for example, a 1-second range
        // gives round(100) + 1 = 101 samples.
        int n = (int) Math.max(2, Math.round(_curve.range().length() / SAMPLE_STEP) + 1);
        return _curve.evaluateAll(n, ParametricEvaluable.EvaluationType.TIME);
    }

    static private int nearest(Point _p, Point[] _points) {
        int index = 0;
        for(int i = 1; i < _points.length; i++) {
            // The strict < keeps the earliest index on ties; the scan is linear, so find computes
            // one distance for every existing-input pair.
            if(_p.distance(_points[i]) < _p.distance(_points[index])) {
                index = i;
            }
        }
        return index;
    }

    private OverlappingRangeFinder() {
    }
}
