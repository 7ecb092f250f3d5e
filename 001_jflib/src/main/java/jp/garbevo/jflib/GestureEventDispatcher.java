/*
 * Keeps a thread-safe list of gesture listeners and, when a subclass calls fireGestureEvent, hands
 * the event to each registered listener in registration order; instances come only from create or
 * a subclass.
 */
package jp.garbevo.jflib;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ジェスチャイベントディスパッチャ．<br>
 * 発行したジェスチャイベントをリスナに通知する．
 */
public class GestureEventDispatcher {

    public static GestureEventDispatcher create() {
        return new GestureEventDispatcher();
    }

    public GestureEventListener[] getGestureListeners() {
        return m_listeners.toArray(new GestureEventListener[m_listeners.size()]);
    }

    public void addGestureListener(final GestureEventListener _listener) {
        m_listeners.add(_listener);
    }

    public void removeGestureListener(final GestureEventListener _listener) {
        m_listeners.remove(_listener);
    }

    protected void fireGestureEvent(final GestureEvent _gesture) {
        for (final GestureEventListener listener : m_listeners) {
            listener.receivedGesture(_gesture);
        }
    }

    protected GestureEventDispatcher() {
    }

    /**
     * Copy-on-write list: firing iterates a snapshot, so listeners added or removed during a
     * callback take effect from the next event on; adding the same listener twice makes it receive
     * each event twice.
     */
    private final CopyOnWriteArrayList<GestureEventListener> m_listeners
        = new CopyOnWriteArrayList<GestureEventListener>();
}
