package unnamed;

/**
 * Prop tied to a grid position, built from a symbol.
 */
public final class LabelSprite extends LargeProp
   {
      public Position position;
      
      
      public LabelSprite(Position position, String symbol)
      {
         super(symbol,false,false);
         this.position = position;
      }
      
      public final void drawAt(GraphicsWrapper param1, int param2, int param3, Level param4)
      {
         // Draws with fixed false and -1 arguments; position is not used here.
         super.draw(param1, param2, param3, false, -1, -1, param4);   
      }

   }
