/*
 * Adds the menu state machine, the score table, stored settings and online score sending on top of
 * RootCanvas drawing. handleKeys routes input by screenState: it switches screens, starts a game,
 * or starts a thread whose run sends eight score entries over HTTP and then returns to the score
 * screen. Scores live in the static Vector scores, ordered by descending score through compare,
 * padded to at least eight entries by loadScores and held at a fixed size by insertScore. They are
 * stored in record store "A" as an int score followed by a UTF name; settings use one record in
 * store "B". wrapText and drawTiled are static helpers for text layout and tile-sheet drawing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SnowWarCanvas extends RootCanvas implements RecordComparator, Runnable {
    static final int SCREEN_SPLASH = 0;
    static final int SCREEN_MENU = 1;
    static final int SCREEN_ABOUT = 2;
    static final int SCREEN_SCORES = 3;
    static final int SCREEN_OPTIONS = 4;
    static final int SCREEN_SENDING = 5;
    static final int SCREEN_PAGES = 6;
    /**
     * Read by RootCanvas.drawScreen to choose what to draw and by handleKeys to choose how keys
     * act.
     */
    static int screenState = SCREEN_SPLASH;

    static final int
            ITEM_SOUND = 0,
            ITEM_MUSIC = 1,
            ITEM_PLAY = 2,
            ITEM_SCORES = 3,
            ITEM_OPTIONS = 4,
            ITEM_ABOUT = 5,
            ITEM_EXIT = 6,
            ITEM_BACK = 7,
            ITEM_RESUME = 8,
            ITEM_NEW_GAME = 9,
            ITEM_LEVEL = 10,
            ITEM_SPEED = 11,
            ITEM_LABEL_TOP = 12,
            ITEM_LABEL_MID = 13,
            ITEM_LABEL_LOW = 14,
            ITEM_VALUE_ROW = 15,
            ITEM_SENDING = 18,
            ITEM_NAME = 19,
            ITEM_MENU_LIST = 20,
            ITEM_CONFIRM = 21,
            ITEM_CANCEL = 22,
            ITEM_NEXT = 23,
            ITEM_NEXT_PAGE = 24,
            ITEM_PAGE_INDEX = 25,
            ITEM_ROW_A = 26,
            ITEM_ROW_B = 27,
            ITEM_ROW_C = 28,
            ITEM_ROW_D = 29,
            ITEM_ROW_E = 30,
            ITEM_ROW_F = 31,
            ITEM_FALLBACK = 5;

    static final String COPYRIGHT_TEXT = "<c> 2004-2005";
    static final String WEBSITE_TEXT = "www.gamestudio.example";
    /**
     * Filled by loadMenu with indexes into Strings.texts; menuIndex points into it.
     */
    static int[] menuItems;
    /**
     * Selected row on the options screen, 0 to 2.
     */
    static int menuSelection;
    static int menuIndex;
    static String playerName = "";

    static Vector scores;
    static int pageCount;
    static int pageIndex;
    static Vector pageLines = null;

    public SnowWarCanvas() {
        screenState = SCREEN_SPLASH;
    }


    public void showNotify() {
        // Redraw whenever the canvas becomes visible again
        paintScreen();
    }

    // Handle keypresses
    public final void handleKeys(boolean fire, boolean back, boolean forward, boolean left, boolean up, boolean right, boolean down) {
        switch (screenState) {
            case SCREEN_MENU: {
                // Main menu
                if (up) {
                    // Up and down wrap around the list, so moving up from the first entry selects
                    // the last.
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = menuItems.length - 1;
                    }
                    paintScreen();
                }
                if (down) {
                    menuIndex++;
                    if (menuIndex >= menuItems.length) {
                        menuIndex = 0;
                    }
                    paintScreen();
                }
                if (fire || back) {
                    // Entry 0 lays out the text pages; leaving those pages is what starts a new
                    // game.
                    if (menuItems[menuIndex] == 0) {
                        layoutPageText();
                        screenState = SCREEN_PAGES;
                        paintScreen();
                    } else if (menuItems[menuIndex] == 20) {
                        // Resumes the running game by showing its screen again; this canvas keeps
                        // its menu state.
                        Display.getDisplay(Assets.midlet).setCurrent(Assets.currentScreen);
                    } else if (menuItems[menuIndex] == 2) {
                        screenState = SCREEN_SCORES;
                        paintScreen();
                    } else if (menuItems[menuIndex] == 3) {
                        screenState = SCREEN_ABOUT;
                        paintScreen();
                    } else if (menuItems[menuIndex] == 1) {
                        screenState = SCREEN_OPTIONS;
                        menuSelection = 0;
                        paintScreen();
                    } else if (menuItems[menuIndex] == 4) {
                        Assets.exitGame();
                    }
                }
                // The forward key exits from the menu whatever entry is selected.
                if (forward) {
                    Assets.exitGame();
                }
                break;
            }
            case SCREEN_ABOUT:
            case SCREEN_SCORES:
                if (fire || back) {
                    screenState = SCREEN_MENU;
                    paintScreen();
                }
                // From the about screen as well as the score screen, forward starts sending the
                // scores on a separate thread, so the network wait does not block key handling
                // while the sending text is shown.
                if (forward) {
                    screenState = SCREEN_SENDING;
                    new Thread(this).start();
                    paintScreen();
                }
                break;

            case SCREEN_OPTIONS:
                if (back) {
                    // If the game is running and the speed setting now differs from its level, the
                    // game is dropped and loadMenu rebuilds the menu without the resume entry.
                    if (Assets.currentScreen != null) {
                        // game was already running
                        if (GameScreen2.level != Assets.speedLevel) {
                            // new level, we must restart the game
                            Assets.currentScreen = null;
                            Assets.snowWarCanvas.loadMenu();
                        }
                    }
                    screenState = SCREEN_MENU;
                    paintScreen();
                }
                if (fire || forward) {
                    activateItem();
                    paintScreen();
                }
                if (up) {
                    selectPrevious();
                    paintScreen();
                }
                if (down) {
                    selectNext();
                    paintScreen();
                }
                break;
            case SCREEN_PAGES:
                // Down and back both go forward a page, wrapping from the last page to the first.
                if (back || down) {
                    nextPage();
                    paintScreen();
                }
                if (up) {
                    previousPage();
                    paintScreen();
                }
                if (forward || fire) {
                    // Set first so that coming back to this canvas shows the menu, not the pages.
                    screenState = SCREEN_MENU;
                    pageLines = null;

                    // The old game screen and the page lines are let go before gc runs, so their
                    // memory can be reclaimed before the new game is allocated.
                    Assets.currentScreen = null;
                    System.gc();
                    Assets.currentScreen = new GameScreen2();
                    Assets.currentScreen.startGame(0, 0);
                    Display.getDisplay(Assets.midlet).setCurrent(Assets.currentScreen);
                }
                break;
        }
    }

    public void run() {
        String s = null;
        try {
            // Sends the first eight entries one by one; s keeps only the last response, which the
            // alert shows.
            for (int i = 0; i < 8; i++) {
                s = fetchScore(((ScoreEntry) scores.elementAt(i)).name, ((ScoreEntry) scores.elementAt(i)).score);
            }
            Alert al = new Alert("SnowWar", Strings.texts[30] + s, null, AlertType.INFO);
            al.setTimeout(3000);
            // Once the alert times out, the display returns to this canvas.
            Display.getDisplay(Assets.midlet).setCurrent(al, Assets.snowWarCanvas);
        } catch (Exception e) {
            // The last response received, if any, is shown with the exception message to help tell
            // where sending stopped.
            Alert al = new Alert("SnowWar", Strings.texts[31] + "\n" + (s != null ? s + "\n" : "") + e.getMessage(), null, AlertType.ERROR);
            al.setTimeout(10000);
            Display.getDisplay(Assets.midlet).setCurrent(al, Assets.snowWarCanvas);
        }
        // Leaves the sending state whatever the outcome, so the score screen's soft keys come
        // back.
        screenState = SCREEN_SCORES;
        paintScreen();
    }

    private void nextPage() {
        pageIndex++;
        // Equality is enough because the index only moves by one from a value below pageCount.
        if (pageIndex == pageCount) {
            pageIndex = 0;
        }
    }

    private void previousPage() {
        pageIndex--;
        if (pageIndex < 0) {
            pageIndex = pageCount - 1;
        }
    }

    static final void saveScores() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("A", true);
            ScoreEntry sc;
            for (int i = 0; i < scores.size(); i++) {
                sc = (ScoreEntry) scores.elementAt(i);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // Record layout: int score, then UTF name. compare and loadScores both rely on the
                // score coming first.
                dos.writeInt(sc.score);
                dos.writeUTF(sc.name);
                // An entry with id -1 has no record yet and gets a new one; the others overwrite
                // their own record in place.
                if (sc.recordId == -1) {
                    sc.recordId = rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
                } else {
                    rs.setRecord(sc.recordId, baos.toByteArray(), 0, baos.toByteArray().length);
                }
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        } finally {
            // The store is closed even when a write throws.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
            }
        }
    }

    static final void loadScores() {
        scores = new Vector();
        try {
            RecordStore rs = RecordStore.openRecordStore("A", false);
            // Passing this canvas as the comparator returns records ordered by compare, so scores
            // come out highest first.
            RecordEnumeration re = rs.enumerateRecords(null, Assets.snowWarCanvas, false);
            byte a[];

            while (re.hasNextElement()) {
                ScoreEntry sc = new ScoreEntry();
                sc.recordId = re.nextRecordId();
                a = rs.getRecord(sc.recordId);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(a));
                sc.score = dis.readInt();
                sc.name = dis.readUTF();
                scores.addElement(sc);
            }
            // Not reached if a read throws; the catch only prints the message.
            rs.closeRecordStore();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        } finally {
            // pad the table up to eight entries
            for (int i = scores.size(); i < 8; i++) {
                ScoreEntry sc = new ScoreEntry();
                sc.name = "gamestudio";
                scores.addElement(sc);
            }
        }
    }

    /**
     * Compares only the leading int of each record; an unreadable record counts as score 0.
     */
    public int compare(byte[] b1, byte[] b2) {
        int s1 = 0;
        int s2 = 0;
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b1));
            s1 = dis.readInt();
            dis = new DataInputStream(new ByteArrayInputStream(b2));
            s2 = dis.readInt();
        } catch (Exception e) {
        }
        if (s1 == s2) {
            return RecordComparator.EQUIVALENT;
        } else if (s1 < s2) {
            // A lower first score sorts after the higher one, giving descending order.
            return RecordComparator.FOLLOWS;
        } else {
            return RecordComparator.PRECEDES;
        }
    }

    public boolean qualifiesForScore(int score) {
        // The new score must strictly beat the last, lowest entry; a tie does not qualify.
        return score > ((ScoreEntry) scores.elementAt(scores.size() - 1)).score;
    }

    public void insertScore(int score, String name) {
        for (int i = 0; i < scores.size(); i++) {
            // Skips entries with an equal or higher score, so the new score goes below any equal
            // ones.
            if (((ScoreEntry) scores.elementAt(i)).score >= score) {
                continue;
            }
            ScoreEntry entry = new ScoreEntry();
            // The new entry takes over the record id of the entry that falls off the end, so
            // saveScores overwrites that record instead of adding one. Example: with scores 100,
            // 90, ..., 10, inserting 95 puts it at index 1 and drops 10, reusing its record.
            entry.recordId = ((ScoreEntry) scores.elementAt(scores.size() - 1)).recordId;
            entry.name = name;
            entry.score = score;
            scores.insertElementAt(entry, i);
            scores.removeElementAt(scores.size() - 1);
            break;
        }
    }

    // XORs each character with the previous one, the first with the length
    static final String xorCharsToString(char chars[]) {
        String result = "";
        // Example: for "ab" the length 2 gives 2 ^ 0x61 = 0x63, then 'a' ^ 'b' = 0x03.
        char prev = (char) chars.length;
        for (int i = 0; i < chars.length; i++) {
            char xor = (char) (prev ^ chars[i]);
            prev = chars[i];
            result += xor;
        }
        return result;
    }

    static final String toHexString(char chars[]) {
        String result = "0x";
        byte hbyte, lbyte;
        for (int j = 0; j < chars.length; j++) {
            // Only the low 8 bits of each char are written, as two upper-case hex digits. Example:
            // 'A' (0x41) becomes "41".
            hbyte = (byte) ((chars[j] >> 4) & 0x0f);
            if (hbyte < 10) {
                result += (char) ('0' + hbyte);
            } else {
                result += (char) ('A' + hbyte - 10);
            }
            lbyte = (byte) (chars[j] & 0x0f);
            if (lbyte < 10) {
                result += (char) ('0' + lbyte);
            } else {
                result += (char) ('A' + lbyte - 10);
            }
        }
        return result;
    }

    static final String fetchScore(String name, int score) throws IOException {
        String url = new String(new char[]{'h', 't', 't', 'p', ':', '/', '/', 'w', 'w', 'w', '.', 'g', 'a', 'm', 'e', 's', 't', 'u', 'd', 'i', 'o', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 's', 'c', 'o', 'r', 'e', '.', 'p', 'h', 'p', '?', 'a', '='});
        // The fields are joined with ';', passed through xorCharsToString and then toHexString,
        // and the hex text is appended as the query value.
        url += toHexString(xorCharsToString(("SnowWar;" + name + ";" + score + ";" + GameScreen.platform + ";" + "EN" + "; ").toCharArray()).toCharArray());
        HttpConnection httpConnection = null;
        InputStream inputStream = null;
        String response = "";
        try {
            httpConnection = (HttpConnection) Connector.open(url, Connector.READ);
            httpConnection.setRequestMethod("GET");
            int status = httpConnection.getResponseCode();
            StringBuffer sb = new StringBuffer();
            if (status == 200) {
                inputStream = httpConnection.openInputStream();
                int ch;
                // Reads at most 15 characters of the body, stopping earlier at end of stream.
                for (int i = 0; (ch = inputStream.read()) != -1 && i < 15; i++) {
                    sb.append((char) ch);
                }
                response = sb.toString();
            } else {
                // A non-200 status is returned as text rather than thrown, so run shows it in the
                // success alert.
                response = "Error: " + status;
            }
        } finally {
            // Streams and connection are closed even when reading throws; the IOException still
            // reaches the caller.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                } catch (Exception e) {
                }
            }
        }
        if (response == null) {
            response = "";
        }
        return response;
    }

    static final void saveSettings() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            rs = RecordStore.openRecordStore("B", true);

            // The field order here must match loadSettings exactly: three booleans, the speed int,
            // then the name.
            dos.writeBoolean(Assets.soundOn);
            dos.writeBoolean(Assets.musicOn);
            dos.writeBoolean(Assets.vibrateOn);
            dos.writeInt(Assets.speedLevel);
            dos.writeUTF(playerName);

            // Only one settings record is kept: the first save adds it and later saves overwrite
            // the first record found.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            } else {
                rs.setRecord(rs.enumerateRecords(null, null, true).nextRecordId(), baos.toByteArray(), 0, baos.toByteArray().length);
            }
        } catch (Exception e) {
        } finally {
            // The store is closed even when a write throws.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    static final void loadSettings() {
        try {
            RecordStore rs;
            RecordEnumeration re;
            byte[] a;
            DataInputStream dis;
            rs = RecordStore.openRecordStore("B", false);
            re = rs.enumerateRecords(null, null, false);
            // Only the first record is read; if the store does not exist the current settings stay
            // as they are.
            if (re.hasNextElement()) {
                a = re.nextRecord();
                dis = new DataInputStream(new ByteArrayInputStream(a));

                Assets.soundOn = dis.readBoolean();
                Assets.musicOn = dis.readBoolean();
                Assets.vibrateOn = dis.readBoolean();
                Assets.speedLevel = dis.readInt();
                playerName = dis.readUTF();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    static Vector wrapText(String s, int width) {
        Vector words = new Vector();
        // The added space ensures the last word is also ended by a space and found by indexOf.
        String wholeText = s.concat(" ");
        int linestartidx = 0;
        int linewidth = 0;
        int loc1 = 0;
        int loc2 = 0;
        while ((loc2 = wholeText.indexOf(" ", loc1)) != -1) {
            int textwidth = Assets.textWidth(wholeText.substring(loc1, loc2));
            // A line is ended when the next word would pass the width, counting 7 pixels after
            // each word, or when the token is a newline standing between spaces. Example: width
            // 50, words 10, 10 and 30 wide give 17, then 34, and 34 + 30 > 50 ends the line before
            // the third word.
            if (linewidth + textwidth > width || wholeText.substring(loc1, loc2).equals("\n")) {
                // Empty lines are skipped, so a word wider than the width alone still gets its own
                // line.
                if (!wholeText.substring(linestartidx, loc1).trim().equals("")) {
                    words.addElement(wholeText.substring(linestartidx, loc1));
                }
                if (wholeText.substring(loc1, loc2).equals("\n")) {
                    // For a newline token the next line starts after it, so the newline itself is
                    // never drawn.
                    linestartidx = loc2;
                } else {
                    linestartidx = loc1;
                }
                linewidth = 0;
            }
            loc1 = loc2 + 1;
            linewidth += textwidth + 7;
        }
        // Adds the last, unfinished line; emitted lines keep their trailing space.
        if (!wholeText.substring(linestartidx, loc1).trim().equals("")) {
            words.addElement(wholeText.substring(linestartidx, loc1));
        }
        return words;
    }

    static void drawTiled(Graphics g, Image img, int x, int y, int w, int h, int tile) {
        g.setClip(x, y, w, h);
        // Tiles per row of the sheet. Example: a 64-pixel-wide sheet with w 16 gives 4, so tile 6
        // is column 2, row 1, and the image is drawn 32 pixels left and h pixels above x, y.
        int tw = img.getWidth() / w;
        g.drawImage(img, x - (tile % tw * w), y - (tile / tw * h), Graphics.TOP | Graphics.LEFT);
        // restore clipping
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }
}
