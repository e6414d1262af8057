/*
 * Draws and drives the main menu. Six labels rotate through six slots on a sine-shaped curve, and
 * the label in slot 2 is the one FIRE acts on. handleKey only changes selectedIndex and stamps
 * lastKeyTime. draw derives all motion from the clock: it slides the whole menu over 500 ms after
 * animStartTime and animates a selection change over 500 ms after lastKeyTime. showMenu and
 * hideMenu reset animStartTime to -1, so the next draw restarts the slide timer. loadArrowImage
 * must have loaded the shared arrow image before draw reaches slot 2 with arrows shown.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu screen with animated sliding menu items.
 */
public final class MainMenuScreen extends BaseScreen {
    /** Secret key sequence: 5,5,5,1,9,6,6,1,2. */
    private static final byte[] keySequence = {5, 5, 5, 1, 9, 6, 6, 1, 2};
    /** Bitmap of the up/down navigation arrows. */
    private static Image arrowImage;
    /** Timestamp of the current slide/transition animation start; -1 if idle. */
    private long animStartTime = -1L;
    /** Timestamp when the user last pressed a navigation key. */
    private long lastKeyTime = 0L;
    /** Direction of the current selection change animation. */
    private boolean movingUp;
    /** Horizontal offset of the entire menu for slide-in/slide-out animations. */
    private int slideOffset;
    /** Whether the menu is currently sliding in. */
    private boolean entering = true;
    /** Whether the menu is currently sliding out. */
    private boolean leaving = false;
    /** Whether the up/down navigation arrows should be visible. */
    private boolean showArrows = true;
    /** True while a selection change animation is in progress. */
    private boolean moving = false;
    /** Localized menu item labels. */
    private String[] menuItems;
    /** Rotation offset of the menu items; the item in slot 2 is highlighted. */
    private int selectedIndex;

    public MainMenuScreen() {
        // With selectedIndex 2, slot 2 shows menuItems[(2 + 2) % 6], the PLAY label, so the menu
        // opens on PLAY.
        this.menuItems = new String[]{Strings.get("HOW_TO_PLAY"), Strings.get("ABOUT"), Strings.get("VISIT_WEBSITE"),
                Strings.get("EXIT"), Strings.get("PLAY"), Strings.get("CODE")};
        this.selectedIndex = 2;
        this.setPosX(DeviceInfo.screenWidth >> 1);
        this.setPosY(DeviceInfo.screenHeight >> 1);
    }

    public final void startAnimation() {
        // draw treats -1 as not started and calls this, so slide timing is measured from the first
        // frame drawn.
        this.animStartTime = System.currentTimeMillis();
        GameContext.getInstance().repaintLoop.repaintRequested = true;
        GameContext.getInstance().gameCanvas.repaint();
    }

    public final void showMenu() {
        this.leaving = false;
        this.entering = true;
        // Resetting to -1 makes the next draw restart the timer, so the slide-in begins from
        // off-screen left.
        this.animStartTime = -1L;
        this.showArrows = true;
    }

    public final void hideMenu() {
        this.leaving = true;
        this.entering = false;
        this.animStartTime = -1L;
        this.showArrows = false;
    }

    public static void loadArrowImage() {
        // Loaded once and shared by every instance; if loading fails, arrowImage stays null.
        if (arrowImage == null) {
            try {
                arrowImage = Image.createImage("/res/menu_arrows.png");
            } catch (IOException ignored) {
            }
        }

    }

    public final boolean blocksInput() {
        return true;
    }

    public final boolean handleKey(int keyCode, int gameAction) {
        // Keys are absorbed but ignored during a slide or selection animation, so selectedIndex
        // cannot change mid-animation; returning true also stops InputPump offering the key to
        // later overlays.
        if (this.moving || this.entering || this.leaving) {
            return true;
        }
        switch (gameAction) {
            // UP wraps selectedIndex from 5 to 0 and DOWN wraps it from 0 to 5.
            case Canvas.UP:
                // lastKeyTime starts the 500 ms selection animation, which draw times and ends by
                // clearing moving.
                this.lastKeyTime = System.currentTimeMillis();
                this.movingUp = true;
                this.moving = true;
                // Raising the offset rotates labels up one slot: going from 2 to 3 changes slot 2
                // from PLAY to CODE.
                ++this.selectedIndex;
                if (this.selectedIndex >= this.menuItems.length) {
                    this.selectedIndex = 0;
                }
                break;
            case Canvas.DOWN:
                this.lastKeyTime = System.currentTimeMillis();
                this.movingUp = false;
                this.moving = true;
                --this.selectedIndex;
                if (this.selectedIndex == -1) {
                    this.selectedIndex = this.menuItems.length - 1;
                }
                break;
            // The action depends on which label sits in slot 2.
            case Canvas.FIRE:
                // Slot 2 holds menuItems[(2 + selectedIndex) % 6], so 2 gives PLAY, 4 HOW_TO_PLAY,
                // 5 ABOUT, 1 EXIT, 0 VISIT_WEBSITE and 3 CODE.
                if (this.selectedIndex == 2) {
                    SceneStack.getInstance();
                    SceneStack.push(new PlayState());
                } else if (this.selectedIndex == 4) {
                    GameContext.getInstance().gameCanvas
                            .pushOverlay(new ScrollingTextScreen(new String[]{Strings.get("HOW_TO_PLAY_BODY")}, this, -1));
                } else if (this.selectedIndex == 5) {
                    GameContext.getInstance().gameCanvas
                            .pushOverlay(new ScrollingTextScreen(new String[]{Strings.get("ABOUT_BODY"), Strings.get("ABOUT_URL")}, this, 1));
                } else if (this.selectedIndex == 1) {
                    GameContext.getInstance().midlet.notifyDestroyed();
                } else if (this.selectedIndex == 0) {
                    (new Thread(new SiteOpener())).start();
                } else if (this.selectedIndex == 3) {
                    // hideMenu starts the slide-out and hides the arrows while the code-entry
                    // overlay is pushed on top.
                    this.hideMenu();
                    GameContext.getInstance().gameCanvas
                            .pushOverlay(new SecretCodeScreen(new ByteMatcher(keySequence, this)));
                }
        }
        return true;
    }

    public final void draw(GraphicsWrapper g) {
        if (this.animStartTime == -1L) {
            this.startAnimation();
        }

        // Set on every frame so the repaint loop keeps redrawing while anything animates.
        GameContext.getInstance().repaintLoop.repaintRequested = true;
        long timeSinceKey;
        // After 500 ms without UP or DOWN, moving clears and handleKey accepts keys again;
        // timeSinceKey also serves below as the transition time.
        if ((timeSinceKey = System.currentTimeMillis() - this.lastKeyTime) >= 500L) {
            this.moving = false;
        }

        long elapsed = System.currentTimeMillis() - this.animStartTime;
        // Both slides cover one screen width in 500 ms: at width 240 and 250 ms elapsed, entering
        // gives -240 + 120 = -120.
        double pixelsPerMs = DeviceInfo.screenWidth / 500.0;
        if (this.entering) {
            this.slideOffset = 0 - DeviceInfo.screenWidth + (int) (elapsed * pixelsPerMs);
            // Clamped so the menu stops at offset 0 and entering ends exactly there.
            this.slideOffset = Math.min(this.slideOffset, 0);
            if (this.slideOffset == 0) {
                this.entering = false;
            }
        } else if (this.leaving) {
            this.slideOffset = 0 - (int) (elapsed * pixelsPerMs);
            // Leaving ends once the menu is fully past the left edge, and slideOffset stays at
            // that value.
            if (this.slideOffset < 0 - DeviceInfo.screenWidth) {
                this.leaving = false;
            }
        }
        g.setFont(TextMetrics.smallBold);

        for (int slot = 0; slot < 6; ++slot) {
            long interpolationTime = this.moving ? timeSinceKey : 0L;
            // Precedence makes this (height / 3) << 1, which is 212 for height 320.
            int centerY = DeviceInfo.screenHeight / 3 << 1;
            int itemWidth = DeviceInfo.screenWidth / 10 * 7;
            int screenCenter = DeviceInfo.screenHeight / 2;
            int itemSlot = slot;

            int spacing = screenCenter / 5;

            double transitionProgress;
            // Progress is capped at the per-slot angle step used below, reached after about 236
            // ms; one full step shifts an item by exactly one slot.
            if ((transitionProgress = interpolationTime / 500.0) > 0.47123889803846897) {
                transitionProgress = 0.47123889803846897;
            }

            // Runs from 0 to 100 as progress reaches the cap, and is 0 at rest.
            int alphaPercent = (int) (transitionProgress / 0.47123889803846897 * 100.0);
            boolean topItem = false;
            boolean bottomItem = false;
            String labelText = this.menuItems[(itemSlot + this.selectedIndex) % this.menuItems.length];
            if (this.moving) {
                if (this.movingUp) {
                    int nextItemIndex;
                    // selectedIndex was already raised, so subtracting one shows the label each
                    // slot held before the key. The result is -1 only for slot 0 when
                    // selectedIndex wrapped to 0, and that slot is skipped.
                    if ((nextItemIndex = (itemSlot + this.selectedIndex - 1) % this.menuItems.length) == -1) {
                        continue;
                    }

                    labelText = this.menuItems[nextItemIndex];
                    // Negated so each label moves toward the slot one index lower, e.g. PLAY from
                    // slot 2 toward slot 1; slot 3's label is arriving and slot 2's is leaving.
                    transitionProgress = -transitionProgress;
                    if (itemSlot == 3) {
                        topItem = true;
                    }

                    if (itemSlot == 2) {
                        bottomItem = true;
                    }
                } else {
                    labelText = this.menuItems[(itemSlot + this.selectedIndex) % this.menuItems.length];
                    if (itemSlot == 2) {
                        topItem = true;
                    }

                    if (itemSlot == 3) {
                        bottomItem = true;
                    }

                    // Labels already use the new offset, so each is drawn from one slot earlier
                    // and positive progress carries it into its own slot.
                    --itemSlot;
                }
            } else if (itemSlot == 2) {
                // At rest only slot 2 is highlighted, with alphaPercent 0.
                bottomItem = true;
            }

            // At progress 0 and spacing 32, panel heights for slots 0 to 5 are 18, 28, 32, 28, 18
            // and 4, so slot 2 is largest and slot 5 is too short to draw.
            double sineArgument = itemSlot * 0.47123889803846897 + 0.6283185307179586;
            int horizontalExtent = itemWidth / 2;
            int fixedWidth = (int) (itemWidth * 0.75);
            int highlightWidth = (int) (horizontalExtent * Math.sin(sineArgument + transitionProgress));
            int highlightHeight = (int) (spacing * Math.sin(sineArgument + transitionProgress));
            int itemX = (DeviceInfo.screenWidth - (fixedWidth + highlightWidth)) / 2 + this.slideOffset;
            // Slot 2 is centred on centerY: at height 320, slots 0 to 5 sit at y 148, 180, 212,
            // 244, 276 and 308. progress / step adds up to one extra spacing.
            int itemY =
                    (int) (itemSlot * spacing + transitionProgress / 0.47123889803846897 * spacing) + spacing / 2 + centerY
                            - (int) (2.5 * spacing);
            int panelWidth = fixedWidth + highlightWidth;
            // Panels under 6 px tall are skipped along with their label.
            if (highlightHeight >= 6) {
                if (topItem || bottomItem) {
                    int fillColor;
                    if (bottomItem) {
                        // topItem passes the same colour pair in the opposite order, so the
                        // arriving and leaving labels use mirrored blends.
                        fillColor = ImageUtil.blend(2167824, 15751720, alphaPercent);
                        g.setColor(fillColor);
                    } else if (topItem) {
                        fillColor = ImageUtil.blend(15751720, 2167824, alphaPercent);
                        g.setColor(fillColor);
                    }

                    g.clipRect(itemX, itemY - highlightHeight / 2, panelWidth, highlightHeight);
                    // The whole panel is filled first, then filled again with a second colour
                    // clipped to its upper half, giving a two-tone panel.
                    g.fillRoundRect(itemX, itemY - highlightHeight / 2, panelWidth + 1, highlightHeight);
                    if (bottomItem) {
                        fillColor = ImageUtil.blend(2167824, 15954485, alphaPercent);
                        g.setColor(fillColor);
                    } else if (topItem) {
                        fillColor = ImageUtil.blend(15954485, 2167824, alphaPercent);
                        g.setColor(fillColor);
                    }

                    g.clipRect(itemX, itemY - highlightHeight / 2, panelWidth, highlightHeight / 2);
                    g.fillRoundRect(itemX, itemY - highlightHeight / 2, panelWidth + 1, highlightHeight);
                    g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
                }

                if (bottomItem) {
                    g.setColor(ImageUtil.blend(8209706, 16495706, alphaPercent));
                } else if (topItem) {
                    g.setColor(ImageUtil.blend(16495706, 8209706, alphaPercent));
                } else {
                    g.setColor(8209706);
                }

                g.drawRoundRect(itemX, itemY - highlightHeight / 2, panelWidth, highlightHeight);
                if (bottomItem) {
                    g.setColor(ImageUtil.blend(8089197, 16777215, alphaPercent));
                } else if (topItem) {
                    g.setColor(ImageUtil.blend(16777215, 8089197, alphaPercent));
                } else {
                    g.setColor(5985106);
                }

                // Text appears only when the panel is taller than the font, so shrinking slots
                // lose their label first.
                if (g.getCurrentFont().getHeightWithExtra() < highlightHeight) {
                    g.drawText(labelText, DeviceInfo.screenWidth / 2 + this.slideOffset, itemY + 1, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            if (itemSlot == 2 && !this.entering && !this.leaving && this.showArrows) {
                g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
                // At width 240 the margin is 240 - 213 = 27 and arrowX is 227; arrowY (about two
                // thirds of the height) sits near slot 2's centre.
                int rightMargin = DeviceInfo.screenWidth - (int) (0.89 * DeviceInfo.screenWidth);
                int arrowX = DeviceInfo.screenWidth - rightMargin / 2;
                int arrowY = DeviceInfo.screenHeight / 2 + screenCenter / 3;
                int halfImageWidth = arrowImage.getWidth() / 2;
                int halfImageHeight = arrowImage.getHeight() / 2;
                // Clipping to half the width and drawing shifted left by that half shows only the
                // image's left half.
                g.clipRect(arrowX, arrowY - halfImageHeight, halfImageWidth, halfImageHeight << 1);
                g.drawImage(arrowImage, arrowX - halfImageWidth, arrowY - halfImageHeight, Graphics.TOP | Graphics.LEFT);
                g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
                if (this.moving) {
                    // While moving, the upper or lower half of the image's right half is drawn
                    // over it, matching the last key's direction.
                    if (this.movingUp) {
                        g.clipRect(arrowX, arrowY - halfImageHeight, halfImageWidth, halfImageHeight);
                        g.drawImage(arrowImage, arrowX, arrowY - halfImageHeight, Graphics.TOP | Graphics.LEFT);
                        g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
                    } else {
                        g.clipRect(arrowX, arrowY, halfImageWidth, halfImageHeight);
                        g.drawImage(arrowImage, arrowX, arrowY - halfImageHeight, Graphics.TOP | Graphics.LEFT);
                        g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
                    }
                }
            }
        }

    }
}
