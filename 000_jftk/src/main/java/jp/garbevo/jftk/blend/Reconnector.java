package jp.garbevo.jftk.blend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.shaper.snapper.GridSpace;

/**
 * Joins newly drawn fragments to the runs of fragments left over when over-sketched fragments
 * are cut out of their shapes. A run is joined where its end fragment meets the new fragments'
 * end: a partition there keeps the run's side and takes the new end as its other side; between
 * two identification fragments a partition is inserted.
 */
public final class Reconnector {

    /**
     * @param _connect possibility above which a new end meets a run's partition
     * @param _loneConnect the same for a run that is a lone partition (a corner whose both sides
     *        were cut out)
     */
    static public Reconnector create(double _connect, double _loneConnect) {
        return new Reconnector(_connect, _loneConnect);
    }

    /**
     * {start-side run, end-side run}: the run whose last fragment the new start meets best and
     * the run whose first fragment the new end meets best, null where none. When both
     * are the same run, the side met less is null.
     */
    public Fragment[][] selectReconnectingTargets(List<Fragment[]> _runs, Fragment[] _added) {
        Fragment[][] targets = new Fragment[2][];
        // Starts at -infinity so that any candidate above its threshold beats the empty slot.
        double[] best = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        Point[] ends = {end(_added[0], true), end(_added[_added.length - 1], false)};
        for(Fragment[] run : _runs) {
            // Index k pairs sides[k] with ends[k]: a run's last fragment with the new start, and a
            // run's first fragment with the new end.
            Fragment[] sides = {run[run.length - 1], run[0]};
            for(int k = 0; k < 2; k++) {
                double pos;
                if(sides[k] instanceof PartitionFragment) {
                    PartitionFragment p = (PartitionFragment) sides[k];
                    // The foot on the side facing the new fragments is used; a missing foot scores
                    // 0.
                    Point foot = k == 0 ? p.end() : p.start();
                    pos = Math.max(ends[k].includedIn(p.body()).possibility(),
                            foot == null ? 0 : ends[k].includedIn(foot).possibility());
                } else {
                    pos = ends[k].includedIn(end(sides[k], k == 1)).possibility();
                }
                // A run of one partition uses m_loneConnect; every other run uses m_connect.
                if(pos > (run.length < 2 && sides[k] instanceof PartitionFragment ? m_loneConnect : m_connect)
                        && pos > best[k]) {
                    best[k] = pos;
                    targets[k] = run;
                }
            }
        }
        if(targets[0] != null && targets[0] == targets[1]) {
            // On equal scores the end-side slot is cleared and the start side is kept.
            targets[best[0] < best[1] ? 0 : 1] = null;
        }
        return targets;
    }

    /**
     * The start-side run, _added and the end-side run joined into one alternating list. The
     * joining partition keeps the run's side and takes the new end as its other side (when the
     * new fragments begin or end with a partition, that partition takes the run's side instead).
     * The list's outer partitions lose their outer sides. _grid is not used: snapping happens
     * when the list is identified.
     */
    public List<Fragment> reconnect(List<Fragment[]> _runs, Fragment[] _added, GridSpace _grid) {
        Fragment[][] targets = selectReconnectingTargets(_runs, _added);
        List<Fragment> added = new ArrayList<Fragment>(Arrays.asList(_added));
        List<Fragment> joined = new ArrayList<Fragment>();
        if(targets[0] != null) {
            Fragment tail = targets[0][targets[0].length - 1];
            Fragment head = added.get(0);
            if(tail instanceof PartitionFragment) {
                PartitionFragment p = (PartitionFragment) tail;
                // The run's trailing partition is replaced rather than kept.
                joined.addAll(Arrays.asList(targets[0]).subList(0, targets[0].length - 1));
                if(head instanceof PartitionFragment) {
                    // The new head partition takes the run's start side and keeps its own end; the
                    // run's partition is dropped.
                    added.set(0, PartitionFragment.create((PartitionFragment) head, p.start(), ((PartitionFragment) head).end()));
                } else {
                    joined.add(PartitionFragment.create(p, p.start(), end(head, true)));
                }
            } else {
                joined.addAll(Arrays.asList(targets[0]));
                // Only two identification fragments need a joint; an identification next to a
                // partition joins directly.
                if(head instanceof IdentificationFragment) {
                    joined.add(joint(end(tail, false), end(head, true), true, head.curve()));
                }
            }
        }
        joined.addAll(added);
        if(targets[1] != null) {
            Fragment head = targets[1][0];
            // joined is not empty here only when _added is not empty; get(0) above already needs
            // that.
            int last = joined.size() - 1;
            Fragment tail = joined.get(last);
            if(head instanceof PartitionFragment) {
                PartitionFragment p = (PartitionFragment) head;
                if(tail instanceof PartitionFragment) {
                    joined.set(last, PartitionFragment.create((PartitionFragment) tail, ((PartitionFragment) tail).start(), p.end()));
                } else {
                    joined.add(PartitionFragment.create(p, end(tail, false), p.end()));
                }
                // The run's first element is skipped because the partition built above replaces
                // it.
                joined.addAll(Arrays.asList(targets[1]).subList(1, targets[1].length));
            } else {
                if(tail instanceof IdentificationFragment) {
                    joined.add(joint(end(tail, false), end(head, true), false, tail.curve()));
                }
                joined.addAll(Arrays.asList(targets[1]));
            }
        }
        return trim(joined);
    }

    /**
     * The runs other than the two targets (either may be null) that still hold an identification
     * fragment, each a new array whose outer partitions lost their outer sides.
     */
    public List<Fragment[]> createRemainedFragmentsList(List<Fragment[]> _runs, Fragment[] _startSideTarget,
            Fragment[] _endSideTarget) {
        List<Fragment[]> remained = new ArrayList<Fragment[]>();
        for(Fragment[] run : _runs) {
            // Runs are matched by identity, not content. A run of one lone partition is dropped.
            if(run != _startSideTarget && run != _endSideTarget
                    && (run.length > 1 || run[0] instanceof IdentificationFragment)) {
                List<Fragment> trimmed = trim(new ArrayList<Fragment>(Arrays.asList(run)));
                remained.add(trimmed.toArray(new Fragment[trimmed.size()]));
            }
        }
        return remained;
    }

    /** Start (_start) or end point of a fragment: a partition's body, a curve's end. */
    static private Point end(Fragment _f, boolean _start) {
        if(_f instanceof PartitionFragment) {
            return ((PartitionFragment) _f).body();
        }
        return _start ? _f.curve().evaluateAtStart() : _f.curve().evaluateAtEnd();
    }

    /**
     * The partition inserted where two identification fragments meet: a corner between _start and
     * _end whose body is the existing run's end (_bodyAtStart: _start), its piece one mean time step
     * of _new, the new fragment's curve, long.
     */
    static private PartitionFragment joint(Point _start, Point _end, boolean _bodyAtStart, SplineCurve _new) {
        // The mean time step between control points; for example, a range of 1.0 over 5 control
        // points gives 0.25. Needs at least two control points.
        double step = _new.range().length() / (_new.controlPoints().length - 1);
        Point body = _bodyAtStart ? _start : _end;
        // With the body at the start, the piece begins at the body's time; otherwise it ends
        // there.
        double t = _bodyAtStart ? body.time() : body.time() - step;
        SplineCurve curve = SplineCurve.create(new Point[] {retime(_start, t), retime(_end, t + step)});
        return PartitionFragment.create(retime(body, _bodyAtStart ? t : t + step), curve, _start, _end);
    }

    static private Point retime(Point _p, double _t) {
        return Point.create(_p.x(), _p.y(), _p.z(), _t, _p.fuzziness());
    }

    static private List<Fragment> trim(List<Fragment> _list) {
        if(_list.get(0) instanceof PartitionFragment) {
            PartitionFragment p = (PartitionFragment) _list.get(0);
            // Changes _list in place and needs it non-empty; for a one-element list both sides of
            // a partition are cleared.
            _list.set(0, PartitionFragment.create(p, null, p.end()));
        }
        int last = _list.size() - 1;
        if(_list.get(last) instanceof PartitionFragment) {
            PartitionFragment p = (PartitionFragment) _list.get(last);
            _list.set(last, PartitionFragment.create(p, p.start(), null));
        }
        return _list;
    }

    private Reconnector(double _connect, double _loneConnect) {
        m_connect = _connect;
        m_loneConnect = _loneConnect;
    }

    private final double m_connect;
    private final double m_loneConnect;
}
