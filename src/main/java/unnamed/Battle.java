package unnamed;

/** A battle between the party and an enemy team. */
public class Battle {
   public static int flags;
   /** The battle being played, null on the map. */
   public static Battle battle;
   /** 0 going on, 1 won, 2 lost. */
   public static int battleResult;
   /** The enemy slots {x, y} that EnemyTeamLoader.setup places the team on. */
   public static int[][] defaultLimits = new int[][]{{230, 260}, {300, 300}, {250, 360}, {310, 420}, {240, 470}};
   /** The enemy side. */
   public EnemyTeamLoader enemies;
   public Party party;

   /** Plays the battle to its end and returns battleResult. */
   public int start(int teamId, int musicTrack, int battleFlags) {
      flags = battleFlags;
      battleResult = 0;
      battle = this;
      this.enemies = new EnemyTeamLoader(teamId);
      this.enemies.load();
      for (int i = 0; i < this.enemies.members.length; ++i) {
         this.enemies.members[i] = new EnemyUnit(GameContext.units[this.enemies.unitIds[i]]);
      }
      this.enemies.setup(defaultLimits);
      this.party = GameContext.save;
      this.party.setup(null);
      GameUtil.playMusicDefault(musicTrack, true);
      boolean partyFirst = this.party.startValue >= this.enemies.startValue;
      boolean over = false;
      while (!over && battleResult == 0 && this.enemies.elapsed++ < this.enemies.turnLimit) {
         over = this.playSide(partyFirst ? (BattleBase)this.party : this.enemies)
               || this.playSide(partyFirst ? (BattleBase)this.enemies : this.party);
      }
      for (int i = 0; i < this.party.memberCount; ++i) {
         this.party.members[i].resetAfterBattle();
      }
      GameCore.clearKeys();
      battle = null;
      return battleResult;
   }

   /** Each living unit of the side takes its turn; true when the battle is over. */
   private boolean playSide(BattleBase side) {
      BattleBase other = side == this.party ? (BattleBase)this.enemies : this.party;
      for (int i = 0; i < side.members.length; ++i) {
         BattleUnit unit = side.members[i];
         if (!unit.alive) {
            continue;
         }
         unit.beginTurn();
         int result = unit.takeTurn(side, other, side == this.enemies);
         this.endTick();
         // A lost battle whose revive was refused ends here.
         if (result == 2) {
            return true;
         }
         this.tick();
         if (battleResult != 0 || this.party.escaped) {
            return true;
         }
      }
      return false;
   }

   /** Sets battleResult from both sides' living members. */
   public void tick() {
      if (this.enemies.aliveCount() == 0) {
         battleResult = 1;
      } else if (this.party.aliveCount() == 0) {
         battleResult = 2;
      } else {
         battleResult = 0;
      }
   }

   /** Restores the theme, shows the living units and puts every unit back on its slot. */
   public void endTick() {
      Ui.battleTheme = Ui.lastTheme;
      BattleBase[] sides = new BattleBase[]{this.party, this.enemies};
      for (int s = 0; s < 2; ++s) {
         for (int i = 0; i < sides[s].members.length; ++i) {
            BattleUnit unit = sides[s].members[i];
            unit.sprite.setVisible(unit.alive);
            unit.sprite.posX = unit.x;
            unit.sprite.posY = unit.y;
            unit.effectSprite.posX = unit.x;
            unit.effectSprite.posY = unit.y;
         }
      }
   }
}
