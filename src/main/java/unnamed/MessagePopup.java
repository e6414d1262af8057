/*
 * Modal popup that shows wrapped text, optionally under an image, or, in its door form, three
 * selectable buttons from one sprite sheet. initialize sizes and centers it between height bounds
 * derived from the top image, and decides whether the text must scroll. Key handling and drawing
 * synchronize on the popup: UP and DOWN move selectedLine, and draw animates lineAtTop toward it
 * over 200 ms. On FIRE, the confirm and dismiss flags and the mode choose what follows, and then
 * the overlay removes itself.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessagePopup extends BaseScreen
{
   private Image contentImage;
   private int lineCount;
   private String[] lines;
   /**
    * Line shown at the top once the scroll animation has settled; draw sets it to selectedLine
    * after 200 ms.
    */
   private int lineAtTop = 0;
   /**
    * In text mode, the line the view is scrolling to; in button mode, the selected button from 0
    * to 2.
    */
   private int selectedLine = 0;
   /**
    * Stays 0 until the first scroll, so early frames find the animation already finished.
    */
   private long scrollStartTime;
   private boolean scrolling;
   private int lineHeight;
   /**
    * Number of whole text lines that fit below the content image and above the bottom image.
    */
   private int visibleLines;
   private int contentOffset = 0;

   private static Image topImage;
   private static Image bottomImage;
   private static Image middleImage;
   private static Image arrowImage;

   private static final TextMetrics theme;
   
   /**
    * Set at layout; keys that arrive within 500 ms of it are ignored.
    */
   private long openedAt;
   
   private GameLoop host;
   
   private boolean dismissed = false;
   private boolean confirmed = false;

   static {
      // The images are shared by all popups and loaded once; load failures are ignored.
      try {
         topImage = Image.createImage("/res/popup_top.png");
         bottomImage = Image.createImage("/res/popup_bottom.png");
         middleImage = Image.createImage("/res/popup_middle.png");
         arrowImage = Image.createImage("/res/popup_arrows.png");
         buttonsImage = Image.createImage("/res/elevator_buttons.png");
      } catch (IOException e) {
         ;
      }

      theme = TextMetrics.smallBold;
   }
   
   public MessagePopup(GameLoop host, Level level, Door selector)
   {
      // Field initializers, including hasButtons = false at the end of the class, run before this
      // body, so this assignment stands. Row 1 starts the selection on the middle button.
      hasButtons = true;
      selectedLine = 1;
      lineHeight = theme.getHeightWithExtra();
      this.selector = selector;
      this.level = level;
      initialize(host, "");
   }
   
   public MessagePopup(GameLoop host, String text)
   {
      lineHeight = theme.getHeightWithExtra();
      initialize(host, text);
   }
   
   public MessagePopup(String text)
   {
      lineHeight = theme.getHeightWithExtra();
      initialize(null, text);
   }

   private void initialize(GameLoop host, String text)
   {
      // The prefix is removed before wrapping, so contentImage is already known when the height is
      // computed below.
      String content = this.extractImage(text);
      
      if(host != null) {
         this.host = host;
      }
      
      setPosX((DeviceInfo.screenWidth - topImage.getWidth()) / 2);
      width = topImage.getWidth();
      // Text wraps to the popup width minus a margin of Dimensions.viewWidth on each side, and
      // draw starts each line at that margin.
      lines = TextWrapper.wrap(content, width - (Dimensions.viewWidth << 1), theme.getFont());
      lineCount = lines.length;
      int textHeight = lines.length * lineHeight;
      // Button mode sizes the content area to the button sheet and fixes three rows, whatever the
      // text.
      if(hasButtons) {
         textHeight = buttonsImage.getHeight();
         lineCount = 3;
      }

      int topHeight = topImage.getHeight();
      contentOffset = contentImage != null? contentImage.getHeight() + topHeight / 2: 0;
      // The frame is the top, bottom and content image heights together. The minimum height is two
      // top-image heights and the maximum is ten, each rounded down so the text space holds whole
      // lines. Example: top and bottom 20, no image, line height 12: the frame is 40, the minimum
      // 40, and the maximum 160 - 160 % 12 + 40 = 196.
      int span = (topHeight << 1) - (topImage.getHeight() + bottomImage.getHeight() + contentOffset);
      int minHeight = span - span % lineHeight + (topImage.getHeight() + bottomImage.getHeight() + contentOffset);
      span = topHeight * 10 - (topImage.getHeight() + bottomImage.getHeight() + contentOffset);
      int maxHeight = span - span % lineHeight + (topImage.getHeight() + bottomImage.getHeight() + contentOffset);
      // Continuing the example, 5 lines need 100 and fit. 20 lines need 280, are clamped to 196,
      // show 13 lines and turn scrolling on.
      int popupHeight = Math.min(Math.max(textHeight + topImage.getHeight() + bottomImage.getHeight() + contentOffset, minHeight), maxHeight);
      visibleLines = (popupHeight - topImage.getHeight() - bottomImage.getHeight() - contentOffset) / lineHeight;
      setHeight(popupHeight);
      openedAt = System.currentTimeMillis();
      scrolling = textHeight > popupHeight - topImage.getHeight() - bottomImage.getHeight() - contentOffset;
      setPosY((DeviceInfo.screenHeight - popupHeight) / 2);
   }
   
   // A text starting with "%name " shows /res/name.png above the rest of the text.
   private String extractImage(String text) {
      // If the image fails to load, or no space ends its name, the whole text, prefix included, is
      // shown.
      if(text.startsWith("%")) {
         try {
            int i = text.indexOf(" ");
            String s = text.substring(0, i);

            // For "%key Found it", this loads /res/key.png and returns "Found it".
            contentImage = Image.createImage(new StringBuffer()
               .append("/res/")
               .append(s.substring(1))
               .append(".png")
               .toString());
            return text.substring(i + 1);
         } catch(Exception exception) {
            ;
         }
      }
      
      return text;
   }
   
   public final void startAutoHide() {
      // Only a popup with a host pauses the timer here, matching the host check that resumes it on
      // FIRE.
      if(host != null) GameLoop.pauseTimer();
      new ActionThread(this).start();
   }
   
   public final boolean blocksInput() {
      return true;
   }
   
   private void scrollUpIfPossible() {
      System.out.println(new StringBuffer()
         .append("MessagePopup.scrollUpIfPossible(): isScrolling = ").append(this.scrolling)
         .append(" selectedLine = ").append(this.selectedLine)
         .append(" lineAtTop = ").append(this.lineAtTop)
         .toString());
      // Button mode moves the selection between rows 0 and 2 without starting a scroll animation.
      if(hasButtons) {
         if(this.selectedLine > 0) {
            this.selectedLine--;
         }
      } else if(scrolling && this.selectedLine != 0 && this.selectedLine == this.lineAtTop) {
         this.scrollStartTime = System.currentTimeMillis();
         this.selectedLine--;
      }
   }
   
   private void scrollDownIfPossible() {
      System.out.println(new StringBuffer()
         .append("MessagePopup.scrollDownIfPossible(): isScrolling = ").append(this.scrolling)
         .append(" selectedLine = ").append(this.selectedLine)
         .append(" lineAtTop = ").append(this.lineAtTop)
         .append(" l2d = ").append(this.visibleLines)
         .toString());
      if(hasButtons) {
         if(this.selectedLine < 2) {
            this.selectedLine++;
         }
      } else if(scrolling && this.selectedLine <= this.lineCount - this.visibleLines - 1 && this.selectedLine == this.lineAtTop) {
         this.scrollStartTime = System.currentTimeMillis();
         this.selectedLine++;
      }
   }
   
   /**
    * UP scrolls up, DOWN scrolls down and FIRE confirms; every other key is swallowed. Always
    * returns true, so screens below never get input while this is shown.
    */
   public final boolean handleKey(int keyCode, int gameAction) {
      // Any key within 500 ms of layout is swallowed with no effect.
      if(System.currentTimeMillis() - openedAt < 500L) {
         return true;
      } else {
         Door exit;
         // Locks the same monitor as draw, so selection and flags don't change in the middle of a
         // frame.
         synchronized(this) {
            if(gameAction == Canvas.UP) {
               this.scrollUpIfPossible();
               return true;
            } else if(gameAction == Canvas.DOWN) {
               this.scrollDownIfPossible();
               return true;
            } else {
               if(gameAction != Canvas.FIRE) {
                  return true;
               }
               
               if(confirmed) {
                  // Needs a host; the popup built from text alone has none.
                  host.level.facing = Level.oppositeDirection(host.level.facing);
               }
               
               if(hasButtons) {
                  // The selected row maps through getTarget, whose result is one past the index in
                  // level.exits.
                  exit = this.level.exits[this.selector.getTarget(this.selectedLine) - 1];
                  this.host.playMove(exit, this.selector);
                  GameLoop.resumeTimer();
               } else if(dismissed) {
                  SceneStack.getInstance().pop();
                  SceneStack.getInstance().showTop();
               } else if(host != null) {
                  GameLoop.resumeTimer();
               }
            }
            // Every FIRE path ends here, removing this overlay from the game canvas.
            GameContext.getInstance().gameCanvas
               .removeOverlay(this);
            return true;
         }
      }
   }
   
   public final void draw(GraphicsWrapper g) {
      synchronized(this) {
         g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
         g.drawImage(topImage, getPosX(), getPosY(), Graphics.TOP | Graphics.LEFT);
         g.drawImage(bottomImage, getPosX(), getPosY() + getHeight() - bottomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
         int innerHeight = getHeight() - topImage.getHeight() - bottomImage.getHeight();
         int bottomY = getPosY() + getHeight() - bottomImage.getHeight();
         int rowY = getPosY() + topImage.getHeight();
         // The middle image is tiled down to the bottom image inside this band, so the last tile
         // can't overlap it.
         g.clipRect(getPosX(), rowY, width, innerHeight);
         
         for(; rowY < bottomY; rowY += middleImage.getHeight()) {
            g.drawImage(middleImage, getPosX(), rowY, Graphics.TOP | Graphics.LEFT);
         }
         
         if(contentImage != null) {
            g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
            g.drawImage(contentImage, getPosX() + (width - contentImage.getWidth()) / 2, getPosY() + topImage.getHeight(), Graphics.TOP | Graphics.LEFT);
         }
         
         g.setColor(0xFFFFFF);
         g.setFont(theme);
         // Scrolling to the selected line is animated over 200 ms.
         double progress;
         // progress is the fraction of the 200 ms animation that has passed; past 1, lineAtTop
         // catches up and the offset below becomes 0.
         if((progress = (double)(System.currentTimeMillis() - this.scrollStartTime) / 200.0D) > 1.0D) {
            this.lineAtTop = this.selectedLine;
         }
         
         int scrollOffset = -((int)((double)((this.selectedLine - this.lineAtTop) * this.lineHeight) * progress));
         int firstLine = (int)((double)(this.selectedLine - this.lineAtTop) * progress) + this.lineAtTop;
         int lineY = scrollOffset + getPosY() + topImage.getHeight() + contentOffset;
         int textX = getPosX() + Dimensions.viewWidth;
         // One extra line above is drawn, so a line sliding in while scrolling up shows; the clip
         // below hides whatever falls outside the text area.
         if(firstLine > 0) {
            firstLine--;
            lineY -= this.lineHeight;
         }

         g.clipRect(getPosX(), getPosY() + topImage.getHeight() + contentOffset, width, innerHeight - contentOffset);
         
         for(int i = firstLine; i >= 0 && i < this.lines.length && lineY < bottomY; i++) {
            g.drawText(this.lines[i], textX, lineY + this.lineHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            lineY += this.lineHeight;
         }
         
         if(scrolling) {
            boolean canScrollUp = this.selectedLine != 0;
            boolean canScrollDown = this.selectedLine < this.lines.length - visibleLines;
            boolean settled = this.selectedLine == this.lineAtTop;
            // The arrow sheet has two columns and two rows, up above down, and the right column is
            // shown while a scroll in that direction animates. The arrows are centered and drawn
            // from the top edge of the bottom image.
            int arrowX = getPosX() + (width - arrowImage.getWidth() / 2) / 2;
            int arrowY = this.getHeight() + getPosY() - bottomImage.getHeight();
            int arrowWidth = arrowImage.getWidth() / 2;
            int arrowHeight = arrowImage.getHeight() / 2;
            int upFrameOffset = !settled && this.selectedLine < this.lineAtTop ? arrowWidth : 0;
            boolean movingDown = !settled && this.selectedLine > this.lineAtTop;
            if(canScrollUp) {
               g.clipRect(arrowX, arrowY, arrowWidth, arrowHeight);
               g.drawImage(arrowImage, arrowX - upFrameOffset, arrowY, Graphics.TOP | Graphics.LEFT);
            }
            
            if(canScrollDown) {
               g.clipRect(arrowX, arrowY + arrowHeight, arrowWidth, arrowHeight);
               g.drawImage(arrowImage, arrowX - (movingDown? arrowWidth: 0), arrowY, Graphics.TOP | Graphics.LEFT);
            }
         }
         
         if(hasButtons) {
            drawButtons(g);
         }
         
         g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
      }
   }
   
   private void drawButtons(GraphicsWrapper g) {
      // The button sheet is two columns wide and three rows high. Clipping to slot i while drawing
      // the whole sheet at buttonY shows sheet row i in slot i.
      int buttonX = getPosX() + (width - buttonsImage.getWidth() / 2) / 2;
      int buttonY = getPosY() + topImage.getHeight();
      int buttonWidth = buttonsImage.getWidth() / 2;
      int buttonHeight = buttonsImage.getHeight() / 3;
      // The right half of the sheet holds the highlighted button frames.
      for(int i = 0; i < 3; i++) {
         g.clipRect(buttonX, buttonY + buttonHeight * i, buttonWidth, buttonHeight);
         g.drawImage(buttonsImage, buttonX - (i == selectedLine ? buttonWidth : 0), buttonY, Graphics.TOP | Graphics.LEFT);
      }
   }
   
   public final void requestDismiss()
   {
      // Read on the next FIRE: the popup then pops the scene stack instead of resuming the timer.
      dismissed = true;
   }
   public final void requestConfirm()
   {
      // Read on the next FIRE: the host level's facing is reversed before the mode's own action.
      confirmed = true;
   }
   
   private boolean hasButtons = false;
   
   private static Image buttonsImage;
   private Door selector;

   private Level level;
   
}
