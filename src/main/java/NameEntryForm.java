import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends Form implements CommandListener {
  /**
   * Holds at most 10 chars and is prefilled with the last name entered.
   */
  TextField nameField = new TextField(Strings.texts[22]+":", SnowWarCanvas.playerName, 10, TextField.ANY);
  int slotIndex;
  
  
  public NameEntryForm(int i, int score) {
    super("SnowWar");
    
    slotIndex = i;
    
    append(nameField);
    
    addCommand(new Command("OK", Command.BACK, 1));
    setCommandListener(this);
  }
  
  
  public void commandAction(Command c, Displayable d) {
    // "OK" is a BACK-type command. The table stores the name in lowercase, while playerName keeps
    // it as typed.
    if (c.getCommandType() == Command.BACK) {
      Assets.snowWarCanvas.insertScore(slotIndex, nameField.getString().toLowerCase());
      SnowWarCanvas.saveScores();
      
      SnowWarCanvas.playerName = nameField.getString();
      GameMidlet.showMenu();
    }
  }
}
