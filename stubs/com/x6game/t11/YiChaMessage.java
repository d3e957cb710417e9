/*
 * Stand-in for the billing SDK's purchase screen (one of two SDKs the game was shipped with). It
 * keeps the items the game registers, draws an item's offer through the game's callbacks and
 * charges it through SMSChargeProxy.
 */
package com.x6game.t11;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class YiChaMessage {
   public int[] vC = new int[0];
   private final Vector items = new Vector();

   /** One registered item and how many of its steps were bought. */
   private static class Item {
      int id;
      String[] texts;
      String[] results;
      int steps;
      String limitText;
      int bought;
   }

   public abstract void a(String leftLabel, String rightLabel, int option, int extra);
   public abstract String[] a(String text, char separator);
   public abstract String[] a(String text, char separator, int limit);
   public abstract int aI(int id);
   public abstract int aJ(int id);
   public abstract boolean aK(int flag);
   public abstract String bQ();
   public abstract int bc();
   public abstract int bd();
   public String bj() {
      return "";
   }
   public abstract int cA();
   public abstract int cB();
   public abstract int cC();
   public abstract int cD();
   public abstract String[] cF();
   public abstract int cL();
   public abstract int cM();
   public abstract Graphics cN();
   public abstract Graphics cO();
   public abstract void cP();
   public abstract int cQ();
   public abstract Font cR();
   public abstract boolean cS();
   public abstract boolean cT();
   public abstract boolean cU();
   public abstract boolean cV();
   public abstract int cW();
   public abstract int cX();
   public abstract int cY();
   public abstract int cZ();
   public abstract int cl();
   public abstract int cm();
   public abstract int cn();
   public abstract int co();
   public abstract int cp();
   public abstract boolean cr();
   public abstract void cs();
   public abstract String cv();
   public abstract String cx();
   public abstract String cy();
   public abstract String cz();
   public abstract int dc();
   public abstract MIDlet dd();
   public abstract String de();
   public abstract String df();
   public abstract String dg();
   public abstract int dh();
   public abstract void di();
   public abstract void dj();
   public abstract int getVersion();
   public abstract void setFullScreenMode(boolean fullScreen);

   /** The soft-key labels of an offer. */
   protected String[] labels() {
      return new String[]{"确定", "取消"};
   }

   public void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   /** Registers an item: its feature id, SMS id, one text and result per step, and its limit. */
   public void a(int id, int smsId, String[] texts, String[] results, int steps, int x, int mode, String limitText) {
      Item item = new Item();
      item.id = id;
      item.texts = texts;
      item.results = results;
      item.steps = steps;
      item.limitText = limitText;
      this.items.addElement(item);
   }

   public int itemCount() {
      return this.items.size();
   }

   public int itemId(int index) {
      return ((Item)this.items.elementAt(index)).id;
   }

   /** The text of the item's next step. */
   public String itemText(int index) {
      Item item = (Item)this.items.elementAt(index);
      return item.texts[Math.min(item.bought, item.texts.length - 1)];
   }

   /**
    * Offers the item: an owned one, or one whose steps are all bought, shows its limit text;
    * otherwise its text is shown, then charged. True when it was paid.
    */
   public boolean offer(int index) {
      Item item = (Item)this.items.elementAt(index);
      if (this.aK(item.id) || item.steps > 0 && item.bought >= item.steps) {
         this.show(item.limitText.length() > 0 ? item.limitText : "不能重复购买", null, null);
         return false;
      }
      String[] label = this.labels();
      this.show(this.itemText(index), label[0], label[1]);
      boolean paid = SMSChargeProxy.charge(this.cv() + ":" + item.id, this.cz());
      if (paid) {
         this.show(item.results[Math.min(item.bought, item.results.length - 1)], null, null);
         ++item.bought;
      } else {
         this.show("计费失败，未开启", null, null);
      }
      return paid;
   }

   /** Draws text in the SDK's box for a moment, with the soft-key labels. */
   private void show(String text, String left, String right) {
      String[] lines = this.a(text, '|', this.cn() - 2 * this.cZ());
      for (int frame = 0; frame < 20; ++frame) {
         Graphics g = this.cO();
         this.cs();
         g.setFont(this.cR());
         g.setColor(this.bd());
         g.drawRect(this.cp(), this.cl(), this.cn(), this.co());
         g.setColor(this.cC());
         for (int i = 0; lines != null && i < lines.length; ++i) {
            g.drawString(lines[i], this.cp() + this.cZ(), this.cl() + this.cZ() + i * this.cX(), 20);
         }
         this.a(left, right, 0, 0);
         this.cP();
      }
   }
}
