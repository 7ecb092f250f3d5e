/*
 * Runs a single-instance desktop overlay. A loopback server socket accepts one connection at a
 * time and reads viewport and model-space data through XMLServer on the main thread. It then hands
 * that data to the Swing event thread, which builds a SKITPanel inside an undecorated,
 * always-on-top frame sized to the viewport. A tray icon offers OPEN, which connects a DummyClient
 * to the same port so the program can feed itself, and EXIT. All Swing work is queued with
 * invokeLater, and that queue runs in order, so the frame setup runs before any connection's panel
 * is shown.
 */
package jp.garbevo.skit;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Main
{
  public static void main( String[] _args )
  {
    SKITLogger.configure();
    // The one frame is shared by every connection handler; each successful connection adds its
    // panel to it.
    final JFrame frame = new JFrame( "SKIT" );

    // setUndecorated is only allowed while the frame is not displayable, which holds because this
    // task is queued before any setVisible call.
    SwingUtilities.invokeLater( new Runnable() {

      @Override
      public void run()
      {
        frame.setUndecorated( true );
        frame.setAlwaysOnTop( true );
        frame.setFocusable( false );
      }

    } );

    ServerSocket server = null;
    try {
      // A second instance fails here because the port is taken, logs, and exits with status 1.
      // Only the loopback interface is bound, so only clients on this machine can connect.
      server = new ServerSocket( SKIT_PORT_NUM, 50, InetAddress.getLoopbackAddress() );
    } catch ( IOException _ex ) {
      Logger.getLogger( Main.class.getName() ).log( Level.SEVERE, null, _ex );
      System.exit( 1 );
    }

    createTaskTray();

    // Runs forever on the main thread; an I/O failure on one connection is logged, its socket is
    // closed, and the loop keeps accepting.
    while ( true ) {

      Socket socket = null;
      try {
        socket = server.accept();
        // receiveInfo runs on the main thread, so the next accept waits until this client's
        // exchange finishes; vi and mi are read on the event thread only after it returns.
        final XMLServer xmlServer = XMLServer.create( socket );
        final ViewportInfo vi = ViewportInfo.create();
        final ModelSpaceInfo mi = ModelSpaceInfo.create();
        xmlServer.receiveInfo( vi, mi );

        SwingUtilities.invokeLater( new Runnable() {

          @Override
          public void run()
          {
            SKITPanel panel;
            try {
              panel = SKITPanel.create( PPI, xmlServer, mi, vi );

              panel.setFocusable( true );
              panel.requestFocusInWindow();
              frame.add( panel );

              frame.setBounds( vi.X(), vi.Y(), vi.width(), vi.height() );
              frame.pack();
              frame.setVisible( true );
            } catch ( AWTException _ex ) {
              // If the panel cannot be built, the frame is hidden and emptied and the connection
              // is closed; a failure to close is ignored because the original error is already
              // logged.
              frame.setVisible( false );
              frame.getContentPane().removeAll();
              Logger.getLogger( Main.class.getName() ).log( Level.SEVERE, null, _ex );
              try {
                xmlServer.close();
              } catch ( IOException _ignore ) {
                ;
              }
            }
          }

        } );
      } catch ( IOException _ex ) {
        Logger.getLogger( Main.class.getName() ).log( Level.SEVERE, null, _ex );
        // socket stays null when accept itself threw, leaving nothing to close.
        if ( socket != null ) {
          try {
            socket.close();
          } catch ( IOException _ignore ) {
            ;
          }
        }
      }
    }
  }

  private static void createTaskTray()
  {
    SwingUtilities.invokeLater( new Runnable() {

      @Override
      public void run()
      {
        SystemTray tray = SystemTray.getSystemTray();

        PopupMenu popup = new PopupMenu();

        MenuItem openMenu = new MenuItem( "OPEN" );
        openMenu.addActionListener( new ActionListener() {

          @Override
          public void actionPerformed( ActionEvent _event )
          {
            Socket socket = null;
            try {
              // Connects back to this program's own listener, so the accept loop serves this
              // client like any external one.
              socket = new Socket( "localhost", SKIT_PORT_NUM );
              DummyClient client = new DummyClient( socket );
              // Pixels per GRID_SIZE centimetres, using 2.54 cm per inch; at 96 PPI this is 96 *
              // 1.0 / 2.54 ≈ 37.8 pixels.
              double gridSize = PPI * GRID_SIZE / 2.54;
              client.sendDummyInfo( gridSize );

              // sendDummyInfo has already run synchronously; the rest of the client runs on its
              // own thread so the event thread is not held up.
              new Thread( client ).start();
            } catch ( IOException _ex ) {
              Logger.getLogger( Main.class.getName() ).log( Level.SEVERE, null, _ex );
              if ( socket != null ) {
                try {
                  socket.close();
                } catch ( IOException _ignore ) {
                  ;
                }
              }
            }
          }

        } );

        MenuItem exitMenu = new MenuItem( "EXIT" );
        exitMenu.addActionListener( new ActionListener() {

          @Override
          public void actionPerformed( ActionEvent _event )
          {
            // Ends the whole JVM, which also stops the endless accept loop on the main thread.
            System.exit( 0 );
          }

        } );

        popup.add( openMenu );
        popup.add( exitMenu );

        // class path resources always use '/' as separator
        Image image = new ImageIcon( ClassLoader
          .getSystemClassLoader()
          .getResource( "images/favicon.png" )
        ).getImage();

        TrayIcon icon = new TrayIcon( image, "SKIT", popup );
        icon.setImageAutoSize( true );

        try {
          // If the tray refuses the icon, only a stack trace is printed and the server keeps
          // running without a tray menu.
          tray.add( icon );
        } catch ( AWTException _e ) {
          _e.printStackTrace();
        }
      }

    } );
  }

  /**
   * Fixed TCP port shared by the listener and the OPEN menu's client.
   */
  private final static int SKIT_PORT_NUM = 4910;
  /**
   * Screen resolution in dots per inch, read once when the class loads.
   */
  private static final double PPI = Toolkit.getDefaultToolkit().getScreenResolution();
  private final static double GRID_SIZE = 1.0; // cm
}
