/*
 * Stand-in for the second billing SDK the game was shipped with. It works as YiChaMessage does
 * and adds the members this SDK asks of the game; its offers carry the game's own labels.
 */
package com.x6game.t11;

public abstract class X6M3Message extends YiChaMessage {
   public abstract String[] ba();
   public abstract int cE();
   public abstract int cb();

   protected String[] labels() {
      return this.ba();
   }
}
