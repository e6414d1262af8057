/*
 * Game-over overlay that offers retry or quit as two stacked buttons under a title band, drawn as
 * a centered popup. The popup and button images are loaded once for the class. The constructor
 * pauses the game timer and measures the popup from those images and the medium font. On FIRE,
 * retry resets the level and removes this overlay, while quit pops the scene stack and shows the
 * new top.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameOverMenu extends BaseScreen
{

   private static Image topImage;
   private static Image bottomImage;
   /**
    * Indexes into both button image arrays; index 0 holds the button's top slice.
    */
   private static int middleIndex = 1;
   private static int bottomIndex = 2;
   private static Image[] selectedButtonImages;
   private static Image[] buttonImages;

   private Level level;

   /**
    * Index 0 is retry and index 1 is quit; handleKey and the selection bounds rely on this order.
    */
   private String[] options = {
      Strings.get("GAME_OVER_RETRY"), Strings.get("GAME_OVER_QUIT")
   };
   private int selected = 0;

   private int buttonHeight;
   private int totalHeight;
      
   static {
      // Load failures are ignored and leave the affected image fields null.
      try {
         topImage = Image.createImage("/res/popup_top.png");
         bottomImage = Image.createImage("/res/popup_bottom.png");
         Image.createImage("/res/popup_middle.png");
      } catch (IOException e) {
         ;
      }
      selectedButtonImages = new Image[3];
      buttonImages = new Image[3];

      try {
         buttonImages[0] = Image.createImage("/res/menu_in_game_button_top.png");
         buttonImages[middleIndex] = Image.createImage("/res/menu_in_game_button_middle.png");
         buttonImages[bottomIndex] = Image.createImage("/res/menu_in_game_button_bottom.png");
         selectedButtonImages[0] = Image.createImage("/res/menu_in_game_button_top_selected.png");
         selectedButtonImages[middleIndex] = Image.createImage("/res/menu_in_game_button_middle_selected.png");
         selectedButtonImages[bottomIndex] = Image.createImage("/res/menu_in_game_button_bottom_selected.png");
      } catch (Exception e) {
         ;
      }
   }

   public GameOverMenu(Level level) {
      GameLoop.pauseTimer();
      this.level = level;
      // totalHeight is the title band: one font line plus the popup top and bottom images.
      // buttonHeight is one button: one font line plus the button's top and bottom slices. With a
      // 14-pixel font and 5-pixel slices, buttonHeight is 24.
      int fontHeight = TextMetrics.mediumPlain.getHeightWithExtra();
      this.totalHeight = fontHeight + topImage.getHeight() + bottomImage.getHeight();
      this.buttonHeight = fontHeight + buttonImages[0].getHeight() + buttonImages[bottomIndex].getHeight();
   }

   public final boolean blocksInput() {
      return true;
   }

   /**
    * UP and DOWN move between the two options and FIRE confirms. Quit pops the scene stack; retry
    * resets the level and closes the menu. Always returns true, so no key reaches the game below.
    */
   public final boolean handleKey(int keyCode, int gameAction) {
      switch(gameAction) {
      case Canvas.UP:
         // The selection only moves between 0 and 1, so extra presses at either end do nothing.
         if(selected == 1) {
            --selected;
         }
         break;
      case Canvas.DOWN:
         if(selected == 0) {
            ++selected;
         }
         break;
      case Canvas.FIRE:
         if(selected == 1) {
            SceneStack.getInstance().pop();
            SceneStack.getInstance().showTop();
            break;
         }

         // Reached only when retry, index 0, is selected.
         level.reset();
         GameContext.getInstance().gameCanvas.
            removeOverlay(this);
         break;
      default:
         break;
      }
      return true;
   }

   public final void draw(GraphicsWrapper g) {
      // Example: totalHeight 54, buttonHeight 24 and two options give 102, which the next line
      // centers vertically.
      int popupHeight = totalHeight + buttonHeight *
         options.length;
      int top = (DeviceInfo.screenHeight - popupHeight) / 2;
      int left = (DeviceInfo.screenWidth - topImage.getWidth()) / 2;
      g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
      g.drawImage(topImage, left, top, Graphics.TOP | Graphics.LEFT);
      g.drawImage(bottomImage, left, top + topImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      g.setFont(TextMetrics.mediumPlain);
      g.drawText(Strings.get("GAME_OVER"), DeviceInfo.screenWidth / 2, top + (topImage.getHeight() + bottomImage.getHeight()) / 2, Graphics.HCENTER | Graphics.VCENTER);
      Image[] images = buttonImages;
      // Buttons are spaced half a font line apart; with buttonHeight 24 and a 14-pixel font, rows
      // start 31 pixels apart.
      int rowStep = buttonHeight + g.getCurrentFont().getHeightWithExtra() / 2;
      int fontHeight = g.getCurrentFont().getHeightWithExtra();
      int buttonWidth = images[0].getWidth();
      // The first button starts half a font line below the title band.
      top += topImage.getHeight() + bottomImage.getHeight() + g.getCurrentFont().getHeightWithExtra() / 2;
      left = (DeviceInfo.screenWidth - images[0].getWidth()) / 2;

      for(int i = 0; i < options.length; ++i) {
         Image[] rowImages = i == selected ? selectedButtonImages:
            buttonImages;
         g.drawImage(rowImages[0], left, top + rowStep * i, Graphics.TOP | Graphics.LEFT);
         // The middle slice is clipped to a stripe one font line tall, between the top and bottom
         // slices.
         g.clipRect(left, top + rowStep * i + rowImages[0].getHeight(), DeviceInfo.screenWidth, fontHeight);
         g.drawImage(rowImages[middleIndex], left, top + rowStep * i + rowImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
         g.drawText(options[i], left + buttonWidth / 2, top + rowStep * i + buttonHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         // The full-screen clip is requested again before the bottom slice, which lies below that
         // stripe.
         g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
         g.drawImage(rowImages[bottomIndex], left, top + rowStep * i + rowImages[0].getHeight() + fontHeight, Graphics.TOP | Graphics.LEFT);
      }

   }
}
