/*
 * Decides whether a point lies near a shape's outline. Each primitive curve is converted to Bézier
 * pieces, those are sampled, and consecutive samples form segments; a point counts as near a
 * segment when it lies inside the ellipse whose foci are the segment ends and whose semi-minor
 * axis equals the threshold. isPicked stops at the first such segment, while searchPickedShape
 * scans every segment of every shape and keeps the shape with the smallest measure.
 */
package jp.garbevo.jflib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.ParametricEvaluable;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;

/**
 * 図形の選択判定を行う．<br>
 * 図形との近傍距離の探索は図形の輪郭部分に行う．
 */
public class PickingJudge {

    /**
     * 特定の図のみを選択判定する<br>
     * 与えられた点と図形輪郭部分との距離とthresholdより判定を行う．
     * @param _point 判定する座標
     * @param _shape 判定する図
     * @param _threshold 距離の閾値
     * @return 選択するならtrue
     */
    public static boolean isPicked(final Point _point,
                                   final Shape _shape,
                                   final double _threshold) {
        final List<PrimitiveCurve> primitives = _shape.primitives();
        for (final PrimitiveCurve primitive : primitives) {
            // Samples of all Bézier pieces of one primitive are concatenated, so a segment also
            // joins the last sample of one piece to the first of the next; separate primitives are
            // never joined. At least one sample is required, since get(0) is read.
            final List<Point> evals = new ArrayList<Point>();

            for (final BezierCurve b : primitive.convert()) {
                evals.addAll(Arrays.asList(b.evaluateAll(100, ParametricEvaluable.EvaluationType.TIME)));
            }

            Point pre = evals.get(0);

            for (int i = 1; i < evals.size(); i++) {
                final Point cur = evals.get(i);
                final double dist = cur.distance(pre);
                // With a = (d1+d2)/2 and c = dist/2 the expression equals a² - c², the squared
                // semi-minor axis of the ellipse through the point with foci pre and cur. Example:
                // segment (0,0)-(4,0) and point (2,1) give d1 = d2 = √5, (2√5)² = 20, (20-16)/4 =
                // 1, so a threshold of 1.5 hits because 1 < 2.25.
                final boolean hit = (Math.pow(_point.distance(cur) + _point.distance(pre), 2) - dist * dist) / 4 < _threshold * _threshold;

                if (hit) {
                    return true;
                }
                pre = cur;
            }
        }

        return false;
    }

    /**
     * 与えられた図形集合の中から提示された座標に最も近い図形を検索する．<br>
     * この座標より近い図形が一つもない場合は，戻り値が{@code null}となる．
     *
     * @param _point 近傍を判定する座標
     * @param _shapes 判定対象の図形集合
     * @param _threshold 判定条件となる閾値
     * @return _point から最も近傍にある_shapesに含まれる図形．ただし，_thresholdより大きな場合は{@code null}．
     */
    public static Shape searchPickedShape(final Point _point,
                                          final List<Shape> _shapes,
                                          final double _threshold) {
        Shape pickedShape = null;
        // The result stays null when no segment of any shape falls under the threshold.
        double min = Double.MAX_VALUE;

        for (final Shape shape : _shapes) {
            final List<PrimitiveCurve> primitives = shape.primitives();

            for (final PrimitiveCurve primitive : primitives) {
                final List<Point> evaluatedPoints = new ArrayList<Point>();

                for (final BezierCurve bezier : primitive.convert()) {
                    evaluatedPoints.addAll(Arrays.asList(
                        bezier.evaluateAll(100, ParametricEvaluable.EvaluationType.TIME)));
                }

                Point pre = evaluatedPoints.get(0);

                for (int i = 1; i < evaluatedPoints.size(); i++) {
                    final Point cur = evaluatedPoints.get(i);
                    final double dist = cur.distance(pre);
                    final double parameter
                        = (Math.pow(_point.distance(cur) + _point.distance(pre), 2) - dist * dist) / 4;
                    final boolean hit = parameter < _threshold * _threshold;

                    if (hit) {
                        // The strict comparison keeps the earlier shape in list order when two
                        // shapes tie.
                        if (min > parameter) {
                            min = parameter;
                            pickedShape = shape;
                        }
                    }

                    pre = cur;
                }
            }

        }

        return pickedShape;
    }

    /**
     * Only static methods are offered; the constructor throws so no instance can be made, even by
     * reflection.
     */
    private PickingJudge() {
        throw new UnsupportedOperationException();
    }
}
