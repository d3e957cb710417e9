/*
 * Stand-in for the platform helper that opened a resource of the MIDlet's jar. Callers pass
 * String.class, whose loader cannot see the game's files, so the game's own class loader is used.
 */
package javax.microedition.enhance;

import java.io.InputStream;

public class MIDPHelper {
   public static InputStream b(Class caller, String path) {
      return MIDPHelper.class.getResourceAsStream(path);
   }
}
