import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Stand-in for the IASDK ad client, which can't be had here. It holds only the members that
 * ContentLoader calls: plain HTTP GETs, a parser for the stand-in's own spot format, and stores
 * that keep what they are given. The spot format is plain text:
 * <pre>
 * campaign|f1|f2|f3|f4|f5|routeCount|f7      the 8 settings
 * type|label|imageId|extraImageId            one line a route, "-1" for no image
 * itemId|label                               atypical spots only: one line an item
 * </pre>
 */
public final class AdClient {

    public static String[] campaignIds = {"1", "2"};
    public static String[] sessions = new String[1];
    public static String baseUrl = "http://ads.example.com", altBaseUrl = "http://ads2.example.com";
    public static boolean loading = false;

    /**
     * What the stores kept: spots by slot, images by publish type, and the routines.
     */
    public String[] spots = new String[10];
    public Vector[] images = new Vector[4];
    public Vector routines = null;

    /**
     * GETs the url; the body on 200, null on any other answer or an error.
     */
    public static byte[] fetch(String url, String data) {
        HttpConnection c = null;
        InputStream is = null;
        try {
            c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(HttpConnection.GET);
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            is = c.openInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int d;
            while ((d = is.read()) != -1) {
                baos.write(d);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (is != null) is.close();
                if (c != null) c.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The repeated load: it runs on the loader's own thread and is no longer a first run.
     */
    public static void reconnect() {
        AdManager.firstRun = false;
        loading = true;
        new ContentLoader().run();
    }

    public byte[] httpGet(String url, String data) {
        return fetch(url, data);
    }

    /**
     * Fills ContentLoader's tables from a whole spot and answers true; an empty or broken spot
     * answers false and leaves them as they were.
     */
    public boolean parseSpot(String spot, boolean atypical, boolean flag) {
        try {
            String[] lines = spot.trim().split("\r?\n");
            String[] settings = lines[0].split("\\|", -1);
            int routes = Integer.parseInt(settings[6]);
            if (settings.length != 8 || lines.length < 1 + routes) {
                return false;
            }
            Vector[] entries = new Vector[routes];
            for (int i = 0; i < routes; i++) {
                String[] fields = lines[1 + i].split("\\|", -1);
                Integer.parseInt(fields[0]);
                Vector route = new Vector();
                for (int f = 0; f < 4; f++) {
                    route.addElement(fields[f]);
                }
                entries[i] = new Vector();
                entries[i].addElement(route);
            }
            if (atypical) {
                int items = lines.length - 1 - routes;
                String[] itemIds = new String[items], labels = new String[items];
                for (int i = 0; i < items; i++) {
                    String[] fields = lines[1 + routes + i].split("\\|", -1);
                    itemIds[i] = fields[0];
                    labels[i] = fields[1];
                }
                ContentLoader.itemIds = itemIds;
                ContentLoader.labels = labels;
            }
            ContentLoader.settings = settings;
            ContentLoader.entries = entries;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void storeSpot(boolean store, String spot, int slot) {
        if (store) {
            spots[slot] = spot;
            if (spot.length() > 0) {
                AdManager.hasStoredAds = true;
            }
        }
    }

    public void storeImages(boolean store, int type, boolean first, Vector images) {
        if (store) {
            if (first || this.images[type] == null) {
                this.images[type] = new Vector();
            }
            for (int i = 0; i < images.size(); i++) {
                this.images[type].addElement(images.elementAt(i));
            }
        }
    }

    public void storeRoutines(Vector images, boolean store) {
        if (store) {
            routines = images;
        }
    }
}
