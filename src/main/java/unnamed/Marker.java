/*
 * Animates a swinging sight cone loaded from a level stream: a tile, a base direction, an opening
 * angle and a swing range and speed stored as thousandths. Each tick advances the swing angle by
 * elapsed time, bouncing between 0 and the limit, and recomputes two edge endpoints three tiles
 * long relative to the tile centre. draw outlines the resulting triangle, and hitTest checks
 * whether a given tile's centre lies inside it, both reading the endpoint fields that tick writes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A wedge anchored on a tile whose two edges swing back and forth each tick; direction picks one
 * of four base directions.
 */
public final class Marker extends TimedTask {
    public int tileX;
    public int tileY;
    private byte direction; //! 0-3
    private int spread;
    private int swingRaw;
    private int speedRaw;
    private double spreadRad;
    private double swingLimit; //! angle limit
    double swingAngle;
    private double swingSpeed; //! rad per second
    private boolean swingForward = true;
    private long lastTime = System.currentTimeMillis();
    private int endX1;
    private int endY1;
    private int endX2;
    private int endY2;

    /**
     * Reads exactly six values in order, int, int, byte, int, int, int (21 bytes); the last three
     * are thousandths, so 785 becomes 0.785.
     */
    public Marker(DataInputStream dis) throws IOException {
        this.tileX = dis.readInt();
        this.tileY = dis.readInt();
        this.direction = dis.readByte();
        this.spread = dis.readInt();
        this.swingRaw = dis.readInt();
        this.speedRaw = dis.readInt();
        this.spreadRad = this.spread / 1000.0;
        this.swingLimit = this.swingRaw / 1000.0;
        this.swingSpeed = this.speedRaw / 1000.0;
    }

    public final void tick(final Level level) {
        super.tick(level);
        long currentTime = GameLoop.getElapsedTime();
        long timeDelta = currentTime - this.lastTime;
        this.lastTime = currentTime;
        // swingSpeed is radians per second, so dividing by 1000 gives radians per millisecond; at
        // 1.5 rad/s and a 40 ms gap the step is 0.06 rad.
        double angleDelta = this.swingSpeed / 1000.0 * timeDelta;
        if (this.swingForward) {
            this.swingAngle += angleDelta;
        }
        else {
            this.swingAngle -= angleDelta;
        }
        // Overshoot is clamped to the bound and the direction flips, so the angle stays within 0
        // and swingLimit after each tick.
        if (this.swingAngle >= this.swingLimit) {
            this.swingAngle = this.swingLimit;
            this.swingForward = false;
        }
        else if (this.swingAngle <= 0.0) {
            this.swingAngle = 0.0;
            this.swingForward = true;
        }
        // Angles are measured with sin for x and cos for y, so 0 points down and π/2 points right;
        // the base offsets are π/2, π, 3π/2 and 0 for directions 0 to 3. Example with spriteSize
        // 16, direction 0 and swingAngle 0: endX1 = sin(π/2) * 48 = 48 and endY1 truncates to 0.
        switch (this.direction) {
            case 0: {
                this.endX1 = (int)(Math.sin(0.0 + this.swingAngle + Math.PI / 2) * TileSprite.spriteSize * 3.0);
                this.endY1 = (int)(Math.cos(0.0 + this.swingAngle + Math.PI / 2) * TileSprite.spriteSize * 3.0);

                this.endX2 = (int)(Math.sin(this.spreadRad + this.swingAngle + Math.PI / 2) * TileSprite.spriteSize * 3.0);

                this.endY2 = (int)(Math.cos(this.spreadRad + this.swingAngle + Math.PI / 2) * TileSprite.spriteSize * 3.0);
                break;
            }
            case 1: {
                this.endX1 = (int)(Math.sin(0.0 + this.swingAngle + Math.PI) * TileSprite.spriteSize * 3.0);

                this.endY1 = (int)(Math.cos(0.0 + this.swingAngle + Math.PI) * TileSprite.spriteSize * 3.0);

                this.endX2 = (int)(Math.sin(this.spreadRad + this.swingAngle + Math.PI) * TileSprite.spriteSize * 3.0);

                this.endY2 = (int)(Math.cos(this.spreadRad + this.swingAngle + Math.PI) * TileSprite.spriteSize * 3.0);
                break;
            }
            case 2: {
                this.endX1 = (int)(Math.sin(0.0 + this.swingAngle + Math.PI + Math.PI / 2) * TileSprite.spriteSize * 3.0);

                this.endY1 = (int)(Math.cos(0.0 + this.swingAngle + Math.PI + Math.PI / 2) * TileSprite.spriteSize * 3.0);

                this.endX2 = (int)(Math.sin(this.spreadRad + this.swingAngle + Math.PI + Math.PI / 2) * TileSprite.spriteSize * 3.0);

                this.endY2 = (int)(Math.cos(this.spreadRad + this.swingAngle + Math.PI + Math.PI / 2) * TileSprite.spriteSize * 3.0);
                break;
            }
            case 3: {
                this.endX1 = (int)(Math.sin(0.0 + this.swingAngle) * TileSprite.spriteSize * 3.0);
                this.endY1 = (int)(Math.cos(0.0 + this.swingAngle) * TileSprite.spriteSize * 3.0);
                this.endX2 = (int)(Math.sin(this.spreadRad + this.swingAngle) * TileSprite.spriteSize * 3.0);
                this.endY2 = (int)(Math.cos(this.spreadRad + this.swingAngle) * TileSprite.spriteSize * 3.0);
                break;
            }
            // Any other direction leaves the endpoints as they were, initially all zero, so nothing
            // visible is drawn.
            default: {
                return;
            }
        }
    }

    public final void draw(final GraphicsWrapper g, final int offsetX, final int offsetY) {
        g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
        // The sprite frame is the direction, so the art matches the wedge direction.
        TileSprite.drawSprite(g, 42, this.direction, offsetX + this.tileX * TileSprite.spriteSize, offsetY + this.tileY * TileSprite.spriteSize);
        // Centre pixel of the marker's tile, the common apex of both edges.
        final int centerX = offsetX + this.tileX * TileSprite.spriteSize + TileSprite.spriteSize / 2;
        final int centerY = offsetY + this.tileY * TileSprite.spriteSize + TileSprite.spriteSize / 2;
        // The colour follows the inherited watching flag.
        if (this.watching) {
            g.setColor(13395507);
        }
        else {
            g.setColor(3394611);
        }
        // Two edges from the apex plus the closing edge between their far ends form the triangle
        // outline.
        g.drawLine(centerX, centerY, centerX + this.endX1, centerY + this.endY1);
        g.drawLine(centerX, centerY, centerX + this.endX2, centerY + this.endY2);
        g.drawLine(centerX + this.endX2, centerY + this.endY2, centerX + this.endX1, centerY + this.endY1);
    }

    // Point-in-triangle test: the point lies inside when its three sub-triangles add up to the whole area.
    public final synchronized boolean hitTest(final int column, final int row) {
        // The tested cell and the apex are in unscrolled pixels, matching the apex-relative
        // endpoints from tick. With integer inputs each area is a multiple of 0.5, so the
        // tolerance acts as an exact match and points on an edge count as inside.
        final int pixelX = column * TileSprite.spriteSize;
        final int pixelY = row * TileSprite.spriteSize;
        final int pointX = pixelX + TileSprite.spriteSize / 2;
        final int pointY = pixelY + TileSprite.spriteSize / 2;
        final int originX = this.tileX * TileSprite.spriteSize + TileSprite.spriteSize / 2;
        final int originY = this.tileY * TileSprite.spriteSize + TileSprite.spriteSize / 2;
        if (Math.abs(0.0 + triangleArea(originX, originY, originX + this.endX1, originY + this.endY1, pointX, pointY) + triangleArea(originX, originY, originX + this.endX2, originY + this.endY2, pointX, pointY) + triangleArea(originX + this.endX2, originY + this.endY2, originX + this.endX1, originY + this.endY1, pointX, pointY) - triangleArea(originX, originY, originX + this.endX1, originY + this.endY1, originX + this.endX2, originY + this.endY2)) < 1.0E-6) {
            return true;
        }
        return false;
    }

    private static double triangleArea(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3) {
        // Shoelace formula halved; for (0,0), (4,0), (0,3) it gives |12| / 2 = 6.
        return Math.abs(x1 * y2 + x2 * y3 + x3 * y1 - x1 * y3 - x3 * y2 - x2 * y1) / 2.0;
    }
}
