package jp.garbevo.skit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * SKIT's end of one client connection. A message is one UTF-8 XML document preceded by its byte
 * length as a 4-byte big-endian int: the client sends its viewport and model space, SKIT replies
 * with the shapes as cubic Bezier pieces in model coordinates. A send or close after close throws
 * IllegalStateException.
 */
public class XMLServer
{
  public static XMLServer create( Socket _socket ) throws IOException
  {
    return new XMLServer( _socket );
  }

  /**
   * Reads the client's first message into _vi and _mi: the viewport position and size, the
   * view-to-model mapping, the grid-space matrix and the derivational scale factor. A missing
   * part, or a value that does not parse or that _vi or _mi rejects, throws IOException.
   */
  public void receiveInfo( ViewportInfo _vi, ModelSpaceInfo _mi ) throws IOException
  {
    // Blocks until one whole message has arrived.
    Element root = receive( m_input ).getDocumentElement();
    try {
      // A missing element is null and a missing attribute "", so both end in an exception caught
      // below.
      Element viewport = child( root, "viewport" );
      _vi.setX( Integer.parseInt( viewport.getAttribute( "x" ) ) );
      _vi.setY( Integer.parseInt( viewport.getAttribute( "y" ) ) );
      _vi.setWidth( Integer.parseInt( viewport.getAttribute( "width" ) ) );
      _vi.setHeight( Integer.parseInt( viewport.getAttribute( "height" ) ) );

      Element modelSpace = child( root, "modelspace" );
      _mi.setMappingMatrix( parseMatrix( child( modelSpace, "mapping" ).getTextContent() ) );
      _mi.setGridSpaceMatrix( parseMatrix( child( modelSpace, "grid" ).getTextContent() ) );
      _mi.setDerivatinalScaleFactor( Integer.parseInt( modelSpace.getAttribute( "factor" ) ) );
    } catch ( IllegalArgumentException | NullPointerException | IndexOutOfBoundsException _ex ) {
      throw new IOException( _ex );
    }
  }

  /**
   * Sends one shape element per shape, one primitive element per primitive (typed by its class
   * name), and one bezier element of 12 numbers per cubic piece.
   */
  public void sendGraphicPrimitiveInfo( List<Shape> _shapes ) throws IOException
  {
    Document doc = createDocument();
    Element shapes = add( doc, "shapes" );
    for ( Shape s : _shapes ) {
      Element shape = add( shapes, "shape" );
      for ( PrimitiveCurve p : s.primitives() ) {
        Element primitive = add( shape, "primitive" );
        // The simple class name, without package.
        primitive.setAttribute( "type", p.getClass().getSimpleName() );
        // Four control points of three numbers each give the 12 numbers.
        for ( BezierCurve b : p.convert() ) {
          StringBuilder numbers = new StringBuilder();
          for ( Point c : b.controlPoints() ) {
            numbers.append( ' ' ).append( c.x() ).append( ' ' ).append( c.y() ).append( ' ' ).append( c.z() );
          }
          // substring(1) drops the leading space.
          add( primitive, "bezier" ).setTextContent( numbers.substring( 1 ) );
        }
      }
    }
    send( doc );
  }

  /** Sends {@code <shapes/>}; an I/O failure is logged. */
  public void sendEmptyXMLData()
  {
    Document doc = createDocument();
    add( doc, "shapes" );
    try {
      send( doc );
    } catch ( IOException _ex ) {
      // Logged, not thrown, so the caller cannot tell a send failed; a closed server still throws
      // IllegalStateException.
      Logger.getLogger( XMLServer.class.getName() ).log( Level.SEVERE, null, _ex );
    }
  }

  public void close() throws IOException
  {
    // A second close throws.
    checkOpen();
    m_socket.close();
  }

  static Document createDocument()
  {
    try {
      // newDefaultInstance uses the platform's built-in implementation, ignoring any configured
      // factory.
      return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
    } catch ( ParserConfigurationException _ex ) {
      throw new IllegalStateException( _ex );
    }
  }

  /** Appends a new element named _name to _parent (a Document or an Element) and returns it. */
  static Element add( Node _parent, String _name )
  {
    // A Document has no owner document, so it is used directly.
    Document doc = _parent instanceof Document ? ( Document ) _parent : _parent.getOwnerDocument();
    return ( Element ) _parent.appendChild( doc.createElement( _name ) );
  }

  /** Writes _doc as UTF-8 preceded by its byte length. */
  static void write( DataOutputStream _output, Document _doc ) throws IOException
  {
    // Buffered first, because the prefix is the byte count and must be written before the bytes.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      TransformerFactory.newDefaultInstance().newTransformer()
        .transform( new DOMSource( _doc ), new StreamResult( bytes ) );
    } catch ( TransformerException _ex ) {
      throw new IOException( _ex );
    }
    // The length counts bytes, not characters, written big-endian by writeInt.
    _output.writeInt( bytes.size() );
    bytes.writeTo( _output );
    _output.flush();
  }

  /** Reads one length-prefixed message as raw bytes. */
  static byte[] read( DataInputStream _input ) throws IOException
  {
    byte[] bytes = new byte[_input.readInt()];
    // A stream that ends before the count is reached throws EOFException.
    _input.readFully( bytes );
    return bytes;
  }

  private static Document receive( DataInputStream _input ) throws IOException
  {
    try {
      // Parsed from bytes so the encoding named in the XML declaration applies.
      return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
        .parse( new ByteArrayInputStream( read( _input ) ) );
    } catch ( ParserConfigurationException | SAXException _ex ) {
      throw new IOException( _ex );
    }
  }

  private static Element child( Element _parent, String _name )
  {
    // Searches all descendants, not only children, and returns the first in document order, or
    // null when there is none.
    return ( Element ) _parent.getElementsByTagName( _name ).item( 0 );
  }

  /** Parses 16 numbers, row-major, separated by white space. */
  private static TransformMatrix parseMatrix( String _text )
  {
    // trim keeps leading white space from making an empty first number; fewer than 16 throws
    // IndexOutOfBoundsException, more are ignored.
    String[] numbers = _text.trim().split( "\\s+" );
    double[][] elements = new double[4][4];
    for ( int i = 0; i < 16; i++ ) {
      // i = 7 fills row 1, column 3.
      elements[i / 4][i % 4] = Double.parseDouble( numbers[i] );
    }
    return TransformMatrix.create( elements );
  }

  private void send( Document _doc ) throws IOException
  {
    checkOpen();
    write( m_output, _doc );
  }

  private void checkOpen()
  {
    // isClosed turns true only after a local close, not when the client disconnects.
    if ( m_socket.isClosed() ) {
      throw new IllegalStateException( "The server is closed." );
    }
  }

  private XMLServer( Socket _socket ) throws IOException
  {
    m_socket = _socket;
    // Made once, so every message on this connection uses the same streams.
    m_input = new DataInputStream( _socket.getInputStream() );
    m_output = new DataOutputStream( _socket.getOutputStream() );
  }

  private final Socket m_socket;
  private final DataInputStream m_input;
  private final DataOutputStream m_output;
}
