import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: starts the MIDlet in MicroEmulator's Headless mode, once for each test JVM, and
 * presses keys on its canvases as the handset does.
 */
class Phone {
    static final int FIRE = 53;
    static final int LEFT = 52;
    static final int UP = 50;
    static final int RIGHT = 54;
    static final int DOWN = 56;
    // The soft keys of this handset.
    static final int BACK = -21;
    static final int FORWARD = -22;

    static void start() {
        if (Assets.midlet == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
        }
    }

    static void menuKeys(int... keys) {
        for (int key : keys) {
            Assets.snowWarCanvas.keyPressed(key);
        }
    }

    static void gameKey(int key) {
        GameScreen2 game = Assets.currentScreen;
        game.keyPressed(key);
        game.keyReleased(key);
    }

    static Displayable shown() {
        return Display.getDisplay(Assets.midlet).getCurrent();
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out, showing " + shown(), System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // Starts a game from the menu as a player does: New game, then fire on the help pages.
    static GameScreen2 newGame() {
        start();
        // The game before, if any, is dropped as paused: hiding it then pauses nothing.
        GameScreen2.state = 4;
        GameMidlet.showMenu();
        waitUntil(() -> shown() == Assets.snowWarCanvas);
        SnowWarCanvas.screenState = SnowWarCanvas.SCREEN_MENU;
        SnowWarCanvas.menuIndex = 0;
        menuKeys(FIRE, FIRE);
        waitUntil(() -> shown() == Assets.currentScreen);
        return Assets.currentScreen;
    }

    // Ends the game's own frame thread, so that the test applies the rules frame by frame.
    static GameScreen2 holdFrames(GameScreen2 game) {
        Assets.currentScreen = null;
        sleep(200);
        Assets.currentScreen = game;
        return game;
    }

    // Applies the rules frame by frame until the state is no longer the given one.
    static void framesWhile(GameScreen2 game, int state) {
        for (int i = 0; i < 100 && GameScreen2.state == state; i++) {
            game.update();
        }
    }
}
