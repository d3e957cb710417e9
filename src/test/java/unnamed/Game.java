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

   /** Puts the party on x, y of the current map. */
   static void place(int x, int y) throws InterruptedException {
      GameWorld world = GameContext.world;
      world.player.posX = world.player.prevX = x;
      world.player.posY = world.player.prevY = y;
      for (int i = 1; i < world.members.length; ++i) {
         world.members[i].bindTo(world.player);
      }
      frames(2);
   }

   /** Whether a box holds the game: the hero does not walk while it is open. */
   static boolean boxOpen() throws InterruptedException {
      Sprite player = GameContext.world.player;
      int x = player.posX;
      hold(dir(Canvas.RIGHT), 3);
      boolean open = player.posX == x;
      player.posX = x;
      return open;
   }
}
