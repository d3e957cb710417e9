/*
 * Stand-in for the game's own renamed copy of lcdui's Image: a thin wrapper that hands every call
 * on to javax.microedition.lcdui.Image.
 */
package com.a.a.f;

import javax.microedition.lcdui.Image;

public class p {
   public final Image i;

   public p(Image image) {
      this.i = image;
   }

   /** createImage(byte[], int, int) */
   public static p d(byte[] data, int offset, int length) {
      return new p(Image.createImage(data, offset, length));
   }

   /** createImage(int, int) */
   public static p z(int width, int height) {
      return new p(Image.createImage(width, height));
   }

   /** createRGBImage */
   public static p a(int[] rgb, int width, int height, boolean alpha) {
      return new p(Image.createRGBImage(rgb, width, height, alpha));
   }

   /** getRGB */
   public void b(int[] rgb, int offset, int scanLength, int x, int y, int width, int height) {
      this.i.getRGB(rgb, offset, scanLength, x, y, width, height);
   }

   /** getGraphics */
   public o cN() {
      return new o(this.i.getGraphics());
   }

   public int getWidth() {
      return this.i.getWidth();
   }

   public int getHeight() {
      return this.i.getHeight();
   }
}
