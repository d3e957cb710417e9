package unnamed;

/**
 * One side of a battle. U is the kind of unit the side holds; BattleUnit's own code sees the raw
 * type, so members reads as BattleUnit[] there.
 */
public abstract class BattleBase<U extends BattleUnit> {
   public U[] members;
   public boolean escaped;
   public short teamId;
   public short unitCount;
   public short[] unitIds;
   public boolean active;
   public int position;
   public int elapsed;
   public int turnLimit;
   public int startValue;

   public abstract void setup(int[][] positions);

   public abstract BattleUnit getUnit(int index);

   public abstract void resetTurnLimit();

   public abstract void load();

   public int aliveCount() {
      int count = 0;
      for (int i = 0; i < this.members.length; ++i) {
         if (this.members[i].alive) {
            ++count;
         }
      }
      return count;
   }

   /** The sum of the living members' speed. */
   public int pickStartValue() {
      int value = 0;
      for (int i = 0; i < this.members.length; ++i) {
         if (this.members[i].alive) {
            value += this.members[i].speed;
         }
      }
      return value;
   }

   /** The members that pass canAct(mask), in slot order. */
   private BattleUnit[] candidates(int mask) {
      int n = 0;
      BattleUnit[] found = new BattleUnit[this.members.length];
      for (int i = 0; i < this.members.length; ++i) {
         if (this.members[i].canAct(mask)) {
            found[n++] = this.members[i];
         }
      }
      BattleUnit[] result = new BattleUnit[n];
      System.arraycopy(found, 0, result, 0, n);
      return result;
   }

   /**
    * The player moves the aim with left and right and confirms; the chosen member comes first,
    * followed by the next candidates up to count. Back (the right soft key) gives null.
    */
   public BattleUnit[] pickTargets(int mask, BattleUnit actor, int count) {
      BattleUnit[] list = this.candidates(mask);
      if (list.length == 0) {
         return list;
      }
      int cursor = 0;
      GameCore.clearKeys();
      while (true) {
         for (int i = 0; i < list.length; ++i) {
            list[i].showAim = i == cursor;
         }
         Ui.waitFrames(1);
         GameCore.updateInput();
         if (GameCore.isPressed(64) || GameCore.isPressed(1)) {
            cursor = GameUtil.wrapInt(cursor - 1, 0, list.length - 1);
         } else if (GameCore.isPressed(4) || GameCore.isPressed(16)) {
            cursor = GameUtil.wrapInt(cursor + 1, 0, list.length - 1);
         } else if (GameCore.isPressed(256) || GameCore.isPressed(4096)) {
            break;
         } else if (GameCore.isPressed(8192)) {
            list[cursor].showAim = false;
            GameCore.clearKeys();
            return null;
         }
      }
      GameCore.clearKeys();
      BattleUnit[] result = new BattleUnit[Math.min(count, list.length)];
      for (int i = 0; i < result.length; ++i) {
         result[i] = list[(cursor + i) % list.length];
      }
      return result;
   }

   /** Automatic choice: the candidates with the lowest hp first, up to count. */
   public BattleUnit[] pickTargetsSorted(int mask, BattleUnit actor, int count) {
      BattleUnit[] list = this.candidates(mask);
      for (int i = 0; i < list.length; ++i) {
         for (int j = i + 1; j < list.length; ++j) {
            if (list[j].hp < list[i].hp) {
               BattleUnit swap = list[i];
               list[i] = list[j];
               list[j] = swap;
            }
         }
      }
      BattleUnit[] result = new BattleUnit[Math.min(count, list.length)];
      System.arraycopy(list, 0, result, 0, result.length);
      return result;
   }

   /** The ultimate: every living member is struck down. */
   public void applyTo(BattleUnit unit) {
      unit.setPose(3);
      for (int i = 0; i < this.members.length; ++i) {
         if (this.members[i].alive) {
            this.members[i].playAnim(5);
            this.members[i].changeHp(-this.members[i].hp);
         }
      }
      Ui.startFlash(2, 16777215);
      Ui.waitFrames(8);
      for (int i = 0; i < this.members.length; ++i) {
         this.members[i].performTurn(this, null, unit);
      }
   }
}
