/*
 * Unit tests of Level on a hand-built grid: level fills a w by h array of default TileSprites with
 * empty switch and exit arrays, and switches builds count keycards. The tests pin down the
 * direction numbering as grid offsets, keycard masks and gates, crate pushes and resets, and exit
 * lookup by facing and landing cells. Setup sets the platform name before any TileSprite class
 * loads, since its static block reads it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of Level that the walking, gate, crate and exit jobs rest on. */
public class LevelRulesTest {

    /**
     * "test" matches neither the 6630 nor the N70 check, so frames are drawn by transform.
     */
    @BeforeClass
    public static void platform() {
        // TileSprite's static block reads the platform name, as on the phone.
        DeviceInfo.platform = "test";
    }

    /** A level of floor tiles, w cells across and h down, with no switches, exits or crates. */
    static Level level(int w, int h) {
        Level level = new Level();
        level.tiles = new TileSprite[w][h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Default tiles have type 0, solid true and state 0, so every cell is walkable and
                // has no crate.
                level.tiles[x][y] = new TileSprite();
            }
        }
        level.switches = new Tile[0];
        level.exits = new Door[0];
        return level;
    }

    static Tile[] switches(int count) {
        Tile[] switches = new Tile[count];
        for (int i = 0; i < count; i++) {
            switches[i] = new Tile(i, 0, (byte) i, true);
        }
        return switches;
    }

    @Test
    public void neighboursFollowTheFourDirectionsAndStopAtTheEdge() {
        Level level = level(3, 3);
        // Direction 0 gives y−1, 1 gives x−1, 2 gives y+1 and 3 gives x+1.
        Position up = level.getNeighbor(1, 1, 0);
        Position left = level.getNeighbor(1, 1, 1);
        Position down = level.getNeighbor(1, 1, 2);
        Position right = level.getNeighbor(1, 1, 3);
        assertEquals("1,0 0,1 1,2 2,1", up.x + "," + up.y + " " + left.x + "," + left.y + " "
                + down.x + "," + down.y + " " + right.x + "," + right.y);
        // A step off the grid gives null, and oppositeDirection pairs 0 with 2 and 1 with 3,
        // giving -1 for 4.
        assertNull(level.getNeighbor(0, 1, 1));
        assertNull(level.getNeighbor(1, 2, 2));
        assertNull(level.getNeighbor(2, 0, 0));
        assertEquals(2, Level.oppositeDirection(0));
        assertEquals(3, Level.oppositeDirection(1));
        assertEquals(1, Level.oppositeDirection(3));
        assertEquals(-1, Level.oppositeDirection(4));
    }

    @Test
    public void keycardMasksOpenOnlyTheirGates() {
        Level level = level(4, 1);
        level.switches = switches(4);
        // Four switches give the mask 1|2|4|8 = 15.
        assertEquals(15, level.allSwitchesMask());
        assertTrue(level.switchesSatisfied(0));
        // Masks 0 and 15, the full mask, pass with no switch collected, while 8 needs switch 3.
        assertTrue(level.switchesSatisfied(15));
        assertFalse(level.switchesSatisfied(8));
        level.switches[3].collected = true;
        assertTrue(level.switchesSatisfied(8));
        // With only switch 3 collected, 8 | 1 = 9 passes but 2 fails.
        assertTrue(level.switchesSatisfied(8 | 1));
        assertFalse(level.switchesSatisfied(2));

        TileSprite gate = level.tiles[1][0];
        gate.type = 9;
        gate.gateMask = 8;
        // Only a type-9 tile is a keycard gate, not with the full mask 15, and a cell off the grid
        // is none.
        assertTrue(level.isKeycardGate(new Position(1, 0)));
        gate.gateMask = 15;
        assertFalse(level.isKeycardGate(new Position(1, 0)));
        gate.type = 0;
        gate.gateMask = 8;
        assertFalse(level.isKeycardGate(new Position(1, 0)));
        assertFalse(level.isKeycardGate(new Position(9, 0)));
    }

    @Test
    public void aPushMovesTheCrateAheadAndAResetPutsItBack() {
        Level level = level(5, 1);
        level.crates = new Mover[] {new Mover(20, new Position(1, 0))};
        // resetCrates writes each crate's sprite value, 20, into its start cell.
        level.resetCrates();
        assertEquals(20, level.tiles[1][0].state);

        // Lewis has stepped onto the crate's cell moving right (direction 3).
        level.currentRow = 1;
        level.currentCol = 0;
        level.moveDirection = 3;
        assertTrue(level.isOnCrate());
        // Each push moves the crate one cell in moveDirection 3, from x 1 to 2, then from 2 to 3.
        level.pushCrate();
        assertEquals(0, level.tiles[1][0].state);
        assertEquals(20, level.tiles[2][0].state);
        level.currentRow = 2;
        level.pushCrate();
        assertEquals(20, level.tiles[3][0].state);

        // A reset clears the crate's current cell and puts it back at its start.
        level.resetCrates();
        assertEquals(0, level.tiles[3][0].state);
        assertEquals(20, level.tiles[1][0].state);
    }

    @Test
    public void theExitAheadDependsOnFacing() {
        Level level = level(3, 3);
        Door above = new Door(1, 0, 2, 0, 0, true, false, 2);
        Door right = new Door(2, 1, 1, 0, 0, true, true, 3);
        level.exits = new Door[] {above, right};
        level.currentRow = 1;
        level.currentCol = 1;
        level.facing = 0;
        // From (1,1) facing 0 finds the door above, facing 3 the one at (2,1), and facing 2 none.
        assertSame(above, level.findExitAhead());
        level.facing = 3;
        assertSame(right, level.findExitAhead());
        level.facing = 2;
        assertNull(level.findExitAhead());
        assertSame(right, level.findExit(2, 1));
        assertNull(level.getExitHere());
        // Landing is the cell beyond the door in its direction, or the door itself at the edge.
        Position landing = level.getLandingTile(above);
        // The door above lands at (1,1); the one at (2,1), on the edge, lands on its own cell.
        assertEquals(1, landing.x);
        assertEquals(1, landing.y);
        landing = level.getLandingTile(right);
        assertEquals(2, landing.x);
        assertEquals(1, landing.y);
    }
}
