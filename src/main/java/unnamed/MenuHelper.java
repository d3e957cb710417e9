/*
 * Supplies the layout, colour, font, text and settings values that PurchaseMessage and
 * PurchaseMessageB return from their overridden callbacks. Some values come from GameCore,
 * GameContext, GameUtil, Screen and Ui, and the rest are fixed numbers. Every member is static and
 * the class keeps no state of its own, so the methods can be called in any order. Only sendCommand
 * and showMenuFrame call Screen.drawSoftKeys, and both use the shared GameContext.screenGraphics.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuHelper {
   /** Soft-key codes of sendCommand. */
   public static final int ACTION_NONE = 0;
   public static final int ACTION_CANCEL = 1;
   public static final int ACTION_CONFIRM = 2;
   public static final int ACTION_ALT = 3;
   public static final int ACTION_EXTRA = 4;

   public static void sendCommand(String leftLabel, String rightLabel) {
      // The comparisons use == (identity), so they only match interned literals, such as those
      // returned by ba(). Null or the empty literal gives -1. Any other left label gives ACTION_NONE,
      // and any right label except "取消" gives ACTION_CONFIRM.
      int leftKey = leftLabel != null && leftLabel != "" ? (leftLabel == "点播" ? ACTION_EXTRA : ACTION_NONE) : -1;
      int rightKey = rightLabel != null && rightLabel != "" ? (rightLabel == "取消" ? ACTION_CANCEL : ACTION_CONFIRM) : -1;
      // Either key can reach drawSoftKeys as -1. For example, a null left label with the literal
      // "取消" on the right passes -1 and ACTION_CANCEL (1).
      Screen.drawSoftKeys(GameContext.screenGraphics, leftKey, rightKey);
   }

   public static String[] splitText(String text, char separator) {
      return GameUtil.splitTextByChar(text, separator, 0, false);
   }

   public static String[] splitTextAt(String text, char separator, int limit) {
      return GameUtil.splitText(text, separator, limit);
   }

   public static boolean isFlagSet(int flag) {
      return GameCore.isFlagSet(flag);
   }

   public static int getZero() {
      return 0;
   }

   /**
    * Background, text and highlight colours all return this same value, so give one its own
    * literal if they must differ.
    */
   public static int getBackgroundColor() {
      return 16041818;
   }

   public static int getTextColor() {
      return 16041818;
   }

   public static int getHighlightColor() {
      return 16041818;
   }

   /**
    * The height is a fixed number, while the width is read from Screen.WIDTH.
    */
   public static int getScreenHeight() {
      return 208;
   }

   public static int getScreenWidth() {
      return Screen.WIDTH;
   }

   public static Graphics getScreenGraphics() {
      return GameContext.screenGraphics;
   }

   public static int getFontSize() {
      return GameCore.fontSize;
   }

   public static Font getFont() {
      return GameCore.font;
   }

   public static boolean isSoundOn() {
      return GameCore.checkSound(true);
   }

   public static boolean isVibrationOn() {
      return GameCore.isVibrationOn();
   }

   public static boolean isMusicOn() {
      return GameCore.isMusicOn();
   }

   public static boolean isDebug() {
      return false;
   }

   public static int getFrameRate() {
      return 1;
   }

   public static int getLineSpacing() {
      return 16;
   }

   public static int getItemHeight() {
      return 64;
   }

   public static int getPadding() {
      return 4;
   }

   public static String getDeviceModel() {
      return "NokiaN73";
   }

   public static int getMenuTop() {
      return 85;
   }

   /**
    * Adds the two fixed values, 85 + 185 = 270, so editing either getter also moves the bottom.
    */
   public static int getMenuBottom() {
      return getMenuTop() + getMenuHeightOffset();
   }

   public static int getMenuWidth() {
      // This is always 12 less than Ui.WIDTH.
      return Ui.WIDTH - 12;
   }

   public static int getMenuHeightOffset() {
      return 185;
   }

   public static int getMenuLeft() {
      return Ui.LEFT;
   }

   public static boolean isPaused() {
      return false;
   }

   public static void showMenuFrame() {
      // Uses the three-argument form of Screen.drawSoftKeys with fixed codes, not the two key
      // codes that sendCommand derives from labels.
      Screen.drawSoftKeys(GameContext.screenGraphics, -2, -1, -1);
   }

   public static int getMinimumLevel() {
      return 0;
   }

   /**
    * Ignores its argument and does nothing, so the di callbacks of both purchase adapters have no
    * effect.
    */
   public static void drawEmpty(int[] values) {
   }

   public static void setFullScreenMode(boolean fullScreen) {
      GameContext.display.setFullScreenMode(fullScreen);
   }
}
