package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One cell of the level grid; its static part draws frames of the tile sprite sheet.
 */
public final class TileSprite {

    public byte gateMask;
    public boolean puzzleArea;
    public int state;
    public int type;
    public boolean barrier;
    public int spriteIndex;
    private static Image spriteSheet;
    /** Determines the width and height of one sprite frame *and* the X and Y offset of the frame. */
    public static int spriteSize;
    
    public LargeProp prop = null;
    public boolean solid = true;
    
    /**
     * Frame -1 means draw nothing. Any exception during drawing is swallowed.
     */
    public static void drawSprite(GraphicsWrapper g, int frameIndex, int rotation, int x, int y) {
        if(frameIndex == -1) return;
        try {
         if(!rotateByTransform) {
             // This sheet has four rows, one per rotation. The clip selects column frameIndex and
             // row rotation.
             g.clipRect(x, y, spriteSize, spriteSize);
             g.drawImage(spriteSheet, 
                x - spriteSize * frameIndex, 
                y - spriteSize * rotation, 
                Graphics.TOP | Graphics.LEFT);
             
             // The clip is reset to full screen so later drawing is not cut off.
             g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
         } else {
             int transform;
             // Rotations outside 0–3 draw without a transform.
             switch(rotation) {
                case 0:
                   transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
                   break;
                case 1:
                   transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
                   break;
                case 2:
                   transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
                   break;
                case 3:
                   transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
                   break;
                default:
                   transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
                   break;
             }
             g.drawRegion(spriteSheet, spriteSize * frameIndex, spriteSize, spriteSize, 
                transform, x, y);
         }
      } catch (Exception ex) { }
   }
    
    /**
     * The triggers attached to this sprite.
     */
    private Vector effects = new Vector();
    
    private static boolean rotateByTransform = true;
    
    static
    {
        // The 6630 and N70 draw from the pre-rotated sheet instead of
        // rotating frames with drawRegion.
        if(    
           DeviceInfo.platform != null && (DeviceInfo.platform.indexOf("6630") != -1
           || DeviceInfo.platform.indexOf("N70") != -1)
           )
        {
            rotateByTransform = false;
        }
        try {
         if(!rotateByTransform)
         {
            spriteSheet = Image.createImage("/res/sprites_gamespace_rotated.png");
            // The four rotation rows make one frame a quarter of the sheet height.
            spriteSize = spriteSheet.getHeight() / 4;
         }
         else
         {
            spriteSheet = Image.createImage("/res/sprites_gamespace.png");
            // A single row makes one frame as tall as the sheet.
            spriteSize = spriteSheet.getHeight();
         }
        } catch(Exception exception) {
            ;
        }
    }


    public final void addEffect(Trigger effect) {
        this.effects.addElement(effect);
    }

    public final Vector getEffects() {
        return this.effects;
    }

    public final boolean hasCrate() {
        // State 0 means no crate; any other value is the crate's sprite.
        return this.state != 0;
    }

    public final boolean isWalkable() {
        // Only types 0–4 and 9 can be walked on, and only while solid is true.
        return (this.type <= 4 || this.type == 9) && this.solid;
    }
    
}
