/*
 * Checks that the Exit entry writes the settings to the record store and ends the MIDlet. The test
 * sets them, exits, sets them to other values, and then reads them back with loadSettings.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class ExitTest {

    @Test
    public void exitEntrySavesTheSettingsAndEndsTheMidlet() {
        Phone.start();
        Assets.soundOn = false;
        Assets.musicOn = true;
        Assets.vibrateOn = false;
        Assets.speedLevel = 2;
        SnowWarCanvas.playerName = "Ann";
        // From the first entry, up wraps the cursor to Exit, the last of the five entries, and
        // fire opens it.
        Phone.menuKeys(Phone.UP, Phone.FIRE);
        Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Assets.midlet);

        // The next start reads the record back.
        Assets.soundOn = true;
        // Each value is set to something other than what was saved, so only a real reload passes
        // the asserts.
        Assets.musicOn = false;
        Assets.vibrateOn = true;
        Assets.speedLevel = 0;
        SnowWarCanvas.playerName = "";
        SnowWarCanvas.loadSettings();
        assertFalse(Assets.soundOn);
        assertTrue(Assets.musicOn);
        assertFalse(Assets.vibrateOn);
        assertEquals(2, Assets.speedLevel);
        assertEquals("Ann", SnowWarCanvas.playerName);
    }
}
