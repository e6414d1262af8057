package unnamed;

/*
* A keycard switch of the level: its grid position, kind and state flags.
*/
public final class Tile
{

   /**
    * The x-offset of this Tile from the beginning of the level.
    */
   public int xPos;
   
   /**
    * The y-offset of this Tile from the beginning of the level.
    */
   public int yPos;
   
   /**
    * The kind of this Tile.
    */
   public byte kind;
   
   public boolean enabled;

   /**
    * Always starts false; the other fields come from the constructor.
    */
   public boolean collected = false;
   
   public Tile(int xPos, int yPos, byte kind, boolean enabled)
   {
      this.xPos = xPos;
      this.yPos = yPos;
      this.kind = kind;
      this.enabled = enabled;
   }

}
