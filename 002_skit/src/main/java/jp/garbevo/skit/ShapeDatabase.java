/*
 * Keeps every drawn shape in one of three lists: hot (being operated on), active and inactive. All
 * reads and writes lock on this instance, so a reader never sees a list halfway through an update.
 * Each getter returns a new ArrayList copied from the stored lists, so callers can change the
 * result without touching the database. The two package-private update methods are the only way to
 * move shapes between lists. Each call to addAndRemoveActiveShapes demotes the current hot shapes
 * to active and installs a new hot set.
 */
package jp.garbevo.skit;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.garbevo.jflib.Shape;

/** 描画されている図形を管理するクラス。 */
public class ShapeDatabase {

    /**
     * このクラスのインスタンスを生成します。
     *
     * @return 生成されたインスタンス
     */
    public static ShapeDatabase create() {

        // LinkedList is used for all three lists, so the removeAll and addAll calls in the update
        // methods never shift array contents.
        return new ShapeDatabase(new LinkedList<Shape>(),
                new LinkedList<Shape>(), new LinkedList<Shape>());
    }

    /**
     * すべての有効無効図形のリストを返します。
     *
     * @return すべての図形のリスト
     */
    public List<Shape> allShapes() {

        // The size sum and the three addAll calls run under one lock, so the snapshot is
        // consistent even while an update method runs on another thread.
        synchronized (this) {

            final List<Shape> allShapes
                    = new ArrayList<>(
                            m_hots.size() + m_actives.size()
                            + m_inactives.size());

            // The result lists inactive shapes first, then active, then hot. A shape that appears
            // in two lists appears twice here.
            allShapes.addAll(m_inactives);
            allShapes.addAll(m_actives);
            allShapes.addAll(m_hots);

            return allShapes;
        }
    }

    /**
     * すべての有効図形のリストを返します。
     *
     * @return 有効図形と操作図形のリスト
     */
    public List<Shape> hotAndActiveShapes() {

        synchronized (this) {

            final List<Shape> allActiveShapes
                    = new ArrayList<>(
                            m_actives.size() + m_inactives.size());

            // Only active and hot shapes are copied, in that order. Inactive shapes are left out.
            allActiveShapes.addAll(m_actives);
            allActiveShapes.addAll(m_hots);

            return allActiveShapes;
        }
    }

    /**
     * 操作図形のリストを返します。
     *
     * @return 操作図形のリスト
     */
    public List<Shape> hotShapes() {

        synchronized (this) {

            // A copy is returned, so a caller that iterates while another thread updates the
            // database gets no ConcurrentModificationException.
            return new ArrayList<>(m_hots);
        }
    }

    /**
     * 有効図形のリストを返します。
     *
     * @return 有効図形のリスト
     */
    public List<Shape> activeShapes() {

        synchronized (this) {

            return new ArrayList<>(m_actives);
        }
    }

    /**
     * 無効図形のリストを返します。
     *
     * @return 無効図形のリスト
     */
    public List<Shape> inactiveShapes() {

        synchronized (this) {

            return new ArrayList<>(m_inactives);
        }
    }

    /**
     * 現在の操作図形を有効な図形リストに移し、_add のすべての図形を新たな操作図形とします。
     * _remove に含まれる図形は有効な図形、及び操作対象の図形から削除されます。
     * _remove に _add の図形は含まれない項目を期待します。
     *
     * @param _add 追加される図形の列
     * @param _remove 削除される図形の列
     */
    void addAndRemoveActiveShapes(
                final List<Shape> _add,
                final List<Shape> _remove) {

        synchronized (this) {

            // Removal from both lists happens before demotion, so a removed hot shape is never
            // moved into actives. Example: hots [A,B], actives [C], _remove [B], _add [D] gives
            // actives [C,A] and hots [D]. removeAll matches by equals and drops every matching
            // occurrence.
            m_hots.removeAll(_remove);
            m_actives.removeAll(_remove);
            m_actives.addAll(m_hots);
            m_hots.clear();
            m_hots.addAll(_add);
        }
    }

    /**
     * 無効な図形リストに _add のすべての図形を追加します。
     * _remove に含まれる図形は無効な図形リストから削除されます。
     * _remove に _add の図形は含まれない項目を期待します。
     *
     * @param _add 追加される図形の列
     * @param _remove 削除される図形の列
     */
    void addAndRemoveInactiveShapes(
                final List<Shape> _add,
                final List<Shape> _remove) {

        synchronized (this) {

            // Adding happens before removing, so a shape in both _add and _remove ends up absent.
            // For example, inactives [A], _add [B], _remove [B] leaves [A].
            m_inactives.addAll(_add);
            m_inactives.removeAll(_remove);
        }
    }

    /**
     * このクラスのインスタンスを初期化します。
     *
     * @param _hots 操作図形のリスト
     * @param _actives 有効図形のリスト
     * @param _inactives 無効図形のリスト
     */
    protected ShapeDatabase(
            List<Shape> _hots,
            List<Shape> _actives,
            List<Shape> _inactives) {

        // The lists are stored by reference, not copied. Whoever passes them in must not change
        // them outside this lock.
        m_hots = _hots;
        m_actives = _actives;
        m_inactives = _inactives;
    }

    private final List<Shape> m_hots;
    private final List<Shape> m_actives;
    private final List<Shape> m_inactives;
}
