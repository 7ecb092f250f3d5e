/*
 * Draws the fragments of the model's shapes as an overlay, mapped from model to view coordinates
 * on each paint. paint draws the active shapes first and the hot shapes second, so hot ones lie on
 * top, and drawFragments picks a stroke and colors from the hot flag. Identification fragments are
 * drawn as a curve with marked start and end points. Partition fragments are drawn as a circle
 * sized by their fuzziness, with lines to their neighbours. Fragments of any other class are
 * skipped.
 */
package jp.garbevo.skit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.List;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.ParametricCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * @~japanese
 * @brief 断片を表示するレイヤ。
 *
 *
 */
public class FragmentLayer extends Component {

    ////////// ファクトリ ///////////////////////////////////////
    /**
     * @return 新たなLayerオブジェクトとポインタ。
     */
    public static FragmentLayer create(ReadOnlySKITModel _model, int _width, int _height) {
        // A null model or a non-positive size is rejected before construction, as in the other
        // layers.
        if(_model == null) {
            throw new NullPointerException("_model is null.");
        }

        if(_width <= 0) {
            throw new IllegalArgumentException("_width <= 0");
        }

        if(_height <= 0) {
            throw new IllegalArgumentException("_height <= 0");
        }

        return new FragmentLayer(_model, _width, _height);
    }

    ////////// 定数 /////////////////////////////////////////
    /* Hot Fragment */
    private static final Stroke HOT_FUZZY_POINT_STROKE = new BasicStroke(0.8F);
    /**
     * Each color pair holds equal values for the curve and the end-point markers, so each state
     * draws in a single color.
     */
    private static final Color HOT_FUZZY_POINT_COLOR_DRAW = new Color(120,206,44,230);
    private static final Color HOT_FUZZY_POINT_COLOR = new Color(120,206,44,230);

    /* Active Fragment */
    private static final Stroke ACTIVE_FUZZY_POINT_STROKE = new BasicStroke(0.8F);
    private static final Color ACTIVE_FUZZY_POINT_COLOR_DRAW = new Color(101,156,55,220);
    private static final Color ACTIVE_FUZZY_POINT_COLOR = new Color(101,156,55,220);

    /* Partition Fragment */
    private static final Color PARTITION_FUZZY_POINT_COLOR = new Color(222,98,50,255);

    ////////// カスタムの描画メソッド群 //////////
    private static void drawActiveShapes(Graphics2D _g,
                                  List<Shape> _shapes,
                                  TransformMatrix _modelToView,
                                  boolean _isHot) {
        for (Shape s : _shapes) {
            // Each shape's fragment collection is copied into an array of its own size before
            // drawing.
            drawFragments(_g, s.fragments().toArray(new Fragment[s.fragments().size()]),
                          _modelToView, _isHot);
        }
    }

    private static void drawFragments(Graphics2D _g,
                               Fragment[] _fragments,
                               TransformMatrix _modelToView,
                               boolean _isHot) {
        // The stroke is set once for every fragment in the call. Both strokes have width 0.8.
        final Stroke fuzzyPointStroke =
                _isHot ? HOT_FUZZY_POINT_STROKE : ACTIVE_FUZZY_POINT_STROKE;
        _g.setStroke(fuzzyPointStroke);


        for(Fragment fragment : _fragments) {

            // The test uses exact class equality, so a subclass of either fragment type matches
            // neither branch and is not drawn.
            if(fragment.getClass() == IdentificationFragment.class) {

                // Only the curve is transformed and passed on, whereas a partition fragment is
                // transformed as a whole so that its body, start and end all move into view
                // coordinates.
                drawIdentificationFragment(_g, fragment.curve().transform(_modelToView), _isHot);

            } else if(fragment.getClass() == PartitionFragment.class) {

                // The cast relies on the transformed fragment still being a PartitionFragment.
                drawPartitionFragment(_g, (PartitionFragment) fragment.transform(_modelToView));

            }
        }
    }

    /**
     * @~japanese 同定断片のためにカスタムの描画メソッド。始点と終点の強調を加える。
     * @~
     */
    private static void drawIdentificationFragment(Graphics2D _g,
                                            ParametricCurve _fragment,
                                            boolean _isHot) {

        final Color fuzzyPointColor =
                _isHot ? HOT_FUZZY_POINT_COLOR : ACTIVE_FUZZY_POINT_COLOR;

        final Color fuzzyPointColorDraw =
                _isHot ? HOT_FUZZY_POINT_COLOR_DRAW : ACTIVE_FUZZY_POINT_COLOR_DRAW;


        /* 断片の描画 */
        _g.setColor(fuzzyPointColor);
        SKITPanelHelper.drawFragment(_g, _fragment);

        /* 断片の始点と終点の描画 */
        _g.setColor(fuzzyPointColorDraw);
        // The curve's two ends, taken after the transform, are handed to drawFuzzyPoints as a
        // copied array.
        Point[] startAndEnd = {_fragment.evaluateAtStart(), _fragment.evaluateAtEnd()};
        SKITPanelHelper.drawFuzzyPoints(_g, startAndEnd.clone());
    }

    /**
     * @~japanese 分割断片のためにカスタムの描画メソッド。ファジィ値を円で描画し、両辺とも接続線で結ぶ。
     * @~
     */
    private static void drawPartitionFragment(Graphics2D _g,
                                              PartitionFragment _partition) {

        /* ファジィ値の描画 */
        _g.setColor(PARTITION_FUZZY_POINT_COLOR);

        Point body = _partition.body();
        // The circle's radius is the body point's fuzziness, so a sharper point draws a smaller
        // circle.
        SKITPanelHelper.drawCircle(_g, body, body.fuzziness());

        /* 接続線の描画 */
        Point start = _partition.start();
        Point end = _partition.end();
        // Either neighbour may be null, and then its connecting line is left out.
        if(start != null) {
            SKITPanelHelper.drawLine(_g, start, body);
        }
        if(end != null) {
            SKITPanelHelper.drawLine(_g, end, body);
        }
    }

    ////////// 継承 /////////////////////////////////////////
    @Override
    public void paint(Graphics _g) {
        Graphics2D g = (Graphics2D) _g;

        // The model keeps view-to-model, so its inverse maps fragments to the screen.
        TransformMatrix modelToView = m_model.getViewToModel().inverse();

        drawActiveShapes(g, m_model.getActiveShapes(), modelToView, false);

        // Hot shapes are drawn after active ones so they stay visible where the two overlap.
        drawActiveShapes(g, m_model.getHotShapes(), modelToView, true);
    }

    ////////// コンストラクタ ////////////////////////////////
    private FragmentLayer(ReadOnlySKITModel _model, int _width, int _height) {
        m_model = _model;

        // The background is transparent so lower layers show through.
        this.setBackground(new Color(0,0,0,0));
        this.setSize(_width, _height);
    }

    ////////// フィールド ////////////////////////////////////
    private final ReadOnlySKITModel m_model;
}
