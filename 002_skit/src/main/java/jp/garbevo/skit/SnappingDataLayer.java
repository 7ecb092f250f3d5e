/*
 * Draws, as a transparent overlay component, the snapping data of the model's hot shapes. On each
 * paint it inverts the model's view-to-model matrix to get model-to-view. For every snapping
 * target of every hot shape, it draws a filled circle at each snapped point and a grid box for
 * that point's grid space. The factory validates its arguments before the private constructor
 * stores the model and sizes the component.
 */
package jp.garbevo.skit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.shaper.snapper.SnappingTargetData;
import jp.garbevo.jftk.transform.TransformMatrix;

/** スナッピングに使われるデータを描画するためのコンポーネントです。 */
public class SnappingDataLayer extends Component {

    ////////////////////////////////////////////////////////////////////////////
    // construction

    public static SnappingDataLayer create(
            final ReadOnlySKITModel _model,
            final int _width,
            final int _height) {

        // A zero or negative size is rejected here, so the component always starts with a positive
        // width and height.
        if (_model == null) {
            throw new IllegalArgumentException("_model is null.");
        }
        if (_width <= 0) {
            throw new IllegalArgumentException("_width <= 0");
        }
        if (_height <= 0) {
            throw new IllegalArgumentException("_height <= 0");
        }

        return new SnappingDataLayer(_model, _width, _height);
    }

    ////////////////////////////////////////////////////////////////////////////
    // operations

    private static void drawShapeSnappedPoints(
            final Graphics2D _g,
            final List<Shape> _shapes,
            final TransformMatrix _modelToView) {

        // Each hot shape supplies its own list of snapping targets, and these are drawn one shape
        // after another.
        for (final Shape shape : _shapes) {

            final List<SnappingTargetData> dataSet
                    = shape.snappingTargetData();
            drawSnappedPoint(_g, dataSet, _modelToView);
        }
    }

    private static void drawSnappedPoint(
            final Graphics2D _g,
            final List<SnappingTargetData> _snappingDataSet,
            final TransformMatrix _modelToView) {

        // The colour is set once per shape, before its points. Both the circles and the grid boxes
        // use it unless the helper changes it.
        _g.setColor(SNAPPED_POINT_COLOR);

        for (final SnappingTargetData snappingTargetData : _snappingDataSet) {

            final Point[] snappedPoints = snappingTargetData.getSnappedPoints();
            final GridSpace[] gridSpaces = snappingTargetData.getGridSpaceSets();

            final int num = snappedPoints.length;

            // snappedPoints and gridSpaces are read as parallel arrays. gridSpaces must have at
            // least as many entries as snappedPoints, or the index overruns.
            for (int i = 0; i < num; ++i) {
                // The point is converted to view coordinates before drawing, and 10.0 is passed as
                // the circle size.
                SKITPanelHelper.fillCircle(_g,
                        snappedPoints[i].transform(_modelToView), 10.0);
                // Here the point is passed in model coordinates together with the matrix, so the
                // grid box is converted by the helper itself.
                SKITPanelHelper.drawGridBox(_g,
                        snappedPoints[i], gridSpaces[i], _modelToView);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // overrides

    @Override
    public void paint(Graphics _g) {

        final Graphics2D g = (Graphics2D)_g;

        // The inverse is recomputed on every paint, so a view-to-model change in the model shows
        // at the next repaint without extra state here.
        final TransformMatrix modelToView
                = m_model.getViewToModel().inverse();

        // Only hot shapes are drawn. Active and inactive shapes show no snapping data on this
        // layer.
        drawShapeSnappedPoints(g, m_model.getHotShapes(), modelToView);
    }

    ////////////////////////////////////////////////////////////////////////////
    // private constructor

    private SnappingDataLayer(
            final ReadOnlySKITModel _model,
            final int _width, final int _height) {

        m_model = _model;

        // An alpha of 0 makes the background fully transparent, so layers beneath show through
        // everywhere except the drawn marks.
        setBackground(new Color(0, 0, 0, 0));
        setSize(_width, _height);
    }

    ////////////////////////////////////////////////////////////////////////////
    // members

    private static final Color SNAPPED_POINT_COLOR
            = new Color(231, 121, 31, 180);
    private final ReadOnlySKITModel m_model;
}
