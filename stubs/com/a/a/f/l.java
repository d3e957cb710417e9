/*
 * Stand-in for the game's own renamed copy of lcdui's Font: a thin wrapper that hands every call
 * on to javax.microedition.lcdui.Font.
 */
package com.a.a.f;

import javax.microedition.lcdui.Font;

public class l {
   public final Font f;

   public l(Font font) {
      this.f = font;
   }

   /** charWidth */
   public int c(char ch) {
      return this.f.charWidth(ch);
   }

   public int getHeight() {
      return this.f.getHeight();
   }

   public int stringWidth(String text) {
      return this.f.stringWidth(text);
   }
}
