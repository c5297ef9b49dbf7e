/*
 * Starts the MIDlet once and checks its launch, its screens, pause and resume, and exit, with the
 * name letters fixing the order because each test goes on from the screen and state the one before
 * left.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The app's start and its screens; exit runs last, as it ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IQOnlineBuddyTest {

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start();
    }

    @Test
    public void a_launchInitialisesAdsThenShowsMainForm() {
        // AdManager.init fills the session, so a set session shows the ads started before the main
        // form was shown.
        assertNotNull(AdClient.sessions[0]);
        Form form = (Form) Phone.current();
        assertEquals("IQ Online Buddy", form.getTitle());
        assertEquals("Friend's ID", ((TextField) form.get(0)).getLabel());
        // The answer field reads a question mark until a Check is run.
        assertEquals("?", ((TextField) form.get(1)).getString());
        assertTrue(((StringItem) form.get(2)).getText().contains("case-sensitive"));
    }

    /**
     * Opens a screen from the main form and presses its command back to a new main form.
     */
    static Displayable visit(String command, Class<?> type, String back) throws Exception {
        Displayable before = Phone.current();
        Phone.press(command);
        Displayable screen = Phone.waitFor(type);
        assertTrue(type.isInstance(screen));
        Phone.press(back);
        Displayable after = Phone.waitFor(MainForm.class);
        assertTrue(after instanceof MainForm);
        assertNotSame(before, after);
        return screen;
    }

    @Test
    public void b_instructionsReturnToNewMainForm() throws Exception {
        // The instructions screen returns through its command labelled Exit, not Back.
        TextBox instructions = (TextBox) visit("Instructions", InstructionsScreen.class, "Exit");
        assertTrue(instructions.getString().contains("press the Check button"));
    }

    @Test
    public void c_aboutReturnsToNewMainForm() throws Exception {
        visit("About", AboutScreen.class, "Back");
    }

    @Test
    public void d_resumeKeepsSdkAndForm() throws Exception {
        Displayable form = Phone.current();
        String session = AdClient.sessions[0];
        // Pause, then start again as on resume; the sleep gives any work startApp sets off time to
        // finish before the checks.
        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
        Thread.sleep(300);
        // The same form and session object show startApp did not init the ads or build a new form
        // again.
        assertSame(form, Phone.current());
        assertSame(session, AdClient.sessions[0]);
    }

    @Test
    public void e_exitEndsMidletThroughSdk() throws Exception {
        Phone.press("Exit");
        // The MIDlet does not end at once: its context is still there right after the press and
        // gone 1.5 s later.
        assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
        Thread.sleep(1500);
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
        // exitApp's ContentLoader.reset leaves the parsed settings null.
        assertNull(ContentLoader.settings);
    }
}
