/*
 * Keeps SKIT listeners in its own copy-on-write list alongside the base class's gesture
 * registration, and gives package code methods that notify each listener of model changes.
 */
package jp.garbevo.skit;

import java.util.concurrent.CopyOnWriteArrayList;

import jp.garbevo.jflib.GestureEventDispatcher;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

public class SKITEventDispatcher extends GestureEventDispatcher {
    
    public SKITEventListener[] getShapeListeners() {
        return m_listeners.toArray(new SKITEventListener[m_listeners.size()]);
    }
    
    /**
     * Registers in both places, and removal undoes both; a listener added twice is in this list
     * twice and is notified twice by the fire methods here.
     */
    public void addSKITEventListener(SKITEventListener _listener) {
        addGestureListener(_listener);
        m_listeners.add(_listener);
    }
    
    public void removeSKITEventListener(SKITEventListener _listener) {
        removeGestureListener(_listener);
        m_listeners.remove(_listener);
    }
    
    void fireActiveShapesEvent(Shape[] _added, Shape[] _removed) {
        // Iteration runs over a snapshot, so listeners added or removed during a callback take
        // effect from the next event. Each listener gets its own clone of both arrays, so one
        // listener reordering its copy does not affect the others. A null array throws once any
        // listener is registered.
        for (SKITEventListener l : m_listeners) {
            l.activeShapesChanged(_added.clone(),
                _removed.clone());
        }
    }
    
    void fireInactiveShapesEvent(Shape[] _added, Shape[] _removed) {
        for (SKITEventListener l : m_listeners) {
            l.inactiveShapesChanged(_added.clone(),
                _removed.clone());
        }
    }
    
    void fireGridEvent(GridSpace _grid) {
        for (SKITEventListener l : m_listeners) {
            l.gridSpaceChanged(_grid);
        }
    }
    
    void fireTransformEvent(TransformMatrix _mat) {
        for (SKITEventListener l : m_listeners) {
            l.transformChanged(_mat);
        }
    }

    void fireFeaturePointsEvend(Point[] _featurePoints) {
        for (SKITEventListener l : m_listeners) {
            l.featurePointsChanged(_featurePoints);
        }
    }

    void fireRegardPointIndexEvent(int _pivotIndex, int _selectedIndex) {
        for (SKITEventListener l : m_listeners) {
            l.regardPointIndexChanged(_pivotIndex, _selectedIndex);
        }
    }

    private final CopyOnWriteArrayList<SKITEventListener> m_listeners =
        new CopyOnWriteArrayList<SKITEventListener>();
}
