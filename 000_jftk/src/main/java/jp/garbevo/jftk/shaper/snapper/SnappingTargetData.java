package jp.garbevo.jftk.shaper.snapper;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.recognition.BoundingBox;

/**
 * What a shape's primitive snapped to: its snapped points, the grid of each (parallel arrays)
 * and the bounding box of a circle or ellipse (null otherwise).
 */
public final class SnappingTargetData {

    static public SnappingTargetData create(Point[] _snappedPoints, GridSpace[] _gridSpaces, BoundingBox _boundingBox) {
        // Each point has exactly one grid at the same index. The bounding box alone may be null.
        if(_snappedPoints == null || _gridSpaces == null || _snappedPoints.length != _gridSpaces.length) {
            throw new IllegalArgumentException("parallel point and grid arrays are needed");
        }
        // The arrays are cloned, so later writes to the caller's arrays do not reach this object;
        // the elements themselves are shared.
        return new SnappingTargetData(_snappedPoints.clone(), _gridSpaces.clone(), _boundingBox);
    }

    public Point[] getSnappedPoints() {
        // A fresh copy on each call, so writing into the result leaves this object unchanged.
        return m_snappedPoints.clone();
    }

    public GridSpace[] getGridSpaceSets() {
        return m_gridSpaces.clone();
    }

    public BoundingBox getBoundingBox() {
        return m_boundingBox;
    }

    private SnappingTargetData(Point[] _snappedPoints, GridSpace[] _gridSpaces, BoundingBox _boundingBox) {
        m_snappedPoints = _snappedPoints;
        m_gridSpaces = _gridSpaces;
        m_boundingBox = _boundingBox;
    }

    private final Point[] m_snappedPoints;
    private final GridSpace[] m_gridSpaces;
    private final BoundingBox m_boundingBox;
}
