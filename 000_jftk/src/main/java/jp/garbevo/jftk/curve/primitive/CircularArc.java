/*
 * Represents an arc of a circle as a conic over [0, |sweep|]; the sweep's sign only sets the
 * direction of v, and with keeps the sweep when transform or invert rebuild the arc.
 */
package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * An arc of a circle over [0, |sweep|].
 */
public final class CircularArc extends ConicCurve {

    /**
     * Angles in radians in the XY plane; counter-clockwise for a positive sweep, clockwise for a
     * negative one.
     */
    static public CircularArc create(final Point _center, final double _radius, final double _startAngle,
        final double _sweepAngle) {
        if (_center == null || !(_radius > 0d)) {
            throw new IllegalArgumentException("a centre and a positive radius are needed.");
        }
        // u points at the start angle and v is u turned a quarter, negated for a negative sweep:
        // start 0 and sweep -pi/2 give u = (r, 0, 0), v = (0, -r, 0), ending clockwise at c + (0,
        // -r, 0). A zero or NaN sweep is rejected by the ConicCurve constructor.
        final Vector[] a = axes(_radius, _radius, 0d, _startAngle, _sweepAngle);
        return new CircularArc(_center, a[0], a[1], Math.abs(_sweepAngle));
    }

    public double radius() {
        return u().length();
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public CircularArc transform(final TransformMatrix _m) {
        return (CircularArc) super.transform(_m);
    }

    @Override
    public CircularArc invert() {
        return (CircularArc) super.invert();
    }

    @Override
    CircularArc with(final Point _center, final Vector _u, final Vector _v) {
        return new CircularArc(_center, _u, _v, range().end());
    }

    private CircularArc(final Point _center, final Vector _u, final Vector _v, final double _sweep) {
        super(_center, _u, _v, _sweep);
    }
}
