package jp.garbevo.jftk.recognition;

import jp.garbevo.jftk.Point;

/**
 * The class a piece was recognised as, the grades of all classes and the fitted geometry:
 * start() and end() are the fuzzy ends (on the fitted line for L), center() the fuzzy centre
 * (the mean point for P and free curves); the semi-axes, rotation and parametric start and
 * sweep angles describe circles (a == b), ellipses and their arcs.
 */
public final class RecognitionResult {

    /** The classes in order of simplicity: point, line, circle, circular arc, ellipse, elliptic arc, closed and open free curve. */
    public enum Type { P, L, C, CA, E, EA, FC, FO }

    /**
     * Package-private, so only code in this package builds results. _grades must not be null and
     * is indexed by Type ordinal.
     */
    static RecognitionResult create(Type _type, double[] _grades, Point _start, Point _end, Point _center,
            double _semiMajor, double _semiMinor, double _rotation, double _startAngle, double _sweepAngle) {
        return new RecognitionResult(_type, _grades, _start, _end, _center, _semiMajor, _semiMinor, _rotation,
                _startAngle, _sweepAngle);
    }

    public Type type() {
        return m_type;
    }

    /**
     * Grades are laid out by ordinal. Reordering Type changes what each index means and, in the
     * recognizer, which class wins ties.
     */
    public double grade(Type _type) {
        return m_grades[_type.ordinal()];
    }

    public Point start() {
        return m_start;
    }

    public Point end() {
        return m_end;
    }

    public Point center() {
        return m_center;
    }

    public double semiMajor() {
        return m_semiMajor;
    }

    public double semiMinor() {
        return m_semiMinor;
    }

    public double rotation() {
        return m_rotation;
    }

    public double startAngle() {
        return m_startAngle;
    }

    public double sweepAngle() {
        return m_sweepAngle;
    }

    private RecognitionResult(Type _type, double[] _grades, Point _start, Point _end, Point _center,
            double _semiMajor, double _semiMinor, double _rotation, double _startAngle, double _sweepAngle) {
        m_type = _type;
        // Copied so that later changes to the caller's array don't reach the result. No getter
        // hands out the array.
        m_grades = _grades.clone();
        m_start = _start;
        m_end = _end;
        m_center = _center;
        m_semiMajor = _semiMajor;
        m_semiMinor = _semiMinor;
        m_rotation = _rotation;
        m_startAngle = _startAngle;
        m_sweepAngle = _sweepAngle;
    }

    private final Type m_type;
    private final double[] m_grades;
    private final Point m_start;
    private final Point m_end;
    private final Point m_center;
    private final double m_semiMajor;
    private final double m_semiMinor;
    private final double m_rotation;
    private final double m_startAngle;
    private final double m_sweepAngle;
}
