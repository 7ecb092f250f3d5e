package jp.garbevo.jftk.shaper.snapper;

import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A lattice in model space: grid() maps integer lattice coordinates to model coordinates, the
 * lattice points are fuzzy with basedFuzziness(), and factor() is the ratio between neighbouring
 * resolutions.
 */
public final class GridSpace {

    /**
     * @param _grid lattice units to model space
     * @param _fuzziness fuzziness of the lattice points in model units (>= 0)
     * @param _factor resolution ratio (> 1)
     */
    static public GridSpace create(TransformMatrix _grid, double _fuzziness, double _factor) {
        // Written negated so that a NaN fuzziness or factor fails the check as well.
        if(_grid == null || !(_fuzziness >= 0) || !(_factor > 1)) {
            throw new IllegalArgumentException("bad grid space");
        }
        return new GridSpace(_grid, _fuzziness, _factor);
    }

    public TransformMatrix grid() {
        return m_grid;
    }

    public double basedFuzziness() {
        return m_fuzziness;
    }

    public double factor() {
        return m_factor;
    }

    /**
     * The finer grid: pitch and fuzziness divided by factor, same origin.
     */
    public GridSpace upResolution() {
        // The scaling acts in lattice units before the grid is applied, so the origin stays put
        // and only the pitch shrinks. For example, factor 2 turns pitch 10 and fuzziness 4 into
        // pitch 5 and fuzziness 2.
        return new GridSpace(TransformMatrix.scaling(1 / m_factor).product(m_grid), m_fuzziness / m_factor, m_factor);
    }

    /**
     * The coarser grid: pitch and fuzziness multiplied by factor, same origin.
     */
    public GridSpace downResolution() {
        // Mirror of upResolution: factor 2 turns pitch 10 into 20, with the same origin.
        return new GridSpace(TransformMatrix.scaling(m_factor).product(m_grid), m_fuzziness * m_factor, m_factor);
    }

    private GridSpace(TransformMatrix _grid, double _fuzziness, double _factor) {
        m_grid = _grid;
        m_fuzziness = _fuzziness;
        m_factor = _factor;
    }

    private final TransformMatrix m_grid;
    private final double m_fuzziness;
    private final double m_factor;
}
