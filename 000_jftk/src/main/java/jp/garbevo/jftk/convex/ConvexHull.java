/*
 * Computes a 2-D convex hull from x and y only and stores it as closing edges from each hull
 * vertex to the next. Iteration hands out copies of the edge arrays, so callers cannot change the
 * stored hull.
 */
package jp.garbevo.jftk.convex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.garbevo.jftk.Point;

/**
 * The convex hull of a point set, iterated as its edges (two-point arrays) counter-clockwise.
 */
public final class ConvexHull implements Iterable<Point[]> {

    public enum Dimension { TWO_DIMENSION }

    /**
     * Andrew's monotone chain on x and y; collinear points on the hull are left out.
     */
    static public ConvexHull create(final Point[] _points, final Dimension _dimension) {
        if (_points == null || _points.length < 2 || _dimension == null) {
            throw new IllegalArgumentException("two or more points and a dimension are needed.");
        }
        final Point[] p = _points.clone();
        Arrays.sort(p, (a, b) -> a.x() != b.x() ? Double.compare(a.x(), b.x()) : Double.compare(a.y(), b.y()));
        final List<Point> hull = new ArrayList<Point>();
        // Pass 0 builds the lower hull from left to right and pass 1 the upper hull from right to
        // left; base stops the second pass from popping points of the first. The last point of
        // each pass is dropped because it begins the other pass. For example, the unit square's
        // corners end as (0,0), (1,0), (1,1), (0,1).
        for (int pass = 0; pass < 2; ++pass) {
            final int base = hull.size();
            for (int i = 0; i < p.length; ++i) {
                final Point q = p[pass == 0 ? i : p.length - 1 - i];
                // A cross product of 0 or less means a straight or clockwise turn, so the middle
                // point is dropped; this is what removes collinear hull points.
                while (hull.size() >= base + 2 && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), q) <= 0d) {
                    hull.remove(hull.size() - 1);
                }
                hull.add(q);
            }
            hull.remove(hull.size() - 1);
        }
        final List<Point[]> edges = new ArrayList<Point[]>();
        for (int i = 0; i < hull.size(); ++i) {
            edges.add(new Point[] {hull.get(i), hull.get((i + 1) % hull.size())});
        }
        return new ConvexHull(edges);
    }

    @Override
    public Iterator<Point[]> iterator() {
        final List<Point[]> copy = new ArrayList<Point[]>();
        for (final Point[] e : m_edges) {
            copy.add(e.clone());
        }
        return Collections.unmodifiableList(copy).iterator();
    }

    private static double cross(final Point _o, final Point _a, final Point _b) {
        return (_a.x() - _o.x()) * (_b.y() - _o.y()) - (_a.y() - _o.y()) * (_b.x() - _o.x());
    }

    private ConvexHull(final List<Point[]> _edges) {
        m_edges = _edges;
    }

    private final List<Point[]> m_edges;
}
