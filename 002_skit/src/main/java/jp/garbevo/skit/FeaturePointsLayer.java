/*
 * Draws the model's feature points as an overlay the size of the view, mapping each point from
 * model to view coordinates at paint time. paint reads the view-to-model matrix, the point array
 * and the pivot and selected indices from the read-only model. drawFeaturePoints then draws the
 * ordinary points first, then the pivot triangle, then the selected circle, so the two marked
 * points sit on top. Nothing is cached between paints, so every repaint shows the model's current
 * state.
 */
package jp.garbevo.skit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * @~japanese<br>
 * @brief 特徴点を表示するレイヤ。
 *
 *
 */
public class FeaturePointsLayer extends Component {

    ////////// 公開したい定数 ///////////////////////////////
    private static final Color FEATURE_POINT_COLOR = new Color(221,155,57,255);
    /**
     * Fill for the pivot triangle, which is drawn over a shadow in FEATURE_POINT_SHADOW_COLOR.
     */
    private static final Color PIVOT_POINT_COLOR = new Color(215,83,32,255);
    private static final Color SELECTED_POINT_COLOR = new Color(214,247,59,255);
    private static final Color FEATURE_POINT_SHADOW_COLOR = new Color(63,63,63,255);
    /**
     * Set once before the ordinary points are drawn and left on the Graphics2D while the pivot and
     * selected markers are drawn.
     */
    private static final Stroke FEATURE_POINT_STROKE = new BasicStroke(3);

    ////////// 通常の定数 ///////////////////////////////

    private static final double FEATURE_POINT_RADIUS = 15;
    /**
     * Offset in view pixels, applied to both x and y, so each shadow falls down and to the right
     * of the shape above it.
     */
    private static final double SHADOW_DISTANCE = 1.5;

    ////////// ファクトリ ///////////////////////////////////////
    public static FeaturePointsLayer create(ReadOnlySKITModel _model, int _width, int _height) {
        // The factory rejects a null model and non-positive sizes before the private constructor
        // runs, so a layer always has a model and a non-empty area.
        if(_model == null) {
            throw new NullPointerException("_model is null.");
        }

        if(_width <= 0) {
            throw new IllegalArgumentException("_width <= 0");
        }

        if(_height <= 0) {
            throw new IllegalArgumentException("_height <= 0");
        }

        return new FeaturePointsLayer(_model, _width, _height);
    }

    ////////// カスタムの絵画メソッド群 /////////////////////
    private static void drawFeaturePoints(Graphics2D _g,
                                          Point[] _featurePoints,
                                          int _pivotIndex,
                                          int _selectedIndex,
                                          TransformMatrix _modelToView) {
        /* 基準点以外の点を描画 */
        _g.setStroke(FEATURE_POINT_STROKE);
        _g.setColor(FEATURE_POINT_COLOR);
        for(int i = 0; i < _featurePoints.length; ++i) {

            // The pivot and selected points are skipped here and drawn later on top. If both
            // indices name the same point, it is drawn as the pivot and then covered by the
            // selected circle.
            if(i != _pivotIndex && i != _selectedIndex) {
                Point featurePoint = _featurePoints[i].transform(_modelToView);
                drawFeaturePoint(_g, featurePoint, FEATURE_POINT_COLOR);
            }

        }

        /* 基準点を描画 */
        if(0 <= _pivotIndex && _pivotIndex < _featurePoints.length) {
            // An out-of-range index such as -1 skips this marker, so a model with no pivot shows
            // only ordinary points.
            drawPivotPoint(_g, _featurePoints[_pivotIndex].transform(_modelToView),
                           FEATURE_POINT_SHADOW_COLOR, PIVOT_POINT_COLOR);
        }

        /* 選択点を描画 */
        if(0 <= _selectedIndex && _selectedIndex < _featurePoints.length) {
            // Drawn last so the selected point lies over both ordinary and pivot markers.
            drawSelectedPoint(_g, _featurePoints[_selectedIndex].transform(_modelToView),
                              FEATURE_POINT_SHADOW_COLOR, SELECTED_POINT_COLOR);
        }
    }

    /**
     * @~japanese 特徴点を描画する。
     * @note 半径は固定。
     * @~
     */
    private static void drawFeaturePoint(Graphics2D _g,
                                         Point _featurePoint,
                                         Color _fillColor) {

        /* 塗りつぶし */
        _g.setColor(_fillColor);
        SKITPanelHelper.fillCircle(_g, _featurePoint, FEATURE_POINT_RADIUS);

    }

    /**
     * @~japanese 基準点を描画する。
     * @~
     */
    private static void drawPivotPoint(Graphics2D _g,
                                       Point _featurePoint,
                                       Color _shadowColor,
                                       Color _fillColor) {
        // The triangle's vertices are the point itself, a point 50 pixels above it, and one 25 to
        // the left and about 43.3 above. For (100, 200) they are (100, 200), (100, 150) and (75,
        // about 156.7).
        final double length = 50;
        final double half = length / 2;

        Point[] points = {Point.createXYZ(_featurePoint.x(),
                                          _featurePoint.y(),
                                          _featurePoint.z()),
                          Point.createXYZ(_featurePoint.x(),
                                          _featurePoint.y() - length,
                                          _featurePoint.z()),
                          Point.createXYZ(_featurePoint.x() - half,
                                          _featurePoint.y() - half * Math.sqrt(3),
                                          _featurePoint.z())};

        /* シャドウ */
        Point[] shadowPoint = new Point[3];
        for(int i = 0; i < 3; ++i) {
            shadowPoint[i] = points[i].move(SHADOW_DISTANCE, SHADOW_DISTANCE, 0);
        }
        _g.setColor(_shadowColor);
        // The shadow is filled before the triangle so the fill covers all of it except the offset
        // edge.
        SKITPanelHelper.fillPolygon(_g, shadowPoint);

        /* 塗りつぶし */
        _g.setColor(_fillColor);
        SKITPanelHelper.fillPolygon(_g, points);
    }

    /**
     * Draws the selected point as a circle of the same radius as ordinary points, over a shadow
     * circle offset by SHADOW_DISTANCE, so only its color and shadow set it apart.
     */
    private static void drawSelectedPoint(Graphics2D _g,
                                          Point _featurePoint,
                                          Color _shadowColor,
                                          Color _fillColor) {
        Point shadowDrawPoint = _featurePoint.move(SHADOW_DISTANCE, SHADOW_DISTANCE, 0);
        _g.setColor(_shadowColor);
        SKITPanelHelper.fillCircle(_g, shadowDrawPoint, FEATURE_POINT_RADIUS);

        _g.setColor(_fillColor);
        SKITPanelHelper.fillCircle(_g, _featurePoint, FEATURE_POINT_RADIUS);

    }

////////// インタフェース ////////////////////////////////////////////////////

    public void updateScene() {
    }

    ////////// 継承 /////////////////////////////////////////
    @Override
    public void paint(Graphics _g) {
        Graphics2D g = (Graphics2D) _g;

        // The model keeps the view-to-model transform, so it is inverted on each paint to map
        // model points onto the screen.
        TransformMatrix modelToView = m_model.getViewToModel().inverse();
        Point[] featurePoints = m_model.getFeaturePoints();
        int pivotIndex = m_model.getPivotPointIndex();
        int selectedIndex = m_model.getSelectedPointIndex();

        drawFeaturePoints(g, featurePoints, pivotIndex, selectedIndex, modelToView);
    }

    ////////// コンストラクタ ////////////////////////////////
    private FeaturePointsLayer(ReadOnlySKITModel _model, int _width, int _height) {
        m_model = _model;

        // The background is fully transparent so layers stacked beneath this one stay visible.
        this.setBackground(new Color(0,0,0,0));
        this.setSize(_width, _height);
    }

    ////////// フィールド ////////////////////////////////////
    private final ReadOnlySKITModel m_model;

}
