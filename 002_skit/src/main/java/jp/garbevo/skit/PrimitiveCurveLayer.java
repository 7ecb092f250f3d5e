/*
 * Paints a transparent AWT component that draws the model's shapes as primitive curves in view
 * coordinates. Each paint inverts the model's view-to-model matrix once and hands it to three
 * passes, one per shape state, whose curve routines transform every primitive before drawing it.
 * Inactive shapes are drawn first, then active, then hot, so later states overlap earlier ones.
 * Active and hot shapes get endpoint dots, dotted connectors between consecutive primitives and an
 * arrowhead on the last one, and hot curves also get type labels. Graphics color and stroke are
 * shared state that each routine sets before it draws.
 */
package jp.garbevo.skit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.List;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

public class PrimitiveCurveLayer extends Component {

    /**
     * PrimitiveCurveLayerを生成するファクトリメソッド．
     *
     * @param _model model
     * @param _width 幅[px]
     * @param _height 高さ[px]
     * @return 生成されたPrimitiveCurveLayer
     * @throws IllegalArgumentException _modelがnullの場合，_widthが0以下
     * の場合，_heightが0以下の場合
     */
    public static PrimitiveCurveLayer create(ReadOnlySKITModel _model,
        int _width, int _height) {
        // Each check throws before construction, so a returned layer always has a model and a
        // positive size.
        if (_model == null) {
            throw new IllegalArgumentException(
                "_model is null.");
        }
        if (_width <= 0) {
            throw new IllegalArgumentException(
                "_width <= 0");
        }
        if (_height <= 0) {
            throw new IllegalArgumentException(
                "_height <= 0");
        }
        return new PrimitiveCurveLayer(_model, _width, _height);
    }


    /**
     * Draws every primitive of every shape in the inactive look; a shape with no primitives simply
     * draws nothing.
     */
    private static void drawInactiveShapes(Graphics2D _g,
        List<Shape> _shapes, TransformMatrix _matModelToView) {
        for (Shape shape : _shapes) {
            drawInactivePrimitiveCurves(_g, shape.primitives(), _matModelToView);
        }
    }


    /**
     * Unlike the inactive pass, each shape here must hold at least one primitive, because the
     * active routine always reads the last element.
     */
    private static void drawActiveShapes(Graphics2D _g,
        List<Shape> _shapes, TransformMatrix _matModelToView) {
        for (Shape shape : _shapes) {
            drawActivePrimitiveCurves(_g, shape.primitives(), _matModelToView);
        }
    }


    private static void drawHotShapes(Graphics2D _g,
        List<Shape> _shapes, TransformMatrix _matModelToView) {
        for (Shape shape : _shapes) {
            drawHotPrimitiveCurves(_g, shape.primitives(), _matModelToView);
        }
    }


    private static void drawInactivePrimitiveCurves(Graphics2D _g,
        List<PrimitiveCurve> _primitives, TransformMatrix _matModelToView) {
        // Set once before the loop, so all inactive curves share one color and one stroke.
        _g.setColor(INACTIVE_PRIMITIVE_COLOR);
        _g.setStroke(INACTIVE_PRIMITIVE_STROKE);
        for (PrimitiveCurve primitive : _primitives) {
            // Primitives are kept in model space; transform returns the view-space curve that is
            // drawn.
            PrimitiveCurve transed = primitive.transform(_matModelToView);
            SKITPanelHelper.drawPrimitive(_g, transed);
        }
    }


    private static void drawActivePrimitiveCurves(Graphics2D _g,
        List<PrimitiveCurve> _primitives, TransformMatrix _matModelToView) {

        // Index of the last primitive. The loop handles all the others, and the last one is drawn
        // after it with an arrowhead in place of an end dot. Example: three primitives give times
        // = 2, so the loop draws indices 0 and 1 and index 2 is drawn last. An empty list gives
        // -1, and get(-1) is out of range, so a shape needs at least one primitive.
        final int times = _primitives.size() - 1;
        // End point of the previous curve in view space; it stays null until the first curve is
        // drawn, so no connector comes before that curve.
        Point otherEndPoint = null;

        _g.setColor(ACTIVE_PRIMITIVE_COLOR);
        for (int i = 0; i < times; i++) {
            PrimitiveCurve transed = _primitives.get(i).
                transform(_matModelToView);

            // The dotted connector runs from the previous curve's end to this curve's start,
            // showing the order of the primitives even where they don't touch.
            if (otherEndPoint != null) {
                Point startPoint = transed.locus(transed.range().start());
                _g.setStroke(DOTTED_LINE_STROKE);
                SKITPanelHelper.drawLine(_g, otherEndPoint, startPoint);
            }

            // Puts the solid stroke back after the dotted one, because the Graphics2D keeps
            // whatever stroke was set last.
            _g.setStroke(ACTIVE_PRIMITIVE_STROKE);
            SKITPanelHelper.drawPrimitive(_g, transed);
            SKITPanelHelper.fillCircle(_g, transed.locus(
                transed.range().start()), 4.0);
            SKITPanelHelper.fillCircle(_g, transed.locus(
                transed.range().end()), 4.0);

            // Kept for the connector to the next curve.
            otherEndPoint = transed.locus(transed.range().end());
        }

        PrimitiveCurve transed = _primitives.get(times).
            transform(_matModelToView);

        // This is null only for a single-primitive shape, and then no connector is drawn.
        if (otherEndPoint != null) {
            Point startPoint = transed.locus(transed.range().start());
            _g.setStroke(DOTTED_LINE_STROKE);
            SKITPanelHelper.drawLine(_g, otherEndPoint, startPoint);
        }
        _g.setStroke(ACTIVE_PRIMITIVE_STROKE);
        SKITPanelHelper.drawPrimitive(_g, transed);
        // The last curve gets a start dot only; the arrowhead drawn next takes the place of its
        // end dot.
        SKITPanelHelper.fillCircle(_g, transed.locus(
            transed.range().start()), 4.0);
        SKITPanelHelper.drawArrowHeadOfCurve(_g, transed);
    }


    private static void drawHotPrimitiveCurves(Graphics2D _g, 
        List<PrimitiveCurve> _primitives, TransformMatrix _matModelToView) {

        // Same split as in the active routine: the loop takes all primitives but the last, and the
        // last is drawn after it.
        final int times = _primitives.size() - 1;
        Point otherEndPoint = null;

        for (int i = 0; i < times; i++) {
            PrimitiveCurve transed = _primitives.get(i).
                transform(_matModelToView);
            
            // The color is reapplied on every pass, so the connector and curve use the hot color
            // whatever the label call before them left in the Graphics2D.
            _g.setColor(HOT_PRIMITIVE_COLOR);
            if (otherEndPoint != null) {
                Point startPoint = transed.locus(transed.range().start());
                _g.setStroke(DOTTED_LINE_STROKE);
                SKITPanelHelper.drawLine(_g, otherEndPoint, startPoint);
            }

            _g.setStroke(HOT_PRIMITIVE_STROKE);
            SKITPanelHelper.drawPrimitive(_g, transed);
            SKITPanelHelper.fillCircle(_g, transed.locus(
                transed.range().start()), 4.0);
            SKITPanelHelper.fillCircle(_g, transed.locus(
                transed.range().end()), 4.0);

            // Labels each hot curve with its primitive type, in the shared font, with the hot
            // color and a shadow color.
            SKITPanelHelper.drawPrimitiveType(_g, transed,
                FONT, HOT_PRIMITIVE_COLOR, PRIMITIVE_SHADOW_COLOR);

            otherEndPoint = transed.locus(transed.range().end());
        }

        PrimitiveCurve transed = _primitives.get(times).
            transform(_matModelToView);

        // When the loop ran, this connector takes the color set on its last pass; the color is set
        // again below, before the curve is drawn.
        if (otherEndPoint != null) {
            Point startPoint = transed.locus(transed.range().start());
            _g.setStroke(DOTTED_LINE_STROKE);
            SKITPanelHelper.drawLine(_g, otherEndPoint, startPoint);
        }

        _g.setColor(HOT_PRIMITIVE_COLOR);
        _g.setStroke(HOT_PRIMITIVE_STROKE);
        SKITPanelHelper.drawPrimitive(_g, transed);
        SKITPanelHelper.fillCircle(_g, transed.locus(
            transed.range().start()), 4.0);
        SKITPanelHelper.drawArrowHeadOfCurve(_g, transed);

        SKITPanelHelper.drawPrimitiveType(_g, transed,
            FONT, HOT_PRIMITIVE_COLOR, PRIMITIVE_SHADOW_COLOR);
    }


    @Override
    public void paint(Graphics _g) {

        Graphics2D g = (Graphics2D) _g;
        // Computed once per paint and shared by all three passes. The model stores view-to-model,
        // so its inverse maps model points into this component's coordinates.
        TransformMatrix matModelToView = m_model.getViewToModel().inverse();

        // Order matters: hot shapes are painted last and stay on top of active and inactive ones.
        drawInactiveShapes(g, m_model.getInactiveShapes(), matModelToView);
        drawActiveShapes(g, m_model.getActiveShapes(), matModelToView);
        drawHotShapes(g, m_model.getHotShapes(), matModelToView);
    }


    private PrimitiveCurveLayer(ReadOnlySKITModel _model, 
        int _width, int _height) {

        m_model = _model;
        // Alpha 0 makes the background fully transparent, so whatever is painted beneath this
        // component shows through.
        this.setBackground(new Color(0, 0, 0, 0));
        this.setSize(_width, _height);
    }
    
    
    // 描画に使用する色やストローク 
    private static final Color HOT_PRIMITIVE_COLOR = new Color(214, 247, 59, 255);
    private static final Stroke HOT_PRIMITIVE_STROKE = new BasicStroke(2.5f);
    /**
     * Alpha 190 of 255 leaves active curves partly see-through, while the other colors here are
     * opaque.
     */
    private static final Color ACTIVE_PRIMITIVE_COLOR = new Color(99, 191, 17, 190);
    private static final Stroke ACTIVE_PRIMITIVE_STROKE = new BasicStroke(2.5f);
    private static final Color INACTIVE_PRIMITIVE_COLOR = new Color(230, 230, 230, 255);
    private static final Stroke INACTIVE_PRIMITIVE_STROKE = new BasicStroke(2.5f);
    private static final Color PRIMITIVE_SHADOW_COLOR = new Color(63, 63, 63, 255);
    /**
     * A 1.0-wide stroke, 2 units on and 3 off, with miter limit 10 and phase 0, used for the
     * connectors between consecutive primitives.
     */
    private static final BasicStroke DOTTED_LINE_STROKE =
        new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {2, 3}, 0.0f);
    /**
     * Bold 24-point serif, used only for the type labels on hot curves.
     */
    private static final Font FONT = new Font("serif", Font.BOLD, 24);


    /**
     * Read on every paint, so a repaint shows the model's current shapes and transform; the layer
     * never writes to it.
     */
    private final ReadOnlySKITModel m_model;
}
