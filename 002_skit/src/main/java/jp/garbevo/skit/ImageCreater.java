/*
 * Builds BufferedImages through static methods: a fully transparent ARGB image, a darkened copy of
 * a screen region, and a plain copy of an image. The public createBackgroundImage checks the size,
 * wraps the region in a Rectangle and hands it to the private overload. That overload captures the
 * screen with a Robot and scales every pixel's colour down. The class cannot be instantiated.
 */
package jp.garbevo.skit;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 透明な画像や背景画像を生成するクラス.
 */
public class ImageCreater
{
    /**
     * 透明な画像を生成する.
     * @param _width 横サイズ. 0より大きい値のみ許可
     * @param _height 縦サイズ. 0より大きい値のみ許可
     * @return 生成された画像
     */
    public static BufferedImage createTransparentImage(int _width, int _height)
    {
        // Sizes of zero or less are rejected here, before any image or graphics context is made.
        if (_width <= 0)
        {
            throw new IllegalArgumentException("_width <= 0");
        }
        if (_height <= 0)
        {
            throw new IllegalArgumentException("_height <= 0");
        }

        final BufferedImage image = new BufferedImage(_width, _height, BufferedImage.TYPE_INT_ARGB);
        
        final Graphics2D g = image.createGraphics();
        // The CLEAR rule with alpha 0 makes the fill below write fully transparent pixels, with
        // all components zero, whatever the current paint is.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0));
        
        final Rectangle2D.Double rectangle = new Rectangle2D.Double(0, 0, _width, _height);    
        g.fill(rectangle);
        // Disposing frees only the graphics context; the image stays valid for the caller.
        g.dispose();
        
        return image;
    }
    
    /**
     * 背景画像を生成する.
     * @param _x スクリーンキャプチャ時のX座標
     * @param _y スクリーンキャプチャ時のY座標
     * @param _width 横サイズ. 0より大きい値のみ許可
     * @param _height 縦サイズ. 0より大きい値のみ許可
     * @return 生成された背景画像
     * @throws java.awt.AWTException スクリーンキャプチャで例外が発生した場合
     */
    public static BufferedImage createBackgroundImage(int _x, int _y, int _width, int _height) throws AWTException
    {
        if (_width <= 0)
        {
            throw new IllegalArgumentException("_width <= 0");
        }
        if (_height <= 0)
        {
            throw new IllegalArgumentException("_height <= 0");
        }

        // _x and _y are not checked; they are screen coordinates passed straight on to the
        // capture.
        final Rectangle bound = new Rectangle(_x, _y, _width, _height);
        
        final BufferedImage bgImage = createBackgroundImage(bound);
        
        return bgImage;
    }
    
    /**
     * 画像のコピーを生成する.
     * @param _image コピー元の画像
     * @return コピーされた画像
     */
    public static BufferedImage copyImage(BufferedImage _image)
    {
        // The copy keeps the source's width, height and image type; a TYPE_CUSTOM source (type 0),
        // which the constructor rejects, is copied as ARGB.
        final int type = _image.getType() == BufferedImage.TYPE_CUSTOM
                ? BufferedImage.TYPE_INT_ARGB : _image.getType();
        final BufferedImage newImage = new BufferedImage(_image.getWidth(), _image.getHeight(), type);
        final Graphics2D g = newImage.createGraphics();
        g.drawImage(_image, 0, 0, null);
        g.dispose();
        return newImage;
    }

    private static BufferedImage createBackgroundImage(Rectangle _bound) throws AWTException
    {
        //スクリーンキャプチャ
        final BufferedImage image = new Robot().createScreenCapture(_bound);
        // Every pixel is set below with an opaque colour, because the three-float Color
        // constructor uses alpha 1.
        final BufferedImage screened = new BufferedImage(_bound.width, _bound.height, BufferedImage.TYPE_INT_ARGB);

        for (int y = 0; y < image.getHeight(); ++y) 
        {
            for (int x = 0; x < image.getWidth(); ++x) 
            {
                final Color c = new Color(image.getRGB(x, y));
                final float[] rgb = c.getRGBColorComponents(new float[3]);
                // Each component is multiplied by 0.45, which keeps it within 0 to 1 as Color
                // requires; a red of 200 gives 200/255 ≈ 0.784, times 0.45 ≈ 0.353, which Color
                // rounds to 90.
                final float ratio = 0.45f;
                screened.setRGB(x, y, new Color(rgb[0] * ratio, rgb[1] * ratio, rgb[2] * ratio).getRGB());
            }
        }
        
        return screened;
    }
    
    /**
     * Throwing here stops instances from being made, even through reflection.
     */
    private ImageCreater()
    {
        throw new UnsupportedOperationException();
    }
}
