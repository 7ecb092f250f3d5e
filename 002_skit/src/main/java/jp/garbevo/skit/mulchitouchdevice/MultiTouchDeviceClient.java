/*
 * Connects to a multi-touch server over TCP, sends a one-byte ID, then reads touch records on a
 * background thread and hands each one to the registered listeners as an MTDeviceEvent. Each
 * record is 34 bytes: an unsigned type byte, an unsigned finger byte, three doubles for x, y and
 * z, and a long time. x and y are shifted by the viewport origin before dispatch. Listeners
 * therefore run on the reading thread, not the caller's. disconnect closes the socket, which makes
 * the blocked read fail and ends the loop.
 */
package jp.garbevo.skit.mulchitouchdevice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.garbevo.skit.ViewportInfo;

/**
 * マルチタッチデバイスのクライアント
 */
public class MultiTouchDeviceClient {
    
    /**
     * デバイスクライアントを作成
     * @param _viewPortInfo スクリーンからの相対座標に使うViewportInfo
     * @return  MultiTouchDeviceClient
     */
    public static MultiTouchDeviceClient create(ViewportInfo _viewPortInfo) {
        // The viewport is only read later, on the receive thread, so a null here would make that
        // thread fail on the first record instead of failing at creation.
        if (_viewPortInfo == null) {
            throw new IllegalArgumentException("_viewPortInfo is null");
        }
        return new MultiTouchDeviceClient(_viewPortInfo);
    }
    
    /**
     *
     * @param serverName サーバーの名前
     * @param portNumber サーバーに使うポート番号
     * @param _id 接続時にサーバーへ送るID
     * @return 接続できるかどうか
     */
    public boolean connect(String serverName, int portNumber, final int _id) {
        // 既存の接続があれば切断する
        disconnect();
        
        // The field is set only after the Socket constructor succeeds. On any failure m_socket
        // stays null from the disconnect above, and the method returns false.
        try {
            final Socket socket = new Socket(serverName, portNumber);
            m_socket = socket;
            
            // データの受信
            Thread receiveTherad = new Thread() {
                @Override
                public void run() {
                    // The socket is taken before the thread starts, because disconnect sets the
                    // field to null, and the loop must keep using the socket it started with.
                    try {
                        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                        // writeByte keeps only the low 8 bits, so an ID of 300 goes out as 44. The
                        // ID is sent on this thread, so a true return from connect does not mean
                        // it was already written.
                        out.writeByte(_id);
                        DataInputStream dis = new DataInputStream(socket.getInputStream());
                        int type;
                        int fingerID;
                        double[] position;
                        long time;
                        while (true) {
                            // メッセージを受信する
                            type = dis.readUnsignedByte();
                            fingerID = dis.readUnsignedByte();
                            // Array initializers are evaluated left to right, so the doubles are
                            // read in x, y, z order. A raw x of 500 with a viewport X of 100
                            // becomes 400, while z is passed through unshifted.
                            position = new double[]{
                                dis.readDouble() - m_viewPortInfo.X(),
                                dis.readDouble() - m_viewPortInfo.Y(),
                                dis.readDouble()
                            };
                            time = dis.readLong();
                            
                            MTDeviceEvent evt = null;
                            // Types other than 0, 1 and 2 leave evt null, which processDeviceEvent
                            // ignores, so such a record is consumed and skipped without ending the
                            // loop.
                            switch (type) {
                            case 0:
                                evt = MTDeviceEvent.createPressedEvent(fingerID, position, time);
                                break;
                            case 1:
                                evt = MTDeviceEvent.createReleasedEvent(fingerID, position, time);
                                break;
                            case 2:
                                evt = MTDeviceEvent.createMovedEvent(fingerID, position, time);
                                break;
                            default:
                            }
                            processDeviceEvent(evt);
                        }
                    } catch (SocketException ex) {
                        // This is the usual way the loop ends: disconnect or a later connect
                        // closes the socket while readUnsignedByte is blocked.
                        System.out.println("MultiTouch Device Client was disconnected.");
                    } catch (IOException ex) {
                        // Other read errors, such as EOFException when the server closes the
                        // stream mid-record, are logged and the socket is closed. m_socket is not
                        // cleared here, so isConnected keeps returning true until disconnect is
                        // called.
                        Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, ex);
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException ex1) {
                                Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, ex1);
                            }
                        }
                    }
                }
            };
            receiveTherad.start();
            return true;
        } catch (ConnectException ex) {
            Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnknownHostException ex) {
            Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    
    /**
     * 切断する
     */
    public void disconnect() {
        // Does nothing when no socket is held. connect calls this first, so each new connection
        // closes the previous one and ends its reader thread through the SocketException path.
        if (m_socket != null) {
            try {
                m_socket.close();
            } catch (IOException ex) {
                Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, ex);
            }
            m_socket = null;
        }
    }
    
    /**
     *
     * @param _listener 追加するリスナ
     */
    public void addDeviceListener(MTDeviceListener _listener) { // リスナを登録
        // indexOf compares with equals, so a listener already registered is not added again and is
        // notified once per event.
        int index = m_listeners.indexOf(_listener);
        if (index < 0) {
            m_listeners.add(_listener);
        }
    }
    
    /**
     *
     * @param _listener 取り除くリスナ
     */
    public void removeDeviceListener(MTDeviceListener _listener) { // リスナを解除
        m_listeners.remove(_listener);
    }
    
    /**
     *
     * @return 接続されているかどうか
     */
    public boolean isConnected() {
        // Reports only whether the socket field is set, not whether the reader thread is still
        // receiving.
        return m_socket != null;
    }
    
    // Protected --------------------
    /**
     *
     * @param _event 受取に合わせて使うイベント
     */
    protected void processDeviceEvent(MTDeviceEvent _event) // イベントを処理
    {
        if (_event != null) {
            // The copy fixes the listener set for this event, so a listener that adds or removes
            // listeners during dispatch only changes later events.
            List<MTDeviceListener> snapshot = new ArrayList<>(m_listeners);
            for (MTDeviceListener listener : snapshot) {
                switch (_event.getType()) {
                case FINGER_PRESSED:
                    listener.devicePressed(_event);
                    break;
                
                case FINGER_RELEASED:
                    listener.deviceReleased(_event);
                    break;
                
                case FINGER_MOVED:
                    listener.deviceMoved(_event);
                    break;
                default:
                    System.out.println("Unknown event");
                }
            }
        }
    }
    
    // Private --------------------
    /**
     *
     * @param _viewPortInfo 使うviewPortInfo
     */
    private MultiTouchDeviceClient(ViewportInfo _viewPortInfo) {
        super();
        m_viewPortInfo = _viewPortInfo;
    }
    
    /**
     * Listeners are registered from the caller's thread while the receive thread iterates over
     * them.
     */
    private final CopyOnWriteArrayList<MTDeviceListener> m_listeners = new CopyOnWriteArrayList<>(); // リスナのリスト
    private final ViewportInfo m_viewPortInfo; // スクリーンのInfo
    
    /**
     * Written by connect and disconnect on the caller's thread. The receive thread uses its own
     * captured reference instead.
     */
    private Socket m_socket; // 使うソケット
}
