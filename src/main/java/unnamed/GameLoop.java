package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

public class GameLoop implements Runnable {
    private static long pausedTime;
    private static long startTime;
    private static long pauseStart;
    private static transient int pauseDepth = 0;
    public Level game;

    private static String bestTimeKey = "bestTime";
    public boolean running = true;

    public GameLoop(Level g) {
        this.game = g;
        GameLoop.startTime = System.currentTimeMillis();
    }

    /**
     * horizon is how far past the 350 ms step boundary this call happens. Storing seed as elapsed
     * minus horizon keeps steps on a fixed cadence: with elapsed 1000 and seed 600, count is 1000
     * - 600 - 350 = 50, and the new seed 950 is exactly when the step was due.
     */
    private boolean tryMove(long horizon) {
        if (game.getSecretScreen() != null) return false;
        int nextRow = game.currentRow, nextCol = game.currentCol;
        // directions: 0 up, 1 left, 2 down, 3 right
        int dir = -1;
        int keys = ((GameCanvas)GameContext.getInstance().gameCanvas).getKeyStates();
        // Left and right change the row and up and down change the column. Only the first pressed
        // key in the order left, right, up, down counts.
        if ((keys & GameCanvas.LEFT_PRESSED) > 0) { nextRow--; dir = 1; }
        else if ((keys & GameCanvas.RIGHT_PRESSED) > 0) { nextRow++; dir = 3; }
        else if ((keys & GameCanvas.UP_PRESSED) > 0) { nextCol--; dir = 0; }
        else if ((keys & GameCanvas.DOWN_PRESSED) > 0) { nextCol++; dir = 2; }
        else return false;
        // Facing changes even when the move is then refused, so the player can turn toward a
        // switch or exit without moving.
        game.facing = dir;

        Position candidate = new Position(nextRow, nextCol);
        TileSprite ground = game.getTile(candidate);
        TileSprite cell = ground;
        // A cell gated by switches that are not yet satisfied blocks the move. Its eventId 3
        // effects still fire so the bump can react.
        if (cell != null && cell.gateMask != 0
                && cell.gateMask != game.allSwitchesMask()
                && !game.switchesSatisfied(cell.gateMask)) {
            Enumeration effects = ground.getEffects().elements();
            while (effects.hasMoreElements()) {
                Trigger t = (Trigger) effects.nextElement();
                if (t.enabled && t.eventId == 3) t.execute(this);
            }
            return false;
        }

        // Cells (30,27) and (31,27) refuse entry while the passage is locked.
        boolean passageCell = (nextRow == 30 || nextRow == 31) && nextCol == 27;
        if (passageCell && game.isLocked()) return false;
        int facing = game.facing;
        boolean entering;
        // A gateway is entered only by facing up from a gateway cell while not already driving the car.
        if (game.drivingCar || facing != 0) {
            entering = false;
        } else {
            entering = false;
            Position[] entries = game.gateways;
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].x == game.currentRow && entries[i].y == game.currentCol) {
                    entering = true;
                    break;
                }
            }
        }
        if (entering) {
            (new MessagePopup(this, Strings.get("RC_INFO"))).startAutoHide();
            game.drivingCar = true;
        } else if (game.drivingCar) {
            boolean returning = false;
            if (game.facing == 2 && game.carStart.x == game.currentRow
                    && (game.carStart.y - 1 == game.currentCol || game.carStart.y == game.currentCol)) {
                game.currentCol = game.previousCol;
                game.currentRow = game.previousRow;
                returning = true;
            }
            if (returning) {
                game.pendingReset = true;
                game.drivingCar = false;
                game.moveDirection = -1;
                game.currentRow = game.previousRow;
                game.currentCol = game.previousCol;
                return false;
            }
        }
        boolean open;
        TileSprite cell2 = game.getTile(candidate);
        if (cell2 == null) {
            open = false;
        } else {
            Door exit = game.findExit(nextRow, nextCol);
            if (exit != null && !exit.autoEnter) {
                open = false;
            } else if (!cell2.isWalkable()) {
                open = false;
            } else if (cell2.barrier && !game.cratesSolved) {
                open = false;
            } else if (game.isKeycardGate(candidate) && !game.switchesSatisfied(cell2.gateMask)) {
                open = false;
            } else if (game.drivingCar && game.carStart.x == nextRow && game.carStart.y == nextCol - 1) {
                open = false;
            } else if (cell2.hasCrate()) {
                Position behind = game.getNeighbor(nextRow, nextCol, dir);
                TileSprite tile2 = behind.x < game.tiles.length && behind.y < game.tiles[behind.x].length
                        ? game.tiles[behind.x][behind.y] : null;
                if (tile2 == null) open = false;
                else if (tile2.hasCrate() || !tile2.isWalkable() && tile2.type != 41) open = false;
                else open = tile2.type <= 4 || tile2.type == 41;
            } else {
                open = true;
            }
        }
        if (!open) return false;
        game.currentRow = nextRow;
        game.currentCol = nextCol;
        game.moveDirection = dir;
        game.facing = dir;
        game.stepStartTime = GameLoop.getElapsedTime() - horizon;
        return true;
    }

    /**
     * Returns null when there is no door, no target, a missing bonus flag, or a door that is not
     * auto-entered outside an interactive press. Targets are 1-based indexes into exits. With more
     * than one target, a chooser popup is shown and null is returned, so the caller does not move.
     */
    private Door selectMove(Door current, boolean interactive) {
        if (current == null) return null;
        Door chosen = null;
        if (current.targetCount() == 0) return null;
        if (!current.visible && !Level.bonusFlags[0]) return null;
        int targets = current.targetCount();
        if (current.autoEnter || interactive) {
            int idx = current.getTarget(0) - 1;
            if (targets == 1) {
                chosen = game.exits[idx];
            } else {
                MessagePopup popup = new MessagePopup(this, game, current);
                popup.startAutoHide();
            }
        }
        return chosen;
    }

    /**
     * Returns the first watching task. A PathMover counts only while the level holds its key.
     */
    private TimedTask findTrigger(Vector list) {
        TimedTask task = null;
        Enumeration items = list.elements();
        while (items.hasMoreElements()) {
            task = (TimedTask) items.nextElement();
            if (task instanceof PathMover) {
                PathMover mover = (PathMover) task;
                if (!game.hasKey(mover.key)) continue;
            }
            if (task.watching) return task;
        }
        return null;
    }

    private static void runTask(BaseScreen screen) {
        (new ScreenShowThread(screen)).start();
    }

    private void dismissPending() {
        SecretCodeScreen screen = game.getSecretScreen();
        if (screen == null) return;
        screen.close();
    }

    private boolean isOnSpecialTile() {
        int count = game.buttonPositions.length;
        for (int i = 0; i < count; i++) {
            Position entry = game.buttonPositions[i];
            if (game.currentRow == entry.x && game.currentCol == entry.y) return true;
        }
        return false;
    }

    /**
     * Copies every stored setting into GameContext first, ignoring load errors. A missing or
     * non-Integer best time makes the lookup throw, and the current time becomes the best. Times
     * are kept as int milliseconds.
     */
    private static long loadBestTime(long elapsed) {
        int stored;
        try {
            try {
                RecordIndex store = RecordIndex.open("the cactusappstate store", new SettingRecord(null, null));
                for (int i = 0; i < store.size(); i++) {
                    SettingRecord entry = (SettingRecord) store.get(i);
                    GameContext.putSetting(entry.key, entry.value);
                }
                store.close();
            } catch (Exception e) {}
            stored = (Integer) GameContext.getSetting(bestTimeKey);
        } catch (Exception err) {
            GameContext.putSetting(bestTimeKey, new Integer((int) elapsed));
            GameContext.saveSetting(bestTimeKey);
            return elapsed;
        }
        // A tie also rewrites the stored value with the same time.
        if (stored < elapsed) return (long) stored;
        GameContext.putSetting(bestTimeKey, new Integer((int) elapsed));
        GameContext.saveSetting(bestTimeKey);
        return elapsed;
    }

    /**
     * For example, 83456 ms gives 83 s total, so 1 minute, 23 seconds and 45 centiseconds, shown
     * as "01:23:45". The minutes field grows past two digits at 100 minutes.
     */
    private static String formatTime(long millis) {
        long total = millis / 1000L;
        int minutes = (int) (total / 60L);
        int seconds = (int) (total % 60L);
        int centis = (int) (millis / 10L % 100L);
        String mPrefix = "";
        String sPrefix = "";
        String cPrefix = "";
        if (minutes < 10) mPrefix = "0";
        if (seconds < 10) sPrefix = "0";
        if (centis < 10) cPrefix = "0";
        return mPrefix + minutes + ":" + sPrefix + seconds + ":" + cPrefix + centis;
    }

    private static boolean isActionKeyDown() {
        int keys = ((GameCanvas)GameContext.getInstance().gameCanvas).getKeyStates();
        // This is an equality test, not a mask, so fire held together with a direction key does
        // not count.
        return keys == GameCanvas.FIRE_PRESSED;
    }

    /**
     * A level with no crate targets is never reported as covered. A tile in state 0 counts as
     * uncovered.
     */
    private boolean allTargetsCovered() {
        int total = game.crateTargets == null ? 0 : game.crateTargets.length;
        if (total == 0) return false;
        for (int i = 0; i < total; i++) {
            Position target = game.crateTargets[i];
            if (game.tiles[target.x][target.y].state == 0) return false;
        }
        return true;
    }

    /**
     * The timer stays paused until something calls resumeTimer, so the move animation does not use
     * up play time.
     */
    public final void playMove(Door first, Door second) {
        pauseTimer();
        Thread t = new Thread(new DoorMoveTask(this, first, second));
        t.start();
    }

    /**
     * Pauses nest: only the first call records pauseStart, and each call must be matched by one
     * resumeTimer before the clock runs again.
     */
    public static void pauseTimer() {
        synchronized (GameLoop.class) {
            if (!isPaused()) pauseStart = System.currentTimeMillis();
            pauseDepth++;
        }
    }

    public static void resumeTimer() {
        synchronized (GameLoop.class) {
            // Extra resumes while not paused are ignored, so pauseDepth never goes below zero.
            if (!isPaused()) return;
            pauseDepth--;
            // Paused time is added only when the outermost pause ends, so getElapsedTime skips the
            // whole paused span exactly once.
            if (!isPaused()) pausedTime += System.currentTimeMillis() - pauseStart;
        }
    }

    public static synchronized long getElapsedTime() {
        // While paused this returns the value frozen at pauseStart. Callers get game time by
        // subtracting startTime from it. It holds the lock of pauseTimer and resumeTimer, so it
        // never sees a pause ended without its span added.
        return isPaused() ? pauseStart - pausedTime : System.currentTimeMillis() - pausedTime;
    }

    public static long getStartTime() {
        return startTime;
    }

    public void run() {
        for (;;) {
            try {
                if (!running) break;
                frame: {
                    if (!isPaused()) {
                        // The whole frame holds the level's lock, so other threads that lock the
                        // same Level see consistent positions and flags.
                        synchronized (game) {
                            // 600000 ms is ten minutes of unpaused play. After that the game-over
                            // menu replaces the frame's normal work.
                            if (GameLoop.getElapsedTime() - startTime > 600000L) {
                                dismissPending();
                                runTask(new GameOverMenu(game));
                            } else {
                                long count = 0L;
                                for (int i = 0; i < game.cameras.length; i++) {
                                    game.cameras[i].tick(game);
                                }
                                if (isActionKeyDown()) {
                                    Door there = game.findExitAhead();
                                    Door move = selectMove(there, true);
                                    if (move != null) {
                                        game.moveDirection = -1;
                                        playMove(move, there);
                                        // A door move or smoke use ends the frame early, which
                                        // also skips the walking, triggers and mover ticks below.
                                        break frame;
                                    }
                                    if (game.isAtGoal() && game.hasKey(1)) {
                                        game.removeKey(1);
                                        game.addKey(2);
                                        MessagePopup popup = new MessagePopup(this, Strings.get("SMOKE_DEPLOYED"));
                                        popup.startAutoHide();
                                        break frame;
                                    }
                                    if (game.canGrab()) {
                                        MessagePopup code = new MessagePopup(this, "" + game.randomCode[0] + game.randomCode[1] + game.randomCode[2] + game.randomCode[3]);
                                        code.requestConfirm();
                                        code.startAutoHide();
                                    }
                                    if (game.facesInteractiveProp() && game.getSecretScreen() == null) {
                                        SecretCodeScreen overlay = new SecretCodeScreen(new StateMatcher(game));
                                        game.setSecretScreen(overlay);
                                        runTask(overlay);
                                    }
                                }
                                if (game.finishRow == game.currentRow && game.finishCol == game.currentCol) {
                                    long total = GameLoop.getElapsedTime() - startTime;
                                    MessagePopup summary = new MessagePopup(this, Strings.get("GAME_FINISHED") + " " + formatTime(total) + Strings.get("PERIOD") + "\n\n" + Strings.get("BEST_SCORE") + " " + formatTime(loadBestTime(total)) + Strings.get("PERIOD"));
                                    summary.requestDismiss();
                                    summary.startAutoHide();
                                }
                                if (game.isOccupiedByMover(game.currentRow, game.currentCol)) {
                                    dismissPending();
                                    runTask(new GameOverMenu(game));
                                } else {
                                    Vector nearby = game.collectWatchers(game.currentRow, game.currentCol);
                                    boolean killed;
                                    if (!Level.containsActiveMover(nearby)) {
                                        killed = false;
                                    } else {
                                        dismissPending();
                                        runTask(new GameOverMenu(game));
                                        killed = true;
                                    }
                                    TimedTask trigger;
                                    ReactionPopup reaction;
                                    int s;
                                    if (killed) {
                                        // caught by a mover: the game-over menu is already shown
                                    } else if ((trigger = findTrigger(nearby)) != null) {
                                        // The timer stays paused while the reaction screen runs.
                                        // Only PathMovers get the speed multiplier, which is
                                        // halved for type 1, the dog. Any other trigger type falls back to
                                        // the second constructor through the ClassCastException.
                                        pauseTimer();
                                        try {
                                            PathMover mover = (PathMover) trigger;
                                            double mult = 1.0;
                                            if (mover.actor.type == 1) mult = 0.5;
                                            reaction = new ReactionPopup(game, trigger, mult);
                                        } catch (ClassCastException e) {
                                            reaction = new ReactionPopup(game, this, trigger);
                                        }
                                        runTask(reaction);
                                    } else {
                                        for (s = 0; s < game.collectables.length; s++) {
                                            if (!game.collectables[s].collected
                                                    && game.currentRow == game.collectables[s].x
                                                    && game.currentCol == game.collectables[s].y) {
                                                // Each door announces itself only once because
                                                // ready is set on the first visit.
                                                game.collectables[s].collected = true;
                                                game.collectables[s].announced = true;
                                                MessagePopup popup = new MessagePopup(this, Strings.get("COLLECTABLE_MESSAGE"));
                                                popup.startAutoHide();
                                            }
                                        }
                                        for (s = 0; s < game.switches.length; s++) {
                                            boolean flag = false;
                                            if (!game.switches[s].collected
                                                    && game.currentRow == game.switches[s].xPos
                                                    && game.currentCol == game.switches[s].yPos) {
                                                flag = true;
                                            }
                                            // A switch also fires with the action key when it lies
                                            // in the faced cell. This uses the same direction
                                            // mapping as tryMove: 3 is row+1, 1 is row-1, 2 is
                                            // col+1, 0 is col-1.
                                            if (!game.switches[s].collected && isActionKeyDown()) {
                                                int dy = 0;
                                                int dx = 0;
                                                int f = game.facing;
                                                if (f == 3) dy++;
                                                else if (f == 1) dy--;
                                                f = game.facing;
                                                if (f == 2) dx++;
                                                else if (f == 0) dx--;
                                                if (game.currentRow + dy == game.switches[s].xPos
                                                        && game.currentCol + dx == game.switches[s].yPos) {
                                                    flag = true;
                                                }
                                            }
                                            if (flag) {
                                                game.switches[s].collected = true;
                                                String msg = Strings.get(Strings.acquisitionPopupKeys[s]);
                                                // A null or blank popup text means the switch
                                                // triggers silently.
                                                boolean skip = true;
                                                if (msg != null) skip = "".equals(msg.trim());
                                                if (!skip) (new MessagePopup(this, msg)).startAutoHide();
                                            }
                                        }
                                        // moveDirection -1 means idle, so a new step can start at
                                        // once. Otherwise the current step completes after 350 ms
                                        // of game time.
                                        if (game.moveDirection == -1) {
                                            tryMove(0L);
                                        } else if (GameLoop.getElapsedTime() - game.stepStartTime >= 350L) {
                                            count = GameLoop.getElapsedTime() - game.stepStartTime - 350L;
                                            TileSprite under = game.tiles[game.currentRow][game.currentCol];
                                            if (!game.cratesSolved && under.puzzleArea) {
                                                // wasSolved makes the warning show once, while tile
                                                // changes are applied on every step inside the
                                                // puzzle area.
                                                if (!game.crateWarningShown) {
                                                    game.crateWarningShown = true;
                                                    MessagePopup popup = new MessagePopup(this, Strings.get("SOKOBAN_WARNING"));
                                                    popup.startAutoHide();
                                                }
                                                game.resetCrates();
                                            }
                                            Position where = new Position(game.currentRow, game.currentCol);
                                            Enumeration effects = under.getEffects().elements();
                                            while (effects.hasMoreElements()) {
                                                Trigger t = (Trigger) effects.nextElement();
                                                if (t.enabled) {
                                                    TileSprite cellHere = game.getTile(where);
                                                    switch (t.eventId) {
                                                    case 1:
                                                        t.execute(this);
                                                        break;
                                                    case 2:
                                                        // eventId 2 effects fire only on a passable door
                                                        // whose switches are satisfied. eventId 1 effects
                                                        // always fire.
                                                        if (game.isKeycardGate(where) && game.switchesSatisfied(cellHere.gateMask)) {
                                                            t.execute(this);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                    }
                                                }
                                            }
                                            if (game.isOnCrate()) {
                                                game.pushCrate();
                                                if (allTargetsCovered()) {
                                                    game.cratesSolved = true;
                                                    MessagePopup solved = new MessagePopup(this, Strings.get("SOKOBAN_SOLVED"));
                                                    solved.startAutoHide();
                                                }
                                            }
                                            if (isOnSpecialTile()) {
                                                game.moveDirection = -1;
                                                game.returnCarToStart();
                                            }
                                            Door nowExit = game.getExitHere();
                                            Door chosenMove = selectMove(nowExit, false);
                                            if (chosenMove != null) {
                                                game.moveDirection = -1;
                                                playMove(chosenMove, nowExit);
                                            } else if (!tryMove(count)) {
                                                game.moveDirection = -1;
                                            }
                                        }
                                        int moverCount = game.movers.length;
                                        for (s = 0; s < moverCount; s++) {
                                            // Movers move only while the level holds their key.
                                            if (!game.hasKey(game.movers[s].key)) continue;
                                            game.movers[s].tick(game);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                Thread.yield();
            } catch (Exception thrown) {
                break;
            }
        }
    }


    /**
     * Also clears any open pauses, so the clock runs at once even if pauseTimer calls were never
     * matched.
     */
    public static void resetTimer() {
        GameLoop.startTime = System.currentTimeMillis();
        GameLoop.pausedTime = 0L;
        pauseDepth = 0;
    }

    public static boolean isPaused() {
        return pauseDepth > 0 ? true : false;
    }

    static void sleepUninterrupted() {
        // Sleeps a full 10 ms even when interrupted, by sleeping again for the time that remains.
        long duration = 10L;
        long deadline = System.currentTimeMillis() + duration;
        while (duration > 0L) {
            try { Thread.sleep(duration); duration = 0L; }
            catch (InterruptedException ex) { duration = deadline - System.currentTimeMillis(); }
        }
    }
}
