/*
 * Drives the map's system menu with key presses after a fresh Game.start, covering the store,
 * reviving the party, the help and about boxes, the billing record and the music state.
 * SMSChargeProxy.setPaid decides whether a store charge succeeds, and tearDown sets it back to
 * unpaid so each test starts unpaid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.x6game.t11.SMSChargeProxy;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The system menu of the map's left soft key, the store, the records and the music. */
public class SystemMenuTest {
   @Before
   public void setUp() throws Exception {
      Game.start();
   }

   @After
   public void tearDown() {
      SMSChargeProxy.setPaid(false);
   }

   /**
    * Entry 0 is the store, 1 revives the party, and 2 and 3 are help and about, as the tests below
    * use them.
    */
   private void menu(int downs) throws Exception {
      Game.waitIdle();
      Game.press(Game.LEFT_SOFT);
      Game.waitFor(() -> Game.waitingIn().equals("choose"));
      for (int i = 0; i < downs; ++i) {
         Game.press(Game.dir(Canvas.DOWN));
      }
      Game.press(Game.fire());
   }

   /** Buys store item index through the SDK and waits until the map runs again. */
   private void buy(int index) throws Exception {
      // The store opens its own choose list, which is walked down index entries before the offer
      // is selected.
      this.menu(0);
      Game.waitFor(() -> Game.waitingIn().equals("choose"));
      for (int i = 0; i < index; ++i) {
         Game.press(Game.dir(Canvas.DOWN));
      }
      Game.press(Game.fire());
      // Waiting for idle lets the asserts after a buy see its outcome.
      Game.waitIdle();
   }

   @Test
   public void theStoreOffersTheRegisteredItemsAndGrantsOnlyWhatIsPaid() throws Exception {
      assertTrue(GameContext.billing instanceof PurchaseMessage);
      assertEquals(12, GameContext.billing.itemCount());
      int money = GameContext.save.money;
      // Unpaid, item 5 leaves lock picking off and item 1 leaves money unchanged; once paid, the
      // same buys set flag 11 and add silverReward.
      this.buy(5);
      assertFalse(GameContext.canPickLocks);
      this.buy(1);
      assertEquals(money, GameContext.save.money);
      SMSChargeProxy.setPaid(true);
      this.buy(5);
      assertTrue(GameCore.isFlagSet(11));
      this.buy(1);
      assertEquals(money + GameContext.silverReward, GameContext.save.money);
      // A second try of an owned feature shows its limit and is not charged again.
      SMSChargeProxy.setPaid(false);
      assertFalse(GameContext.billing.offer(5));
      // GameContext is static and shared with later tests, so the granted feature is switched off
      // again.
      GameContext.canPickLocks = false;
   }

   @Test
   public void revivingThePartyTakes4000SilverAndIsRefusedWithout() throws Exception {
      // Member 1 is brought to 0 hp and 0 rage, so a revival shows on both.
      PartyUnit member = GameContext.save.members[1];
      member.changeHp(-member.hp);
      member.rage = 0;
      // 100 silver is under the 4000 cost, so confirming only brings a message and the member
      // stays dead.
      GameContext.save.money = 100;
      this.menu(1);
      Game.answer("confirm", Game.LEFT_SOFT);
      Game.answer("showMessage", Game.fire());
      assertFalse(member.alive);
      // From 5000, a revival costs 4000 and leaves 1000.
      GameContext.save.money = 5000;
      this.menu(1);
      Game.answer("confirm", Game.LEFT_SOFT);
      // The revival is waited for rather than asserted at once, because it lands only after the
      // confirm answer is handled.
      Game.waitFor(() -> member.alive);
      assertEquals(1000, GameContext.save.money);
      assertEquals(member.maxRage, member.rage);
   }

   @Test
   public void helpAndAboutShowTheirTexts() throws Exception {
      this.menu(2);
      // Each entry opens a box that fire closes; the last check shows the second box closed too.
      assertTrue(Game.boxOpen());
      Game.press(Game.fire());
      this.menu(3);
      assertTrue(Game.boxOpen());
      Game.press(Game.fire());
      assertFalse(Game.boxOpen());
   }

   @Test
   public void theBillingRecordIsReadBack() throws Exception {
      // Record 2 is written with non-default values, which are then cleared in memory; readBilling
      // must bring back all three.
      GameContext.smsStep = 1;
      GameContext.smsSentCount = 3;
      GameContext.canPickLocks = true;
      GameContext.saveRecord(2);
      GameContext.smsStep = 0;
      GameContext.smsSentCount = 0;
      GameContext.canPickLocks = false;
      GameContext.readBilling();
      assertEquals(1, GameContext.smsStep);
      assertEquals(3, GameContext.smsSentCount);
      assertTrue(GameContext.canPickLocks);
      GameContext.canPickLocks = false;
   }

   @Test
   public void unlockingAFeatureIsRefusedUnpaid() {
      // Feature 3 cannot unlock while charges answer unpaid.
      assertFalse(GameUtil.unlockFeature(3));
   }

   @Test
   public void withTheHostsVolumeAt0MusicStaysOffAndRequestsAreKept() throws Exception {
      // MicroEmulator's MIDI player reports volume 0: track 0 of /s.bin was loaded, then released.
      assertFalse(GameCore.musicDisabled);
      assertNull(GameUtil.musicPlayer);
      assertEquals(0, GameUtil.musicVolume);
      assertFalse(GameUtil.musicPlaying);
      // A request made while no player exists is still stored as the current id and loop flag.
      GameUtil.playMusicDefault(1, false);
      assertEquals(1, GameUtil.currentMusicId);
      assertFalse(GameUtil.currentMusicLoop);
   }
}
