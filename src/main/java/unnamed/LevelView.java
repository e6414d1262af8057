package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a level centred on Lewis: the tile grid, overlays and bodies, markers, Lewis himself,
 * enemies, labels, cameras and the HUD. Tiles are indexed tiles[x][y], with level.currentRow as
 * Lewis's x and level.currentCol as his y.
 */
public final class LevelView extends BaseScreen {

    /** The displayed level. */
    private Level level;

    private static Image normalSheet;
    private static Image pushSheet;
    private static final Image shadowTile;
    static {
        // With fewer than 3 alpha levels, a checkerboard stands in for translucency. Otherwise a
        // fresh mutable image, which MIDP fills with white, goes through keyToAlpha and becomes a
        // white square at alpha 0x66.
        shadowTile = 
            GameContext.getInstance().display.numAlphaLevels() < 3 ? 
                    ImageUtil.createCheckerboard(TileSprite.spriteSize, TileSprite.spriteSize) :
                    ImageUtil.keyToAlpha(Image.createImage(TileSprite.spriteSize, TileSprite.spriteSize));
    }

    /** Number of animation steps in a Lewis spritesheet (frames divided by the four facings). */
    private static int frameCount;

    static {
        try {
            LevelView.normalSheet  = loadSheet("/res/lewis_normal.png");
            LevelView.frameCount   = normalSheet.getWidth() / TileSprite.spriteSize;
            // Each step has one column per facing, so frameCount ends up counting steps. A
            // 128-pixel sheet of 16-pixel tiles gives 8 columns and 2 steps.
            int numSteps = LevelView.frameCount / 4; LevelView.frameCount = numSteps;
            LevelView.pushSheet    = loadSheet("/res/lewis_push.png");

        } catch (IOException ioe) {
            // A static initializer can't throw IOException, so a missing sheet is rethrown
            // unchecked and the class fails to load.
            throw new IllegalStateException("Couldn't find the Lewis spritesheets.");
        }
    }

    /**
     * Loads a Lewis spritesheet.
     * 
     * @param graphicsName - name of graphics file
     * @return the spritesheet
     * @throws IOException if the image can't be loaded
     */
    private static Image loadSheet (final String graphicsName) throws IOException {
        // Sheet rules: the height is one tile, the width is a whole number of tiles, and the
        // column count is a multiple of 4. With 16-pixel tiles, widths 128 and 64 pass, 120 fails
        // the second check, and 96 (6 columns) fails the third.
        Image img = Image.createImage(graphicsName);
        if (img.getHeight() != TileSprite.spriteSize) {
            throw new IllegalStateException(
                    "Spritesheet "+ graphicsName +" needs to be same height"
                    +" as the tiles.");
        }
        if (img.getWidth() % TileSprite.spriteSize != 0) {
            throw new IllegalStateException(
                    "Spritesheet "+ graphicsName +" width needs to be"
                    +" exact multiple of height.");
        }
        int count = img.getWidth() / TileSprite.spriteSize;
        if (count % 4 != 0) {
            throw new IllegalStateException(
                    "Spritesheet "+ graphicsName +" number of frames must"
                    +" be exact multiple of 4, but was "+ count +".");
        }
        return img;
    }


    /** How many columns to show when drawing the map tiles */
    private int visibleCols;
    private int visibleRows;
    private int halfCols;
    private int halfRows;

    // Sprite-animation-related fields

    /**
     * Timing information for animating sprites. If nonnegative, this is the
     * system time of the last frame shown.
     * <br/><br/>
     * This is reset to -1 while Lewis is not moving.
     */
    private long lastStepTime;

    /**
     * Current frame of Lewis animation.
     * Only used when Lewis is moving -- otherwise, it's
     * always zero.
     */
    private int frameIndex;

    //----------------------------------------------------------------------
    // Screen-related fields

    /**
     * Pixel offsets of the view while Lewis is moving.
     */
    private int offsetX;
    private int offsetY;

    //======================================================================

    /**
     * Constructor: initializes the displayed level.
     * 
     * @param screenwidth
     * @param screenheight
     * @param lvl
     */
    public LevelView (final int screenwidth,
            final int screenheight, final Level lvl) {
        setPosX(0);
        setPosY(0);
        this.width  = screenwidth;
        this.setHeight(screenheight);
        this.level  = lvl;

        // The >> operator binds looser than -, so this is (width - spriteSize) / 2, the top-left
        // of the centre tile. A width of 176 with 16-pixel tiles gives 80.
        this.originX = getPosX() + (width - TileSprite.spriteSize >> 1) ;
        this.originY = getPosY() + (getHeight() - TileSprite.spriteSize >> 1) ;


        // The +1 covers a partly shown tile at the edges.
        this.visibleCols = screenwidth/TileSprite.spriteSize + 1;
        this.visibleRows = screenheight/TileSprite.spriteSize + 1;
        // Round up the cols and rows to the nearest odd integer number
        // - so the screen will be centered on a grid square
        if (visibleCols % 2 == 0) { visibleCols++; }
        // halfCols reaches from the centre tile to the edge, plus one. For example, 176 / 16 + 1 =
        // 12, rounded up to 13, gives halfCols 7.
        this.halfCols = (visibleCols-1 >> 1) + 1;
        if (visibleRows % 2 == 0) { visibleRows++; }
        this.halfRows = (visibleRows-1 >> 1) + 1;

        // One EnemySprite per level mover, at the same index.
        this.actors = new EnemySprite[this.level.movers.length];
        for (int idx = 0, limit = actors.length; idx < limit; idx++) {
            this.actors[idx] = new EnemySprite(this.level.movers[idx]);
        }
    } // constructor

    //======================================================================
    // Private helpers for constructor (and others)
    //----------------------------------------------------------------------

    private final EnemySprite[] actors;

    /*
     * Size computations.
     */

    /**
     * X-origin. Used as the starting point when drawing a tile.
     * This is fixed as the center of the screen -- the actual source
     * is offset when that screen-location should show a tile other
     * than the exact center.
     */
    private final int originX;

    /**
     * Y-origin. Used as the starting point when drawing a tile.
     * This is fixed as the center of the screen -- the actual source
     * is offset when that screen-location should show a tile other
     * than the exact center.
     */
    private final int originY;

    //======================================================================

    public final boolean handleKey (final int keyCode, final int gameAction) {
        // Every key is reported as consumed; no key changes the view.
        return true;
    } // handleKey()

    /**
     * Draws markers for the goal position, plates and buttons.
     * 
     * @param g
     */
    private void drawMarkers (final GraphicsWrapper g) {
        // Markers go through toScreen, so they follow the scroll offsets rather than x0/y0. A null
        // array is skipped.
        if (level.goalPosition != null) {
            Position pos = toScreen(
                    toPixels(new Position(level.goalPosition.x, 
                            level.goalPosition.y)));
            TileSprite.drawSprite(g, 50, 0, pos.x, pos.y);
        }
        if (level.plates != null) {
            for (int i = 0, limit = level.plates.length; i < limit; i++) {
                Position plate = level.plates[i];
                Position pos = toScreen(
                        toPixels(new Position(plate.x, plate.y)));
                TileSprite.drawSprite(g, 29, 0, pos.x, pos.y);
            }
        }
        if (level.buttonPositions != null) {
            for (int i = 0, limit = level.buttonPositions.length; i < limit; i++) {
                Position button = level.buttonPositions[i];
                Position pos = toScreen(
                        toPixels(new Position(button.x, button.y)));
                TileSprite.drawSprite(g, 36, 0, pos.x, pos.y);
            }
        }
    }

    /**
     * Draws the switches.
     * 
     * @param g
     * @param adjustX - while Lewis is moving, the X-position that the tiles
     *      are drawn relative to
     * @param adjustY - while Lewis is moving, the Y-position that the tiles 
     *      are drawn relative to
     */
    private void drawSwitches (final GraphicsWrapper g, final int adjustX,
            final int adjustY) {
        // Switches on a missing or non-walkable tile are drawn only while Lewis stands still next
        // to them and they haven't moved. Unmoved switches on walkable tiles are drawn only once
        // the crates are solved or while they're disabled, with the sprite chosen by kind.
        for (int i = 0; i < level.switches.length; i++) {
            TileSprite tileAtSwitch;
            if ((tileAtSwitch = level.getTile(new Position(
                    level.switches[i].xPos, level.switches[i].yPos))) == null ||
                    !tileAtSwitch.isWalkable()) {
                // Switches next to a standing Lewis
                if (level.moveDirection == -1) {
                    if (isAdjacent(level.switches[i].xPos,
                            level.switches[i].yPos)) {
                        Tile sw = level.switches[i];
                        if (!sw.collected) {
                            g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
                            TileSprite.drawSprite(g, 47, 0,
                                    sw.xPos * TileSprite.spriteSize + adjustX, 
                                    sw.yPos * TileSprite.spriteSize + adjustY);
                        }
                    }
                }
                continue;
            }

            Tile sw = level.switches[i];
            if (!sw.collected) {
                if (level.cratesSolved || !sw.enabled) {
                    g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
                    TileSprite.drawSprite(g, 43 +
                            sw.kind, 0,
                            sw.xPos * TileSprite.spriteSize + adjustX, 
                            sw.yPos * TileSprite.spriteSize + adjustY);
                }
            }
        } // loop for switches
    }

    /**
     * Draws the collectables that are not collected and stand on walkable tiles.
     * 
     * @param g
     * @param adjustX
     * @param adjustY
     */
    private void drawCollectables (final GraphicsWrapper g, 
            final int adjustX, final int adjustY) {
        for (int i = 0; i < level.collectables.length; i++) {
            TextWrapper collectable;
            // Null entries and collected ones are skipped. The rest are drawn only on a non-null
            // walkable tile.
            if ((collectable = level.collectables[i]) != null && !collectable.collected) {
                Position cell;
                cell = new Position(collectable.x, collectable.y);

                TileSprite tile;
                if ((tile = 
                    level.getTile(cell)) != null &&
                    tile.isWalkable()) {

                    if (!collectable.collected) {
                        g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
                        TileSprite.drawSprite(g, 48, 0,
                                collectable.x * TileSprite.spriteSize + adjustX,
                                collectable.y * TileSprite.spriteSize + adjustY);
                    }
                }
            }
        }
    }

    /**
     * @param xPos
     * @param yPos
     * @return true if the specified position is next to Lewis
     */
    private boolean isAdjacent (int xPos, int yPos) {
        // currentRow is Lewis's x and currentCol his y. Only the four edge neighbours count;
        // diagonals and Lewis's own tile return false.
        int lx = level.currentRow;
        int ly = level.currentCol;
        if ((lx + 1 == xPos) && (ly == yPos)) {
            return true;
        }
        if ((lx - 1 == xPos) && (ly == yPos)) {
            return true;
        }
        if ((lx == xPos) && (ly + 1 == yPos)) {
            return true;
        }
        if ((lx == xPos) && (ly - 1 == yPos)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the corresponding pixel-coordinates for the specified
     * level position.
     * @param pos
     * @return pos in tile-units scaled
     */
    private static Position toPixels (final Position pos) {
        // For example, (3, 2) with 16-pixel tiles gives (48, 32).
        return 
            new Position(pos.x * TileSprite.spriteSize, pos.y * TileSprite.spriteSize);
    }

    /**
     * @param pixels - Pixel coordinates in level-space.
     * 
     * @return where pixels represents screen-space coordinate
     *      drawn for in-level pixelPos.
     */
    private Position toScreen (final Position pixels) {
        // Shifts level pixels so Lewis's tile lands on originX/originY, plus the motion offsets.
        // With Lewis at x 3, 16-pixel tiles, originX 80 and no offset, tile x 4 (pixel 64) lands
        // at 64 - 48 + 80 = 96.
        Position drawPos = toPixels
               (new Position(level.currentRow, level.currentCol));
        int oX = drawPos.x - offsetX; 
        int oY = drawPos.y - offsetY;
        int x = pixels.x - oX + originX;
        int y = pixels.y - oY + originY;
        return new Position(x, y);
    }

    //----------------------------------------------------------------------
    // Rendering-related methods
    //----------------------------------------------------------------------

    /** True if rendering in progress. */
    private boolean rendering = false;

    /**
     * Draws the level, its objects, Lewis and the HUD.
     */
    public final void draw (final GraphicsWrapper g) {

        // This is a re-entry guard: a draw that starts while another is in progress returns
        // without drawing. The flag is cleared outside the try, so an exception mid-frame doesn't
        // leave it set.
        if (rendering) {
            return;
        }

        // Holds the level's lock for the whole frame, so code that also locks the level can't
        // change it mid-frame.
        synchronized (this.level) {
            rendering = true;
            GameContext.getInstance().repaintLoop.repaintRequested = true;


            // Compute Lewis-motion offsets
            if (this.level.moveDirection != -1) {
                // level.stepStartTime holds the time the current move started. A move spans about
                // 350 ms. With 2 steps and 16-pixel tiles that is 175 ms per frame and 21 ms per
                // pixel.
                long currTime = GameLoop.getElapsedTime();
                long stepStart = level.stepStartTime;
                long timeDiff = currTime - stepStart;
                final int msPerFrame = 350 / frameCount;
                final int msPerPixel = 350 / TileSprite.spriteSize;

                // The frame advances only once msPerFrame ms have passed since the last advance. A
                // value of -1 means the move just began, so the first frame advances at once.
                if (lastStepTime != -1 &&
                        GameLoop.getElapsedTime() - lastStepTime < 
                        msPerFrame) {
                    // Skip this frame
                } else {
                    frameIndex++;
                    frameIndex %= frameCount;
                    if (frameIndex == 0) {
                        // frame 0 is only shown while standing, so skip it
                        frameIndex = 1;
                    }
                    lastStepTime = currTime;
                }

                // For example, 105 ms into a move at 21 ms per pixel gives 5.
                int pixelsMoved = (int)(timeDiff / msPerPixel);
                offsetY = 0; offsetX = 0;

                // The offset is one full tile when pixelsMoved is 0 and shrinks to 0 as pixelsMoved
                // reaches spriteSize; the sign depends on the direction. With 16-pixel tiles and
                // pixelsMoved 5, direction 0 gives offsetY -11.
                switch (this.level.moveDirection) {
                case 0:
                    offsetY = -1 * (TileSprite.spriteSize - pixelsMoved);
                    break;
                case 2:
                    offsetY =  1 * (TileSprite.spriteSize - pixelsMoved);
                    break;
                case 1:
                    offsetX = -1 * (TileSprite.spriteSize - pixelsMoved);
                    break;
                case 3:
                    offsetX =  1 * (TileSprite.spriteSize - pixelsMoved);
                    break;
                } // switch

            } else {
                // Set the screen to line up on a tile-edge.
                offsetY = 0; offsetX = 0; frameIndex = 0;
                // This lets the next move's first draw advance the frame immediately.
                lastStepTime = -1;
            }
            int adjustX = offsetX; int adjustY = offsetY;

            g.setColor(0);
            g.fillRect(getPosX(), getPosY(), width, getHeight());

            // Draw level as a grid of images
            // Center on current level row and col
            int x0 = getPosX() + (width >> 1) - 
                    ((( (this.level.currentRow) * TileSprite.spriteSize) - adjustX) 
                            + (TileSprite.spriteSize >> 1));
            // x0/y0 are the screen position of level tile (0, 0), the base for switches,
            // collectables, exit arrows, Lewis and cameras. With width 176, 16-pixel tiles, Lewis at
            // x 5 and no offset: 88 - (80 + 8) = 0. They match toScreen apart from rounding with odd
            // sizes.
            int y0 = getPosY() + (getHeight() >> 1) - 
                    ((( (this.level.currentCol) * TileSprite.spriteSize) - adjustY) 
                            + (TileSprite.spriteSize >> 1));

            // Optimization: figure out the visible tile range
            int tileX = this.level.currentRow; int tileY = this.level.currentCol;
            // The visible range is padded one tile beyond half the view and clamped to the grid.
            // tiles[0] sets the height, so the grid is taken as rectangular and non-empty.
            int minX = Math.max(0, tileX - halfCols - 1);
            int maxX = Math.min(this.level.tiles.length, tileX + halfCols + 1);
            int minY = Math.max(0, tileY - halfRows - 1);
            int maxY = Math.min(this.level.tiles[0].length, tileY + halfRows + 1);

            // Any exception aborts the rest of the frame silently, and everything drawn so far
            // stays.
            try {

                for (int row = minX; row < maxX; row++) {
                    for (int col = minY; col < maxY; col++) {
                        TileSprite tile = this.level.tiles[row][col];
                        Position pos = new Position(row, col);
                        Position screen = toScreen(toPixels(pos));
                        if (tile != null) {

                            int tileType = tile.type;
                            // A barrier tile shows type 5 until the crates are solved. Otherwise,
                            // types 0-4 are recoloured from nearby movers.
                            if (tile.barrier && !this.level.cratesSolved) {
                                tileType = 5;
                            } else {

                                // Colour the tile by the movers near it
                                Vector things = this.level.collectWatchers(row, col);
                                // Cameras, non-PathMover objects and movers whose key isn't held
                                // are ignored. Priority: any pureRed gives type 1, else
                                // pureYellow gives 3, else pureGreen gives 2. With none, the type
                                // drops to 0, even if it started at 1-4.
                                if (tileType <= 4) {
                                    int pureRed = 0, pureYellow = 0, pureGreen = 0;
                                    for (Enumeration e = things.elements(); 
                                            e.hasMoreElements(); ) {
                                        Object obj;
                                        if ((obj = e.nextElement()) instanceof Marker) {
                                            continue;
                                        }
                                        if (obj instanceof PathMover) {
                                            PathMover mover = (PathMover)obj;

                                            if (!this.level.hasKey(mover.key)) {
                                                continue;
                                            }
                                            if (mover.watching && mover.singlePath) {
                                                pureRed++;
                                                continue;
                                            }
                                            if (mover.watching) {
                                                pureYellow++;
                                                continue;
                                            }
                                            pureGreen++;
                                        }

                                    }// for things
                                    if (pureRed > 0) {
                                        tileType = 1;
                                    } else if (pureYellow > 0) {
                                        tileType = 3;
                                    } else if (pureGreen > 0) {
                                        tileType = 2;
                                    } else {
                                        tileType = 0;
                                    }
                                }
                            }

                            // On Lewis's own tile, a passable door shows type 9. Elsewhere, the
                            // type rises by the bit length of the tile's orientation: 4 (binary
                            // 100) adds 3, 1 adds 1, and 0 or a negative value adds nothing.
                            if (this.level.isKeycardGate(pos)) {
                                if (pos.x == this.level.currentRow && pos.y == this.level.currentCol) {
                                    tileType = 9;
                                } else {
                                    TileSprite doorTile = this.level.getTile(pos);
                                    int dirBit = 0, orientation;
                                    if ((orientation = doorTile.gateMask) > 0) {
                                        do {
                                            orientation >>= 1;
                                            dirBit++;
                                        } while (orientation > 0);
                                    }
                                    tileType += dirBit;
                                }
                            }

                            // Draw the connecting frame tile from the neighbours
                            try {
                                // The frame tile is chosen from neighbours whose type is 10, 5,
                                // 14, 6 or 8. A neighbour whose lookup throws, including a null
                                // tile, counts as unconnected. One neighbour gives sprite 51, two
                                // give 52, three or more give 53, and none keeps 4.
                                int frameSprite = 4;
                                int rotation = 0;
                                boolean east, north, west, south;
                                east = false;
                                north = false;
                                west = false;
                                south = false;

                                try { 	
                                    TileSprite t = this.level.getTile( new Position ( pos.x + 1, pos.y));
                                    if (t.type == 10 || t.type == 5 || t.type == 14 || t.type == 6 || t.type == 8) {
                                        east = true;
                                    }
                                } catch (Exception e) {
                                }
                                try { 	
                                    TileSprite t = this.level.getTile( new Position ( pos.x, pos.y + 1));
                                    if (t.type == 10 || t.type == 5 || t.type == 14 || t.type == 6 || t.type == 8) {
                                        south = true;
                                    }
                                } catch (Exception e) {
                                }
                                try { 	
                                    TileSprite t = this.level.getTile( new Position ( pos.x - 1, pos.y));
                                    if (t.type == 10 || t.type == 5 || t.type == 14 || t.type == 6 || t.type == 8) {
                                        west = true; 
                                    }
                                } catch (Exception e) {
                                }
                                try { 	
                                    TileSprite t = this.level.getTile( new Position ( pos.x, pos.y - 1));
                                    if (t.type == 10 || t.type == 5 || t.type == 14 || t.type == 6 || t.type == 8) {
                                        north = true;
                                    }
                                } catch (Exception e) {
                                }

                                int count = 0;
                                if (east == true) {
                                    count++;
                                }
                                if (south == true) {
                                    count++;
                                }
                                if (west == true) {
                                    count++;
                                }
                                if (north == true) {
                                    count++;
                                }

                                if (count == 1) {
                                    frameSprite = 51;
                                }
                                if (count == 2) {
                                    frameSprite = 52;
                                }
                                if (count > 2) {
                                    frameSprite = 53;
                                }

                                // Later checks override earlier ones. For one neighbour, north
                                // gives rotation 0, west 1, south 2 and east 3. A corner pair then
                                // sets its own rotation, with the last matching pair winning.
                                if (north == true) {
                                    rotation = 0;
                                }
                                if (south == true) {
                                    rotation = 2;
                                }
                                if (west == true) {
                                    rotation = 1;
                                }
                                if (east == true) {
                                    rotation = 3;
                                }

                                if (north == true && west == true) {
                                    rotation = 0;
                                }
                                if (north == true && east == true) {
                                    rotation = 3;
                                }
                                if (south == true && west == true) {
                                    rotation = 1;
                                }
                                if (south == true && east == true) {
                                    rotation = 2;
                                }
                                // A straight pair uses 53 whatever the count. North and south
                                // alone give 53 with rotation 2.
                                if (south == true && north == true) {
                                    frameSprite = 53;
                                }
                                if (west  == true && east == true) {
                                    frameSprite = 53;
                                }
                                TileSprite.drawSprite(
                                        g, frameSprite, rotation,
                                        screen.x, screen.y);
                            } catch (Exception e){
                            }
                            // Type 4 draws only its frame tile, with no base sprite.
                            if (tileType != 4) {
                                TileSprite.drawSprite(
                                        g, tileType, tile.spriteIndex,
                                        screen.x, screen.y);
                            }
                            // Lewis's own tile skips its state overlay here. While he is on a
                            // crate, the block below draws it instead, shifted one tile in the
                            // move direction.
                            if (tile.state != 0) {
                                if (this.level.currentRow != row || 
                                        this.level.currentCol != col) {
                                    // Only draw overlay when Lewis isn't here
                                    TileSprite.drawSprite(g, tile.state, 0,
                                            screen.x, screen.y);
                                }
                            }

                        } // if tile non-null

                    } // for col
                } // for row



                // With moveDirection -1 no shift applies, and the overlay sits on the centre tile.
                if (this.level.isOnCrate()) {
                    // Overlay of Lewis's tile, shifted in the direction he moves
                    int x = this.originX;
                    int y = this.originY;
                    TileSprite tile = this.level.tiles[this.level.currentRow][this.level.currentCol];
                    final int tilesize = TileSprite.spriteSize;
                    int m = this.level.moveDirection;
                    if (m == 0) {
                        y -= tilesize;
                    }
                    if (m == 2) {
                        y += tilesize;
                    }

                    if (m == 1) {
                        x -= tilesize;
                    }
                    if (m == 3) {
                        x += tilesize;
                    }
                    TileSprite.drawSprite
                    (g, tile.state, 0, x, y);
                }

                // Bodies are drawn after every tile, so they sit on top. The scan starts 6 tiles
                // further up and left than the tile pass, clamped at 0, so bodies anchored there
                // still get their draw call. The adjacency flag is true only while Lewis stands
                // still.
                int minX2 = Math.max(0, minX - 6); int minY2 = Math.max(0, minY - 6);
                for (int row = minX2; row < maxX; row++) {
                    for (int col = minY2; col < maxY; col++) {
                        TileSprite tile = this.level.tiles[row][col];
                        Position screen = toScreen(toPixels(new Position(row, col)));
                        if (tile != null && tile.prop != null) {
                            tile.prop.draw(g, screen.x, screen.y,
                                    this.level.moveDirection == -1 &&
                                    this.isAdjacent(row, col), 
                                    row, col, this.level);
                        }
                    }
                }



                //======================================================================
                // Switches, markers, doors and effects
                //----------------------------------------------------------------------
                drawSwitches(g, x0, y0);
                // From here each layer covers the previous: markers, doors, exit arrows, Lewis,
                // enemies, labels, cameras, then the HUD.
                drawMarkers(g);
                drawCollectables(g, x0, y0);
                drawEffects(g, x0, y0);

                drawPlayer(g, x0, y0);


                //----------------------------------------------------------------------
                // Draw enemies
                //----------------------------------------------------------------------


                for (int i = 0, limit = this.actors.length; i < limit; i++) {
                    // Enemies use the same hasKey filter as the tile colouring.
                    if (this.level.hasKey(this.actors[i].getMover().key)) {
                        this.actors[i].drawEnemy(g, minX, minY, maxX, maxY, x0, y0);
                    }
                }


                drawLabels(g);

                // Draw cameras
                for (int i = 0; i < this.level.cameras.length; i++) {
                    this.level.cameras[i].draw(g, x0, y0);
                }

                drawHud(g);
            } catch (Exception e) {

            }

        } // synchronized

        rendering = false;
    } // draw()

    /**
     * Draws HUD (heads-up-display) items.
     * 
     * @param g
     */
    private void drawHud (final GraphicsWrapper g) {
        // Icons fill leftwards from the bottom-right tile, each over shadowTile. With width 176 and
        // 16-pixel tiles, the first icon is at x 160; after an undo or switch icon the next is at
        // 143. Collectable icons step a full tile without the 1-pixel gap.
        int numSwitches = level.switches == null ? 
                0 : level.switches.length;
        final int sp = TileSprite.spriteSize;
        int right = DeviceInfo.screenWidth - sp;
        int bottom = DeviceInfo.screenHeight - sp;
        int drawX = right; int drawY = bottom;
        g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);


        // The undo icon appears only while undo is enabled and Lewis is not driving the car.
        if (level.undoEnabled &&
                !level.drivingCar) {
            g.drawImage(shadowTile, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            TileSprite.drawSprite(g, 17, 0, drawX, drawY);
            drawX -= sp + 1;
        }

        for (int i = 0; i < numSwitches; i++) { 
            if (level.switches[i].collected) {
                g.drawImage(shadowTile, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                // Switch icons pick sprite 43 + kind, as the switch is drawn in the level, and only
                // for switches already collected.
                TileSprite.drawSprite(
                        g, 43 + level.switches[i].kind, 0,
                        drawX, drawY);
                drawX -= sp + 1;
            }
        }
        for (int i = 0; i < level.collectables.length; i++) {
            if (level.collectables[i].collected) {
                g.drawImage(shadowTile, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                TileSprite.drawSprite(g, 48, 0,
                        drawX, drawY);
                drawX -= sp;
            }
        }
    }

    /**
     * Draws pulsing arrows at the auto exits and at the finish cell.
     * 
     * @param g
     * @param adjustX - X-adjust
     * @param adjustY - Y-adjust
     */
    private void drawEffects (final GraphicsWrapper g,
            final int adjustX, final int adjustY) {
        g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
        // Only auto exits get an arrow, and hidden ones only when Level.bonusFlags[0] is set.
        // The arrow sits on the exit's neighbour in its direction.
        for (int i = 0, max = level.exits.length; i < max; i++) {
            Door exitDoor = level.exits[i];
            if (!exitDoor.autoEnter) {
                continue;
            }
            if (exitDoor.visible || Level.bonusFlags[0]) {
                int dir = exitDoor.direction;
                Position neighbor = level.getNeighbor
                (exitDoor.posX, exitDoor.posY, dir);
                drawPulse(neighbor, dir, g, adjustX, adjustY);
            }
        }
        // A finish arrow is drawn every frame at (finishRow, finishCol), direction 0.
        drawPulse(new Position(level.finishRow,
                level.finishCol), 0, g, adjustX, adjustY);
    }

    /**
     * Draws a "pulsing" arrow from a particular side of a tile.
     * 
     * @param pos - target tile to "pulse"
     * @param dir - which edge to pulse out of
     * @param g
     * @param adjustX
     * @param adjustY
     */
    private static void drawPulse (final Position pos, final int dir,
            final GraphicsWrapper g, final int adjustX, final int adjustY) {
        // The arrow slides 0 to sp-1 pixels and jumps back each second. At 1500 ms with 16-pixel
        // tiles, that gives 500 * 16 / 1000 = 8.
        final int sp = TileSprite.spriteSize;
        final int span = sp;
        final int cycleMs = 1000;
        int elapsed = (int)((GameLoop.getElapsedTime() % cycleMs) * span / cycleMs);
        int dx = 0, dy = 0;
        // Direction 0 slides +y with rotation 2, 2 slides -y with rotation 0, 1 slides +x with 3,
        // and 3 slides -x with 1. Any other value gives no slide and rotation 0.
        switch (dir) {
        case 0:
            dy = 0 + elapsed;
            break;
        case 2:
            dy = 0 - elapsed;
            break;
        case 1:
            dx = 0 + elapsed;
            break;
        case 3:
            dx = 0 - elapsed;
            break;
        }
        int rotation;
        switch (dir) {
        case 0:
            rotation = 2;
            break;
        case 2:
            rotation = 0;
            break;
        case 1:
            rotation = 3;
            break;
        case 3:
            rotation = 1;
            break;
        default:
            rotation = 0;
        }
        TileSprite.drawSprite(
                g, 49,
                rotation,
                pos.x * sp + adjustX + dx,
                pos.y * sp + adjustY + dy);
    }

    /**
     * Draws the player at the center of the screen: from the push sheet
     * while on a crate, and at the previous position while driving the car.
     * 
     * @param g
     * @param adjustX
     * @param adjustY
     */
    private void drawPlayer (final GraphicsWrapper g,
            final int adjustX, final int adjustY) {
        // Only the centre tile is clipped in, so shifting the strip left by sheetIndex tiles shows
        // one column. sheetIndex = facing + frameIndex * 4; facing 2 at frame 1 is column 6, drawn
        // 96 pixels left of originX with 16-pixel tiles.
        g.clipRect(originX, originY, TileSprite.spriteSize, TileSprite.spriteSize);

        final int off = (frameIndex << 2);
        int sheetIndex = level.facing + off;
        
        if (!level.isOnCrate() && !level.drivingCar) {
                g.drawImage(normalSheet, originX - sheetIndex * TileSprite.spriteSize, // Sheet index is starting X coord
                originY, Graphics.TOP | Graphics.LEFT);
                
        } else if (level.drivingCar) {
            // While driving the car, column 0 of the normal sheet is drawn at
            // previousRow/previousCol in grid coordinates, then sprite 17 at the centre, turned by
            // facing.
            level.moveToStartIfPending();
            int sprite = 0;
            final int facing = level.facing;
            int x = level.previousRow, y = level.previousCol;
            final int drawX = x * TileSprite.spriteSize + adjustX;
            final int drawY = y * TileSprite.spriteSize + adjustY;
            g.clipRect(drawX, drawY, TileSprite.spriteSize, TileSprite.spriteSize);
            g.drawImage(normalSheet, drawX - sprite * TileSprite.spriteSize, drawY, Graphics.TOP | Graphics.LEFT);
            g.clipRect(originX, originY, TileSprite.spriteSize, TileSprite.spriteSize);
            TileSprite.drawSprite(g, 17, facing, originX, originY);
        } else {
            // The push sheet column is facing + (frameIndex - 1) * 4; standing still (frame 0)
            // shows the first column.
            if (frameIndex > 0) sheetIndex -= 4;
            g.drawImage(pushSheet, originX - sheetIndex * TileSprite.spriteSize, originY, Graphics.TOP | Graphics.LEFT);
        }

        g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
    } // drawPlayer

    /** Draws the level's labels at their screen positions. */
    private void drawLabels (final GraphicsWrapper g) {
        // Labels are optional and scroll through toScreen like the markers.
        if (level.labels == null) {
            return;
        }
        LabelSprite[] items = level.labels;
        int i = 0, limit = items.length;
        while (i < limit) {
            LabelSprite ls = items[i];
            Position pos = toScreen(toPixels(new Position(ls.position.x, ls.position.y)));
            items[i].drawAt(g, pos.x, pos.y, this.level);
            i++;
        }

    }

    public final boolean blocksInput() {
        return true;
    }
}
