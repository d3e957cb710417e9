package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas and the game's thread. Key bits: 1 up, 4 right, 16 down, 64 left, 256
 * confirm, 32 story hint (A), 8 kite (B), 2 job switch (C), 4096 left soft key, 8192 right soft
 * key.
 */
public class GameCore extends GameCanvas implements Runnable {
   /** Time of one frame in milliseconds. */
   public static final int FRAME_MS = 70;
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static int fontSize = font.getHeight();
   public static boolean rgbImageSupported = true;
   public static boolean musicDisabled;
   public static long lastInputTime;
   /** Keys down now, keys pressed since the last frame, keys pressed in this frame. */
   private static int held;
   private static int fresh;
   private static int pressed;

   public GameCore() {
      super(false);
      this.setFullScreenMode(true);
      GameContext.display = this;
      GameContext.screenGraphics = this.getGraphics();
   }

   public void run() {
      try {
         GameContext.init();
         while (true) {
            updateInput();
            GameContext.world.frame();
            GameContext.checkPosition();
            Screen.render(GameContext.screenGraphics);
            Ui.flushFrame();
         }
      } catch (Throwable t) {
         GameUtil.showErrorAndHalt("出错了", t);
         GameMIDlet.instance.notifyDestroyed();
      }
   }

   private int bit(int keyCode) {
      if (keyCode == -6) {
         return 4096;
      }
      if (keyCode == -7) {
         return 8192;
      }
      switch (this.getGameAction(keyCode)) {
         case UP:
            return 1;
         case RIGHT:
            return 4;
         case DOWN:
            return 16;
         case LEFT:
            return 64;
         case FIRE:
            return 256;
         case GAME_A:
            return 32;
         case GAME_B:
            return 8;
         case GAME_C:
            return 2;
         default:
            return 0;
      }
   }

   protected void keyPressed(int keyCode) {
      int bit = this.bit(keyCode);
      held |= bit;
      fresh |= bit;
   }

   protected void keyReleased(int keyCode) {
      held &= ~this.bit(keyCode);
   }

   /** Takes the keys pressed since the last call as this frame's. */
   public static void updateInput() {
      pressed = fresh;
      fresh = 0;
      if (pressed != 0) {
         lastInputTime = System.currentTimeMillis();
      }
   }

   public static boolean isPressed(int bit) {
      return (pressed & bit) != 0;
   }

   public static boolean isHeld(int bit) {
      return (held & bit) != 0;
   }

   public static boolean isConfirmed() {
      return isPressed(256);
   }

   public static void clearKeys() {
      pressed = 0;
      fresh = 0;
      held = 0;
   }

   public static void onFrameStart() {
      updateInput();
   }

   public static void onFrameEnd() {
      GameUtil.frameCount++;
   }

   public void flush() {
      this.flushGraphics();
   }

   /** Whether the feature is owned: 2 the job switch (with the kite), 11 lock picking. */
   public static boolean isFlagSet(int feature) {
      return feature == 2 ? GameContext.jobSwitchUnlocked : feature == 11 && GameContext.canPickLocks;
   }

   public static boolean isMusicOn() {
      return Ui.settingsValues[0] == 1 && !musicDisabled;
   }

   /** Whether sound is switched on; with device also whether the device can play it. */
   public static boolean checkSound(boolean device) {
      return Ui.settingsValues[1] == 1 && !(device && musicDisabled);
   }

   public static boolean isVibrationOn() {
      return Ui.settingsValues[2] == 1;
   }
}
