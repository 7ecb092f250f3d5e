/*
 * Handles key presses on the view, mapping keys and Ctrl chords to actions on the model, the
 * server and the view container. Enter or Ctrl+Q hides the enclosing JFrame and ends the server
 * connection, after sending the model's shapes or empty data. Escape starts a
 * ModelSpaceInitializer animation. Space toggles between stroke input, with a ScratchLayer and an
 * InputPointsController, and a mode with a MouseAbsoluteModelSpaceController and a
 * FeaturePointsLayer; each switch swaps the container's mouse listeners and its component at index
 * 0. Other keys move, rotate or scale through the RelativeModelSpaceController, or undo and redo
 * on the model.
 */
package jp.garbevo.skit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.event.MouseInputListener;

public class KeyController extends KeyAdapter
{
    public static KeyController create(
        SKITModel                   _model,
        XMLServer                   _server,
        Container                   _container,
        RelativeModelSpaceController _relative,
        double                      _ppi)
    {
        if (_model == null)
        {
            throw new IllegalArgumentException("_model is null.");
        }
        if (_server == null)
        {
            throw new IllegalArgumentException("_server is null.");
        }
        if (_container == null)
        {
            throw new IllegalArgumentException("_container is null.");
        }
        if (_relative == null)
        {
            throw new IllegalArgumentException("_relative is null.");
        }
        if (_ppi <= 0.0)
        {
            throw new IllegalArgumentException("_ppi <= 0");
        }
        if (Double.isNaN(_ppi))
        {
            throw new IllegalArgumentException("_ppi is NaN.");
        }
        if (Double.isInfinite(_ppi))
        {
        	throw new IllegalArgumentException("_ppi is inf.");
        }
        
        return new KeyController(_model, _server, _container, _relative, _ppi);
    }
    
    @Override
    public void keyPressed(KeyEvent _ev) 
    {
        final double gridScale = m_model.getGridSpace().grid().scalalize();
        
        // Key code and extended modifiers are OR-ed, so a Ctrl chord becomes its own value: VK_Q
        // (0x51) with CTRL_DOWN_MASK (0x80) gives 0xD1, the Ctrl+Q case, while Q alone rotates.
        switch (_ev.getKeyCode() | _ev.getModifiersEx())
        {
        // Enter hides the frame first, then sends the shapes and closes the server; a failure in
        // either is logged, and the case still ends with the exit message.
        case KeyEvent.VK_ENTER    : 
        	closeFrame();
            try
            {
                try
                {
                	//終了時に形状の情報をサーバへ送信する
                    m_server.sendGraphicPrimitiveInfo(m_model.getShapes());
                }
                finally
                {
                    // Close runs also when sending fails, so a failed send leaves no connection
                    // open.
                    m_server.close();
                }
            }
            catch (IOException ex)
            {
                Logger.getLogger(KeyController.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (IllegalStateException ex)
            {
                Logger.getLogger(KeyController.class.getName()).log(Level.SEVERE, null, ex);
            }
            System.out.println("exit");
            break;
        case KeyEvent.VK_ESCAPE : 
            // The reset animation starts only when the view-to-model matrix has changed; otherwise
            // Escape does nothing.
            if (m_model.isChangedViewToModelMatrix())
            {
                final ModelSpaceInitializer initializer = ModelSpaceInitializer.create(m_model, m_container);
                initializer.startAnimation();
            }
            break;
        case KeyEvent.VK_SPACE :        
            final Dimension dimension = m_container.getPreferredSize();
            
            if (m_isInputPointsMode)
            {
                final MouseAbsoluteModelSpaceController absoluteModelSpaceController;
                try
                {
                    // The controller is built before any listener or layer changes, so a failure
                    // leaves the current mode entirely in place.
                    absoluteModelSpaceController = MouseAbsoluteModelSpaceController.create(m_model);
                }
                catch (IllegalStateException ex)
                {
                    //生成できない場合はモードを切り替えない
                    return;
                }
                switchMouseInputListener(absoluteModelSpaceController);
                
                //特徴点描画用のパネルを作成
                final FeaturePointsLayer featurePointsLayer  = FeaturePointsLayer.create(m_model, dimension.width, dimension.height);
                setLayer(featurePointsLayer, 0);
            }
            else
            {
                final ScratchLayer scratchLayer = ScratchLayer.create(dimension.width, dimension.height);
                setLayer(scratchLayer, 0);
                
                final InputPointsController inputPointsController = InputPointsController.create(m_model, m_ppi);
                switchMouseInputListener(inputPointsController);
                // The ScratchLayer is added after switchMouseInputListener, which removes every
                // mouse listener; added earlier, it would be removed again.
                m_container.addMouseListener(scratchLayer);
                m_container.addMouseMotionListener(scratchLayer);
                
                //描き始める前に特徴点情報をリセットする
                m_model.resetFeaturePoints();
            }
            m_container.repaint();
            
            // The flag flips only after a switch succeeds; it starts true, so the first Space
            // takes the feature-point branch.
            m_isInputPointsMode = !m_isInputPointsMode;
            
            break;
        case KeyEvent.VK_A :
        // Moves step by the grid's scalar size, which is read before the switch on every key
        // press.
        case KeyEvent.VK_LEFT : m_relativeModelSpaceController.move(gridScale, 0, 0); break;
        case KeyEvent.VK_D :
        case KeyEvent.VK_RIGHT: m_relativeModelSpaceController.move(-gridScale, 0, 0); break;
        case KeyEvent.VK_W :
        case KeyEvent.VK_UP   : m_relativeModelSpaceController.move(0, gridScale, 0);  break;
        case KeyEvent.VK_S :
        case KeyEvent.VK_DOWN : m_relativeModelSpaceController.move(0, -gridScale, 0); break;
        // Rotations step by BASE_OF_ROTATE, π/12 or 15 degrees, in either direction.
        case KeyEvent.VK_E : 
        case KeyEvent.VK_RIGHT | KeyEvent.CTRL_DOWN_MASK :
        case KeyEvent.VK_D | KeyEvent.CTRL_DOWN_MASK :
        	m_relativeModelSpaceController.rotate(-BASE_OF_ROTATE); break;
        case KeyEvent.VK_Q :
        case KeyEvent.VK_LEFT | KeyEvent.CTRL_DOWN_MASK : 
        case KeyEvent.VK_A | KeyEvent.CTRL_DOWN_MASK :
        	m_relativeModelSpaceController.rotate(BASE_OF_ROTATE); break;
        // Ctrl+Up or Ctrl+W scales by 1/2; Ctrl+Down or Ctrl+S, further down, scales by
        // BASE_OF_SCALE, 2.
        case KeyEvent.VK_UP | KeyEvent.CTRL_DOWN_MASK :
        case KeyEvent.VK_W | KeyEvent.CTRL_DOWN_MASK :
        	m_relativeModelSpaceController.scale(1.0 / BASE_OF_SCALE); break;
        case KeyEvent.VK_U        : m_model.undo(); break;
        case KeyEvent.VK_R        : m_model.redo(); break;
        case KeyEvent.VK_Q | KeyEvent.CTRL_DOWN_MASK : 
        	// Ctrl+Q closes without sending shapes: empty data goes to the server instead, and
        	// only errors from close are caught.
        	closeFrame();
            //終了時に空のデータをサーバへ送信する
            m_server.sendEmptyXMLData();
            try 
            {
                m_server.close();
            } 
            catch (IOException ex) 
            {
                Logger.getLogger(KeyController.class.getName()).log(Level.SEVERE, null, ex);
            } 
            catch (IllegalStateException ex) 
            {
                Logger.getLogger(KeyController.class.getName()).log(Level.SEVERE, null, ex);
            }
            break;
        case KeyEvent.VK_DOWN | KeyEvent.CTRL_DOWN_MASK :
        case KeyEvent.VK_S | KeyEvent.CTRL_DOWN_MASK :
        	m_relativeModelSpaceController.scale(BASE_OF_SCALE); break;
        }
    }
    
    //コンテナのマウスイベントリスナを、指定したリスナに切り替える
    private void switchMouseInputListener(MouseInputListener _listener)
    {
        // Every mouse and motion listener is removed, including a ScratchLayer added in an earlier
        // mode, before the one listener is added for both kinds of event.
        final MouseListener[]       mouseListeners       = m_container.getMouseListeners();
        final MouseMotionListener[] mouseMotionListeners = m_container.getMouseMotionListeners();
        
        for (MouseListener l : mouseListeners)
        {
            m_container.removeMouseListener(l);
        }
        
        for (MouseMotionListener l : mouseMotionListeners)
        {
            m_container.removeMouseMotionListener(l);
        }
        
        m_container.addMouseListener(_listener);
        m_container.addMouseMotionListener(_listener);
    }
    
    private void setLayer(Component _layer, int _index)
    {   
        // Container.remove(int) throws if no component sits at _index, so the container must
        // already hold a layer there.
        m_container.remove(_index);
        m_container.add(_layer, _index);
    }
    
    private JFrame getParentJFrame()
    {
        Component component = m_container.getParent();
        // The loop stops only at a JFrame, so the container must have one among its ancestors.
        while (component instanceof JFrame == false)
        {
            component = component.getParent();
        }
        return (JFrame) component;
    }
    
    private void closeFrame()
    {
    	//終了時に、可視化用のウィンドウを非表示にして中身を取り除く
        final JFrame frame = getParentJFrame();
        frame.setVisible(false);
        frame.getContentPane().removeAll();
    }
    
    private KeyController(
        SKITModel     _model, 
        XMLServer     _server,
        Container     _container, 
        RelativeModelSpaceController _relativeController,
        double        _ppi)
    {
        m_model = _model;
        m_server = _server;
        m_container = _container;
        m_relativeModelSpaceController = _relativeController;
        m_ppi = _ppi;
    }
    
    private static final double BASE_OF_ROTATE = Math.PI / 12;
    private static final double BASE_OF_SCALE = 2.0;
    
    private final SKITModel     m_model;
    private final XMLServer     m_server;
    private final Container     m_container;
    private final RelativeModelSpaceController m_relativeModelSpaceController;
    private final double        m_ppi;
    private boolean m_isInputPointsMode = true;
}
