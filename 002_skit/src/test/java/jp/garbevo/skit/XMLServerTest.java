/*
 * Each test gets a fresh loopback pair: a server socket on a free port, a client socket connected
 * to it, the accepted end wrapped by XMLServer and the client end by DummyClient. The first test
 * has DummyClient send viewport and model-space info and reads it on the server. The server then
 * sends two shapes back, and the test parses what DummyClient prints to check every Bézier control
 * point. The other tests cover the empty reply, IllegalStateException after close, and a rejected
 * first message surfacing as an IOException.
 */
package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.curve.primitive.Circle;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.FuzzyFragmentation;
import jp.garbevo.jftk.transform.TransformMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** DummyClient and XMLServer over a loopback socket. */
public class XMLServerTest
{
  @Before
  public void connect() throws IOException
  {
    m_listener = new ServerSocket( 0 );
    m_socket = new Socket( "localhost", m_listener.getLocalPort() );
    // The client is already connected and waits in the backlog, so this accept returns at once.
    m_server = XMLServer.create( m_listener.accept() );
    m_client = new DummyClient( m_socket );
  }

  @After
  public void disconnect() throws IOException
  {
    // Only the client socket and the listener are closed here; the server is closed explicitly in
    // just one test.
    m_socket.close();
    m_listener.close();
  }

  @Test
  public void infoArrivesAndShapesGoBackAsBezierPieces() throws Exception
  {
    // 40.0 is handed to the dummy client and comes back as the scale of the grid-space matrix.
    m_client.sendDummyInfo( 40.0 );
    ViewportInfo vi = ViewportInfo.create();
    ModelSpaceInfo mi = ModelSpaceInfo.create();
    m_server.receiveInfo( vi, mi );
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // The viewport the dummy client sends must cover the whole default screen, starting at the
    // origin.
    assertEquals( Arrays.asList( 0, 0, screen.width, screen.height ), Arrays.asList( vi.X(), vi.Y(), vi.width(), vi.height() ) );
    assertEquals( TransformMatrix.identity(), mi.getMappingMatrix() );
    assertEquals( TransformMatrix.scaling( 40.0 ), mi.getGridSpaceMatrix() );
    // Factor 2 arrives even though the client was given only the grid step.
    assertEquals( 2, mi.getDerivatinalScaleFactor() );

    PrimitiveCurve[] sent = { Line.create( Point.createXYZ( 1.5, 2, 0 ), Point.createXYZ( 31, 2, 0 ) ),
      Circle.create( Point.createXYZ( 50, 50, 0 ), 10 ) };
    m_server.sendGraphicPrimitiveInfo( Arrays.asList( shape( sent[0] ), shape( sent[1] ) ) );
    NodeList shapes = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
      .parse( new InputSource( new StringReader( reply() ) ) ).getElementsByTagName( "shape" );
    assertEquals( 2, shapes.getLength() );
    String[] types = { "Line", "Circle" };
    for ( int i = 0; i < 2; i++ ) {
      Element primitive = ( Element ) ( ( Element ) shapes.item( i ) ).getElementsByTagName( "primitive" ).item( 0 );
      assertEquals( types[i], primitive.getAttribute( "type" ) );
      NodeList beziers = primitive.getElementsByTagName( "bezier" );
      // convert() splits each primitive into cubic Bézier pieces. The reply must hold one bezier
      // element per piece, in the same order.
      assertEquals( sent[i].convert().length, beziers.getLength() );
      for ( int j = 0; j < beziers.getLength(); j++ ) {
        String[] numbers = beziers.item( j ).getTextContent().split( " " );
        // Twelve numbers are four control points with x, y and z each, so point k sits at indices
        // 3k, 3k+1 and 3k+2; for k = 2 that is indices 6, 7 and 8.
        assertEquals( 12, numbers.length );
        Point[] controls = sent[i].convert()[j].controlPoints();
        for ( int k = 0; k < 4; k++ ) {
          assertEquals( controls[k], Point.createXYZ( Double.parseDouble( numbers[3 * k] ),
            Double.parseDouble( numbers[3 * k + 1] ), Double.parseDouble( numbers[3 * k + 2] ) ) );
        }
      }
    }
  }

  @Test
  public void emptyReplyAndClosedServer() throws IOException
  {
    m_server.sendEmptyXMLData();
    // An empty reply is just the XML declaration followed by an empty shapes root element.
    assertTrue( reply().trim().endsWith( "?><shapes/>" ) );
    m_server.close();
    try {
      m_server.sendEmptyXMLData();
      // This line is reached only if the send did not throw; the catch below swallows the expected
      // IllegalStateException.
      throw new AssertionError( "a send on a closed server" );
    } catch ( IllegalStateException _expected ) {
    }
    try {
      m_server.close();
      throw new AssertionError( "a second close" );
    } catch ( IllegalStateException _expected ) {
    }
  }

  @Test
  public void aRejectedFirstMessageIsAnIOException() throws IOException
  {
    // A well-formed info message whose modelspace factor is 1. receiveInfo must refuse it, with
    // the IllegalArgumentException wrapped in an IOException.
    byte[] xml = ( "<skit><viewport x=\"0\" y=\"0\" width=\"800\" height=\"600\"/><modelspace factor=\"1\">"
      + "<mapping>1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1</mapping><grid>38 0 0 0 0 38 0 0 0 0 38 0 0 0 0 1</grid>"
      + "</modelspace></skit>" ).getBytes( StandardCharsets.UTF_8 );
    DataOutputStream output = new DataOutputStream( m_socket.getOutputStream() );
    // writeInt puts a 4-byte big-endian length in front of the UTF-8 bytes. This framing is
    // written by hand here, since DummyClient is not used for this message.
    output.writeInt( xml.length );
    output.write( xml );
    output.flush();
    try {
      m_server.receiveInfo( ViewportInfo.create(), ModelSpaceInfo.create() );
      throw new AssertionError( "factor 1 was accepted" );
    } catch ( IOException _expected ) {
      assertTrue( _expected.getCause() instanceof IllegalArgumentException );
    }
  }

  /** A shape holding _primitive as its only primitive. */
  static Shape shape( PrimitiveCurve _primitive )
  {
    // A straight three-point spline along x, timed at 0.1 s steps, is cut into fragments and the
    // first is kept. The shape maps that one fragment to _primitive, and the first test expects
    // the primitive types it sent back in the reply.
    Fragment fragment = FuzzyFragmentation.create( Math.PI / 2, 1.0 ).createFragment( SplineCurve.create( new Point[] {
      Point.createXYZT( 0, 0, 0, 0 ), Point.createXYZT( 10, 0, 0, 0.1 ), Point.createXYZT( 20, 0, 0, 0.2 ) } ) )[0];
    return Shape.create( Collections.singletonList( fragment ), Collections.singletonMap( fragment, _primitive ),
      Collections.emptyMap(), Collections.emptyMap() );
  }

  /** Runs the client, which prints the reply, and returns what it printed. */
  private String reply()
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush is on, so everything the client prints reaches the buffer before it is read.
    System.setOut( new PrintStream( printed, true ) );
    try {
      m_client.run();
    } finally {
      // Restoring System.out in finally keeps later output going to the console even when run
      // throws.
      System.setOut( out );
    }
    return printed.toString( StandardCharsets.UTF_8 );
  }

  private ServerSocket m_listener;
  private Socket m_socket;
  private XMLServer m_server;
  private DummyClient m_client;
}
