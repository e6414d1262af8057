/*
 * Timer task that removes a reaction popup. If it failed, the task closes any secret-code screen
 * and shows the game-over menu, then resumes the game timer.
 */
package unnamed;

import java.util.TimerTask;

final class ScreenSwitchTask extends TimerTask
{
   
   private final ReactionPopup target;
   
   ScreenSwitchTask(ReactionPopup target)
   {
      this.target = target;
   }

   public final void run() {
      GameContext.getInstance().gameCanvas.removeOverlay(this.target);
      if(!this.target.succeeded) {
         MainCanvas gameCanvas = GameContext.getInstance().gameCanvas;
         SecretCodeScreen codeScreen;
         if((codeScreen = this.target.level.getSecretScreen()) != null) {
            codeScreen.close();
         }
         gameCanvas.pushOverlay(new GameOverMenu(this.target.level));
      }

      GameLoop.resumeTimer();
   }
   
}
