package jp.garbevo.jftk.fragmentation;

import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A piece of a fragmented fuzzy spline curve. Fragments are compared by identity (they are map
 * keys); invert() and transform() return new fragments of the same kind.
 */
public abstract class Fragment {

    public abstract SplineCurve curve();

    /**
     * The same fragment traversed the other way.
     */
    public abstract Fragment invert();

    public abstract Fragment transform(TransformMatrix _m);

    /**
     * Package-private, so only classes in this package can extend Fragment.
     */
    Fragment() {
    }
}
