/*
 * Turns left-button mouse strokes into timestamped points for an InputOnlySKITModel. A press
 * clears the shared list m_points and cancels learning, and drags and the release append points.
 * The release then decides what the stroke was. If it lasted under PICKING_TIME seconds and its
 * Point.length is under PICKING_DISTANCE inches, the model gets a picking call at the release
 * point; otherwise the whole list goes to putPoints. The pixels-per-inch value links pixel lengths
 * to the inch and centimetre values.
 */
package jp.garbevo.skit;

import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.event.MouseInputAdapter;

import jp.garbevo.jftk.Point;

/**
 * マウスイベントを{@code InputOnlySKITModel}に通知するクラス.
 */
public class InputPointsController extends MouseInputAdapter
{
	/**
	 * {@code InputPointsController}のインスタンスを生成する.
	 * @param _model {@code InputOnlySKITModel}のインスタンス. nullを許可しない
	 * @param _ppi 1インチあたりのピクセル数
	 * @return 生成されたオブジェクト
	 */
    public static InputPointsController create(InputOnlySKITModel _model, double _ppi)
    {
        if (_model == null)
        {
            throw new IllegalArgumentException("_model is null.");
        }
        // A NaN fails every comparison, so it passes this test and needs the separate check below.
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
        
        return new InputPointsController(_model, new LinkedList<Point>(), _ppi);
    }
    
    @Override
    public void mousePressed(MouseEvent _me) 
    {
        // Only events whose modifiers are exactly the left button pass; with Ctrl or Shift also
        // held, or with another button, the event is ignored.
        if (_me.getModifiers() != MouseEvent.BUTTON1_MASK)
        {
            return;
        }
        
        // Milliseconds times 1e-3 gives seconds, the unit PICKING_TIME uses; z is always 0.
        final Point point = Point.createXYZT(_me.getX(), _me.getY(), 0.0, System.currentTimeMillis() * 1e-3);
        // Clearing the list and cancelling learning before the first point is added means a new
        // press discards whatever stroke came before.
        m_points.clear();
        m_model.cancelLearning();
        m_points.add(point);
        
        m_lastInputTime = point.time();
    }
    
    @Override
    public void mouseDragged(MouseEvent _me) 
    {
        if (_me.getModifiers() != MouseEvent.BUTTON1_MASK)
        {
            return;
        }
        
        final Point point = Point.createXYZT(_me.getX(), _me.getY(), 0.0, System.currentTimeMillis() * 1e-3);
        // A point with the same time as the last stored one is dropped, so the list never holds
        // two consecutive points from the same millisecond.
        if (point.time() != m_lastInputTime)
        {
            m_points.add(point);
            m_lastInputTime = point.time();
        }
    }
    
    @Override
    public void mouseReleased(MouseEvent _me) 
    {
        if (_me.getModifiers() != MouseEvent.BUTTON1_MASK)
        {
            return;
        }
        
        final Point point = Point.createXYZT(_me.getX(), _me.getY(), 0.0, System.currentTimeMillis() * 1e-3);
        if (point.time() != m_lastInputTime)
        {
            m_points.add(point);
            m_lastInputTime = point.time();
        }
        
        final Point[] points = m_points.toArray(new Point[m_points.size()]);
        if (isPicked(points))
        {
            // With 96 ppi, one pixel is 1/96 ≈ 0.0104 inch ≈ 0.0265 cm, and PICKING_DISTANCE
            // converts back to 0.3 cm.
            final double inchPerPixel = 1.0 / m_ppi;
            m_model.picking(point, inchToCm(inchPerPixel), inchToCm(PICKING_DISTANCE));
        }
        else
        {
            m_model.putPoints(points);
        }
    }
    
    private double inchToCm(double _inch)
    {
    	//1インチ = 2.54cm
    	return _inch * 2.54;
    }
    
    private boolean isPicked(Point[] _inputPoints)
    {
        if (_inputPoints.length == 0)
        {
            throw new IllegalArgumentException("_inputs.length == 0");
        }
        
        final Point start = _inputPoints[0];
        final Point end = _inputPoints[_inputPoints.length-1];
        
        final double pickingTime = end.time() - start.time();
        final double pickingDistance = pixelToInch(Point.length(_inputPoints));
        
        // Both limits are strict. At 96 ppi the distance limit is 0.3/2.54 × 96 ≈ 11.3, so a
        // stroke whose Point.length is 8 counts as a pick when it takes 0.1 s but not when it
        // takes 0.2 s.
        if (pickingTime < PICKING_TIME && pickingDistance < PICKING_DISTANCE)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private double pixelToInch(double _pixel)
    {
        return _pixel / m_ppi;
    }
    
    private InputPointsController(
        InputOnlySKITModel _model,
        LinkedList<Point>  _points,
        double             _ppi)
    {
        m_model = _model;
        m_points = _points;
        m_ppi = _ppi;
    }
    
    private static final double PICKING_TIME = 0.17;
    /**
     * Inches; equals 0.3 cm.
     */
    private static final double PICKING_DISTANCE = 0.3 / 2.54;
    private final double m_ppi;
    private final LinkedList<Point> m_points;
    private final InputOnlySKITModel m_model;
    private double m_lastInputTime = 0.0;
}
