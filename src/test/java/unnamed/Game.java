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

   /** Whether a message box holds the game. */
   static boolean boxOpen() throws InterruptedException {
      frames(2);
      return waitingIn().equals("showMessage");
   }

   private static Thread gameThread() {
      for (Thread t : Thread.getAllStackTraces().keySet()) {
         for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().equals("unnamed.GameCore") && e.getMethodName().equals("run")) {
               return t;
            }
         }
      }
      return null;
   }

   /**
    * The innermost method of Ui or BattleBase the game thread waits in for keys, or "". It waits
    * once it sleeps between its frames: the keys are cleared before that.
    */
   static String waitingIn() {
      Thread thread = gameThread();
      StackTraceElement[] stack = thread == null ? new StackTraceElement[0] : thread.getStackTrace();
      if (!java.util.Arrays.toString(stack).contains("flushFrame")) {
         return "";
      }
      for (StackTraceElement e : stack) {
         String m = e.getMethodName();
         if (m.equals("choose") || m.equals("confirm") || m.equals("showMessage") || m.equals("pickTargets")) {
            return m;
         }
      }
      return "";
   }

   /** The game thread's stack as text; empty once the thread has ended. */
   static String stack() {
      Thread thread = gameThread();
      return thread == null ? "" : java.util.Arrays.toString(thread.getStackTrace());
   }

   /** Waits until the game runs the map and nothing else. */
   static void waitIdle() throws Exception {
      waitFor(() -> {
         Thread thread = gameThread();
         for (StackTraceElement e : thread.getStackTrace()) {
            String c = e.getClassName();
            String m = e.getMethodName();
            if ((c.startsWith("unnamed.") || c.startsWith("com.x6game")) && !m.equals("run") && !m.equals("flushFrame") && !m.equals("sleep")) {
               return false;
            }
         }
         return true;
      });
   }

   /** Waits until the game waits in method, then presses the key. */
   static void answer(String method, int keyCode) throws InterruptedException {
      for (int i = 0; i < 600 && !waitingIn().equals(method); ++i) {
         Thread.sleep(20);
      }
      if (!waitingIn().equals(method)) {
         throw new AssertionError("the game does not wait in " + method + " but in '" + waitingIn() + "'");
      }
      press(keyCode);
   }

   static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
      for (int i = 0; i < 1500 && !condition.call(); ++i) {
         Thread.sleep(20);
      }
      if (!condition.call()) {
         Thread thread = gameThread();
         throw new AssertionError("timed out; the game is at " + (thread == null ? "its end" : java.util.Arrays.toString(thread.getStackTrace())));
      }
   }

   /** Plays the battle to its end and closes the boxes after it; offers are answered with offerKey. */
   static void playBattle(int offerKey) throws Exception {
      playBattle(offerKey, () -> false);
   }

   /** Plays the battle as playBattle does until stop holds. */
   static void playBattle(int offerKey, java.util.concurrent.Callable<Boolean> stop) throws Exception {
      waitFor(() -> Battle.battle != null);
      for (int i = 0; i < 3000 && !stop.call() && (Battle.battle != null || waitingIn().length() > 0); ++i) {
         String in = waitingIn();
         if (in.equals("confirm")) {
            press(offerKey);
         } else if (in.length() > 0) {
            press(fire());
         } else {
            Thread.sleep(20);
         }
      }
   }
}
