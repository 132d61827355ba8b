/*
 * Runs the game's main menu canvas as a state machine driven by handleKeys, and keeps the
 * high-score table and settings that the menu shows. Key presses move the static state between the
 * menu, new-game list, high-score, options and submitting screens, and each change is followed by
 * paintScreen. Scores live in a static Vector of ScoreEntry objects kept highest first:
 * loadHighScores fills it from record store "A", insertScore edits it, saveHighScores writes it
 * back, and run submits it to a web server on a separate thread. Settings are one record in store
 * "B", written and read field by field in the same order.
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

/**
 * Serves as the menu screen and, through compare, as a record comparator that orders score records
 * from highest to lowest.
 */
public class MainMenu extends RootCanvas implements Runnable, RecordComparator {
  static final int STATE_INIT        = 0;
  static final int STATE_MENU        = 1;
  static final int STATE_TRANSITION  = 2;
  static final int STATE_HIGHSCORE   = 3;
  static final int STATE_OPTIONS     = 4;
  /**
   * Set while run submits scores on its own thread; handleKeys has no case for it, so keys do
   * nothing until run sets STATE_HIGHSCORE again.
   */
  static final int STATE_SUBMITTING  = 5;
  static final int STATE_NEW_GAME    = 6;
  
  static final int MENU_ITEM_0      = 0;
  static final int MENU_ITEM_1      = 1;
  static final int MENU_ITEM_2      = 2;
  static final int MENU_ITEM_3      = 3;
  static final int MENU_ITEM_4      = 4;
  static final int MENU_ITEM_5      = 5;
  static final int MENU_ITEM_6      = 6;
  static final int MENU_ITEM_7      = 7;
  static final int MENU_ITEM_8      = 8;
  static final int MENU_ITEM_9      = 9;
  static final int MENU_ITEM_10     = 10;
  static final int MENU_ITEM_11     = 11;
  static final int MENU_ITEM_12     = 12;
  static final int MENU_ITEM_13     = 13;
  static final int MENU_ITEM_14     = 14;
  static final int MENU_ITEM_15     = 15;
  static final int MENU_ITEM_18     = 18;
  static final int MENU_ITEM_19     = 19;
  static final int MENU_ITEM_20     = 20;
  static final int MENU_ITEM_21     = 21;
  static final int MENU_ITEM_22     = 22;
  static final int MENU_ITEM_23     = 23;
  static final int MENU_ITEM_24     = 24;
  static final int MENU_ITEM_25     = 25;
  static final int MENU_ITEM_26     = 26;
  static final int MENU_ITEM_27     = 27;
  static final int MENU_ITEM_28     = 28;
  static final int MENU_ITEM_29     = 29;
  static final int MENU_ITEM_30     = 30;
  static final int MENU_ITEM_31     = 31;
  
  static final int MENU_ITEM_5_ALIAS = MENU_ITEM_5;
  static final String COPYRIGHT_TEXT = "<c> 2004-2005";
  static final String WEBSITE_URL    = "www.gamestudio.example";
  
  
  /**
   * The current screen; it is static and is written both by the event thread and by the submit
   * thread in run.
   */
  static int state;
  static int scrollOffset;
  /**
   * Index into menuItems, not an item id; up and down wrap it at both ends.
   */
  static int selectedItem;
  static int listSize;
  /**
   * Position in the new-game list of listSize entries, wrapped by advanceCursor and retreatCursor.
   */
  static int listCursor;
  static int menuItems[];
  static String playerName = "";
  /**
   * ScoreEntry objects, highest score first; after loadHighScores there are at least six, which
   * run and qualifiesForScore depend on.
   */
  static Vector highScores;
  static Vector pendingLevels = null;
 
  
  public MainMenu() {
    state = STATE_INIT;
  }
  
  
  /**
   * Repaints each time the canvas is shown again, so a return from the game or from an alert draws
   * the current state.
   */
  public void showNotify() {
    paintScreen();
  }
  
  public final void handleKeys (boolean fire, boolean back, boolean start, boolean left, boolean up, boolean right, boolean down) {
    
    switch (state) {
      case STATE_NEW_GAME: {
        if (back || down) {
          advanceCursor();
          paintScreen();
        }
        
        if (up) {
          retreatCursor();
          paintScreen();
        }
        
        // The old screen is dropped and garbage collected before the new GameScreen2 is built, so
        // its memory can be reclaimed first; state is set to STATE_MENU beforehand so the menu is
        // what shows on return.
        if (start || fire) {
          state = STATE_MENU;
          pendingLevels = null;
          Assets.currentScreen = null;
          System.gc();
          Assets.currentScreen = new GameScreen2();
          Assets.currentScreen.startGame(0, 0);
          Display.getDisplay(Assets.midlet).setCurrent(Assets.currentScreen);
        }
      }
      break;
      
      case STATE_MENU: {
        if (up) {
          --selectedItem;
          if (selectedItem < 0) {
            selectedItem = menuItems.length - 1;
          }
          
          paintScreen();
        }
        
        if (down) {
          ++selectedItem;
          if (selectedItem >= menuItems.length) {
            selectedItem = 0;
          }
          
          paintScreen();
        }

        if (fire || back) {
          // Items are matched by id, so the order of entries in menuItems only decides where each
          // one appears.
          if (menuItems[selectedItem] == MENU_ITEM_0) {
            layoutPageText();
            state = STATE_NEW_GAME;
            paintScreen();
          }
          else if (menuItems[selectedItem] == MENU_ITEM_20) {
            Display.getDisplay(Assets.midlet).setCurrent(Assets.currentScreen);
          }
          else if (menuItems[selectedItem] == MENU_ITEM_2) {
            state = STATE_HIGHSCORE;
            paintScreen();
          }
          else if (menuItems[selectedItem] == MENU_ITEM_3) {
            state = STATE_TRANSITION;
            paintScreen();
          }
          else if (menuItems[selectedItem] == MENU_ITEM_1) {
            state = STATE_OPTIONS;
            scrollOffset = 0;
            selectPrevious();
            selectNext();
            paintScreen();
          }
          else if (menuItems[selectedItem] == MENU_ITEM_4) {
            Assets.exitGame();
          }
        }
        
        if (start) {
          Assets.exitGame();
        }
      }
      break;
      
      case STATE_TRANSITION:
      case STATE_HIGHSCORE: {
        if (fire || back) {
          state = STATE_MENU;
          paintScreen();
        }
        
        // The network submit runs on a new thread so the event thread is not blocked; paintScreen
        // then draws the STATE_SUBMITTING screen.
        if (start) {
          state = STATE_SUBMITTING;
          
          new Thread(this).start();
          
          paintScreen();
        }
      }
      break;

      case STATE_OPTIONS: {
        if (back) {
          // a running game started with another difficulty is dropped
          if (Assets.currentScreen != null && GameScreen2.level != Assets.speedLevel) {
            Assets.currentScreen = null;
            Assets.snowWarCanvas.loadMenu();
          }
          
          state = STATE_MENU;
          paintScreen();
        }
        
        if (fire || start) {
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
      }
      break;
    }
  }
  
  
  /**
   * Sends the first six score entries one after another with fetchScore; the info alert shows the
   * reply to the last call and stays for 3 seconds. Any exception ends the loop and shows an error
   * alert for 10 seconds with the last reply received and the exception message. Either way the
   * alert returns to Assets.snowWarCanvas and the state goes back to STATE_HIGHSCORE.
   */
  public void run() {
    int i;
    String response = null;
    
    try {
      for (i = 0; i < 6; ++i) {
        response = fetchScore(((ScoreEntry)highScores.elementAt(i)).name, ((ScoreEntry)highScores.elementAt(i)).score);
      }
      
      Alert alert = new Alert("SnowWar", Strings.texts[30]+response, null, AlertType.INFO);                
      alert.setTimeout(3000);
      
      Display.getDisplay(Assets.midlet).setCurrent(alert, Assets.snowWarCanvas);
    }
    catch (Exception e) {
      Alert alert = new Alert("SnowWar", Strings.texts[31]+"\n"+(response != null ? response+"\n" : "")+(e.getMessage() != null ? e.getMessage() : ""), null, AlertType.ERROR);                
      alert.setTimeout(10000);
      
      Display.getDisplay(Assets.midlet).setCurrent(alert, Assets.snowWarCanvas);
    }
    
    state = STATE_HIGHSCORE;
    paintScreen();
  }
  
  
  /**
   * Steps the cursor forward and wraps from listSize-1 to 0; with listSize 3, cursor 2 becomes 0.
   */
  private void advanceCursor() {
    ++listCursor;
    
    if (listCursor == listSize) {
      listCursor = 0;
    }
  }
  
  private void retreatCursor() {
    --listCursor;
    
    if (listCursor < 0) {
      listCursor = listSize - 1;
    }
  }
  
  
  // ---------- HIGH SCORE MANAGEMENT ---------------
  
  static void saveHighScores() {
    int i;
    ScoreEntry s;
    ByteArrayOutputStream bs;
    DataOutputStream ds;
    RecordStore rs = null;
    
    try {
      // Each entry becomes one record, its score as an int and then its name as UTF, the layout
      // loadHighScores reads back. An entry whose recordId is -1 is added and keeps the new id, so
      // a later save overwrites it rather than adding another record.
      rs = RecordStore.openRecordStore("A", true);
      
      // save current stats
      for (i = 0; i < highScores.size(); ++i) {
        s = (ScoreEntry)highScores.elementAt(i);
        
        // store record to rs db
        bs = new ByteArrayOutputStream();
        ds = new DataOutputStream(bs);
        
        ds.writeInt(s.score);
        ds.writeUTF(s.name);
        
        // if record does not exist, add it, else update it
        if (s.recordId == -1) {
          s.recordId = rs.addRecord(bs.toByteArray(), 0, bs.toByteArray().length);
        }
        else {
          rs.setRecord(s.recordId, bs.toByteArray(), 0, bs.toByteArray().length);
        }
      }
    }
    catch (Exception e) {
      System.err.println(e.getMessage());
    }
    finally {
      // The store is closed even when a write throws.
      if (rs != null) {
        try {
          rs.closeRecordStore();
        }
        catch (Exception e) {
          System.err.println(e.getMessage());
        }
      }
    }
  }
  
  
  /**
   * Rebuilds the table from store "A" in the order set by the comparator from
   * Assets.snowWarCanvas. If the store is missing or a record fails to read, the error is printed
   * and the finally block still pads the list with placeholder entries up to six.
   */
  static final void loadHighScores() {
    int i;
    byte[] data;
    ScoreEntry s;
    ByteArrayInputStream bs;
    DataInputStream ds;

    highScores = new Vector();
    
    try {
      RecordStore rs = RecordStore.openRecordStore("A", false);
      RecordEnumeration re = rs.enumerateRecords(null, Assets.snowWarCanvas, false);
      
      while (re.hasNextElement()) {
        s = new ScoreEntry();
        s.recordId = re.nextRecordId();

        data = rs.getRecord(s.recordId);
        bs = new ByteArrayInputStream(data);
        ds = new DataInputStream(bs);
        
        s.score = ds.readInt();
        s.name = ds.readUTF();
        
        highScores.addElement(s);
      }

      rs.closeRecordStore();
    }
    catch (Exception e) {
      System.err.println(e.getMessage());
    }
    finally {
      for (i = highScores.size(); i < 6; ++i) {
        s = new ScoreEntry();
        s.name = "gamestudio";
        highScores.addElement(s);
      }
    }
  }
  
  /**
   * Reads the leading int score of each record; a record too short to read counts as score 0.
   * Higher scores sort first: for scores 500 and 300 it returns -1, PRECEDES, which puts 500
   * ahead.
   */
  public int compare(byte[] b1, byte[] b2) {
    int s1 = 0;
    int s2 = 0;
    
    try {
      s1 = new DataInputStream(new ByteArrayInputStream(b1)).readInt();
      s2 = new DataInputStream(new ByteArrayInputStream(b2)).readInt();
    }
    catch (Exception e) {}
    
    if (s1 == s2) {
      return 0;
    }
    
    if (s1 < s2) {
      return 1;
    }
    
    return -1;
  }
  

  /**
   * True only if newScore beats the last, lowest entry, so a tie with it does not qualify; this
   * relies on the list being non-empty and sorted.
   */
  static final boolean qualifiesForScore(int newScore) {
    return (newScore > ((ScoreEntry)highScores.elementAt(highScores.size()-1)).score);
  }
  
  
  /**
   * Inserts before the first entry with a strictly lower score and drops the last entry, so the
   * table keeps its length. The new entry takes the dropped entry's recordId, so saveHighScores
   * overwrites that record. Example: scores 900,700,500,300,200,100 with newScore 600 give
   * 900,700,600,500,300,200. If no entry is lower, nothing changes.
   */
  public void insertScore(int newScore, String name) {
    int i;
    ScoreEntry s;

    for (i = 0; i < highScores.size(); ++i) {
      if (((ScoreEntry)highScores.elementAt(i)).score < newScore) {
        s = new ScoreEntry();
        s.recordId = ((ScoreEntry)highScores.elementAt(highScores.size()-1)).recordId;
        s.name = name;
        s.score = newScore;
        
        highScores.insertElementAt(s, i);
        highScores.removeElementAt(highScores.size()-1);
        
        break;
      }
    }
  }
  
  
  // xors each char with the previous one, the first one with the length
  static final String scramble(char[] s) {
    String out = "";
    char t = (char)s.length;
    
    // The key at each step is the previous plain character, not the scrambled one; for "AB", 'A'
    // (65) xor 2 gives 67 and 'B' (66) xor 65 gives 3.
    for (int i = 0; i < s.length; ++i) {
      char tmp = s[i];
      out += (char)(s[i] ^ t);
      t = tmp;
    }
    
    return out;
  }

  /**
   * Writes two uppercase hex digits per char, high nibble first, after a "0x" prefix; only the low
   * eight bits of each char are used, so chars 67 and 3 give "0x4303".
   */
  static final String toHex(char[] chr) {
    int i;
    String out = "0x";
    byte b;
      
    for (i = 0; i < chr.length; ++i) {
      b = (byte)((chr[i] >> 4) & 0x0f);
      
      if (b < 10) {
        out += (char)(48 + b);
      }
      else {
        out += (char)(65 + (b - 10));
      }
      
      b = (byte)(chr[i] & 0x0f);
      
      if (b < 10) {
        out += (char)(48 + b);
      }
      else {
        out += (char)(65 + (b - 10));
      }
    }
    
    return out;
  }
  
  
  // submits a score to the server and returns the start of its reply
  static final String fetchScore(String name, int score) throws IOException {
    HttpConnection conn = null;
    InputStream instream = null;
    
    char[] url = {'h', 't', 't', 'p', ':', '/', '/', 'w', 'w', 'w', '.', 'g', 'a', 'm', 'e', 's', 't', 'u', 'd', 'i', 'o', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 's', 'c', 'o', 'r', 'e', '.', 'p', 'h', 'p', '?', 'a', '='};
    
    // The payload joins the game name, player name, score and two fixed fields with semicolons,
    // then is scrambled and hex-encoded into the query value.
    String ev = toHex(
      scramble(
        ("SnowWar;"+name+";"+score+";"+"lg"+";"+"EN"+"; ").toCharArray()
      ).toCharArray()
    );
    
    String u = new String(url) + ev;
    
    String data = "";
    String response = "";
    
    try {
      // An exception from opening the connection or reading the status goes to the caller, after
      // the finally block has closed whatever was opened.
      conn = (HttpConnection) Connector.open(u, Connector.READ);
      conn.setRequestMethod(HttpConnection.GET);
      
      int resp = conn.getResponseCode();
      StringBuffer str_buff = new StringBuffer();
      int ch;
      
      if (resp == HttpConnection.HTTP_OK) {
        instream = conn.openInputStream();
        
        int i = 0;
        
        // At most 15 characters of the body are kept.
        while ((ch = instream.read()) != -1 && i < 15) {
          str_buff.append((char)ch);
          ++i;
        }
      
        data = str_buff.toString();
      }
      else {
        // A non-200 status is returned as text instead of throwing.
        data = "Error: "+String.valueOf(resp);
      }
    }
    finally {
      if (instream != null) {
        try {
          instream.close();
        }
        catch (Exception e) {};
      }
      if (conn != null) {
        try {
          conn.close();
        }
        catch (Exception e) {};
      }
    }
 
    return data;
  }
  
  
  // ----------  SETTINGS LOADING AND SAVING -----------
  
  
  static final void saveSettings() {
    ByteArrayOutputStream gs;
    DataOutputStream gos;
    RecordStore rs = null;
    
    try {
      gs = new ByteArrayOutputStream();
      gos = new DataOutputStream(gs);
      
      rs = RecordStore.openRecordStore("B", true);

      // Field order must match loadSettings: three booleans, the speed level int, then the player
      // name.
      gos.writeBoolean(Assets.soundOn);
      gos.writeBoolean(Assets.musicOn);
      gos.writeBoolean(Assets.vibrateOn);
      gos.writeInt(Assets.speedLevel);
      gos.writeUTF(playerName);
      
      // The store holds one record: it is added the first time, and after that the first record
      // found is overwritten.
      if (rs.getNumRecords() == 0) {
        rs.addRecord(gs.toByteArray(), 0, gs.toByteArray().length);
      }
      else {
        rs.setRecord(rs.enumerateRecords(null, null, true).nextRecordId(), gs.toByteArray(), 0, gs.toByteArray().length);
      }
    }
    catch (Exception e) {}
    finally {
      // The store is closed even when a write throws.
      if (rs != null) {
        try {
          rs.closeRecordStore();
        }
        catch (Exception e) {}
      }
    }
  }
  

  /**
   * If store "B" does not exist, the exception is printed and the current values in Assets and
   * playerName stay as they were; an empty store also leaves them unchanged.
   */
  static final void loadSettings() {
    byte[] data;

    DataInputStream gis;
    
    try {
      RecordStore rs = RecordStore.openRecordStore("B", false);

      RecordEnumeration re = rs.enumerateRecords(null, null, false);
    
      if (re.hasNextElement()) {
        data = re.nextRecord();
        
        gis = new DataInputStream(new ByteArrayInputStream(data));
      
        Assets.soundOn  = gis.readBoolean();
        Assets.musicOn = gis.readBoolean();
        Assets.vibrateOn  = gis.readBoolean();
        Assets.speedLevel  = gis.readInt();
        
        playerName = gis.readUTF();
      }
      
      rs.closeRecordStore();
    }
    catch (Exception e) {
      System.err.println(e.getMessage());
    }
  }
  
  
  // -------------------  MISC DRAWING METHODS  ------------------------
  
  static Vector wrapText(String text, int width) {
    Vector out = new Vector();
    // The appended space lets indexOf find the end of the last word.
    text += " ";
    
    int j, end;
    int x = 0;
    int start = 0;
    int fragStart = 0;
    
    // Words are split on single spaces and measured with Assets.textWidth, and each one advances x
    // by its width plus 7 for the gap. A line is emitted when the next word would pass width or
    // the word is a lone "\n", and lines that are only blank are skipped. With width 50 and words
    // of width 20, "cd" ends at 47 and fits, "ef" would reach 74, so "ab cd " is emitted and "ef "
    // starts the next line.
    while ((end = text.indexOf(" ", start)) != -1) {
      j = Assets.textWidth(text.substring(start, end));
      
      if (x+j > width || (text.substring(start, end)).equals("\n")) {
        if (!text.substring(fragStart, start).trim().equals("")) {
          out.addElement(text.substring(fragStart, start));
        }
        
        // After a "\n" the next line starts past the marker; after an overflow it starts with the
        // word that did not fit.
        if ((text.substring(start, end)).equals("\n")) {
          fragStart = end;
        }
        else {
          fragStart = start;
        }
        
        x = 0;
      }
      
      start = end+1;
      x += j+7;
    }

    if (!text.substring(fragStart, start).trim().equals("")) {
      out.addElement(text.substring(fragStart, start));
    }

    return out;
  }


  /**
   * Frames sit left to right in rows of image width / w, and clipping to the target cell while
   * shifting the image shows only the chosen frame. With image width 96, w 32 and frame 4, perline
   * is 3, so column 1 of row 1 is drawn. The clip is then reset to 128 by 160.
   */
  static void drawSpriteFrame(Graphics g, Image image, int x, int y, int w, int h, int frame) {
    g.setClip(x, y, w, h);
    
    int perline = image.getWidth()/w;
    
    x = x - (frame%perline) * w;
    y = y - (frame/perline) * h;
    
    g.drawImage(image, x, y, g.TOP|g.LEFT);
    g.setClip(0, 0, 128, 160);
  } 
}
