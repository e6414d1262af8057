/*
 * A LargeProp fixed to a grid Position; drawAt hands screen coordinates and the level to the
 * parent draw with fixed extra arguments.
 */
package unnamed;

public final class LabelSprite extends LargeProp
   {
      public Position position;
      
      
      public LabelSprite(Position position, String symbol)
      {
         super(symbol,false,false);
         this.position = position;
      }
      
      public final void drawAt(GraphicsWrapper g, int x, int y, Level level)
      {
         super.draw(g, x, y, false, -1, -1, level);   
      }

   }
