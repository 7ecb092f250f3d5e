/*
 * Holds an immutable closed interval that serves as a curve's parameter range.
 */
package jp.garbevo.jftk.curve;

/**
 * A closed parameter interval [start, end]. Immutable.
 */
public final class Range {

    static public Range create(final double _start, final double _end) {
        // The negated test also rejects NaN bounds; start equal to end is allowed and gives length
        // 0.
        if (!(_start <= _end)) {
            throw new IllegalArgumentException("start must not exceed end: " + _start + ", " + _end);
        }
        return new Range(_start, _end);
    }

    public double start() { return m_start; }
    public double end() { return m_end; }
    public double length() { return m_end - m_start; }

    @Override
    public String toString() {
        return "[" + m_start + ", " + m_end + "]";
    }

    private Range(final double _start, final double _end) {
        m_start = _start;
        m_end = _end;
    }

    private final double m_start;
    private final double m_end;
}
