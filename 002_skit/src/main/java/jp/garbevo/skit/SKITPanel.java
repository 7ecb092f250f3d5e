package jp.garbevo.skit;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import jp.garbevo.jflib.GestureEvent;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.shaper.snapper.IFGSSnapper;
import jp.garbevo.jftk.transform.TransformMatrix;
import jp.garbevo.skit.mulchitouchdevice.MultiTouchDeviceClient;
import jp.garbevo.skit.mulchitouchdevice.MultiTouchModelSpaceController;

public class SKITPanel extends JPanel {

    /**
     * Builds the model, its controllers and the stacked layers, then subscribes the panel so model
     * changes trigger a repaint.
     */
    public static SKITPanel create(double _ppi,
                                   XMLServer _server,
                                   ModelSpaceInfo _mi,
                                   ViewportInfo _vi) throws AWTException {

        // モデル
        TransformMatrix viewToModel = _mi.getMappingMatrix();
        GridSpace gridSpace = createGridSpace(_mi, _vi);
        
        SKITModel model = SKITModel.create(viewToModel, gridSpace, 
                _ppi, "anchor.lei", "anchor.fnn");
        
        // コントローラ
        InputPointsController mouseController = InputPointsController.create(model, _ppi);
        
        // 幅・高さ
        int width = _vi.width();
        int height = _vi.height();
        
        // 背景画像を生成する。
        BufferedImage background = ImageCreater.createBackgroundImage(_vi.X(), _vi.Y(), width, height);
        
        SKITPanel panel = new SKITPanel();
        panel.setPreferredSize(new Dimension(width, height));
        // パネル上においてあるレイヤーがレイアウトマネージャで重なるとペイントの順番の関係でおかしい。
        panel.setLayout(null);

        // グリッドレイヤー
        GridLayer gridLayer = GridLayer.create(model, width, height);
        
        // 3Dフラグメントレイヤー
        FragmentLayer fragmentLayer = FragmentLayer.create(model, width, height);
        
        // スプライン表示レイヤー
        PrimitiveCurveLayer primitiveCurveLayer = PrimitiveCurveLayer.create(model, width, height);
        
        // ガイドレイヤー
        GuideLineLayer guideLineLayer = GuideLineLayer.create(model, width, height);
        
        // スナップデータ ( グリッド選択 ) レイヤー
        SnappingDataLayer snappingDataLayer = SnappingDataLayer.create(model, width, height);
        
        // ジェスチャーレイヤー
        GestureLayer gestureLayer = GestureLayer.create(width, height);
        
        // スクラッチレイヤー
        ScratchLayer scratchLayer = ScratchLayer.create(width, height);
        
        // 背景画像レイヤー
        BackGroundLayer backGroundLayer = BackGroundLayer.create(background, model);
        
        // 階層構造
        // 前面からの描写が必要
        panel.add(scratchLayer);
        // Swing paints later-added children underneath, so the first added layer ends up
        // frontmost.
        panel.add(gestureLayer);
        panel.add(snappingDataLayer);
        panel.add(primitiveCurveLayer);
        panel.add(guideLineLayer);
        panel.add(fragmentLayer);
        panel.add(gridLayer);
        // The background is added last so it sits beneath every other layer.
        panel.add(backGroundLayer);     // 背景画面は必ず最後
        
        // Panel にイベント ( マウス入力 ) を登録
        panel.addMouseListener(mouseController);
        panel.addMouseMotionListener(mouseController);

        // グリッド選択のための処理
        panel.addMouseListener(scratchLayer);
        // The scratch layer gets the same mouse events as the stroke controller, so both see every
        // press and drag.
        panel.addMouseMotionListener(scratchLayer);
        
        // 相対 Model Space ( marker - View - camera - modelSpace ) の制御を行うコントローラ
        RelativeModelSpaceController relativeModelSpaceController = RelativeModelSpaceController.create(model, _mi, _vi);

        // キーイベント ( キー操作 ) をパネルに登録
        KeyController keyController = KeyController.create(model, _server, panel, relativeModelSpaceController, _ppi);
        panel.addKeyListener(keyController);

        // スケッチ情報モデルにリスナとして UI の更新を登録する。
        model.addSKITEventListener(panel.createSKITEventListener(gestureLayer));

        // マルチタッチデバイス: the device server is named by the system properties
        // skit.multitouch.host, skit.multitouch.port and skit.multitouch.id (the byte sent on connect).
        final String multiTouchHost = System.getProperty("skit.multitouch.host");
        if (multiTouchHost != null) {
            panel.m_multiTouchClient = MultiTouchDeviceClient.create(_vi);
            panel.m_multiTouchClient.addDeviceListener(
                MultiTouchModelSpaceController.create(model, panel, relativeModelSpaceController));
            panel.m_multiTouchClient.connect(multiTouchHost,
                Integer.getInteger("skit.multitouch.port", 0), Integer.getInteger("skit.multitouch.id", 0));
        }

        // Magellan: the serial port is named by the system property skit.magellan.port.
        final String magellanPort = System.getProperty("skit.magellan.port");
        if (magellanPort != null) {
            panel.openMagellan(magellanPort, relativeModelSpaceController);
        }
        
        return panel;
    }

    /**
     * The session ends when the panel leaves the frame (Enter, Ctrl+Q): the devices are released
     * so that the next session can open them again.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (m_multiTouchClient != null) {
            m_multiTouchClient.disconnect();
        }
        if (m_magellanTimer != null) {
            m_magellanTimer.stop();
            m_magellanTimer = null;
            closeMagellan(m_magellan);
        }
    }

    /* Opening the port waits over 3 s for the device, so it runs off the event dispatch thread;
     * a port that cannot be opened is logged and the session goes on without the device.
     */
    private void openMagellan(final String _port, final RelativeModelSpaceController _controller) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final Magellan magellan = Magellan.create(_port);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            startMagellan(magellan, _controller);
                        }
                    });
                } catch (Exception ex) {
                    Logger.getLogger(SKITPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }.start();
    }

    /* Reads the device every DEVICE_PERIOD ms and moves the view: x and y of the position pan,
     * z zooms, the twist about z rotates.
     */
    private void startMagellan(final Magellan _magellan, final RelativeModelSpaceController _controller) {
        // The session ended while the port was being opened.
        if (!isDisplayable()) {
            closeMagellan(_magellan);
            return;
        }
        m_magellan = _magellan;
        m_magellanTimer = new Timer(DEVICE_PERIOD, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent _ev) {
                _magellan.update();
                final float[] position = _magellan.getPosition();
                final float[] orientation = _magellan.getOrientation();
                _controller.move(-position[0] * PAN_RATE, position[1] * PAN_RATE, 0);
                _controller.scale(Math.pow(2.0, -position[2] * ZOOM_RATE));
                _controller.rotate(orientation[2] * ROTATE_RATE);
            }
        });
        m_magellanTimer.start();
    }

    private static void closeMagellan(Magellan _magellan) {
        try {
            _magellan.closePort();
        } catch (IOException ex) {
            Logger.getLogger(SKITPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /* 
     * グリッドの初期化を定義, およびメソッドの実行を行う
     */
    private static GridSpace createGridSpace(ModelSpaceInfo _mi,
                                             ViewportInfo _vi) {
        // 外接箱は読み込んだ環境情報に同じ(変更不可)
        TransformMatrix basedGrid = _mi.getGridSpaceMatrix();
        // fuzziness は外接箱の一辺の1/4
        double fuzziness = basedGrid.scalalize() / 4.0;
        GridSpace grid = GridSpace.create(basedGrid, fuzziness, _mi.getDerivatinalScaleFactor());

        // 中心点を定義 ( ビューポートの中心 )
        Point center = Point.createXYZ(_vi.width() / 2.0, _vi.height() / 2.0, 0.0);
        // 中心点がグリッド上にくるようにスナップ
        center = IFGSSnapper.snapBasedGrid(grid, center.transform(_mi.getMappingMatrix()));
        // グリッドの定義

        double[][] elements = basedGrid.elements();
        // Only the translation column is replaced, so the grid keeps its original rotation and
        // scale.
        elements[0][3] = center.x();
        elements[1][3] = center.y();
        elements[2][3] = center.z();
        basedGrid = TransformMatrix.create(elements);

        // The grid is rebuilt with the same fuzziness and factor so that only its origin moves.
        grid = GridSpace.create(basedGrid, grid.basedFuzziness(), grid.factor());

        return grid;
    }
    
    /* 
     * 色を定義および変更をする
     */
    @Override
    public void paintComponent(Graphics _g) {
        // Graphics を Graphics2D にキャスト
        Graphics2D g = (Graphics2D) _g;
        // 描写 Pant の背景を消去していく
        g.setBackground(new Color(0.25f, 0.25f, 0.25f, 1.0f));
        // The whole panel area, in the panel's own coordinates, is cleared to dark grey before the
        // child layers paint over it.
        g.clearRect(0, 0, getWidth(), getHeight());

        // アンチエイリアスをかける
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /* スケッチ情報モデルの変更を受けて UI を更新するリスナを生成する.
     * @param _gestureLayer ジェスチャーレイヤー
     */
    private SKITEventListener createSKITEventListener(final GestureLayer _gestureLayer) {
        return new SKITEventListener() {
            @Override
            public void activeShapesChanged(Shape[] _added, Shape[] _removed) {
                SwingUtilities.invokeLater(updater);
            }

            @Override
            public void inactiveShapesChanged(Shape[] _added, Shape[] _removed) {
                SwingUtilities.invokeLater(updater);
            }

            @Override
            public void gridSpaceChanged(GridSpace _gridSpace) {
                SwingUtilities.invokeLater(updater);
            }

            @Override
            public void transformChanged(TransformMatrix _mat) {
                SwingUtilities.invokeLater(updater);
            }

            public void receivedGesture(GestureEvent _gesture) {
                // Unlike the other handlers, this one runs directly on the thread that fired the
                // gesture.
                AnimationData data = _gestureLayer.addGesture(_gesture);
                data.startAnimation();
            }

            @Override
            public void featurePointsChanged(Point[] _featurePoints) {
                SwingUtilities.invokeLater(updater);
            }

            @Override
            public void regardPointIndexChanged(int _pivotIndex, int _selectedIndex) {
                SwingUtilities.invokeLater(updater);
            }

            // One shared runnable serves every event; each event simply queues a full repaint.
            Runnable updater = new Runnable() {
                                   @Override
                                   public void run() {
                                       repaint();
                                   }
                               };
        };
    }

    private SKITPanel() {
    }

    /** Magellan read period [ms]. */
    private static final int DEVICE_PERIOD = 50;
    /** Pan per device unit per period [px]. */
    private static final double PAN_RATE = 0.02;
    /** Zoom per device unit per period, as a power of 2. */
    private static final double ZOOM_RATE = 1.0e-4;
    /** Rotation per device unit per period [rad]. */
    private static final double ROTATE_RATE = 8.0e-5;

    private MultiTouchDeviceClient m_multiTouchClient;
    private Magellan m_magellan;
    private Timer m_magellanTimer;
}
