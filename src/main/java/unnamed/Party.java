package unnamed;

/** The party: its members (the player's side of a battle), money, bag and the map it is on. */
public class Party extends BattleBase<PartyUnit> {
   public int memberCount;
   public int money;
   public int[] items = new int[ItemTable.itemNames.length];
   public int[] equipment = new int[ItemTable.equipmentNames.length];
   public int pos;

   /** Party members stand on the left half, one slot below the other. */
   @Override
   public void setup(int[][] positions) {
      this.escaped = false;
      for (int i = 0; i < this.memberCount; ++i) {
         PartyUnit unit = this.members[i];
         unit.x = (short)90;
         unit.y = (short)(250 + i * 90);
         unit.sprite.posX = unit.x;
         unit.sprite.posY = unit.y;
         unit.sprite.setVisible(unit.alive);
         unit.marker.posX = unit.x;
         unit.marker.posY = unit.y - unit.height;
         unit.setPose(0);
      }
      this.resetTurnLimit();
      this.startValue = this.pickStartValue();
   }

   @Override
   public BattleUnit getUnit(int index) {
      return this.members[index];
   }

   @Override
   public void resetTurnLimit() {
      this.turnLimit = 100;
   }

   /** A new party: one member for each hero of the unit table. */
   @Override
   public void load() {
      this.memberCount = GameContext.HEROES;
      this.members = new PartyUnit[this.memberCount];
      for (int i = 0; i < this.memberCount; ++i) {
         this.members[i] = new PartyUnit(GameContext.units[i]);
      }
   }

   public void addMoney(int amount) {
      this.money += amount;
   }

   public boolean spendMoney(int amount) {
      if (this.money < amount) {
         Ui.showNotice("银子不足");
         return false;
      }
      this.money -= amount;
      return true;
   }

   public void addItem(int id, int count) {
      this.items[id] = Math.max(0, this.items[id] + count);
   }

   public void addEquipment(int id, int count) {
      this.equipment[id] += count;
   }

   public void reviveMembers() {
      for (int i = 0; i < this.memberCount; ++i) {
         this.members[i].resetBattle();
      }
   }
}
