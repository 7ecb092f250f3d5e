/*
 * Lets the user reshape the model's view-to-model mapping by grabbing feature points with the
 * mouse. A pivot point, the grabbed point and the mouse position in model coordinates go to
 * AbsoluteModelSpaceController.move. Every feature point of the model's shapes is gathered once at
 * creation and shared with the model, and selections are stored as indices into that array.
 * Hovering only previews the pivot and selection pair through setRegardPointIndexes. Pressing
 * fixes the pair and moves, dragging keeps moving, and releasing moves to the mouse position
 * snapped to the grid space.
 */
package jp.garbevo.skit;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.MouseInputAdapter;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.shaper.snapper.IFGSSnapper;
import jp.garbevo.jftk.transform.TransformMatrix;

public class MouseAbsoluteModelSpaceController extends MouseInputAdapter
{
  public static MouseAbsoluteModelSpaceController create( ReadWriteSKITModel _model )
  {
    if ( _model == null ) {
      throw new IllegalArgumentException( "_model is null." );
    }
    // Two points are needed because the pivot and the grabbed point are taken from different
    // entries; the check also ensures the nearest-point search has a candidate.
    final int LOWER_BOUND = 2;
    Point[] featurePoints = createFeaturePoints( _model );
    if ( featurePoints.length < LOWER_BOUND ) {
      throw new IllegalStateException( "Length of featurePoints < " + LOWER_BOUND );
    }
    return new MouseAbsoluteModelSpaceController( _model, featurePoints );
  }

  private static Point[] createFeaturePoints( ReadWriteSKITModel _model )
  {
    List<Shape> shapes = _model.getShapes();
    // The set merges points that Point's equals and hashCode treat as the same, so points shared
    // by shapes count once; its iteration order fixes the array order, and with it the meaning of
    // every index.
    Set<Point> featurePoints = new HashSet<>( shapes.size() * 2 );
    for ( Shape s : shapes ) {
      featurePoints.addAll( Arrays.asList( s.featurePoints() ) );
    }
    return featurePoints.toArray( new Point[featurePoints.size()] );
  }

  @Override
  public void mousePressed( MouseEvent _me )
  {
    // Feature points are in model coordinates and mouse events in view coordinates, so invMat
    // brings points into view space for the distance search, and mat turns the mouse position into
    // model space for move.
    TransformMatrix mat = m_model.getViewToModel();
    TransformMatrix invMat = mat.inverse();

    Point current = Point.createXYZ( _me.getX(), _me.getY(), 0.0 );

    int preSelected = m_selectedIndex;
    int selectedIndex = searchNearestFeaturePoint( current, null );
    int pivotIndex = m_pivotIndex;
    // On the first press the pivot is the point farthest on screen from the grabbed one. Later,
    // grabbing a different point makes the previously grabbed point the pivot, so the last two
    // points picked form the pair: grab A (pivot F), then B, and the pivot becomes A; grab A again
    // and it becomes B.
    if ( pivotIndex == -1 ) {
      Point p = m_featurePoints[selectedIndex].transform( invMat );
      pivotIndex = searchFarthestFeaturePoint( p, m_featurePoints[selectedIndex] );
    } else {
      if ( selectedIndex != preSelected ) {
        pivotIndex = preSelected;
      }
    }
    m_absoluteModelSpaceController.move( m_featurePoints[pivotIndex], m_featurePoints[selectedIndex], current
      .transform( mat ) );
    m_pivotIndex = pivotIndex;
    m_selectedIndex = selectedIndex;
    m_model.setRegardPointIndexes( m_pivotIndex, m_selectedIndex );
  }

  @Override
  public void mouseMoved( MouseEvent _me )
  {
    TransformMatrix mat = m_model.getViewToModel();
    TransformMatrix invMat = mat.inverse();

    Point current = Point.createXYZ( _me.getX(), _me.getY(), 0.0 );

    int preSelected = m_selectedIndex;
    int selectedIndex = searchNearestFeaturePoint( current, null );
    int pivotIndex = m_pivotIndex;
    if ( pivotIndex == -1 ) {
      Point p = m_featurePoints[selectedIndex].transform( invMat );
      pivotIndex = searchFarthestFeaturePoint( p, m_featurePoints[selectedIndex] );
    } else {
      if ( selectedIndex != preSelected ) {
        pivotIndex = preSelected;
      }
    }
    // Only previews the pair; neither index field changes, so a drag uses what the last press
    // stored.
    m_model.setRegardPointIndexes( pivotIndex, selectedIndex );
  }

  @Override
  public void mouseDragged( MouseEvent _me )
  {
    Point current = Point.createXYZ( _me.getX(), _me.getY(), 0.0 );
    // Both indices are -1 until the first press, so a drag before any press does nothing.
    if ( m_pivotIndex != -1 && m_selectedIndex != -1 ) {
      TransformMatrix mat = m_model.getViewToModel();
      m_absoluteModelSpaceController.move( m_featurePoints[m_pivotIndex],
        m_featurePoints[m_selectedIndex], current.transform( mat ) );
    }
  }

  @Override
  public void mouseReleased( MouseEvent _me )
  {
    if ( m_pivotIndex != -1 && m_selectedIndex != -1 ) {
      GridSpace gridSpace = m_model.getGridSpace();
      TransformMatrix mat = m_model.getViewToModel();
      Point current = Point.createXYZ( _me.getX(), _me.getY(), 0.0 );
      // The release position is snapped to the grid space in model coordinates, so the last move
      // uses a grid point rather than the raw mouse position.
      Point point = IFGSSnapper.snapBasedGrid( gridSpace, current.transform( mat ) );

      m_absoluteModelSpaceController.move( m_featurePoints[m_pivotIndex],
        m_featurePoints[m_selectedIndex], point );
    }
  }

  private int searchFarthestFeaturePoint( Point _point, Point _exclusion )
  {
    double x = _point.x();
    double y = _point.y();
    double z = _point.z();

    TransformMatrix mat = m_model.getViewToModel().inverse();

    int farthestPoint = -1;
    double maxDistance = Double.NEGATIVE_INFINITY;
    for ( int i = 0; i < m_featurePoints.length; i++ ) {
      // The exclusion compares references, not coordinates, so only the exact array entry passed
      // in is skipped.
      if ( _exclusion == null || m_featurePoints[i] != _exclusion ) {
        Point p = m_featurePoints[i].transform( mat );
        double distX = p.x() - x;
        double distY = p.y() - y;
        double distZ = p.z() - z;
        // Squared distances rank points the same way as true distances, without taking a square
        // root.
        double squaredDistance = distX * distX + distY * distY + distZ * distZ;

        if ( squaredDistance > maxDistance ) {
          farthestPoint = i;
          maxDistance = squaredDistance;
        }
      }
    }

    return farthestPoint;
  }

  private int searchNearestFeaturePoint( Point _point, Point _exclusion )
  {
    double x = _point.x();
    double y = _point.y();
    double z = _point.z();

    TransformMatrix mat = m_model.getViewToModel().inverse();

    // Stays -1 only when no entry is a candidate, which the two-point check in create rules out
    // for a null exclusion.
    int nearestPoint = -1;
    double minDistance = Double.POSITIVE_INFINITY;
    for ( int i = 0; i < m_featurePoints.length; i++ ) {
      if ( _exclusion == null || m_featurePoints[i] != _exclusion ) {
        Point p = m_featurePoints[i].transform( mat );
        double distX = p.x() - x;
        double distY = p.y() - y;
        double distZ = p.z() - z;
        double squaredDistance = distX * distX + distY * distY + distZ * distZ;

        if ( squaredDistance < minDistance ) {
          nearestPoint = i;
          minDistance = squaredDistance;
        }
      }
    }

    return nearestPoint;
  }

  private MouseAbsoluteModelSpaceController( ReadWriteSKITModel _model, Point[] _featurePoints )
  {
    m_model = _model;
    m_featurePoints = _featurePoints;
    m_pivotIndex = -1;
    m_selectedIndex = -1;
    m_absoluteModelSpaceController = AbsoluteModelSpaceController.create( _model );

    // The model receives this same array, so indices sent with setRegardPointIndexes refer to
    // these entries.
    _model.setFeaturePoints( m_featurePoints );
  }

  private final ReadWriteSKITModel m_model;
  private final Point[] m_featurePoints;
  private int m_pivotIndex;
  private int m_selectedIndex;
  private final AbsoluteModelSpaceController m_absoluteModelSpaceController;
}
