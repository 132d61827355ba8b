/*
 * Drives the menu screens of SnowWarCanvas through Phone.menuKeys and checks screenState and
 * related static fields after each key. Each test starts from the menu with no game running and
 * the cursor on the first item, so the key sequences depend on the fixed item order {0, 1, 2, 3,
 * 4}. Other tests call drawScreen, wrapText and loadMenu directly to check drawing, text wrapping
 * and the resume item.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class ScreensTest {

    @Before
    public void showMenu() {
        Phone.start();
        // Clearing the running game before loadMenu keeps the resume item out, so index 0 is the
        // first regular item.
        Assets.currentScreen = null;
        Assets.snowWarCanvas.loadMenu();
        SnowWarCanvas.screenState = SnowWarCanvas.SCREEN_MENU;
        SnowWarCanvas.menuIndex = 0;
    }

    @Test
    public void helpPagesTurnAndFireStartsAGame() {
        // FIRE on the first item opens the pages screen before any game starts.
        Phone.menuKeys(Phone.FIRE);
        assertEquals(SnowWarCanvas.SCREEN_PAGES, SnowWarCanvas.screenState);
        assertTrue(SnowWarCanvas.pageCount > 1);
        assertEquals(0, SnowWarCanvas.pageIndex);
        Phone.menuKeys(Phone.DOWN);
        assertEquals(1, SnowWarCanvas.pageIndex);
        // From page 1, two UP presses go to 0 and then wrap to the last page.
        Phone.menuKeys(Phone.UP, Phone.UP);
        assertEquals(SnowWarCanvas.pageCount - 1, SnowWarCanvas.pageIndex);
        Phone.menuKeys(Phone.BACK);
        assertEquals(0, SnowWarCanvas.pageIndex);

        // FORWARD on the pages creates the game screen, already in state 1; a BACK game key then
        // returns to the canvas.
        Phone.menuKeys(Phone.FORWARD);
        assertNotNull(Assets.currentScreen);
        assertEquals(1, GameScreen2.state);
        Phone.waitUntil(() -> Phone.shown() == Assets.currentScreen);
        Phone.gameKey(Phone.BACK);
        Phone.waitUntil(() -> Phone.shown() == Assets.snowWarCanvas);
    }

    @Test
    public void optionsToggleSoundAndMusicAndCycleTheSpeed() {
        // The second item opens the options, with the cursor on the sound row.
        Phone.menuKeys(Phone.DOWN, Phone.FIRE);
        assertEquals(SnowWarCanvas.SCREEN_OPTIONS, SnowWarCanvas.screenState);
        boolean sound = Assets.soundOn;
        Phone.menuKeys(Phone.FIRE);
        assertEquals(!sound, Assets.soundOn);

        // Music is on after start, so FIRE on the music row turns it off and stops the player;
        // FORWARD turns it back on.
        Phone.menuKeys(Phone.DOWN, Phone.FIRE);
        assertFalse(Assets.musicOn);
        assertNotEquals(Player.STARTED, Assets.snowWarCanvas.musicPlayer.getState());
        Phone.menuKeys(Phone.FORWARD);
        assertTrue(Assets.musicOn);
        assertEquals(Player.STARTED, Assets.snowWarCanvas.musicPlayer.getState());

        Phone.menuKeys(Phone.DOWN);
        // Speed starts at 0 and cycles 1, 2, then back to 0.
        for (int speed : new int[]{1, 2, 0}) {
            Phone.menuKeys(Phone.FIRE);
            assertEquals(speed, Assets.speedLevel);
        }
        Phone.menuKeys(Phone.BACK);
        assertEquals(SnowWarCanvas.SCREEN_MENU, SnowWarCanvas.screenState);
    }

    @Test
    public void aboutShowsTheLogoAndGoesBack() {
        Phone.menuKeys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(SnowWarCanvas.SCREEN_ABOUT, SnowWarCanvas.screenState);
        Image screen = Image.createImage(176, 220);
        Assets.snowWarCanvas.drawScreen(screen.getGraphics());
        int[] pixel = new int[1];
        int[] logo = new int[1];
        // Compares one screen pixel at (88, 97) with the top-left pixel of image bank entry 22.
        screen.getRGB(pixel, 0, 1, 88, 97, 1, 1);
        Assets.imageBank.getImage(22).getRGB(logo, 0, 1, 0, 0, 1, 1);
        assertEquals(logo[0], pixel[0]);
        Phone.menuKeys(Phone.BACK);
        assertEquals(SnowWarCanvas.SCREEN_MENU, SnowWarCanvas.screenState);
    }

    @Test
    public void wrapTextBreaksAtTheWidthAtNewlinesAndKeepsWideWords() {
        int word = Assets.textWidth("aaaa");
        // A width of two words plus 7 fits "aaaa aaaa " on one line; the third word wraps. Each
        // line keeps its trailing space.
        Vector lines = SnowWarCanvas.wrapText("aaaa aaaa aaaa", 2 * word + 7);
        assertEquals(2, lines.size());
        assertEquals("aaaa aaaa ", lines.elementAt(0));
        assertEquals("aaaa ", lines.elementAt(1));

        // The newline forces a break even though the width fits all the text, and the space after
        // it starts the second line.
        lines = SnowWarCanvas.wrapText("aaaa \n aaaa", 10 * word);
        assertEquals(2, lines.size());
        assertEquals("aaaa ", lines.elementAt(0));
        assertEquals(" aaaa ", lines.elementAt(1));

        // A word wider than the width is not split; it gets a line of its own between "a" and "a".
        lines = SnowWarCanvas.wrapText("a aaaaaaaaaaaaaaaa a", word);
        assertEquals(3, lines.size());
        assertEquals("aaaaaaaaaaaaaaaa ", lines.elementAt(1));
    }

    @Test
    public void menuStartsWithResumeOnlyWhileAGameRuns() {
        // Any non-null game screen makes loadMenu put item 20 in front.
        Assets.currentScreen = new GameScreen2();
        Assets.snowWarCanvas.loadMenu();
        assertArrayEquals(new int[]{20, 0, 1, 2, 3, 4}, SnowWarCanvas.menuItems);
        Assets.currentScreen = null;
        Assets.snowWarCanvas.loadMenu();
        assertArrayEquals(new int[]{0, 1, 2, 3, 4}, SnowWarCanvas.menuItems);
    }
}
