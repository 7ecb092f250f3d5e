/*
 * Starts SKITPanel.create with input devices selected through system properties: a local socket
 * acting as the multitouch device, and a Python script serving a space-mouse link. Each test opens
 * the panel in a frame, feeds input, polls the model's view-to-model matrix until it leaves the
 * identity, and then checks that the view was only panned. model and the Magellan field are read
 * by reflection.
 */
package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;

import org.junit.Test;

/** The devices SKITPanel.create joins to a session when their settings name them. */
public class DeviceTest
{
  @Test
  public void aOneFingerDragPansTheViewAndTheSessionEndDisconnects() throws Exception
  {
    // Port 0 takes any free port.
    try ( ServerSocket device = new ServerSocket( 0 ) ) {
      System.setProperty( "skit.multitouch.host", "localhost" );
      System.setProperty( "skit.multitouch.port", Integer.toString( device.getLocalPort() ) );
      JFrame frame = open();
      // Clearing the property after open keeps later panels from connecting.
      System.clearProperty( "skit.multitouch.host" );
      try ( Socket socket = device.accept() ) {
        // A 10 s timeout makes a missing byte fail the read instead of hanging.
        socket.setSoTimeout( 10000 );
        // The panel's first byte on connecting must be 0.
        assertEquals( 0, socket.getInputStream().read() );
        DataOutputStream out = new DataOutputStream( socket.getOutputStream() );
        // Three events of types 0, 2 and 1, moving 30 px right and 10 px down.
        touch( out, 0, 100, 100 );
        touch( out, 2, 130, 110 );
        touch( out, 1, 130, 110 );
        SKITModel model = model( frame );
        // Polls for up to 100 × 50 ms = 5 s, until the pan arrives.
        for ( int i = 0; i < 100 && model.getViewToModel().equals( TransformMatrix.identity() ); i++ ) {
          Thread.sleep( 50 );
        }
        // The drawing follows the finger: the view's origin now shows the model point (-30, -10).
        assertEquals( 0.0, Point.createXYZ( 0, 0, 0 ).transform( model.getViewToModel() ).distance( Point.createXYZ( -30, -10, 0 ) ), 1e-9 );

        frame.getContentPane().removeAll();
        // Removing the panel must close the connection, so the device reads end of stream.
        assertEquals( -1, socket.getInputStream().read() );
      }
      frame.dispose();
    }
  }

  @Test
  public void aPushOnTheSpaceMouseMovesTheView() throws Exception
  {
    File dir = Files.createTempDirectory( "magellan" ).toFile();
    File script = new File( dir, "script" );
    Files.write( script.toPath(), "pos 1000 0 0 0 0 0 40\npos 0 0 0 0 0 0 5\n".getBytes() );
    String link = new File( dir, "tty" ).getPath();
    // The script path is relative to the test's working directory.
    Process standIn = new ProcessBuilder( "python3", "../stubs/magellan.py", link, script.getPath() ).start();
    try {
      // The stand-in prints its first line once the link is there.
      new BufferedReader( new InputStreamReader( standIn.getInputStream() ) ).readLine();
      // Lets the serial library accept the link as a port.
      System.setProperty( "gnu.io.rxtx.SerialPorts", link );
      System.setProperty( "skit.magellan.port", link );
      JFrame frame = open();
      System.clearProperty( "skit.magellan.port" );
      SKITModel model = model( frame );
      // Polls for up to 300 × 50 ms = 15 s.
      for ( int i = 0; i < 300 && model.getViewToModel().equals( TransformMatrix.identity() ); i++ ) {
        Thread.sleep( 50 );
      }
      // A push to the right pans the drawing right, and only pans it.
      Point origin = Point.createXYZ( 0, 0, 0 ).transform( model.getViewToModel() );
      assertTrue( origin.x() < 0 );
      assertEquals( 0.0, origin.y(), 1e-9 );
      assertEquals( 1.0, model.getViewToModel().scalalize(), 1e-9 );

      // After the stand-in has let go, a read that ends inside a packet is carried into the next.
      Field field = SKITPanel.class.getDeclaredField( "m_magellan" );
      field.setAccessible( true );
      Magellan magellan = ( Magellan ) field.get( frame.getContentPane().getComponent( 0 ) );
      // Waits until the x position is back to 0, then 200 ms more, so no reading from the link
      // interferes.
      for ( int i = 0; i < 100 && magellan.getPosition()[0] != 0; i++ ) {
        Thread.sleep( 50 );
      }
      Thread.sleep( 200 );
      Method parse = Magellan.class.getDeclaredMethod( "parse", byte[].class, int.class );
      parse.setAccessible( true );
      // "\r" plus three packets of 26 characters each, 79 bytes in all; byte 37 is 10 characters
      // into the second packet.
      byte[] read = ( "\r" + position( 2000 ) + position( 0 ) + position( 0 ) ).getBytes( "US-ASCII" );
      // Only the first packet is complete, so x reads 2000.
      parse.invoke( magellan, read, 37 );
      assertEquals( 2000.0, magellan.getPosition()[0], 0.0 );
      // The remaining 42 bytes complete the second packet, so x becomes 0.
      parse.invoke( magellan, Arrays.copyOfRange( read, 37, read.length ), read.length - 37 );
      assertEquals( 0.0, magellan.getPosition()[0], 0.0 );
      frame.getContentPane().removeAll();
      frame.dispose();
    } finally {
      standIn.destroy();
    }
  }

  /** A position packet of the space mouse: x = _x, the rest 0, as the stand-in encodes it. */
  private static String position( int _x )
  {
    // The packet is 'd', then 4 characters for each of six values, then '\r', 26 characters in
    // all.
    StringBuilder packet = new StringBuilder( "d" );
    for ( int value : new int[] { _x, 0, 0, 0, 0, 0 } ) {
      for ( int shift = 12; shift >= 0; shift -= 4 ) {
        // Each value is offset by 32768 and written as four nibbles, high first, each ORed with
        // 0x30; 2000 becomes 34768 = 0x87D0, giving '8', '7', '=', '0'.
        packet.append( ( char ) ( 0x30 | ( value + 32768 ) >> shift & 0xf ) );
      }
    }
    return packet.append( '\r' ).toString();
  }

  private static void touch( DataOutputStream _out, int _type, double _x, double _y ) throws Exception
  {
    // Each event is 34 bytes: two bytes, three doubles and a long.
    _out.writeByte( _type );
    _out.writeByte( 5 );
    _out.writeDouble( _x );
    _out.writeDouble( _y );
    _out.writeDouble( 0 );
    _out.writeLong( 0 );
    _out.flush();
  }

  /** A session's panel, made by SKITPanel.create, in a frame. */
  private static JFrame open() throws Exception
  {
    // A loopback pair gives XMLServer a connected socket.
    ServerSocket listener = new ServerSocket( 0 );
    new Socket( "localhost", listener.getLocalPort() );
    // Identity mapping and a grid scaled by 38.
    ModelSpaceInfo mi = ModelSpaceInfo.create( TransformMatrix.identity(), TransformMatrix.scaling( 38.0 ) );
    mi.setDerivatinalScaleFactor( 2 );
    SKITPanel panel = SKITPanel.create( 96.0, XMLServer.create( listener.accept() ), mi, ViewportInfo.create( 0, 0, 640, 480 ) );
    // Only the listener closes; the accepted socket stays with the panel.
    listener.close();
    JFrame frame = new JFrame();
    frame.add( panel );
    frame.pack();
    return frame;
  }

  /** The session's model, which the background layer paints through. */
  private static SKITModel model( JFrame _frame ) throws Exception
  {
    SKITPanel panel = ( SKITPanel ) _frame.getContentPane().getComponent( 0 );
    Field model = BackGroundLayer.class.getDeclaredField( "m_model" );
    model.setAccessible( true );
    // Takes the panel's last child as the BackGroundLayer and reads its private model.
    return ( SKITModel ) model.get( panel.getComponent( panel.getComponentCount() - 1 ) );
  }
}
