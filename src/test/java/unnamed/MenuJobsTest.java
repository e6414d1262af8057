/*
 * Runs the main menu, its screens and the MIDlet's lifecycle through Phone, using MicroEmulator's
 * MIDletBridge for the host's calls. Each test starts a fresh phone with the menu on top and stops
 * it afterwards. highlighted works out which item sits under the selection, and turn waits out
 * each turn animation between key presses, since presses during a turn are swallowed. Link tests
 * check the requests the game makes to open a page and the popup it shows when one is refused.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;


import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** J1-J9, J25, J26: the menu, its screens and the MIDlet's lifecycle, as a player runs them. */
public class MenuJobsTest {
    Phone phone;
    Object menu;

    @Before
    public void start() throws Exception {
        phone = Phone.start();
        menu = phone.top();
    }

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    String highlighted() throws Exception {
        String[] items = (String[]) get(menu, "menuItems");
        // The highlighted item is two places after selectedIndex, wrapping: with six items and
        // selectedIndex 4 it is item 0.
        return items[(2 + num(menu, "selectedIndex")) % items.length];
    }

    /** Turns the menu one item per key, waiting for each turn to end. */
    void turn(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // Each press waits until moving is false, or it would be swallowed.
            phone.waitUntil(() -> !(Boolean) get(menu, "moving"));
            phone.press(key);
        }
        // The last 550 ms lets the final turn end before the caller reads the menu.
        Thread.sleep(550);
    }

    @Test
    public void j1StartShowsTheMenuWithPlayHighlighted() throws Exception {
        assertEquals("MainMenuScreen", menu.getClass().getSimpleName());
        assertEquals("Play", highlighted());
        // The level is loaded at start, with a grid 40 cells by 32.
        Object[][] tiles = (Object[][]) get(phone.level(), "tiles");
        assertEquals(40, tiles.length);
        assertEquals(32, tiles[0].length);
    }

    @Test
    public void j1APhoneThatNamesNoPlatformStillGetsItsProfile() throws Exception {
        String platform = System.getProperty("microedition.platform");
        // Clearing the platform name and rerunning DeviceInfo.init takes the profile branch for
        // unnamed phones; finally restores the properties for later tests.
        System.clearProperty("microedition.platform");
        System.setProperty("video.snapshot.encodings", "encoding=png");
        try {
            DeviceInfo.init((Canvas) phone.canvas());
        } finally {
            System.setProperty("microedition.platform", platform);
            System.clearProperty("video.snapshot.encodings");
        }
        assertEquals(-1, DeviceInfo.platformCode); // the last branch, the one for unknown phones
        // That branch reports platformCode -1 and a screen width of 176.
        assertEquals(176, DeviceInfo.screenWidth);
    }

    @Test
    public void j2UpAndDownTurnTheItems() throws Exception {
        phone.press(UP);
        assertTrue((Boolean) get(menu, "moving"));
        // The second UP falls in the turn the first one started, so the menu moves only one item,
        // to Code.
        phone.press(UP); // swallowed while the items turn
        assertEquals("Code", highlighted());
        turn(DOWN, 2);
        assertEquals("Exit", highlighted());
        turn(DOWN, 2);
        assertEquals("About", highlighted()); // wrapped round past Visit website
    }

    @Test
    public void j3HowToPlayScrollsAndBackspaceReturns() throws Exception {
        turn(UP, 2);
        phone.press(FIRE);
        Object text = phone.waitTop("ScrollingTextScreen");
        String[] lines = (String[]) get(text, "lines");
        assertTrue(lines.length > num(text, "linesVisible"));
        assertTrue(lines[0].startsWith("Use the arrow keys"));
        phone.press(DOWN);
        phone.press(DOWN);
        phone.press(UP);
        // Two lines down and one up leaves scrollIndex at 1.
        assertEquals(1, num(text, "scrollIndex"));
        phone.press(BACK);
        phone.waitTop("MainMenuScreen");
        // After BACK the menu is no longer leaving.
        assertFalse((Boolean) get(menu, "leaving"));
    }

    @Test
    public void j4AboutOpensItsLinkOrSaysItCannot() throws Exception {
        turn(UP, 3);
        assertEquals("About", highlighted());
        phone.press(FIRE);
        final Object text = phone.waitTop("ScrollingTextScreen");
        // FIRE only follows once the screen has its link ready.
        phone.waitUntil(() -> (Boolean) get(text, "hasLink"));
        phone.press(FIRE);
        phone.waitUntil(() -> urls.size() == 1);
        assertEquals("http://www.game-publisher.example/about", urls.get(0));

        // With refusal on, the next FIRE shows the PLATFORM_REQUEST_EX popup instead.
        refuseUrls = true;
        phone.press(FIRE);
        assertEquals(phone.copy("PLATFORM_REQUEST_EX"), text(phone.waitTop("MessagePopup")));
    }

    @Test
    public void j5VisitWebsiteAsksForThePublisherPage() throws Exception {
        // Two turns down from Play highlight Visit website.
        turn(DOWN, 2);
        phone.press(FIRE);
        phone.waitUntil(() -> urls.size() == 1);
        assertEquals("http://www.game-publisher.example", urls.get(0));
    }

    @Test
    public void j6ExitEndsTheMidlet() throws Exception {
        final MIDlet midlet = phone.midlet;
        turn(DOWN, 1);
        phone.press(FIRE);
        // Exit is done once the bridge no longer has a context for the MIDlet, which is then
        // marked destroyed.
        phone.waitUntil(() -> MIDletBridge.getMIDletContext(midlet) == null);
        assertTrue((Boolean) get(midlet, "destroyed"));
    }

    @Test
    public void j7TheMenuCodeGivesTheFourthKeycard() throws Exception {
        turn(UP, 1);
        phone.press(FIRE);
        Object code = phone.waitTop("SecretCodeScreen");
        phone.dial("555196612");
        // The right code gives resultState 2 and sets bonus flag 1.
        assertEquals(2, num(code, "resultState"));
        assertTrue(((boolean[]) phone.stat("Level", "bonusFlags"))[1]);
        phone.press(BACK);
        phone.waitTop("MainMenuScreen");
        phone.waitUntil(() -> !(Boolean) get(menu, "entering"));
        // One turn down from Code brings Play back before the game starts.
        turn(DOWN, 1);
        phone.play();
        Object[] switches = (Object[]) get(phone.level(), "switches");
        // Bonus flag 1 makes the new level start with switch 3 collected, while switch 0 is not.
        assertTrue((Boolean) get(switches[3], "collected"));
        assertFalse((Boolean) get(switches[0], "collected"));
    }

    @Test
    public void j7AWrongCodeIsRejected() throws Exception {
        turn(UP, 1);
        phone.press(FIRE);
        Object code = phone.waitTop("SecretCodeScreen");
        phone.dial("555196613");
        // A code one digit off gives resultState 1 and leaves bonus flag 1 unset.
        assertEquals(1, num(code, "resultState"));
        assertFalse(((boolean[]) phone.stat("Level", "bonusFlags"))[1]);
    }

    @Test
    public void j8PlayShowsTheLevelAndTheBriefing() throws Exception {
        phone.press(FIRE);
        Object briefing = phone.waitTop("MessagePopup");
        assertEquals(phone.copy("BRIEFING"), text(briefing));
        // The briefing popup sits over LevelView, Lewis starts at (3,3) facing 2, and the game
        // stays paused until it is dismissed.
        assertEquals("LevelView", phone.overlays().lastElement().getClass().getSimpleName());
        assertArrayEquals(new int[] {3, 3, 2}, phone.lewis());
        assertTrue(phone.paused());
        phone.dismiss("MessagePopup");
        assertFalse(phone.paused());
    }

    @Test
    public void j9ThePauseMenuResumesBriefsRestartsAndExits() throws Exception {
        phone.play();
        phone.press(SOFT_LEFT);
        phone.waitTop("GameScreen");
        assertTrue(phone.paused());
        // The pause menu's first option resumes play.
        phone.press(FIRE);
        phone.waitTop("TimerHud");
        assertFalse(phone.paused());

        phone.press(SOFT_LEFT);
        phone.waitTop("GameScreen");
        // The second option shows the briefing again.
        phone.press(DOWN);
        phone.press(FIRE);
        assertEquals(phone.copy("BRIEFING"), text(phone.waitTop("MessagePopup")));
        phone.dismiss("MessagePopup");

        phone.put(6, 5, 1);
        phone.press(SOFT_LEFT);
        phone.waitTop("GameScreen");
        // The third option restarts: Lewis, put at (6,5), is back at the start cell.
        phone.press(DOWN);
        phone.press(DOWN);
        phone.press(FIRE);
        phone.waitTop("TimerHud");
        assertArrayEquals(new int[] {3, 3, 2}, phone.lewis());

        phone.press(SOFT_LEFT);
        phone.waitTop("GameScreen");
        // The fourth option leaves for the main menu.
        phone.press(DOWN);
        phone.press(DOWN);
        phone.press(DOWN);
        phone.press(FIRE);
        phone.waitTop("MainMenuScreen");
    }

    @Test
    public void j25ATapOnTheLeftOfTheBottomEdgeOpensThePauseMenu() throws Exception {
        phone.play();
        // A drag from the bottom-left corner and a tap at the bottom right leave play running;
        // only a tap at the bottom left opens the pause menu.
        phone.drag(10, 215, 10, 150);
        assertEquals("TimerHud", phone.top().getClass().getSimpleName());
        phone.tap(160, 215);
        assertEquals("TimerHud", phone.top().getClass().getSimpleName());
        phone.tap(10, 215);
        phone.waitTop("GameScreen");
    }

    @Test
    public void j26TheHostPausesTheGameAndIdlenessStopsRepainting() throws Exception {
        phone.play();
        Object loop = get(phone.stat("GameContext", "instance"), "repaintLoop");
        // The host's pauseApp pauses both the game and the repaint loop, and the clock stays
        // frozen over 200 ms; startApp undoes both.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        assertTrue(phone.paused());
        assertTrue((Boolean) get(loop, "paused"));
        long clock = (Long) call(phone.type("GameLoop"), "getElapsedTime");
        Thread.sleep(200);
        assertEquals(clock, call(phone.type("GameLoop"), "getElapsedTime"));
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        assertFalse(phone.paused());
        assertFalse((Boolean) get(loop, "paused"));

        set(phone.canvas(), "lastKeyTime", System.currentTimeMillis() - 300001L);
        final Object repaints = loop;
        phone.waitUntil(() -> (Boolean) get(repaints, "paused"));
        phone.press(LEFT);
        assertFalse((Boolean) get(loop, "paused"));
    }
}
