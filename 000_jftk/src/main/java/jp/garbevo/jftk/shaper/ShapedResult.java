/*
 * Holds what snapping one piece produced: the primitive curve, the snapped points with the grid
 * each one snapped to (matched by index), and an optional bounding box. The factory stores copies
 * of both arrays and the getters return further copies, so the stored arrays cannot be changed
 * from outside; the curve and the box are kept by reference.
 */
package jp.garbevo.jftk.shaper;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.recognition.BoundingBox;
import jp.garbevo.jftk.shaper.snapper.GridSpace;

/**
 * A snapped primitive with its snapped points, the grid each of them snapped to, and the
 * bounding box of a circle or ellipse (null otherwise).
 */
public final class ShapedResult {

    static public ShapedResult create(PrimitiveCurve _curve, Point[] _snappedPoints, GridSpace[] _snappedGrids,
            BoundingBox _boundingBox) {
        // Grid i belongs to point i, so the two arrays must have the same length; only the box may
        // be null.
        if(_curve == null || _snappedPoints == null || _snappedGrids == null
                || _snappedPoints.length != _snappedGrids.length) {
            throw new IllegalArgumentException("a curve and parallel point and grid arrays are needed");
        }
        return new ShapedResult(_curve, _snappedPoints.clone(), _snappedGrids.clone(), _boundingBox);
    }

    public PrimitiveCurve getCurve() {
        return m_curve;
    }

    public Point[] getSnappedPoints() {
        return m_snappedPoints.clone();
    }

    public GridSpace[] getSnappedGrids() {
        return m_snappedGrids.clone();
    }

    public BoundingBox getBoundingBox() {
        return m_boundingBox;
    }

    private ShapedResult(PrimitiveCurve _curve, Point[] _snappedPoints, GridSpace[] _snappedGrids,
            BoundingBox _boundingBox) {
        m_curve = _curve;
        m_snappedPoints = _snappedPoints;
        m_snappedGrids = _snappedGrids;
        m_boundingBox = _boundingBox;
    }

    private final PrimitiveCurve m_curve;
    private final Point[] m_snappedPoints;
    private final GridSpace[] m_snappedGrids;
    private final BoundingBox m_boundingBox;
}
