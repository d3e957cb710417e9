/*
 * Stand-in for the game's own renamed copy of lcdui's Display: a thin wrapper that hands every
 * call on to javax.microedition.lcdui.Display.
 */
package com.a.a.f;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class j {
   private final Display d;

   private j(Display display) {
      this.d = display;
   }

   /** getDisplay(MIDlet) */
   public static j e(MIDlet midlet) {
      return new j(Display.getDisplay(midlet));
   }

   /** vibrate */
   public boolean bs(int duration) {
      return this.d.vibrate(duration);
   }
}
