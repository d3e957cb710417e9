/*
 * Tests jobs of map 0 by placing the party with Game.place, pressing keys and checking positions,
 * counters, flags and sprite state. find locates a sprite by a flag bit and an exact x position.
 * Map state carries between tests in the shared JVM. Tests that turn on the static
 * jobSwitchUnlocked turn it off again in finally, so later tests start with it locked. Some tests
 * reload the map with setState before checking what persists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The jobs of the field map, played with keys on map 0. */
public class MapTest {
   private Sprite player;

   @Before
   public void setUp() throws Exception {
      Game.start();
      this.player = GameContext.world.player;
   }

   /**
    * Returns the first sprite having the flag bit at exactly posX x, or null; a sprite that loses
    * the flag drops out of the search.
    */
   private Sprite find(int flag, int x) {
      for (int i = 0; i < GameContext.world.spriteCount; ++i) {
         Sprite s = GameContext.world.sprites[i];
         if ((s.flags & flag) != 0 && s.posX == x) {
            return s;
         }
      }
      return null;
   }

   @Test
   public void walkingMovesTheHeroStopsAtWallsAndTheMembersTrail() throws Exception {
      Game.place(160, 200);
      // Six frames to the right carry the hero past 184, and the follower is expected between its
      // start and the hero.
      Game.hold(Game.dir(Canvas.RIGHT), 6);
      assertTrue(this.player.posX > 184);
      Sprite follower = GameContext.world.members[1];
      assertTrue(follower.posX < this.player.posX && follower.posX > 160);
      // The wall block covers x 256..351, y 256..351.
      Game.place(300, 220);
      Game.hold(Game.dir(Canvas.DOWN), 10);
      // The hero stops with the bottom of its hitbox at 255, one pixel above the block's top row
      // of 256.
      assertEquals(255, this.player.posY + this.player.hitbox[3]);
      Game.place(20, 60);
      Game.hold(Game.dir(Canvas.LEFT), 4);
      // Walking left stops with the hitbox's left edge at x 32.
      assertEquals(32 - this.player.hitbox[0], this.player.posX);
   }

   @Test
   public void theKiteIsRefusedUntilOwnedThenTakesOffAndLands() throws Exception {
      Game.place(160, 200);
      // Without the unlock the kite key leaves the hero on layer 0.
      Game.press(Canvas.KEY_NUM3);
      assertEquals(0, this.player.layer);
      GameContext.jobSwitchUnlocked = true;
      try {
         Game.press(Canvas.KEY_NUM3);
         // Taking off puts the hero on layer 8 in state 2.
         assertEquals(8, this.player.layer);
         assertEquals(2, this.player.state);
         // Airborne the hero crosses the wall block.
         Game.place(300, 300);
         // Over the wall block the hero stays airborne: landing there is refused.
         Game.press(Canvas.KEY_NUM3);
         assertEquals(8, this.player.layer);
         Game.place(160, 200);
         Game.press(Canvas.KEY_NUM3);
         assertEquals(0, this.player.layer);
         // Over open ground the hero lands on layer 0 in state 1.
         assertEquals(1, this.player.state);
      } finally {
         GameContext.jobSwitchUnlocked = false;
      }
   }

   @Test
   public void theJobSwitchIsOfferedUnpaidAndSwapsSkillsWhenOwned() throws Exception {
      Game.place(160, 200);
      Game.press(Canvas.KEY_NUM7);
      assertTrue(Game.boxOpen());
      // Unpaid, the switch offer is refused with the left soft key; variables[27] is still
      // expected to become 1, with the switch still locked.
      Game.answer("confirm", Game.LEFT_SOFT);
      Game.waitIdle();
      assertEquals(1, GameContext.variables[27]);
      assertFalse(GameContext.jobSwitchUnlocked);
      GameContext.jobSwitchUnlocked = true;
      try {
         // The first switch trades job 1's skills {1, 2} for {3, 4}, the second trades them back.
         int[][] expected = new int[][]{{0, 1, 3, 4}, {1, 0, 1, 2}};
         for (int i = 0; i < 2; ++i) {
            Game.press(Canvas.KEY_NUM7);
            // Each owned switch shows two message boxes before the game goes idle.
            Game.answer("showMessage", Game.fire());
            Game.answer("showMessage", Game.fire());
            Game.waitIdle();
            assertEquals(expected[i][0], GameContext.variables[27]);
            assertEquals(expected[i][1], GameContext.variables[30]);
            assertEquals(expected[i][2], GameContext.save.members[0].extraIds[0]);
            assertEquals(expected[i][3], GameContext.save.members[0].extraIds[1]);
         }
      } finally {
         GameContext.jobSwitchUnlocked = false;
      }
   }

   @Test
   public void theStoryHintOpensADialog() throws Exception {
      Game.place(160, 200);
      Game.press(Canvas.KEY_NUM1);
      assertTrue(Game.boxOpen());
      Game.press(Game.fire());
      assertFalse(Game.boxOpen());
   }

   @Test
   public void chestsOpenOnceAndALockedOneStaysShut() throws Exception {
      Sprite chest = this.find(Sprite.FLAG_4096, 96);
      // A chest with five params has no lock param.
      chest.params = java.util.Arrays.copyOf(chest.params, 5);
      Game.place(96, 330);
      Game.press(Game.fire());
      Game.waitIdle();
      // Bit 0 of the first openedChests entry records this chest, and the chest no longer carries
      // FLAG_4096 at x 96.
      assertEquals(1, GameContext.openedChests[0] & 1);
      assertEquals(1, GameContext.chestsOpened);
      assertEquals(1, chest.animIndex);
      assertEquals(null, this.find(Sprite.FLAG_4096, 96));
      Game.place(192, 330);
      Game.press(Game.fire());
      Game.waitIdle();
      // The chest at x 192 stays shut: bit 1 stays clear and it keeps its flag.
      assertEquals(0, GameContext.openedChests[0] & 2);
      assertTrue(this.find(Sprite.FLAG_4096, 192) != null);
      // Reloading map 0 is expected to show the opened chest open (animIndex 1) and the locked one
      // shut.
      GameContext.setState(1, 0, 160, 200);
      assertEquals(1, this.find(Sprite.FLAG_4096, 96).animIndex);
      assertEquals(0, this.find(Sprite.FLAG_4096, 192).animIndex);
   }

   @Test
   public void pickUpsReachTheParty() throws Exception {
      int money = GameContext.save.money;
      // Three pick-ups in a row at y 425; together they are expected to add 500 money, one piece
      // of equipment 0 and one of item 0.
      int[] xs = new int[]{96, 160, 224};
      for (int i = 0; i < 3; ++i) {
         Game.place(xs[i], 425);
         Game.press(Game.fire());
         Game.waitIdle();
      }
      assertEquals(money + 500, GameContext.save.money);
      assertEquals(1, GameContext.save.equipment[0]);
      assertEquals(1, GameContext.save.items[0]);
      // The pick-up at x 96 is expected to read as not triggered once taken.
      assertFalse(this.find(Sprite.FLAG_131072, 96).triggered);
   }

   @Test
   public void aSignShowsItsMessageOnConfirm() throws Exception {
      Game.place(96, 170);
      // Standing on the sign alone opens no box; only fire does.
      assertFalse(Game.boxOpen());
      Game.place(96, 170);
      Game.press(Game.fire());
      assertTrue(Game.boxOpen());
      Game.press(Game.fire());
   }

   @Test
   public void theSavePointSavesAndARestartResumesThere() throws Exception {
      Game.place(224, 170);
      GameContext.save.money = 4321;
      Game.press(Game.fire());
      // The left soft key confirms the save, with money at 4321 and the hero at x 224.
      Game.answer("confirm", Game.LEFT_SOFT);
      Game.waitIdle();
      GameContext.save.money = 0;
      Game.place(100, 100);
      // Money and position are changed before the restart, so the asserts can only pass if they
      // come from the save.
      GameContext.setState(0, -1, -1, -1);
      assertEquals(4321, GameContext.save.money);
      assertEquals(224, GameContext.world.player.posX);
   }

   @Test
   public void aHiddenObjectShowsWhileTheHeroOverlapsItAndItsTouchEventFiresOnce() throws Exception {
      Sprite hidden = this.find(Sprite.FLAG_65536, 96);
      // The hidden sprite at x 96 starts inactive.
      assertFalse(hidden.active);
      Game.place(96, 640);
      // The first overlap fires the touch event's message box.
      assertTrue(Game.boxOpen());
      Game.press(Game.fire());
      Game.place(96, 640);
      assertTrue(hidden.active);
      // Overlapping again shows the sprite but opens no second box.
      assertFalse(Game.boxOpen());
      Game.place(160, 500);
      // Moving away hides it again.
      assertFalse(hidden.active);
   }
}
