/*
 * Asks the player for a name after a qualifying score, with the field prefilled from
 * SnowWarCanvas.playerName and limited to 10 characters. Its single OK command stores the score
 * under the lower-cased name, saves the table, keeps the name as typed for the next prompt and
 * returns to the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends Form implements CommandListener {
  TextField nameField = new TextField(Strings.texts[22]+":", SnowWarCanvas.playerName, 10, TextField.ANY);
  int newScore;
  
  
  public NameEntryForm(int newScore, int score) {
    super("SnowWar");
    
    this.newScore = newScore;
    
    append(nameField);
    
    addCommand(new Command("OK", Command.BACK, 1));
    setCommandListener(this);
  }
  
  
  public void commandAction(Command c, Displayable d) {
    if (c.getCommandType() == Command.BACK) {
      Assets.snowWarCanvas.insertScore(newScore, nameField.getString().toLowerCase());
      SnowWarCanvas.saveScores();
      
      SnowWarCanvas.playerName = nameField.getString();
      GameMidlet.showMenu();
    }
  }
}
