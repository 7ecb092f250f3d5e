package jp.garbevo.jftk.fragmentation;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A corner between two identification fragments: body() is the sharpest fuzzy point of the
 * corner, start() and end() the ends of the pieces before and after it (null when that side is
 * cut off), curve() the corner piece.
 */
public final class PartitionFragment extends Fragment {

    /**
     * A copy of _src with the given ends (either may be null).
     */
    static public PartitionFragment create(PartitionFragment _src, Point _start, Point _end) {
        if(_src == null) {
            throw new IllegalArgumentException("_src is null");
        }
        // Body and curve are shared with _src; only the ends are replaced.
        return new PartitionFragment(_src.m_body, _src.m_curve, _start, _end);
    }

    /**
     * A corner at _body whose piece is _curve, between the ends _start and _end (either may be null).
     */
    static public PartitionFragment create(Point _body, SplineCurve _curve, Point _start, Point _end) {
        return new PartitionFragment(_body, _curve, _start, _end);
    }

    public Point body() {
        return m_body;
    }

    public Point start() {
        return m_start;
    }

    public Point end() {
        return m_end;
    }

    @Override
    public SplineCurve curve() {
        return m_curve;
    }

    /**
     * Reversed: the curve inverted, the body's time mirrored with it, start and end swapped.
     */
    @Override
    public PartitionFragment invert() {
        // t' = start + end - t mirrors the time within the range: [2, 3] with the body at 2.2
        // gives 2.8.
        Range r = m_curve.range();
        Point body = IdentificationFragment.retime(m_body, r.start() + r.end() - m_body.time());
        // Start and end swap because the drawing direction reverses.
        return new PartitionFragment(body, m_curve.invert(), m_end, m_start);
    }

    @Override
    public PartitionFragment transform(TransformMatrix _m) {
        // Null ends stay null. Body, ends and curve all go through the same matrix.
        return new PartitionFragment(m_body.transform(_m), m_curve.transform(_m),
                m_start == null ? null : m_start.transform(_m), m_end == null ? null : m_end.transform(_m));
    }

    private PartitionFragment(Point _body, SplineCurve _curve, Point _start, Point _end) {
        // Body and curve are required, so body() and curve() never return null. The ends may be
        // null.
        if(_body == null || _curve == null) {
            throw new IllegalArgumentException("_body or _curve is null");
        }
        m_body = _body;
        m_curve = _curve;
        m_start = _start;
        m_end = _end;
    }

    private final Point m_body;
    private final SplineCurve m_curve;
    private final Point m_start;
    private final Point m_end;
}
