/*
 * Interprets sketched strokes as fuzzy spline curves and turns them into Shapes. A stroke's points
 * become a curve, which is split into partition and identification fragments; each identification
 * fragment is recognized, and the results are snapped to a grid. The static edit operations
 * (separate, invert, remove) compare a new stroke against existing shapes by sampling both curves,
 * and they return the shapes to add and to remove as an UpdatingDataSet for the caller to apply.
 * overSketching blends a stroke into the fragments it overlaps, breaks up the affected shapes,
 * reconnects the leftover pieces with the new stroke's fragments and re-identifies them through
 * identify. The collaborating components are fixed at construction, and the instance holds no
 * other mutable state.
 */
package jp.garbevo.jflib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.garbevo.jflib.learning.DrawingData;
import jp.garbevo.jflib.parameter.FSCIParameter;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.blend.FSCBlender;
import jp.garbevo.jftk.blend.OverlappingRange;
import jp.garbevo.jftk.blend.OverlappingRangeFinder;
import jp.garbevo.jftk.blend.Reconnector;
import jp.garbevo.jftk.curve.ParametricCurve;
import jp.garbevo.jftk.curve.ParametricEvaluable;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.FuzzyFragmentation;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.fuzzysplinecurve.FSCCreater;
import jp.garbevo.jftk.recognition.FuzzyRule;
import jp.garbevo.jftk.recognition.RecognitionResult;
import jp.garbevo.jftk.recognition.Recognizable;
import jp.garbevo.jftk.recognition.SingleReferenceModelRecognizer;
import jp.garbevo.jftk.shaper.ShapedResult;
import jp.garbevo.jftk.shaper.snapper.FuzzyObjectSnapper;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.shaper.snapper.SnappingTargetData;

/**
 * Each instance method delegates to one or more of the final collaborator fields, so two calls on
 * the same task never affect each other through it.
 */
public class FSCITask {
    /**
     * Read only by createBlendTargetList, which takes the overlap sigmoids from its blend
     * parameter.
     */
    private final FSCIParameter m_parameter;
    private final FuzzyFragmentation m_fuzzyFragmentation;
    private final FSCCreater m_fscCreater;
    private final Recognizable m_recognizer;
    private final FuzzyObjectSnapper m_objectSnapper;
    private final FSCBlender m_fscBlender;
    private final Reconnector m_reconnector;
    /**
     * May be null; identify then keeps the snapper's results unchanged.
     */
    private final FuzzySplineCurveReshaper m_reshaper;

    /**
     * Describes one edit as two shape lists: the new shapes and the existing shapes they replace.
     * The lists are held as given, so later changes the caller makes to them show through the
     * accessors.
     */
    static public class UpdatingDataSet {
        private final List<Shape> added;

        private final List<Shape> removed;

        /**
         * Throws IllegalArgumentException when either list reference is null.
         */
        static public UpdatingDataSet create(List<Shape> _added, List<Shape> _removed) {
            if(_added == null) {
                throw new IllegalArgumentException("_added is null");
            }
            if(_removed == null) {
                throw new IllegalArgumentException("_removed is null");
            }
            if(Arrays.asList(_added).indexOf(null) > -1) {
                throw new IllegalArgumentException("_added contained in null");
            }
            if(Arrays.asList(_removed).indexOf(null) > -1) {
                throw new IllegalArgumentException("_removed contained in null");
            }
            return new UpdatingDataSet(_added, _removed);
        }

        public List<Shape> addedShapes() {
            return added;
        }

        public List<Shape> removedShapes() {
            return removed;
        }

        /**
         * Package-private and unchecked, so code in this package can build a set without the null
         * checks that create performs.
         */
        UpdatingDataSet(List<Shape> _added, List<Shape> _removed) {
            this.added = _added;
            this.removed = _removed;
        }
    }

    /**
     * Builds every collaborator from the matching sub-parameter through FSCIConductUtils. The
     * curve creator and the blender both receive the FSC creation parameter.
     */
    static public FSCITask create(FSCIParameter _parameter) {
        if(_parameter == null) {
            throw new IllegalArgumentException("_parameter is null");
        }
        FSCCreater fscCreater =
                FSCIConductUtils.createControlPointsFSCCreater(
                        _parameter.getTimeStretchParameter(), _parameter.getFSCCreateParameter());
        FuzzyFragmentation fuzzyFragmentation =
                FSCIConductUtils.createControlPointFragmentation(_parameter.getFragmentationParameter());
        SingleReferenceModelRecognizer recognize =
                FSCIConductUtils.createSingleRefernceModelRecognizer(_parameter.fmpsNum());
        FuzzyObjectSnapper snapper =
                FSCIConductUtils.createConnectionIFGSSnapper(_parameter.getSnappingParameter());
        Reconnector reconnector = Reconnector.create(0.5, 0.999);
        FSCBlender blender =
                FSCIConductUtils.createSplineCurveBlender(_parameter.getBlendParameter(),
                        _parameter.getFSCCreateParameter());
        // With no reshaper, identify skips its reshaping pass for tasks built by this factory.
        FuzzySplineCurveReshaper reshaper = null;

        return new FSCITask(_parameter, fuzzyFragmentation, fscCreater, recognize, snapper, reconnector,
                blender, reshaper);
    }

    /**
     * Every collaborator except _reshaper must be non-null; a null _reshaper disables reshaping in
     * identify.
     */
    static public FSCITask create(FSCIParameter _parameter, FuzzyFragmentation _fuzzyFragmentation,
            FSCCreater _fscCreater, Recognizable _recognize, FuzzyObjectSnapper _objectSnapper,
            Reconnector _reconnector, FSCBlender _blender, FuzzySplineCurveReshaper _reshaper) {
        if(_parameter == null)
            throw new IllegalArgumentException("_parameter is null");
        if(_fuzzyFragmentation == null)
            throw new IllegalArgumentException("_fuzzyFragmentation is null");
        if(_fscCreater == null)
            throw new IllegalArgumentException("_fsc is null");
        if(_recognize == null)
            throw new IllegalArgumentException("_recognize is null");
        if(_objectSnapper == null)
            throw new IllegalArgumentException("_objectSnapper is null");
        if(_reconnector == null)
            throw new IllegalArgumentException("_reconnector is null");
        if(_blender == null)
            throw new IllegalArgumentException("_blender is null");

        return new FSCITask(_parameter, _fuzzyFragmentation, _fscCreater, _recognize, _objectSnapper,
                _reconnector, _blender, _reshaper);
    }

    /**
     * Looks for the partition fragment, across all shapes, whose body point has the highest
     * possibility of lying inside any sample of the input curve. If that possibility exceeds
     * _threshold, the owning shape is split into two shapes at that partition. The input is
     * sampled every 0.02 of its range length, with at least 2 samples: a length of 1.0 gives 50
     * samples, and a length of 0.01 gives 2.
     */
    static public UpdatingDataSet separate(List<Shape> _shapes, SplineCurve _inputFSC, double _threshold) {
        List<Shape> added = new ArrayList<Shape>();
        List<Shape> removed = new ArrayList<Shape>();

        int num = (int) Math.max(2, _inputFSC.range().length() / 0.02);
        Point[] overlapped = _inputFSC.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);

        // Starting at negative infinity lets any finite possibility become the first candidate.
        // The strict comparison further down keeps the earliest partition found when several tie.
        double globalMaxPos = Double.NEGATIVE_INFINITY;
        Shape target = null;
        int fragmentIndex = 0;

        // 入力曲線に最も重なる区切り断片を探す
        for(Shape shape : _shapes) {
            List<Fragment> fragments = shape.fragments();

            int size = fragments.size();

            for(int i = 0; i < size; ++i) {
                Fragment fragment = fragments.get(i);

                // The exact class test matches only PartitionFragment itself, not any subclass of
                // it.
                if(fragment.getClass() == PartitionFragment.class) {
                    PartitionFragment partition = (PartitionFragment) fragment;

                    Point focus = partition.body();

                    double localMaxPos = Double.NEGATIVE_INFINITY;
                    for(Point over : overlapped) {
                        double pos = focus.includedIn(over).possibility();

                        localMaxPos = Math.max(pos, localMaxPos);
                    }

                    // Only one partition in all shapes is chosen, so a single call splits at most
                    // one shape.
                    if(localMaxPos > globalMaxPos) {
                        globalMaxPos = localMaxPos;
                        target = shape;
                        fragmentIndex = i;
                    }
                }
            }

        }

        // If no shape holds a partition, globalMaxPos stays at negative infinity and fails this
        // test for any finite threshold, so the null target is never used.
        if(globalMaxPos > _threshold) {
            List<Fragment> fragments = target.fragments();

            // Both halves contain the split partition: pre ends with it and post starts with it.
            // For fragments [I0, P1, I2] split at index 1, pre is [I0, P1] and post is [P1, I2].
            // Copying into new ArrayLists keeps the set calls below from writing through to the
            // shape's list.
            List<Fragment> preFragments = new ArrayList<Fragment>(fragments.subList(0, fragmentIndex + 1));
            List<Fragment> postFragments =
                    new ArrayList<Fragment>(fragments.subList(fragmentIndex, fragments.size()));

            PartitionFragment partition = (PartitionFragment) preFragments.get(fragmentIndex);

            // The pre half keeps only the partition's start side and the post half keeps only its
            // end side, so each half ends or begins at a one-sided partition.
            preFragments.set(fragmentIndex, PartitionFragment.create(partition, partition.start(), null));

            postFragments.set(0, PartitionFragment.create(partition, null, partition.end()));

            // A partition at the first or last index leaves one half holding only that partition.
            // For example, index 0 gives pre = [P0]. In that case nothing is split and both
            // returned lists stay empty.
            if(preFragments.size() > 1 && postFragments.size() > 1) {
                Map<Fragment, PrimitiveCurve> primitives = target.primitiveMap();
                Map<Fragment, PrimitiveCurve> prePrimitives = new HashMap<Fragment, PrimitiveCurve>(preFragments.size());
                Map<Fragment, PrimitiveCurve> postPrimitives = new HashMap<Fragment, PrimitiveCurve>(postFragments.size());

                Map<Fragment, DrawingData> drawingData = target.skillDataMap();
                Map<Fragment, DrawingData> preDrawingData = new HashMap<Fragment, DrawingData>();
                Map<Fragment, DrawingData> postDrawingData = new HashMap<Fragment, DrawingData>();

                Map<PrimitiveCurve, SnappingTargetData> snappingTargetData =
                        target.snappingTargetDataMap();
                Map<PrimitiveCurve, SnappingTargetData> preSnappingTargetData =
                        new HashMap<PrimitiveCurve, SnappingTargetData>();
                Map<PrimitiveCurve, SnappingTargetData> postSnappingTargetData =
                        new HashMap<PrimitiveCurve, SnappingTargetData>();

                // Only identification fragments carry primitives and snapping data. Snapping and
                // drawing data are copied only where present, so the new maps hold no null values
                // from them.
                for(Fragment fragment : preFragments) {
                    if(fragment.getClass() == IdentificationFragment.class) {
                        PrimitiveCurve primitive = primitives.get(fragment);

                        prePrimitives.put(fragment, primitive);
                        SnappingTargetData std = snappingTargetData.get(primitive);
                        if(std != null) {
                            preSnappingTargetData.put(primitive, std);
                        }

                        DrawingData dd = drawingData.get(fragment);
                        if(dd != null) {
                            preDrawingData.put(fragment, dd);
                        }
                    }
                }

                for(Fragment fragment : postFragments) {
                    if(fragment.getClass() == IdentificationFragment.class) {
                        PrimitiveCurve primitive = primitives.get(fragment);

                        postPrimitives.put(fragment, primitive);
                        SnappingTargetData std = snappingTargetData.get(primitive);
                        if(std != null) {
                            postSnappingTargetData.put(primitive, std);
                        }

                        DrawingData dd = drawingData.get(fragment);
                        if(dd != null) {
                            postDrawingData.put(fragment, dd);
                        }
                    }
                }

                // The original shape goes to removed only together with its two halves, so the
                // caller swaps one shape for two in a single update.
                added.add(Shape.create(preFragments, prePrimitives, preDrawingData,
                        preSnappingTargetData));
                added.add(Shape.create(postFragments, postPrimitives, postDrawingData,
                        postSnappingTargetData));
                removed.add(target);
            }
        }

        return UpdatingDataSet.create(added, removed);
    }

    /**
     * Replaces with shape.invert() each shape that has an identification fragment whose sampled
     * curve overlaps the input stroke. Overlap is the largest possibility over all pairs of
     * fragment sample and input sample, and it must exceed _threshold. The cost per fragment grows
     * with the product of the two sample counts.
     */
    static public UpdatingDataSet invert(List<Shape> _shapes, SplineCurve _inputFSC, double _threshold) {
        List<Shape> added = new ArrayList<Shape>();
        List<Shape> removed = new ArrayList<Shape>();

        int num = (int) Math.max(2, _inputFSC.range().length() / 0.02);
        Point[] overlapped = _inputFSC.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);

        for(Shape shape : _shapes) {
            List<Fragment> fragments = shape.fragments();

            int size = fragments.size();

            for(int i = 0; i < size; i++){
                Fragment fragment = fragments.get(i);

                if(fragment.getClass() == IdentificationFragment.class) {
                    ParametricCurve curve = fragment.curve();

                    // Reuses num for the fragment's own sampling; the input samples were already
                    // taken with the earlier value.
                    num = (int) Math.max(2, curve.range().length() / 0.02);
                    Point[] existed = curve.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);

                    double maxPos = Double.NEGATIVE_INFINITY;
                    for(Point exist : existed) {
                        for(Point over : overlapped) {
                            double pos = exist.includedIn(over).possibility();

                            if(maxPos < pos) {
                                maxPos = pos;
                            }
                        }
                    }

                    // The break stops scanning this shape's fragments, so each shape is inverted
                    // and removed at most once however many fragments overlap.
                    if(maxPos > _threshold) {
                        added.add(shape.invert());
                        removed.add(shape);
                        break;
                    }
                }
            }
        }

        return UpdatingDataSet.create(added, removed);
    }

    /**
     * Deletes identification fragments that the input stroke covers, then rebuilds each affected
     * shape from the runs of fragments that remain. Unlike invert, coverage uses necessity rather
     * than possibility. A fragment is deleted when any pair of fragment sample and input sample
     * has a necessity above _threshold.
     */
    static public UpdatingDataSet remove(List<Shape> _shapes, SplineCurve _inputFSC, double _threshold) {
        List<Shape> added = new ArrayList<Shape>();
        List<Shape> removed = new ArrayList<Shape>();

        int num = (int) Math.max(2, _inputFSC.range().length() / 0.02);
        Point[] overlapped = _inputFSC.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);

        for(Shape shape : _shapes) {
            boolean isRemoved = false;
            // Works on a copy because deleted slots are set to null in place, and the shape's own
            // list must stay intact for removed.
            List<Fragment> fragments = new ArrayList<Fragment>(shape.fragments());

            int size = fragments.size();

            for(int i = 0; i < size; i++){
                Fragment fragment = fragments.get(i);

                // The null check is needed because deleting a fragment also clears or replaces the
                // slot after it, which this loop visits next.
                if(fragment != null && fragment.getClass() == IdentificationFragment.class) {
                    ParametricCurve curve = fragment.curve();

                    num = (int) Math.max(2, curve.range().length() / 0.02);
                    Point[] existed = curve.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);

                    l1: for(Point exist : existed) {
                        for(Point over : overlapped) {
                            double nec = exist.includedIn(over).necessity();

                            if(nec > _threshold) {
                                isRemoved = true;

                                fragments.set(i, null);

                                if(i > 0) {
                                    // Assumes identification fragments are flanked by
                                    // PartitionFragments; the neighbours are cast without a type
                                    // check.
                                    PartitionFragment partition =
                                            (PartitionFragment) fragments.get(i - 1);

                                    // The preceding partition keeps only its start side. It is
                                    // dropped entirely when it has no start side, which ends the
                                    // run before the deleted fragment.
                                    if(partition.start() != null) {
                                        partition = PartitionFragment.create(partition, partition.start(), null);
                                    } else {
                                        partition = null;
                                    }

                                    fragments.set(i - 1, partition);
                                }

                                if(i + 1 < size) {
                                    PartitionFragment partition =
                                            (PartitionFragment) fragments.get(i + 1);

                                    // The following partition likewise keeps only its end side, or
                                    // is dropped when it has none.
                                    if(partition.end() != null) {
                                        partition = PartitionFragment.create(partition, null, partition.end());
                                    } else {
                                        partition = null;
                                    }

                                    fragments.set(i + 1, partition);
                                }

                                // The labelled break ends both sample loops after the first hit,
                                // so each fragment's neighbours are trimmed at most once.
                                break l1;
                            }
                        }
                    }
                }
            }

            // Shapes with no deleted fragment are neither removed nor re-added.
            if(isRemoved) {
                removed.add(shape);

                Map<Fragment, PrimitiveCurve> primitiveMap = shape.primitiveMap();
                Map<Fragment, DrawingData> skillDataMap = shape.skillDataMap();
                Map<PrimitiveCurve, SnappingTargetData> snappingTargetDataMap =
                        shape.snappingTargetDataMap();

                // 削除された断片で区切られた残りの区間ごとに形状を作り直す
                for(int i = 0; i < size;) {
                    for(; i < size && fragments.get(i) == null; i++) {}

                    // j scans from just past i to the next null slot, or to size; subList(i, j)
                    // then takes exactly one run of non-null fragments.
                    int j = i + 1;

                    for(; j < size && fragments.get(j) != null; j++) {}

                    // Trace for [P0, I1, P2', null, null]: i=0 and j=3 give [P0, I1, P2']. Then
                    // i=4 skips to 5, which fails this test, so no empty shape is made.
                    if(i < size) {
                        // This is a view backed by the working copy rather than a separate list,
                        // and it is passed as is to Shape.create.
                        List<Fragment> addedFragments = fragments.subList(i, j);

                        Map<Fragment, PrimitiveCurve> primitives = new HashMap<Fragment, PrimitiveCurve>();
                        Map<Fragment, DrawingData> skillData = new HashMap<Fragment, DrawingData>();
                        Map<PrimitiveCurve, SnappingTargetData> snappingTargetData =
                                new HashMap<PrimitiveCurve, SnappingTargetData>();

                        for(Fragment fragment : addedFragments) {
                            if(fragment.getClass() == IdentificationFragment.class) {
                                PrimitiveCurve primitive = primitiveMap.get(fragment);

                                primitives.put(fragment, primitive);
                                SnappingTargetData std = snappingTargetDataMap.get(primitive);
                                if(std != null) {
                                    snappingTargetData.put(primitive, std);
                                }

                                DrawingData dd = skillDataMap.get(fragment);

                                if(dd != null) {
                                    skillData.put(fragment, dd);
                                }
                            }
                        }

                        added.add(Shape.create(addedFragments, primitives, skillData, snappingTargetData));

                        // Slot j is null or equals size, so resuming at j + 1 skips nothing that
                        // belongs to a run.
                        i = j + 1;
                    }
                }
            }
        }

        return UpdatingDataSet.create(added, removed);
    }

    public SplineCurve createFsc(Point[] _points) {
        return m_fscCreater.createFSC(_points);
    }

    /**
     * Reports a drawing when fragmentation divides the curve into at least one piece; an empty
     * division means false.
     */
    public boolean isDrawing(SplineCurve _fsc) {
        SplineCurve[] fragments = m_fuzzyFragmentation.divide(_fsc);

        return fragments.length > 0;
    }

    public Fragment[] fragmentation(SplineCurve _fsc) {
        return m_fuzzyFragmentation.createFragment(_fsc);
    }

    /**
     * Recognizes the fragment against the given curve with the default rule, whereas identify
     * passes a curve extended into the neighbouring partitions.
     */
    public RecognitionResult recognize(
            IdentificationFragment _identificationFragment, SplineCurve _fsc) {
        return m_recognizer.recognize(_identificationFragment, _fsc, FuzzyRule.defaultRule());
    }

    public ShapedResult snap(RecognitionResult _recognition, GridSpace _grid,SplineCurve _inputFsc) {
        return m_objectSnapper.snap(_recognition, _grid, _inputFsc);
    }

    /**
     * Merges a new stroke into the existing shapes it overlaps. Each fragment in _fragment is
     * blended into the stroke in order, and every successful blend replaces _fsc, so later blends
     * build on the curve accumulated so far. Shapes holding any blended fragment are removed.
     * Their remaining fragment runs are then either joined to the new stroke by the reconnector or
     * re-identified as separate shapes.
     */
    public UpdatingDataSet overSketching(
            List<Shape> _shapes, List<IdentificationFragment> _fragment, SplineCurve _fsc, GridSpace _gridSpace) {
        List<IdentificationFragment> blendedList = new ArrayList<IdentificationFragment>(0);

        for(IdentificationFragment fragment : _fragment) {
            SplineCurve existedFSC = fragment.curve();
            SplineCurve blendedFsc = m_fscBlender.createBlendedFsc(_fsc, existedFSC, 0.5, 0.5);

            // A null blend leaves the stroke unchanged and keeps the fragment out of blendedList,
            // so its shape is not removed.
            if(blendedFsc != null) {
                _fsc = blendedFsc;

                blendedList.add(fragment);
            }
        }

        List<Shape> removed = createRemovedShapeList(_shapes, blendedList);
        // Only removed shapes are broken into runs, so shapes without blended fragments never take
        // part in reconnection.
        List<Fragment[]> reconnectedList = createReconnectableShapeList(removed, blendedList);

        List<Shape> added;
        Fragment[] fragments = m_fuzzyFragmentation.createFragment(_fsc);

        // A stroke that fragments into nothing, or into a single non-identification fragment, adds
        // no new shape. Only the pieces left over from removed shapes are re-identified.
        if (fragments.length == 0
                || fragments.length == 1 && fragments[0].getClass() != IdentificationFragment.class) {
            added = createRemainedShapeList(reconnectedList, null, null, _gridSpace);
        } else {
            // The returned array is passed on as the start-side targets at index 0 and the
            // end-side targets at index 1. These are the runs that join the new stroke and
            // therefore are not re-identified on their own.
            Fragment[][] targets = m_reconnector.selectReconnectingTargets(reconnectedList, fragments);
            added = createRemainedShapeList(reconnectedList, targets[0], targets[1], _gridSpace);

            // The reconnected fragments form one list that becomes a single new shape. It is
            // appended after the leftover shapes.
            List<Fragment> reconnected = m_reconnector.reconnect(reconnectedList, fragments, _gridSpace);

            Shape recognized = identify(reconnected, _gridSpace);

            added.add(recognized);
        }

        return UpdatingDataSet.create(added, removed);
    }

    /**
     * Builds a Shape from a fragment list in three passes. First, each identification fragment is
     * recognized on its curve extended into the neighbouring partitions. Then all recognitions are
     * snapped together against the fragment list and grid. If a reshaper is present, it overrides
     * the snapped result for interior fragments. Finally, each identification fragment's shaped
     * result supplies its primitive and snapping data.
     */
    public Shape identify(List<Fragment> _fragments, GridSpace _gridSpace) {
        Map<Fragment, PrimitiveCurve> primitiveMap = new HashMap<Fragment, PrimitiveCurve>();
        Map<Fragment, DrawingData> skillDataMap = new HashMap<Fragment, DrawingData>();
        Map<PrimitiveCurve, SnappingTargetData> snappingTargetData =
                new HashMap<PrimitiveCurve, SnappingTargetData>();

        Map<String, Sigmoid> rule = FuzzyRule.defaultRule();

        int connectedSize = _fragments.size();

        Map<Fragment, RecognitionResult> recognizedResult = new HashMap<Fragment, RecognitionResult>();
        for(int i = 0; i < connectedSize; i++) {
            Fragment fragment = _fragments.get(i);

            if(fragment.getClass() == IdentificationFragment.class) {

                // A fragment at either end of the list has no neighbour on that side, so null is
                // passed for it when extending the curve.
                PartitionFragment startPartitionFrag = null;
                PartitionFragment endPartitionFrag = null;
                if(i > 0) {
                    startPartitionFrag = (PartitionFragment) _fragments.get(i - 1);
                }
                if(i < (connectedSize - 1)) {
                    endPartitionFrag = (PartitionFragment) _fragments.get(i + 1);
                }

                IdentificationFragment identificationFragment = (IdentificationFragment) fragment;
                SplineCurve extendsFsc =
                        identificationFragment.extendCurve(startPartitionFrag,
                                endPartitionFrag);

                RecognitionResult recognition =
                        m_recognizer.recognize(identificationFragment, extendsFsc, rule );

                recognizedResult.put(fragment, recognition);
            }
        }

        Map<Fragment, ShapedResult> shapedResults =
                m_objectSnapper.snap(recognizedResult, _fragments, _gridSpace);

        if(m_reshaper != null) {
            for(int i = 0; i < connectedSize; i++) {
                Fragment fragment = _fragments.get(i);
                if(fragment.getClass() == IdentificationFragment.class) {
                    // The first and last fragments are skipped because the reshaper needs a
                    // partition on both sides.
                    if(i != 0 && i != connectedSize-1) {
                        PartitionFragment startPartition = (PartitionFragment) _fragments.get(i-1);
                        PartitionFragment endPartition = (PartitionFragment) _fragments.get(i+1);

                        ShapedResult result = m_reshaper.convert(
                                (IdentificationFragment) fragment, fragment.curve(), startPartition, endPartition,
                                _gridSpace, true );

                        shapedResults.put(fragment, result);
                    }
                }
            }
        }

        for(Fragment fragment : _fragments) {
            // Here instanceof also matches subclasses of IdentificationFragment. shapedResults
            // must hold an entry for each such fragment, because the result is dereferenced
            // without a check.
            if(fragment instanceof IdentificationFragment) {
                ShapedResult shapedResult = shapedResults.get(fragment);

                primitiveMap.put(fragment, shapedResult.getCurve());
                // Snapping data is keyed by the snapped curve itself, the same object stored as
                // the fragment's primitive.
                snappingTargetData.put(shapedResult.getCurve(),
                        SnappingTargetData.create(shapedResult.getSnappedPoints(),
                                shapedResult.getSnappedGrids(), shapedResult.getBoundingBox()));
                // Newly identified shapes start with no drawing data, recorded as null values
                // under each identification fragment key.
                skillDataMap.put(fragment, null);
            }
        }

        return Shape.create(_fragments, primitiveMap, skillDataMap, snappingTargetData);
    }

    /**
     * Collects the identification fragments that the input stroke overlaps enough to blend,
     * ordered from highest to lowest kinetic degree of overlap. For each fragment, the overlapping
     * range that comes last after sorting by figural degree is tested against _threshold. If it
     * passes, its kinetic degree becomes the fragment's key in a TreeMap.
     */
    public List<IdentificationFragment> createBlendTargetList(
            List<Shape> _shapes, SplineCurve _inputFSC, double _threshold) {

        TreeMap<Double, IdentificationFragment> blendTargetList =
                new TreeMap<Double, IdentificationFragment>();

        Sigmoid figuralTrue = m_parameter.getBlendParameter().getFiguralOverlappingTrue();
        Sigmoid kineticTrue = m_parameter.getBlendParameter().getKineticOverlappingTrue();
        Sigmoid stateTrue = m_parameter.getBlendParameter().getOverlappingStateTrue();

        for(Shape shape : _shapes) {

            List<Fragment> fragments = shape.fragments();

            int size = fragments.size();

            for(int i = 0; i < size; ++i) {
                Fragment fragment = fragments.get(i);

                if(fragment.getClass() == IdentificationFragment.class) {
                    IdentificationFragment identificationFragment = (IdentificationFragment) fragment;

                    SplineCurve curve = identificationFragment.curve();

                    OverlappingRange[] ranges =
                            OverlappingRangeFinder.find(curve, _inputFSC, _threshold);

                    // Only the last range after this sort is tested and used, both for the figural
                    // check and for the kinetic key.
                    Arrays.sort(ranges, new OverlappingRange.FiguralDOLComparator(figuralTrue, stateTrue));

                    if(ranges.length > 0
                            && ranges[ranges.length - 1].figuralDOL(figuralTrue, stateTrue) > _threshold) {

                        double kinetic =
                                ranges[ranges.length - 1].kineticDOL(figuralTrue, kineticTrue);

                        // Fragments with equal kinetic values share one key, so the later put
                        // replaces the earlier fragment and only one of them is returned.
                        blendTargetList.put(kinetic, identificationFragment);
                    }
                }

            }
        }

        List<IdentificationFragment> blendTargets = new ArrayList<IdentificationFragment>(blendTargetList.values());

        // The TreeMap yields ascending keys, and reversing gives descending order. For example,
        // entries 0.3→A and 0.7→B return [B, A].
        Collections.reverse(blendTargets);

        return blendTargets;
    }

    /**
     * Returns a copy of each target shape with the same fragments, primitives and snapping data,
     * but with an empty, immutable drawing-data map.
     */
    public List<Shape> learning(List<Shape> targets) {
        List<DrawingData> skillDatas = new ArrayList<DrawingData>(targets.size());
        List<Shape> doneShapes = new ArrayList<Shape>(targets.size());

        for(Shape s : targets) {
            List<DrawingData> shapeSkillData = s.skillData();

            // スキルデータを空にした形状を作る
            skillDatas.addAll(shapeSkillData);
            Shape done = Shape.create(s.fragments(), s.primitiveMap(), Collections.emptyMap() , s.snappingTargetDataMap());
            doneShapes.add(done);
        }
        return doneShapes;
    }

    public void cancelLearning() {
    }

    /**
     * Asks the reconnector which fragment runs remain once the start-side and end-side targets are
     * taken; null targets are passed when the stroke adds no shape. Each remaining run is
     * identified as its own shape.
     */
    private List<Shape> createRemainedShapeList(
            List<Fragment[]> _reconnectedList, Fragment[] _startSideTarget, Fragment[] _endSideTarget,
            GridSpace _gridSpace) {

        List<Fragment[]> remained =
                m_reconnector.createRemainedFragmentsList(_reconnectedList, _startSideTarget, _endSideTarget);

        List<Shape> remainedShape = new ArrayList<Shape>();

        for(Fragment[] f : remained) {
            remainedShape.add(identify(Arrays.asList(f), _gridSpace));
        }

        return remainedShape;
    }

    /**
     * Uses the list's contains, so matching follows Fragment equality. The break adds each shape
     * at most once, however many keys it holds.
     */
    private List<Shape> createRemovedShapeList(List<Shape> _shapes, List<IdentificationFragment> _keys) {
        List<Shape> removedShapeList = new ArrayList<Shape>();

        for(Shape shape : _shapes) {
            List<Fragment> fragments = shape.fragments();

            for(Fragment key : _keys) {
                if(fragments.contains(key)) {
                    removedShapeList.add(shape);
                    break;
                }
            }
        }

        return removedShapeList;
    }

    /**
     * Blanks each key fragment in a copy of the shape's fragment list and splits the rest at the
     * blanks into runs. For example, [P0, I1, P2, I3, P4] with key I1 gives [P0] and [P2, I3, P4].
     * indexOf finds only the first occurrence of each key.
     */
    private List<Fragment[]> createReconnectableShapeList(List<Shape> _shapes, List<IdentificationFragment> _keys) {

        List<Fragment[]> reconnectableShapes = new ArrayList<Fragment[]>();

        for(Shape shape : _shapes) {

            List<Fragment> fragments = new ArrayList<Fragment>(shape.fragments());

            Map<Fragment, PrimitiveCurve> primitives = shape.primitiveMap();
            Map<Fragment, DrawingData> skillData = shape.skillDataMap();
            Map<PrimitiveCurve, SnappingTargetData> snappingTargetData =
                    shape.snappingTargetDataMap();

            for(Fragment key : _keys) {
                int i = fragments.indexOf(key);

                if(i >= 0) {
                    fragments.set(i, null);
                }
            }

            int from = 0;
            for(int i = 0; i < fragments.size(); i++) {
                if(fragments.get(i) == null) {
                    // The test from < i skips empty runs, for example when two keys are adjacent
                    // or a key comes first.
                    if(from < i) {
                        List<Fragment> subFragments = fragments.subList(from, i);

                        Map<Fragment, PrimitiveCurve> subPrimitives = new HashMap<Fragment, PrimitiveCurve>();
                        Map<Fragment, DrawingData> subSkillData = new HashMap<Fragment, DrawingData>();
                        Map<PrimitiveCurve, SnappingTargetData> subSnappingTargetData =
                                new HashMap<PrimitiveCurve, SnappingTargetData>();

                        for(int j = from; j < i; ++j) {
                            Fragment fragment = fragments.get(j);

                            if(fragment.getClass() == IdentificationFragment.class) {
                                PrimitiveCurve primitive = primitives.get(fragment);

                                subPrimitives.put(fragment, primitive);
                                subSnappingTargetData.put(primitive, snappingTargetData.get(primitive));

                                DrawingData dd = skillData.get(fragment);
                                if(dd != null) {
                                    subSkillData.put(fragment, dd);
                                }
                            }
                        }

                        reconnectableShapes.add(subFragments.toArray(new Fragment[subFragments.size()]));
                    }

                    // The next run starts just after the blank.
                    from = i + 1;
                }
            }

            // This handles the run after the last blank, or the whole list when no key matched.
            if(from < fragments.size()) {
                List<Fragment> subFragments = fragments.subList(from, fragments.size());

                Map<Fragment, PrimitiveCurve> subPrimitives = new HashMap<Fragment, PrimitiveCurve>();
                Map<Fragment, DrawingData> subSkillData = new HashMap<Fragment, DrawingData>();
                Map<PrimitiveCurve, SnappingTargetData> subSnappingTargetData =
                        new HashMap<PrimitiveCurve, SnappingTargetData>();

                for(int j = from, size = fragments.size(); j < size; ++j) {
                    Fragment fragment = fragments.get(j);

                    if(fragment.getClass() == IdentificationFragment.class) {
                        PrimitiveCurve primitive = primitives.get(fragment);

                        subPrimitives.put(fragment, primitive);
                        subSnappingTargetData.put(primitive, snappingTargetData.get(primitive));

                        DrawingData dd = skillData.get(fragment);
                        if(dd != null) {
                            subSkillData.put(fragment, dd);
                        }
                    }
                }

                reconnectableShapes.add(subFragments.toArray(new Fragment[subFragments.size()]));
            }
        }

        return reconnectableShapes;
    }

    /**
     * Private, so instances come only from the create factories. The collaborators are stored
     * exactly as passed.
     */
    private FSCITask(FSCIParameter _parameter, FuzzyFragmentation _fuzzyFragmentation,
            FSCCreater _fscCreater, Recognizable _recognize, FuzzyObjectSnapper _objectSnapper,
            Reconnector _reconnector, FSCBlender _fscBlender, FuzzySplineCurveReshaper _reshaper) {
        this.m_parameter = _parameter;
        this.m_fuzzyFragmentation = _fuzzyFragmentation;
        this.m_fscCreater = _fscCreater;
        this.m_recognizer = _recognize;
        this.m_objectSnapper = _objectSnapper;
        this.m_reconnector = _reconnector;
        this.m_fscBlender = _fscBlender;
        this.m_reshaper = _reshaper;
    }
}
