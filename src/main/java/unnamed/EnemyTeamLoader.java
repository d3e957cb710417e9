package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

public class EnemyTeamLoader extends BattleBase<EnemyUnit> {
   // Formation slot indices used for each team size (1 to 5 units).
   private static final byte[][] SLOT_LAYOUTS = new byte[][]{{2}, {1, 3}, {1, 2, 3}, {1, 2, 3, 4}, {0, 1, 2, 3, 4}};

   /**
    * The id is narrowed to a short, so only values that fit in 16 bits keep their meaning.
    */
   public EnemyTeamLoader(int id) {
      this.teamId = (short)id;
   }

   @Override
   public void setup(int[][] positions) {
      this.active = false;
      this.position = 0;
      this.elapsed = 0;
      // Picks the slot layout by team size, so members must be loaded and hold 1 to 5 entries. Each
      // layout has exactly members.length slots.
      byte[] layout = SLOT_LAYOUTS[this.members.length - 1];

      for(int i = 0; i < this.members.length; ++i) {
         this.members[i].setPose(0);
         this.members[i].sprite.posX = positions[layout[i]][0];
         this.members[i].sprite.posY = positions[layout[i]][1];
         // A lone unit keeps its slot's x, but its y comes from Battle.defaultLimits rather than
         // from the slot.
         if (this.members.length == 1) {
            this.members[i].sprite.posY = Battle.defaultLimits[1][1];
         }

         // Keeps at least 25 between height and y, so marker.posY below is never under 25. For
         // example, with height 40 and y 50, y becomes 65 and marker.posY becomes 25.
         if (this.members[i].height > this.members[i].sprite.posY - 25) {
            this.members[i].sprite.posY = this.members[i].height + 25;
         }

         this.members[i].x = (short)this.members[i].sprite.posX;
         this.members[i].y = (short)this.members[i].sprite.posY;
         this.members[i].marker.posX = this.members[i].x;
         this.members[i].marker.posY = this.members[i].y - this.members[i].height;
         this.members[i].effectSprite.posX = this.members[i].x;
         this.members[i].effectSprite.posY = this.members[i].y;
         if (this.members[i].mirrored) {
            this.members[i].sprite.flipX = true;
         }

         // Units starting right of x = 180 get a flipped effectSprite, whatever their mirrored
         // flag is.
         if (this.members[i].x > 180) {
            this.members[i].effectSprite.flipX = true;
         }
      }

      this.resetTurnLimit();
      this.startValue = this.pickStartValue();
   }

   @Override
   public BattleUnit getUnit(int index) {
      return null;
   }

   @Override
   public void resetTurnLimit() {
      this.turnLimit = 100;
   }

   @Override
   public void load() {
      DataInputStream stream = new DataInputStream(MIDPHelper.b("/EnemyTeam.bin".getClass(), "/EnemyTeam.bin"));

      try {
         if (this.teamId >= GameContext.teamOffsets.length - 1) {
            System.err.println("好像没有这个怪物队伍吧,仔细检查T5昂~");
         }

         stream.skip(GameContext.teamOffsets[this.teamId]);
         // The team id is replaced by the id stored in the record itself.
         this.teamId = stream.readShort();
         this.unitCount = stream.readShort();
         this.unitIds = new short[this.unitCount];

         for(int i = 0; i < this.unitCount; ++i) {
            this.unitIds[i] = stream.readShort();
         }

         // The array gets unitCount slots, all null. They must be filled before setup()
         // dereferences them.
         this.members = new EnemyUnit[this.unitCount];
         stream.close();
      } catch (IOException e) {
      }

   }
}
