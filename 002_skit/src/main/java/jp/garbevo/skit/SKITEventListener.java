/*
 * Callbacks for model changes: shapes added to or removed from the active and inactive sets, a new
 * grid space or transform, new feature points, and new pivot and selected indices.
 */
package jp.garbevo.skit;

import jp.garbevo.jflib.GestureEventListener;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

public interface SKITEventListener extends GestureEventListener {

    void activeShapesChanged(Shape[] _added, Shape[] _removed);

    void inactiveShapesChanged(Shape[] _added, Shape[] _removed);

    void gridSpaceChanged(GridSpace _grid);

    void transformChanged(TransformMatrix _mat);

    void featurePointsChanged(Point[] _featurePoints);

    void regardPointIndexChanged(int _pivotIndex, int _selectedIndex);

}
