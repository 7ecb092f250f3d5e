package jp.garbevo.skit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * Transparent layer that paints the captured background so that it moves with the model space:
 * through the 2-D part of (current view-to-model)^-1 x (initial view-to-model), the identity until
 * the view is moved, rotated or scaled.
 */
public class BackGroundLayer extends Component
{
  public static BackGroundLayer create( BufferedImage _image, SKITModel _model )
  {
    return new BackGroundLayer( _image, _model );
  }

  @Override
  public void paint( Graphics _g )
  {
    // "initial, then the inverse of the current": an initial view point goes to model space and
    // back into the current view.
    TransformMatrix m = m_model.getInitialViewToModel().product( m_model.getViewToModel().inverse() );
    // AffineTransform takes m00, m10, m01, m11, m02, m12: the upper-left 2 x 2 part column by
    // column, then the translation column; z is dropped.
    AffineTransform at = new AffineTransform( m.get( 0, 0 ), m.get( 1, 0 ), m.get( 0, 1 ), m.get( 1, 1 ),
      m.get( 0, 3 ), m.get( 1, 3 ) );
    ( ( Graphics2D ) _g ).drawImage( m_image, at, null );
  }

  private BackGroundLayer( BufferedImage _image, SKITModel _model )
  {
    m_image = _image;
    m_model = _model;
    // A fully transparent background, so only the image covers the layers below.
    setBackground( new Color( 0, 0, 0, 0 ) );
    setSize( _image.getWidth(), _image.getHeight() );
  }

  private final BufferedImage m_image;
  private final SKITModel m_model;
}
