package unnamed;

import java.util.Date;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** ReactionPopup implements the level's reaction battle. */
public final class ReactionPopup extends BaseScreen {
    /** Popup background image. */
    private static Image popupBackground;

    /** Red image, which represents the status bar of the popup. */
    private static Image redBackground;

    /** Yellow image, which gets clipped in draw(GraphicsWrapper). */
    private static Image yellowBackground;

    /** "Hit" bar, which gets drawn over the yellow image in draw(GraphicsWrapper). */
    private static Image hitBar;

    /** Time this activity was started (0 until first drawn). */
    private long startTime = 0;

    /** The interval between battle start and time the "Hit" button was pressed. */
    private long reactionTime = 0;

    /** Level whose move count is increased on a successful hit. */
    Level level;

    /**
     * Margin offset amount; it decreases the yellow area's width by this amount (except if result would be lesser than
     * minBarWidth). It is calculated from the level's move count.
     */
    private int margin;

    /** Minimum width of the yellow bar. */
    private int minBarWidth;

    /** Set to true if the hit was determined to be successful. */
    boolean succeeded = false;

    /** Flag that disables further key processing once a result has been determined. */
    private boolean resolved = false;

    /** Dismiss timer for this ReactionPopup. */
    private Timer dismissTimer;

    /** Scale factor applied to the yellow bar's width. */
    private double speedScale;

    /** Task that is resumed when the hit was successful; may be null. */
    private TimedTask resultSink;

    /**
     * Creates a new ReactionPopup with a width scale of 1.
     */
    public ReactionPopup(
        Level level,
        GameLoop gameLoop,
        TimedTask battleTrigger
    ) {
        // A scale of 1 leaves the yellow bar width unscaled.
        this(level, battleTrigger, 1);
    }

    /**
     * Creates a new ReactionPopup, sets up its data.
     *
     * @param level Level whose move count is increased when the user hits in time.
     * @param battleTrigger Task resumed on a successful hit; may be null.
     * @param speedOverride Scale factor for the yellow bar's width.
     */
    public ReactionPopup(
        Level level,
        TimedTask battleTrigger,
        double speedOverride
    ) {
        speedScale = speedOverride;
        resultSink = battleTrigger;
        this.level = level;
        // Zero marks the battle as not started; draw() records the real start on its first frame.
        startTime = 0;

        // Load class images
        if(popupBackground == null) {
            // The images are shared by all popups and loaded only while popupBackground is null; a
            // load failure is swallowed.
            try {
                popupBackground = Image.createImage("/res/reaction_popup_bg.png");
                redBackground = Image.createImage("/res/reaction_red_bg.png");
                yellowBackground = Image.createImage("/res/reaction_yellow_bg.png");
                hitBar = Image.createImage("/res/reaction_hitbar.png");
            } catch(Exception e) {
            }
        }

        // The popup is centred on screen: a 240-pixel screen and a 200-pixel background give posX
        // 20.
        setPosX((DeviceInfo.screenWidth - popupBackground.getWidth()) / 2);
        width = popupBackground.getWidth();
        setHeight(popupBackground.getHeight());
        setPosY((DeviceInfo.screenHeight - popupBackground.getHeight()) / 2);

        // The margin grows with each successful hit: a 200-pixel red bar and moveCount 2 give 20 *
        // 3 = 60, and minBarWidth is then 10.
        margin = (redBackground.getWidth() / 10) * (this.level.moveCount + 1);
        minBarWidth = redBackground.getWidth() / 20;
    }

    /**
     * @return Always true.
     */
    public final boolean blocksInput() {
        return true;
    }

    public final boolean handleKey(int keyCode, int gameAction) {
        switch(gameAction) {
            // FIRE is the hit key.
            case Canvas.FIRE:
                if(!resolved) {
                    // Calculate the amount of time that passed since the battle start
                    long now = System.currentTimeMillis();
                    // If this key arrives before the first draw, startTime is still 0 and
                    // reactionTime is the raw clock value.
                    reactionTime = now - startTime;
                    // Determine whether the player has succeeded
                    int barPos = barX(reactionTime);
                    int barWidth = barWidth(reactionTime);
                    int barStart = this.getPosX() + (this.width - barWidth) / 2; // Indentation between the yellow bar and red bar
                    // Both ends are inclusive, so landing on the edge of the yellow area counts as
                    // a hit.
                    boolean hit = (barPos >= barStart && barPos <= barStart + barWidth);
                    if(hit) {
                        succeeded = true;
                        if(resultSink != null) {
                            // Resume the task
                            resultSink.watching = false;
                            // The task's event time restarts at the hit, so its timing is measured
                            // from this moment.
                            resultSink.lastEventTime = GameLoop.getElapsedTime();
                        }
                        level.moveCount++;
                    } else {
                        succeeded = false;
                    }

                    // This is set for both outcomes, so only the first hit key is judged; the
                    // popup is switched away 1000 ms later.
                    resolved = true;

                    dismissTimer = new Timer();
                    dismissTimer.schedule(new ScreenSwitchTask(this), new Date(System.currentTimeMillis() + 1000));
                }

                break;
        }

        // Always consume all inputs
        return true;
    }

    public final void draw(GraphicsWrapper g) {
        if(startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        // Once a result exists, time is frozen at the key press, so the bars stay where the player
        // hit.
        long now = (resolved ? (reactionTime + startTime) : (System.currentTimeMillis()));

        g.drawImage(popupBackground, this.getPosX(), this.getPosY(), Graphics.TOP | Graphics.LEFT);

        // Draw the red bar as a background
        g.drawImage(
                redBackground,
                this.getPosX() + (this.width - redBackground.getWidth()) / 2,
                this.getPosY() + this.getHeight() / 2 + Dimensions.viewHeight,
                Graphics.VCENTER | Graphics.LEFT
        );

        int width = this.barWidth((now - this.startTime));
        // Only the centred part of the yellow image, as wide as barWidth, stays visible.
        g.clipRect(this.getPosX() + (this.width - width) / 2, this.getPosY(), width, DeviceInfo.screenHeight);

        // The yellow image is drawn at a fixed position; only its clipped part is visible
        int x = this.getPosX() + (this.width - yellowBackground.getWidth()) / 2;
        g.drawImage(yellowBackground, x, this.getPosY() + this.getHeight() / 2 + Dimensions.viewHeight, Graphics.VCENTER | Graphics.LEFT);

        // The wrapper's clipRect resets to the whole screen before intersecting, so this removes
        // the clip again.
        g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);

        // The hit bar image is centred on barX.
        g.drawImage(hitBar, this.barX((now - this.startTime)), this.getPosY() + this.getHeight() / 2 + Dimensions.viewHeight, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xFFFFFF);
        g.setFont(TextMetrics.smallPlain);
        String resultText = Strings.get("ReactionGame_INFO1");

        // Decide on what we should draw
        if (this.resolved) {
            if(this.succeeded) {
                resultText = Strings.get("ReactionGame_SUCCESS");
            } else {
                resultText = Strings.get("ReactionGame_FAILURE");
            }
        } else {
            // The second instruction line is shown only until the hit is judged.
            g.drawText(Strings.get("ReactionGame_INFO2"), this.getPosX() + this.width / 2, this.getPosY() + (Dimensions.viewHeight << 1), Graphics.TOP | Graphics.HCENTER);
        }

        g.drawText(resultText, this.getPosX() + this.width / 2, this.getPosY() + (1 * Dimensions.viewHeight), Graphics.TOP | Graphics.HCENTER);
    }

    private int barX(long time /* elapsedTimeSinceStart */) {
        // The hit bar travels the red bar's width every second
        long pos = (time * redBackground.getWidth()) / 1000;
        int indent = getPosX() + (this.width - redBackground.getWidth()) / 2;
        int barX;
        long barCount = (pos / redBackground.getWidth());
        int currPxOffset = (int)((pos) % redBackground.getWidth());

        // Move right on even passes and left on odd ones
        if((barCount % 2) == 0) {
            barX = indent + currPxOffset;
        } else {
            barX = indent + (redBackground.getWidth() - currPxOffset);
        }

        return barX;
    }

    /**
     * Calculates the width that should be used to draw the yellow bar, for a specific time.
     *
     * @param time The time elapsed since the battle start.
     */
    private int barWidth(long time) {
        // Fixed point with 16 fraction bits: 5000 ms gives 32768 (0.5), and a 200-pixel yellow
        // image then shrinks by 100 pixels.
        final int barWidth = (
                // Shrinks by the yellow image's width every 10 seconds
                (int)(((time << 16) / 10000)) * yellowBackground.getWidth() >> 16
        );
        
        // Remove the margin and the elapsed shrink from the width, and ensure the width is at least minBarWidth.
        return Math.max((int)((yellowBackground.getWidth() - margin - barWidth) * speedScale), minBarWidth);
    }
}
