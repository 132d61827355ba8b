/*
 * Tests the high-score table kept in record store "A". Each record is an int score followed by a
 * UTF name. SnowWarCanvas.loadScores turns the store into an eight-row table of ScoreEntry. The
 * tests also cover inserting and saving rows, the name form shown after a game ends, and sending
 * the table over HTTP. storeOnly rebuilds the store and reloads the table before most tests, so
 * each test starts from known rows. Phone.start runs before every test.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class ScoreTest {

    @Before
    public void start() {
        Phone.start();
    }

    /**
     * Builds a record in the layout the loader and compare read: a 4-byte big-endian score, then
     * writeUTF's 2-byte length and the name bytes. For example, score 70 with name "p70" gives 4 +
     * 2 + 3 = 9 bytes.
     */
    static byte[] record(int score, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(score);
        out.writeUTF(name);
        return bytes.toByteArray();
    }

    /**
     * Leaves the store holding exactly one record per given score, each named "p" plus the score,
     * then reloads the static table from it.
     */
    static void storeOnly(int... scores) throws Exception {
        try {
            // Deleting throws when the store does not exist yet, as in the first test. The
            // exception is ignored, so the store always starts empty.
            RecordStore.deleteRecordStore("A");
        } catch (Exception e) {
        }
        RecordStore store = RecordStore.openRecordStore("A", true);
        for (int i = 0; i < scores.length; i++) {
            byte[] data = record(scores[i], "p" + scores[i]);
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
        // Without this reload, the static table would still hold the previous test's rows.
        SnowWarCanvas.loadScores();
    }

    static ScoreEntry row(int i) {
        return (ScoreEntry) SnowWarCanvas.scores.elementAt(i);
    }

    @Test
    public void aHighScoreAsksForTheNameAndKeepsItInTheTable() throws Exception {
        // With an empty store, the table holds only default rows, and the row(0) checks below show
        // that 70 goes to the top.
        storeOnly();
        SnowWarCanvas.playerName = "Ann";
        GameScreen2 game = Phone.holdFrames(Phone.newGame());
        // Last life, score 70 and timer 0; the two framesWhile calls then step the game until
        // state 6 is asserted before FIRE is pressed.
        GameScreen2.lives = 1;
        GameScreen2.score = 70;
        GameScreen2.timer = 0;
        Phone.framesWhile(game, 1);
        Phone.framesWhile(game, 2);
        assertEquals(6, GameScreen2.state);
        Phone.gameKey(Phone.FIRE);
        Phone.waitUntil(() -> Phone.shown() instanceof NameEntryForm);
        NameEntryForm form = (NameEntryForm) Phone.shown();
        // The form is prefilled with the last player name.
        assertEquals("Ann", form.nameField.getString());

        form.nameField.setString("Bob");
        // Submits through commandAction directly, using a BACK-type command labelled OK.
        form.commandAction(new Command("OK", Command.BACK, 1), form);
        // The table stores the name lowercased ("Bob" becomes "bob"), while playerName keeps the
        // typed case.
        assertEquals("bob", row(0).name);
        assertEquals(70, row(0).score);
        assertEquals("Bob", SnowWarCanvas.playerName);
        Phone.waitUntil(() -> Phone.shown() == Assets.snowWarCanvas);
        assertNull(Assets.currentScreen);

        // The next start reads the table back from the store.
        SnowWarCanvas.loadScores();
        assertEquals("bob", row(0).name);
        assertEquals(8, SnowWarCanvas.scores.size());
    }

    @Test
    public void theTableHasEightRowsHighestFirstPaddedWithTheDefaults() throws Exception {
        // The scores are sorted to 90, 20; rows 2 to 7 are defaults, and row 7 has recordId -1.
        storeOnly(20, 90);
        assertEquals(8, SnowWarCanvas.scores.size());
        assertEquals(90, row(0).score);
        assertEquals(20, row(1).score);
        assertEquals("gamestudio", row(2).name);
        assertEquals(-1, row(7).recordId);
    }

    @Test
    public void sendingTheTableShowsTheServersReply() throws Exception {
        storeOnly(90);
        // Port 0 lets the system pick a free port, and the proxy properties send the game's HTTP
        // request there whatever host it names.
        HttpServer server = ScoreServer.start(0);
        try {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            Alert alert = send();
            // The last row, a default one, ranks second behind p90.
            assertEquals(Strings.texts[30] + "2", alert.getString());
        } finally {
            // Stopping with delay 0 frees the port at once.
            server.stop(0);
        }
    }

    @Test
    public void sendingWithNoServerShowsTheErrorAlert() throws Exception {
        // Binding and then closing a socket gives a port with no listener, so the send fails and
        // the alert text starts with entry 31.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        assertTrue(send().getString().startsWith(Strings.texts[31]));
    }

    // Sends the table from the High scores screen with the right soft key.
    static Alert send() {
        // Sets the scores screen directly instead of navigating the menu. Waiting for the Alert
        // and then for the state to return means the send has finished before the alert is read.
        SnowWarCanvas.screenState = SnowWarCanvas.SCREEN_SCORES;
        Phone.menuKeys(Phone.FORWARD);
        Phone.waitUntil(() -> Phone.shown() instanceof Alert);
        Phone.waitUntil(() -> SnowWarCanvas.screenState == SnowWarCanvas.SCREEN_SCORES);
        return (Alert) Phone.shown();
    }

    @Test
    public void anEqualScoreGoesAfterAndALowOneStaysOut() throws Exception {
        // The table is full: 50, 40, 30, 30, 20, 20, 10, 10. Inserting 30 lands after both 30s at
        // index 4, shifting the rows to 20, 20, 10 at indexes 5 to 7, and the last 10 drops out.
        storeOnly(50, 40, 30, 30, 20, 20, 10, 10);
        Assets.snowWarCanvas.insertScore(30, "new");
        assertEquals("new", row(4).name);
        assertEquals("p20", row(6).name);
        assertEquals("p10", row(7).name);

        // A score equal to the lowest row, 10, does not qualify, so inserting it leaves the table
        // unchanged.
        assertFalse(Assets.snowWarCanvas.qualifiesForScore(10));
        Assets.snowWarCanvas.insertScore(10, "low");
        assertEquals("p10", row(7).name);
    }

    @Test
    public void theNewEntryTakesTheDroppedRecordSoTheStoreKeepsEight() throws Exception {
        storeOnly(80, 70, 60, 50, 40, 30, 20, 10);
        // The ID of the lowest row, score 10, which the insert pushes out.
        int dropped = row(7).recordId;
        // 45 goes after 50 at index 4 and reuses the dropped row's record ID, so saveScores
        // rewrites eight records and does not add a ninth.
        Assets.snowWarCanvas.insertScore(45, "mid");
        assertEquals(dropped, row(4).recordId);
        SnowWarCanvas.saveScores();
        RecordStore store = RecordStore.openRecordStore("A", false);
        assertEquals(8, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void compareSortsHigherScoresFirst() throws Exception {
        // Only the leading score decides the order: higher scores PRECEDE, and equal scores are
        // EQUIVALENT whatever the names are.
        assertEquals(RecordComparator.PRECEDES, Assets.snowWarCanvas.compare(record(9, "a"), record(3, "b")));
        assertEquals(RecordComparator.FOLLOWS, Assets.snowWarCanvas.compare(record(3, "a"), record(9, "b")));
        assertEquals(RecordComparator.EQUIVALENT, Assets.snowWarCanvas.compare(record(3, "a"), record(3, "b")));
    }

    @Test
    public void toHexStringWritesTwoUppercaseDigitsPerChar() {
        // 'J' is 0x4A and '\n' is 0x0A; for 0x1FF only the low byte FF is written. The output has
        // a "0x" prefix and uppercase digits.
        assertEquals("0x4A0AFF", SnowWarCanvas.toHexString(new char[]{'J', '\n', (char) 0x1FF}));
    }
}
