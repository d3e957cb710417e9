/*
 * Stand-in for the game's own renamed copy of lcdui's Graphics: a thin wrapper that hands every
 * call on to javax.microedition.lcdui.Graphics.
 */
package com.a.a.f;

import javax.microedition.lcdui.Graphics;

public class o {
   public final Graphics g;

   public o(Graphics g) {
      this.g = g;
   }

   public void setColor(int rgb) {
      this.g.setColor(rgb);
   }

   /** drawRect */
   public void g(int x, int y, int w, int h) {
      this.g.drawRect(x, y, w, h);
   }

   /** fillRect */
   public void h(int x, int y, int w, int h) {
      this.g.fillRect(x, y, w, h);
   }

   /** drawString */
   public void b(String text, int x, int y, int anchor) {
      this.g.drawString(text, x, y, anchor);
   }

   public void setFont(l font) {
      this.g.setFont(font.f);
   }

   public void setClip(int x, int y, int w, int h) {
      this.g.setClip(x, y, w, h);
   }

   public void drawImage(p image, int x, int y, int anchor) {
      this.g.drawImage(image.i, x, y, anchor);
   }

   public void drawRegion(p image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
      this.g.drawRegion(image.i, sx, sy, w, h, transform, x, y, anchor);
   }
}
