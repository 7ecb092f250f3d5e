package jp.garbevo.skit.mulchitouchdevice;

/**
 * Device事象のインテント（意味）を保持
 */
public class MTDeviceEvent
{

    /**
     * インテント（意味）種類のenum
     */
    public enum DeviceEventType
    {

        FINGER_PRESSED, // 指を押す
        FINGER_RELEASED, // 指を離す
        FINGER_MOVED
        // 指の動く。
    }

    /**
     *
     * @param _fingerID 指のID
     * @param _position 位置座標
     * @param _time 時刻
     * @return 押すイベント
     */
    public static MTDeviceEvent createPressedEvent(int _fingerID, double[] _position, long _time)
    {
        // The three factories differ only in the type tag, so the event type cannot be changed
        // after creation.
        return new MTDeviceEvent(_fingerID, _position, _time, DeviceEventType.FINGER_PRESSED);
    }

    /**
     *
     * @param _fingerID 指のID
     * @param _position 位置座標
     * @param _time 時刻
     * @return 離すイベント
     */
    public static MTDeviceEvent createReleasedEvent(int _fingerID, double[] _position, long _time)
    {
        return new MTDeviceEvent(_fingerID, _position, _time, DeviceEventType.FINGER_RELEASED);
    }

    /**
     *
     * @param _fingerID 指のID
     * @param _position 位置座標
     * @param _time 時刻
     * @return 動くイベント
     */
    public static MTDeviceEvent createMovedEvent(int _fingerID, double[] _position, long _time)
    {
        return new MTDeviceEvent(_fingerID, _position, _time, DeviceEventType.FINGER_MOVED);
    }

    public int getFingerID()
    {
        return m_fingerID;
    }

    /**
     *
     * @return 位置座標（X）
     */
    public double getX()
    {
        // A null position reads as the origin, while a non-null array shorter than three elements
        // throws instead.
        if (m_position != null)
        {
            return m_position[0];
        }
        return 0.0;
    }

    /**
     *
     * @return 位置座標（Y）
     */
    public double getY()
    {
        if (m_position != null)
        {
            // Reads index 1, so the array needs at least two elements even when only X is wanted
            // elsewhere.
            return m_position[1];
        }
        return 0.0;
    }

    /**
     *
     * @return 位置座標（Z）
     */
    public double getZ()
    {
        if (m_position != null)
        {
            // The client always builds three-element arrays, so Z is only missing for events made
            // elsewhere.
            return m_position[2];
        }
        return 0.0;
    }

    /**
     *
     * @return 時刻
     */
    public long getTime()
    {
        return m_time;
    }

    /**
     *
     * @return イベント種類
     */
    public DeviceEventType getType()
    {
        return m_type;
    }

    // Privates ----------------
    /**
     * 指のID
     */
    private final int m_fingerID;
    /**
     * 位置の座標
     */
    private final double[] m_position;
    /**
     * 時刻
     */
    private final long m_time;
    /**
     * イベント種類
     */
    private final DeviceEventType m_type;

    /**
     * コンストラクタ
     *
     * @param _buttonID 指のID
     * @param _position 位置座標
     * @param _time 時刻
     * @param _type イベント種類
     */
    private MTDeviceEvent(int _buttonID, double[] _position, long _time, DeviceEventType _type)
    {
        // The position array is kept by reference, not copied, so the caller must not reuse or
        // change it after building the event.
        m_fingerID = _buttonID;
        m_position = _position;
        m_time = _time;
        m_type = _type;
    }
}
