package unnamed;

import javax.microedition.lcdui.Graphics;

/** The screen's size, the soft-key bar and the map view. */
public class Screen {
   public static final int WIDTH = 360;
   public static final int HEIGHT = 640;
   /** Height of the soft-key bar at the bottom. */
   public static final int BAR = 30;
   /** Soft-key labels by the codes of MenuHelper.sendCommand. */
   private static final String[] LABELS = new String[]{"确定", "取消", "返回", "菜单", "点播"};

   /** Draws the soft-key bar: label code left and right, -1 for none. */
   public static void drawSoftKeys(Graphics g, int left, int right) {
      g.setFont(GameCore.font);
      g.setColor(0x202020);
      g.fillRect(0, HEIGHT - BAR, WIDTH, BAR);
      g.setColor(0xFFFFFF);
      if (left >= 0) {
         g.drawString(LABELS[left], 6, HEIGHT - 4, 36);
      }
      if (right >= 0) {
         g.drawString(LABELS[right], WIDTH - 6, HEIGHT - 4, 40);
      }
   }

   /** Code -2 first draws the menu frame, then the soft keys. */
   public static void drawSoftKeys(Graphics g, int frame, int left, int right) {
      if (frame == -2) {
         g.setColor(0x3A2A1A);
         g.fillRect(0, 0, WIDTH, HEIGHT);
         g.setColor(MenuHelper.getBackgroundColor());
         g.drawRect(4, 4, WIDTH - 9, HEIGHT - BAR - 9);
      }
      drawSoftKeys(g, left, right);
   }

   /** Draws the current map with the soft-key bar of the map (the system menu). */
   public static void render(Graphics g) {
      GameContext.world.draw(g);
      drawSoftKeys(g, 3, -1);
   }
}
