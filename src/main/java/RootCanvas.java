/*
 * Draws every screen outside the game itself: splash, menu, about, score table, options and paged
 * text. It also owns the looping MIDI player. Which screen is shown, and the lists it draws, come
 * from static fields of SnowWarCanvas, so loadMenu and layoutPageText must fill menuItems, the
 * cursor sprite and pageLines before drawScreen reaches the matching state. Key presses become
 * seven boolean flags passed to Assets.snowWarCanvas.handleKeys, which changes the state and calls
 * paintScreen. selectPrevious, selectNext and activateItem work the three rows of the options
 * screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class RootCanvas extends GameCanvas {
    /**
     * Widest menu entry in pixels, used to centre the menu block. loadMenu only ever raises it, so
     * it keeps the largest width seen across calls.
     */
    int menuWidth;
    /**
     * Created once in loadMenu and shared by the menu and options screens, so loadMenu must run
     * before either is drawn.
     */
    Sprite cursor;

    /**
     * Stays null if creating the player failed; startMusic and stopMusic check for that.
     */
    Player musicPlayer;


    public void showNotify() {
    }

    public RootCanvas() {
        // Passing false keeps key events flowing, so keyPressed below is called for every key.
        super(false);
        setFullScreenMode(true);
        try {
            // Any failure while loading or preparing the MIDI resource is swallowed, leaving the
            // game silent rather than failing to start.
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/m.mid"), "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            // A loop count of -1 makes the player repeat the tune without end once started.
            musicPlayer.setLoopCount(-1);
        } catch (Exception e) {
        }
    }

    public void loadMenu() {
        // Both the background and the cursor are loaded lazily and only once, so loadMenu can be
        // called again to rebuild the entry list cheaply.
        if (Assets.backgroundImage == null) {
            try {
                Assets.backgroundImage = Image.createImage("/mb.png");
            } catch (Exception e) {
            }
        }
        if (Assets.currentScreen == null) {
            // Each entry is an index into Strings.texts and is also the action code that
            // handleKeys matches on.
            SnowWarCanvas.menuItems = new int[5];
            SnowWarCanvas.menuItems[0] = 0;
            SnowWarCanvas.menuItems[1] = 1;
            SnowWarCanvas.menuItems[2] = 2;
            SnowWarCanvas.menuItems[3] = 3;
            SnowWarCanvas.menuItems[4] = 4;
        } else {
            // a game is running, so the menu starts with the resume entry
            SnowWarCanvas.menuItems = new int[6];
            // Code 20 is the entry that handleKeys answers by showing Assets.currentScreen again.
            SnowWarCanvas.menuItems[0] = 20;
            SnowWarCanvas.menuItems[1] = 0;
            SnowWarCanvas.menuItems[2] = 1;
            SnowWarCanvas.menuItems[3] = 2;
            SnowWarCanvas.menuItems[4] = 3;
            SnowWarCanvas.menuItems[5] = 4;
        }
        for (int i = 0; i < SnowWarCanvas.menuItems.length; i++) {
            // Example: entries 40, 55 and 48 pixels wide leave menuWidth at 55, unless an earlier
            // call already set it higher.
            int width = Assets.textWidth(Strings.texts[SnowWarCanvas.menuItems[i]]);
            if (menuWidth < width) {
                menuWidth = width;
            }
        }
        if (cursor == null) {
            // The sprite's frames are square, each as wide as the image is tall, so a strip image
            // is cut into equal frames.
            cursor = new Sprite(Assets.imageBank.getImage(13),
                    Assets.imageBank.getImage(13).getHeight(),
                    Assets.imageBank.getImage(13).getHeight());
        }
    }

    public void layoutPageText() {
        // Wraps text 23 to the screen width less a 6-pixel margin, one 13-pixel row per line.
        SnowWarCanvas.pageLines = SnowWarCanvas.wrapText(Strings.texts[23], getWidth() - 6);
        // One 13-pixel row is held back for the soft-key bar. Example: height 208 gives 195 / 13 =
        // 15 lines per page.
        int linesPerPage = (getHeight() - 13) / 13;
        // Division rounded up: 32 lines at 15 per page gives 2 full pages plus a remainder, so
        // pageCount becomes 3.
        SnowWarCanvas.pageCount = SnowWarCanvas.pageLines.size() / linesPerPage;
        if (SnowWarCanvas.pageLines.size() % linesPerPage != 0) {
            SnowWarCanvas.pageCount++;
        }

    }

    // Draw the screen
    public void paintScreen() {
        // GameCanvas drawing goes to an off-screen buffer; flushGraphics copies it to the display
        // in one step.
        Graphics g = getGraphics();
        drawScreen(g);
        flushGraphics();
    }

    public void drawScreen(Graphics g) {
        System.out.println("height=" + getHeight());
        int height;
        int startHeight;
        int x;
        switch (SnowWarCanvas.screenState) {
            case SnowWarCanvas.SCREEN_SPLASH:
                if (Assets.backgroundImage != null) {
                    g.drawImage(Assets.backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            case SnowWarCanvas.SCREEN_MENU:
                drawFrame(g, true);
                // Half the block height. Example: 6 entries give 39, so the block starts 39 pixels
                // above the vertical centre.
                height = (SnowWarCanvas.menuItems.length * 13) / 2;
                startHeight = getHeight() / 2 - height;
                // Left-aligns every entry at the same x so the block of the widest entry is
                // centred.
                x = getWidth() / 2 - menuWidth / 2;
                for (int i = 0; i < SnowWarCanvas.menuItems.length; i++) {
                    Assets.drawText(Strings.texts[SnowWarCanvas.menuItems[i]], x, startHeight + (i * 13), g);
                }
                cursor.setFrame(1);
                // The 6 is about half a 13-pixel row, so the sprite's middle sits on the middle of
                // the selected row, 3 pixels left of the text.
                cursor.setPosition(x - cursor.getWidth() - 3, startHeight + (SnowWarCanvas.menuIndex * 13) + (6 - cursor.getHeight() / 2));
                cursor.paint(g);
                Assets.drawLeftSoftKey(Strings.texts[10], getHeight() - 13, g, this);
                Assets.drawRightSoftKey(Strings.texts[4], getHeight() - 13, g, this);
                break;

            case SnowWarCanvas.SCREEN_ABOUT:
                drawFrame(g, false);
                g.drawImage(Assets.imageBank.getImage(22), getWidth() / 2, getHeight() / 2 - 13, Graphics.VCENTER | Graphics.HCENTER);
                Assets.drawCentered(SnowWarCanvas.COPYRIGHT_TEXT, getHeight() / 2 + Assets.imageBank.getImage(22).getHeight() / 2 - 13, g, this);
                Assets.drawCentered(SnowWarCanvas.WEBSITE_TEXT, getHeight() / 2 + Assets.imageBank.getImage(22).getHeight() / 2, g, this);
                Assets.drawLeftSoftKey(Strings.texts[9], getHeight() - 13, g, this);
                break;
            case SnowWarCanvas.SCREEN_SCORES:
            case SnowWarCanvas.SCREEN_SENDING:
                // Two extra rows hold the title and a blank line, so entry i is drawn on row 2 +
                // i.
                height = ((SnowWarCanvas.scores.size() + 2) * 13) / 2;
                startHeight = getHeight() / 2 - height;
                x = 0;
                if (Assets.backgroundImage != null) {
                    // With a background, the columns line up with its left edge; otherwise they
                    // start at the screen edge.
                    x = getWidth() / 2 - Assets.backgroundImage.getWidth() / 2;
                }

                drawFrame(g, true);
                Assets.drawText(Strings.texts[2] + ":", x + 4, startHeight, g);
                for (int i = 0; i < SnowWarCanvas.scores.size(); i++) {
                    Assets.drawText(((ScoreEntry) SnowWarCanvas.scores.elementAt(i)).name,
                            x + 4, startHeight + (2 + i) * 13, g);
                    // The score is right-aligned: its x is the screen width minus the left inset
                    // and the text width, mirroring the name's left inset.
                    Assets.drawText(String.valueOf(((ScoreEntry) SnowWarCanvas.scores.elementAt(i)).score),
                            getWidth() - (x + 4 + Assets.textWidth(String.valueOf(((ScoreEntry) SnowWarCanvas.scores.elementAt(i)).score))),
                            startHeight + (2 + i) * 13, g);
                }
                // While sending, the soft keys are replaced by a centred status text, and the
                // state is reset by the sending thread when it finishes.
                if (SnowWarCanvas.screenState == SnowWarCanvas.SCREEN_SENDING) {
                    Assets.drawCentered(Strings.texts[SnowWarCanvas.ITEM_SENDING], getHeight() - 13, g, this);
                } else {
                    Assets.drawLeftSoftKey(Strings.texts[9], getHeight() - 13, g, this);
                    Assets.drawRightSoftKey(Strings.texts[11], getHeight() - 13, g, this);
                }
                break;
            case SnowWarCanvas.SCREEN_OPTIONS:
                // Six 13-pixel rows (78 pixels) centred vertically: title, blank line, then the
                // three options on rows 2 to 4.
                height = 78 / 2;
                startHeight = getHeight() / 2 - height;
                x = 0;
                if (Assets.backgroundImage != null) {
                    x = getWidth() / 2 - Assets.backgroundImage.getWidth() / 2;
                }

                drawFrame(g, true);
                Assets.drawText(Strings.texts[1] + ":", x + 4, startHeight, g);
                cursor.setFrame(1);
                // menuSelection 0 to 2 maps to rows 2 to 4, matching the three rows that
                // activateItem toggles.
                cursor.setPosition(x + 1, startHeight + (2 + SnowWarCanvas.menuSelection) * 13 + (6 - cursor.getHeight() / 2));
                cursor.paint(g);
                Assets.drawText(Strings.texts[12], x + 15, startHeight + 13 + 13, g);
                // The value is shown as a bracketed marker, right-aligned the same way as the
                // scores.
                Assets.drawText("<" + (Assets.soundOn ? "+" : " ") + ">",
                        getWidth() - (x + 4 + Assets.textWidth("<" + (Assets.soundOn ? "+" : " ") + ">")),
                        startHeight + 13 + 13, g);
                Assets.drawText(Strings.texts[13], x + 15, startHeight + (13 * 2) + 13, g);
                Assets.drawText("<" + (Assets.musicOn ? "+" : " ") + ">",
                        getWidth() - (x + 4 + Assets.textWidth("<" + (Assets.musicOn ? "+" : " ") + ">")),
                        startHeight + (13 * 2) + 13, g);
                Assets.drawText(Strings.texts[14], x + 15, startHeight + (13 * 3) + 13, g);
                // speedLevel runs 0 to 2 (activateItem wraps it), so this picks texts 15 to 17.
                Assets.drawText("<" + (Strings.texts[15 + Assets.speedLevel]) + ">",
                        getWidth() - (x + 4 + Assets.textWidth("<" + (Strings.texts[15 + Assets.speedLevel]) + ">")),
                        startHeight + (13 * 3) + 13, g);

                Assets.drawLeftSoftKey(Strings.texts[9], getHeight() - 13, g, this);
                Assets.drawRightSoftKey(Strings.texts[10], getHeight() - 13, g, this);
                break;
            case SnowWarCanvas.SCREEN_PAGES:
                // Must match the value used in layoutPageText, or pages would skip or repeat
                // lines.
                int linesPerPage = (getHeight() - 13) / 13;
                drawFrame(g, false);
                for (int i = 0; i < linesPerPage; i++) {
                    // The bound check leaves the rest of the last page empty when it has fewer
                    // lines.
                    if (SnowWarCanvas.pageIndex * linesPerPage + i < SnowWarCanvas.pageLines.size()) {
                        Assets.drawCentered((String) SnowWarCanvas.pageLines.elementAt(SnowWarCanvas.pageIndex * linesPerPage + i), i * 13, g, this);
                    }
                }
                Assets.drawLeftSoftKey(Strings.texts[SnowWarCanvas.ITEM_NEXT_PAGE], getHeight() - 13, g, this);
                Assets.drawCentered((SnowWarCanvas.pageIndex + 1) + "/" + SnowWarCanvas.pageCount, getHeight() - 13, g, this);
                Assets.drawRightSoftKey(Strings.texts[25], getHeight() - 13, g, this);
                break;
        }
    }

    private void drawFrame(Graphics g, boolean drawIcon) {
        // Without a background the icon sits 5 pixels from the top; with one, 5 pixels below its
        // top edge.
        int y = 0;
        g.setColor(0);
        // Clears to black first, so areas outside a smaller background are not left from the
        // previous frame.
        g.fillRect(0, 0, getWidth(), getHeight());
        if (Assets.backgroundImage != null) {
            g.drawImage(Assets.backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            y = getHeight() / 2 - Assets.backgroundImage.getHeight() / 2 + 5;
        } else {
            y += 5;
        }
        if (drawIcon) {
            g.drawImage(Assets.imageBank.getImage(20), getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // Key handler
    protected void keyPressed(int keyCode) {
        // 9999 matches none of the Canvas game actions, so codes 21 and 22 set only the back and
        // forward flags.
        int gameAction = 9999;
        if (Math.abs(keyCode) != 21 && Math.abs(keyCode) != 22) {
            gameAction = getGameAction(keyCode);
        }
        // Digits 5, 4, 2, 6 and 8 act the same as the matching game actions, so both keypads and
        // direction keys work.
        Assets.snowWarCanvas.handleKeys(
                keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE,
                Math.abs(keyCode) == 21,
                Math.abs(keyCode) == 22,
                keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT,
                keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP,
                keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT,
                keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN);
    }

    public void selectPrevious() {
        // Wraps around the three option rows: from 0 it goes to 2.
        SnowWarCanvas.menuSelection--;
        if (SnowWarCanvas.menuSelection < 0) {
            SnowWarCanvas.menuSelection = 2;
        }
    }


    public void selectNext() {
        // Wraps from the last of the three option rows back to 0.
        SnowWarCanvas.menuSelection++;
        if (SnowWarCanvas.menuSelection >= 3) {
            SnowWarCanvas.menuSelection = 0;
        }
    }

    public void activateItem() {
        switch (SnowWarCanvas.menuSelection) {
            case 0:
                // Row 0 only flips the flag; row 1 also starts or stops the player at once so the
                // change is heard straight away.
                Assets.soundOn = !Assets.soundOn;
                break;
            case 1:
                Assets.musicOn = !Assets.musicOn;
                if (Assets.musicOn) {
                    startMusic();
                } else {
                    stopMusic();
                }
                break;
            case 2:
                // Cycles 0, 1, 2, 0. handleKeys compares this value with the running game's level
                // when leaving the options screen.
                Assets.speedLevel++;
                if (Assets.speedLevel >= 3) {
                    Assets.speedLevel = 0;
                }
                break;
        }
    }

    public void stopMusic() {
        try {
            if (musicPlayer != null) {
                // Exceptions from the player are swallowed so a failing audio device never
                // interrupts the menu.
                musicPlayer.stop();
            }
        } catch (Exception e) {
        }
    }

    public void startMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.start();
            }
        } catch (Exception e) {
        }
    }

}
