/*
 * Thread that, when run, pushes one screen onto the game canvas taken at construction.
 */
package unnamed;

final class ScreenShowThread extends Thread
{
   
   private final BaseScreen screen;
   private InputCanvas canvas;
   
   ScreenShowThread(BaseScreen screen)
   {
      this.screen = screen;
      canvas = GameContext.getInstance().gameCanvas;
   }
   
   public final void run()
   {
      this.canvas.pushOverlay(this.screen);
   }
}
