/*
 * Overlay that slides in from the right, shows wrapped text in a scrollable window over an overlay
 * image, and slides back out when the back key is pressed. The constructor joins the texts, wraps
 * them to seven eighths of the screen width, can add a link line at the end and hides the menu.
 * handleKey moves scrollIndex, and on FIRE it starts a UrlOpener thread when the link line was
 * drawn. draw works out the slide offset from the time elapsed, removes the overlay once it has
 * slid past the screen edge, and paints the visible lines and scroll arrows.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingTextScreen extends BaseScreen
{
   private MainMenuScreen menu;
   private String[] lines;
   /**
    * Loaded once for every instance by the static block. If loading fails, the exception is
    * swallowed and the field stays null.
    */
   private static Image overlayImage;
   private static Image arrowsImage;
   private int slideOffset;
   private int visibleHeight;
   private int lineHeight;
   private int linesVisible;
   private int scrollIndex;
   /**
    * Starts as leaving; the constructor switches it to entering.
    */
   private boolean leaving = true;
   private boolean entering = false;
   private boolean hasLink = false;
   /**
    * -1 makes the next draw() restart the slide clock.
    */
   private long startTime = -1;
   private String joinedText;
   private String linkTarget = null;

   static
   {
      try
      {
    	  overlayImage = Image.createImage("/res/splash_overlay.png");
    	  arrowsImage = Image.createImage("/res/menu_arrows.png");
      }
      catch(Exception e){};
   }
   
   public final boolean blocksInput()
   {
      return true;   
   }

   /**
    * scrollIndex stays within 0..lines.length - linesVisible.
    */
   public final boolean handleKey(int keyCode, int gameAction)
   {
      if (keyCode == DeviceInfo.backKey)
      {
         // Only starts the slide-out; draw() removes the overlay once it passes the screen width.
         menu.showMenu();
         entering = false;
         leaving = true;
         startTime = -1;
      }
      else if (gameAction == Canvas.UP)
      {
         if (scrollIndex > 0)
         {
        	
            scrollIndex--;
         }     
      }
      else if (gameAction == Canvas.DOWN)
      {
         // With 10 lines and 4 visible, the index stops at 6. With fewer lines than the window
         // holds, the bound is negative and no scrolling happens.
         if (scrollIndex < (lines.length) - (linesVisible))
         {
            scrollIndex++;
         }   
      }
      if (gameAction == Canvas.FIRE)
      {
         // FIRE from key 5 does not open the link. hasLink is true only if the link line was
         // drawn in the last frame.
         if (keyCode != Canvas.KEY_NUM5 && hasLink)
         {
            new Thread(new UrlOpener(this)).start();
         }
      }
      return true;
   } 
  
   public ScrollingTextScreen(String[] texts, MainMenuScreen screen, int linkIndex)
   {
      int textCount;
      // With linkIndex of 0 or more, the entries before linkIndex are joined without separators and
      // wrapped. texts[linkIndex] is added unwrapped as the last line.
      textCount = linkIndex >= 0 ? linkIndex : texts.length;
      StringBuffer joined = new StringBuffer();
      for (int i = 0; i < textCount; i++)
      {
         joined.append(texts[i]);
      }
      this.joinedText = joined.toString();
      this.menu = screen;
      // Inherited field. A 240-pixel screen gives (240/8)*7 = 210.
      width = (DeviceInfo.screenWidth / 8) * 7;
      String[] wrapped = TextWrapper.wrap(this.joinedText, width, TextMetrics.mediumPlain.getFont());
      String[] withLink;
      if (linkIndex >= 0)
      {
         this.linkTarget = texts[linkIndex];   
         withLink=(new String[wrapped.length + 1]);
         System.arraycopy(wrapped, 0, withLink, 0, wrapped.length);
         withLink[wrapped.length] = this.linkTarget;
         lines = withLink;
      }
      else
      {
         lines = wrapped;
      }
      screen.hideMenu();
      entering = true;
      leaving = false;
      startTime = -1;
      lineHeight = TextMetrics.mediumPlain.getHeightWithExtra();
      visibleHeight = (int)(overlayImage.getHeight() * 0.65);
      linesVisible = visibleHeight / lineHeight;
   }

   public final void draw(GraphicsWrapper g)
   {
      g.setFont(TextMetrics.mediumPlain);
      if (startTime == -1)
      {
         startTime = System.currentTimeMillis();   
      }
      long millis = System.currentTimeMillis() - startTime;
      // screenWidth/500 pixels per millisecond, so each slide covers the full width in about 500
      // ms. A 240-pixel screen gives 0.48.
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
      // Splits the leftover height evenly around the lines. For example, 130 % 18 = 4 gives an
      // offset of 2.
      int centering = (this.visibleHeight % this.lineHeight) / 2;
      // The overlay is drawn bottom-aligned, so its top is screenHeight minus its height. Text
      // starts 10% of the overlay height below that.
      int top = (DeviceInfo.screenHeight - this.overlayImage.getHeight()) + (int)(this.overlayImage.getHeight() * 0.1);
      g.setColor(0xffffff);
      // Cleared on every frame, so a FIRE key opens the link only while the link line is on
      // screen.
      hasLink = false;
      g.drawImage(overlayImage, slideOffset, DeviceInfo.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      for (int i = 0; i < Math.min(this.lines.length, linesVisible); i++)
      {
         // The link is always the last entry of lines. The font and color changed here are reset
         // only by the next draw's setFont; the color is not reset at all.
         if (((i + scrollIndex) == this.lines.length - 1) && this.linkTarget != null)
         {
            g.setFont(TextMetrics.mediumUnderlined);
            g.setColor(0x00ccff);
            hasLink = true;
         }
         g.drawText(lines[i + scrollIndex], slideOffset + (DeviceInfo.screenWidth / 2), (centering + top) + (i * this.lineHeight) + this.lineHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
      boolean up_arrow = (this.scrollIndex != 0);
      boolean down_arrow = (this.scrollIndex < (this.lines.length) - (this.linesVisible));
      // The arrow image is cut into halves: the clip picks the top half for up and the bottom half
      // for down, at half the image's width.
      int arrowsX = (DeviceInfo.screenWidth - (this.arrowsImage.getWidth() / 2)) / 2;
      int arrowsY = DeviceInfo.screenHeight - this.arrowsImage.getHeight();
      int arrowWidth = this.arrowsImage.getWidth() / 2;
      int arrowHeight = this.arrowsImage.getHeight() / 2;
      if (up_arrow)
      {
         g.clipRect(arrowsX, arrowsY , arrowWidth, arrowHeight);
         g.drawImage(arrowsImage, arrowsX, arrowsY, Graphics.TOP | Graphics.LEFT);
      }
      if (down_arrow)
      {
         g.clipRect(arrowsX, arrowsY + arrowHeight, arrowWidth, arrowHeight);
         g.drawImage(arrowsImage, arrowsX, arrowsY, Graphics.TOP | Graphics.LEFT);
      }
   }

    static String getLinkTarget(ScrollingTextScreen screen)
    {
         return screen.linkTarget;   
    }
}
