/*
 * Draws one image as a screen element that never blocks input and ignores keys, sized from that
 * image and placed at its position, or pinned to the screen's bottom-left corner when flipped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen element that draws a single image.
 */

public final class Sprite extends BaseScreen
{
    private Image image;
    
    public boolean flipped = false;

    public Sprite(Image image)
    {
        this.image = image;
        posX = 0; posY = 0;
        // The size comes from the image, so a null image throws here.
        width = image.getWidth(); height = image.getHeight();
    }

    public final boolean blocksInput() { return false; }

    public final boolean handleKey(int keyCode, int gameAction) { return false; }
    
    public final void draw(GraphicsWrapper g)
    {
        Image img = image;
        
        // When flipped, posX and posY are ignored and the image's bottom edge sits at
        // DeviceInfo.screenHeight, with its left edge at x 0.
        if(flipped)
            g.drawImage(img, 0, DeviceInfo.screenHeight, Graphics.BOTTOM | 
                    Graphics.LEFT);
        else g.drawImage(img, posX, posY, Graphics.TOP | Graphics.LEFT);
    }
}
