import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the IASDK ad manager, which can't be had here. It holds only the members that the
 * app and ContentLoader call: it starts the ad loading and the canvas repaint timer, and keeps the
 * state and status it is given. No ads are shown.
 */
public final class AdManager {

    /**
     * The load plan and its flags, with the defaults of a first run.
     */
    public static int requestMode = 1, connectionType = 0, connectionCount = 0;
    public static boolean firstRun = true, hasStoredAds = false, richProfile = false, statusMessage = false;
    public static boolean loadingDone = false;

    public static String channel = "iqonlinebuddy", clientId = "0", width = "0", height = "0";
    public static String spotPath = "/spot", imagePath = "/image";

    public static AdClient adClient = new AdClient();

    /**
     * What changeState, updateActivity and updateStatus were last given.
     */
    public static int state = 0;
    public static long lastActivity = 0;
    public static int[] status = null;

    private static Canvas canvas;
    private static Timer timer;

    /**
     * Starts a session, the repaint timer and the first load; 0 means the app may go on.
     */
    public static byte init(MIDlet midlet) {
        AdClient.sessions[0] = Long.toString(Math.abs(new Random().nextLong()), 16);
        width = String.valueOf(getCanvas().getWidth());
        height = String.valueOf(getCanvas().getHeight());
        timer = new Timer();
        timer.schedule(new CanvasRepaintTask(), 1000, 1000);
        AdClient.loading = true;
        new Thread(new ContentLoader()).start();
        return 0;
    }

    public static void exitApp() {
        if (timer != null) {
            timer.cancel();
        }
        ContentLoader.reset();
    }

    public static void updateStatus(int a, int b, int c) {
        status = new int[]{a, b, c};
    }

    public static Canvas getCanvas() {
        if (canvas == null) {
            canvas = new Canvas() {
                protected void paint(Graphics g) {
                }
            };
        }
        return canvas;
    }

    public static void updateActivity() {
        lastActivity = System.currentTimeMillis();
    }

    public static void changeState(int s) {
        state = s;
    }

    /**
     * base + "?" + name=value pairs joined by "&"; the flag is not used by the stand-in.
     */
    public static String buildUrl(String base, String[] pairs, boolean flag) {
        StringBuffer url = new StringBuffer(base);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(pairs[i]).append('=').append(pairs[i + 1]);
        }
        return url.toString();
    }
}
