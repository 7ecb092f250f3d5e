/*
 * A transparent Swing component that shows a temporary white freehand stroke while the left button
 * is dragged. m_foreground keeps the blank image, and m_scratchedForeground gets a line segment
 * between each pair of successive drag positions. Each segment repaints only its own area. A press
 * must come first to record the start position. On release, the scratch image is replaced with a
 * copy of the blank one and the whole component repaints, which clears the stroke.
 */
package jp.garbevo.skit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.event.MouseInputListener;

/**
 * SKITPanelで用いるスクラッチレイヤーです
 */
public class ScratchLayer extends Component implements MouseInputListener
{
    /**
     * Used both for the stroke and for the margin added around each dirty rectangle.
     */
    private static final float INPUTS_WIDTH = 2.0f;

    /**
     * インスタンスを生成します
     * @param _width 画像幅
     * @param _height 画像高さ
     * @return 生成したインスタンス
     */
    public static ScratchLayer create(int _width, int _height)
    {
        // Width and height must be positive, or an IllegalArgumentException is thrown before any
        // image is made.
        if(_width <= 0)
        {
            throw new IllegalArgumentException("_width <= 0");
        }
        if(_height <= 0)
        {
            throw new IllegalArgumentException("_height <= 0");
        }

        final BufferedImage image = ImageCreater.createTransparentImage(_width, _height);
        return new ScratchLayer(image);
    }

    /*----------------------
    *   @name Component
     *----------------------*/

    @Override
    public void paint(Graphics _g)
    {
        // Draws the scratch image, not the blank base, so the current stroke is visible.
        _g.drawImage(m_scratchedForeground, 0, 0, null);
    }


    /*----------------------
    * @name MouseListener
     *----------------------*/

    @Override
    public void mousePressed(MouseEvent me)
    {
        // Records the start point only when the modifiers are exactly the left button, so a press
        // held together with a modifier key is ignored.
        if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
        {
            m_preX = me.getX();
            m_preY = me.getY();
        }
    }

    @Override
    public void mouseReleased(MouseEvent me)
    {
        // Runs only when the modifiers are exactly the left button, like the press and drag
        // handlers.
        if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
        {
            // 線を引く。
            drawLine(m_preX, m_preY, me.getX(), me.getY());
            // スクラッチを消去して前景のコピーに戻す
            m_scratchedForeground = ImageCreater.copyImage(m_foreground);
            // 全体を再描画する。
            repaint();
        }
    }

    @Override
    public void mouseClicked(MouseEvent me)
    {
    }

    @Override
    public void mouseEntered(MouseEvent me)
    {
    }

    @Override
    public void mouseExited(MouseEvent me)
    {
    }

    /*-------------------------
    *   @name MouseMotionListener
     *-------------------------*/

    @Override
    public void mouseDragged(MouseEvent me)
    {
        // The segment runs from the last recorded position to the current one, and then that
        // position becomes the start of the next segment.
        if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
        {
            // 線を引く。
            drawLine(m_preX, m_preY, me.getX(), me.getY());
            // ダーティ領域だけをリペイント
            repaintDirtyArea(m_preX, m_preY, me.getX(), me.getY());

            m_preX = me.getX();
            m_preY = me.getY();
        }
    }

    @Override
    public void mouseMoved(MouseEvent me)
    {
    }

    // スクラッチ画像に線を描画する。
    private void drawLine(int _startX, int _startY, int _endX, int _endY)
    {
        // Each call opens its own Graphics2D on the scratch image and disposes of it after one
        // antialiased white line.
        final Graphics2D g = m_scratchedForeground.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(INPUTS_STROKE);
        g.setColor(INPUTS_COLOR);
        g.drawLine(_startX, _startY, _endX, _endY);
        g.dispose();
    }

    // 再塗画を行う。
    private void repaintDirtyArea(int _preX, int _preY, int _x, int _y)
    {
        // The dirty rectangle is the segment's bounds grown by half the stroke width: points (10,
        // 20) and (14, 15) with a width of 2 give repaint(9, 14, 6, 7).
        final int x = Math.min(_preX, _x);
        final int y = Math.min(_preY, _y);
        final int w = Math.max(_preX, _x) - x;
        final int h = Math.max(_preY, _y) - y;
        final int strokeRadius = (int)Math.ceil(INPUTS_WIDTH / 2);
        repaint(x - strokeRadius, y-strokeRadius, w + strokeRadius*2, h + strokeRadius * 2);
    }

    private ScratchLayer(BufferedImage _foreground)
    {
        m_foreground = _foreground;
        // The scratch image starts as a copy so that drawing on it leaves m_foreground unchanged
        // for later resets.
        m_scratchedForeground = ImageCreater.copyImage(_foreground);

        // A fully transparent background and a size matching the image let the layer sit over
        // other content.
        setBackground(new Color(0,0,0,0));
        setSize(_foreground.getWidth(), _foreground.getHeight());
    }

    private static final Color INPUTS_COLOR = Color.white;
    private static final Stroke INPUTS_STROKE = new BasicStroke(INPUTS_WIDTH);
    private final BufferedImage m_foreground;
    /**
     * Replaced by a fresh copy of m_foreground on each release.
     */
    private BufferedImage m_scratchedForeground;
    /**
     * Last drag or press position, which becomes the start of the next segment.
     */
    private int m_preX;
    private int m_preY;
}
