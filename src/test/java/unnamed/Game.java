package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/** Starts the game once per test JVM in headless MicroEmulator and plays it with keys. */
final class Game {
   private static boolean started;

   static synchronized void start() throws Exception {
      if (!started) {
         started = true;
         Headless.main(new String[]{"--appclassloader", "system", "unnamed.GameMIDlet", "--propertiesjad", "game.jad"});
      }
      for (int i = 0; i < 200 && (GameContext.world == null || GameContext.save == null); ++i) {
         Thread.sleep(50);
      }
      frames(3);
   }

   static void frames(int n) throws InterruptedException {
      Thread.sleep(n * (GameCore.FRAME_MS + 15L));
   }

   /** Holds the key for n frames. */
   static void hold(int keyCode, int n) throws InterruptedException {
      GameContext.display.keyPressed(keyCode);
      frames(n);
      GameContext.display.keyReleased(keyCode);
      frames(2);
   }

   static void press(int keyCode) throws InterruptedException {
      hold(keyCode, 1);
   }

   static int fire() {
      return GameContext.display.getKeyCode(Canvas.FIRE);
   }

   static int dir(int gameAction) {
      return GameContext.display.getKeyCode(gameAction);
   }

   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;
}
