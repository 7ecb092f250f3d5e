/*
 * Holds a drawn figure: an ordered fragment list that alternates between identification fragments
 * and other fragments, a map from each identification fragment to its primitive curve, optional
 * drawing data per fragment and snapping data per primitive. Accessors rebuild ordered lists by
 * walking the fragments and looking each one up in the maps, so primitive order always follows
 * fragment order. invert builds a reversed copy and sends it back through create, so the ordering
 * rules are checked again. The constructor stores the given collections by reference.
 */
package jp.garbevo.jflib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.garbevo.jflib.learning.DrawingData;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.primitive.Circle;
import jp.garbevo.jftk.curve.primitive.Ellipse;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.recognition.BoundingBox;
import jp.garbevo.jftk.shaper.snapper.SnappingTargetData;

/**
 * 図形を表すクラス．
 * 複数のプリミティブによって構成される．<br>
 * {@code m_primitives}は{@code m_fragments}の集合にIdentificationが含まれる場合，必ず存在する．<br>
 * {@code m_skillData}は{@code m_fragments}の集合にIdentificationが含まれる場合は存在する．<br>
 */
public class Shape {

    /**
     * {@code Shape}クラスのインスタンスを生成するファクトリーメソッド．<br>
     * 以下の条件外ではIllegalArgumentExceptionを投げる．<br>
     * - 分割帯1つだけで構成されていない．<br>
     * - {@code _fragments}の要素が分割帯と断片の配置の順番がただしい
     * @param _fragments このインスタンスが保持するフラグメントのリスト
     * @param _primitives このインスタンスが保持するプリミティブのマップ
     * @param _skillData このインスタンスが保持する描画スキル理解
     * @param _snappingTargetData このインスタンスをスナッピングするための情報
     * @return 生成された {@code Shape} のインスタンス
     */
    public static Shape create(
        final List<Fragment> _fragments,
        final Map<Fragment, PrimitiveCurve> _primitives,
        final Map<Fragment, DrawingData> _skillData,
        final Map<PrimitiveCurve, SnappingTargetData> _snappingTargetData
    ) {
        // Null checks cover the fragment list, its elements, the primitive map and its values;
        // _skillData and _snappingTargetData are stored as given.
        ValidateUtils.throwExceptionIfNull(_fragments, "_fragments");
        ValidateUtils.throwExceptionIfIncludeNull(_fragments, "_fragments");
        ValidateUtils.throwExceptionIfNull(_primitives, "_primitives");
        ValidateUtils.throwExceptionIfIncludeNull(_primitives.values(), "_primitives");

        // A one-element list must be an identification fragment; an empty list passes every check.
        if (_fragments.size() == 1
            && _fragments.get(0).getClass() != IdentificationFragment.class) {
            throw new IllegalArgumentException("only partition fragment.");
        }

        // Classes must alternate between IdentificationFragment and anything else, starting from
        // whichever the first element is. Example: [I, P, I] passes while [I, I, P] fails at the
        // second element. Because the comparison uses the exact class, a subclass of
        // IdentificationFragment counts as a non-identification fragment.
        if (_fragments.size() > 0) {
            boolean stateFlag = _fragments.get(0).getClass() == IdentificationFragment.class;

            for (final Fragment fragment : _fragments) {
                if ((fragment.getClass() == IdentificationFragment.class) != stateFlag) {
                    throw new IllegalArgumentException("fragment is stored in bad order.");
                }

                stateFlag = !stateFlag;
            }
        }

        return new Shape(_fragments, _primitives, _skillData, _snappingTargetData);
    }

    /**
     * この図形に含まれるフラグメントのリストを返す．
     * @return フラグメントのリスト
     */
    public List<Fragment> fragments() {
        return Collections.unmodifiableList(m_fragments);
    }

    /**
     * このインスタンスが保持するプリミティブの集合を返す．<br>
     * このリストの順番は，プリミティブの空間的配置の順番となる．<br>
     * 例えばこのShapeが四角形の場合，リストの順番{@code R1 -> R2 -> R3 -> R4}となっている．
     * @return プリミティブのリスト
     */
    public List<PrimitiveCurve> primitives() {
        // Non-identification fragments are skipped; a fresh list is built on each call.
        final List<PrimitiveCurve> primitives = new ArrayList<PrimitiveCurve>();

        for (final Fragment fragment : m_fragments) {
            if (fragment.getClass() == IdentificationFragment.class) {
                primitives.add(m_primitives.get(fragment));
            }
        }

        return Collections.unmodifiableList(primitives);
    }

    /**
     * 各図形のスナッピングのためのジオメトリデータを返す．<br>
     *
     * @return スナッピングするためのジオメトリデータ
     */
    public List<SnappingTargetData> snappingTargetData() {
        // Entries follow primitives() order; a primitive without snapping data contributes the
        // null returned by the map's get.
        final List<PrimitiveCurve> primitives = this.primitives();
        final List<SnappingTargetData> snappingTargetData = new ArrayList<SnappingTargetData>();

        for (final PrimitiveCurve primitive : primitives) {
            final SnappingTargetData dataSet = m_snappingTargetData.get(primitive);
            snappingTargetData.add(dataSet);
        }

        return Collections.unmodifiableList(snappingTargetData);
    }

    /**
     * 図形中のプリミティブのスナッピングのためのジオメトリデータ集合を返す．<br>
     * @return プリミティブ-スナッピングのためのジオメトリデータmap
     */
    public Map<PrimitiveCurve, SnappingTargetData> snappingTargetDataMap() {
        // The entries are copied into a new HashMap, so later changes to the stored map do not
        // show in the returned one.
        final Map<PrimitiveCurve, SnappingTargetData> snappingTargetDataMap
            = new HashMap<PrimitiveCurve, SnappingTargetData>();
        final Set<PrimitiveCurve> primitives = m_snappingTargetData.keySet();

        for (final PrimitiveCurve primitive : primitives) {
            final SnappingTargetData snappingTargetData = m_snappingTargetData.get(primitive);
            snappingTargetDataMap.put(primitive, snappingTargetData);
        }

        return Collections.unmodifiableMap(snappingTargetDataMap);
    }

    /**
     * 図形の特徴点を返す．<br>
     * 特徴点とは多角形の頂点やスプラインの始点，終点のこと．<br>
     * @return 特徴点
     */
    public Point[] featurePoints() {
        // The HashSet drops points equal under Point's equals, and the returned array order is
        // unspecified. Only primitives present as keys of the snapping map contribute points.
        final Set<Point> features = new HashSet<Point>();

        for (final Map.Entry<PrimitiveCurve, SnappingTargetData> entrySet :
                 m_snappingTargetData.entrySet()) {
            final PrimitiveCurve curve = entrySet.getKey();
            final BoundingBox box = entrySet.getValue().getBoundingBox();

            // Open curves add both ends of their parameter range.
            if (!curve.isClosed()) {
                final Range r = curve.range();
                features.add(curve.locus(r.start()));
                features.add(curve.locus(r.end()));
            }

            if (curve instanceof Ellipse) {
                features.add(((Ellipse) curve).center());
            } else if (curve instanceof Circle) {
                features.add(((Circle) curve).center());
            }

            // A null bounding box adds no box points.
            if (box != null) {
                features.addAll(Arrays.asList(box.getDiamentrialFeaturePoints()));
            }
        }

        return features.toArray(new Point[features.size()]);
    }

    /**
     * この図形を逆転させる．
     * @return 逆順の図
     */
    public Shape invert() {
        final int size = m_fragments.size();
        final List<Fragment> fragments = new ArrayList<Fragment>(size);
        final Map<Fragment, PrimitiveCurve> primitives
            = new HashMap<Fragment, PrimitiveCurve>(m_primitives.size());
        final Map<Fragment, DrawingData> skillData
            = new HashMap<Fragment, DrawingData>(m_skillData.size());
        final Map<PrimitiveCurve, SnappingTargetData> snappingTargetData
            = new HashMap<PrimitiveCurve, SnappingTargetData>(m_snappingTargetData.size());

        // Walks fragments from last to first and inverts each; for identification fragments the
        // primitive is inverted too, and the snapping and drawing data are re-keyed to the new
        // fragment and primitive objects. Reversing an alternating list keeps it alternating, so
        // create accepts the result whenever it accepted the original.
        for (int i = 0; i < size; i++) {
            final Fragment fragment = m_fragments.get(size - i - 1);
            final Fragment invertedFragment = fragment.invert();
            fragments.add(invertedFragment);

            if (fragment.getClass() == IdentificationFragment.class) {
                final PrimitiveCurve primitive = m_primitives.get(fragment);
                final PrimitiveCurve invertedPrimitive = primitive.invert();
                primitives.put(invertedFragment, invertedPrimitive);

                final SnappingTargetData std = m_snappingTargetData.get(primitive);

                // Missing snapping or drawing data is left out rather than stored as null.
                if (std != null) {
                    snappingTargetData.put(invertedPrimitive, std);
                }

                final DrawingData dd = m_skillData.get(fragment);

                if (dd != null) {
                    skillData.put(invertedFragment, dd);
                }
            }
        }

        return create(fragments, primitives, skillData, snappingTargetData);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        // Exact class match means an instance of a subclass never equals a plain Shape.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Shape other = (Shape) obj;

        // Only fragments and primitives are compared; drawing and snapping data are ignored. The
        // null branches matter only for instances built through the protected constructor, which
        // checks nothing.
        if (this.m_fragments != other.m_fragments
            && (this.m_fragments == null || !this.m_fragments.equals(other.m_fragments))) {
            return false;
        }

        if (this.m_primitives != other.m_primitives
            && (this.m_primitives == null || !this.m_primitives.equals(other.m_primitives))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal shapes hash equally.
        int hash = 7;
        hash = 43 * hash
            + (this.m_fragments != null ? this.m_fragments.hashCode() : 0);
        hash = 43 * hash
            + (this.m_primitives != null ? this.m_primitives.hashCode() : 0);
        return hash;
    }

    Map<Fragment, PrimitiveCurve> primitiveMap() {
        return Collections.unmodifiableMap(m_primitives);
    }

    List<DrawingData> skillData() {
        // Order follows the identification fragments, and fragments without drawing data are
        // skipped, so indexes need not line up with primitives().
        final List<DrawingData> skillData = new ArrayList<DrawingData>();

        for (final Fragment fragment : m_fragments) {
            if (fragment.getClass() == IdentificationFragment.class) {
                final DrawingData dd = m_skillData.get(fragment);

                if (dd != null) {
                    skillData.add(dd);
                }
            }
        }

        return Collections.unmodifiableList(skillData);
    }

    Map<Fragment, DrawingData> skillDataMap() {
        return Collections.unmodifiableMap(m_skillData);
    }

    protected Shape(
        final List<Fragment> _fragments,
        final Map<Fragment, PrimitiveCurve> _primitives,
        final Map<Fragment, DrawingData> _skillData,
        final Map<PrimitiveCurve, SnappingTargetData> _snappingTargetData
    ) {
        // The caller's collections are kept as references, so later changes made through them show
        // through every accessor.
        m_fragments = _fragments;
        m_primitives = _primitives;
        m_snappingTargetData = _snappingTargetData;

        synchronized (this) {
            m_skillData = _skillData;
        }
    }

    private final List<Fragment> m_fragments;
    private final Map<Fragment, PrimitiveCurve> m_primitives;
    private final Map<Fragment, DrawingData> m_skillData;
    private final Map<PrimitiveCurve, SnappingTargetData> m_snappingTargetData;
}
