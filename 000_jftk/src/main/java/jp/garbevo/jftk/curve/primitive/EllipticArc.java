package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * An arc of an ellipse over [0, |sweep|].
 */
public final class EllipticArc extends ConicCurve {

    /**
     * The major axis lies at angle _rotation from +x in the XY plane; _startAngle and _sweepAngle
     * are parametric angles, counter-clockwise for a positive sweep.
     */
    static public EllipticArc create(final Point _center, final double _semiMajor, final double _semiMinor,
        final double _rotation, final double _startAngle, final double _sweepAngle) {
        if (_center == null || !(_semiMajor > 0d) || !(_semiMinor > 0d)) {
            throw new IllegalArgumentException("a centre and positive semi-axes are needed.");
        }
        // Angles are parametric: before rotation a point lies at (a cos t, b sin t), which sits at
        // polar angle t only when a = b.
        final Vector[] a = axes(_semiMajor, _semiMinor, _rotation, _startAngle, _sweepAngle);
        // The direction lives in the sign of v; the range length is |sweep|.
        return new EllipticArc(_center, a[0], a[1], Math.abs(_sweepAngle));
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public EllipticArc transform(final TransformMatrix _m) {
        return (EllipticArc) super.transform(_m);
    }

    @Override
    public EllipticArc invert() {
        return (EllipticArc) super.invert();
    }

    @Override
    EllipticArc with(final Point _center, final Vector _u, final Vector _v) {
        // The sweep is carried over through range().end().
        return new EllipticArc(_center, _u, _v, range().end());
    }

    private EllipticArc(final Point _center, final Vector _u, final Vector _v, final double _sweep) {
        super(_center, _u, _v, _sweep);
    }
}
