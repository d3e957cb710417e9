/*
 * A party member in battle, copied from a unit template and handed to EnemyUnit.enterBattle, with
 * learned built from the skill ids in extraIds. The choose methods turn menu picks or automatic
 * play into an action number or a fresh Skill copy from ItemTable (table 2 for skills, 1 for
 * items). replaceSkill edits extraIds only, so learned keeps the old skills until refreshSkills
 * runs.
 */
package unnamed;

public class PartyUnit extends BattleUnit {
   private static final String[] ACTIONS = new String[]{"攻击", "技能", "物品", "防御", "商店", "上古神力"};
   /** The skills of extraIds, rebuilt by refreshSkills. */
   public Skill[] learned = new Skill[0];

   public PartyUnit(BattleUnit src) {
      super(src);
      EnemyUnit.enterBattle(this);
      this.refreshSkills();
   }

   @Override
   public void setPose(int pose) {
      this.sprite.setAnim(pose, true);
      // Only pose 0 loops; every other pose plays once.
      this.sprite.loop = pose == 0;
   }

   @Override
   public void performTurn(BattleBase allies, BattleBase enemies, BattleUnit target) {
      EnemyUnit.leaveField(this);
   }

   /** 攻击 1, 技能 2, 物品 3, 防御 4, 商店 5, 上古神力 6; back gives -1. */
   @Override
   public int chooseAction(boolean autoMode) {
      if (autoMode) {
         return 1;
      }
      this.showAim = true;
      int choice = Ui.choose(this.name, ACTIONS);
      this.showAim = false;
      // Menu index 0 to 5 becomes 1 to 6, so 物品 at index 2 yields 3; a negative choice stays -1.
      return choice < 0 ? -1 : choice + 1;
   }

   @Override
   public Skill chooseSkill(boolean autoMode) {
      if (autoMode) {
         // Automatic play takes the first learned skill whose cost can be paid, or null when none
         // can.
         for (int i = 0; i < this.learned.length; ++i) {
            if (this.canPayCost(2, this.learned[i])) {
               return ItemTable.create(2, this.learned[i].id);
            }
         }
         return null;
      }
      String[] names = new String[this.learned.length];
      for (int i = 0; i < names.length; ++i) {
         names[i] = this.learned[i].name;
      }
      while (true) {
         int choice = Ui.choose("技能", names);
         if (choice < 0) {
            return null;
         }
         // An unaffordable pick shows blockReason and reopens the list, so only an affordable
         // skill or back ends the loop.
         if (this.canPayCost(2, this.learned[choice])) {
            return ItemTable.create(2, this.learned[choice].id);
         }
         Ui.showMessage(GameContext.screenGraphics, this.blockReason, 10, 3);
      }
   }

   /** Items from the party's bag. */
   @Override
   public Skill chooseItem(BattleBase battle, boolean autoMode) {
      if (autoMode) {
         return null;
      }
      int[] bag = GameContext.save.items;
      int count = 0;
      int[] ids = new int[bag.length];
      for (int id = 0; id < bag.length; ++id) {
         // Only ids held at least once are listed: a bag of {0, 2, 0, 1} gives ids {1, 3} and rows
         // "name x2", "name x1". With an empty bag the chooser can only return -1, so the result
         // is null.
         if (bag[id] > 0) {
            ids[count++] = id;
         }
      }
      String[] names = new String[count];
      for (int i = 0; i < count; ++i) {
         names[i] = ItemTable.itemNames[ids[i]][0] + " x" + bag[ids[i]];
      }
      int choice = Ui.choose("物品", names);
      return choice < 0 ? null : ItemTable.create(1, ids[choice]);
   }

   /** Puts skill to in place of skill from. */
   public void replaceSkill(int from, int to) {
      for (int i = 0; i < this.extraIds.length; ++i) {
         if (this.extraIds[i] == from) {
            this.extraIds[i] = (short)to;
         }
      }
   }

   public void refreshSkills() {
      this.learned = new Skill[this.extraIds.length];
      for (int i = 0; i < this.learned.length; ++i) {
         this.learned[i] = ItemTable.create(2, this.extraIds[i]);
      }
   }
}
