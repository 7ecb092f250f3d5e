/*
 * Animates the model's view-to-model matrix and grid space back to their initial values over a
 * fixed number of frames, driven by a Swing Timer. startAnimation captures the current matrices as
 * the start point and detaches every mouse, mouse-motion and key listener from the container, so
 * input cannot interfere mid-animation. Each timer tick calls updateScene, which blends the start
 * and initial matrices and writes the result into the model. When updateScene reports no frame
 * left, the timer stops and the saved listeners are reattached.
 */
package jp.garbevo.skit;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Timer;

import jp.garbevo.jftk.Matrix;
import jp.garbevo.jftk.shaper.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

public class ModelSpaceInitializer implements ActionListener, AnimationData
{
  public static ModelSpaceInitializer create( ReadWriteSKITModel _model, Container _container )
  {
    if ( _model == null ) {
      throw new IllegalArgumentException( "_model is null." );
    }
    if ( _container == null ) {
      throw new IllegalArgumentException( "_container is null." );
    }

    return new ModelSpaceInitializer( _model, _container );
  }

  /**
   * Builds a 4x4 scalar matrix, so that a product with it scales every element by _weight.
   */
  private static Matrix createWeightMatix( double _weight )
  {
    Matrix weightMatrix = Matrix.create( new double[][] { { _weight, 0.0, 0.0, 0.0 },
      { 0.0, _weight, 0.0, 0.0 }, { 0.0, 0.0, _weight, 0.0 }, { 0.0, 0.0, 0.0, _weight } } );
    return weightMatrix;
  }

  // _matA * _ratioMatB + _matB * _ratioMatA
  private static Matrix internalDivision( Matrix _matA, Matrix _matB, Matrix _ratioMatA,
    Matrix _ratioMatB )
  {
    // Each input is scaled by the other's ratio, so a larger _ratioMatA pulls the result toward
    // _matB.
    Matrix internalDivisionMat = _matA.product( _ratioMatB ).plus( _matB.product( _ratioMatA ) );
    return internalDivisionMat;
  }

  @Override
  public void startAnimation()
  {
    // The listeners must be saved before removal, because addMouseInputListeners and
    // addKeyListeners restore exactly these arrays.
    m_mouseListeners = m_container.getMouseListeners();
    m_mouseMotionListeners = m_container.getMouseMotionListeners();
    m_keyListeners = m_container.getKeyListeners();
    // The current state becomes the blend's start point, and the initial matrices read in the
    // constructor are its end point.
    m_changedMat = Matrix.create( m_model.getViewToModel().elements() );
    m_changedGridSpaceMat = Matrix.create( m_model.getGridSpace().grid().elements() );

    removeMouseInputListeners();
    removeKeyListeners();
    m_animator.start();
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    if ( !updateScene() ) {
      m_animator.stop();
      addMouseInputListeners();
      addKeyListeners();
    }
  }

  @Override
  public boolean updateScene()
  {
    if ( m_currentFrameIndex < FRAME_NUM ) {
      // weight runs from 0 on the first frame to exactly 1 on the last. With FRAME_NUM 10, frame 3
      // gives 3/9 ≈ 0.333, so the view matrix is 0.667 of the current matrix plus 0.333 of the
      // initial one, and frame 9 lands exactly on the initial matrix.
      double weight = m_currentFrameIndex / ( double ) ( FRAME_NUM - 1 );
      Matrix weightMat0 = createWeightMatix( weight );
      Matrix weightMat1 = createWeightMatix( 1.0 - weight );
      Matrix internalDivisionMatrix = internalDivision( m_changedMat, m_initMat, weightMat0,
        weightMat1 );
      TransformMatrix mat = TransformMatrix.create( internalDivisionMatrix.elements() );
      m_model.setViewToModel( mat );

      Matrix internalDivisionGridSpaceMat = internalDivision( m_changedGridSpaceMat,
        m_initGridSpaceMat, weightMat0, weightMat1 );
      GridSpace initialGridSpace = m_model.getInitialGridSpace();
      // The blended grid keeps the fuzziness and factor of the initial grid space; only its matrix
      // is interpolated.
      GridSpace gridSpace = GridSpace.create( TransformMatrix.create( internalDivisionGridSpaceMat
        .elements() ), initialGridSpace.basedFuzziness(), initialGridSpace.factor() );
      m_model.setGridSpace( gridSpace );

      // After ten frames the index reaches FRAME_NUM, and the next tick returns false, which is
      // when actionPerformed stops the timer.
      m_currentFrameIndex++;
      return true;
    }
    return false;
  }

  private void removeMouseInputListeners()
  {
    MouseListener[] mouseListeners = m_container.getMouseListeners();
    MouseMotionListener[] mouseMotionListeners = m_container.getMouseMotionListeners();
    for ( MouseListener mouseListener : mouseListeners ) {
      m_container.removeMouseListener( mouseListener );
    }
    for ( MouseMotionListener mouseMotionListener : mouseMotionListeners ) {
      m_container.removeMouseMotionListener( mouseMotionListener );
    }
  }

  private void removeKeyListeners()
  {
    KeyListener[] keyListeners = m_container.getKeyListeners();
    for ( KeyListener keyListener : keyListeners ) {
      m_container.removeKeyListener( keyListener );
    }
  }

  private void addMouseInputListeners()
  {
    for ( MouseListener mouseListener : m_mouseListeners ) {
      m_container.addMouseListener( mouseListener );
    }
    for ( MouseMotionListener mouseMotionListener : m_mouseMotionListeners ) {
      m_container.addMouseMotionListener( mouseMotionListener );
    }
  }

  private void addKeyListeners()
  {
    for ( KeyListener keyListener : m_keyListeners ) {
      m_container.addKeyListener( keyListener );
    }
  }

  private ModelSpaceInitializer( ReadWriteSKITModel _model, Container _container )
  {
    m_model = _model;
    m_container = _container;
    m_initMat = Matrix.create( m_model.getInitialViewToModel().elements() );
    // Tick delay is round(1000 / 20) = 50 ms, so the ten frames take about half a second.
    m_animator = new Timer( ( int ) Math.round( 1000 / ( double ) ANIMATION_FPS ), this );
    m_initGridSpaceMat = Matrix.create( m_model.getInitialGridSpace().grid().elements() );
  }

  private static final int ANIMATION_FPS = 20;
  private static final int FRAME_NUM = 10;
  private final ReadWriteSKITModel m_model;
  private final Container m_container;
  private MouseListener[] m_mouseListeners;
  private MouseMotionListener[] m_mouseMotionListeners;
  private KeyListener[] m_keyListeners;
  private final Matrix m_initMat;
  private final Matrix m_initGridSpaceMat;
  private Matrix m_changedMat;
  private Matrix m_changedGridSpaceMat;
  private final Timer m_animator;
  private int m_currentFrameIndex = 0;
}
