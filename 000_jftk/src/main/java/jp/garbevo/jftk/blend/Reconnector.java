package jp.garbevo.jftk.blend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.shaper.snapper.GridSpace;

/**
 * Joins newly drawn fragments to the runs of fragments left over when over-sketched fragments
 * are cut out of their shapes. A run is joined where it ends in a partition that the new
 * fragments' end meets: the partition keeps the run's side and takes the new end as its other
 * side.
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
     * {start-side run, end-side run}: the run ending in the partition the new start meets best
     * and the run starting with the partition the new end meets best, null where none. When both
     * are the same run, the side met less is null.
     */
    public Fragment[][] selectReconnectingTargets(List<Fragment[]> _runs, Fragment[] _added) {
        Fragment[][] targets = new Fragment[2][];
        double[] best = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        Point[] ends = {end(_added[0], true), end(_added[_added.length - 1], false)};
        for(Fragment[] run : _runs) {
            Fragment[] sides = {run[run.length - 1], run[0]};
            for(int k = 0; k < 2; k++) {
                if(sides[k] instanceof PartitionFragment) {
                    PartitionFragment p = (PartitionFragment) sides[k];
                    Point foot = k == 0 ? p.end() : p.start();
                    double pos = Math.max(ends[k].includedIn(p.body()).possibility(),
                            foot == null ? 0 : ends[k].includedIn(foot).possibility());
                    if(pos > (run.length < 2 ? m_loneConnect : m_connect) && pos > best[k]) {
                        best[k] = pos;
                        targets[k] = run;
                    }
                }
            }
        }
        if(targets[0] != null && targets[0] == targets[1]) {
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
            PartitionFragment p = (PartitionFragment) targets[0][targets[0].length - 1];
            joined.addAll(Arrays.asList(targets[0]).subList(0, targets[0].length - 1));
            Fragment head = added.get(0);
            if(head instanceof PartitionFragment) {
                added.set(0, PartitionFragment.create((PartitionFragment) head, p.start(), ((PartitionFragment) head).end()));
            } else {
                joined.add(PartitionFragment.create(p, p.start(), end(head, true)));
            }
        }
        joined.addAll(added);
        if(targets[1] != null) {
            PartitionFragment p = (PartitionFragment) targets[1][0];
            int last = joined.size() - 1;
            Fragment tail = joined.get(last);
            if(tail instanceof PartitionFragment) {
                joined.set(last, PartitionFragment.create((PartitionFragment) tail, ((PartitionFragment) tail).start(), p.end()));
            } else {
                joined.add(PartitionFragment.create(p, end(tail, false), p.end()));
            }
            joined.addAll(Arrays.asList(targets[1]).subList(1, targets[1].length));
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

    static private List<Fragment> trim(List<Fragment> _list) {
        if(_list.get(0) instanceof PartitionFragment) {
            PartitionFragment p = (PartitionFragment) _list.get(0);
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
