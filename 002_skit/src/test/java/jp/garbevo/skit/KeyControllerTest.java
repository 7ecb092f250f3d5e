/*
 * Drives a real SKIT panel end to end. A server socket on a free port is connected to by a plain
 * client socket, and the accepted side goes into the panel through XMLServer. The panel is shown
 * in a frame, key and mouse events are dispatched straight to it, and the test reads the XML reply
 * off the client socket the way a remote caller would.
 */
package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.garbevo.jftk.transform.TransformMatrix;

import org.junit.Test;
import org.w3c.dom.Element;

/** A panel made by SKITPanel.create in a JFrame, driven by dispatched mouse and key events. */
public class KeyControllerTest
{
  @Test
  public void spaceWithoutFeaturePointsKeepsDrawingAndEnterSendsTheShapesAndClosesTheFrame() throws Exception
  {
    // Port 0 lets the system pick a free port. The client connects before accept is called, and
    // its connection waits in the listener's backlog, so the accept below returns at once.
    try ( ServerSocket listener = new ServerSocket( 0 ); Socket client = new Socket( "localhost", listener.getLocalPort() ) ) {
      ModelSpaceInfo mi = ModelSpaceInfo.create( TransformMatrix.identity(), TransformMatrix.scaling( 38.0 ) );
      mi.setDerivatinalScaleFactor( 2 );
      SKITPanel panel = SKITPanel.create( 96.0, XMLServer.create( listener.accept() ), mi, ViewportInfo.create( 0, 0, 640, 480 ) );
      JFrame frame = new JFrame();
      frame.add( panel );
      frame.pack();
      frame.setVisible( true );

      // Without two feature points Space keeps the drawing mode.
      panel.dispatchEvent( new KeyEvent( panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' ' ) );
      // A straight stroke drawn at an ordinary speed: 300 pixels in about 0.6 s.
      for ( int i = 0; i <= 30; i++ ) {
        // Index 0 presses, index 30 releases and the 29 steps between drag, so x runs from 152 to
        // 452 in 10-pixel steps at y 152.
        int id = i == 0 ? MouseEvent.MOUSE_PRESSED : i == 30 ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_DRAGGED;
        panel.dispatchEvent( new MouseEvent( panel, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
          152 + 10 * i, 152, 1, false, MouseEvent.BUTTON1 ) );
        // Each event is stamped with System.currentTimeMillis(), so this pause spreads the stroke
        // over real time: 30 steps of about 20 ms come to roughly 0.6 s.
        Thread.sleep( 20 );
      }
      panel.dispatchEvent( new KeyEvent( panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );

      // After Enter the frame must be hidden and emptied of the panel, and both are checked before
      // the reply is read.
      assertFalse( frame.isVisible() );
      assertEquals( 0, frame.getContentPane().getComponentCount() );
      // XMLServer.read takes one framed message off the client stream, and parsing it gives the
      // shapes root element.
      Element shapes = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
        .parse( new ByteArrayInputStream( XMLServer.read( new DataInputStream( client.getInputStream() ) ) ) ).getDocumentElement();
      assertEquals( 1, shapes.getElementsByTagName( "shape" ).getLength() );
      assertEquals( "Line", ( ( Element ) shapes.getElementsByTagName( "primitive" ).item( 0 ) ).getAttribute( "type" ) );
      // The server closed the connection after the reply.
      assertEquals( -1, client.getInputStream().read() );
      frame.dispose();
    }
  }
}
