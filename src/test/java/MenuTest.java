/*
 * Walks the main menu with keys. The cursor wraps at both ends of the five entries, the entries
 * open and close their screens, and the right soft key exits.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class MenuTest {

    @Test
    public void cursorWrapsEntriesOpenAndTheRightSoftKeyExits() {
        Phone.start();
        Phone.menuKeys(Phone.UP);
        assertEquals(4, SnowWarCanvas.menuIndex);
        Phone.menuKeys(Phone.DOWN);
        assertEquals(0, SnowWarCanvas.menuIndex);
        Phone.menuKeys(Phone.DOWN, Phone.FIRE);
        assertEquals(SnowWarCanvas.SCREEN_OPTIONS, SnowWarCanvas.screenState);
        // In the menu the left soft key opens the entry under the cursor, as fire does. Here it
        // goes back from Options, the cursor moves down to High scores, and the same key opens it.
        Phone.menuKeys(Phone.BACK, Phone.DOWN, Phone.BACK);
        assertEquals(SnowWarCanvas.SCREEN_SCORES, SnowWarCanvas.screenState);
        Phone.menuKeys(Phone.BACK);
        assertEquals(SnowWarCanvas.SCREEN_MENU, SnowWarCanvas.screenState);

        // The right soft key leaves the game, and the MIDlet ends.
        Phone.menuKeys(Phone.FORWARD);
        Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Assets.midlet);
    }
}
