package unnamed;

/** A grid of cells: the tiles of a map, and (as collision) a terrain code per tile. */
public class TileMap {
   public int tileWidth;
   public int tileHeight;
   public int columns;
   public int rows;
   public byte[] cells;
   public TileMap collision;
}
