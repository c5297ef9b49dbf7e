/*
 * Types a friend's id into the main form, presses Check and reads back the answer field, with the
 * lines of online.txt deciding YES or NO.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * MainForm's Check against the stand-in status server, which the app reaches as its HTTP proxy.
 * The failing server runs last, as it stops the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineStatusCheckerTest {

    static File data;
    static HttpServer server;

    @BeforeClass
    public static void launch() throws Exception {
        data = Files.createTempDirectory("status").toFile();
        // Ids match a whole line exactly, case included, so handsome21 and alice are the only ones
        // online.
        Files.write(new File(data, "online.txt").toPath(), "handsome21\nalice\n".getBytes("UTF-8"));
        server = StandInServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static String check(String id) throws Exception {
        // Waiting for the main form lets a check follow an alert that was just dismissed.
        Form form = (Form) Phone.waitFor(MainForm.class);
        ((TextField) form.get(0)).setString(id);
        Phone.press("Check");
        TextField online = (TextField) form.get(1);
        // Polls up to 50 times at 100 ms, about 5 s, while the field reads Checking...; after that
        // it returns whatever the field holds.
        for (int i = 0; i < 50 && online.getString().equals("Checking..."); i++) {
            Thread.sleep(100);
        }
        return online.getString();
    }

    @Test
    public void a_onlineIdGivesYesThenUpdatesSdkStatus() throws Exception {
        // Cleared so the assertion shows this check set it; the 2.5 s sleep gives the later status
        // update time to arrive.
        AdManager.status = null;
        assertEquals("YES", check("handsome21"));
        Thread.sleep(2500);
        assertArrayEquals(new int[]{100, 100, 1}, AdManager.status);
    }

    @Test
    public void b_unlistedIdOrOtherCaseGivesNo() throws Exception {
        assertEquals("NO", check("bob"));
        // Differs from a listed line only in case, so the server answers 00 and the form shows NO.
        assertEquals("NO", check("HandSome21"));
    }

    @Test
    public void c_failingServerGivesNotAvailableWithAlert() throws Exception {
        // Without online.txt the server answers 404, giving N/A and an alert; once stopped, the
        // failed connection gives the same.
        new File(data, "online.txt").delete();
        assertEquals("N/A", check("handsome21"));
        assertTrue(Phone.current() instanceof Alert);
        Phone.press("OK");
        assertTrue(Phone.waitFor(MainForm.class) instanceof MainForm);
        server.stop(0);
        assertEquals("N/A", check("handsome21"));
        assertTrue(Phone.current() instanceof Alert);
    }
}
