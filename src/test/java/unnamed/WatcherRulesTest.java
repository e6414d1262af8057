/*
 * Tests game classes directly, without the emulator. Static platform values are set once, and the
 * GameLoop clock is reset and paused before each test. The advance method then moves the clock by
 * exact amounts, so guard turns and steps land on known ticks. Levels come from
 * LevelRulesTest.level, and guards are PathMovers built from an Entity, optionally with a path of
 * PathNodes. Cameras are Markers read from a byte stream.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game clock, guards' paths and view, the dog's reach and the camera's wedge. */
public class WatcherRulesTest {

    @BeforeClass
    public static void platform() {
        // These static values are read by the game classes, so they must be set before any test
        // builds one.
        DeviceInfo.platform = "test";
        TileSprite.spriteSize = 16;
    }

    @Before
    public void freezeClock() {
        // Resetting and then pausing fixes getElapsedTime until advance moves it.
        GameLoop.resetTimer();
        GameLoop.pauseTimer();
    }

    @After
    public void releaseClock() {
        // A reset also ends the pause, as the last assertion of the first test shows, so no test
        // leaves the clock frozen.
        GameLoop.resetTimer();
    }

    /** Moves the frozen game clock on. */
    static void advance(long millis) throws Exception {
        Field paused = GameLoop.class.getDeclaredField("pausedTime");
        paused.setAccessible(true);
        // Taking millis off the private pausedTime moves the frozen clock forward by that much.
        // For example, advance(300) makes the next reading 300 ms later.
        paused.setLong(null, paused.getLong(null) - millis);
    }

    @Test
    public void pausesNestAndTheClockSkipsThem() throws Exception {
        // @Before left the clock paused, so it is reset to run freely here.
        GameLoop.resetTimer();
        long start = GameLoop.getElapsedTime();
        GameLoop.pauseTimer();
        // Pauses nest, so two pauses need two resumes: after the first resume the clock is still
        // paused.
        GameLoop.pauseTimer();
        long frozen = GameLoop.getElapsedTime();
        Thread.sleep(60);
        GameLoop.resumeTimer();
        assertTrue(GameLoop.isPaused());
        assertEquals(frozen, GameLoop.getElapsedTime());
        GameLoop.resumeTimer();
        GameLoop.resumeTimer(); // one too many is ignored
        assertFalse(GameLoop.isPaused());
        // The 60 ms of sleep fell inside the pause, so it is not counted and less than 40 ms has
        // elapsed.
        assertTrue(GameLoop.getElapsedTime() - start < 40);
        GameLoop.pauseTimer();
        GameLoop.pauseTimer();
        // A reset clears nested pauses all at once.
        GameLoop.resetTimer();
        assertFalse(GameLoop.isPaused());
    }

    static PathMover guard(int type, int x, int y, int facing, PathNode[] path) {
        // A null path gives an Entity without Items.
        return new PathMover(new Entity(type, new Position(x, y), facing, path == null ? null : new Items(path),
                100, 1));
    }

    @Test
    public void aGuardWaitsTurnsThenWalksToTheNextNode() throws Exception {
        Level level = LevelRulesTest.level(5, 1);
        // The guard starts on the first node at (0,0) and its second node is (3,0), three cells
        // along x.
        PathMover guard = guard(0, 0, 0, 2, new PathNode[] {
            new PathNode(new Position(0, 0), 1000, 3, 100, 300),
            new PathNode(new Position(3, 0), 1000, 1, 100, -300)});
        guard.tick(level);
        assertEquals(2, guard.mode); // waiting at the first node before leaving for the second
        // The clock runs 300, 600, 700 and 1000 ms from the start; each tick reads the clock as
        // advance left it.
        advance(300);
        guard.tick(level);
        assertEquals(3, guard.direction); // turned once; the offset's sign picks the way
        advance(300);
        guard.tick(level);
        assertEquals(0, guard.direction); // and round past 3
        advance(100);
        guard.tick(level);
        assertEquals(1, guard.direction); // facing the node's direction for the last 300 ms
        advance(300);
        // The first node's 1000 ms wait has run out, and after two ticks the guard is one cell
        // along, facing 3 towards (3,0), in mode 0.
        guard.tick(level);
        guard.tick(level);
        assertEquals(1, guard.position.x);
        assertEquals(3, guard.direction);
        assertEquals(0, guard.mode);
        for (int i = 0; i < 2; i++) {
            // At 1000 ms a step, two more advances carry it from x 1 to x 3.
            advance(1000); // 10000000 / (duration 100 * speed 100) ms a step
            guard.tick(level);
        }
        assertEquals(3, guard.position.x);
        advance(1000);
        guard.tick(level);
        guard.tick(level);
        assertEquals(2, guard.mode); // waits there before heading back
    }

    @Test
    public void aGuardWithoutAPathStandsForever() throws Exception {
        Level level = LevelRulesTest.level(3, 3);
        // With no path the guard keeps its place and facing even after 100 s, and it keeps
        // watching.
        PathMover guard = guard(0, 1, 1, 2, null);
        assertTrue(guard.singlePath);
        advance(100000);
        guard.tick(level);
        assertEquals(1, guard.position.x);
        assertEquals(2, guard.direction);
        assertTrue(guard.watching);
    }

    static Level watched(PathMover... movers) {
        // Key 1 is added because a guard whose key is removed no longer watches, as the fan test
        // shows.
        Level level = LevelRulesTest.level(11, 11);
        level.cameras = new Marker[0];
        level.movers = movers;
        level.addKey(1);
        return level;
    }

    @Test
    public void aGuardSeesAWideningFanAheadThatWallsShade() {
        // Facing down means looking towards +y. The fan is one cell wide one row ahead, three
        // cells two rows ahead and five cells three rows ahead. The guard's own cell, the row
        // behind and the fourth row are outside it.
        PathMover guard = guard(0, 5, 2, 2, null); // facing down
        Level level = watched(guard);
        assertTrue(level.collectWatchers(5, 3).contains(guard));
        assertTrue(level.collectWatchers(6, 4).contains(guard));
        assertTrue(level.collectWatchers(3, 5).contains(guard));
        assertFalse(level.collectWatchers(6, 3).contains(guard));
        assertFalse(level.collectWatchers(5, 6).contains(guard));
        assertFalse(level.collectWatchers(5, 1).contains(guard));
        assertFalse(level.collectWatchers(5, 2).contains(guard));

        // Tiles are indexed [x][y], so this walls (4,4): that cell and (3,5), further out on the
        // same side, go dark, while (6,5) stays seen.
        level.tiles[4][4].type = 10; // a wall shades the cells behind it
        assertFalse(level.collectWatchers(4, 4).contains(guard));
        assertFalse(level.collectWatchers(3, 5).contains(guard));
        assertTrue(level.collectWatchers(6, 5).contains(guard));
        // A wall on the cell straight ahead hides the rest of the fan.
        level.tiles[5][3].type = 10; // right in front shades everything
        assertFalse(level.collectWatchers(6, 5).contains(guard));

        level.removeKey(1); // off duty without his key
        // The wall is removed again, so only the missing key stops the guard seeing (5,3).
        level.tiles[5][3].type = 0;
        assertFalse(level.collectWatchers(5, 3).contains(guard));

        PathMover nearEdge = guard(0, 1, 2, 2, null); // his widest row starts off the grid
        assertTrue(watched(nearEdge).collectWatchers(3, 5).contains(nearEdge));
    }

    @Test
    public void theDogSmellsWithinTwoCellsAndAStandingGuardInViewCatches() {
        // The dog at (5,5) faces up, yet it smells (5,7) below. Cells two row-or-column steps away
        // count, such as (5,7) and (6,6), while (6,7) is three steps and does not.
        PathMover dog = guard(1, 5, 5, 0, new PathNode[] {
            new PathNode(new Position(5, 5), 100, 0, 100, 0), new PathNode(new Position(8, 5), 100, 0, 100, 0)});
        PathMover standing = guard(0, 1, 1, 3, null); // facing right
        Level level = watched(dog, standing);
        assertTrue(level.collectWatchers(5, 7).contains(dog));
        assertTrue(level.collectWatchers(6, 6).contains(dog));
        assertFalse(level.collectWatchers(6, 7).contains(dog));
        // Only the dog reaches (5,7), and a list holding just the dog has no active mover.
        assertFalse(Level.containsActiveMover(level.collectWatchers(5, 7)));

        // (3,1) is two cells in front of the standing guard, who faces +x from (1,1).
        Vector seen = level.collectWatchers(3, 1);
        assertTrue(Level.containsActiveMover(seen));
        standing.watching = false; // beaten in the reaction game
        assertFalse(Level.containsActiveMover(seen));
        // Only the dog's own cell counts as taken by a mover.
        assertTrue(level.isOccupiedByMover(5, 5));
        assertFalse(level.isOccupiedByMover(5, 6));
    }

    static Marker camera(int x, int y, int facing, int spread) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The fields are written in the order the Marker constructor reads them: x, y, a facing
        // byte, the spread, then 1000 and the swing.
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(x);
        out.writeInt(y);
        out.writeByte(facing);
        out.writeInt(spread);
        out.writeInt(1000);
        out.writeInt(0); // no swing, so the wedge stays put
        return new Marker(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void theCameraWedgeCoversTheCellsInsideIt() throws Exception {
        Marker camera = camera(5, 5, 3, 600); // pointing down, opening 0.6 rad towards +x
        // The camera is ticked once on an empty watched level before its cells are tested.
        camera.tick(watched());
        // The ray runs down from (5,5) to (5,8), and (6,7) lies inside the wedge on the +x side.
        // (6,6) and (4,7) lie outside it, (5,9) is past the tip, and (5,4) is behind the camera.
        assertTrue(camera.hitTest(5, 6));
        assertTrue(camera.hitTest(5, 8)); // the tip of the ray counts
        assertTrue(camera.hitTest(6, 7));
        assertFalse(camera.hitTest(6, 6));
        assertFalse(camera.hitTest(4, 7));
        assertFalse(camera.hitTest(5, 9));
        assertFalse(camera.hitTest(5, 4));

        Level level = watched();
        // A camera counts as a watcher only once it is in the level's cameras and only while its
        // watching flag is set.
        level.cameras = new Marker[] {camera};
        assertTrue(level.collectWatchers(5, 7).contains(camera));
        camera.watching = false;
        assertFalse(level.collectWatchers(5, 7).contains(camera));
    }
}
