/*
 * Immutable 4x4 affine transform: the static factories build fresh row arrays that the private
 * constructor keeps without copying, and no method writes to m_e afterwards. product composes in
 * "this, then the argument" order, and rotate and scale use it through about to act around a
 * centre. inverse works on copies by Gauss-Jordan elimination, and scalalize reduces the linear
 * part to one scale factor.
 */
package jp.garbevo.jftk.transform;

import java.util.Arrays;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;

/**
 * A 4x4 affine transform, row-major, acting on column vectors; the translation sits in
 * elements[0..2][3]. Immutable.
 */
public final class TransformMatrix {

    /**
     * Copies a 4x4 array; singular matrices are accepted.
     */
    static public TransformMatrix create(final double[][] _e) {
        // The row count is checked first and each row's length inside the loop; every row is
        // cloned, so later edits to _e cannot reach the matrix.
        if (_e.length != 4) {
            throw new IllegalArgumentException("_e must have 4 rows.");
        }
        final double[][] e = new double[4][];
        for (int i = 0; i < 4; ++i) {
            if (_e[i].length != 4) {
                throw new IllegalArgumentException("_e must have 4 columns.");
            }
            e[i] = _e[i].clone();
        }
        return new TransformMatrix(e);
    }

    static public TransformMatrix identity() {
        return scaling(1d);
    }

    static public TransformMatrix translation(final double _dx, final double _dy, final double _dz) {
        // Writing into identity()'s array is harmless: that matrix is built afresh for this call
        // and then dropped.
        final double[][] e = identity().m_e;
        e[0][3] = _dx;
        e[1][3] = _dy;
        e[2][3] = _dz;
        return new TransformMatrix(e);
    }

    /**
     * Rotation about _axis through the origin, counter-clockwise (right-handed) for a positive angle.
     */
    static public TransformMatrix rotation(final double _angle, final Vector _axis) {
        final double l = _axis.length();
        if (l == 0d) {
            throw new IllegalArgumentException("_axis has zero length.");
        }
        // The axis is normalised first because the Rodrigues-form matrix below is a rotation only
        // for a unit axis; for example (0, 0, 2) becomes (0, 0, 1).
        final double x = _axis.x() / l, y = _axis.y() / l, z = _axis.z() / l;
        final double c = Math.cos(_angle), s = Math.sin(_angle), t = 1d - c;
        return new TransformMatrix(new double[][] {
            {t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0d},
            {t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0d},
            {t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0d},
            {0d, 0d, 0d, 1d}});
    }

    /**
     * Uniform scaling about the origin.
     */
    static public TransformMatrix scaling(final double _rate) {
        final double[][] e = new double[4][4];
        e[0][0] = e[1][1] = e[2][2] = _rate;
        e[3][3] = 1d;
        return new TransformMatrix(e);
    }

    /**
     * This, then the rotation about _center.
     */
    public TransformMatrix rotate(final double _angle, final Vector _axis, final Point _center) {
        return about(rotation(_angle, _axis), _center);
    }

    /**
     * This, then the uniform scaling about _center.
     */
    public TransformMatrix scale(final double _rate, final Point _center) {
        return about(scaling(_rate), _center);
    }

    /**
     * "This, then _b": the matrix _b·this, so p.transform(a.product(b)) = p.transform(a).transform(b).
     */
    public TransformMatrix product(final TransformMatrix _b) {
        final double[][] r = new double[4][4];
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                for (int k = 0; k < 4; ++k) {
                    // r starts at zero and sums _b times this, so this acts first:
                    // scaling(3).product(translation(1, 2, 3)) sends (1, 0, 0) to (3, 0, 0) and
                    // then to (4, 2, 3).
                    r[i][j] += _b.m_e[i][k] * m_e[k][j];
                }
            }
        }
        return new TransformMatrix(r);
    }

    /**
     * Gauss-Jordan inverse; a singular matrix throws IllegalStateException.
     */
    public TransformMatrix inverse() {
        final double[][] a = elements();
        final double[][] r = identity().m_e;
        for (int c = 0; c < 4; ++c) {
            // Partial pivoting picks the row at or below c with the largest magnitude in column c;
            // only an exact zero there counts as singular.
            int p = c;
            for (int i = c + 1; i < 4; ++i) {
                if (Math.abs(a[i][c]) > Math.abs(a[p][c])) {
                    p = i;
                }
            }
            if (a[p][c] == 0d) {
                throw new IllegalStateException("singular matrix.");
            }
            double[] tmp = a[c]; a[c] = a[p]; a[p] = tmp;
            tmp = r[c]; r[c] = r[p]; r[p] = tmp;
            // The pivot is read once before the row is divided, because dividing a[c][c] by itself
            // turns it into 1 partway through the loop.
            final double d = a[c][c];
            for (int j = 0; j < 4; ++j) {
                a[c][j] /= d;
                r[c][j] /= d;
            }
            for (int i = 0; i < 4; ++i) {
                final double f = a[i][c];
                if (i != c && f != 0d) {
                    for (int j = 0; j < 4; ++j) {
                        a[i][j] -= f * a[c][j];
                        r[i][j] -= f * r[c][j];
                    }
                }
            }
        }
        return new TransformMatrix(r);
    }

    /**
     * The scale of the transform: cube root of |det| of the 3x3 linear part.
     */
    public double scalalize() {
        final double[][] e = m_e;
        // Determinant of the upper-left 3x3 by cofactor expansion along the first row, so
        // translation plays no part; for scaling(2) det is 8 and the result 2, and abs makes a
        // reflection's negative det positive.
        final double det = e[0][0] * (e[1][1] * e[2][2] - e[1][2] * e[2][1])
            - e[0][1] * (e[1][0] * e[2][2] - e[1][2] * e[2][0])
            + e[0][2] * (e[1][0] * e[2][1] - e[1][1] * e[2][0]);
        return Math.cbrt(Math.abs(det));
    }

    /**
     * A copy of the rows.
     */
    public double[][] elements() {
        // create copies the rows, and the throwaway matrix's array is returned, so callers may
        // edit the result freely.
        return create(m_e).m_e;
    }

    public double get(final int _row, final int _col) {
        return m_e[_row][_col];
    }

    @Override
    public boolean equals(final Object _o) {
        // Arrays.deepEquals compares the doubles by bit pattern with no tolerance: 0.0 and -0.0
        // differ and NaN equals NaN, and hashCode follows the same deep rule.
        return _o instanceof TransformMatrix && Arrays.deepEquals(m_e, ((TransformMatrix) _o).m_e);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(m_e);
    }

    @Override
    public String toString() {
        return Arrays.deepToString(m_e);
    }

    private TransformMatrix about(final TransformMatrix _m, final Point _center) {
        // Translate _center to the origin, apply _m, then translate back; by product's order this
        // runs after this matrix, so _center is a fixed point of the added transform.
        return product(translation(-_center.x(), -_center.y(), -_center.z())).product(_m)
            .product(translation(_center.x(), _center.y(), _center.z()));
    }

    private TransformMatrix(final double[][] _e) {
        m_e = _e;
    }

    private final double[][] m_e;
}
