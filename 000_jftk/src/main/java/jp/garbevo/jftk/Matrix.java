/*
 * Holds a rectangular grid of doubles that callers can build only through create, which checks the
 * shape and copies every row. product and plus each return a new matrix over fresh arrays, and
 * elements hands out a copy, so the stored rows never change after construction.
 */
package jp.garbevo.jftk;

/**
 * A general rectangular matrix. Immutable.
 */
public final class Matrix {

    /**
     * Copies the rows; they must be non-empty and of equal length.
     */
    static public Matrix create(final double[][] _elements) {
        // Only the first row is checked for emptiness here. The loop below then requires every
        // other row to have the same length, so an input whose first row is empty fails here and
        // ragged rows fail there.
        if (_elements.length == 0 || _elements[0].length == 0) {
            throw new IllegalArgumentException("_elements is empty.");
        }
        final double[][] e = new double[_elements.length][];
        for (int i = 0; i < e.length; ++i) {
            if (_elements[i].length != _elements[0].length) {
                throw new IllegalArgumentException("_elements is not rectangular.");
            }
            e[i] = _elements[i].clone();
        }
        return new Matrix(e);
    }

    /**
     * this · _m
     */
    public Matrix product(final Matrix _m) {
        // An n×k this times a k×c argument gives an n×c result; for example, 2×3 times 3×4 gives
        // 2×4.
        final int n = m_e.length, k = _m.m_e.length, c = _m.m_e[0].length;
        if (m_e[0].length != k) {
            throw new IllegalArgumentException("sizes do not match.");
        }
        final double[][] r = new double[n][c];
        for (int i = 0; i < n; ++i) {
            for (int j = 0; j < c; ++j) {
                for (int l = 0; l < k; ++l) {
                    r[i][j] += m_e[i][l] * _m.m_e[l][j];
                }
            }
        }
        return new Matrix(r);
    }

    public Matrix plus(final Matrix _m) {
        if (m_e.length != _m.m_e.length || m_e[0].length != _m.m_e[0].length) {
            throw new IllegalArgumentException("sizes do not match.");
        }
        final double[][] r = new double[m_e.length][m_e[0].length];
        for (int i = 0; i < r.length; ++i) {
            for (int j = 0; j < r[i].length; ++j) {
                r[i][j] = m_e[i][j] + _m.m_e[i][j];
            }
        }
        return new Matrix(r);
    }

    /**
     * A copy of the rows.
     */
    public double[][] elements() {
        return create(m_e).m_e;
    }

    private Matrix(final double[][] _e) {
        m_e = _e;
    }

    private final double[][] m_e;
}
