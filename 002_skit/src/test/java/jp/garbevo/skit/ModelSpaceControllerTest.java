/*
 * Checks the two view controllers against a model built by SKITModelTest.createModel. Each
 * controller call changes the model's view-to-model matrix. After each call, the grid mapped into
 * view coordinates is compared entry by entry with its value before, so the grid must move with
 * the view. The relative controller is tried with a move, twelve doublings of scale and a
 * rotation. The absolute one is tried with a three-point move and then a move whose target is the
 * pivot.
 */
package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;

import org.junit.Test;

/** The view controllers move the view over the model space while the grid stays on screen. */
public class ModelSpaceControllerTest
{
  @Test
  public void relativeMovesRotatesAndScalesViewAndGridTogetherWithinTheLimit()
  {
    SKITModel model = SKITModelTest.createModel();
    RelativeModelSpaceController controller = RelativeModelSpaceController.create( model,
      ModelSpaceInfo.create( TransformMatrix.identity(), TransformMatrix.scaling( 38.0 ) ), ViewportInfo.create( 0, 0, 800, 600 ) );
    TransformMatrix screenGrid = screenGrid( model );

    // Moving by 38 model units along x puts the view origin at (38, 0, 0) in the model, as the
    // next assert traces.
    controller.move( 38.0, 0.0, 0.0 );
    assertEquals( Point.createXYZ( 38, 0, 0 ), Point.createXYZ( 0, 0, 0 ).transform( model.getViewToModel() ) );
    assertClose( screenGrid, screenGrid( model ) );

    for ( int i = 0; i < 12; i++ ) {
      controller.scale( 2.0 );
    }
    // Twelve doublings would give 2^12 = 4096, but the assert expects 1024 = 2^10. So the
    // controller stops scaling at a limit and the last two calls change nothing.
    assertEquals( 1024.0, model.getViewToModel().scalalize(), 1e-9 );
    assertClose( screenGrid, screenGrid( model ) );

    TransformMatrix before = model.getViewToModel();
    controller.rotate( Math.PI / 12 );
    assertNotEquals( before, model.getViewToModel() );
    assertClose( screenGrid, screenGrid( model ) );
  }

  @Test
  public void absoluteKeepsPivotAndBringsSelectedUnderTarget()
  {
    SKITModel model = SKITModelTest.createModel();
    AbsoluteModelSpaceController controller = AbsoluteModelSpaceController.create( model );
    TransformMatrix screenGrid = screenGrid( model );
    Point pivot = Point.createXYZ( 100, 100, 0 ), selected = Point.createXYZ( 200, 100, 0 ), target = Point.createXYZ( 100, 250, 0 );

    // The view-to-model matrix is the identity, so the target is also where it shows on screen.
    controller.move( pivot, selected, target );
    // Inverting view-to-model gives model to view. Under it the pivot must stay where it is and
    // the selected point must land on the target.
    TransformMatrix toView = model.getViewToModel().inverse();
    assertEquals( 0.0, pivot.transform( toView ).distance( pivot ), 1e-9 );
    assertEquals( 0.0, selected.transform( toView ).distance( target ), 1e-9 );
    assertClose( screenGrid, screenGrid( model ) );

    TransformMatrix moved = model.getViewToModel();
    // With the target equal to the pivot there is nothing to bring over, so the matrix must come
    // out exactly as before.
    controller.move( pivot, selected, pivot );
    assertEquals( moved, model.getViewToModel() );
  }

  /** The grid in view coordinates: grid units to model, then model to view. */
  private static TransformMatrix screenGrid( SKITModel _model )
  {
    // The product stays the same whenever the grid and the view-to-model matrix change by the same
    // transform, which is what every assertClose call checks.
    return _model.getGridSpace().grid().product( _model.getViewToModel().inverse() );
  }

  private static void assertClose( TransformMatrix _expected, TransformMatrix _actual )
  {
    // All 16 entries are compared with a 1e-6 tolerance, because rotation and repeated scaling
    // leave rounding error that exact matrix equality would reject.
    for ( int i = 0; i < 4; i++ ) {
      for ( int j = 0; j < 4; j++ ) {
        assertEquals( _expected.get( i, j ), _actual.get( i, j ), 1e-6 );
      }
    }
  }
}
