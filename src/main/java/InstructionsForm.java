/*
 * Shows the instruction text on a single form, and its back command returns to the battle canvas
 * it was opened from. The app and the return screen are fixed at construction, and the form
 * handles its own commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class InstructionsForm extends Form implements  CommandListener
{
 private Command backCommand = new Command(" <<< ", Command.BACK, 1);
 private StoneAgeBattle app = null;
 private BattleCanvas returnScreen = null;

 public InstructionsForm(String title, StoneAgeBattle app, BattleCanvas returnScreen) 
 {
	super(title);
	this.app = app;
	this.returnScreen = returnScreen;

	addCommand(backCommand);
	setCommandListener(this);
 	append(new StringItem("", Strings.instructionsText));
 }

 public final void commandAction(Command c, Displayable d) 
 {
	if(c == backCommand)
	{
		app.setDisplayable(returnScreen);
	}
 }

}
