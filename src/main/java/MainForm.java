/*
 * Shows the friend id field, the status field and a note, and sends each command to the MIDlet or
 * to a status check; commands are matched by identity against these fields. A Check press hands
 * the typed id to OnlineStatusChecker, which runs on its own thread and later writes its answer
 * into statusField.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MainForm extends Form implements CommandListener {

    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private Command checkCommand = new Command("Check", Command.ITEM, 2);
    private TextField friendIdField = new TextField("Friend's ID", null, 1000, TextField.ANY);
    /**
     * Package-visible because OnlineStatusChecker writes the result into it, as it also reads app.
     */
    TextField statusField = new TextField("Online: ", "?", 1000, TextField.UNEDITABLE);
    IQOnlineBuddy app;
    private Command aboutCommand = new Command("About", Command.ITEM, 3);
    private Command instructionsCommand = new Command("Instructions", Command.ITEM, 4);

    /**
     * Constructs the main form with the friend id field, the status
     * field and the commands in place.
     *
     */
    public MainForm(IQOnlineBuddy app) {
        super("IQ Online Buddy");

        append(friendIdField);
        append(statusField);
        append("The Friend Id is case-sensitive. E.g. handsome21 not equal to HandSome21 ");

        addCommand(exitCommand);
        addCommand(checkCommand);
        addCommand(aboutCommand);
        addCommand(instructionsCommand);
        setCommandListener(this);
        this.app = app;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            // Exit goes through scheduleExit, which ends the app 500 ms later through ExitTask.
            app.scheduleExit();
        } else if (command == checkCommand) {
            statusField.setString("?");
            statusField.setString("Checking...");
            // The checker starts its thread in its constructor, so nothing is kept here; each
            // press starts another thread, and the field shows "Checking..." until that thread
            // writes to it.
            new OnlineStatusChecker(friendIdField.getString(), this);
            
        }else if(command == aboutCommand){
            app.showAboutScreen();
        }else if(command == instructionsCommand){
            app.showInstructions();
        }

    }
}
