/*
 * Draws the game onto a full-screen MIDP GameCanvas and turns key events into flags for the active
 * screen. render picks what to draw from GameScreen2.state. drawScene paints a cached background
 * image, then item and actor sprites, life icons and any popup, and timer, selection markers or
 * score text are added on top before flushGraphics shows the frame. Each game entity keeps its own
 * lcdui Sprite in userData, made by initSprite and re-framed and moved by addLayer on every draw.
 * The backgroundDirty and labelDirty flags, shared by render, drawScene and drawTimer, decide when
 * the cached background image is rebuilt.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen extends GameCanvas {

    final static String platform = "motorola";
    final static long frameDelay = 33;
    /**
     * Size of the off-screen background image, and drawScene clears exactly this area to white
     * before painting the background group into it.
     */
    final static int screenWidth = 176;
    final static int screenHeight = 204;
    final static int[][] kindGrid = {
        new int[]{9, 9, 9, 9, 9, 9, 9, 9, 5, 9, 9, 9, 13},
        new int[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 13, 9, 9, 9},
        new int[]{5, 7, 9, 14, 8, 4, 8, 4, 10, 4, 4, 6, 8},
        new int[]{6, 9, 8, 9, 6, 9, 9, 9, 9, 9, 9, 9, 9}
    };
    final static int gridColumns = 13;
    final static int none = 0;
    final static int playerKind = 1;
    final static int enemyKind = 2;
    final static int snowballKind = 3;
    final static int kindFour = 4;
    final static int kindFive = 5;
    final static int kindSix = 6;
    final static int kindSeven = 7;
    final static int kindEight = 8;
    final static int kindNine = 9;
    final static int kindTen = 10;
    final static int kindEleven = 11;
    final static int kindTwelve = 12;
    final static int kindThirteen = 13;
    final static int kindFourteen = 14;
    final static int leftMarkerKind = 15;
    final static int rightMarkerKind = 16;
    final static int kindSeventeen = 17;
    final static int kindEighteen = 18;
    final static int kindNineteen = 19;
    final static int kindTwenty = 20;
    final static int lifeIconKind = 21;
    final static int kindTwentyTwo = 22;
    final static int kindTwentyThree = 23;
    final static int kindTwentyFour = 24;
    final static int kindTwentyFive = 15;
    final static int kindTwentyNine = 29;
    Sprite leftMarker, rightMarker, lifeIcon;
    /**
     * Each steps table has a flags table of the same length, 28 entries for the long pair and 24
     * for the short pair, so entries line up one to one by index.
     */
    final static int[] longSteps = {
        6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 3, 3, 3, 2, 2, 2
    };
    final static int[] longFlags = {
        0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0
    };
    final static int[] shortSteps = {
        6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 3, 3, 2, 2
    };
    final static int[] shortFlags = {
        1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1
    };
    Image backgroundImage;
    Sprite backgroundSprite;
    /**
     * When true, the next drawScene repaints the background group into backgroundImage and wraps
     * it in a new backgroundSprite; otherwise the previous sprite is reused unchanged.
     */
    boolean backgroundDirty;
    /**
     * When true, drawTimer writes its label into backgroundImage itself rather than onto the
     * screen, once, and then clears the flag.
     */
    boolean labelDirty;

    public GameScreen() {
        // Passing false keeps key events flowing to keyPressed and keyReleased; Assets.imageBank
        // must already hold the marker and life images.
        super(false);
        setFullScreenMode(true);
        leftMarker = new Sprite(Assets.imageBank.getImage(leftMarkerKind));
        rightMarker = new Sprite(Assets.imageBank.getImage(rightMarkerKind));
        lifeIcon = new Sprite(Assets.imageBank.getImage(lifeIconKind));
        backgroundImage = Image.createImage(screenWidth, screenHeight);
        backgroundDirty = true;
        labelDirty = true;
    }

    public void showNotify() {
    }

    /**
     * Only states 1 and 2 pause the active screen when the canvas is hidden; other states are left
     * as they are.
     */
    public void hideNotify() {
        if (GameScreen2.state == 2 || GameScreen2.state == 1) {
            Assets.currentScreen.pause();
        }
    }

    /**
     * Draws one frame into the GameCanvas buffer, and flushGraphics at the end is what makes it
     * visible.
     */
    public void render() {
        Graphics graphics = getGraphics();
        switch (GameScreen2.state) {
            case 1:
                drawScene(graphics);
                drawTimer(graphics);
                drawSelection(graphics);
                break;
            case 2:
                // Marking both flags forces drawScene to rebuild the background at once, wiping
                // the label from the cached image, and leaves labelDirty set so drawTimer writes
                // it again later.
                if (!labelDirty) {
                    labelDirty = true;
                    backgroundDirty = true;
                }
                drawScene(graphics);
                break;
            case 3:
                drawScene(graphics);
                drawScores(graphics);
                break;
            case 4:
                drawScene(graphics);
                // A timer of -1 means state 4 shows only the scene and the centered text, without
                // timer or selection.
                if (GameScreen2.timer != -1) {
                    drawTimer(graphics);
                    drawSelection(graphics);
                }
                Assets.drawCentered(Strings.texts[19], getHeight() / 2, graphics, this);
                break;
            case 5:
            case 6:
                drawScene(graphics);

                drawScores(graphics);
                if (GameScreen2.state == 6) {

                    // These two lines sit at the bottom, 13 pixels apart, measured from the canvas
                    // height rather than from GameScreen2.screen.height.
                    Assets.drawCentered(Strings.texts[28], getHeight() - 26, graphics, this);
                    Assets.drawCentered(Strings.texts[29] + "!", getHeight() - 13, graphics, this);
                    Assets.drawCentered(Strings.texts[26] + "!", GameScreen2.screen.height / 2 - 32, graphics, this);
                }
                // Lines are stacked 13 pixels apart around the score pair: with a height of 204
                // the rows are at 70, 83, 96 and 108.
                Assets.drawCentered(Strings.texts[21] + "!", GameScreen2.screen.height / 2 - 19, graphics, this);
                break;
        }
        flushGraphics();
    }

    /**
     * LayerManager.insert at index 0 puts each new layer on top, so the background is lowest,
     * items lie above it, actors above items, and within a group later sprites cover earlier ones.
     */
    private void drawScene(Graphics graphics) {
        // The static background layer is rendered once into an image and reused until marked dirty
        if (backgroundDirty) {
            backgroundSprite = null;
            Graphics backgroundGraphics = backgroundImage.getGraphics();
            backgroundGraphics.setColor(255, 255, 255);
            backgroundGraphics.fillRect(0, 0, screenWidth, screenHeight);
            LayerManager layermanager = new LayerManager();
            for (int j1 = 0; j1 < GameScreen2.backgroundGroup.sprites.length; j1++) {
                addLayer(layermanager, GameScreen2.backgroundGroup.sprites[j1]);
            }

            layermanager.paint(backgroundGraphics, 0, 0);
            backgroundSprite = new Sprite(backgroundImage);
            backgroundDirty = false;
        }
        // A fresh LayerManager each frame means no layer from an earlier frame is painted again.
        LayerManager layermanager1 = new LayerManager();
        layermanager1.insert(backgroundSprite, 0);
        for (int k1 = 0; k1 < GameScreen2.itemGroup.sprites.length; k1++) {
            addLayer(layermanager1, GameScreen2.itemGroup.sprites[k1]);
        }

        for (int l1 = 0; l1 < GameScreen2.actorGroup.sprites.length; l1++) {
            addLayer(layermanager1, GameScreen2.actorGroup.sprites[l1]);

        }

        layermanager1.paint(graphics, 0, 0);
        // Icons run from x = 1 and y = 1, one icon width apart: with a 10-pixel icon, three lives
        // sit at x 1, 11 and 21; zero or fewer lives draw none.
        for (int i1 = 0; i1 < GameScreen2.lives; i1++) {
            lifeIcon.setPosition(1 + i1 * lifeIcon.getWidth(), 1);
            lifeIcon.paint(graphics);
        }

        if (GameScreen2.popupText != null) {
            Assets.drawPopup(GameScreen2.popupText, GameScreen2.popupX, GameScreen2.popupY, graphics);
        }
    }
    /**
     * Markers sit 5 pixels above the selection frame: the left one ends 5 pixels left of it and
     * the right one starts 2 pixels past its right edge. The selected entity is then drawn again
     * as a new Sprite so it shows above the markers.
     */
    private void drawSelection(Graphics graphics) {
        if (GameScreen2.selectedEntity != null) {
            leftMarker.setPosition((GameScreen2.selectionFrame.bounds.x - 5) - leftMarker.getWidth(), GameScreen2.selectionFrame.bounds.y - 5);
            leftMarker.paint(graphics);
            rightMarker.setPosition(GameScreen2.selectionFrame.bounds.right() + 2, GameScreen2.selectionFrame.bounds.y - 5);
            rightMarker.paint(graphics);
            Sprite sprite = new Sprite(GameScreen2.selectedEntity.sheet.image, GameScreen2.selectedEntity.bounds.width, GameScreen2.selectedEntity.bounds.height);
            sprite.setPosition(GameScreen2.selectedEntity.bounds.x, GameScreen2.selectedEntity.bounds.y);
            sprite.setFrame(GameScreen2.selectedEntity.frame);
            sprite.paint(graphics);
        }
    }

    /**
     * Integer division truncates toward zero, so 2999 ms left shows 2 and 1500 ms past the end
     * time shows -1; the level is shown 1-based.
     */
    private void drawTimer(Graphics graphics) {
        if (labelDirty) {
            Assets.drawCentered(Strings.texts[5], 5, backgroundImage.getGraphics(), this);
            labelDirty = false;
        }
        int seconds;
        // While playing the timer holds an end time, otherwise the remaining milliseconds
        if (GameScreen2.state == 1) {
            seconds = (int) ((GameScreen2.timer - System.currentTimeMillis()) / 1000L);
        } else {
            seconds = (int) (GameScreen2.timer / 1000L);
        }
        Assets.drawCentered(String.valueOf(seconds), 15, graphics, this);
        Assets.drawCentered(Strings.texts[6] + ": " + (GameScreen2.level + 1), 30, graphics, this);
    }

    private void drawScores(Graphics graphics) {
        Assets.drawCentered(Strings.texts[7] + ": " + GameScreen2.score, GameScreen2.screen.height / 2 - 6, graphics, this);
        Assets.drawCentered(Strings.texts[8] + ": " + GameScreen2.highScore, GameScreen2.screen.height / 2 + 6, graphics, this);
    }

    /**
     * The entity's userData must hold the Sprite set by initSprite; its frame and position are
     * copied from the entity on every call before it is inserted.
     */
    private void addLayer(LayerManager layermanager, SpriteLayer.Sprite entity) {
        Sprite sprite = (Sprite) entity.userData;
        sprite.setFrame(entity.frame);
        sprite.setPosition(entity.bounds.x, entity.bounds.y);
        layermanager.insert(sprite, 0);
    }

    protected void keyPressed(int keyCode) {
        // 9999 matches no game action, so codes whose absolute value is 21 or 22 count only as
        // their own two flags and never as a direction or fire.
        int action = 9999;
        if (Math.abs(keyCode) != 21 && Math.abs(keyCode) != 22) {
            action = getGameAction(keyCode);
        }
        // Flags go in the order fire, code 21, code 22, left, up, right, down, and the keys 5, 4,
        // 2, 6 and 8 act like fire and the four directions.
        Assets.currentScreen.keysPressed(keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE, Math.abs(keyCode) == 21, Math.abs(keyCode) == 22, keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT, keyCode == Canvas.KEY_NUM2 || action == Canvas.UP, keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT, keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN);
    }

    protected void keyReleased(int keyCode) {
        int action = 9999;
        if (Math.abs(keyCode) != 21 && Math.abs(keyCode) != 22) {
            action = getGameAction(keyCode);
        }
        // A release is dropped while no current screen is set.
        if (Assets.currentScreen != null) {
            Assets.currentScreen.keysReleased(keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE, Math.abs(keyCode) == 21, Math.abs(keyCode) == 22, keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT, keyCode == Canvas.KEY_NUM2 || action == Canvas.UP, keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT, keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN);
        }
    }

    /**
     * A non-animated entity uses the whole sheet as one frame. An animated one cuts the sheet into
     * frames of its bounds size, so the sheet's width and height must be multiples of those for
     * the Sprite constructor to accept it.
     */
    public static void initSprite(SpriteLayer.Sprite entity) {
        Sprite sprite;
        if (!entity.animated) {
            sprite = new Sprite(entity.sheet.image);
        } else {
            sprite = new Sprite(entity.sheet.image, entity.bounds.width, entity.bounds.height);
        }
        entity.userData = sprite;
    }

    public void vibrate() {
        // Any exception from the 250 ms vibration is swallowed, so the caller carries on as if it
        // had worked.
        try {
            Display.getDisplay(Assets.midlet).vibrate(250);
        } catch (Exception e) {
        }
    }

}
