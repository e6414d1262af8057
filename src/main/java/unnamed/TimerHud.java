/*
 * Overlay that never blocks or takes keys and draws the play time since the game loop's start time
 * in the top-right corner. The time appears as a minute digit, a separator and two second digits,
 * cut from an eleven-frame strip. If the strip failed to load, the time is drawn instead as plain
 * text at 10,10.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TimerHud extends BaseScreen {
   private Image digitsImage;
   private int digitWidth;
   private int digitHeight;
   
   public TimerHud()
   {
      try {
         digitsImage = Image.createImage("/res/numbers.png");
         // The strip holds eleven frames of equal width.
         digitWidth = digitsImage.getWidth() / 11;
         digitHeight = digitsImage.getHeight();
      } catch(Exception exception) {
         ;
      }

   }
   
   public final boolean blocksInput() {
      return false;
   }

   public final boolean handleKey(int keyCode, int gameAction) {
      return false;
   }

   public final void draw(GraphicsWrapper g) {
      long seconds;
      // Example: 125000 ms gives 125 seconds, so minutes is 2 and seconds is 5, and the strip
      // shows 2, the separator, 0 and 5.
      long minutes = (seconds = (GameLoop.getElapsedTime() - GameLoop.getStartTime()) / 1000L) / 60L;
      seconds %= 60L;
      
      if(digitsImage == null) {
         g.setColor(0xFF00FF);
         g.drawText(new StringBuffer()
            .append(minutes)
            .append(":")
            .append(seconds)
            .toString(), 10, 10, Graphics.TOP | Graphics.LEFT);
      } else {
         // Slot k, counted from 1 at the right, is clipped to one frame ending k - 1 frame widths
         // plus the margin from the right edge. Shifting the strip left by d more frames puts
         // frame d in that slot. Only the last digit of the minutes is drawn.
         int margin = digitWidth / 2;
         
         // Digits are drawn right to left; frame 10 of the strip is the separator.
         g.clipRect(DeviceInfo.screenWidth - digitWidth - margin, margin, digitWidth, digitHeight);
         g.drawImage(digitsImage, DeviceInfo.screenWidth - digitWidth * (1 + (int)seconds % 10) - margin, margin, Graphics.TOP | Graphics.LEFT);
         g.clipRect(DeviceInfo.screenWidth - (digitWidth << 1) - margin, margin, digitWidth, digitHeight);
         g.drawImage(digitsImage, DeviceInfo.screenWidth - digitWidth * (2 + (int)seconds / 10) - margin, margin, Graphics.TOP | Graphics.LEFT);
         g.clipRect(DeviceInfo.screenWidth - digitWidth * 3 - margin, margin, digitWidth, digitHeight);
         g.drawImage(digitsImage, DeviceInfo.screenWidth - digitWidth * 13 - margin, margin, Graphics.TOP | Graphics.LEFT);
         g.clipRect(DeviceInfo.screenWidth - (digitWidth << 2) - margin, margin, digitWidth, digitHeight);
         g.drawImage(digitsImage, DeviceInfo.screenWidth - digitWidth * (4 + (int)minutes % 10) - margin, margin, Graphics.TOP | Graphics.LEFT);
      }
   }
}
