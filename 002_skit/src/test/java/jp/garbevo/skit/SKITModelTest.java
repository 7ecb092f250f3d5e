package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

import org.junit.Test;

/** SKITModel as SKITPanel makes it for an 800 x 600 viewport: identity mapping, 96 PPI, a 38-pixel grid. */
public class SKITModelTest
{
  static SKITModel createModel()
  {
    // SKITPanel moves the grid origin to the viewport centre (400, 300) snapped to the grid.
    TransformMatrix grid = TransformMatrix.scaling( 38.0 ).product( TransformMatrix.translation( 418, 304, 0 ) );
    // 418 = 11 × 38 and 304 = 8 × 38 are the grid multiples nearest 400 and 300. The base
    // fuzziness is a quarter cell, 9.5.
    return SKITModel.create( TransformMatrix.identity(), GridSpace.create( grid, 38.0 / 4.0, 2 ), 96.0, "anchor.lei", "anchor.fnn" );
  }

  /** A straight stroke of 31 points drawn in 0.6 s, an ordinary drawing speed. */
  static Point[] stroke( double _x0, double _y0, double _x1, double _y1 )
  {
    Point[] points = new Point[31];
    for ( int i = 0; i < points.length; i++ ) {
      double r = i / 30.0;
      // r runs from 0 to 1, so the times go from 10.0 to 10.6 s.
      points[i] = Point.createXYZT( _x0 + r * ( _x1 - _x0 ), _y0 + r * ( _y1 - _y0 ), 0.0, 10.0 + 0.6 * r );
    }
    return points;
  }

  @Test
  public void strokeAddsHotShapeThatUndoAndRedoTakeAndBringBack()
  {
    SKITModel model = createModel();
    List<String> events = new ArrayList<>();
    // Each listener call is recorded by method name. Returning null only suits void listener
    // methods.
    model.addSKITEventListener( ( SKITEventListener ) Proxy.newProxyInstance( getClass().getClassLoader(),
      new Class<?>[] { SKITEventListener.class }, ( _proxy, _method, _args ) -> {
        events.add( _method.getName() );
        return null;
      } ) );

    // The end points 114 = 3 × 38, 152 = 4 × 38 and 418 = 11 × 38 lie on grid lines.
    model.putPoints( stroke( 114, 152, 418, 152 ) );
    assertEquals( 1, model.getHotShapes().size() );
    assertTrue( events.contains( "activeShapesChanged" ) );
    model.undo();
    assertTrue( model.getShapes().isEmpty() );
    model.redo();
    assertEquals( 1, model.getHotShapes().size() );
  }

  @Test
  public void pickingAnInactiveShapeActivatesIt()
  {
    SKITModel model = createModel();
    model.putPoints( stroke( 114, 152, 418, 152 ) );
    // A tap away from every shape finishes the shapes being edited.
    model.picking( Point.createXYZ( 266, 500, 0 ), 2.54 / 96.0, 0.3 );
    assertEquals( 1, model.getInactiveShapes().size() );
    assertTrue( model.getHotShapes().isEmpty() );

    // (266, 153) is one pixel below the stroke's midpoint, since (114 + 418) / 2 = 266.
    model.picking( Point.createXYZ( 266, 153, 0 ), 2.54 / 96.0, 0.3 );
    assertTrue( model.getInactiveShapes().isEmpty() );
    assertEquals( 1, model.getHotShapes().size() );
  }
}
