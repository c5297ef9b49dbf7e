/*
 * Drives ContentLoader against StandInServer's data folder and checks what AdClient's stores keep.
 * launch writes the spot and image files, makes the server the HTTP proxy, starts the MIDlet and
 * keeps the client its launch-time loads filled. flags then resets the shared static AdManager,
 * AdClient and ContentLoader state before each test, which sets its branch flags and calls run
 * directly on the test thread. Spot files are named spot-C-O.txt after the ca and oi query values,
 * so the campaign ids a test sets pick the file it reads.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * ContentLoader's load plans against the stand-in ad server: the first-run loads that the app's
 * start runs, then one load a branch, as the SDK runs it, with the flags that take that branch.
 */
public class ContentLoaderTest {

    static File data;
    static HttpServer server;
    static AdClient atStart;

    static void write(String name, String content) throws Exception {
        Files.write(new File(data, name).toPath(), content.getBytes("UTF-8"));
    }

    @BeforeClass
    public static void launch() throws Exception {
        data = Files.createTempDirectory("ads").toFile();
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        // The rich-profile test expects the spot-5 files next, so that load takes campaign 5 from
        // this spot's first field rather than from campaignIds.
        write("spot-0-0.txt", "5|Atypical|0|0|0|0|1|0\n2|Profile|31|-1\n41|Item one\n42|Item two\n");
        write("spot-5--1.txt", "5|Presence|0|0|0|0|1|0\n1|Buddy|51|-1\n");
        write("spot-5-0.txt", "5|Normal|0|0|0|0|1|0\n2|Banner|52|-1\n");
        // Read when the campaign ids are 1 and 2: two routes, the first with image 21 only and the
        // second with 11 and 12, three images in all.
        write("spot-1-2.txt", "1|Both|0|0|0|0|2|0\n2|One|21|-1\n1|Two|11|12\n");
        // Its settings line has two fields, not eight, so parseSpot answers false for it.
        write("spot-7-8.txt", "7|Broken\n");
        // Each image file holds "img" plus its id, so text can tell which image a store kept.
        for (String id : new String[]{"31", "41", "42", "51", "52"}) {
            write("image-" + id, "img" + id);
        }
        // Port 0 lets the system pick a free port, read back below for the proxy setting.
        server = StandInServer.start(0, data);
        // Set before Phone.start so every HTTP request the app makes goes to this server, whatever
        // host its URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Phone.start();
        // Polls up to 100 times at 100 ms, about 10 s, until the launch-time load and its repeat
        // are done: two connections counted and loading cleared.
        for (int i = 0; i < 100 && !(AdManager.connectionCount == 2 && !AdClient.loading); i++) {
            Thread.sleep(100);
        }
        // Kept before flags replaces AdManager.adClient for each test.
        atStart = AdManager.adClient;
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * One load, no reconnect, after a first run that stored ads.
     */
    @Before
    public void flags() {
        AdManager.requestMode = 1;
        AdManager.connectionType = 0;
        AdManager.connectionCount = 2;
        AdManager.firstRun = false;
        AdManager.hasStoredAds = true;
        AdManager.richProfile = false;
        AdManager.statusMessage = false;
        AdManager.spotPath = "/spot";
        // A fresh client per test, so stores from launch or an earlier test cannot satisfy or
        // spoil this test's assertions.
        AdManager.adClient = new AdClient();
        AdClient.campaignIds = new String[]{"1", "2"};
        // The same reset exitApp calls; it keeps one test's parsed spot from carrying into the
        // next.
        ContentLoader.reset();
    }

    /**
     * Turns one stored image back into its text, such as img31.
     */
    static String text(Vector images, int i) {
        return new String((byte[]) images.elementAt(i));
    }

    @Test
    public void firstRunAtStartStoresPresenceAndNormalSpots() {
        // Two connections and firstRun cleared show the launch ran its load and then the repeat
        // that reconnect starts.
        assertEquals(2, AdManager.connectionCount);
        assertFalse(AdManager.firstRun);
        assertTrue(atStart.spots[8].startsWith("1|Presence"));
        assertTrue(atStart.spots[7].startsWith("1|Normal"));
        assertEquals(2, atStart.images[2].size());
        // The presence route's extra image does not go with the normal route, which has none.
        assertEquals(1, atStart.images[1].size());
    }

    @Test
    public void richProfileStoresAtypicalSpotRoutinesThenCampaignSpots() {
        AdManager.richProfile = true;
        // The atypical spot goes to slot 6, its route image to images[0], and its items' images to
        // routines in item order, 41 then 42.
        new ContentLoader().run();
        AdClient client = AdManager.adClient;
        assertTrue(client.spots[6].startsWith("5|Atypical"));
        assertEquals("img31", text(client.images[0], 0));
        assertEquals("img41", text(client.routines, 0));
        assertEquals("img42", text(client.routines, 1));
        assertTrue(client.spots[8].startsWith("5|Presence"));
        assertEquals("img51", text(client.images[2], 0));
        assertTrue(client.spots[7].startsWith("5|Normal"));
        assertEquals("img52", text(client.images[1], 0));
    }

    @Test
    public void afterFirstRunStatusMessageDecidesStoring() {
        // With the first run over and statusMessage false, the load stores nothing in slot 8 or
        // images[2].
        new ContentLoader().run();
        assertNull(AdManager.adClient.spots[8]);
        assertNull(AdManager.adClient.images[2]);

        AdManager.statusMessage = true;
        new ContentLoader().run();
        assertTrue(AdManager.adClient.spots[8].startsWith("1|Presence"));
        assertTrue(AdManager.adClient.spots[7].startsWith("1|Normal"));
        assertEquals(2, AdManager.adClient.images[2].size());
    }

    @Test
    public void modeThreeStoresBothCampaignsInSlotNine() {
        // Mode 3 asks for one spot naming both campaign ids, from spot-1-2.txt, kept in slot 9
        // with its images 21, 11 and 12 in images[3].
        AdManager.requestMode = 3;
        AdManager.statusMessage = true;
        new ContentLoader().run();
        assertTrue(AdManager.adClient.spots[9].startsWith("1|Both"));
        assertEquals(3, AdManager.adClient.images[3].size());
    }

    @Test
    public void brokenSpotStoresEmptyAndPublishesNothing() {
        AdManager.requestMode = 3;
        AdManager.statusMessage = true;
        // Starts false so the check shows the empty store did not set it; storeSpot sets it only
        // for a non-empty spot.
        AdManager.hasStoredAds = false;
        AdClient.campaignIds = new String[]{"7", "8"};
        new ContentLoader().run();
        assertEquals("", AdManager.adClient.spots[9]);
        assertNull(AdManager.adClient.images[3]);
        assertFalse(AdManager.hasStoredAds);
    }

    @Test
    public void exceptionEndsLoadWithoutReconnect() {
        AdManager.richProfile = true;
        // Nothing answers under /none, so the spot request gets a 404 and fetch returns null.
        AdManager.spotPath = "/none";
        AdManager.connectionCount = 0;
        // Set so the checks show the run moved them: loadingDone and state set, loading cleared,
        // while connectionCount staying 0 shows no reconnect followed.
        AdManager.loadingDone = false;
        AdClient.loading = true;
        AdManager.changeState(0);
        new ContentLoader().run();
        assertTrue(AdManager.loadingDone);
        assertFalse(AdClient.loading);
        assertEquals(1, AdManager.state);
        assertEquals(0, AdManager.connectionCount);
        assertNull(AdManager.adClient.routines);
    }

    @Test
    public void connectionTypeOneFetchesFromAltBaseUrl() {
        // Kept so the base url can be restored for later tests.
        String alt = AdClient.altBaseUrl;
        AdManager.connectionType = 1;
        AdManager.statusMessage = true;
        // The alt base url reaches the same server through the proxy, so the presence spot is
        // stored as before.
        new ContentLoader().run();
        assertTrue(AdManager.adClient.spots[8].startsWith("1|Presence"));

        AdManager.adClient = new AdClient();
        // Under /none every request answers 404, so slot 8 is stored empty and no images are
        // published.
        AdClient.altBaseUrl = alt + "/none";
        new ContentLoader().run();
        // Restored before the assertions so a failing one cannot leave the broken url for later
        // tests.
        AdClient.altBaseUrl = alt;
        assertEquals("", AdManager.adClient.spots[8]);
        assertNull(AdManager.adClient.images[2]);
    }
}
