package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The cells and animations of /kind.png and /kind.bin. The .bin holds the cell width and height,
 * the animation count and, for each animation, its frame count and frame words (cell in bits 0-9,
 * ticks in bits 10-15).
 */
public class SpriteSheet {
   public short[][] frames;
   private Image image;
   private int cellWidth;
   private int cellHeight;

   public SpriteSheet(String kind, int variant, boolean isAnim) throws IOException {
      this.image = GameUtil.loadImageByType(variant, "/" + kind + ".png");
      if (!isAnim) {
         this.cellWidth = this.image.getWidth();
         this.cellHeight = this.image.getHeight();
         this.frames = new short[][]{{0}};
         return;
      }
      DataInputStream in = new DataInputStream(MIDPHelper.b(kind.getClass(), "/" + kind + ".bin"));
      this.cellWidth = in.readShort();
      this.cellHeight = in.readShort();
      this.frames = new short[in.readShort()][];
      for (int a = 0; a < this.frames.length; ++a) {
         this.frames[a] = new short[in.readShort()];
         for (int f = 0; f < this.frames[a].length; ++f) {
            this.frames[a][f] = in.readShort();
         }
      }
      in.close();
   }

   /** Draws cell frameData with its bottom centre at x, y. */
   public void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frameData) {
      int perRow = this.image.getWidth() / this.cellWidth;
      int transform = (flipX ? 2 : 0) | (flipY ? 1 : 0);
      g.drawRegion(this.image, frameData % perRow * this.cellWidth, frameData / perRow * this.cellHeight,
            this.cellWidth, this.cellHeight, transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
   }

   public void release() {
      this.image = null;
      this.frames = null;
   }
}
