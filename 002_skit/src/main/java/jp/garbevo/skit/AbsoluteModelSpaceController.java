package jp.garbevo.skit;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * Moves the view over the model space by two points: the pivot stays where it is on screen while
 * the selected point comes under the target. The grid follows the view, as with
 * RelativeModelSpaceController.
 */
public class AbsoluteModelSpaceController
{
  public static AbsoluteModelSpaceController create( ReadWriteSKITModel _model )
  {
    return new AbsoluteModelSpaceController( _model );
  }

  /**
   * All three points in model coordinates. Builds the similarity about the z axis through _pivot
   * that takes _target to _selected and applies it after the view-to-model matrix and the grid
   * matrix. Nothing happens when _pivot and _target coincide, or when the resulting scale leaves
   * the limits.
   */
  public void move( Point _pivot, Point _selected, Point _target )
  {
    // a runs from the pivot to the target, b from the pivot to the selected point.
    double ax = _target.x() - _pivot.x(), ay = _target.y() - _pivot.y();
    double bx = _selected.x() - _pivot.x(), by = _selected.y() - _pivot.y();
    // A zero a would divide by zero in the scale below.
    if ( ax == 0.0 && ay == 0.0 ) {
      return;
    }
    // Rotating by angle(b) - angle(a) and scaling by |b| / |a| about the pivot takes the target
    // onto the selected point: pivot (0, 0), target (10, 0), selected (0, 20) give 90 degrees and
    // 2. Both act about the pivot, so their order does not matter.
    TransformMatrix step = TransformMatrix.identity()
      .rotate( Math.atan2( by, bx ) - Math.atan2( ay, ax ), Vector.createXYZ( 0.0, 0.0, 1.0 ), _pivot )
      .scale( Math.hypot( bx, by ) / Math.hypot( ax, ay ), _pivot );

    TransformMatrix viewToModel = m_model.getViewToModel().product( step );
    GridSpace grid = m_model.getGridSpace();
    TransformMatrix gridMat = grid.grid().product( step );
    // The scale limits of RelativeModelSpaceController, for the view and for the grid.
    if ( within( viewToModel, 1.0 / RelativeModelSpaceController.SCALING_LIMIT, RelativeModelSpaceController.SCALING_LIMIT )
      && within( gridMat, 9.765625e-07, 1.024E06 ) ) {
      // View and grid change only together, so they never fall out of step.
      m_model.setViewToModel( viewToModel );
      // Fuzziness is scaled with the grid, so it stays the same fraction of the pitch.
      m_model.setGridSpace( GridSpace.create( gridMat, step.scalalize() * grid.basedFuzziness(), grid.factor() ) );
    }
  }

  private static boolean within( TransformMatrix _mat, double _min, double _max )
  {
    return _mat.scalalize() >= _min && _mat.scalalize() <= _max;
  }

  private AbsoluteModelSpaceController( ReadWriteSKITModel _model )
  {
    m_model = _model;
  }

  private final ReadWriteSKITModel m_model;
}
