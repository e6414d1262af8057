package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * The MIDlet running in MicroEmulator, driven as a player drives it. The game's classes live in
 * MicroEmulator's MIDlet class loader, so their state is read and written by reflection.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            BACK = -8;

    /** URLs the game asked the host to open; with refuseUrls the host answers ConnectionNotFound. */
    static final Vector<String> urls = new Vector<String>();
    static volatile boolean refuseUrls;

    final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Starts the MIDlet (record stores in memory) and waits for the main menu to slide in. */
    static Phone start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "com.lorrolia.LorroLiaMidlet"});
        Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
        urls.clear();
        refuseUrls = false;
        MIDletBridge.setMicroEmulator(new Host(MIDletBridge.getMicroEmulator()));
        final Object menu = phone.waitTop("MainMenuScreen");
        phone.waitUntil(() -> !(Boolean) get(menu, "entering"));
        return phone;
    }

    /**
     * Stops the game's loop thread and its repaint chain, so that nothing of this MIDlet is still
     * queued on the emulator when the next test starts another one.
     */
    void stop() throws Exception {
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return; // the MIDlet has ended
        }
        Object context = stat("GameContext", "instance");
        Object engine = ((java.util.Hashtable<?, ?>) stat("GameContext", "settings")).get("gameEngine");
        if (engine != null) {
            set(engine, "running", false);
        }
        Object repaints = get(context, "repaintLoop");
        call(repaints, "pause");
        set(repaints, "repaintRequested", false);
        sync();
        Thread.sleep(50);
        sync();
    }

    Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName("unnamed." + name, true, midlet.getClass().getClassLoader());
    }

    Object stat(String type, String field) throws Exception {
        return field(type(type), field).get(null);
    }

    void setStat(String type, String field, Object value) throws Exception {
        field(type(type), field).set(null, value);
    }

    static Object get(Object target, String field) throws Exception {
        return field(target.getClass(), field).get(target);
    }

    static void set(Object target, String field, Object value) throws Exception {
        field(target.getClass(), field).set(target, value);
    }

    static int num(Object target, String field) throws Exception {
        return ((Number) get(target, field)).intValue();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /** Calls a method by name (the first one of that name and argument count). */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Waits until every key and pointer event handed to the emulator has been delivered. */
    void sync() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> done.countDown());
        done.await(5, TimeUnit.SECONDS);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** MicroEmulator as the host, recording the URLs the game asks it to open. */
    private static final class Host implements MicroEmulator {
        private final MicroEmulator host;

        Host(MicroEmulator host) {
            this.host = host;
        }

        public boolean platformRequest(String url) {
            urls.add(url);
            if (refuseUrls) {
                Phone.<RuntimeException>raise(new ConnectionNotFoundException());
            }
            return host.platformRequest(url);
        }

        public RecordStoreManager getRecordStoreManager() {
            return host.getRecordStoreManager();
        }

        public Launcher getLauncher() {
            return host.getLauncher();
        }

        public String getAppProperty(String key) {
            return host.getAppProperty(key);
        }

        public InputStream getResourceAsStream(String name) {
            return host.getResourceAsStream(name);
        }

        public void notifyDestroyed(MIDletContext context) {
            host.notifyDestroyed(context);
        }

        public void destroyMIDletContext(MIDletContext context) {
            host.destroyMIDletContext(context);
        }

        public int checkPermission(String permission) {
            return host.checkPermission(permission);
        }
    }

    /** Throws a checked exception from a method that does not declare it, as a phone's host may. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** A short press, as the emulator's keypad gives it. */
    void press(int key) throws Exception {
        hold(key, 60);
    }

    /** Holds a key down; the game loop sees it in getKeyStates and the screens in keyPressed. */
    void hold(int key, long millis) throws Exception {
        display().keyPressed(key);
        Thread.sleep(millis);
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return; // the key ended the MIDlet
        }
        display().keyReleased(key);
        sync();
        Thread.sleep(60);
    }

    /** Presses each digit's key. */
    void dial(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            press(digits.charAt(i));
        }
    }

    void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sync();
        Thread.sleep(100);
    }

    void drag(int x, int y, int toX, int toY) throws Exception {
        display().pointerPressed(x, y);
        display().pointerDragged(toX, toY);
        display().pointerReleased(toX, toY);
        sync();
        Thread.sleep(100);
    }

    Object canvas() throws Exception {
        return get(stat("GameContext", "instance"), "gameCanvas");
    }

    /** The overlays on the canvas, the top one first. */
    Vector<?> overlays() throws Exception {
        return (Vector<?>) get(canvas(), "overlays");
    }

    Object top() throws Exception {
        Vector<?> overlays = overlays();
        synchronized (overlays) {
            return overlays.isEmpty() ? null : overlays.elementAt(0);
        }
    }

    /** Waits for an overlay of the given class to be on top, and returns it. */
    Object waitTop(final String simpleName) throws Exception {
        waitUntil(() -> {
            Object top = top();
            return top != null && top.getClass().getSimpleName().equals(simpleName);
        });
        return top();
    }

    void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; top overlay " + top());
            }
            Thread.sleep(20);
        }
    }

    Object level() throws Exception {
        return stat("PlayState", "level");
    }

    /** The text of a message popup; its wrapped lines keep their spaces. */
    static String text(Object popup) throws Exception {
        StringBuffer text = new StringBuffer();
        for (String line : (String[]) get(popup, "lines")) {
            text.append(line);
        }
        return text.toString().trim();
    }

    String copy(String key) throws Exception {
        return (String) call(type("Strings"), "get", key);
    }

    /** Closes the popup on top with FIRE once it takes keys (500 ms after it opened). */
    void dismiss(String simpleName) throws Exception {
        final Object popup = waitTop(simpleName);
        Thread.sleep(550);
        press(FIRE);
        waitUntil(() -> !overlays().contains(popup));
    }

    /** From the main menu: PLAY, then the briefing is closed. */
    void play() throws Exception {
        press(FIRE);
        waitTop("MessagePopup");
        dismiss("MessagePopup");
    }

    /** Puts Lewis on a cell, facing a direction (0 up, 1 left, 2 down, 3 right), standing still. */
    void put(int x, int y, int facing) throws Exception {
        Object level = level();
        synchronized (level) {
            set(level, "currentRow", x);
            set(level, "currentCol", y);
            set(level, "facing", facing);
            set(level, "moveDirection", -1);
        }
    }

    int[] lewis() throws Exception {
        Object level = level();
        return new int[] {num(level, "currentRow"), num(level, "currentCol"), num(level, "facing")};
    }

    boolean paused() throws Exception {
        return (Boolean) call(type("GameLoop"), "isPaused");
    }
}
