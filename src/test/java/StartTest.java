/*
 * Checks the state Phone.start leaves: the canvas is shown on the menu with five items from "New
 * game" to "Exit", the music player is started, and splash drawing shows the background image.
 * @BeforeClass runs the start only once for the class.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void splashShowsTheBackgroundThenTheMenuAndTheMusicPlays() {
        assertEquals(SnowWarCanvas.SCREEN_MENU, SnowWarCanvas.screenState);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4}, SnowWarCanvas.menuItems);
        assertEquals("New game", Strings.texts[SnowWarCanvas.menuItems[0]]);
        assertEquals("Exit", Strings.texts[SnowWarCanvas.menuItems[4]]);
        assertSame(Assets.snowWarCanvas, Phone.shown());
        assertTrue(Assets.musicOn);
        assertEquals(Player.STARTED, Assets.snowWarCanvas.musicPlayer.getState());

        Image screen = Image.createImage(176, 220);
        // Switches to the splash only for this one draw and then restores the menu. The pixel at
        // the centre (88, 110) must equal the background image's top-left pixel.
        SnowWarCanvas.screenState = SnowWarCanvas.SCREEN_SPLASH;
        Assets.snowWarCanvas.drawScreen(screen.getGraphics());
        SnowWarCanvas.screenState = SnowWarCanvas.SCREEN_MENU;
        int[] pixel = new int[1];
        int[] background = new int[1];
        screen.getRGB(pixel, 0, 1, 88, 110, 1, 1);
        Assets.backgroundImage.getRGB(background, 0, 1, 0, 0, 1, 1);
        assertEquals(background[0], pixel[0]);
    }
}
