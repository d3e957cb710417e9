/*
 * Clearing the player's hitbox makes the frame loop fail. The game thread is then expected to wait
 * in showErrorAndHalt, ignore fire and end GameCore.run on the left soft key.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ErrorScreenTest {
   @Test(timeout = 60000)
   public void anErrorInTheFrameLoopHaltsOnTheErrorScreenUntilTheLeftSoftKey() throws Exception {
      Game.start();
      GameContext.world.player.hitbox = null;
      Game.waitFor(() -> Game.stack().contains("showErrorAndHalt"));
      Game.press(Game.fire());
      assertTrue(Game.stack().contains("showErrorAndHalt"));
      Game.press(Game.LEFT_SOFT);
      Game.waitFor(() -> !Game.stack().contains("GameCore.run"));
   }
}
