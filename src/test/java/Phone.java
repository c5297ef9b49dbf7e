import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts IQOnlineBuddy in-process in MicroEmulator's Headless host and presses its commands.
 */
final class Phone {

    static MIDlet midlet;

    static MIDlet start() throws Exception {
        // The system class loader makes the MIDlet's classes, and their static fields, the same
        // ones the tests read and set.
        Headless.main(new String[]{"--usesystemclassloader", "IQOnlineBuddy"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // Returns once the main form shows, or after 5 s even if it never does.
        waitFor(MainForm.class);
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Waits up to 5 s for a screen of the given class to be current.
     */
    static Displayable waitFor(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 50 && !type.isInstance(current()); i++) {
            Thread.sleep(100);
        }
        // Gives the current screen even when the wait timed out, so callers must check its type.
        return current();
    }

    /**
     * Fires the current screen's command with the given label through the screen's listener; an
     * Alert also has its implicit dismiss command.
     */
    static void press(String label) throws Exception {
        Displayable screen = current();
        // Copied so that adding the dismiss command below leaves the screen's own list unchanged.
        // Displayable has no public getter for its commands or listener, so reflection is used.
        Vector<Object> commands = new Vector<>((Vector<?>) call(screen, "getCommands"));
        if (screen instanceof Alert) {
            // An Alert's implicit dismiss command is not in its list, so it is added here to make
            // it pressable.
            commands.add(Alert.DISMISS_COMMAND);
        }
        for (Object command : commands) {
            // The first command with a matching label wins. Its listener runs on the test thread,
            // not the event thread.
            if (((Command) command).getLabel().equals(label)) {
                ((CommandListener) call(screen, "getCommandListener")).commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    private static Object call(Displayable screen, String name) throws Exception {
        Method method = Displayable.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(screen);
    }
}
