/*
 * Starts the game and checks the state it leaves: level 0, a player sprite with FLAG_32 set at x
 * 160, a save holding GameContext.HEROES members, and an effect plus a 600-cell collision layer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
   @Test
   public void startsOnMapZeroWithTheHeroAndTheParty() throws Exception {
      Game.start();
      assertEquals(0, GameContext.level);
      GameWorld world = GameContext.world;
      assertNotNull(world.player);
      assertTrue((world.player.flags & Sprite.FLAG_32) != 0);
      assertEquals(160, world.player.posX);
      // Index 0 is skipped; each later member must have the player object itself as owner.
      for (int i = 1; i < world.members.length; ++i) {
         assertSame(world.player, world.members[i].owner);
      }
      assertEquals(GameContext.HEROES, GameContext.save.memberCount);
      assertTrue(world.effect != null && world.tileMap.collision.cells.length == 600);
   }
}
