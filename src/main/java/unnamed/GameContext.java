/*
 * Holds the game's shared static state, loads the unit and enemy-team data, and reads and writes
 * the saved records. init reads the item table, builds every unit from /Unit.bin, indexes the
 * teams of /EnemyTeam.bin into teamOffsets, sets up billing and music, then calls setState(0, ...)
 * to load record 0 or start a new game. saveRecord and loadGame share one field order and must
 * change together. The main loop calls checkPosition each frame, so a changed save.pos loads the
 * new map.
 */
package unnamed;

import com.x6game.t11.YiChaMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** The game's state, its data and its records. */
public class GameContext {
   /** The heroes lead /Unit.bin; the party has one member for each. */
   public static final int HEROES = 3;
   public static GameCore display;
   public static Graphics screenGraphics;
   public static Party save;
   public static GameWorld world;
   public static YiChaMessage billing;
   public static BattleUnit[] units;
   /** Byte offset of each team of /EnemyTeam.bin; the last entry marks the end. */
   public static int[] teamOffsets;
   public static int[] variables = new int[64];
   /** Per job (row job - 1): the skills of the first and of the second job. */
   public static int[][] primarySkills = new int[][]{{1, 2}};
   public static int[][] secondarySkills = new int[][]{{3, 4}};
   /** Per map, a bit for each chest opened. */
   public static int[] openedChests = new int[32];
   public static int level;
   public static int[] tipCounts = new int[2];
   public static int smsStep;
   public static int smsSentCount;
   public static int silverReward = 10000;
   /** The battle shop: {price in silver, item id}. */
   public static int[][] skillTable = new int[][]{{200, 0}};
   public static int retreatCount;
   public static boolean jobSwitchUnlocked;
   public static boolean canPickLocks;
   public static String hintText = "";
   public static int hintPortrait = -1;
   public static int chestsOpened;
   public static String[] backgrounds = new String[]{"/bg0.png", "/bg1.png"};
   public static int backgroundIndex;

   /** Loads the data, the billing object and the records, then the saved or a new game. */
   public static void init() throws IOException {
      ItemTable.load();
      // /Unit.bin starts with a short unit count, then each unit's data in the layout that load
      // reads.
      DataInputStream in = new DataInputStream(MIDPHelper.b(String.class, "/Unit.bin"));
      units = new BattleUnit[in.readShort()];
      for (int i = 0; i < units.length; ++i) {
         units[i] = new EnemyUnit();
         units[i].load(in);
         // Every unit gets 100 as base max mp and rage, whatever the file holds.
         units[i].baseMaxMp = 100;
         units[i].baseMaxRage = 100;
         units[i].sprite = new Sprite(units[i].path, 0, true);
      }
      in.close();
      byte[] teams = GameUtil.readResourceBytes("/EnemyTeam.bin");
      // This is an upper bound, since each team takes at least 4 bytes; the extra slot holds the
      // end marker.
      teamOffsets = new int[teams.length / 4 + 1];
      int count = 0;
      // Each team is a 4-byte header whose bytes 2 and 3 hold a big-endian count of 2-byte ids, so
      // a team of three ids is 4 + 6 = 10 bytes and the next one starts 10 bytes on.
      for (int offset = 0; offset < teams.length; offset += 4 + 2 * ((teams[offset + 2] & 255) << 8 | teams[offset + 3] & 255)) {
         teamOffsets[count++] = offset;
      }
      // The end marker lets team i span teamOffsets[i] up to teamOffsets[i + 1].
      teamOffsets[count++] = teams.length;
      // Trims the array to the teams found plus the end marker.
      int[] offsets = new int[count];
      GameUtil.arraycopy(teamOffsets, 0, offsets, 0, count);
      teamOffsets = offsets;
      billing = GameUtil.isVendorBuild() ? new PurchaseMessageB() : new PurchaseMessage();
      billing.dj();
      readBilling();
      try {
         GameUtil.initMusicVolume();
      } catch (RuntimeException e) {
         // No audio on this device: music stays off.
         GameCore.musicDisabled = true;
      }
      setState(0, -1, -1, -1);
   }

   /** Reads record 2 back: the billing state and the owned features. */
   static void readBilling() throws IOException {
      // Null when record 2 was never saved, so the billing fields keep their defaults.
      DataInputStream record = readRecord(2);
      if (record != null) {
         // Read in the order that saveRecord writes for any n other than 0.
         smsStep = record.readInt();
         smsSentCount = record.readInt();
         jobSwitchUnlocked = record.readBoolean();
         canPickLocks = record.readBoolean();
      }
   }

   /**
    * State 0 restarts from the saved game, or a new game when none is saved. A level and place of
    * 0 or more move the party there.
    */
   public static void setState(int state, int newLevel, int x, int y) {
      try {
         if (state == 0) {
            DataInputStream in = readRecord(0);
            // New game: 1000 money, variables cleared with variable 27 set to 1, no chests opened,
            // then state 1 loads level 0 and keeps the player's place (-1).
            if (in == null) {
               save = new Party();
               save.load();
               save.money = 1000;
               variables = new int[64];
               variables[27] = 1;
               openedChests = new int[32];
               chestsOpened = 0;
               setState(1, 0, -1, -1);
            } else {
               loadGame(in);
            }
            return;
         }
         // A negative newLevel keeps the current world, and a negative x keeps the player where it
         // stands.
         if (newLevel >= 0) {
            level = newLevel;
            // save.pos is kept equal to level, so checkPosition sees no change.
            save.pos = newLevel;
            Sprite.controlMode = 0;
            world = new GameWorld(newLevel);
         }
         if (x >= 0) {
            world.player.posX = x;
            world.player.posY = y;
            // The other world members, from index 1 on, are bound to the player at its new place.
            for (int i = 1; i < world.members.length; ++i) {
               world.members[i].bindTo(world.player);
            }
         }
         // Runs for every state other than 0.
         world.refreshScene();
      } catch (IOException e) {
         // The RuntimeException reaches GameCore.run, which shows the error screen and ends the
         // app.
         throw new RuntimeException(e.toString());
      }
   }

   /** After a battle the party may stand on another map (a retreat): that map is loaded. */
   public static void checkPosition() {
      if (save.pos != level) {
         setState(1, save.pos, -1, -1);
      }
   }

   /** Mode 1 (the save point) opens the save menu. */
   public static void setMode(int mode) {
      if (mode == 1) {
         GameCore.clearKeys();
         if (Ui.confirm(screenGraphics, "存档点|保存当前进度？", false)) {
            saveRecord(0);
            Ui.showNotice("存档成功");
         }
      }
   }

   /**
    * Reads record 0 in the order saveRecord(0) writes it. The member count is not stored, so
    * Party.load must give the same count as when the game was saved.
    */
   private static void loadGame(DataInputStream in) throws IOException {
      int savedLevel = in.readInt();
      int x = in.readInt();
      int y = in.readInt();
      save = new Party();
      save.load();
      save.money = in.readInt();
      for (int i = 0; i < save.memberCount; ++i) {
         PartyUnit unit = save.members[i];
         unit.extraIds = new short[in.readInt()];
         for (int k = 0; k < unit.extraIds.length; ++k) {
            unit.extraIds[k] = in.readShort();
         }
         // Skills are rebuilt from the loaded ids before hp, mp and rage are set.
         unit.refreshSkills();
         unit.hp = in.readInt();
         unit.mp = in.readInt();
         unit.rage = in.readInt();
         // An hp of 0 or below loads the member as fallen.
         unit.alive = unit.hp > 0;
      }
      // readInts reads exactly values.length ints, so these arrays must have the same lengths as
      // when saved.
      readInts(in, save.items);
      readInts(in, save.equipment);
      readInts(in, variables);
      readInts(in, openedChests);
      chestsOpened = in.readInt();
      // State 1 loads the saved level and puts the player on the saved place.
      setState(1, savedLevel, x, y);
   }

   private static void readInts(DataInputStream in, int[] values) throws IOException {
      for (int i = 0; i < values.length; ++i) {
         values[i] = in.readInt();
      }
   }

   private static void writeInts(DataOutputStream out, int[] values) throws IOException {
      for (int i = 0; i < values.length; ++i) {
         out.writeInt(values[i]);
      }
   }

   /** Record 0 holds the game, record 2 the billing state and the owned features. */
   public static void saveRecord(int n) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // Any n other than 0 writes the billing layout, which readBilling reads back from record
         // 2.
         if (n == 0) {
            out.writeInt(level);
            out.writeInt(world.player.posX);
            out.writeInt(world.player.posY);
            out.writeInt(save.money);
            for (int i = 0; i < save.memberCount; ++i) {
               PartyUnit unit = save.members[i];
               out.writeInt(unit.extraIds.length);
               for (int k = 0; k < unit.extraIds.length; ++k) {
                  out.writeShort(unit.extraIds[k]);
               }
               out.writeInt(unit.hp);
               out.writeInt(unit.mp);
               out.writeInt(unit.rage);
            }
            writeInts(out, save.items);
            writeInts(out, save.equipment);
            writeInts(out, variables);
            writeInts(out, openedChests);
            out.writeInt(chestsOpened);
         } else {
            out.writeInt(smsStep);
            out.writeInt(smsSentCount);
            out.writeBoolean(jobSwitchUnlocked);
            out.writeBoolean(canPickLocks);
         }
         byte[] data = bytes.toByteArray();
         // Each n has its own store, named "rms" + n, created when missing.
         RecordStore store = RecordStore.openRecordStore("rms" + n, true);
         // Each store holds a single record with id 1: the first save adds it and later saves
         // overwrite it.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
         // Failures are only logged, so the caller cannot tell whether the save worked.
         logError("saveRecord " + n, e);
      }
   }

   /** The record, or null when it was never saved. */
   private static DataInputStream readRecord(int n) {
      try {
         // Opening with create set turns a missing store into an empty one, for which null is
         // returned.
         RecordStore store = RecordStore.openRecordStore("rms" + n, true);
         byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
         store.closeRecordStore();
         return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
      } catch (Exception e) {
         logError("readRecord " + n, e);
         return null;
      }
   }

   public static Image loadImage(String path) throws IOException {
      byte[] data = GameUtil.readResourceBytes(path);
      // readResourceBytes gives null on an IOException; that becomes an IOException naming the
      // path.
      if (data == null) {
         throw new IOException(path);
      }
      return Image.createImage(data, 0, data.length);
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   public static void logError(String text, Throwable t) {
      System.err.println(text + " " + t);
   }
}
