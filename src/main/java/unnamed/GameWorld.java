package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One map and its objects. /mapN.bin holds the name and hint (UTF), the tile size, columns and
 * rows (shorts), a tile byte and a collision byte per cell, the sprite kind names, the sprites (a
 * short variant, then the record Sprite.load reads), the messages and the event table (byte type,
 * byte kind, short variant, short message).
 */
public class GameWorld {
   /** The message a sign offers this frame, shown on confirm; -1 for none. */
   public static int pendingMessage = -1;
   public String name;
   public TileMap tileMap;
   public Sprite[] sprites;
   public int spriteCount;
   public Sprite[] members = new Sprite[3];
   public Sprite player;
   public Sprite effect;
   public String[] messages;
   private short[][] events;
   private boolean[] fired;
   public int eventKind;
   public int eventVariant;
   public int eventAnim;
   public int targetKind;
   public int targetVariant;
   public int targetAnim;
   public int cameraX;
   public int cameraY;
   public int viewWidth = Screen.WIDTH;
   public int viewHeight = Screen.HEIGHT - Screen.BAR;
   public int mapWidth;
   public int mapHeight;
   private Image tiles;

   public GameWorld(int level) throws IOException {
      DataInputStream in = new DataInputStream(MIDPHelper.b(String.class, "/map" + level + ".bin"));
      this.name = in.readUTF();
      GameContext.hintText = in.readUTF();
      this.tileMap = new TileMap();
      this.tileMap.tileWidth = in.readShort();
      this.tileMap.tileHeight = in.readShort();
      this.tileMap.columns = in.readShort();
      this.tileMap.rows = in.readShort();
      this.tileMap.cells = new byte[this.tileMap.columns * this.tileMap.rows];
      in.readFully(this.tileMap.cells);
      this.tileMap.collision = new TileMap();
      this.tileMap.collision.cells = new byte[this.tileMap.cells.length];
      in.readFully(this.tileMap.collision.cells);
      this.mapWidth = this.tileMap.columns * this.tileMap.tileWidth;
      this.mapHeight = this.tileMap.rows * this.tileMap.tileHeight;
      this.tiles = GameContext.loadImage("/tiles.png");
      String[] kinds = new String[in.readShort()];
      for (int i = 0; i < kinds.length; ++i) {
         kinds[i] = in.readUTF();
      }
      Sprite.chestIndex = 0;
      this.spriteCount = in.readShort();
      this.sprites = new Sprite[this.spriteCount];
      for (int i = 0; i < this.spriteCount; ++i) {
         Sprite sprite = new Sprite(this);
         sprite.variant = in.readShort();
         sprite.load(in);
         sprite.sheet = new SpriteSheet(kinds[sprite.kind], sprite.variant, true);
         sprite.initType();
         sprite.setAnim(sprite.animIndex, true);
         this.sprites[i] = sprite;
      }
      this.player = this.members[0];
      for (int i = 1; i < this.members.length; ++i) {
         if (this.members[i] != null) {
            this.members[i].bindTo(this.player);
         }
      }
      this.messages = new String[in.readShort()];
      for (int i = 0; i < this.messages.length; ++i) {
         this.messages[i] = in.readUTF();
      }
      this.events = new short[in.readShort()][4];
      this.fired = new boolean[this.events.length];
      for (int i = 0; i < this.events.length; ++i) {
         this.events[i][0] = in.readByte();
         this.events[i][1] = in.readByte();
         this.events[i][2] = in.readShort();
         this.events[i][3] = in.readShort();
      }
      in.close();
   }

   /** The kite is owned: the purchase that grants the job switch grants it too. */
   public boolean canSwitchMode() {
      return GameContext.jobSwitchUnlocked;
   }

   public void cancelInteraction() {
      pendingMessage = -1;
      this.player.velX = 0;
      this.player.velY = 0;
      GameCore.clearKeys();
   }

   /** Shows, once per visit, the message of each entry matching type and the event sprite. */
   public void fireEvent(int type) {
      for (int i = 0; i < this.events.length; ++i) {
         if (!this.fired[i] && this.events[i][0] == type && this.events[i][1] == this.eventKind
               && this.events[i][2] == this.eventVariant) {
            this.fired[i] = true;
            Ui.showMessage(GameContext.screenGraphics, this.messages[this.events[i][3]], -1, 1);
         }
      }
   }

   /** Puts the camera on the player and plays the map's music. */
   public void refreshScene() {
      this.refreshCamera();
      GameUtil.playMusicDefault(0, true);
   }

   public void removeSprite(Sprite sprite) {
      for (int i = 0; i < this.spriteCount; ++i) {
         if (this.sprites[i] == sprite) {
            GameUtil.arraycopy(this.sprites, i + 1, this.sprites, i, this.spriteCount - i - 1);
            this.sprites[--this.spriteCount] = null;
            return;
         }
      }
   }

   /** Closes the screen in frames steps from the top and bottom. */
   public void startTransition(Graphics g, int frames, int style) {
      g.setColor(style);
      for (int i = 1; i <= frames; ++i) {
         int h = Screen.HEIGHT * i / frames / 2;
         g.fillRect(0, 0, Screen.WIDTH, h);
         g.fillRect(0, Screen.HEIGHT - h, Screen.WIDTH, h);
         Ui.flushFrame();
      }
   }

   public void showDialog(int side, int portrait, String title, String text) {
      Ui.showMessage(GameContext.screenGraphics, title + "|" + text, -1, 1);
   }

   /** One frame on the map: the player acts on the input, then the other objects act and move. */
   public void frame() {
      pendingMessage = -1;
      this.player.act();
      this.player.update();
      Sprite[] current = new Sprite[this.spriteCount];
      GameUtil.arraycopy(this.sprites, 0, current, 0, this.spriteCount);
      for (int i = 0; i < current.length && GameContext.world == this; ++i) {
         if (current[i] != this.player && current[i].triggered) {
            current[i].act();
            if (GameContext.world == this) {
               current[i].update();
            }
         }
      }
      if (GameContext.world != this) {
         return;
      }
      this.refreshCamera();
      if (pendingMessage >= 0 && GameCore.isConfirmed()) {
         GameCore.clearKeys();
         Ui.showMessage(GameContext.screenGraphics, this.messages[pendingMessage], -1, 1);
      }
      if (GameCore.isPressed(4096)) {
         Ui.systemMenu();
      }
   }

   private void refreshCamera() {
      this.cameraX = GameUtil.clampInt(this.player.posX - this.viewWidth / 2, 0, Math.max(0, this.mapWidth - this.viewWidth));
      this.cameraY = GameUtil.clampInt(this.player.posY - this.viewHeight / 2, 0, Math.max(0, this.mapHeight - this.viewHeight));
   }

   /** The tiles in view, then the shown objects by layer and from back to front. */
   public void draw(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, Screen.WIDTH, Screen.HEIGHT);
      int tw = this.tileMap.tileWidth;
      int th = this.tileMap.tileHeight;
      int perRow = this.tiles.getWidth() / tw;
      for (int row = this.cameraY / th; row <= (this.cameraY + this.viewHeight) / th && row < this.tileMap.rows; ++row) {
         for (int col = this.cameraX / tw; col <= (this.cameraX + this.viewWidth) / tw && col < this.tileMap.columns; ++col) {
            int tile = this.tileMap.cells[row * this.tileMap.columns + col];
            g.drawRegion(this.tiles, tile % perRow * tw, tile / perRow * th, tw, th, 0,
                  col * tw - this.cameraX, row * th - this.cameraY, 20);
         }
      }
      Sprite[] order = new Sprite[this.spriteCount];
      GameUtil.arraycopy(this.sprites, 0, order, 0, this.spriteCount);
      for (int i = 1; i < order.length; ++i) {
         Sprite s = order[i];
         int j = i - 1;
         for (; j >= 0 && (order[j].layer > s.layer || order[j].layer == s.layer && order[j].posY > s.posY); --j) {
            order[j + 1] = order[j];
         }
         order[j + 1] = s;
      }
      for (int i = 0; i < order.length; ++i) {
         if (order[i].triggered && order[i].active && order[i].onScreen) {
            order[i].drawAt(g, this.cameraX, this.cameraY);
            order[i].advanceFrame();
         }
      }
   }
}
