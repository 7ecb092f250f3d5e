package jp.garbevo.jftk.shaper.snapper;

import jp.garbevo.jftk.Point;

/**
 * Fuzzy grid snapping: a fuzzy point snaps to the coarsest resolution, within a number of steps
 * above the base grid, whose nearest lattice point it still possibly includes above the
 * threshold; otherwise to the base grid.
 */
public final class IFGSSnapper {

    /**
     * @param _threshold possibility a coarser lattice point must exceed, in [0, 1)
     * @param _steps number of coarser resolutions tried above the base (>= 0)
     */
    static public IFGSSnapper create(double _threshold, int _steps) {
        // Written negated so that a NaN threshold is rejected too.
        if(!(_threshold >= 0 && _threshold < 1) || _steps < 0) {
            throw new IllegalArgumentException("bad snapping parameter");
        }
        return new IFGSSnapper(_threshold, _steps);
    }

    /**
     * The lattice point of _grid nearest to _p, in model coordinates; _p's time and fuzziness kept.
     */
    static public Point snapBasedGrid(GridSpace _grid, Point _p) {
        // Works in lattice units; a singular grid makes inverse() throw IllegalStateException.
        Point u = _p.transform(_grid.grid().inverse());
        // floor(u + 0.5) rounds ties upward, so 2.5 goes to 3 and -2.5 goes to -2.
        Point q = Point.createXYZ(Math.floor(u.x() + 0.5), Math.floor(u.y() + 0.5), Math.floor(u.z() + 0.5))
                .transform(_grid.grid());
        return Point.create(q.x(), q.y(), q.z(), _p.time(), _p.fuzziness());
    }

    /**
     * The grid _p snaps to (see the class comment).
     */
    public GridSpace snappedGrid(GridSpace _base, Point _p) {
        // Coarsest first, so the first grid that passes wins. The base (k = 0) is never tested
        // here; it is the fallback, and with zero steps it is returned at once.
        for(int k = m_steps; k > 0; k--) {
            GridSpace grid = coarser(_base, k);
            Point q = snapBasedGrid(grid, _p);
            // The lattice point carries the grid's own fuzziness and time 0, and must beat the
            // threshold strictly.
            if(Point.create(q.x(), q.y(), q.z(), 0, grid.basedFuzziness()).includedIn(_p).possibility() > m_threshold) {
                return grid;
            }
        }
        return _base;
    }

    /**
     * _length rounded to a multiple of the pitch of the coarsest resolution whose multiple it
     * possibly equals above the threshold (with its fuzziness _fuzziness); otherwise to the base
     * pitch, or unchanged when that rounds to zero.
     */
    public double snapLength(GridSpace _base, double _length, double _fuzziness) {
        // Unlike snappedGrid, this includes k = 0, where the base pitch is accepted without the
        // threshold test.
        for(int k = m_steps; k >= 0; k--) {
            GridSpace grid = coarser(_base, k);
            // For a uniform grid scalalize() is its pitch. Length 23 with pitch 10 rounds to 20.
            double pitch = grid.grid().scalalize(), rounded = Math.floor(_length / pitch + 0.5) * pitch;
            double r = _fuzziness + grid.basedFuzziness();
            // r > 0 avoids a division by zero when both fuzzinesses are 0. With length 23, rounded
            // 20 and r = 6, the score is 1 - 3/6 = 0.5.
            if(rounded > 0 && (k == 0 || (r > 0 && 1 - Math.abs(_length - rounded) / r > m_threshold))) {
                return rounded;
            }
        }
        // Reached only when even the base rounding is <= 0, for example for a length under half a
        // base pitch or a negative length.
        return _length;
    }

    /**
     * Pitch and fuzziness grow by factor^k: factor 2 with k = 3 gives 8 times the base.
     */
    private static GridSpace coarser(GridSpace _base, int _k) {
        GridSpace grid = _base;
        for(int i = 0; i < _k; i++) {
            grid = grid.downResolution();
        }
        return grid;
    }

    private IFGSSnapper(double _threshold, int _steps) {
        m_threshold = _threshold;
        m_steps = _steps;
    }

    private final double m_threshold;
    private final int m_steps;
}
