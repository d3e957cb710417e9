/*
 * Stand-in for the billing SDK's SMS charge: no message is sent and nothing is billed. Every
 * charge answers unpaid, unless a test's own call to setPaid says otherwise.
 */
package com.x6game.t11;

public class SMSChargeProxy {
   private static boolean paid;

   /** For tests only. */
   public static void setPaid(boolean answer) {
      paid = answer;
   }

   public static boolean charge(String code, String port) {
      return paid;
   }
}
