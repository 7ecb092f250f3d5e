/*
 * Callback that GestureEventDispatcher invokes with each fired gesture.
 */
package jp.garbevo.jflib;

/**
 * ジェスチャイベントリスナー
 */
public interface GestureEventListener {

    public abstract void receivedGesture(final GestureEvent _gesture);
}
