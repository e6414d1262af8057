/*
 * Overlay for typing a code of digits, with a result shown once all places are filled. handleKey
 * stores digits from keys 1..9 into entered. When the last place fills, it asks the CodeListener
 * whether they match and sets resultState to 1 or 2. The next key clears the entry and then counts
 * as the first new digit. draw slides the overlay in and out as ScrollingTextScreen does, and
 * picks the button and digit frames from resultState and each digit. The back key calls close,
 * which tells the listener and starts the slide-out.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Overlay for typing a code of digits. Its length comes from the listener's getCodeLength().
 */
public final class SecretCodeScreen extends BaseScreen
{
   private static Image digitsImage;
   private static Image buttonsImage;
   private static Image overlayImage;
   
   /**
    * One byte per code place. 0 marks an empty place, since only keys 1..9 store a digit.
    */
   private byte[] entered;
   /**
    * How many places are filled. It equals entered.length once the code is complete.
    */
   private byte entryCount;
   private CodeListener listener;
   private int slideOffset;
   private long slideStartTime;
   private boolean leaving = true;
   private boolean entering = false;
   /**
    * 0 while typing, 1 after a mismatch, 2 after a match. draw uses it directly as a sprite column
    * and row offset.
    */
   private int resultState = 0;
   

   static
   {
      try
      {
         digitsImage = Image.createImage("/res/secretCodeNumbers.png");
         buttonsImage = Image.createImage("/res/secretCodeButtons.png");
         overlayImage = Image.createImage("/res/splash_overlay.png");
      }
      catch(Exception e) {};   
   }

   public final boolean blocksInput()
   {
      return true;   
   }

   /**
    * The listener is told of the close and leaving restarts the clock. draw() then moves the
    * overlay right and removes it once it passes the screen width.
    */
   public final void close()
   {
      this.listener.onClose();
      this.entering = false;
      this.leaving = true;
      this.slideStartTime = -1;
   }
   
   public final boolean handleKey(int keyCode, int gameAction)
   {
      if (keyCode == DeviceInfo.backKey)
      {
         close();
         return true;
      }
      // The result stays on screen until the next key arrives. Only then is the entry wiped,
      // before that key is handled.
      if (entryCount == entered.length)
      {
         resultState = 0;
         entryCount = 0;
         int i = 0;
         while (i < this.entered.length)
         {
            this.entered[i] = 0;
            i++;
         }
      }
      switch (keyCode)
      {
         // The keys 1..9 add their digit. 0 and other keys add nothing, but they still clear a
         // full entry.
         case Canvas.KEY_NUM1:
            entered[entryCount++] = 1;
            break;            
         case Canvas.KEY_NUM2:
            entered[entryCount++] = 2;
            break;            
         case Canvas.KEY_NUM3:
            entered[entryCount++] = 3;
            break;            
         case Canvas.KEY_NUM4:
            entered[entryCount++] = 4;
            break;            
         case Canvas.KEY_NUM5:
            entered[entryCount++] = 5;
            break;            
         case Canvas.KEY_NUM6:
            entered[entryCount++] = 6;
            break;            
         case Canvas.KEY_NUM7:
            entered[entryCount++] = 7;
            break;            
         case Canvas.KEY_NUM8:
            entered[entryCount++] = 8;
            break;            
         case Canvas.KEY_NUM9:
            entered[entryCount++] = 9;
            break;
            default: 
               break;
      }
      // With length 4, the keys 3,1,4,1 call matches once. A fifth key 5 then clears the entry and
      // stores 5 in the first place.
      if (entryCount == entered.length)
      {
         if(listener.matches(this, this.entered))
         {
            resultState = 2;
         }
         else resultState = 1;
      }
      return true;
   }
     
   public SecretCodeScreen(CodeListener listener)
   {
      this.listener = listener;
      // The listener sets the length once; entered never grows or shrinks after this.
      this.entered = new byte[listener.getCodeLength()];
      // Starts entering, so the overlay slides in from the right edge until its offset
      // reaches 0.
      leaving = false;
      entering = true;
      slideStartTime = -1;
   }

   public final void draw(GraphicsWrapper g)
   {
      if (slideStartTime == -1)
      {
         slideStartTime = System.currentTimeMillis();   
      }
      long millis = System.currentTimeMillis() - slideStartTime;
      double distance = DeviceInfo.screenWidth / 500.00;
      if (leaving)
      {   
         slideOffset = (int)(millis * distance);
         if (slideOffset > DeviceInfo.screenWidth)
         {
            GameContext.getInstance().gameCanvas.removeOverlay(this);
         }
      }
      else if (entering)
      {
         slideOffset = DeviceInfo.screenWidth - (int)(millis * distance);
         slideOffset = Math.max(slideOffset, 0);
         if (slideOffset == 0)
         {
            entering = false;   
         }   
      }
      g.drawImage(overlayImage, slideOffset, DeviceInfo.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      g.setColor(0xff00ff);
      String string="code";
      if (resultState == 0)
      {
         for (int i = 0; i < this.entered.length; i++)
         {
            string+=(this.entered[i]);
         }
         
      }
      else if (resultState == 1)
      {
         string+=(" invalid"); 
      }
      else if (resultState == 2)
      {
         string+=(" valid");
      }
      // The button image holds three frames side by side. Shifting it left by
      // resultState*buttonWidth inside the clip shows frame 0, 1 or 2.
      int buttonWidth = this.buttonsImage.getWidth() / 3;
      int buttonHeight = this.buttonsImage.getHeight();
      // Centres the row of buttons. A 240-pixel screen with four 40-pixel buttons gives
      // (240-160)/2 = 40.
      int startX= (DeviceInfo.screenWidth - ((buttonWidth * this.entered.length))) / 2;
      // Centres the buttons vertically within the top 75% of the overlay.
      int allowance = (int)(this.overlayImage.getHeight() * 0.75) - buttonHeight;
      int startY = (DeviceInfo.screenHeight - this.overlayImage.getHeight()) + (allowance / 2);
      // The digit image is a grid of 10 columns by 3 rows. The column is the digit value, with 0
      // for an empty place, and the row is resultState.
      int digitWidth = this.digitsImage.getWidth() / 10;
      int digitHeight = this.digitsImage.getHeight() / 3;
      for (int i = 0; i < this.entered.length; i++)
      {
         g.clipRect(slideOffset + startX + (buttonWidth * i), startY , buttonWidth, buttonHeight);
         g.drawImage(buttonsImage, slideOffset + startX + (i * buttonWidth) - (resultState * buttonWidth), startY, Graphics.TOP | Graphics.LEFT);
         g.clipRect(slideOffset + startX + ((buttonWidth - digitWidth) / 2) + (buttonWidth * i), startY + (buttonHeight - digitHeight) / 2, digitWidth, digitHeight);
         g.drawImage(digitsImage, slideOffset + startX + ((buttonWidth - digitWidth) / 2) - (entered[i] * digitWidth) + (buttonWidth * i), startY + ((buttonHeight - digitHeight) /2) - (digitHeight * resultState), Graphics.TOP | Graphics.LEFT);
      }
      g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
   }
}
