import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The start: loads the settings, the scores and the images, shows the splash and then the menu.
 */
public class GameMidlet extends MIDlet {

    protected void startApp() {
        // startApp runs again after each pause; everything is set up the first time only.
        if (Assets.midlet != null) {
            return;
        }
        Assets.midlet = this;
        SnowWarCanvas.loadSettings();
        Assets.imageBank = new SheetManager();
        Assets.snowWarCanvas = new SnowWarCanvas();
        // The canvas is the comparator that sorts the stored scores, so it comes first.
        SnowWarCanvas.loadScores();
        // The canvas repaints in showNotify. MicroEmulator repaints there at the size of the
        // screen shown before, and fails when there was none, so a blank form comes first.
        Display.getDisplay(this).setCurrent(new Form(""));
        Display.getDisplay(this).setCurrent(Assets.snowWarCanvas);
        Assets.snowWarCanvas.loadMenu();
        // The splash shows the background for a second, then the menu replaces it.
        Assets.snowWarCanvas.paintScreen();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        SnowWarCanvas.screenState = SnowWarCanvas.SCREEN_MENU;
        Assets.snowWarCanvas.paintScreen();
        if (Assets.musicOn) {
            Assets.snowWarCanvas.startMusic();
        }
    }

    protected void pauseApp() {
        if (Assets.currentScreen != null) {
            Assets.currentScreen.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        SnowWarCanvas.saveSettings();
    }

    // Drops the finished game and shows the menu without the resume entry.
    static void showMenu() {
        Assets.currentScreen = null;
        Assets.snowWarCanvas.loadMenu();
        Display.getDisplay(Assets.midlet).setCurrent(Assets.snowWarCanvas);
    }
}
