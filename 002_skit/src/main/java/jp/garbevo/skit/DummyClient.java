package jp.garbevo.skit;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the CAD program: sends the whole screen as viewport with an identity mapping, then
 * prints SKIT's reply.
 */
public class DummyClient implements Runnable
{
  public DummyClient( Socket _socket )
  {
    m_socket = _socket;
  }

  /**
   * Sends the first message: the whole screen, the identity mapping, a grid whose pitch is
   * _gridSize pixels, and factor 2.
   */
  public void sendDummyInfo( double _gridSize ) throws IOException
  {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Document doc = XMLServer.createDocument();
    // receiveInfo finds elements by tag name under the root, so the root's name is not read.
    Element viewport = XMLServer.add( XMLServer.add( doc, "skit" ), "viewport" );
    viewport.setAttribute( "x", "0" );
    viewport.setAttribute( "y", "0" );
    viewport.setAttribute( "width", Integer.toString( screen.width ) );
    viewport.setAttribute( "height", Integer.toString( screen.height ) );
    // The document element is the "skit" element made just above.
    Element modelSpace = XMLServer.add( doc.getDocumentElement(), "modelspace" );
    modelSpace.setAttribute( "factor", "2" );
    // The identity mapping makes view pixels model units.
    XMLServer.add( modelSpace, "mapping" ).setTextContent( diagonal( 1.0 ) );
    XMLServer.add( modelSpace, "grid" ).setTextContent( diagonal( _gridSize ) );
    XMLServer.write( new DataOutputStream( m_socket.getOutputStream() ), doc );
  }

  /** Waits for the reply, prints it to standard output and closes the socket. */
  @Override
  public void run()
  {
    // The socket is closed however the read ends.
    try ( Socket socket = m_socket ) {
      byte[] reply = XMLServer.read( new DataInputStream( socket.getInputStream() ) );
      System.out.println( new String( reply, StandardCharsets.UTF_8 ) );
    } catch ( IOException _ex ) {
      Logger.getLogger( DummyClient.class.getName() ).log( Level.SEVERE, null, _ex );
    }
  }

  /** A uniform scaling by _scale as 16 row-major numbers. */
  private static String diagonal( double _scale )
  {
    // diagonal(10) gives "10.0 0 0 0 0 10.0 0 0 0 0 10.0 0 0 0 0 1", which parseMatrix reads back.
    return _scale + " 0 0 0 0 " + _scale + " 0 0 0 0 " + _scale + " 0 0 0 0 1";
  }

  private final Socket m_socket;
}
