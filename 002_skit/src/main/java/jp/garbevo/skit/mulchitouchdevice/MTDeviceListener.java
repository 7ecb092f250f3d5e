package jp.garbevo.skit.mulchitouchdevice;

/**
 *
 * Device事象のイベントを処理するためのリスナ
 */
public interface MTDeviceListener
{
    /**
     *
     * @param _evt 押すイベント
     */
    void devicePressed(MTDeviceEvent _evt);
    
    /**
     *
     * @param _evt 動くイベント
     */
    void deviceMoved(MTDeviceEvent _evt);
    
    /**
     *
     * @param _evt 離すイベント
     */
    void deviceReleased(MTDeviceEvent _evt);
}
