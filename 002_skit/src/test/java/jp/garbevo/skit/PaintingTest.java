/*
 * Checks two painting helpers on small in-memory images. The first copies an image whose type is
 * TYPE_CUSTOM and expects a pixel to survive the copy. The second draws the fuzziness outline of a
 * one-point multipoint and expects the disc's edge to be painted.
 */
package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;

import jp.garbevo.jftk.MultiPoint;
import jp.garbevo.jftk.Point;

import org.junit.Test;

/** The image and outline helpers the layers paint with. */
public class PaintingTest
{
  @Test
  public void anImageOfCustomTypeIsCopied()
  {
    // 16-bit sRGB components with alpha match none of the predefined BufferedImage types, so
    // getType reports TYPE_CUSTOM, as asserted below.
    ColorModel model = new ComponentColorModel( ColorSpace.getInstance( ColorSpace.CS_sRGB ), true, false,
      Transparency.TRANSLUCENT, DataBuffer.TYPE_USHORT );
    BufferedImage image = new BufferedImage( model, model.createCompatibleWritableRaster( 4, 3 ), false, null );
    image.setRGB( 2, 1, 0xff336699 );
    assertEquals( BufferedImage.TYPE_CUSTOM, image.getType() );
    // The copy must give back the same packed ARGB value at (2, 1) as was set on the source.
    assertEquals( 0xff336699, ImageCreater.copyImage( image ).getRGB( 2, 1 ) );
  }

  @Test
  public void theFuzzinessOutlineKeepsEveryHullCorner()
  {
    BufferedImage image = ImageCreater.createTransparentImage( 100, 100 );
    Graphics2D g = image.createGraphics();
    // Centre (50, 50) with the trailing 10 puts the disc's leftmost point at x 40, which is the
    // pixel checked below.
    Point center = Point.create( 50, 50, 0, 0, 10 );
    SKITPanelHelper.drawMultiPointFuzziness( g, MultiPoint.create( center, new Point[] { center } ),
      new Color( 0, 0, 0, 0 ), Color.white );
    g.dispose();
    // (40, 50) is the disc's leftmost point and the hull's first corner.
    assertEquals( Color.white.getRGB(), image.getRGB( 40, 50 ) );
  }
}
