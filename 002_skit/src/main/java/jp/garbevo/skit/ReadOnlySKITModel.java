/*
 * Read-only access to the editor model: all shapes plus the hot, active and inactive subsets,
 * feature points with pivot and selected indices, and the current and initial view-to-model
 * transforms and grid spaces.
 */
package jp.garbevo.skit;

import java.util.List;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

public interface ReadOnlySKITModel {
    
    List<Shape> getShapes();
    
    List<Shape> getHotShapes();
    
    List<Shape> getActiveShapes();
    
    List<Shape> getInactiveShapes();
    
    Point[] getFeaturePoints();
    
    int getPivotPointIndex();

    int getSelectedPointIndex();
    
    TransformMatrix getInitialViewToModel();
    
    GridSpace getInitialGridSpace();
    
    TransformMatrix getViewToModel();
    
    GridSpace getGridSpace();
    
}
