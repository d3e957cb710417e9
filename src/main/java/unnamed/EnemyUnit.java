package unnamed;

public class EnemyUnit extends BattleUnit {
   /** Bit 0 of flagBits: the unit's sprite faces the other way. */
   public boolean mirrored;

   public EnemyUnit() {
   }

   public EnemyUnit(BattleUnit src) {
      super(src);
      this.mirrored = (this.flagBits & 1) != 0;
      enterBattle(this);
   }

   /** Gives a new battle unit its effect and aim sprites and full stats. */
   static void enterBattle(BattleUnit unit) {
      unit.effectSprite = new Sprite("effect", 0, true);
      unit.marker = new Sprite("aim", 0, true);
      unit.sprite.spawn(0, true, false, true, false, unit.x, unit.y);
      unit.refreshStats();
      unit.resetBattle();
   }

   @Override
   public void setPose(int pose) {
      this.sprite.setAnim(pose, true);
      this.sprite.loop = pose == 0;
   }

   @Override
   public void performTurn(BattleBase allies, BattleBase enemies, BattleUnit target) {
      leaveField(this);
   }

   /** A fallen unit bursts and leaves the field. */
   static void leaveField(BattleUnit unit) {
      if (!unit.alive && unit.sprite.active) {
         unit.sprite.explosionTimer = 11;
         Ui.waitFrames(6);
         unit.sprite.setVisible(false);
      }
   }

   /** Attack, or a skill of extraIds when one can be paid for, half of the time. */
   @Override
   public int chooseAction(boolean autoMode) {
      return this.chooseSkill(autoMode) != null && GameUtil.randomUpTo(1) == 0 ? 2 : 1;
   }

   @Override
   public Skill chooseSkill(boolean autoMode) {
      Skill found = null;
      int seen = 0;
      for (int i = 0; i < this.extraIds.length; ++i) {
         Skill skill = ItemTable.create(2, this.extraIds[i]);
         if (skill != null && this.canPayCost(2, skill) && GameUtil.randomUpTo(seen++) == 0) {
            found = skill;
         }
      }
      return found;
   }

   @Override
   public Skill chooseItem(BattleBase battle, boolean autoMode) {
      return null;
   }
}
