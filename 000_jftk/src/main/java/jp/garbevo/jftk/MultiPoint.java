/*
 * Pairs one vertex point with an array of points; create rejects nulls, and the array is cloned on
 * the way in and on every read, so neither the caller's array nor a returned one can change the
 * stored set.
 */
package jp.garbevo.jftk;

/**
 * A vertex together with the fuzzy points that meet there.
 */
public final class MultiPoint {

    static public MultiPoint create(final Point _vertex, final Point[] _points) {
        if (_vertex == null || _points == null) {
            throw new IllegalArgumentException("_vertex or _points is null.");
        }
        return new MultiPoint(_vertex, _points.clone());
    }

    public Point getVertex() { return m_vertex; }

    public Point[] getMultiPointForArray() { return m_points.clone(); }

    private MultiPoint(final Point _vertex, final Point[] _points) {
        m_vertex = _vertex;
        m_points = _points;
    }

    private final Point m_vertex;
    private final Point[] m_points;
}
