import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Read-only text box showing the usage instructions.
 */

public final class InstructionsScreen extends TextBox implements CommandListener {
    
    /**
     * Command: Exit command.
     */
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);

    /**
     * A reference to the MIDlet
     */
    private IQOnlineBuddy app;

    /**
     * Constructs the instructions screen for the given MIDlet.
     *
     */
    public InstructionsScreen(IQOnlineBuddy app) {
        // 10000 is the maximum size; text longer than that makes the TextBox constructor throw
        // IllegalArgumentException. UNEDITABLE keeps the text read-only.
        super("Instructions", "Enter the Yahoo Messenger Id in the Friend's ID field and press the Check button. In the Online section an answer will appear telling you if your friend is online or not. Please remember that the id is case sensitive and this may affect the status result!", 10000, TextField.UNEDITABLE);
        this.app = app;
        addCommand(exitCommand);
        setCommandListener(this);
    }

    /**
     * Exit is the only command, so any command returns to a newly built main form.
     */
    public final void commandAction(Command command, Displayable displayable) {
        app.showMainForm();
    }

}
