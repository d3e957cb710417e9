package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

/** The three tables of /Item.bin: 0 equipment, 1 items, 2 skills. */
public class ItemTable {
   /** Per table, each record's id and its bytes. */
   private static short[][] ids;
   private static byte[][][] records;
   /** [id][0] is the name and [id][1] the description. */
   public static String[][] equipmentNames;
   public static String[][] itemNames;

   /**
    * Each table is a short count, then per record a short length and that many bytes.
    */
   public static void load() throws IOException {
      DataInputStream in = new DataInputStream(MIDPHelper.b("/Item.bin".getClass(), "/Item.bin"));
      ids = new short[3][];
      records = new byte[3][][];
      for (int t = 0; t < 3; ++t) {
         int count = in.readShort();
         ids[t] = new short[count];
         records[t] = new byte[count][];
         for (int i = 0; i < count; ++i) {
            records[t][i] = new byte[in.readShort()];
            in.readFully(records[t][i]);
            ids[t][i] = read(t, i).id;
         }
      }
      in.close();
      equipmentNames = names(0);
      itemNames = names(1);
   }

   private static String[][] names(int table) {
      int size = 0;
      for (int i = 0; i < ids[table].length; ++i) {
         size = Math.max(size, ids[table][i] + 1);
      }
      String[][] result = new String[size][];
      for (int i = 0; i < ids[table].length; ++i) {
         Skill skill = read(table, i);
         result[skill.id] = new String[]{skill.name, skill.text};
      }
      return result;
   }

   private static Skill read(int table, int index) {
      Skill skill = new Skill();
      try {
         skill.load(new DataInputStream(new ByteArrayInputStream(records[table][index])));
      } catch (IOException e) {
         GameContext.logError("item " + table + "/" + index, e);
      }
      return skill;
   }

   /** A new copy of the record with this id, or null when the table has none. */
   public static Skill create(int table, int id) {
      int index = GameUtil.indexOfShort(id, ids[table]);
      return index < 0 ? null : read(table, index);
   }
}
