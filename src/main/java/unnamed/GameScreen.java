/*
 * Pause menu shown as an overlay on the game canvas, with four stacked entries drawn as
 * three-slice buttons. Building it pauses the game timer, and every FIRE choice resumes the timer
 * before either removing the overlay (resume, briefing, restart) or popping the scene stack
 * (exit). The slice images load once in a static initializer and are shared by all instances; draw
 * centres the button column on the screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
    private GameLoop game;
    /**
     * Order must match the FIRE switch: index 0 resumes, 1 shows the briefing, 2 restarts, 3
     * exits.
     */
    private String[] labels = {Strings.get("RESUME"), Strings.get("YOUR_MISSION"), Strings.get("START_AGAIN"), Strings.get("EXIT")};
    private int selectedIndex = 0;
    /**
     * Slot 0 is the top slice, MIDDLE the stretchable centre, BOTTOM the lower slice.
     */
    private static Image[] selectedImages = new Image[3];
    private static Image[] normalImages = new Image[3];
    private static int MIDDLE = 1;
    private static int BOTTOM = 2;

    public GameScreen(GameLoop game) {
        this.game = game;
        // The timer is paused at construction, so an instance built but never shown leaves the
        // game paused.
        GameLoop.pauseTimer();
    }

    public final boolean blocksInput() {
        return true;
    }

    /**
     * Selection stops at the ends rather than wrapping.
     * Returning true consumes every key, including unhandled ones.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        if (gameAction == Canvas.UP && this.selectedIndex > 0) {
            --this.selectedIndex;
        } else if (gameAction == Canvas.DOWN && this.selectedIndex < this.labels.length - 1) {
            ++this.selectedIndex;
        } else if (gameAction == Canvas.FIRE) {
            // Only the exit choice leaves the overlay in place, since popping the scene stack and
            // showing the new top replaces the game instead.
            switch (this.selectedIndex) {
                case 0: {
                    GameLoop.resumeTimer();
                    GameContext.getInstance().gameCanvas.removeOverlay(this);
                    break;
                }
                case 1: {
                    GameLoop.resumeTimer();
                    Level.showBriefing(this.game);
                    GameContext.getInstance().gameCanvas.removeOverlay(this);
                    break;
                }
                case 2: {
                    GameLoop.resumeTimer();
                    this.game.level.reset();
                    GameContext.getInstance().gameCanvas.removeOverlay(this);
                    break;
                }
                case 3: {
                    GameLoop.resumeTimer();
                    SceneStack.getInstance().pop();
                    SceneStack.getInstance().showTop();
                    break;
                }
            }
        }
        return true;
    }

    static {
        // An exception stops loading at that image, leaving it and any later slots null.
        try {
            GameScreen.normalImages[0] = Image.createImage("/res/menu_in_game_button_top.png");
            GameScreen.normalImages[MIDDLE] = Image.createImage("/res/menu_in_game_button_middle.png");
            GameScreen.normalImages[BOTTOM] = Image.createImage("/res/menu_in_game_button_bottom.png");
            GameScreen.selectedImages[0] = Image.createImage("/res/menu_in_game_button_top_selected.png");
            GameScreen.selectedImages[MIDDLE] = Image.createImage("/res/menu_in_game_button_middle_selected.png");
            GameScreen.selectedImages[BOTTOM] = Image.createImage("/res/menu_in_game_button_bottom_selected.png");
        }
        catch (Exception ignore) {
        }
    }

    /**
     * Sizes come from the normal images only. Example: lineHeight 20 with 6-pixel top and bottom
     * slices gives buttonHeight 32, spacing 10, rowStep 42 and totalHeight 168; on a 320-pixel
     * screen top is (320 - 168) / 2 = 76, and since totalHeight includes a trailing spacing, the
     * column sits half a spacing above true centre.
     */
    public final void draw(GraphicsWrapper g) {
        Image[] imageArr = normalImages;
        int lineHeight = g.getCurrentFont().getHeightWithExtra();
        int spacing = lineHeight / 2;
        int buttonWidth = imageArr[0].getWidth();
        int buttonHeight = lineHeight + imageArr[0].getHeight() + imageArr[BOTTOM].getHeight();
        int left = (DeviceInfo.screenWidth - buttonWidth) / 2;
        int totalHeight = this.labels.length * (buttonHeight + spacing);
        int top = (DeviceInfo.screenHeight - totalHeight) / 2;
        int rowStep = buttonHeight + spacing;

        int index = 0;
        while (index < this.labels.length) {
            if (index == this.selectedIndex) {
                imageArr = selectedImages;
            } else {
                imageArr = normalImages;
            }
            g.drawImage(imageArr[0], left, top + rowStep * index, Graphics.TOP | Graphics.LEFT);
            // The clip confines the middle slice to one text line so a taller middle image cannot
            // spill over the bottom slice.
            g.clipRect(left, top + rowStep * index + imageArr[0].getHeight(), DeviceInfo.screenWidth, lineHeight);
            g.drawImage(imageArr[MIDDLE], left, top + rowStep * index + imageArr[0].getHeight(), Graphics.TOP | Graphics.LEFT);
            // Text is centred on the whole button, which matches the middle slice only when the
            // top and bottom slices have equal height.
            g.drawText(this.labels[index], left + buttonWidth / 2, top + rowStep * index + buttonHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            // Restores a full-screen clip before the bottom slice and before the next row.
            g.clipRect(0, 0, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
            g.drawImage(imageArr[BOTTOM], left, top + rowStep * index + imageArr[0].getHeight() + lineHeight, Graphics.TOP | Graphics.LEFT);
            ++index;
        }
    }
}
