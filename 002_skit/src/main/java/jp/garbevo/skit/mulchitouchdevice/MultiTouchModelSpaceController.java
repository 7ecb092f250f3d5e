/*
 * Turns touch events into view changes on a SKITModel. One finger pans through the relative
 * controller, two fingers drive the absolute controller, and three or more fingers are ignored.
 * m_fingers maps each finger ID to its last point, and the map's size picks the mode on each move
 * or release. While any finger is down, the panel's mouse, motion and key listeners are taken off
 * and kept, then put back once the last finger lifts. The handlers are synchronized, so events are
 * applied one at a time.
 */
package jp.garbevo.skit.mulchitouchdevice;

import java.awt.Container;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;
import jp.garbevo.skit.AbsoluteModelSpaceController;
import jp.garbevo.skit.RelativeModelSpaceController;
import jp.garbevo.skit.SKITModel;
import jp.garbevo.skit.SKITPanel;

/**
 * マルチタッチ操作でモデル空間を操作するコントローラ
 */
public class MultiTouchModelSpaceController implements MTDeviceListener {
    
    public static MultiTouchModelSpaceController create(SKITModel _model, SKITPanel _container, RelativeModelSpaceController _relativeModelSpaceController) {
        return new MultiTouchModelSpaceController(_model, _container, _relativeModelSpaceController);
    }
    
    @Override
    public synchronized void devicePressed(MTDeviceEvent e) {
        // Pressing only hides input and records the point; the switch below has empty branches for
        // every finger count.
        retractInputListener();
        Point current = Point.createXYZT(e.getX(), e.getY(), e.getZ(), e.getTime());
        m_fingers.put(e.getFingerID(), current);
        
        switch (m_fingers.size()) {
        case 1:
            break;
        case 2:
            break;
        default:
            break;
        }
    }
    
    @Override
    public synchronized void deviceMoved(MTDeviceEvent e) {
        // A move for an unknown finger is first recorded as a press, so last equals current and
        // the first step moves by zero.
        if (!m_fingers.containsKey(e.getFingerID())) {
            devicePressed(e);
        }
        Point current = Point.createXYZT(e.getX(), e.getY(), e.getZ(), e.getTime());
        Point last = m_fingers.get(e.getFingerID());
        switch (m_fingers.size()) {
        case 1:
            // The delta is last minus current, so a finger going from (100, 50) to (110, 45) calls
            // move(-10, 5, 0). z is never passed on.
            m_RMC.move(last.x() - current.x(), last.y() - current.y(), 0);
            break;
        case 2:
            Point pibot = null;
            // With two fingers, the loop finds the other finger's stored point, which serves as
            // the fixed pivot for the absolute move.
            for (int i : m_fingers.keySet()) {
                if (i != e.getFingerID()) {
                    pibot = m_fingers.get(i);
                }
            }
            // All three points go through the view-to-model matrix, so the absolute controller
            // gets them in model coordinates.
            TransformMatrix mat = m_model.getViewToModel();
            m_AMC.move(pibot.transform(mat), last.transform(mat), current.transform(mat));
            break;
        default:
            break;
        }
        // Storing current after the move makes the next event's delta relative to this one.
        m_fingers.put(e.getFingerID(), current);
    }
    
    @Override
    public synchronized void deviceReleased(MTDeviceEvent e) {
        if (!m_fingers.containsKey(e.getFingerID())) {
            devicePressed(e);
        }
        Point current = Point.createXYZT(e.getX(), e.getY(), e.getZ(), e.getTime());
        Point last = m_fingers.get(e.getFingerID());
        
        // The last step before the lift follows the same rules as a move, with a finger count that
        // still includes this finger.
        switch (m_fingers.size()) {
        case 1:
            m_RMC.move(last.x() - current.x(), last.y() - current.y(), 0);
            break;
        case 2:
            Point pibot = null;
            for (int i : m_fingers.keySet()) {
                if (i != e.getFingerID()) {
                    pibot = m_fingers.get(i);
                }
            }
            TransformMatrix mat = m_model.getViewToModel();
            m_AMC.move(pibot.transform(mat), last.transform(mat), current.transform(mat));
            break;
        default:
            break;
        }
        m_fingers.remove(e.getFingerID());
        if (m_fingers.isEmpty()) {
            try {
                // The pause holds this object's lock on the thread that delivered the event, so
                // further events wait for it to end. An interrupt is swallowed, and its flag stays
                // cleared.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                // Nothing do.
            }
            undoInputListener();
        } else {
            // With fingers still down, this call finds m_isNoInput already true and changes
            // nothing.
            retractInputListener();
        }
    }
    
    // 退避しておいたマウス・キーのリスナをコンテナに戻す
    private void undoInputListener() {
        // Listeners added to the panel during the touch are removed first, and then the saved
        // arrays are re-added, so the panel ends with the set it had before the first press.
        if (m_isNoInput) {
            MouseListener[] mls = m_container.getMouseListeners();
            MouseMotionListener[] mmls = m_container.getMouseMotionListeners();
            KeyListener[] kls = m_container.getKeyListeners();
            for (MouseListener ml : mls) {
                m_container.removeMouseListener(ml);
            }
            for (MouseMotionListener mml : mmls) {
                m_container.removeMouseMotionListener(mml);
            }
            for (KeyListener kl : kls) {
                m_container.removeKeyListener(kl);
            }
            for (MouseListener ml : m_tmpML) {
                m_container.addMouseListener(ml);
            }
            for (MouseMotionListener mml : m_tmpMML) {
                m_container.addMouseMotionListener(mml);
            }
            for (KeyListener kl : m_tmpKL) {
                m_container.addKeyListener(kl);
            }
        }
        m_isNoInput = false;
    }
    
    // タッチ操作中はマウス・キーのリスナを退避してコンテナから外す
    private void retractInputListener() {
        // Saving only when not yet retracted keeps a later press from overwriting the saved arrays
        // with the now empty ones.
        if (!m_isNoInput) {
            m_tmpML = m_container.getMouseListeners();
            m_tmpMML = m_container.getMouseMotionListeners();
            m_tmpKL = m_container.getKeyListeners();
            for (MouseListener ml : m_tmpML) {
                m_container.removeMouseListener(ml);
            }
            for (MouseMotionListener mml : m_tmpMML) {
                m_container.removeMouseMotionListener(mml);
            }
            for (KeyListener kl : m_tmpKL) {
                m_container.removeKeyListener(kl);
            }
        }
        m_isNoInput = true;
    }
    
    /**
     * Filled by retractInputListener and read only while m_isNoInput is true.
     */
    private MouseListener[] m_tmpML;
    private MouseMotionListener[] m_tmpMML;
    private KeyListener[] m_tmpKL;
    private boolean m_isNoInput = false;
    
    private MultiTouchModelSpaceController(SKITModel _model, SKITPanel _container, RelativeModelSpaceController _relativeModelSpaceController) {
        m_model = _model;
        m_container = _container;
        m_RMC = _relativeModelSpaceController;
        m_AMC = AbsoluteModelSpaceController.create(_model);
        m_fingers = new TreeMap<>();
    }
    
    private final SKITModel m_model;
    private final Container m_container;
    private final RelativeModelSpaceController m_RMC;
    private final AbsoluteModelSpaceController m_AMC;
    
    /**
     * Sorted by finger ID; its size is the number of fingers currently down.
     */
    private final SortedMap<Integer, Point> m_fingers;
}
