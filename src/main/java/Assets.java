import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What the screens share: the MIDlet, the images, the running game, the menu canvas, the
 * settings, and the drawing of text.
 */
public class Assets {
    static GameMidlet midlet;
    static SheetManager imageBank;
    static Image backgroundImage;
    // The running game, which is also its canvas. Null when no game is running.
    static GameScreen2 currentScreen;
    static SnowWarCanvas snowWarCanvas;

    // The settings. SnowWarCanvas.saveSettings and loadSettings keep them in the record store.
    static boolean soundOn = true;
    static boolean musicOn = true;
    static boolean vibrateOn = true;
    static int speedLevel;

    static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    static int textWidth(String text) {
        return font.stringWidth(text);
    }

    static void drawText(String text, int x, int y, Graphics g) {
        g.setFont(font);
        g.setColor(0);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Centres one line of text on the canvas.
    static void drawCentered(String text, int y, Graphics g, Canvas canvas) {
        drawText(text, (canvas.getWidth() - textWidth(text)) / 2, y, g);
    }

    static void drawLeftSoftKey(String text, int y, Graphics g, Canvas canvas) {
        drawText(text, 2, y, g);
    }

    static void drawRightSoftKey(String text, int y, Graphics g, Canvas canvas) {
        drawText(text, canvas.getWidth() - 2 - textWidth(text), y, g);
    }

    // The "+N" shown where a snowball hit.
    static void drawPopup(String text, int x, int y, Graphics g) {
        drawText(text, x, y, g);
    }

    static void exitGame() {
        SnowWarCanvas.saveSettings();
        midlet.notifyDestroyed();
    }
}
