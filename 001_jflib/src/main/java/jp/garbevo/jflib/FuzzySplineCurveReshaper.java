package jp.garbevo.jflib;

import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.shaper.ShapedResult;
import jp.garbevo.jftk.shaper.snapper.GridSpace;

/**
 * Reshapes an identification fragment lying between two partitions into a snapped result that
 * replaces the snapper's (see FSCITask.identify). FSCITask.create sets none.
 */
public interface FuzzySplineCurveReshaper {

    /**
     * _start and _end are the partitions before and after _fragment.
     */
    ShapedResult convert(IdentificationFragment _fragment, SplineCurve _fsc, PartitionFragment _start,
            PartitionFragment _end, GridSpace _grid, boolean _snapping);
}
