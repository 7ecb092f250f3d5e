/*
 * Stand-in for the multi-touch device server, which is hardware these machines lack. It accepts
 * SKIT's connection, prints the id byte SKIT sends, and replays the touch events of a script in the
 * format MultiTouchDeviceClient reads: an unsigned byte type (0 pressed, 1 released, 2 moved), an
 * unsigned byte finger id, three big-endian doubles x, y, z in screen pixels and a big-endian long
 * time in ms. It computes nothing for SKIT. Each new connection (SKIT session) replays the script.
 *
 *   java stubs/MultiTouchDevice.java PORT SCRIPT
 *
 * Script lines (blank lines and lines starting with # are skipped):
 *   press FINGER X Y [Z]      move FINGER X Y [Z]      release FINGER X Y [Z]      sleep MS
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class MultiTouchDevice
{
  public static void main( String[] _args ) throws IOException, InterruptedException
  {
    List<String> script = Files.readAllLines( Paths.get( _args[1] ) );
    try ( ServerSocket server = new ServerSocket( Integer.parseInt( _args[0] ), 1, InetAddress.getLoopbackAddress() ) ) {
      System.out.println( "multi-touch stand-in listening on port " + server.getLocalPort() );
      while ( true ) {
        try ( Socket socket = server.accept() ) {
          System.out.println( "connected, id " + socket.getInputStream().read() );
          play( script, new DataOutputStream( socket.getOutputStream() ) );
          // Keeps the connection until SKIT closes it at the end of its session.
          while ( socket.getInputStream().read() >= 0 ) {
          }
          System.out.println( "disconnected" );
        } catch ( IOException _ex ) {
          System.out.println( "connection lost: " + _ex );
        }
      }
    }
  }

  private static void play( List<String> _script, DataOutputStream _out ) throws IOException, InterruptedException
  {
    for ( String line : _script ) {
      String[] words = line.trim().split( "\\s+" );
      if ( words[0].isEmpty() || words[0].startsWith( "#" ) ) {
        continue;
      }
      if ( words[0].equals( "sleep" ) ) {
        Thread.sleep( Long.parseLong( words[1] ) );
        continue;
      }
      _out.writeByte( List.of( "press", "release", "move" ).indexOf( words[0] ) );
      _out.writeByte( Integer.parseInt( words[1] ) );
      _out.writeDouble( Double.parseDouble( words[2] ) );
      _out.writeDouble( Double.parseDouble( words[3] ) );
      _out.writeDouble( words.length > 4 ? Double.parseDouble( words[4] ) : 0.0 );
      _out.writeLong( System.currentTimeMillis() );
      _out.flush();
    }
  }
}
