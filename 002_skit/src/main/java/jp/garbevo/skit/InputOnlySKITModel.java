package jp.garbevo.skit;

import jp.garbevo.jftk.Point;

/**
 * Receives finished strokes, picking taps and stroke-start cancellation from
 * InputPointsController.
 */
public interface InputOnlySKITModel 
{
    void putPoints(Point[] _points);
    
    /**
     * ピッキングを行う
     * @param _point ピッキングした点
     * @param _cmPerPixel 1ピクセルあたりのセンチメートル
     * @param _distance ピッキングとみなす距離(cm)
     */
    void picking(Point _point, double _cmPerPixel, double _distance);
    
    /**
     * Called on every left-button press, before the new stroke's first point is recorded.
     */
    void cancelLearning();
}
