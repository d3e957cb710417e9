package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Boxes, menus and the battle screen. */
public class Ui {
   public static final int WIDTH = 320;
   public static final int LEFT = 20;
   /** Music, sound and vibration switches, 1 for on. */
   public static int[] settingsValues = new int[]{1, 1, 1};
   /** When set, the next box to close clears the keys. */
   public static boolean clearOnExit;
   /** Palette variant of the battle background (GameUtil.loadImageByType). */
   public static int battleTheme;
   public static int lastTheme;
   private static String footer;
   private static int flashFrames;
   private static int flashColor;
   private static int fadeFrames;
   private static boolean fadeBack;
   private static boolean fadeFront;
   private static boolean fadeDisabled;
   private static Image background;
   /** Background index * 16 + theme of the image loaded, -1 before the first. */
   private static int backgroundKey = -1;

   public static void flushFrame() {
      GameContext.display.flush();
      GameContext.sleep(GameCore.FRAME_MS);
   }

   /** Draws frames frames of the battle. */
   public static void waitFrames(int frames) {
      for (int i = 0; i < frames; ++i) {
         drawBattle(GameContext.screenGraphics);
         flushFrame();
      }
   }

   public static void setFooter(String text) {
      footer = text;
   }

   public static void startFlash(int times, int color) {
      flashFrames = times * 2;
      flashColor = color;
   }

   /** Dims the background, the whole scene, or both, for a few frames. */
   public static void startFade(boolean back, boolean front) {
      fadeBack = back;
      fadeFront = front;
      fadeFrames = 10;
   }

   public static void setFadeDisabled(boolean disabled) {
      fadeDisabled = disabled;
   }

   /** A damage number or a dodge; a critical one is yellow. */
   public static void drawHitText(Graphics g, String text, int x, int y, boolean normal) {
      g.setFont(GameCore.font);
      g.setColor(normal ? 0xFFFFFF : 0xFFFF00);
      g.drawString(text, x, y, 17);
   }

   private static void dim(Graphics g, int height) {
      if (fadeFrames > 0 && !fadeDisabled) {
         g.setColor(0);
         for (int y = 0; y < height; y += 2) {
            g.fillRect(0, y, Screen.WIDTH, 1);
         }
      }
   }

   /** The background in the battle theme, the units, the party's state, footer, flash and fade. */
   public static void drawBattle(Graphics g) {
      int key = GameContext.backgroundIndex * 16 + battleTheme;
      if (key != backgroundKey) {
         try {
            background = GameUtil.loadImageByType(battleTheme, GameContext.backgrounds[GameContext.backgroundIndex]);
            backgroundKey = key;
         } catch (IOException e) {
            GameContext.logError("background", e);
         }
      }
      g.setClip(0, 0, Screen.WIDTH, Screen.HEIGHT);
      g.drawImage(background, 0, 0, 20);
      if (fadeBack) {
         dim(g, Screen.HEIGHT);
      }
      BattleBase[] sides = new BattleBase[]{Battle.battle.enemies, Battle.battle.party};
      for (int s = 0; s < 2; ++s) {
         for (int i = 0; i < sides[s].members.length; ++i) {
            sides[s].members[i].draw(g);
         }
      }
      if (fadeFront) {
         dim(g, Screen.HEIGHT);
      }
      --fadeFrames;
      g.setFont(GameCore.font);
      Party party = Battle.battle.party;
      int top = Screen.HEIGHT - Screen.BAR - 24 * party.memberCount;
      g.setColor(0x101030);
      g.fillRect(0, top - 4, Screen.WIDTH, Screen.HEIGHT - top + 4);
      g.setColor(0xFFFFFF);
      for (int i = 0; i < party.memberCount; ++i) {
         PartyUnit unit = party.members[i];
         g.drawString(unit.name + " 生命" + unit.hp + "/" + unit.maxHp + " 精气" + unit.mp + " 怒气" + unit.rage, 8, top + 24 * i, 20);
      }
      if (footer != null) {
         g.drawString(footer, Screen.WIDTH / 2, 8, 17);
      }
      if (flashFrames > 0) {
         if (flashFrames-- % 2 == 0) {
            g.setColor(flashColor);
            g.fillRect(0, 0, Screen.WIDTH, Screen.HEIGHT);
         }
      }
   }

   private static int drawBox(Graphics g, String[] lines, int style) {
      int lineHeight = GameCore.fontSize + 4;
      int height = lines.length * lineHeight + 16;
      int top = style == 1 ? Screen.HEIGHT - Screen.BAR - height - 8 : style == 3 ? 40 : (Screen.HEIGHT - height) / 2;
      g.setColor(0x1A1A40);
      g.fillRect(LEFT, top, WIDTH, height);
      g.setColor(MenuHelper.getTextColor());
      g.drawRect(LEFT, top, WIDTH, height);
      g.setFont(GameCore.font);
      g.setColor(0xFFFFFF);
      g.setClip(LEFT, top, WIDTH - 4, height);
      for (int i = 0; i < lines.length; ++i) {
         g.drawString(lines[i], LEFT + 10, top + 8 + i * lineHeight, 20);
      }
      g.setClip(0, 0, Screen.WIDTH, Screen.HEIGHT);
      return top;
   }

   private static String[] lines(String text) {
      String[] lines = GameUtil.splitText(text, '|', WIDTH - 20);
      return lines == null ? new String[0] : lines;
   }

   /**
    * Draws text ('|' breaks lines) in a box over the screen; for frames frames, or until a key
    * when frames is -1. Style 1 puts it at the bottom, 3 at the top, others in the middle.
    */
   public static void showMessage(Graphics g, String text, int frames, int style) {
      drawBox(g, lines(text), style);
      if (frames < 0) {
         Screen.drawSoftKeys(g, 0, -1);
      }
      GameCore.clearKeys();
      for (int i = 0; frames < 0 || i < frames; ++i) {
         flushFrame();
         GameCore.updateInput();
         if (frames < 0 && (GameCore.isPressed(256) || GameCore.isPressed(4096) || GameCore.isPressed(8192))) {
            break;
         }
      }
      // The key that closed the box, or any key when asked, is not handled again this frame.
      if (frames < 0 || clearOnExit) {
         GameCore.clearKeys();
      }
      clearOnExit = false;
   }

   public static void showNotice(String text) {
      showMessage(GameContext.screenGraphics, text, 15, 0);
   }

   /** A yes or no page: the left soft key or confirm says yes, the right soft key no. */
   public static boolean confirm(Graphics g, String text, boolean noticeOnly) {
      drawBox(g, lines(text), 0);
      Screen.drawSoftKeys(g, 0, noticeOnly ? -1 : 1);
      GameCore.clearKeys();
      while (true) {
         flushFrame();
         GameCore.updateInput();
         if (GameCore.isPressed(256) || GameCore.isPressed(4096)) {
            GameCore.clearKeys();
            return true;
         }
         if (!noticeOnly && GameCore.isPressed(8192)) {
            GameCore.clearKeys();
            return false;
         }
      }
   }

   public static void drawLoading(int frames) {
      Graphics g = GameContext.screenGraphics;
      for (int i = 0; i < frames; ++i) {
         g.setColor(0);
         g.fillRect(0, 0, Screen.WIDTH, Screen.HEIGHT);
         g.setColor(0xFFFFFF);
         g.setFont(GameCore.font);
         g.drawString("加载中" + "...".substring(0, i % 4), Screen.WIDTH / 2, Screen.HEIGHT / 2, 17);
         flushFrame();
      }
   }

   public static void drawHeaderBar(Graphics g, String title, int height) {
      g.setColor(0x3A2A1A);
      g.fillRect(0, 0, Screen.WIDTH, height);
      g.setColor(0xFFFFFF);
      g.setFont(GameCore.font);
      g.drawString(title, Screen.WIDTH / 2, (height - GameCore.fontSize) / 2, 17);
   }

   /**
    * The list chooser the menus share: up and down move, confirm or the left soft key choose, the
    * right soft key gives -1.
    */
   public static int choose(String title, String[] items) {
      Graphics g = GameContext.screenGraphics;
      int cursor = 0;
      GameCore.clearKeys();
      while (true) {
         if (Battle.battle != null) {
            drawBattle(g);
         }
         String[] rows = new String[items.length + 1];
         rows[0] = title;
         for (int i = 0; i < items.length; ++i) {
            rows[i + 1] = (i == cursor ? "> " : "  ") + items[i];
         }
         drawBox(g, rows, Battle.battle != null ? 3 : 0);
         Screen.drawSoftKeys(g, 0, 2);
         flushFrame();
         GameCore.updateInput();
         if ((GameCore.isPressed(1) || GameCore.isPressed(16)) && items.length > 0) {
            cursor = GameUtil.moveCursor(cursor, items.length, true);
         } else if ((GameCore.isPressed(256) || GameCore.isPressed(4096)) && items.length > 0) {
            GameCore.clearKeys();
            return cursor;
         } else if (GameCore.isPressed(8192)) {
            GameCore.clearKeys();
            return -1;
         }
      }
   }

   /** Offers the feature for payment and grants it when paid. */
   public static boolean offerFeature(Graphics g, int feature) {
      if (GameUtil.purchaseItem(feature)) {
         grant(feature);
         return true;
      }
      return false;
   }

   /**
    * What a paid feature gives, for the offers and the store alike: 1 silver, 2 and 14 the kite
    * and the job switch, 5 revives the party, 11 lock picking. The owned features are saved.
    */
   public static void grant(int feature) {
      if (feature == 1) {
         GameContext.save.addMoney(GameContext.silverReward);
      } else if (feature == 2 || feature == 14) {
         GameContext.jobSwitchUnlocked = true;
      } else if (feature == 5) {
         GameContext.save.reviveMembers();
      } else if (feature == 11) {
         GameContext.canPickLocks = true;
      }
      GameContext.saveRecord(2);
   }

   /** The battle shop: buys the item for silver. */
   public static void buyItem(PartyUnit unit, Skill item) {
      int price = GameContext.skillTable[0][0];
      if (confirm(GameContext.screenGraphics, "购买" + item.name + "|需" + price + "银，现有" + GameContext.save.money + "银", false)
            && GameContext.save.spendMoney(price)) {
         GameContext.save.addItem(item.id, 1);
         showNotice("购买成功");
      }
   }

   /** The system menu of the map's left soft key. */
   public static void systemMenu() {
      Graphics g = GameContext.screenGraphics;
      int choice = choose("系统菜单", new String[]{"商城", "复活队友", "帮助", "关于", "返回"});
      if (choice == 0) {
         store();
      } else if (choice == 1) {
         BattleUnit.reviveParty(g);
      } else if (choice == 2 || choice == 3) {
         showMessage(g, GameUtil.getInfoText((byte)(choice - 2)), -1, 0);
      }
      GameCore.clearKeys();
   }

   /** The items the billing object registered; the chosen one is offered through the SDK. */
   private static void store() {
      String[] names = new String[GameContext.billing.itemCount()];
      for (int i = 0; i < names.length; ++i) {
         names[i] = GameContext.billing.itemText(i);
      }
      int choice = choose("商城", names);
      if (choice >= 0 && GameContext.billing.offer(choice)) {
         grant(GameContext.billing.itemId(choice));
      }
   }
}
