import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas showing the application's name and what it does.
 */

public final class AboutScreen extends Canvas implements CommandListener {

    /**
     * Command: Back command.
     */
    private Command backCommand = new Command("Back", Command.BACK, 1);

    /**
     * A reference to the MIDlet
     */
    private IQOnlineBuddy app;

    private String[] lines = {"IQ Online Buddy", "Checks whether a", "messenger friend", "is online."};

    /**
     * Constructs the about screen for the given MIDlet.
     *
     */
    public AboutScreen(IQOnlineBuddy app) {
        this.app = app;
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Paints the screen once it is current.
     */
    public void start() {
        repaint();
    }

    /**
     * Clears the whole canvas first, so text from an earlier paint does not show through. Lines
     * are not wrapped and start 10 px from the top, one font height apart. With a 15 px font, the
     * fourth line is drawn at 10 + 3 * 15 = 55.
     */
    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        Font font = Font.getDefaultFont();
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], getWidth() / 2, 10 + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Back is the only command, so any command returns to a newly built main form.
     */
    public final void commandAction(Command command, Displayable displayable) {
        app.showMainForm();
    }

}
