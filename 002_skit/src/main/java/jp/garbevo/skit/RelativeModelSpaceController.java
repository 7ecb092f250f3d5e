/*
 * Applies pan, rotation and zoom to a read-write model by changing its view-to-model matrix and
 * its grid space together. Each operation builds one matrix for model space and one for grid
 * space, and it applies the grid matrix only if the model matrix was accepted. If the grid is then
 * out of range, the saved view-to-model matrix is put back, so the two stay in step. Rotation and
 * scaling pivot on a point fixed at creation.
 */
package jp.garbevo.skit;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.shaper.snapper.IFGSSnapper;
import jp.garbevo.jftk.transform.TransformMatrix;

public class RelativeModelSpaceController {
    
    public static RelativeModelSpaceController create(ReadWriteSKITModel _model, 
        ModelSpaceInfo _mi, ViewportInfo _vi) {

        if (_model == null) {
            throw new NullPointerException("_model is null.");
        }
        if (_mi == null) {
            throw new NullPointerException("_mi is null.");
        }
        if (_vi == null) {
            throw new NullPointerException("_vi is null.");
        }

        // The pivot starts from the viewport center, e.g. (400, 300, 0) for an 800 by 600
        // viewport. It is mapped by the model-space matrix, snapped to the initial grid, then
        // transformed by the inverse of the initial view-to-model matrix.
        TransformMatrix initViewToModel = _model.getInitialViewToModel();

        Point centerOfViewport = Point.createXYZ(
            _vi.width() / 2.0, _vi.height() / 2.0, 0.0);
        Point originOfGridSpace = IFGSSnapper.snapBasedGrid(
            _model.getInitialGridSpace(),
            centerOfViewport.transform(_mi.getMappingMatrix()));
        originOfGridSpace = originOfGridSpace.transform(initViewToModel.inverse());

        return new RelativeModelSpaceController(_model, originOfGridSpace);
    }


    public void move(double _x, double _y, double _z) {
        // Dividing by each space's current scale turns the offset into that space's units: at
        // model scale 2.0, a move of 10 becomes 5.
        final double modelScale = m_model.getViewToModel().scalalize();
        final double gridScale = m_model.getGridSpace().grid().scalalize();
        TransformMatrix transModelSpace = TransformMatrix.translation(
            _x / modelScale, _y / modelScale, _z / modelScale);
        TransformMatrix transGridSpace = TransformMatrix.translation(
            _x / gridScale, _y / gridScale, _z / gridScale);

        // model space で範囲制限にかかった場合は grid space への反映を行わない
        TransformMatrix tmp = m_model.getViewToModel();
        // tmp, read just above, is written back when the grid step fails, which undoes the model
        // step.
        if (updateTransform(transModelSpace)) {
            if (!updateGridSpace(transGridSpace)) {
                m_model.setViewToModel(tmp);
            }
        }
    }


    /** ラジアンでの回転量 */
    public void rotate(double _rate) {
        Vector AXIS_Z = Vector.createXYZ(0.0, 0.0, 1.0);
        TransformMatrix rotateModelSpace = TransformMatrix.
            identity().rotate(_rate, AXIS_Z, m_originOfGridSpace);
        // The grid rotation is built without a center point, unlike the model rotation, which
        // turns about the stored origin.
        TransformMatrix rotateGridSpace = TransformMatrix.rotation(_rate, AXIS_Z);

        // model space で範囲制限にかかった場合は grid space への反映を行わない
        TransformMatrix tmp = m_model.getViewToModel();
        if (updateTransform(rotateModelSpace)) {
            if (!updateGridSpace(rotateGridSpace)) {
                m_model.setViewToModel(tmp);
            }
        }
    }


    public void scale(double _rate) {
        // Zero or negative rates become 1.0, so scale(-2.0) leaves the size as it is.
        final double rate = (_rate <= 0.0) ? 1.0 : _rate;

        TransformMatrix scaleModelSpace = TransformMatrix.
            identity().scale(rate, m_originOfGridSpace);
        TransformMatrix scaleGridSpace = TransformMatrix.scaling(rate);

        // model space で範囲制限にかかった場合は grid space への反映を行わない
        TransformMatrix tmp = m_model.getViewToModel();
        if (updateTransform(scaleModelSpace)) {
            if (!updateGridSpace(scaleGridSpace)) {
                m_model.setViewToModel(tmp);
            }
        }
    }


    private boolean updateTransform(TransformMatrix _mat) {
        // Combined as _mat.product(current) and accepted only if the result's scale stays within
        // [1/1024, 1024]. Example: at scale 1000, a 1.1 zoom gives 1100, so nothing is written and
        // the method returns false.
        TransformMatrix mat = _mat.product(m_model.getViewToModel());
        final double min = 1.0 / SCALING_LIMIT;
        final double max = SCALING_LIMIT;

        if (mat.scalalize() >= min && mat.scalalize() <= max) {
            m_model.setViewToModel(mat);
            return true;
        }
        return false;
    }


    private boolean updateGridSpace(TransformMatrix _mat) {
        double scalalize = _mat.scalalize();
        GridSpace grid = m_model.getGridSpace();
        // The fuzziness is multiplied by _mat's own scale and the factor is kept, so a zoom of 2
        // doubles the fuzziness.
        TransformMatrix mat = _mat.product(grid.grid());
        GridSpace gridSpace =
            GridSpace.create(mat, scalalize * grid.basedFuzziness(), grid.factor());

        // The two bounds are reciprocals, 1/1024000 and 1024000; outside them the grid is left
        // unchanged and the method returns false.
        final double min = 9.765625e-07;
        final double max = 1.024E06;

        if (mat.scalalize() >= min && mat.scalalize() <= max) {
            m_model.setGridSpace(gridSpace);
            return true;
        }
        return false;
    }


    private RelativeModelSpaceController(ReadWriteSKITModel _model,
        Point _origin) {
        m_model = _model;
        m_originOfGridSpace = _origin;
    }


    static final double SCALING_LIMIT = 1024.0; // 拡大率最大値
    private final ReadWriteSKITModel m_model;
    /**
     * Fixed at creation; later moves change the model but not this pivot.
     */
    private final Point m_originOfGridSpace; // [GridSpace]relativeCalc
}
