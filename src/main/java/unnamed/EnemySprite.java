package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Objects of this class draw individual enemy sprites on the level, following a PathMover.
 */
public final class EnemySprite {
    /**
     * Whether each animation frame has four directional variants in the spritesheet (otherwise only one).
     */
    private static boolean usesFrame[] = {
            true, true, true,
            true, true, true, true, true, true
    };

    /** Offset (in cells) of each animation frame's first variant in the spritesheet. */
    private static int frameOffsets[];

    /**
     * Spritesheets of the enemies, loaded when the class is initialized.
     */
    private static Image spriteSheets[];

    /**
     * The tile width and tile height (which is the same, since tiles are on a square grid).
     */
    private static int tileSize;

    static {
        // Load the required images for sprite painting

        try {
            // An IOException while loading leaves the sheets and offsets partly set.
            spriteSheets = new Image[2];
            spriteSheets[0] = Image.createImage("/res/enemy_guard.png");
            spriteSheets[1] = Image.createImage("/res/enemy_dog.png");
            tileSize = TileSprite.spriteSize;

            // Calculate the cumulative sprite index to determine the sprite's offset in the spritesheet
            frameOffsets = new int[usesFrame.length];
            int count = 0;

            // With all nine entries true, the offsets are 0, 4, 8 ... 32 and count ends at 36, so
            // sheet 0 must be 36 tiles wide.
            for(int n = 0; n < usesFrame.length; n++) {
                frameOffsets[n] = count;
                if(usesFrame[n]) {
                    count += 4;
                } else {
                    count += 1;
                }
            }

            // Only the first sheet is checked. The exception escapes the static block, so class
            // initialization fails with ExceptionInInitializerError.
            if(spriteSheets[0].getWidth() != count * tileSize) {
                throw new IllegalStateException("Spritesheet's width should be equal to its height multiplied by SMALL_PROPS_ROTATION.length");
            }
        } catch(IOException e) {
        }
    }

    /**
     * The enemy's mover.
     */
    private final PathMover mover;

    /**
     * The entity of the mover.
     */
    private final Entity entity;

    /**
     * Sprite X position on screen.
     */
    private int drawX;

    /**
     * Sprite Y position on screen.
     */
    private int drawY;

    public EnemySprite(
            PathMover mover
    ) {
        this.mover = mover;
        this.entity = mover.actor;
    }

    public final PathMover getMover() {
        return mover;
    }

    /**
     * Draws the enemy at its tile position if that position is within the given tile range.
     *
     * @param g Graphics output object where to draw.
     * @param minTileX First tile to draw (inclusive).
     * @param minTileY First tile to draw (inclusive).
     * @param maxTileX Last tile to draw (exclusive).
     * @param maxTileY Last tile to draw (exclusive).
     * @param screenX Screen X coordinate of tile 0.
     * @param screenY Screen Y coordinate of tile 0.
     */
    public final void drawEnemy(
            GraphicsWrapper g,
            int minTileX,
            int minTileY,
            int maxTileX,
            int maxTileY,
            int screenX,
            int screenY
    ) {
        int tileX = mover.position.x;
        int tileY = mover.position.y;

        // Minimum bounds are inclusive and maximum bounds exclusive.
        if(tileX < minTileX || tileX >= maxTileX) {
            // Out of the drawn area
            return;
        } else if(tileY < minTileY || tileY >= maxTileY) {
            return;
        }

        int drawX = tileX * tileSize + screenX;
        int drawY = tileY * tileSize + screenY;

        int frame = 0, lag = 0;

        // Check if we're currently moving or not
        if(mover.mode == 0) {
            // Mode 0 is the moving state, and stepDelay must be nonzero there. With interval 400
            // and elapsed 150, frame is 150 * 8 / 400 = 3; it wraps to 0 at 8.
            long interval = mover.stepDelay;
            long elapsed = GameLoop.getElapsedTime() - mover.lastTick;
            frame = (int)((elapsed * 8) / interval);
            if(frame >= 8) {
                frame = 0;
            }

            // The sprite lags behind its target tile by the unfinished part of the step. Tile 16,
            // interval 400 and elapsed 150 give 16 * 250 / 400 = 10 pixels. A step that is overdue
            // leaves the sprite on its target tile.
            lag = (int)((tileSize * (interval - elapsed)) / interval);
            if(lag > tileSize) {
                lag = tileSize;
            }
            if(lag < 0) {
                lag = 0;
            }

            // Each direction shifts the sprite back toward the tile it is moving from.
            switch(mover.direction) {
                case 0: drawY += lag; break;
                case 1: drawX += lag; break;
                case 2: drawY -= lag; break;
                case 3: drawX -= lag; break;
            }
        }

        this.drawX = drawX;
        this.drawY = drawY;

        // Type 2 watches as a guard does (Level.collectWatchers) and has no sheet of its own.
        int spriteType = entity.type == 1 ? 1 : 0;
        int direction = mover.direction;

        int sprite = frame;             // Use current animation frame
        int x = this.drawX;
        int y = this.drawY;

        // Check for correct range
        if(sprite < 0 || sprite >= usesFrame.length) {
            throw new IllegalArgumentException("Invalid sprite ID (was " + sprite + ", should be between 0 and " + usesFrame.length + ".");
        }

        // Frames without directional variants always use the first one
        if(! usesFrame[sprite] && direction > 0) {
            direction = 0;
        }

        // Also make sure direction is valid (0 - 3)
        if(direction < 0 || direction > 3) {
            throw new IllegalArgumentException();
        }

        // The clip is replaced by this tile and not restored; later drawing must reset it.
        g.clipRect(x, y, tileSize, tileSize);

        // Shift the spritesheet so that the wanted cell falls into the clipped tile
        g.drawImage(spriteSheets[spriteType], x - (frameOffsets[sprite] + direction) * tileSize,
                y, Graphics.TOP | Graphics.LEFT);
    }
}
