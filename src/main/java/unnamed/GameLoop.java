/*
 * Runs the game's per-frame logic on its own thread and keeps a pausable game clock that every
 * instance shares through static fields. Each pass of run locks the level and then goes in order:
 * the ten-minute limit, camera ticks, the action key, the finish check, capture checks, pickups
 * and switches, the 350 ms walking step through tryMove, and finally mover ticks. Door travel and
 * watcher reactions pause the clock with pauseTimer. Pauses nest, so each pause needs a matching
 * resumeTimer before getElapsedTime advances again. loadBestTime and formatTime build the summary
 * shown at the finish.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

public class GameLoop implements Runnable {
    /**
     * Total milliseconds spent in finished pauses; getElapsedTime subtracts it so that paused
     * spans never count as game time.
     */
    private static long pausedTime;
    /**
     * Wall-clock moment the current game began, set by the constructor and by resetTimer; because
     * it is static, creating a second GameLoop restarts the clock for all of them.
     */
    private static long startTime;
    /**
     * Wall-clock moment the outermost pause began; it is read only while pauseDepth is above zero.
     */
    private static long pauseStart;
    /**
     * Nesting count of pauses. Example: a pause at 1000, a nested pause at 1200, and resumes at
     * 1300 and 1500 add 1500 - 1000 = 500 to pausedTime, because only the outermost pause and the
     * last resume touch the clock.
     */
    private static transient int pauseDepth = 0;
    public Level level;

    /**
     * Settings key under which the best finishing time is kept, as an Integer of milliseconds.
     */
    private static String bestTimeKey = "bestTime";
    /**
     * Checked at the top of each loop pass; clearing it ends run after the current frame.
     */
    public boolean running = true;

    /**
     * Because the clock starts here, game time counts from construction, not from the first pass
     * of run.
     */
    public GameLoop(Level level) {
        this.level = level;
        GameLoop.startTime = System.currentTimeMillis();
    }

    /**
     * horizon is how far past the 350 ms step boundary this call happens. Storing the step start as
     * elapsed minus horizon keeps steps on a fixed cadence: with elapsed 1000 and step start 600,
     * the lag is 1000 - 600 - 350 = 50, and the new step start 950 is exactly when the step was due.
     */
    private boolean tryMove(long horizon) {
        // No step is taken while the code-entry screen is open.
        if (level.getSecretScreen() != null) return false;
        int nextRow = level.currentRow, nextCol = level.currentCol;
        // directions: 0 up, 1 left, 2 down, 3 right
        int dir = -1;
        // Only one direction is used per call, picked in the order left, right, up, down; left and
        // right change the row index, while up and down change the column index.
        int keys = GameContext.getInstance().gameCanvas.getKeyStates();
        if ((keys & GameCanvas.LEFT_PRESSED) > 0) { nextRow--; dir = 1; }
        else if ((keys & GameCanvas.RIGHT_PRESSED) > 0) { nextRow++; dir = 3; }
        else if ((keys & GameCanvas.UP_PRESSED) > 0) { nextCol--; dir = 0; }
        else if ((keys & GameCanvas.DOWN_PRESSED) > 0) { nextCol++; dir = 2; }
        else return false;
        // Facing is updated even when the move is then refused, so a blocked press still turns the
        // player, and run's switch check reads this facing.
        level.facing = dir;

        Position candidate = new Position(nextRow, nextCol);
        TileSprite cell = level.getTile(candidate);
        // A gated cell refuses entry when its mask is nonzero, differs from the all-switches mask
        // and is not satisfied; before refusing, its enabled event-3 triggers run, so bumping into
        // the gate can still have an effect.
        if (cell != null && cell.gateMask != 0
                && cell.gateMask != level.allSwitchesMask()
                && !level.switchesSatisfied(cell.gateMask)) {
            Enumeration effects = cell.getEffects().elements();
            while (effects.hasMoreElements()) {
                Trigger t = (Trigger) effects.nextElement();
                if (t.enabled && t.eventId == 3) t.execute(this);
            }
            return false;
        }

        // Cells (30,27) and (31,27) refuse entry while the passage is locked.
        boolean passageCell = (nextRow == 30 || nextRow == 31) && nextCol == 27;
        if (passageCell && level.isLocked()) return false;
        int facing = level.facing;
        boolean entering;
        // A gateway is entered only by facing up from a gateway cell while not already driving the
        // car.
        if (level.drivingCar || facing != 0) {
            entering = false;
        } else {
            entering = false;
            // The scan compares the player's current cell, not the candidate cell, against the
            // gateway list.
            Position[] entries = level.gateways;
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].x == level.currentRow && entries[i].y == level.currentCol) {
                    entering = true;
                    break;
                }
            }
        }
        // Entering only sets drivingCar and then falls through to the open checks below, so the
        // same call may also take the step.
        if (entering) {
            (new MessagePopup(this, Strings.get("RC_INFO"))).startAutoHide();
            level.drivingCar = true;
        } else if (level.drivingCar) {
            boolean returning = false;
            // While driving, facing down where carStart matches currentRow and its second
            // coordinate equals currentCol or currentCol plus one leaves the car: the position
            // reverts to the previous cell, pendingReset is raised, and the call reports no move.
            if (level.facing == 2 && level.carStart.x == level.currentRow
                    && (level.carStart.y - 1 == level.currentCol || level.carStart.y == level.currentCol)) {
                level.currentCol = level.previousCol;
                level.currentRow = level.previousRow;
                returning = true;
            }
            if (returning) {
                level.pendingReset = true;
                level.drivingCar = false;
                level.moveDirection = -1;
                level.currentRow = level.previousRow;
                level.currentCol = level.previousCol;
                return false;
            }
        }
        // The first failing rule closes the cell: a missing tile, an exit that is not autoEnter,
        // unwalkable ground, a barrier before the crates are solved, an unsatisfied keycard gate,
        // or, while driving, the cell one column past carStart.
        boolean open;
        if (cell == null) {
            open = false;
        } else {
            Door exit = level.findExit(nextRow, nextCol);
            // Exits that are not autoEnter open only through the action key in run, so walking
            // onto them is refused here.
            if (exit != null && !exit.autoEnter) {
                open = false;
            } else if (!cell.isWalkable()) {
                open = false;
            } else if (cell.barrier && !level.cratesSolved) {
                open = false;
            } else if (level.isKeycardGate(candidate) && !level.switchesSatisfied(cell.gateMask)) {
                open = false;
            } else if (level.drivingCar && level.carStart.x == nextRow && level.carStart.y == nextCol - 1) {
                open = false;
            } else if (cell.hasCrate()) {
                // A crate moves only if the cell beyond it, in the same direction, exists, holds
                // no crate, and has type 4 or below or type 41; a type-41 cell passes even when
                // unwalkable.
                Position behind = level.getNeighbor(nextRow, nextCol, dir);
                // The lookup is bounded only by the tile array sizes; a cell past them gives null,
                // which blocks the push.
                TileSprite beyond = behind.x < level.tiles.length && behind.y < level.tiles[behind.x].length
                        ? level.tiles[behind.x][behind.y] : null;
                if (beyond == null) open = false;
                else if (beyond.hasCrate() || !beyond.isWalkable() && beyond.type != 41) open = false;
                else open = beyond.type <= 4 || beyond.type == 41;
            } else {
                open = true;
            }
        }
        if (!open) return false;
        level.currentRow = nextRow;
        level.currentCol = nextCol;
        // A moveDirection other than -1 tells run that a step is under way; run completes it once
        // 350 ms of game time have passed.
        level.moveDirection = dir;
        level.facing = dir;
        level.stepStartTime = GameLoop.getElapsedTime() - horizon;
        return true;
    }

    /**
     * Returns null when there is no door, the door has no target, or it is hidden and
     * Level.bonusFlags[0] is unset. Targets are numbered from 1, so the first target indexes
     * level.exits at target minus one. With several targets a choice popup opens and null is
     * returned, so the caller starts no move this frame. A door that is not autoEnter gives null
     * unless interactive is true.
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
                chosen = level.exits[idx];
            } else {
                MessagePopup popup = new MessagePopup(this, level, current);
                popup.startAutoHide();
            }
        }
        return chosen;
    }

    /**
     * Returns the first watching task. A PathMover counts only while the level holds its key.
     */
    private TimedTask findWatcher(Vector list) {
        TimedTask task = null;
        Enumeration items = list.elements();
        while (items.hasMoreElements()) {
            task = (TimedTask) items.nextElement();
            if (task instanceof PathMover) {
                PathMover mover = (PathMover) task;
                // The continue skips a keyless mover even when it is watching, so a later task in
                // the list can still be returned.
                if (!level.hasKey(mover.key)) continue;
            }
            if (task.watching) return task;
        }
        return null;
    }

    /**
     * Shows the screen through a newly started ScreenShowThread, so the call returns at once to
     * the frame that still holds the level lock.
     */
    private static void showOverlay(BaseScreen screen) {
        (new ScreenShowThread(screen)).start();
    }

    /**
     * Closes the code-entry screen if one is open; run calls this before each of its game-over
     * overlays.
     */
    private void closeCodeScreen() {
        SecretCodeScreen screen = level.getSecretScreen();
        if (screen == null) return;
        screen.close();
    }

    /**
     * True when the current cell matches any entry in buttonPositions; run then halts the walk and
     * returns the car.
     */
    private boolean isOnButton() {
        int count = level.buttonPositions.length;
        for (int i = 0; i < count; i++) {
            Position entry = level.buttonPositions[i];
            if (level.currentRow == entry.x && level.currentCol == entry.y) return true;
        }
        return false;
    }

    /**
     * Copies the stored records into the GameContext settings, then compares the saved best time
     * with elapsed and keeps the smaller one. A failure while opening or reading the store is
     * ignored, so whatever settings are already in memory are used.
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
            // If no Integer is stored under the key, the cast or the unboxing of null throws, and
            // the outer catch saves elapsed as the first best time.
            stored = (Integer) GameContext.getSetting(bestTimeKey);
        } catch (Exception err) {
            // The int cast is exact only while elapsed stays below Integer.MAX_VALUE milliseconds,
            // far beyond the ten-minute game limit.
            GameContext.putSetting(bestTimeKey, new Integer((int) elapsed));
            GameContext.saveSetting(bestTimeKey);
            return elapsed;
        }
        // A strictly lower stored time wins and is left untouched; an equal or higher one is
        // overwritten. Example: with 80000 stored and elapsed 75000, the method saves and returns
        // 75000.
        if (stored < elapsed) return stored;
        GameContext.putSetting(bestTimeKey, new Integer((int) elapsed));
        GameContext.saveSetting(bestTimeKey);
        return elapsed;
    }

    /**
     * Formats milliseconds as minutes, seconds and hundredths, each padded to two digits. Example:
     * 75430 gives total 75, minutes 1, seconds 15 and centis 7543 % 100 = 43, so the result is
     * "01:15:43". More than 99 minutes prints three digits.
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

    /**
     * Compares the whole key state with FIRE_PRESSED, so it is true only when fire is the sole key
     * held; fire together with a direction reads as not pressed.
     */
    private static boolean isActionKeyDown() {
        int keys = GameContext.getInstance().gameCanvas.getKeyStates();
        return keys == GameCanvas.FIRE_PRESSED;
    }

    /**
     * A level with no crate targets is never reported as covered. A tile in state 0 counts as
     * uncovered.
     */
    private boolean allTargetsCovered() {
        int total = level.crateTargets == null ? 0 : level.crateTargets.length;
        if (total == 0) return false;
        for (int i = 0; i < total; i++) {
            Position target = level.crateTargets[i];
            if (level.tiles[target.x][target.y].state == 0) return false;
        }
        return true;
    }

    /**
     * Pauses the clock before starting DoorMoveTask on its own thread, so travel time is not
     * counted; the pause lasts until a matching resumeTimer call.
     */
    public final void playMove(Door target, Door origin) {
        pauseTimer();
        Thread t = new Thread(new DoorMoveTask(this, target, origin));
        t.start();
    }

    /**
     * Only the outermost call records pauseStart; nested calls only deepen the count.
     */
    public static void pauseTimer() {
        synchronized (GameLoop.class) {
            if (!isPaused()) pauseStart = System.currentTimeMillis();
            pauseDepth++;
        }
    }

    /**
     * A resume while not paused is ignored, so the count never drops below zero; the paused span
     * is added only when the count returns to zero.
     */
    public static void resumeTimer() {
        synchronized (GameLoop.class) {
            if (!isPaused()) return;
            pauseDepth--;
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

    /**
     * Each pass handles one frame. Any exception from a frame ends the loop, and run returns,
     * which ends the thread.
     */
    public void run() {
        for (;;) {
            try {
                if (!running) break;
                frame: {
                    // While paused, a pass does nothing but yield, so cameras, input, movers and
                    // steps all freeze.
                    if (!isPaused()) {
                        // All frame work holds the level's lock, so other threads that also lock
                        // level wait until the frame ends.
                        synchronized (level) {
                            // 600000 ms is ten minutes of unpaused game time; past it, every frame
                            // closes the code screen and shows the game-over menu.
                            if (GameLoop.getElapsedTime() - startTime > 600000L) {
                                closeCodeScreen();
                                showOverlay(new GameOverMenu(level));
                            } else {
                                // Holds how far past the 350 ms boundary the current step
                                // finished; it is handed to tryMove to keep the step cadence.
                                long lag = 0L;
                                for (int i = 0; i < level.cameras.length; i++) {
                                    level.cameras[i].tick(level);
                                }
                                if (isActionKeyDown()) {
                                    Door there = level.findExitAhead();
                                    // The action key makes even a non-autoEnter exit usable; once
                                    // a move starts, break frame ends this frame and skips every
                                    // later check.
                                    Door move = selectMove(there, true);
                                    if (move != null) {
                                        level.moveDirection = -1;
                                        playMove(move, there);
                                        break frame;
                                    }
                                    // Because key 1 is removed when it is swapped for key 2, a
                                    // later press at the goal cannot repeat the swap.
                                    if (level.isAtGoal() && level.hasKey(1)) {
                                        level.removeKey(1);
                                        level.addKey(2);
                                        MessagePopup popup = new MessagePopup(this, Strings.get("SMOKE_DEPLOYED"));
                                        popup.startAutoHide();
                                        break frame;
                                    }
                                    if (level.canGrab()) {
                                        // The leading "" makes + build a string, so the four code
                                        // entries are joined rather than added.
                                        MessagePopup code = new MessagePopup(this, "" + level.randomCode[0] + level.randomCode[1] + level.randomCode[2] + level.randomCode[3]);
                                        code.requestConfirm();
                                        code.startAutoHide();
                                    }
                                    // The screen is stored on level before it is shown, so later
                                    // frames see it: they open no second screen, and tryMove
                                    // refuses to step.
                                    if (level.facesInteractiveProp() && level.getSecretScreen() == null) {
                                        SecretCodeScreen overlay = new SecretCodeScreen(new StateMatcher(level));
                                        level.setSecretScreen(overlay);
                                        showOverlay(overlay);
                                    }
                                }
                                // The summary uses elapsed minus startTime; loadBestTime saves
                                // this total unless the stored best is lower. The check runs on
                                // every frame spent on the finish cell.
                                if (level.finishRow == level.currentRow && level.finishCol == level.currentCol) {
                                    long total = GameLoop.getElapsedTime() - startTime;
                                    MessagePopup summary = new MessagePopup(this, Strings.get("GAME_FINISHED") + " " + formatTime(total) + Strings.get("PERIOD") + "\n\n" + Strings.get("BEST_SCORE") + " " + formatTime(loadBestTime(total)) + Strings.get("PERIOD"));
                                    summary.requestDismiss();
                                    summary.startAutoHide();
                                }
                                // Standing on a mover's cell ends the game; otherwise the movers
                                // watching this cell are collected for the checks that follow.
                                if (level.isOccupiedByMover(level.currentRow, level.currentCol)) {
                                    closeCodeScreen();
                                    showOverlay(new GameOverMenu(level));
                                } else {
                                    Vector nearby = level.collectWatchers(level.currentRow, level.currentCol);
                                    boolean killed;
                                    // An active mover among them also ends the game, and killed
                                    // then skips the watcher, pickup and movement steps for this
                                    // frame.
                                    if (!Level.containsActiveMover(nearby)) {
                                        killed = false;
                                    } else {
                                        closeCodeScreen();
                                        showOverlay(new GameOverMenu(level));
                                        killed = true;
                                    }
                                    TimedTask watcher;
                                    ReactionPopup reaction;
                                    int s;
                                    if (killed) {
                                        // caught by a mover: the game-over menu is already shown
                                    } else if ((watcher = findWatcher(nearby)) != null) {
                                        // The timer stays paused while the reaction screen runs.
                                        // Only PathMovers get the speed multiplier, which is
                                        // halved for type 1, the dog. Any other watcher type falls
                                        // back to the second constructor through the
                                        // ClassCastException.
                                        pauseTimer();
                                        try {
                                            PathMover mover = (PathMover) watcher;
                                            double mult = 1.0;
                                            if (mover.actor.type == 1) mult = 0.5;
                                            reaction = new ReactionPopup(level, watcher, mult);
                                        } catch (ClassCastException e) {
                                            reaction = new ReactionPopup(level, this, watcher);
                                        }
                                        showOverlay(reaction);
                                    } else {
                                        // Every uncollected collectable at the player's cell is
                                        // marked collected and announced, each with its own popup.
                                        for (s = 0; s < level.collectables.length; s++) {
                                            if (!level.collectables[s].collected
                                                    && level.currentRow == level.collectables[s].x
                                                    && level.currentCol == level.collectables[s].y) {
                                                // Each door announces itself only once because
                                                // ready is set on the first visit.
                                                level.collectables[s].collected = true;
                                                level.collectables[s].announced = true;
                                                MessagePopup popup = new MessagePopup(this, Strings.get("COLLECTABLE_MESSAGE"));
                                                popup.startAutoHide();
                                            }
                                        }
                                        for (s = 0; s < level.switches.length; s++) {
                                            // A switch triggers either when the player stands on
                                            // it or when fire alone is pressed while facing it.
                                            // The facing deltas match tryMove: 3 adds one to the
                                            // row, 1 subtracts one, 2 adds one to the column and 0
                                            // subtracts one.
                                            boolean flag = false;
                                            if (!level.switches[s].collected
                                                    && level.currentRow == level.switches[s].xPos
                                                    && level.currentCol == level.switches[s].yPos) {
                                                flag = true;
                                            }
                                            if (!level.switches[s].collected && isActionKeyDown()) {
                                                int dRow = 0;
                                                int dCol = 0;
                                                int f = level.facing;
                                                if (f == 3) dRow++;
                                                else if (f == 1) dRow--;
                                                if (f == 2) dCol++;
                                                else if (f == 0) dCol--;
                                                if (level.currentRow + dRow == level.switches[s].xPos
                                                        && level.currentCol + dCol == level.switches[s].yPos) {
                                                    flag = true;
                                                }
                                            }
                                            if (flag) {
                                                level.switches[s].collected = true;
                                                // Popup keys are indexed by switch position, so
                                                // acquisitionPopupKeys needs an entry for every
                                                // switch; a null or blank message marks the switch
                                                // collected without showing a popup.
                                                String msg = Strings.get(Strings.acquisitionPopupKeys[s]);
                                                boolean skip = true;
                                                if (msg != null) skip = "".equals(msg.trim());
                                                if (!skip) (new MessagePopup(this, msg)).startAutoHide();
                                            }
                                        }
                                        // A moveDirection of -1 means idle, so a new step starts
                                        // at once with no lag; otherwise the step completes only
                                        // after 350 ms. Example: with a step start of 2000 and an
                                        // elapsed time of 2370, the lag is 20.
                                        if (level.moveDirection == -1) {
                                            tryMove(0L);
                                        } else if (GameLoop.getElapsedTime() - level.stepStartTime >= 350L) {
                                            lag = GameLoop.getElapsedTime() - level.stepStartTime - 350L;
                                            TileSprite under = level.tiles[level.currentRow][level.currentCol];
                                            // While the crates are unsolved, every completed step
                                            // on a puzzle-area tile resets the crates; the warning
                                            // appears only the first time.
                                            if (!level.cratesSolved && under.puzzleArea) {
                                                if (!level.crateWarningShown) {
                                                    level.crateWarningShown = true;
                                                    MessagePopup popup = new MessagePopup(this, Strings.get("SOKOBAN_WARNING"));
                                                    popup.startAutoHide();
                                                }
                                                level.resetCrates();
                                            }
                                            Position where = new Position(level.currentRow, level.currentCol);
                                            // The tile's triggers fire when a step completes:
                                            // event 1 always, and event 2 only on a keycard gate
                                            // whose mask is satisfied; other event ids are ignored
                                            // here.
                                            Enumeration effects = under.getEffects().elements();
                                            while (effects.hasMoreElements()) {
                                                Trigger t = (Trigger) effects.nextElement();
                                                if (t.enabled) {
                                                    TileSprite cellHere = level.getTile(where);
                                                    switch (t.eventId) {
                                                    case 1:
                                                        t.execute(this);
                                                        break;
                                                    case 2:
                                                        if (level.isKeycardGate(where) && level.switchesSatisfied(cellHere.gateMask)) {
                                                            t.execute(this);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                    }
                                                }
                                            }
                                            // The crate is pushed after the step lands, and then
                                            // every target is rechecked; once cratesSolved is set,
                                            // tryMove lets the player through barriers.
                                            if (level.isOnCrate()) {
                                                level.pushCrate();
                                                if (allTargetsCovered()) {
                                                    level.cratesSolved = true;
                                                    MessagePopup solved = new MessagePopup(this, Strings.get("SOKOBAN_SOLVED"));
                                                    solved.startAutoHide();
                                                }
                                            }
                                            // A button halts the walk and sends the car back to
                                            // its start.
                                            if (isOnButton()) {
                                                level.moveDirection = -1;
                                                level.returnCarToStart();
                                            }
                                            Door nowExit = level.getExitHere();
                                            // Passing false means only autoEnter exits start a
                                            // move on arrival; otherwise tryMove continues the
                                            // walk while a direction is held, and the player stops
                                            // when it refuses.
                                            Door chosenMove = selectMove(nowExit, false);
                                            if (chosenMove != null) {
                                                level.moveDirection = -1;
                                                playMove(chosenMove, nowExit);
                                            } else if (!tryMove(lag)) {
                                                level.moveDirection = -1;
                                            }
                                        }
                                        // Movers tick last, and only in frames where the player
                                        // was neither caught nor facing a watcher's reaction.
                                        int moverCount = level.movers.length;
                                        for (s = 0; s < moverCount; s++) {
                                            // Movers move only while the level holds their key.
                                            if (!level.hasKey(level.movers[s].key)) continue;
                                            level.movers[s].tick(level);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The loop never sleeps, so yielding between frames is what gives the screen,
                // popup and door threads time to run.
                Thread.yield();
            } catch (Exception thrown) {
                break;
            }
        }
    }


    /**
     * Resets the start, the paused total and the nesting count; pauseStart is left as it is
     * because it is read only while paused.
     */
    public static void resetTimer() {
        GameLoop.startTime = System.currentTimeMillis();
        GameLoop.pausedTime = 0L;
        pauseDepth = 0;
    }

    public static boolean isPaused() {
        return pauseDepth > 0;
    }

    /**
     * Sleeps 10 ms in total: after an interrupt it sleeps again for the time left until the
     * deadline, so an interrupt cannot shorten the wait.
     */
    static void sleepUninterrupted() {
        long duration = 10L;
        long deadline = System.currentTimeMillis() + duration;
        while (duration > 0L) {
            try { Thread.sleep(duration); duration = 0L; }
            catch (InterruptedException ex) { duration = deadline - System.currentTimeMillis(); }
        }
    }
}
