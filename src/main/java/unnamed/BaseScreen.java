package unnamed;

import java.util.Vector;

/**
 * Base for overlays. Each one says whether it blocks input below it, handles keys by game action
 * and draws itself.
 */
public abstract class BaseScreen
{
   protected int posX;
   protected int posY;
   public int width;
   protected int height;
   public boolean visible;
   public boolean active;
   public static Vector savedStates;
      
   public BaseScreen()
   {
      this.visible = true;
      this.active = true;
   }
   
   public abstract boolean blocksInput();
   
   public abstract boolean handleKey(int keyCode, int gameAction);
   
   public abstract void draw(GraphicsWrapper g);
   
   /**
    * Returns the value given to setHeight.
    */
   public final int getHeight()
   {
      return this.height;
   }
   
   public final void setHeight(int h)
   {
      this.height = h;
   }
   
   public final int getPosX()
   {
      return this.posX;
   }
   
   public final void setPosX(int x)
   {
      this.posX = x;
   }
   
   public final int getPosY()
   {
      return this.posY;
   }
   
   public final void setPosY(int y)
   {
      this.posY = y;
   }
}
