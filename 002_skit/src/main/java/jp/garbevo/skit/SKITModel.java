/*
 * Turns strokes and taps from the view into edits of a shape database. Each edit is applied
 * through an undoable History command and announced to listeners through the inherited fire
 * methods. putPoints converts a point stroke into a curve in model coordinates and then does one
 * of two things: it sketches a shape, by recognition or by over-sketching hot-and-active shapes,
 * or it recognizes a gesture that erases, separates, inverts, undoes or redoes. picking moves
 * shapes between the active and inactive sets, or turns the active shapes into learned inactive
 * ones. The current view-to-model matrix and grid feed these paths and can be replaced through
 * setters, while the values given at creation are kept for reading back. Feature points and the
 * pivot and selected indexes are display state that is only stored, returned and broadcast.
 */
package jp.garbevo.skit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.garbevo.jflib.Command;
import jp.garbevo.jflib.FSCITask;
import jp.garbevo.jflib.GestureEvent;
import jp.garbevo.jflib.GestureRecognizer;
import jp.garbevo.jflib.History;
import jp.garbevo.jflib.PickingJudge;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jflib.parameter.FSCIParameter;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

public class SKITModel extends SKITEventDispatcher implements ReadWriteSKITModel, InputOnlySKITModel {

    /**
     * Checks the two required arguments, then builds the FSCI task, an empty shape database, a
     * history and a gesture recognizer, and hands them to the constructor.
     */
    public static SKITModel create(TransformMatrix _viewToModel, GridSpace _gridSpace
                                    , double _ppi, String _lei, String _fnn) {

        if (_gridSpace == null) {
            throw new IllegalArgumentException("_gridSpace is null");
        }
        
        if (_viewToModel == null) {
            throw new IllegalArgumentException("_viewToModel is null");
        }
        
        // create objects
        
        // 1インチ = 2.54cm
        FSCIParameter parameter = new FSCIParameter.Builder().build(1.0 / (_ppi / 2.54));
        // The builder above was given centimetres per pixel: at 96 ppi there are 96 / 2.54 ≈ 37.8
        // pixels per centimetre, so the value passed is about 0.0265.
        FSCITask fsci = FSCITask.create(parameter);
        
        ShapeDatabase database = ShapeDatabase.create();
        
        History history = History.create(20);
        
        // ジェスチャ認識器の学習データは絶対パスで指定する。
        GestureRecognizer recog = GestureRecognizer.create("/Library/SKIT/etc/gesture.model");

        // The same matrix and grid objects become both the current and the initial values, so
        // isChangedViewToModelMatrix starts out false.
        return new SKITModel(fsci, database, history, recog, _viewToModel, _gridSpace);
    }
    
    @Override
    public void putPoints(final Point[] _points) {
        
        // Locking on the model makes strokes and picking run one at a time against the database
        // and history. The setters below do not take this lock.
        synchronized (this) {
            // A stroke of two points or fewer is ignored, with no event and no history entry. A
            // null array would throw here, before the try block is entered.
            if (_points.length <= 2) {
                return;
            }

            try {
                // 入力された点列の描き込み処理中のFSCを取得する.
                SplineCurve fsc = m_fsci.createFsc(_points);
                
                // When no curve can be built from the points, the stroke is dropped with nothing
                // recorded or fired.
                if (fsc == null) {
                    return;
                }
                
                // FSCをモデル座標系に変換する.
                SplineCurve transformedFSC = fsc.transform(m_matViewToModel);

                // The choice between sketching and gesture input is made on the model-space curve.
                // The gesture recognizer further down is given the view-space curve and the raw
                // points instead.
                if (m_fsci.isDrawing(transformedFSC)) {
                    
                    // 描画ストロークはオーバスケッチ処理または認識処理を行う.
                    List<IdentificationFragment> targetList = m_fsci.createBlendTargetList(
                            m_database.hotAndActiveShapes(),
                            transformedFSC,
                            0.5);
                    
                    List<Shape> added, removed;

                    // A non-empty target list means the stroke meets existing hot-and-active
                    // shapes, so over-sketching replaces some of them. The result's removed shapes
                    // leave the active set and its added shapes enter it.
                    if (targetList.size() > 0) {
                        FSCITask.UpdatingDataSet result = m_fsci.overSketching(
                                m_database.hotAndActiveShapes(),
                                targetList,
                                transformedFSC,
                                m_gridSpace);

                        added = result.addedShapes();
                        removed = result.removedShapes();
                    } else {
                        // 認識のみを実施する.
                        Shape recognize = m_fsci.identify(
                                Arrays.asList(m_fsci.fragmentation(transformedFSC)),
                                m_gridSpace);
                        // Plain recognition yields exactly one new shape and removes nothing, so
                        // undoing it only takes that shape out again.
                        List<Shape> recognizes = new ArrayList<>();
                        recognizes.add(recognize);
                        
                        added = recognizes;
                        removed = new ArrayList<>();
                    }

                    // The command captures added and removed, so undo and redo replay the same
                    // shape objects. unexecute swaps the two lists in both the database call and
                    // the event, which keeps listeners in step with the database.
                    m_history.execute(new Command() {
                        @Override
                        public void execute() {
                            m_database.addAndRemoveActiveShapes(added, removed);
                            fireActiveShapesEvent(added.toArray(new Shape[added.size()]),
                                    removed.toArray(new Shape[removed.size()]));
                        }

                        @Override
                        public void unexecute() {
                            m_database.addAndRemoveActiveShapes(removed, added);
                            fireActiveShapesEvent(removed.toArray(new Shape[removed.size()]),
                                    added.toArray(new Shape[added.size()]));
                        }
                    });
                } else {
                    // 描画ストロークでない場合はジェスチャ認識処理を行う。
                    GestureEvent gesture = m_recog.recognize(fsc, _points);

                    // All sixteen scratch cases erase, SEPARATE splits, and all sixteen reverse
                    // cases invert. Each of these hands the model-space curve to its handler,
                    // while UNDO and REDO use no curve at all.
                    switch (gesture.type()) {
                        case L_SCRATCH_R:
                        case R_SCRATCH_R:
                        case L_SCRATCH_DR:
                        case R_SCRATCH_DR:
                        case L_SCRATCH_D:
                        case R_SCRATCH_D:
                        case L_SCRATCH_DL:
                        case R_SCRATCH_DL:
                        case L_SCRATCH_L:
                        case R_SCRATCH_L:
                        case L_SCRATCH_UL:
                        case R_SCRATCH_UL:
                        case L_SCRATCH_U:
                        case R_SCRATCH_U:
                        case L_SCRATCH_UR:
                        case R_SCRATCH_UR:
                            System.out.println("scratch");
                            handleScratchGesture(transformedFSC);
                            break;
                        case SEPARATE:
                            System.out.println("tick");
                            handleTickGesture(transformedFSC);
                            break;
                        // Undo and redo reached through a gesture run inside this synchronized
                        // block; the public undo and redo methods can also be called directly
                        // without the lock.
                        case UNDO:
                            System.out.println("undo");
                            undo();
                            break;
                        case REDO:
                            System.out.println("redo");
                            redo();
                            break;
                        case F_REVERCE_L:
                        case R_REVERCE_L:
                        case F_REVERCE_R:
                        case R_REVERCE_R:
                        case F_REVERCE_U:
                        case R_REVERCE_U:
                        case F_REVERCE_D:
                        case R_REVERCE_D:
                        case F_REVERCE_UL:
                        case R_REVERCE_UL:
                        case F_REVERCE_DR:
                        case R_REVERCE_DR:
                        case F_REVERCE_DL:
                        case R_REVERCE_DL:
                        case F_REVERCE_UR:
                        case R_REVERCE_UR:
                            System.out.println("slash");
                            handleSlashGesture(transformedFSC);
                            break;
                        // Whatever the type, including the unknown case, the gesture is still
                        // passed to listeners after the switch.
                        default:
                            System.out.println("unknown");
                            break;
                    }

                    // UIにジェスチャを通知する。
                    fireGestureEvent(gesture);
                }
            } catch (Exception e) {
                // On any failure the raw view-space points are written out with the current matrix
                // and grid. The exception is then logged under the FSCITask logger name rather
                // than this class's.
                StrokeIOUtils.outputErrorStroke(_points, m_matViewToModel, m_gridSpace);
                Logger.getLogger(FSCITask.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    @Override
    public void picking(Point _point, double _cmPerPixel, double _threshold) {

        // Takes the same lock as putPoints, so a pick never interleaves with a stroke edit.
        synchronized (this) {
            // 入力点をモデル座標系に変換する.
            final Point point = _point.transform(m_matViewToModel);

            // 入力点が, 選択対象の形状に近いか判定する.
            final double threshold = (_threshold / _cmPerPixel) * m_matViewToModel.scalalize();
            // _threshold over _cmPerPixel gives pixels, and the scalalize factor carries that into
            // model units. For example, 0.5 with 0.05 cm per pixel is 10 pixels, and with a factor
            // of 2 the search radius is 20. Only inactive shapes are candidates.
            final Shape pickedShape = PickingJudge.searchPickedShape(
                    point, m_database.inactiveShapes(), threshold);

            // There are three outcomes. A hit activates that one shape. A miss with nothing
            // hot-and-active activates every inactive shape. A miss while shapes are
            // hot-and-active learns from them and retires them.
            if (pickedShape != null) {
                // 選択されたとき
                final List<Shape> toActive = new ArrayList<>(1);
                toActive.add(pickedShape);

                m_history.execute(new Command() {

                    @Override
                    public void execute() {
                        // 対象形状を操作可能にする.
                        m_database.addAndRemoveActiveShapes(toActive, Collections.<Shape>emptyList());
                        // Each database change is followed by its own event. Listeners therefore
                        // see the shape join the active set before it leaves the inactive set, and
                        // unexecute mirrors that order.
                        fireActiveShapesEvent(toActive.toArray(new Shape[toActive.size()]), new Shape[]{});
                        m_database.addAndRemoveInactiveShapes(Collections.<Shape>emptyList(), toActive);
                        fireInactiveShapesEvent(new Shape[]{}, toActive.toArray(new Shape[toActive.size()]));
                    }

                    @Override
                    public void unexecute() {
                        // 対象形状の操作不可にする.
                        m_database.addAndRemoveInactiveShapes(toActive, Collections.<Shape>emptyList());
                        fireInactiveShapesEvent(toActive.toArray(new Shape[toActive.size()]), new Shape[]{});
                        m_database.addAndRemoveActiveShapes(Collections.<Shape>emptyList(), toActive);
                        fireActiveShapesEvent(new Shape[]{}, toActive.toArray(new Shape[toActive.size()]));
                    }
                });
            } else {
                // The inactive list is copied when the miss is handled, so the command acts on
                // that snapshot. If no shape is inactive, a command with empty lists is still
                // recorded.
                if (m_database.hotAndActiveShapes().isEmpty()) {
                    System.out.println("active shapes is empty. ");
                    // 操作対象の形状がない場合
                    final List<Shape> toActive = new ArrayList<>(m_database.inactiveShapes());

                    m_history.execute(new Command() {
                        @Override
                        public void execute() {
                            // すべての候補を操作可能状態にする.
                            m_database.addAndRemoveActiveShapes(toActive, Collections.<Shape>emptyList());
                            fireActiveShapesEvent(toActive.toArray(new Shape[toActive.size()]), new Shape[]{});
                            m_database.addAndRemoveInactiveShapes(Collections.<Shape>emptyList(), toActive);
                            fireInactiveShapesEvent(new Shape[]{}, toActive.toArray(new Shape[toActive.size()]));
                        }

                        @Override
                        public void unexecute() {
                            // すべての候補を操作不可にする.
                            m_database.addAndRemoveInactiveShapes(toActive, Collections.<Shape>emptyList());
                            fireInactiveShapesEvent(toActive.toArray(new Shape[toActive.size()]), new Shape[]{});
                            m_database.addAndRemoveActiveShapes(Collections.<Shape>emptyList(), toActive);
                            fireActiveShapesEvent(new Shape[]{}, toActive.toArray(new Shape[toActive.size()]));
                        }
                    });
                } else {
                    System.out.println("active shapes is not empty. ");
                    // 操作対象の形状がある場合
                    // 形状群を学習させ, 変形不可な形状群にする.

                    // 変形“不可”にする形状群
                    final List<Shape> toInactive = new ArrayList<>(m_database.hotAndActiveShapes());

                    // 学習により生成される形状群. インスタンスは直接生成せず FSCITask クラスを介して取得する.
                    final List<Shape> doneShapes = m_fsci.learning(toInactive);

                    // Learning runs once, before the command is built, so redo reuses the same
                    // learned shapes instead of learning again. Undo puts the originals back in
                    // the active set and drops the learned shapes from the inactive set.
                    m_history.execute(new Command() {
                        @Override
                        public void execute() {
                            // 操作対象の形状を変形操作不可にする.
                            m_database.addAndRemoveInactiveShapes(doneShapes, Collections.<Shape>emptyList());
                            fireInactiveShapesEvent(doneShapes.toArray(new Shape[doneShapes.size()]), new Shape[]{});
                            // The inactive set gains the learned shapes, not the originals; the
                            // originals only leave the active set.
                            m_database.addAndRemoveActiveShapes(Collections.<Shape>emptyList(), toInactive);
                            fireActiveShapesEvent(new Shape[]{}, toInactive.toArray(new Shape[toInactive.size()]));
                        }

                        @Override
                        public void unexecute() {
                            // 対象形状を操作可能にし, 学習結果の形状を消去する.
                            m_database.addAndRemoveActiveShapes(toInactive, Collections.<Shape>emptyList());
                            fireActiveShapesEvent(toInactive.toArray(new Shape[toInactive.size()]), new Shape[]{});
                            m_database.addAndRemoveInactiveShapes(Collections.<Shape>emptyList(), doneShapes);
                            fireInactiveShapesEvent(new Shape[]{}, doneShapes.toArray(new Shape[doneShapes.size()]));
                        }
                    });
                }
            }
        }
    }

    @Override
    public List<Shape> getShapes() {
        return m_database.allShapes();
    }
    
    @Override
    public List<Shape> getHotShapes() {
        return m_database.hotShapes();
    }

    @Override
    public List<Shape> getActiveShapes() {
        return m_database.activeShapes();
    }

    @Override
    public List<Shape> getInactiveShapes() {
        return m_database.inactiveShapes();
    }
    
    @Override
    public Point[] getFeaturePoints() {
        // Returns a copy so callers cannot change the stored points. null means none are set, as
        // at start and after resetFeaturePoints.
        return m_featurePoints != null ? m_featurePoints.clone() : null;
    }
    /**
     * -1 means no pivot, the value at start and after resetFeaturePoints. setRegardPointIndexes
     * stores any value without a range check.
     */
    @Override
    public int getPivotPointIndex() {
        return m_pivotIndex;
    }
    
    @Override
    public int getSelectedPointIndex() {
        return m_selectedIndex;
    }
    

    /**
     * Always the matrix given at creation, because setViewToModel replaces only the current one.
     */
    @Override
    public TransformMatrix getInitialViewToModel() {
        return m_initialMatViewToModel;
    }

    @Override
    public GridSpace getInitialGridSpace() {
        return m_initialGridSpace;
    }

    @Override
    public TransformMatrix getViewToModel() {
        return m_matViewToModel;
    }

    @Override
    public GridSpace getGridSpace() {
        return m_gridSpace;
    }

    /**
     * Later strokes and picks convert through the new matrix; shapes already in the database are
     * not transformed here.
     */
    @Override
    public void setViewToModel(TransformMatrix _mat) {
        if (_mat == null) {
            throw new IllegalArgumentException("_mat is null");
        }

        m_matViewToModel = _mat;
        fireTransformEvent(_mat);
    }

    /**
     * The new grid is used by the next over-sketching, recognition or error output in putPoints.
     */
    @Override
    public void setGridSpace(GridSpace _gridSpace) {
        if (_gridSpace == null) {
            throw new IllegalArgumentException("_gridSpace is null");
        }

        m_gridSpace = _gridSpace;
        fireGridEvent(_gridSpace);
    }

    @Override
    public void setFeaturePoints(Point[] _points) {
        if(_points == null) {
            throw new IllegalArgumentException("_points is null");
        }
        
        // Every element is checked, and a single null entry rejects the whole array before
        // anything is stored.
        if(Arrays.asList(_points).indexOf(null) > -1) {
            throw new IllegalArgumentException("_points included null");
        }
        
        // Storing a copy means later writes to the caller's array reach neither the model nor its
        // listeners.
        m_featurePoints = _points.clone();
        
        fireFeaturePointsEvend(m_featurePoints);
    }

    /**
     * Indexes are stored as given, with no check against the length of the feature point array.
     */
    @Override
    public void setRegardPointIndexes(int _pivotIndex, int _selectedIndex) {
        m_pivotIndex = _pivotIndex;
        m_selectedIndex = _selectedIndex;
        
        fireRegardPointIndexEvent(m_pivotIndex, m_selectedIndex);
    }
    
    /**
     * Both events fire, so listeners clear the points and the index markers together.
     */
    @Override
    public void resetFeaturePoints() {
        m_featurePoints = null;
        m_pivotIndex = -1;
        m_selectedIndex = -1;
        
        fireFeaturePointsEvend(m_featurePoints);
        fireRegardPointIndexEvent(m_pivotIndex, m_selectedIndex);
    }

    /**
     * Delegates to the task without taking the model lock, so the call is not held up by a stroke
     * or pick that holds it.
     */
    @Override
    public void cancelLearning() {
        m_fsci.cancelLearning();
    }

    /**
     * Model Space と View の関連づけが変更されたかどうかを判定する.
     *
     * @return Model Space と View の関連づけが変更されたとき true, そうでないとき false
     */
    public boolean isChangedViewToModelMatrix() {
        // Compares with equals, not identity. Both fields start as the same object, so the result
        // stays false until setViewToModel stores a matrix that is unequal.
        return !m_initialMatViewToModel.equals(m_matViewToModel);
    }

    /**
     * Called under the model lock from the UNDO and REDO gestures, and without it when called
     * directly.
     */
    public void undo() {
        m_history.undo();
    }

    public void redo() {
        m_history.redo();
    }

    /**
     * Splits hot-and-active shapes met by the model-space tick curve. The static separate call
     * returns the shapes to add and the shapes to remove.
     */
    private void handleTickGesture(SplineCurve _fsc) {

        // 既存の形状からのブレンドを含めた分割処理を行う。
        FSCITask.UpdatingDataSet result = FSCITask.separate(m_database.hotAndActiveShapes(),
                                                   _fsc,
                                                   0.5);

        final List<Shape> added = result.addedShapes();
        final List<Shape> removed = result.removedShapes();

        // 分割対象の形状がない場合はHistoryに登録しない。
        if (!removed.isEmpty()) {

            // Only a result that removes something is recorded. A result with additions but no
            // removals is dropped, so a tick that meets nothing leaves no history entry.
            m_history.execute(new Command() {
                @Override
                public void execute() {
                    m_database.addAndRemoveActiveShapes(added, removed);
                    // 操作対象の形状が変更されたことを通知する。
                    fireActiveShapesEvent(added.toArray(new Shape[added.size()]),
                                          removed.toArray(new Shape[removed.size()]));
                }

                @Override
                public void unexecute() {
                    m_database.addAndRemoveActiveShapes(removed, added);
                    fireActiveShapesEvent(removed.toArray(new Shape[removed.size()]),
                                          added.toArray(new Shape[added.size()]));
                }
            });
        }
    }

    /**
     * Same flow as handleTickGesture but with invert: the added shapes replace the removed ones in
     * one undoable step.
     */
    private void handleSlashGesture(SplineCurve _fsc) {
        // 既存の形状からのブレンドを含めた反転処理を行う。
        FSCITask.UpdatingDataSet result = FSCITask.invert(m_database.hotAndActiveShapes(),
                                                 _fsc,
                                                 0.5);
        
        final List<Shape> added = result.addedShapes();
        final List<Shape> removed = result.removedShapes();
        
        // 反転対象の形状がない場合はHistoryに登録しない。
        if (!removed.isEmpty()) {

            m_history.execute(new Command() {
                @Override
                public void execute() {
                    m_database.addAndRemoveActiveShapes(added, removed);
                    // 操作対象の形状が変更されたことを通知する。
                    fireActiveShapesEvent(added.toArray(new Shape[added.size()]),
                                          removed.toArray(new Shape[removed.size()]));
                }

                @Override
                public void unexecute() {
                    m_database.addAndRemoveActiveShapes(removed, added);
                    fireActiveShapesEvent(removed.toArray(new Shape[removed.size()]),
                                          added.toArray(new Shape[added.size()]));
                }
            });
        }
    }

    /**
     * Same flow with remove. Any added shapes enter the active set in the same step in which the
     * removed ones leave it.
     */
    private void handleScratchGesture(SplineCurve fsc) {
        // 既存の形状からのブレンドを含めた削除処理を行う。
        FSCITask.UpdatingDataSet result = FSCITask.remove(m_database.hotAndActiveShapes(),
                                                 fsc,
                                                 0.5);

        final List<Shape> added = result.addedShapes();
        final List<Shape> removed = result.removedShapes();
        
        // 削除対象の形状がない場合はHistoryに登録しない。
        if (!removed.isEmpty()) {

            m_history.execute(new Command() {
                @Override
                public void execute() {
                    m_database.addAndRemoveActiveShapes(added, removed);
                    // 操作対象の形状が変更されたことを通知する。
                    fireActiveShapesEvent(added.toArray(new Shape[added.size()]),
                                          removed.toArray(new Shape[removed.size()]));
                }

                @Override
                public void unexecute() {
                    m_database.addAndRemoveActiveShapes(removed, added);
                    fireActiveShapesEvent(removed.toArray(new Shape[removed.size()]),
                                          added.toArray(new Shape[added.size()]));
                }
            });
        }
    }

    /**
     * コンストラクタ.
     *
     * @param _fsci FSCITask instance. notnull
     * @param _database ShapeDatabase. notnull
     * @param _history History. notnull
     * @param _recog GestureRecognizer. notnull
     * @param _viewToModel Model Space と View の初期関連づけ行列. notnull
     * @param _gridSpace Model Space のグリッドの初期状態. notnull
     */
    protected SKITModel(FSCITask _fsci,
           ShapeDatabase _database,
           History _history,
           GestureRecognizer _recog,
           TransformMatrix _viewToModel,
           GridSpace _gridSpace) 
    {
        // No null checks are done here; create validates the matrix and grid, and a subclass
        // calling this directly has to pass non-null values itself.
        this.m_fsci = _fsci;
        this.m_database = _database;
        this.m_history = _history;
        this.m_recog = _recog;

        this.m_matViewToModel = _viewToModel;
        // The initial matrix and grid share the current objects until a setter replaces the
        // current ones.
        this.m_initialMatViewToModel = _viewToModel;
        this.m_gridSpace = _gridSpace;
        this.m_initialGridSpace = _gridSpace;
    }
    //<editor-fold defaultstate="collapsed" desc="インスタンス変数">
    /**
     * ShapeDatabase instance.
     */
    private final ShapeDatabase m_database;
    /**
     * History instance.
     */
    private final History m_history;
    /**
     * FSCITask instance.
     */
    private final FSCITask m_fsci;
    /**
     * GestureRecognizer.
     */
    private final GestureRecognizer m_recog;
    //</editor-fold>
    
    /**
     * 初期の Model Space と View の関連づけ行列.
     */
    private final TransformMatrix m_initialMatViewToModel;
    /**
     * 初期の Model Space におけるグリッド状態.
     */
    private final GridSpace m_initialGridSpace;
    /**
     * Model Space と View の現在の関連づけ行列.
     */
    private TransformMatrix m_matViewToModel;
    /**
     * Model Space の現在の グリッド状態.
     */
    private GridSpace m_gridSpace;
    
    /**
     * 特徴点レイヤーに表示する特徴点群.
     */
    private Point[] m_featurePoints;
    /**
     * -1 until setRegardPointIndexes stores a value, and -1 again after resetFeaturePoints.
     */
    private int m_pivotIndex = -1;
    private int m_selectedIndex = -1;

}
