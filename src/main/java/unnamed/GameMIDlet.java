/*
 * Creates the game canvas on the first start, shows it and runs its loop on a thread of its own;
 * instance lets other code reach the app's properties.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
   public static GameMIDlet instance;
   private GameCore core;

   public GameMIDlet() {
      instance = this;
   }

   protected void startApp() {
      // startApp can run again after a pause, and this check keeps one canvas and one thread.
      if (this.core == null) {
         this.core = new GameCore();
         Display.getDisplay(this).setCurrent(this.core);
         new Thread(this.core).start();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }
}
