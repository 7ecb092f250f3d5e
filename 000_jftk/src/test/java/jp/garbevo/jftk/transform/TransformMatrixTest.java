/*
 * Checks TransformMatrix composition order, inversion, rotation and scaling about a fixed centre,
 * and scalalize as a measure of overall scale.
 */
package jp.garbevo.jftk.transform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;

public class TransformMatrixTest {

    private static final Vector Z = Vector.createXYZ(0, 0, 1);

    static void assertNear(final Point _expected, final Point _actual) {
        assertEquals(_expected + " vs " + _actual, 0, _expected.distance(_actual), 1e-9);
    }

    @Test
    public void productIsThisThenArgument() {
        final TransformMatrix a = TransformMatrix.rotation(Math.PI / 2, Z);
        final TransformMatrix b = TransformMatrix.translation(1, 0, 0);
        final Point p = Point.createXYZ(1, 0, 0);
        assertNear(Point.createXYZ(1, 1, 0), p.transform(a.product(b)));
        assertNear(p.transform(a).transform(b), p.transform(a.product(b)));
        assertNear(Point.createXYZ(0, 2, 0), p.transform(b.product(a)));
    }

    @Test
    public void inverseUndoesTheTransform() {
        final TransformMatrix m = TransformMatrix.rotation(0.3, Vector.createXYZ(1, 2, 3))
            .product(TransformMatrix.scaling(2.5)).product(TransformMatrix.translation(4, -1, 7));
        final Point p = Point.createXYZ(0.5, -3, 2);
        assertNear(p, p.transform(m).transform(m.inverse()));
        // inverse() followed by m must act as the identity.
        assertNear(p, p.transform(m.inverse().product(m)));
    }

    @Test(expected = IllegalStateException.class)
    public void singularHasNoInverse() {
        // A singular matrix must raise IllegalStateException rather than return an inverse.
        TransformMatrix.create(new double[4][4]).inverse();
    }

    @Test
    public void rotateAndScaleKeepTheirCentreFixed() {
        final Point c = Point.createXYZ(3, 4, 1);
        final TransformMatrix base = TransformMatrix.translation(1, 1, 0);
        // The base translation runs first, then the rotation about c; c - (1, 1, 0) is translated
        // onto c, which the rotation leaves fixed.
        final TransformMatrix r = base.rotate(Math.PI / 2, Z, c);
        final TransformMatrix s = base.scale(2, c);
        assertNear(c, c.move(-1, -1, 0).transform(r));
        assertNear(c.move(0, 1, 0), c.move(0, -1, 0).transform(r));
        assertNear(c, c.move(-1, -1, 0).transform(s));
        assertNear(c.move(2, 0, 0), c.move(0, -1, 0).transform(s));
    }

    @Test
    public void scalalizeIsCubeRootOfAbsoluteDeterminant() {
        // Scaling by 2 gives determinant 8, and the rotation does not change it, so the cube root
        // is 2.
        assertEquals(2, TransformMatrix.scaling(2).rotate(1, Z, Point.createXYZ(5, 5, 0)).scalalize(), 1e-12);
        // The determinant is -1 * 4 * 2 = -8; its absolute value has cube root 2, and the
        // translation column does not enter.
        assertEquals(2, TransformMatrix.create(new double[][] {
            {-1, 0, 0, 9}, {0, 4, 0, 9}, {0, 0, 2, 9}, {0, 0, 0, 1}}).scalalize(), 1e-12);
    }
}
