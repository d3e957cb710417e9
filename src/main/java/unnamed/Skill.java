/*
 * Holds one record of /Item.bin, filled by load from a stream in a fixed order: a short id, name
 * and text, thirteen signed bytes, a 16-bit flag word, the element as two shorts, thirty-three
 * shorts of values, then two short arrays whose lengths are the last two of those values.
 * ItemTable reads each record through load, both to index its ids and names and to hand out fresh
 * copies.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A record of /Item.bin: equipment, an item or a skill, and a buff entry once applied. */
public class Skill {
   public short id;
   public String name;
   public String text;
   public int category;
   public int targetMode;
   public int count;
   public int effectType;
   public byte power;
   public int statusType;
   public int hitType;
   public int anim;
   public int castAnim;
   public int delay;
   public int phase;
   public int screenFx;
   public int flashMode;
   public boolean isPositive;
   public boolean resetsStatus;
   public boolean consumes;
   public boolean escape;
   public boolean clearFrozen;
   public boolean clearBurn;
   public boolean clearConfuse;
   public boolean fadeOff;
   public boolean showSelf;
   public boolean showTarget;
   public boolean resetPose;
   public short element;
   public int elementValue;
   public int hpPct;
   public int hpFlat;
   public int mpPct;
   public int mpFlat;
   public int rageBonus;
   public int hpGainPct;
   public int hpGainFlat;
   public int mpGainPct;
   public int mpGainFlat;
   public int hpCost;
   public int hpCostPct;
   public int mpCost;
   public int mpCostPct;
   public int rageCost;
   public int rageCostPct;
   public int dmgPct;
   public int dmgFlat;
   public int maxHpFlat;
   public int maxHpPct;
   public int maxMpFlat;
   public int maxMpPct;
   public int atkFlat;
   public int defFlat;
   public int growPct;
   public int speedFlat;
   public int speedPct;
   public int hitFlat;
   public int critFlat;
   public int guardFlat;
   public int aggroFlat;
   public int turns;
   public short[] targetIds;
   public short[] statBonuses;

   /** Reads the fields in the order /Item.bin stores them. */
   public void load(DataInputStream in) throws IOException {
      // The id is what ItemTable.create matches against; it need not equal the record's position
      // in its table.
      this.id = in.readShort();
      this.name = in.readUTF();
      this.text = in.readUTF();
      // Each readByte sign-extends, so a stored 0xFF becomes -1 in these int fields.
      this.category = in.readByte();
      this.targetMode = in.readByte();
      this.count = in.readByte();
      this.effectType = in.readByte();
      // power stays a byte, unlike the other byte fields, which are widened to int.
      this.power = in.readByte();
      this.statusType = in.readByte();
      this.hitType = in.readByte();
      this.anim = in.readByte();
      this.castAnim = in.readByte();
      this.delay = in.readByte();
      this.phase = in.readByte();
      this.screenFx = in.readByte();
      this.flashMode = in.readByte();
      // Only bits 0 to 10 carry flags and higher bits are ignored; 517 (512 + 4 + 1) sets
      // isPositive, consumes and showTarget.
      int bits = in.readUnsignedShort();
      this.isPositive = (bits & 1) != 0;
      this.resetsStatus = (bits & 2) != 0;
      this.consumes = (bits & 4) != 0;
      this.escape = (bits & 8) != 0;
      this.clearFrozen = (bits & 16) != 0;
      this.clearBurn = (bits & 32) != 0;
      this.clearConfuse = (bits & 64) != 0;
      this.fadeOff = (bits & 128) != 0;
      this.showSelf = (bits & 256) != 0;
      this.showTarget = (bits & 512) != 0;
      this.resetPose = (bits & 1024) != 0;
      this.element = in.readShort();
      this.elementValue = in.readShort();
      // The thirty-three shorts are read into one array first, since its last two entries size the
      // arrays that follow in the stream.
      int[] values = new int[33];
      for (int i = 0; i < values.length; ++i) {
         values[i] = in.readShort();
      }
      this.hpPct = values[0];
      this.hpFlat = values[1];
      this.mpPct = values[2];
      this.mpFlat = values[3];
      this.rageBonus = values[4];
      this.hpGainPct = values[5];
      this.hpGainFlat = values[6];
      this.mpGainPct = values[7];
      this.mpGainFlat = values[8];
      this.hpCost = values[9];
      this.hpCostPct = values[10];
      this.mpCost = values[11];
      this.mpCostPct = values[12];
      this.rageCost = values[13];
      this.rageCostPct = values[14];
      this.dmgPct = values[15];
      this.dmgFlat = values[16];
      this.maxHpFlat = values[17];
      this.maxHpPct = values[18];
      this.maxMpFlat = values[19];
      this.maxMpPct = values[20];
      this.atkFlat = values[21];
      this.defFlat = values[22];
      this.growPct = values[23];
      this.speedFlat = values[24];
      this.speedPct = values[25];
      this.hitFlat = values[26];
      this.critFlat = values[27];
      this.guardFlat = values[28];
      this.aggroFlat = values[29];
      this.turns = values[30];
      // A negative count here throws NegativeArraySizeException; with counts 2 and 3 the next five
      // shorts fill targetIds and then statBonuses.
      this.targetIds = new short[values[31]];
      this.statBonuses = new short[values[32]];
      for (int i = 0; i < this.targetIds.length; ++i) {
         this.targetIds[i] = in.readShort();
      }
      for (int i = 0; i < this.statBonuses.length; ++i) {
         this.statBonuses[i] = in.readShort();
      }
   }
}
