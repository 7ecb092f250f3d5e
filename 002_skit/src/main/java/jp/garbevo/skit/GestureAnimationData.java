/*
 * Shows one recognized gesture as a short overlay that fades in and then out. The fitted stroke,
 * its SVG picture and a command image are rendered once into a transparent image, and the
 * component is placed over the stroke's bounding area. A Swing Timer ticks at the requested frame
 * rate, and each tick advances a step counter through updateScene. paint turns that counter into
 * an opacity that rises from 0 to 1 and back. When the counter is spent, the timer stops and the
 * component removes itself from its parent. startAnimation must be called to begin.
 */
package jp.garbevo.skit;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

import jp.garbevo.jftk.curve.ParametricEvaluable;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @~japanese
 * @brief ジェスチャデータのアニメーションを描画する際に必要なデータを集めたコンポーネント。
 *
 * 静的ファクトリには横幅や画像の正しさなど、基本的な整合性をチェックするものを記述する。
 *
 *
 */
public class GestureAnimationData extends Component
                                implements ActionListener, AnimationData {

/////////////////////////////////////////////////////////////////////////////////////////////
// BufferedImageTranscoderの実装
/////////////////////////////////////////////////////////////////////////////////////////////
    private static class BufferedImageTranscoder extends ImageTranscoder
    {
        /**
         * Batik calls this to allocate the render target, and ARGB keeps the picture's transparent
         * areas transparent.
         */
        public BufferedImage createImage(int _width, int _height)
        {
            BufferedImage img = new BufferedImage(_width, _height, BufferedImage.TYPE_INT_ARGB);
            return img;
        }
 
        // ImageTranscoder 内部で呼ばれる
        public void writeImage(BufferedImage _img, TranscoderOutput _output)
        {
            // Called by ImageTranscoder with the finished image. The output argument is not used,
            // so transcode is given a null output below.
            m_img = _img;
        }
 
        // BufferedImage を取得する
        public BufferedImage getBufferedImage()
        {
            // Null until a transcode has completed.
            return m_img;
        }
 
        private BufferedImage m_img = null;
    }

    ////////// 通常の定数 ///////////////////////////////////
    private static final Color GESTURE_FRAGMENT_COLOR = new Color(1F, 0F, 0F, 0.2F);
    private static final Stroke GESTURE_FRAGMENT_STROKE = new BasicStroke(1F);

    ////////// ファクトリ ///////////////////////////////////////
    /**
     * @brief ジェスチャデータの基本的な整合性をチェックしたのちアニメーションデータを返す。
     * @param _fsc Fittingした絶対座標によるジェスチャ
     * @param _svgDoc ジェスチャに対応するSVGのDOMオブジェクト
     * @param _command ジェスチャに対応するコマンド文字列群のイメージ
     * @param _gradation 何段階の変化を持たせるか
     * @param _fps 何fpsで再生するか
     * @return 生成されたアニメーションデータ。
     * @note 引数が不正の場合は例外を投げる。
     */
    public static GestureAnimationData create(SplineCurve _fsc,
                                    Document _svgDoc,
                                    BufferedImage _command,
                                    int _gradation, int _fps) {
        if(_fsc == null) {
            throw new IllegalArgumentException("_fsc is null.");
        }

        if(_svgDoc == null) {
            throw new IllegalArgumentException("_svg is null.");
        }

        if(_command == null) {
            throw new IllegalArgumentException("_command is null.");
        }

        // At least 2 levels are required because paint divides by m_gradation - 1.
        if(_gradation <= 1) {
            throw new IllegalArgumentException("_gradation <= 1");
        }

        if(_fps <= 0) {
            throw new IllegalArgumentException("_fps <= 0");
        }

        return new GestureAnimationData(_fsc, _svgDoc, _command, _gradation, _fps);
    }

    ////////// メンバ関数群 //////////////////////////////////
    /**
     * @brief _fsc, _svgDoc, _command と再描画領域をもとに画像を作成する。
     */
    private static BufferedImage createImage(SplineCurve _fsc,
                                        Document _svgDoc,
                                        BufferedImage _command,
                                        Rectangle _repaintArea) {

        /* 描画サイズを出す */
        BufferedImage image = ImageCreater.createTransparentImage(_repaintArea.width, _repaintArea.height);
        // The image has the repaint area's size, and the curve passed in is already in
        // area-relative coordinates, so (0, 0) here is the area's top-left corner.
        Graphics2D g = image.createGraphics();

        
        int svgWidth = 0, svgHeight = 0;
        if( _svgDoc != null ) {
            String width = pickOutNamedNodeValue(_svgDoc, "width");
            String height = pickOutNamedNodeValue(_svgDoc, "height");
            // Non-digit characters are stripped before parsing, so a width of "120px" yields 120.
            if(width != null) svgWidth = Integer.parseInt(width.replaceAll("[^0-9]", ""));
            if(height != null) svgHeight = Integer.parseInt(height.replaceAll("[^0-9]", ""));
        }
        // Computed from the translated curve, so only its width and height are used here.
        Rectangle gestureFragmentArea = calcGestureFragmentArea(_fsc);
        // Example: a 200 by 100 area gives a 100-pixel square starting at (50, 0).
        Point imagePosition =
                calcImagePosition(gestureFragmentArea.width, gestureFragmentArea.height);
        // Example: with that 100-pixel square and an SVG of 200 by 50, the ratios are 0.5 and 2,
        // so 0.5 is used and the picture is drawn 100 by 25.
        double scalingRatio =
                calcImageScalingRatio(svgWidth, svgHeight,
                                      gestureFragmentArea.width, gestureFragmentArea.height);

        /* ジェスチャー断片を描画 */
        {
            g.setStroke(GESTURE_FRAGMENT_STROKE);
            g.setColor(GESTURE_FRAGMENT_COLOR);

            // The stroke is drawn first so the picture and the command image lie over it.
            SKITPanelHelper.drawFragment(g, _fsc);
        }

        /* SVGのImageを描画 */
        int svgImageHeight = 0;
        if (_svgDoc != null) {
            int imageWidth = (int)Math.round(svgWidth * scalingRatio);
            svgImageHeight = (int)Math.round(svgHeight * scalingRatio);

            BufferedImageTranscoder imageTranscoder = new BufferedImageTranscoder();
            TranscoderInput input = new TranscoderInput(_svgDoc);
            // KEY_WIDTH and KEY_HEIGHT give the transcoder the output size in pixels.
            imageTranscoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, (float) imageWidth);
            imageTranscoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float) svgImageHeight);

            try {
                imageTranscoder.transcode(input, null);
            } catch (TranscoderException ex) {
                // A failed transcode is only logged, and drawing goes on with whatever image the
                // transcoder holds.
                Logger.getLogger(GestureAnimationData.class.getName())
                        .log(Level.SEVERE, null, ex);
            }
            BufferedImage svgImage = imageTranscoder.getBufferedImage();

            g.drawImage(svgImage,
                        imagePosition.x, imagePosition.y,
                        imageWidth, svgImageHeight,
                        null);
        }

        /* コマンド文字列を描画 */
        int commandWidth = _command.getWidth();
        int commandHeight = _command.getHeight();
        // The command image goes directly below the SVG picture, left-aligned with it, at its own
        // size. With no picture it starts at the top of the square.
        g.drawImage(_command,
                    imagePosition.x, imagePosition.y + svgImageHeight,
                    commandWidth, commandHeight,
                    null);

        g.dispose();
        return image;
    }

    /**
     * @brief 与えられたデータを利用して、正しい再描画領域を算出する。
     */
    private static Rectangle calcRepaintArea(SplineCurve _fsc, BufferedImage _command) {
        // Example: a curve area of 200 by 100 and a command image of 150 by 30 give a 200 by 130
        // area at the curve area's origin.
        Rectangle rectangle = calcGestureFragmentArea(_fsc);

        /* 横幅はジェスチャ断片領域とコマンドのうち大きい方、縦幅は両方の和。 */
        return new Rectangle(rectangle.x, rectangle.y,
                Math.max(rectangle.width, _command.getWidth()),
                rectangle.height + _command.getHeight());
    }

    /**
     * Bounding box of the curve in whole pixels. Each sample widens it by that sample's fuzziness
     * so the blurred stroke fits inside.
     */
    private static Rectangle calcGestureFragmentArea(SplineCurve _fsc) {
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;

        /**
         * @~japanese 断片から領域を出す。ファジィ領域も考慮して前後に幅付けする。
         * @~
         */
        {
            final double SAMPLING_TIME = 0.01;
            // One sample per 0.01 of parameter range, but never fewer than two. A range of length
            // 1 gives 100 samples.
            final int NUM = Math.max((int) Math.ceil(_fsc.range().length() / SAMPLING_TIME), 2);
            jp.garbevo.jftk.Point[] points = _fsc.evaluateAll(NUM, ParametricEvaluable.EvaluationType.TIME);

            for(jp.garbevo.jftk.Point p : points) {
                double fuzziness = p.fuzziness();
                minX = Math.min(p.x() - fuzziness, minX);
                maxX = Math.max(p.x() + fuzziness, maxX);
                minY = Math.min(p.y() - fuzziness, minY);
                maxY = Math.max(p.y() + fuzziness, maxY);
            }
        }

        // Example: x values from 10.4 to 50.2 give x = 10 and width ceil(39.8) = 40.
        return new Rectangle((int)Math.floor(minX), (int)Math.floor(minY),
                (int)Math.ceil(maxX - minX), (int)Math.ceil(maxY - minY));
    }

    /**
     * @~japanese
     *   絵を非等間隔にならないように描画するため、
     *   縦横比が小さい方の辺の中央寄りとなる描画開始座標を出す。
     * @~
     */
    private static Point calcImagePosition(int _width, int _height) {
        // Centers a square whose side is the shorter of the two sides.
        int size = Math.min(_width, _height);

        int x = (_width - size) / 2;
        int y = (_height - size) / 2;

        return new Point(x, y);
    }

    /**
     * @~japanese
     *   指定位置に絵を描画するために画像を拡縮する比率を計算する。
     * @~
     */
    private static double calcImageScalingRatio(int _svgWidth, int _svgHeight,
                                                        int _width, int _height) {
        int imageHeight = _svgHeight;

        int size = Math.min(_width, _height);

        // The smaller of the two ratios keeps the picture's aspect and makes both of its sides fit
        // inside the square.
        double widthScalingRatio = (double) size / _svgWidth;
        double heightScalingRatio = (double) size / imageHeight;

        return Math.min(widthScalingRatio, heightScalingRatio);
    }

    /**
     * @~japanese
     *   SVGデータから指定された属性をもつ値を取り出す。
     * @~
     */
    private static String pickOutNamedNodeValue(Document _svgDoc, String _named) {
        String nodeValue = null;

        // Only direct children of the document are searched. Non-element nodes have no attributes
        // and return null here. If several children carry the attribute, the last one wins, and
        // with none, null is returned.
        NodeList nodes = _svgDoc.getChildNodes();
        final int nodesLength = nodes.getLength();
        for(int i = 0; i < nodesLength; ++i) {
            NamedNodeMap attrs = nodes.item(i).getAttributes();
            if(attrs != null) {
                Node namedItem = attrs.getNamedItem(_named);
                if(namedItem != null) {
                    nodeValue = namedItem.getNodeValue();
                }
            }
        }

        return nodeValue;
    }

    ////////// 継承 /////////////////////////////////////////
    @Override
    public void paint(Graphics _g) {
        Graphics2D g = (Graphics2D) _g;

        // Normalizes the level to the range 0 to 1. For example, with gradation 5, level 2 gives
        // 0.5.
        float alpha = (float) getAlpha() / (m_gradation - 1);
        // SRC_OVER with this alpha fades the whole prerendered image evenly.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g.drawImage(m_image, 0, 0, null);
    }

    ////////// インタフェース ////////////////////////////////
    @Override
    public void startAnimation() {
        m_animator.start();
    }

    /**
     * Each timer tick either advances one step and repaints, or stops the timer and detaches. The
     * component must have a parent by then.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if( updateScene() ) {
            repaint();
        } else {
            m_animator.stop();
            getParent().remove(this);
        }
    }

    /**
     * @retval true  更新に成功した
     * @retval false 破棄可能
     */
    @Override
    public boolean updateScene() {
        // With gradation 5 the counter runs from 0 to 8, so eight ticks repaint and the ninth ends
        // the animation.
        if (m_alpha < 2 * (m_gradation - 1) ) {
            ++m_alpha;
            return true;
        }

        return false;
    }

    /**
     * Turns the counter into a level that rises and then falls. With gradation 5 (peak 4),
     * counters 0 to 8 give 0,1,2,3,4,3,2,1,0; counter 6 gives min(6,4) - max(2,0) = 2.
     */
    private int getAlpha() {
        int alpha = m_alpha;
        int gradation = m_gradation - 1;
        return Math.min(alpha, gradation) - Math.max(alpha - gradation, 0);
    }

    ////////// コンストラクタ ////////////////////////////////
    private GestureAnimationData(SplineCurve _fsc,
                                    Document _svgDoc,
                                    BufferedImage _command,
                                    int _gradation, int _fps) {
        m_gradation = _gradation;
        // The delay is the frame period in milliseconds, rounded, so 30 fps gives 33 ms.
        m_animator = new Timer((int)Math.round(1000.0 / _fps), this);
        m_alpha = 0;

        // The area is in the curve's original coordinates.
        Rectangle repaintArea = calcRepaintArea(_fsc, _command);

        /* 現座標から相対座標系への変換 */
        TransformMatrix mat = TransformMatrix.translation(-repaintArea.x, -repaintArea.y, 0);

        // The curve is shifted by the area's negative origin so its drawing lines up with the
        // image's top-left corner at (0, 0).
        m_image = createImage(_fsc.transform(mat), _svgDoc, _command, repaintArea);

        this.setBackground(new Color(0,0,0,0));
        // The component sits at the area's position, so painting the image at (0, 0) puts the
        // stroke back where it was drawn.
        this.setLocation(repaintArea.x, repaintArea.y);
        this.setSize(repaintArea.width, repaintArea.height);
    }

    ////////// フィールド ////////////////////////////////////
    private final Timer m_animator;

    private final BufferedImage m_image;

    /* 描画する濃度の最大値 */
    private final int m_gradation;

    /**
     * Step counter, not the opacity itself; getAlpha maps it to a level.
     */
    private int m_alpha;
}
