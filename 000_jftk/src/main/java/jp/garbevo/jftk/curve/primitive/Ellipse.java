/*
 * Represents a full ellipse as a conic over [0, 2pi] whose u and v axes are the semi-major and
 * semi-minor vectors; transform and invert return an Ellipse because with rebuilds this class.
 */
package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A full ellipse over [0, 2pi], counter-clockwise in the XY plane when created.
 */
public final class Ellipse extends ConicCurve {

    /**
     * The major axis lies at angle _rotation from +x in the XY plane.
     */
    static public Ellipse create(final Point _center, final double _semiMajor, final double _semiMinor,
        final double _rotation) {
        if (_center == null || !(_semiMajor > 0d) || !(_semiMinor > 0d)) {
            throw new IllegalArgumentException("a centre and positive semi-axes are needed.");
        }
        // Start 0 gives u = (a cos rot, a sin rot, 0) and v = (-b sin rot, b cos rot, 0); rotation
        // pi/2 puts u = (0, a, 0), so locus(0) is the major-axis end on +y.
        final Vector[] a = axes(_semiMajor, _semiMinor, _rotation, 0d, 1d);
        return new Ellipse(_center, a[0], a[1]);
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public Ellipse transform(final TransformMatrix _m) {
        return (Ellipse) super.transform(_m);
    }

    @Override
    public Ellipse invert() {
        return (Ellipse) super.invert();
    }

    @Override
    Ellipse with(final Point _center, final Vector _u, final Vector _v) {
        return new Ellipse(_center, _u, _v);
    }

    private Ellipse(final Point _center, final Vector _u, final Vector _v) {
        super(_center, _u, _v, 2 * Math.PI);
    }
}
