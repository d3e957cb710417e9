/*
 * Builds a separate 4 by 4 map of 16-pixel tiles and drives Sprite methods on it directly.
 * tryClimb picks a layer from the terrain code under the sprite, and clampToTerrain pulls back or
 * slides a moving sprite. update makes a follower trail its leader and snaps a FLAG_1024 sprite
 * onto its target, and initType numbers chests through the static Sprite.chestIndex.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the map rests on, on a world of its own: terrain, sliding, the trail, chest bits. */
public class TerrainTest {
   private GameWorld world;

   @Before
   public void setUp() throws Exception {
      Game.start();
      this.world = new GameWorld(28);
      TileMap map = new TileMap();
      map.tileWidth = 16;
      map.tileHeight = 16;
      map.columns = 4;
      map.rows = 4;
      map.collision = new TileMap();
      map.collision.cells = new byte[16];
      // Code 8 fills every cell, so only the cells a test changes differ.
      java.util.Arrays.fill(map.collision.cells, (byte)8);
      this.world.tileMap = map;
   }

   private Sprite sprite(int x, int y) {
      Sprite s = new Sprite(this.world);
      // The hitbox spans -4 to 3 around the position; state 1 is needed by tryClimb, and state 0
      // is refused below.
      s.hitbox = new short[]{-4, -4, 3, 3};
      s.posX = x;
      s.posY = y;
      s.state = 1;
      s.speed = 4;
      return s;
   }

   private void cell(int col, int row, int code) {
      // Cells are row-major with 4 per row, so column 2, row 1 is index 6.
      this.world.tileMap.collision.cells[row * 4 + col] = (byte)code;
   }

   @Test
   public void terrainCodesSetTheLayer() {
      Sprite s = this.sprite(8, 8);
      // Pairs of terrain code and expected layer: 9 gives 2, 8 gives 0, 5 gives 2, 4 gives 0, 7
      // gives 6.
      int[][] cases = new int[][]{{9, 2}, {8, 0}, {5, 2}, {4, 0}, {7, 6}};
      for (int i = 0; i < cases.length; ++i) {
         this.cell(0, 0, cases[i][0]);
         assertTrue(s.tryClimb());
         assertEquals(cases[i][1], s.layer);
      }
      // Code 0 makes tryClimb fail and keeps layer 6 from the last case.
      this.cell(0, 0, 0);
      assertFalse(s.tryClimb());
      assertEquals(6, s.layer);
      s.state = 0;
      this.cell(0, 0, 9);
      assertFalse(s.tryClimb());
   }

   @Test
   public void wallsAndTheOtherLayerBlockOnlyTheWayTheSpriteMoves() {
      // Column 2 starts at x 32; at x 30 the hitbox's right edge 33 enters it, so moving right is
      // pushed back to 28, whose edge 31 stays in column 1.
      this.cell(2, 0, 0);
      Sprite s = this.sprite(30, 8);
      s.velX = 4;
      s.clampToTerrain();
      assertEquals(28, s.posX);
      s = this.sprite(30, 8);
      // Moving left, away from the wall, the same overlap leaves x at 30.
      s.velX = -4;
      s.clampToTerrain();
      assertEquals(30, s.posX);
      this.cell(2, 0, 9);
      s = this.sprite(30, 8);
      s.velX = 4;
      s.clampToTerrain();
      assertEquals(28, s.posX);
      s = this.sprite(30, 8);
      // Layer 2 passes a code 9 cell that blocks layer 0.
      s.layer = 2;
      s.velX = 4;
      s.clampToTerrain();
      assertEquals(30, s.posX);
      // Layer 8 passes even a code 0 wall while still moving right.
      s.layer = 8;
      this.cell(2, 0, 0);
      s.clampToTerrain();
      assertEquals(30, s.posX);
   }

   @Test
   public void aBlockedSpriteSlidesAroundAnOpenCorner() {
      // Only column 2, row 1 is walled, so the sprite is pushed back to 28 and shifted 2 up toward
      // the open row 0.
      this.cell(2, 1, 0);
      Sprite s = this.sprite(30, 16);
      s.prevX = 26;
      s.prevY = 16;
      s.velX = 4;
      s.clampToTerrain();
      assertEquals(28, s.posX);
      assertEquals(14, s.posY);
      // With column 2, row 0 walled as well there is no opening, so y stays 16.
      this.cell(2, 0, 0);
      s = this.sprite(30, 16);
      s.prevX = 26;
      s.velX = 4;
      s.clampToTerrain();
      assertEquals(16, s.posY);
   }

   @Test
   public void aFollowerTrailsTwoMovesBehindAndWaitsWhileTheLeaderStands() {
      Sprite leader = this.world.members[0];
      Sprite follower = this.world.members[1];
      leader.posX = 100;
      // After three leader moves to 108, 116 and 124 the follower is at 108, two moves behind;
      // with the leader standing, two more updates bring it only to 116.
      follower.bindTo(leader);
      int[] xs = new int[]{108, 116, 124};
      for (int i = 0; i < xs.length; ++i) {
         leader.velX = 8;
         leader.posX = xs[i];
         follower.update();
      }
      assertEquals(108, follower.posX);
      leader.velX = 0;
      follower.update();
      follower.update();
      assertEquals(116, follower.posX);
   }

   @Test
   public void aSpriteWithFlag1024SnapsOntoItsTargetAndStops() {
      Sprite s = this.sprite(48, 60);
      s.flags = Sprite.FLAG_1024;
      s.targetX = 50;
      s.targetY = 60;
      // Starting 2 short of the target with velX 3, one update lands exactly on 50 rather than 51,
      // zeroes velX and clears every flag.
      s.velX = 3;
      s.update();
      assertEquals(50, s.posX);
      assertEquals(0, s.velX);
      assertEquals(0, s.flags);
   }

   @Test
   public void chestsTakeTheirOpenedBitInOrder() {
      // openedChests is shared static state, so its value for the level is restored in finally.
      int saved = GameContext.openedChests[GameContext.level];
      // Value 2 sets only bit 1: chest 0 takes the clear bit 0 and shows animIndex 0, and chest 1
      // takes bit 1 and shows 1.
      GameContext.openedChests[GameContext.level] = 2;
      try {
         // chestIndex is static and each initType of a FLAG_4096 sprite takes the next index, so
         // it starts from 0 here.
         Sprite.chestIndex = 0;
         Sprite[] chests = new Sprite[2];
         for (int i = 0; i < 2; ++i) {
            chests[i] = this.sprite(8, 8);
            chests[i].flags = Sprite.FLAG_4096;
            chests[i].initType();
         }
         assertEquals(0, chests[0].animIndex);
         assertEquals(1, chests[1].animIndex);
         assertEquals(2, Sprite.chestIndex);
      } finally {
         GameContext.openedChests[GameContext.level] = saved;
      }
   }
}
