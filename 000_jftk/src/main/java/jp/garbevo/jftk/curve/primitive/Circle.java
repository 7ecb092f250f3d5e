/*
 * Represents a full circle as a conic with equal axes over [0, 2pi]; transform and invert run
 * through ConicCurve and come back as a Circle because with rebuilds this class.
 */
package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A full circle over [0, 2pi], counter-clockwise in the XY plane when created.
 */
public final class Circle extends ConicCurve {

    static public Circle create(final Point _center, final double _radius) {
        // The negated test rejects zero, negative and NaN radii.
        if (_center == null || !(_radius > 0d)) {
            throw new IllegalArgumentException("a centre and a positive radius are needed.");
        }
        // Rotation 0, start 0 and a positive sweep give u = (r, 0, 0) and v = (0, r, 0), so
        // locus(0) is c + (r, 0, 0).
        final Vector[] a = axes(_radius, _radius, 0d, 0d, 1d);
        return new Circle(_center, a[0], a[1]);
    }

    public double radius() {
        return u().length();
    }

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public Circle transform(final TransformMatrix _m) {
        return (Circle) super.transform(_m);
    }

    @Override
    public Circle invert() {
        return (Circle) super.invert();
    }

    @Override
    Circle with(final Point _center, final Vector _u, final Vector _v) {
        return new Circle(_center, _u, _v);
    }

    private Circle(final Point _center, final Vector _u, final Vector _v) {
        super(_center, _u, _v, 2 * Math.PI);
    }
}
