/*
 * Tests the battle rules on two units built fresh from GameContext.units entries 3 and 4. Each
 * test first calls Game.start, which boots the headless game only once per JVM, so the unit table
 * is loaded before it is indexed. The tests cover damage and rage, burn stacking, buff slots and
 * stat recalculation, action masks, automatic targeting, team placement and the binary unit
 * record. Instance fields are rebuilt before every test. Static values such as
 * BattleUnit.burnDamage are not, so a test that reads one sets it first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/** The rules battles rest on, on units of their own. */
public class BattleRulesTest {
   /**
    * Acts on target in each test; rebuilt from units[3] before every test so changed fields never
    * leak between tests.
    */
   private EnemyUnit attacker;
   /**
    * Receives hits, statuses and buffs; rebuilt from units[4] before every test.
    */
   private EnemyUnit target;

   @Before
   public void setUp() throws Exception {
      Game.start();
      this.attacker = new EnemyUnit(GameContext.units[3]);
      this.target = new EnemyUnit(GameContext.units[4]);
   }

   @Test
   public void aHitDealsGuardedDamageAndRageAndADodgeDealsNone() {
      // With aggroBase at 200 the test expects the hit to come out critical, which decides the
      // rage asserted below.
      this.attacker.aggroBase = 200;
      // A hit value of 0 lets this attack land; the value of 10000 set below is expected to make
      // the second attack deal nothing.
      this.target.hit = 0;
      this.target.guard = 20;
      this.target.speed = 30;
      this.target.armor = 10;
      // Base hp, taken before any damage so both asserts can compare against it.
      int hp = this.target.hp;
      this.attacker.attack(this.target, 100, true);
      // (100 - 20 - 30 / 10) % of 100.
      assertEquals(hp - 77, this.target.hp);
      assertTrue(this.target.critical);
      // A critical hit gives both sides 10 rage.
      assertEquals(10, this.attacker.rage);
      // Integer division runs left to right: with maxRage 100 and maxHp 200, 100 * 77 / 200 = 38,
      // halved to 19, plus 10 gives 29.
      assertEquals(10 + this.target.maxRage * 77 / this.target.maxHp / 2, this.target.rage);
      this.target.hit = 10000;
      this.attacker.attack(this.target, 100, false);
      // Unchanged from the first hit, so the dodged attack took no hp.
      assertEquals(hp - 77, this.target.hp);
   }

   @Test
   public void aNewBurnCarriesTheDamageStillOwed() {
      // A burn rate of 100 with zero freeze and confuse rates leaves burn as the only status that
      // can apply.
      this.attacker.burnRate = 100;
      this.attacker.burnTurns = 4;
      this.attacker.freezeRate = 0;
      this.attacker.confuseRate = 0;
      this.target.burnResist = 0;
      // The target is already burning with 2 turns left when the new burn arrives.
      this.target.burningTurns = 2;
      // Static and shared by all units, so it is set here rather than left from an earlier test.
      BattleUnit.burnDamage = 10;
      // The test expects the new burn's 4 turns to replace the 2 left, and the shared damage to
      // rise from 10 to 15.
      this.target.applyStatusFrom(this.attacker, 50);
      assertEquals(4, this.target.burningTurns);
      assertEquals(15, BattleUnit.burnDamage);
   }

   @Test
   public void buffsFromOneSourceReplaceEachOtherAndChangeTheStats() {
      int atk = this.target.atk;
      // Two buffs from source 6 and one from source 7; after them the test expects a skillCount of
      // 1.
      this.target.addBuff(81, 2, (short)6);
      this.target.addBuff(81, 3, (short)6);
      this.target.addBuff(80, 0, (short)7);
      assertEquals(1, this.target.skillCount);
      this.target.recalcStats();
      // With atk 50 this expects 50 + 10 + 50 * 20 / 100 = 70.
      assertEquals(atk + 10 + atk * 20 / 100, this.target.atk);
      this.target.addBuff(82, 1, (short)7);
      assertEquals(2, this.target.skillCount);
      // One tick is expected to drop one of the two counted entries.
      this.target.tickBuffs();
      assertEquals(1, this.target.skillCount);
      // Stats fall back to base only after recalcStats runs on the cleared buffs.
      this.target.clearBuffs(true);
      this.target.recalcStats();
      assertEquals(atk, this.target.atk);
      // All 24 slots held: the last entry expires too.
      for (short source = 0; source < 24; ++source) {
         this.target.addBuff(81, 1, source);
      }
      assertEquals(24, this.target.skillCount);
      // Every entry was added with the same second argument of 1, so a single tick empties all 24.
      this.target.tickBuffs();
      assertEquals(0, this.target.skillCount);
   }

   @Test
   public void canActMasksRejectTheirStates() {
      // 30 is 2 | 4 | 8 | 16; a fresh, living unit with no status passes every bit.
      assertTrue(this.target.canAct(30));
      this.target.confusedTurns = 1;
      // Confusion rejects bit 4 only; the other three bits still pass.
      assertFalse(this.target.canAct(4));
      assertTrue(this.target.canAct(2 | 8 | 16));
      this.target.confusedTurns = 0;
      this.target.frozenTurns = 1;
      // Freezing rejects bit 16.
      assertFalse(this.target.canAct(16));
      this.target.frozenTurns = 0;
      this.target.burningTurns = 1;
      // Burning rejects bit 8.
      assertFalse(this.target.canAct(8));
      // Taking away exactly the current hp leaves 0 and marks the unit dead.
      this.target.changeHp(-this.target.hp);
      assertFalse(this.target.alive);
      // Death rejects bit 2, while an empty mask of 0 still passes.
      assertFalse(this.target.canAct(2));
      assertTrue(this.target.canAct(0));
   }

   @Test
   public void automaticTargetsAreTheLivingWithTheLowestHpFirst() {
      // Team 1 has three unit ids; load fills unitIds and the members are built here from those
      // ids.
      EnemyTeamLoader team = new EnemyTeamLoader(1);
      team.load();
      for (int i = 0; i < team.members.length; ++i) {
         team.members[i] = new EnemyUnit(GameContext.units[team.unitIds[i]]);
      }
      team.members[0].hp = 50;
      team.members[1].hp = 20;
      team.members[2].changeHp(-team.members[2].hp);
      // With a count of 2 the dead third member is skipped, and the living are ordered by hp:
      // member 1 (20) comes before member 0 (50).
      BattleUnit[] picked = team.pickTargetsSorted(2, null, 3);
      assertEquals(2, picked.length);
      assertSame(team.members[1], picked[0]);
      assertSame(team.members[0], picked[1]);
      // A count of 0 is expected to give an array of length 3, the last argument.
      assertEquals(3, team.pickTargetsSorted(0, null, 3).length);
   }

   @Test
   public void setupPutsTheTeamOnItsSlots() {
      // Team 0 holds the single unit id 3.
      EnemyTeamLoader lone = new EnemyTeamLoader(0);
      lone.load();
      assertArrayEquals(new short[]{3}, lone.unitIds);
      lone.members[0] = new EnemyUnit(GameContext.units[3]);
      // The lone unit takes x from row 2 and y from row 1 of the limits table, and its effect
      // sprite is flipped.
      lone.setup(Battle.defaultLimits);
      assertEquals(Battle.defaultLimits[2][0], lone.members[0].x);
      assertEquals(Battle.defaultLimits[1][1], lone.members[0].y);
      assertTrue(lone.members[0].effectSprite.flipX);
      EnemyTeamLoader three = new EnemyTeamLoader(1);
      three.load();
      for (int i = 0; i < 3; ++i) {
         three.members[i] = new EnemyUnit(GameContext.units[three.unitIds[i]]);
      }
      // Member i is expected to take row i + 1: member 0 gets {100, 20}, member 1 gets {200, 300}
      // and member 2 gets {300, 400}.
      int[][] slots = new int[][]{{0, 0}, {100, 20}, {200, 300}, {300, 400}, {0, 0}};
      three.setup(slots);
      // A slot too close to the top keeps the unit's height plus 25.
      assertEquals(three.members[0].height + 25, three.members[0].y);
      // Row 2's y of 300 is far enough from the top to be kept as it is.
      assertEquals(300, three.members[1].y);
      assertEquals(300, three.members[2].x);
      assertFalse(three.members[0].sprite.flipX);
      // Member 0 faces unflipped and member 2 flipped.
      assertTrue(three.members[2].sprite.flipX);
   }

   @Test
   public void aUnitRecordLoadsInStreamOrder() throws Exception {
      // Writes a unit record in the order load reads it: two UTF strings, the id, a short, six
      // ints, a short, fifteen shorts, a flag short, a UTF string, a short, a UTF string, four
      // shorts, then a count and that many ids.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeUTF("狼");
      out.writeUTF("W");
      out.writeShort(9);
      out.writeShort(0);
      for (int i = 1; i <= 6; ++i) {
         // Writes 10 to 60; the asserts expect the third (30) as baseSpeed and the sixth (60) as
         // baseMaxHp.
         out.writeInt(i * 10);
      }
      out.writeShort(0);
      for (int i = 1; i <= 15; ++i) {
         // Writes 1 to 15; the asserts expect the third (3) as armor and the fifteenth (15) as
         // level.
         out.writeShort(i);
      }
      // Expected back as 65535, not -1, so the flags are read as an unsigned 16-bit value.
      out.writeShort(0xFFFF);
      out.writeUTF("enemy");
      out.writeShort(3);
      out.writeUTF("嗷");
      out.writeShort(0);
      out.writeShort(40);
      out.writeShort(24);
      // The fourth of these shorts, 32, is expected as height.
      out.writeShort(32);
      // A count of 2, followed by the two ids expected in extraIds.
      out.writeShort(2);
      out.writeShort(11);
      out.writeShort(12);
      EnemyUnit unit = new EnemyUnit();
      unit.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      assertEquals(9, unit.id);
      assertEquals(60, unit.baseMaxHp);
      assertEquals(30, unit.baseSpeed);
      assertEquals(3, unit.armor);
      assertEquals(15, unit.level);
      assertEquals(65535, unit.flagBits);
      assertEquals(32, unit.height);
      assertArrayEquals(new short[]{11, 12}, unit.extraIds);
   }
}
