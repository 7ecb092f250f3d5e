/*
 * Static argument checks that throw IllegalArgumentException with a message starting with the
 * given name, e.g. "_fragments is null.". The array and iterable forms stop at the first offending
 * element.
 */
package jp.garbevo.jflib;

/**
 * Validate utility.
 *
 */
public final class ValidateUtils {

    public static void throwExceptionIfNull( final Object _obj, final String _objName )
        throws IllegalArgumentException {
        if (_obj == null) {
            throw new IllegalArgumentException( _objName + " is null." );
        }
    }

    public static void throwExceptionIfIncludeInfOrNaN( final double _value, final String _valueName )
        throws IllegalArgumentException{
        // Infinity of either sign is reported before NaN is tested.
        if (Double.isInfinite( _value )) {
            throw new IllegalArgumentException( _valueName + " is Inf." );
        }

        if (Double.isNaN( _value )) {
            throw new IllegalArgumentException( _valueName + " is NaN." );
        }
    }

    public static void throwExceptionIfIncludeInfOrNaN( final double[] _array, final String _arrayName )
        throws IllegalArgumentException {
        // The array itself must not be null; the for-each loop would otherwise throw
        // NullPointerException instead of IllegalArgumentException.
        for (double value : _array) {
            if (Double.isInfinite( value )) {
                throw new IllegalArgumentException( _arrayName + " is included Inf." );
            }
            if (Double.isNaN( value )) {
                throw new IllegalArgumentException( _arrayName + " is included NaN." );
            }
        }
    }

    public static void throwExceptionIfIncludeNull( final Object[] _array, final String _arrayName )
        throws IllegalArgumentException {
        for (final Object item : _array) {
            if (item == null) {
                throw new IllegalArgumentException( _arrayName + " is included null." );
            }
        }
    }

    /**
     * Accepts any Iterable, such as the values() view of a Map, which Shape.create passes.
     */
    public static void throwExceptionIfIncludeNull( final Iterable<?> _iterables, final String _iterablesName )
        throws IllegalArgumentException {
        for (final Object item : _iterables) {
            if (item == null) {
                throw new IllegalArgumentException( _iterablesName + " is included null." );
            }
        }
    }

    public static void throwExceptionIfLengthIsNot( final int _length, final double[] _array, final String _arrayName )
        throws IllegalArgumentException {
        // Example: expecting 3 for a two-element array named "v" gives the message "v.length must
        // be 3 .(length: 2".
        if (_array.length != _length) {
            throw new IllegalArgumentException(
                String.format( "%s.length must be %d .(length: %d", _arrayName, _length, _array.length ) );
        }
    }
}
