package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The GameUtil rules the jobs rest on. */
public class UtilTest {
   @Before
   public void setUp() throws Exception {
      Game.start();
   }

   @Test
   public void textSplitsAtDelimitersAndWrapsAtTheWidth() {
      assertArrayEquals(new String[]{"a", "", "b"}, GameUtil.splitText("a||b|", '|', 0));
      assertNull(GameUtil.splitText("", '|', 0));
      int two = GameUtil.measureTextWidth("一二");
      assertArrayEquals(new String[]{"一二", "三"}, GameUtil.splitText("一二三", '|', two));
      // '#' and the character after it are colour codes, not text.
      assertArrayEquals(new String[]{"ab"}, GameUtil.splitTextByChar("a#Fb", '|', 0, false));
   }

   private int pixel(int variant) throws Exception {
      Image image = GameUtil.loadImageByType(variant, "/hero.png");
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   /** A palette changed without its CRC does not decode: the load never ends. */
   @Test(timeout = 20000)
   public void paletteRecolourRewritesThePaletteAndItsCrc() throws Exception {
      assertEquals(0x3060E0, this.pixel(0));
      assertEquals(0x3060E0 ^ 0xFFFFFF, this.pixel(8));
      int grey = (0x30 + 0x60 + 0xE0) / 3;
      assertEquals(grey << 16 | grey << 8 | grey, this.pixel(1));
      // Two thirds of the way to black.
      assertEquals((0x30 - 0x30 * 2 / 3) << 16 | (0x60 - 0x60 * 2 / 3) << 8 | (0xE0 - 0xE0 * 2 / 3), this.pixel(6));
   }
}
