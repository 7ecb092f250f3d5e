/*
 * Draws snapping guidelines for the model's hot shapes on a transparent component. On each paint
 * it inverts the model's view-to-model transform to get model-to-view and maps every primitive of
 * every hot shape into view space. Each mapped primitive goes to SKITPanelHelper.drawGuideline
 * together with that shape's snapping data for it.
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
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

public class GuideLineLayer extends Component {
    /**
     * Fails with IllegalArgumentException on a null model or a non-positive size. The constructor
     * is private, so every layer passes these checks.
     */
    public static GuideLineLayer create(ReadOnlySKITModel _model, int _width, int _height) {
        if(_model == null) {
            throw new IllegalArgumentException("_model is null.");
        }
        
        if(_width <= 0) {
            throw new IllegalArgumentException("_width <= 0");
        }
        
        if(_height <= 0) {
            throw new IllegalArgumentException("_height <= 0");
        }
        
        return new GuideLineLayer(_model, _width, _height);
    }
    
    /**
     * Colour and stroke are set again before each shape. The snapping map lookup uses the
     * model-space primitive as its key, not the transformed copy. A primitive with no entry passes
     * null to the helper.
     */
    private static void drawShapeGuideLines(Graphics2D _g, List<Shape> _shapes, TransformMatrix _modelToView) {
        for(final Shape shape : _shapes) {
            _g.setColor(GUIDELINE_COLOR);
            _g.setStroke(GUIDELINE_STROKE);
            for(PrimitiveCurve primitive : shape.primitives()) {
                PrimitiveCurve transed = primitive.transform(_modelToView);
                SKITPanelHelper.drawGuideline(_g, transed, shape.snappingTargetDataMap().get(primitive), _modelToView);
            }
        }
    }
    
    @Override
    public void paint(Graphics _g) {
        final Graphics2D g = (Graphics2D)_g;
        // The inverse is computed on every paint, so a change to the model's transform shows on
        // the next repaint.
        drawShapeGuideLines(g, m_model.getHotShapes(), m_model.getViewToModel().inverse());
    }
    
    private GuideLineLayer(ReadOnlySKITModel _model, int _width, int _height) {
        m_model = _model;
        
        setBackground(new Color(0, 0, 0, 0));
        setSize(_width, _height);
    }
    
    private static final Color GUIDELINE_COLOR = new Color(233, 195, 88, 255);
    private static final Stroke GUIDELINE_STROKE = new BasicStroke(1.3f);
    
    private final ReadOnlySKITModel m_model;
}

/* EOF */
