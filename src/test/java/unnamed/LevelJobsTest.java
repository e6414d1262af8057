/*
 * Drives the game through the Phone helper on the loaded level: setup starts play, each test moves
 * Lewis with put and key presses, and checks game state read and written by reflection with get,
 * set, num and call. Lewis is read as lewis(), whose entries are x, y and facing, with facing 0 to
 * 3 as in Level.getNeighbor (3 is towards higher x). Helpers wait for Lewis to reach a cell, for a
 * popup, or check that nothing opens. Many steps sleep about 400 ms so one step ends before the
 * next key, and clock-based tests shift GameLoop.startTime instead of waiting.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J10-J24: the jobs in the level, each started by keys from where its feature is. */
public class LevelJobsTest {
    Phone phone;
    Object level;

    @Before
    public void play() throws Exception {
        phone = Phone.start();
        phone.play();
        level = phone.level();
    }

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    /**
     * Polls until Lewis stands on x and y; his facing is not checked here.
     */
    void waitLewis(final int x, final int y) throws Exception {
        phone.waitUntil(() -> {
            int[] lewis = phone.lewis();
            return lewis[0] == x && lewis[1] == y;
        });
    }

    /** Waits for a message popup and returns its text. */
    String popup() throws Exception {
        // Waits until a MessagePopup is the top screen and hands it to text.
        return text(phone.waitTop("MessagePopup"));
    }

    /** Lets the game run a while and checks no popup or menu opened. */
    void nothingOpens() throws Exception {
        // The 500 ms gives any trigger time to open a screen; TimerHud still on top means play
        // goes on undisturbed.
        Thread.sleep(500);
        assertEquals("TimerHud", phone.top().getClass().getSimpleName());
    }

    /** Makes every guard, the dog and the camera stand down, for jobs that are not about them. */
    void calm() throws Exception {
        // Half of Long.MAX_VALUE leaves headroom for adding a time to lastEventTime without
        // overflowing a long.
        for (String watchers : new String[] {"movers", "cameras"}) {
            for (Object watcher : (Object[]) get(level, watchers)) {
                set(watcher, "lastEventTime", Long.MAX_VALUE / 2);
                set(watcher, "watching", false);
            }
        }
    }

    Object mover(int index) throws Exception {
        return ((Object[]) get(level, "movers"))[index];
    }

    /**
     * Keycards live in the level's switches array, so index 3 is the keycard that gate mask 8 (bit
     * 3) asks for.
     */
    Object keycard(int index) throws Exception {
        return ((Object[]) get(level, "switches"))[index];
    }

    boolean hasKey(int key) throws Exception {
        return (Boolean) call(level, "hasKey", key);
    }

    /**
     * Game time so far: GameLoop's elapsed time minus its startTime, both read from the class.
     */
    long clock() throws Exception {
        return (Long) call(phone.type("GameLoop"), "getElapsedTime") - (Long) phone.stat("GameLoop", "startTime");
    }

    /**
     * From the start cell (3,3) one RIGHT press moves Lewis to (4,3) and turns him to facing 3.
     */
    @Test
    public void j10LewisWalksATilePerStepAndTurnsAtWalls() throws Exception {
        calm();
        phone.press(RIGHT);
        waitLewis(4, 3);
        assertEquals(3, phone.lewis()[2]);
        Thread.sleep(400); // the step ends
        // A 500 ms hold gives two steps, at 0 and 350 ms, so x goes from 4 to 6.
        phone.hold(RIGHT, 500); // steps start at 0 and 350 ms of game time
        Thread.sleep(400);
        assertEquals(6, phone.lewis()[0]);
        phone.hold(RIGHT, 1000);
        Thread.sleep(400);
        assertEquals(7, phone.lewis()[0]); // the wall at x 8 stops him
        phone.put(1, 3, 2);
        phone.press(LEFT);
        Thread.sleep(400);
        // At (1,3) a LEFT press only turns Lewis to facing 1; he does not enter the cell at x 0.
        assertArrayEquals(new int[] {1, 3, 1}, phone.lewis());
    }

    @Test
    public void j11TheTimerRunsOnlyInPlayAndEndsTheGameAtTenMinutes() throws Exception {
        // While playing, the clock must gain at least 250 of the 300 ms slept.
        long before = clock();
        Thread.sleep(300);
        assertTrue(clock() >= before + 250);
        // SOFT_LEFT opens the GameScreen pause menu, and the clock must then stand still.
        phone.press(SOFT_LEFT);
        phone.waitTop("GameScreen");
        before = clock();
        Thread.sleep(300);
        assertEquals(before, clock());
        phone.press(FIRE);
        phone.waitTop("TimerHud");
        // Moving startTime back by 600000 ms, ten minutes, puts elapsed game time past the limit
        // at once.
        phone.setStat("GameLoop", "startTime", (Long) phone.stat("GameLoop", "startTime") - 600000L);
        phone.waitTop("GameOverMenu");
    }

    @Test
    public void j12GuardsPatrolAndCatchLewis() throws Exception {
        // Mover 0 patrols from the start, while mover 3 keeps still until key 2 is held.
        Object patrol = mover(0);
        Object later = mover(3);
        int[] start = {num(get(patrol, "position"), "x"), num(get(later, "position"), "x")};
        Thread.sleep(3000);
        assertNotEquals(start[0], num(get(patrol, "position"), "x"));
        assertEquals(start[1], num(get(later, "position"), "x")); // its key 2 is not held yet

        // Into the standing guard's view: game over, and Retry resets the level.
        phone.put(27, 12, 0);
        phone.press(UP);
        phone.waitTop("GameOverMenu");
        // Retry is the first option, so FIRE picks it and Lewis is back at (3,3) facing 2.
        assertEquals(phone.copy("GAME_OVER_RETRY"), ((String[]) get(phone.top(), "options"))[0]);
        phone.press(FIRE);
        phone.waitTop("TimerHud");
        assertArrayEquals(new int[] {3, 3, 2}, phone.lewis());

        // Onto the guard himself: game over, and Quit returns to the menu.
        phone.put(27, 7, 2);
        phone.press(DOWN);
        phone.waitTop("GameOverMenu");
        // DOWN moves the selection from Retry to the second option before FIRE.
        phone.press(DOWN);
        phone.press(FIRE);
        phone.waitTop("MainMenuScreen");
    }

    /** Puts Lewis two cells above the dog until it smells him, and returns the reaction popup. */
    Object seenByTheDog() throws Exception {
        final Object dog = mover(2);
        phone.waitUntil(() -> {
            // The dog keeps moving, so on each poll Lewis is put again at the dog's x, in column
            // 8, facing 2.
            phone.put(num(get(dog, "position"), "x"), 8, 2);
            return phone.top().getClass().getSimpleName().equals("ReactionPopup");
        });
        final Object reaction = phone.top();
        // startTime stays 0 until the hit bar starts, and fireAt times its press from it.
        phone.waitUntil(() -> (Long) get(reaction, "startTime") != 0L);
        return reaction;
    }

    /** Presses FIRE when the hit bar has run for the given time. */
    void fireAt(Object reaction, long millis) throws Exception {
        // Sleeps until startTime + millis, or not at all when that moment has already passed.
        Thread.sleep(Math.max(0, (Long) get(reaction, "startTime") + millis - System.currentTimeMillis()));
        phone.press(FIRE);
    }

    @Test
    public void j13AHitInTheYellowMakesTheWatcherStandDown() throws Exception {
        Object reaction = seenByTheDog();
        // On a first sighting the bar runs at half speed with a margin of 14.
        assertEquals(0.5, (Double) get(reaction, "speedScale"), 0);
        assertEquals(14, num(reaction, "margin"));
        fireAt(reaction, 500); // the bar crosses the middle of the yellow
        assertTrue((Boolean) get(reaction, "succeeded"));
        // A successful hit counts one move and clears the dog's watching flag.
        assertEquals(1, num(level, "moveCount"));
        assertFalse((Boolean) get(mover(2), "watching"));
        phone.waitTop("TimerHud");
        Thread.sleep(1000);
        assertEquals("TimerHud", phone.top().getClass().getSimpleName()); // still standing down

        reaction = seenByTheDog(); // once the 3 s are over
        // After the stand-down the next sighting doubles the margin, from 14 to 28.
        assertEquals(28, num(reaction, "margin"));
    }

    @Test
    public void j13AMissEndsTheGame() throws Exception {
        Object reaction = seenByTheDog();
        // Firing at 1000 ms misses, so no move is counted and the game ends.
        fireAt(reaction, 1000); // the bar is at the right end of the red
        assertFalse((Boolean) get(reaction, "succeeded"));
        assertEquals(0, num(level, "moveCount"));
        phone.waitTop("GameOverMenu");
    }

    @Test
    public void j14TheCameraSweepsAndSeesLewis() throws Exception {
        Object camera = ((Object[]) get(level, "cameras"))[0];
        double first = (Double) get(camera, "swingAngle");
        Thread.sleep(300);
        double second = (Double) get(camera, "swingAngle");
        // The 0.01 delta makes the two readings, taken 300 ms apart, differ by more than 0.01.
        assertNotEquals(first, second, 0.01);
        assertTrue(second >= 0 && second <= 1.0);

        // Lewis at (12,4) facing 3 is in the camera's view; the reaction popup reports back to
        // that same camera.
        phone.put(12, 4, 3);
        Object reaction = phone.waitTop("ReactionPopup");
        assertSame(camera, get(reaction, "resultSink"));
    }

    @Test
    public void j15ExitsAutoElevatorAndShut() throws Exception {
        calm();
        // Stepping up from (1,2) takes an automatic exit that lands Lewis at (12,9) facing 2.
        phone.put(1, 2, 0);
        phone.press(UP);
        waitLewis(12, 9);
        assertEquals(2, phone.lewis()[2]);

        phone.put(21, 1, 0);
        phone.hold(FIRE, 150);
        Object chooser = phone.waitTop("MessagePopup");
        // A 150 ms FIRE hold at (21,1) opens a popup with buttons to choose the destination.
        assertTrue((Boolean) get(chooser, "hasButtons"));
        Thread.sleep(550);
        // DOWN picks the second button, which lands Lewis at (7,16) facing 1.
        phone.press(DOWN);
        phone.press(FIRE);
        waitLewis(7, 16);
        assertEquals(1, phone.lewis()[2]);

        phone.put(24, 9, 2); // facing the exit that needs bonus flag 0
        phone.hold(FIRE, 150);
        nothingOpens();
        // The exit stays shut, so Lewis keeps his cell and facing.
        assertArrayEquals(new int[] {24, 9, 2}, phone.lewis());
    }

    @Test
    public void j16KeycardsOpenTheirGates() throws Exception {
        calm();
        phone.put(22, 8, 0); // facing the desk with keycard 0
        phone.hold(FIRE, 150);
        // The desk in front of (22,8) gives keycard 0, announced by its popup and marked
        // collected.
        assertEquals(phone.copy("KEY_ACQUISITION_POPUP_0"), popup());
        assertTrue((Boolean) get(keycard(0), "collected"));
        phone.dismiss("MessagePopup");

        phone.put(24, 6, 2);
        phone.press(DOWN); // gate 8 needs keycard 3
        Thread.sleep(400);
        // Gate 8 is bit 3 of the mask, so keycard 0 alone leaves Lewis at (24,6).
        assertArrayEquals(new int[] {24, 6, 2}, phone.lewis());

        phone.put(12, 11, 3);
        // Stepping right from (12,11) onto (13,11) picks up keycard 3.
        phone.press(RIGHT); // onto keycard 3
        assertEquals(phone.copy("KEY_ACQUISITION_POPUP_3"), popup());
        phone.dismiss("MessagePopup");
        phone.put(24, 6, 2);
        phone.press(DOWN);
        // With keycard 3 held the same DOWN press now passes the gate to (24,7).
        waitLewis(24, 7);
    }

    @Test
    public void j17ACollectableIsAnnouncedOnce() throws Exception {
        calm();
        phone.put(25, 1, 3);
        phone.press(RIGHT);
        assertEquals(phone.copy("COLLECTABLE_MESSAGE"), popup());
        // The first collectable is marked collected at the moment its message shows.
        assertTrue((Boolean) get(((Object[]) get(level, "collectables"))[0], "collected"));
        phone.dismiss("MessagePopup");
        Thread.sleep(400); // the step ends
        phone.press(LEFT);
        waitLewis(25, 1);
        Thread.sleep(400);
        // Stepping off to (25,1) and back onto (26,1) must not open the message again.
        phone.press(RIGHT);
        waitLewis(26, 1);
        nothingOpens();
    }

    Object[][] tiles() throws Exception {
        return (Object[][]) get(level, "tiles");
    }

    /**
     * A tile's state is 0 for no crate; any other value is the crate's sprite, here 20.
     */
    int crateAt(int x, int y) throws Exception {
        return num(tiles()[x][y], "state");
    }

    @Test
    public void j18CratesOnTheTargetsOpenTheBarrier() throws Exception {
        calm();
        phone.put(4, 7, 2);
        phone.press(DOWN); // onto the entry cell
        // Stepping down from (4,7) onto the entry cell (4,8) shows the warning.
        assertEquals(phone.copy("SOKOBAN_WARNING"), popup());
        phone.dismiss("MessagePopup");

        phone.put(1, 9, 3);
        phone.press(RIGHT);
        Thread.sleep(400);
        // Stepping right from (1,9) pushes the crate from (2,9) to (3,9).
        assertEquals(20, crateAt(3, 9));
        phone.put(4, 9, 0);
        phone.press(UP); // back onto the entry: the crates go back, without a second warning
        Thread.sleep(400);
        // Returning to the entry cell puts the crate back at (2,9) and clears (3,9).
        assertEquals(20, crateAt(2, 9));
        assertEquals(0, crateAt(3, 9));
        nothingOpens();

        phone.put(1, 9, 3);
        // A 1600 ms hold keeps pushing the row-9 crate until it rests at (6,9).
        phone.hold(RIGHT, 1600);
        assertEquals(20, crateAt(6, 9));
        phone.put(1, 11, 3);
        phone.hold(RIGHT, 1600);
        // Pushing the row-11 crate too solves the puzzle, which opens the barrier at (6,8).
        assertEquals(phone.copy("SOKOBAN_SOLVED"), popup());
        phone.dismiss("MessagePopup");
        phone.put(5, 8, 3);
        phone.press(RIGHT); // through the barrier
        waitLewis(6, 8);
    }

    @Test
    public void j19TheNoteShowsTheCodeAndTurnsLewisAround() throws Exception {
        calm();
        byte[] code = (byte[]) get(level, "randomCode");
        // Lewis at (3,16) facing 1 faces the note; its popup is the four code digits run together.
        phone.put(3, 16, 1);
        phone.hold(FIRE, 150);
        assertEquals("" + code[0] + code[1] + code[2] + code[3], popup());
        phone.dismiss("MessagePopup");
        // Afterwards he faces 3, the opposite of 1.
        assertEquals(3, phone.lewis()[2]);
    }

    @Test
    public void j20TheKeypadOpensThePassageForTheRightCode() throws Exception {
        calm();
        phone.put(31, 26, 2);
        phone.press(DOWN);
        Thread.sleep(400);
        // Before the code is entered the passage below (31,26) is shut.
        assertArrayEquals(new int[] {31, 26, 2}, phone.lewis());

        byte[] code = (byte[]) get(level, "randomCode");
        phone.put(32, 26, 2);
        phone.hold(FIRE, 150);
        Object keypad = phone.waitTop("SecretCodeScreen");
        // code[0] % 9 + 1 always differs from a digit 0 to 9: 8 becomes 9, and 9 becomes 1.
        phone.dial("" + (code[0] % 9 + 1) + code[1] + code[2] + code[3]);
        // resultState 1 means rejected, and the level stays locked; 2 means accepted.
        assertEquals(1, num(keypad, "resultState"));
        assertTrue((Boolean) get(level, "locked"));
        phone.dial("" + code[0] + code[1] + code[2] + code[3]);
        assertEquals(2, num(keypad, "resultState"));
        assertFalse((Boolean) get(level, "locked"));
        phone.waitTop("TimerHud");

        phone.put(31, 26, 2);
        phone.press(DOWN);
        waitLewis(31, 27);
    }

    @Test
    public void j21SmokeSwapsTheGuards() throws Exception {
        calm();
        // Walking left from (17,1) to (16,1), then FIRE, deploys the smoke.
        phone.put(17, 1, 1);
        phone.press(LEFT);
        waitLewis(16, 1);
        Thread.sleep(400);
        phone.hold(FIRE, 150);
        assertEquals(phone.copy("SMOKE_DEPLOYED"), popup());
        // The smoke takes key 1 away and gives key 2, which starts mover 3.
        assertFalse(hasKey(1));
        assertTrue(hasKey(2));
        phone.dismiss("MessagePopup");

        Object later = mover(3);
        int x = num(get(later, "position"), "x");
        phone.put(27, 7, 2);
        phone.press(DOWN); // where the standing guard was
        waitLewis(27, 8);
        // The cell below (27,7) is no longer watched, so no game over follows.
        nothingOpens();
        Thread.sleep(2500);
        // After 2.5 s mover 3 has left its x, which it kept in j12 while key 2 was not held.
        assertNotEquals(x, num(get(later, "position"), "x"));
    }

    @Test
    public void j22TheRemoteCarDrivesFromTheGateway() throws Exception {
        calm();
        phone.put(31, 2, 0);
        // Stepping up from (31,2) onto the gateway shows the info popup and hands control to the
        // car.
        phone.press(UP);
        assertEquals(phone.copy("RC_INFO"), popup());
        waitLewis(31, 12); // the car, while Lewis stays at the gateway
        // previousRow and previousCol keep the gateway cell Lewis left, (31,2).
        assertEquals(31, num(level, "previousRow"));
        assertEquals(2, num(level, "previousCol"));
        phone.dismiss("MessagePopup");

        phone.put(33, 7, 2);
        // Stepping down from (33,7) onto the button hands control to the car again.
        phone.press(DOWN); // onto a button
        waitLewis(31, 12);
        phone.press(UP);
        waitLewis(31, 11);
        Thread.sleep(400);
        // Driving the car back onto its start cell (31,12) ends drivingCar.
        phone.press(DOWN); // back down onto the start
        phone.waitUntil(() -> !(Boolean) get(level, "drivingCar"));
        // Lewis again, at the gateway or one step on with the key still held.
        assertEquals(31, phone.lewis()[0]);
        assertTrue(phone.lewis()[1] <= 3);
    }

    @Test
    public void j23FloorTriggersShowTheirText() throws Exception {
        calm();
        String text = phone.copy(phone.copy(""));
        phone.put(5, 3, 0);
        phone.press(UP); // one-shot, stepped on
        // The one-shot trigger on (5,2) shows its text on the first step only.
        assertEquals(text, popup());
        phone.dismiss("MessagePopup");
        phone.press(DOWN);
        waitLewis(5, 3);
        Thread.sleep(400);
        phone.press(UP);
        waitLewis(5, 2);
        // Stepping back onto (5,2) later opens nothing.
        nothingOpens();

        phone.put(4, 6, 2);
        phone.press(DOWN); // gate 1 bumped without its keycard
        // Gate 1 shows the text when bumped without keycard 0, since mask 1 is bit 0.
        assertEquals(text, popup());
        phone.dismiss("MessagePopup");
        set(keycard(0), "collected", true);
        // With keycard 0 marked collected the same press passes the gate and shows the text again.
        phone.press(DOWN); // and passed with it
        waitLewis(4, 7);
        assertEquals(text, popup());
        phone.dismiss("MessagePopup");

        // The repeating trigger below (3,16) shows its text on each of the two visits.
        for (int i = 0; i < 2; i++) { // a repeating one
            phone.put(3, 16, 2);
            phone.press(DOWN);
            assertEquals(text, popup());
            phone.dismiss("MessagePopup");
        }
    }

    String finish() throws Exception {
        // Stepping down from (31,28) reaches the finish, whose popup reports the time; dismissing
        // it returns to the menu.
        phone.put(31, 28, 2);
        phone.press(DOWN);
        String text = popup();
        phone.dismiss("MessagePopup");
        phone.waitTop("MainMenuScreen");
        return text;
    }

    @Test
    public void j24TheFinishKeepsTheBestTime() throws Exception {
        calm();
        // Moving startTime back 100000 ms makes the finish time 100 s, shown as 01:40, which is
        // also the best time.
        phone.setStat("GameLoop", "startTime", (Long) phone.stat("GameLoop", "startTime") - 100000L);
        String slow = finish();
        assertTrue(slow, slow.startsWith(phone.copy("GAME_FINISHED") + " 01:40:"));
        assertTrue(slow, slow.contains(phone.copy("BEST_SCORE") + " 01:40:"));

        ((Hashtable<?, ?>) phone.stat("GameContext", "settings")).remove("bestTime");
        Thread.sleep(600); // the menu slides in
        // With bestTime removed from settings, a quick second run must report its own time as the
        // best.
        phone.play();
        calm();
        String fast = finish();
        assertTrue(fast, fast.startsWith(phone.copy("GAME_FINISHED") + " 00:0"));
        // Takes two characters before the first colon through five after, eight in all: for
        // "00:05:12." it gives "00:05:12".
        String time = fast.substring(fast.indexOf(':') - 2, fast.indexOf(':') + 6);
        assertTrue(fast, fast.endsWith(phone.copy("BEST_SCORE") + " " + time + "."));
    }
}
