/*
 * Runs whole battles in the live game: meet walks the party into an enemy on map 0, and Game's
 * helpers press keys whenever the game thread waits in a menu. The enemy is found by FLAG_2048 and
 * by its team number in params[1]. One game instance serves every test in the JVM, so state
 * carries between them. tearDown resets the paid flag, and tests that leave odd state reset it
 * with setState.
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

/** Battles started by walking into the enemies of map 0, played with keys. */
public class BattleTest {
   @Before
   public void setUp() throws Exception {
      // Boots the game on the first test only; later tests reuse the running instance and its
      // state.
      Game.start();
   }

   @After
   public void tearDown() {
      // The paid flag is static; it is cleared after each test so the next one starts facing
      // unpaid offers.
      SMSChargeProxy.setPaid(false);
   }

   /** The enemy of the team (0 the lone one, 1 the team of three), or null. */
   private Sprite enemy(int team) {
      // Returns the first sprite in the world's list that has FLAG_2048 and the wanted team; null
      // once that enemy is gone.
      for (int i = 0; i < GameContext.world.spriteCount; ++i) {
         Sprite s = GameContext.world.sprites[i];
         if ((s.flags & Sprite.FLAG_2048) != 0 && s.params[1] == team) {
            return s;
         }
      }
      return null;
   }

   private void meet(int team) throws Exception {
      // An enemy beaten in an earlier test is missing, so map 0 is reloaded at 160, 200, after
      // which the enemy is expected back.
      if (this.enemy(team) == null) {
         GameContext.setState(1, 0, 160, 200);
      }
      Sprite enemy = this.enemy(team);
      // Puts the party 40 pixels above the enemy, so that holding down for 3 frames walks it into
      // the enemy; the wait then lasts until a battle exists.
      Game.place(enemy.posX, enemy.posY - 40);
      Game.hold(Game.dir(Canvas.DOWN), 3);
      Game.waitFor(() -> Battle.battle != null);
   }

   private void weakenParty() {
      // With 1 hp and no aggro, every member is expected to fall and the battle to be lost.
      for (int i = 0; i < GameContext.save.memberCount; ++i) {
         GameContext.save.members[i].hp = 1;
         GameContext.save.members[i].baseAggro = 0;
      }
   }

   @Test
   public void walkingIntoAnEnemyStartsABattleThatIsWonByAttacking() throws Exception {
      // Reloads map 0 first so the lone enemy is present with its full params.
      GameContext.setState(1, 0, 160, 200);
      Sprite lone = this.enemy(0);
      // An enemy with only the team param still starts its battle.
      lone.params = new short[]{lone.params[0], lone.params[1]};
      this.meet(0);
      assertEquals(1, Battle.battle.enemies.members.length);
      // Fire answers every menu, including any offer; a result of 1 is the win this test expects.
      Game.playBattle(Game.fire());
      assertEquals(1, Battle.battleResult);
      // The beaten enemy is gone from the map, and the level stays 0.
      assertNull(this.enemy(0));
      assertEquals(0, GameContext.level);
   }

   @Test
   public void aLostBattleRefusedTheReviveOfferRestartsTheGame() throws Exception {
      this.meet(1);
      this.weakenParty();
      GameContext.save.money = 1;
      // The left soft key refuses the revive offer, so the battle ends with result 2.
      Game.playBattle(Game.LEFT_SOFT);
      assertEquals(2, Battle.battleResult);
      assertEquals(0, GameContext.level);
      // The restart is expected to reset money from 1 to 1000 and bring member 0 back alive.
      assertEquals(1000, GameContext.save.money);
      assertTrue(GameContext.save.members[0].alive);
   }

   @Test
   public void aPaidReviveLetsThePartyPlayOnAndThenRetreatToMap28() throws Exception {
      this.meet(1);
      this.weakenParty();
      SMSChargeProxy.setPaid(true);
      // Stops playing as soon as the first retreat is counted, so the asserts below run while the
      // battle is still going.
      Game.playBattle(Game.LEFT_SOFT, () -> GameContext.retreatCount == 1);
      Game.frames(5);
      assertTrue(Battle.battle != null);
      assertEquals(GameContext.save.memberCount, GameContext.save.aliveCount());
      // Five downs reach the same menu entry the ultimate test picks.
      this.chooseAction(5);
      Game.playBattle(Game.LEFT_SOFT);
      assertEquals(1, Battle.battleResult);
      Game.waitFor(() -> GameContext.level == 28);
      // After the win the game is expected to move to map 28 and store 28 as the saved position.
      assertEquals(28, GameContext.save.pos);
      assertEquals(1, GameContext.retreatCount);
      // A new game: the weakened party is not played on.
      GameContext.setState(0, -1, -1, -1);
   }

   /**
    * Waits for the choose menu, moves the cursor down downs times from wherever it stands, then
    * confirms that entry.
    */
   private void chooseAction(int downs) throws Exception {
      Game.waitFor(() -> Game.waitingIn().equals("choose"));
      for (int i = 0; i < downs; ++i) {
         Game.press(Game.dir(Canvas.DOWN));
      }
      Game.press(Game.fire());
   }

   @Test
   public void theBattleShopSellsForSilverAndAnItemIsUsedUp() throws Exception {
      this.meet(0);
      // 250 pays for one purchase and leaves 50, too little for a second at the same 200 price.
      GameContext.save.money = 250;
      int potions = GameContext.save.items[0];
      this.chooseAction(4);
      Game.answer("confirm", Game.LEFT_SOFT);
      Game.answer("showMessage", Game.fire());
      assertEquals(50, GameContext.save.money);
      assertEquals(potions + 1, GameContext.save.items[0]);
      this.chooseAction(4);
      Game.answer("confirm", Game.LEFT_SOFT);
      Game.answer("showMessage", Game.fire());
      // The second purchase is refused, so the count stays at potions + 1.
      assertEquals(potions + 1, GameContext.save.items[0]);
      // Two downs is the item entry; the item and its target are confirmed, and the count drops
      // back to potions once the item is used.
      this.chooseAction(2);
      Game.answer("choose", Game.fire());
      Game.answer("pickTargets", Game.fire());
      Game.waitFor(() -> GameContext.save.items[0] == potions);
      Game.playBattle(Game.fire());
   }

   @Test
   public void theUltimateIsRefusedUnpaidAndWinsWhenPaid() throws Exception {
      this.meet(1);
      this.chooseAction(5);
      // Unpaid, the left soft key is expected to bring the menu back with all three enemies still
      // alive.
      Game.answer("confirm", Game.LEFT_SOFT);
      Game.waitFor(() -> Game.waitingIn().equals("choose"));
      assertEquals(3, Battle.battle.enemies.aliveCount());
      SMSChargeProxy.setPaid(true);
      // Once paid, the right soft key closes the pending prompt before the ultimate is chosen
      // again.
      Game.press(Game.RIGHT_SOFT);
      this.chooseAction(5);
      Game.playBattle(Game.LEFT_SOFT);
      assertEquals(1, Battle.battleResult);
   }

   @Test
   public void backOnTheFirstMenuCancelsTheTurnAndASkillCostsMpAndCanBeDodged() throws Exception {
      this.meet(0);
      PartyUnit hero = GameContext.save.members[0];
      // Backing out of the hero's first menu passes the turn to the second member.
      Game.answer("choose", Game.RIGHT_SOFT);
      PartyUnit second = GameContext.save.members[1];
      this.chooseAction(1);
      Game.answer("choose", Game.fire());
      Game.answer("pickTargets", Game.fire());
      // The second member's skill is expected to lower its mp to 80.
      Game.waitFor(() -> second.mp == 80);
      assertFalse(hero.acted && hero.mp != 100);
      // The third member's damage skill meets an evasion no roll passes, after an earlier hit.
      EnemyUnit enemy = Battle.battle.enemies.members[0];
      enemy.changeHp(-1);
      int hp = enemy.hp;
      // An evasion of 20000 is expected to make the skill miss, so hp stays where it was after the
      // 1-point hit.
      enemy.hit = 20000;
      this.chooseAction(1);
      Game.answer("choose", Game.fire());
      Game.answer("pickTargets", Game.fire());
      Game.waitFor(() -> Game.waitingIn().equals("choose"));
      assertEquals(hp, enemy.hp);
      // Evasion is set back to 0 so the remaining fire presses can end the battle.
      enemy.hit = 0;
      Game.playBattle(Game.fire());
   }
}
