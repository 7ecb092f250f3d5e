/*
 * JNI bridge to a native recognizer. Loading the class runs the static block, which picks a native
 * library by operating system and loads it; retrunWord is then served by that library and returns
 * a Word holding a label and a score.
 */
package jp.garbevo.jflib;

import java.io.File;

public class Zinnia {

   public static Zinnia create() {
     return new Zinnia();
   }

   /**
    * Implemented by the loaded native library; GestureRecognizer passes the same pad size as
    * _width and _height and treats a null return as failure.
    */
   public native Word retrunWord(final int _width,
                                   final int _height,
                                   final int[] _strokeData,
                                   final String _modelFilePath);

   /**
    * No public constructor and only final fields, so a Word cannot be changed once made; the only
    * non-native caller that could build one is Zinnia itself.
    */
   public static class Word {
     public String value() {
       return m_value;
     }

     public double score() {
       return m_score;
     }

     private Word(final String _value, final double _score) {
       m_value = _value;
       m_score = _score;
     }

     private final String m_value;
     private final double m_score;
   }

   private enum OS {
     Windows,
     Linux,
     Mac
   }

   private Zinnia() {}

   static {
    final File path = new File(System.getProperty("user.home") + File.separator + ".garbevo" + File.separator + "lib");
    // Only the first word of os.name is used, e.g. "Windows 10" becomes "Windows" and "Mac OS X"
    // becomes "Mac", and it must equal an OS constant exactly.
    final String osName = System.getProperty("os.name").split(" ")[0];

    switch (OS.valueOf(osName)) {
      case Linux:
        System.load(path + File.separator + "libadapter.so");
        break;
      // The Mac library comes from a fixed absolute directory, not from the user's home like the
      // other two.
      case Mac:
        System.load("/Library/SKIT/lib" + File.separator + "libadapter.dylib");
        break;
      case Windows:
        System.load(path + File.separator + "libadapter.dll");
        break;
      default:
        System.out.println("Unsupported OS");
    }
   }
}
