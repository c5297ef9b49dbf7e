/*
 * Checks one friend's online status off the UI thread: the constructor stores the id and form and
 * starts the thread at once. run calls fetchStatus, which sends a GET to the status URL and reads
 * the whole body, using the declared length when there is one and reading byte by byte otherwise.
 * A non-200 code or an exception makes fetchStatus set failed and return "N/A". run then shows an
 * alert, or writes YES or NO into the form and schedules a status update.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;

public final class OnlineStatusChecker implements Runnable {

    private String friendId = "Err";
    private boolean failed = false;
    private String errorMessage = "";
    private String status;
    private MainForm owner;

    OnlineStatusChecker(String friendId, MainForm owner) {
        this.friendId = friendId;
        this.owner = owner;
        // The thread starts only after both fields are assigned, since run reads them.
        new Thread(this).start();
    }

    public final void run() {
        try {
            status = fetchStatus(friendId);
        } catch (Exception e) {
            status = "N/A";
            failed = true;
            errorMessage = e.toString();
        }
        // failed can be set inside fetchStatus without anything being thrown, so the flag rather
        // than the catch decides the outcome.
        if (failed) {
            owner.statusField.setString("N/A");
            Alert alert = new Alert("IQ Online Buddy");
            alert.setString("Sorry, it seems the application is not fully compatible with your phone or you did not allow internet access...");
            alert.setTimeout(Alert.FOREVER);
            // The alert stays until dismissed and then returns to the owner form.
            owner.app.display.setCurrent(alert, owner);
            return;
        }

        // Only a body of exactly "01" gives YES; "01" followed by a newline gives NO.
        owner.statusField.setString((status.equals("01")) ? "YES" : "NO");
        IQOnlineBuddy.updateStatus();
        return;
    }

    /**
     * Fetches the status of the given user
     *
     * @param friend The friend name.
     * @return A String which describes the status of the friend.
     */
    private String fetchStatus(String friend) throws IOException {

            String result = "", error = "";
            HttpConnection c = null;
            // The id is appended without URL encoding.
            String address = "http://mail.opi.yahoo.com/online?u=" + friend + "&m=a&t=1";
            InputStream is = null;
            try {
                c = (HttpConnection) Connector.open(address, Connector.READ);
                c.setRequestMethod(HttpConnection.GET);
                c.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
                int responseCode = c.getResponseCode();
                if (responseCode == HttpConnection.HTTP_OK) {
                    is = c.openInputStream();
                    // getLength returns -1 when the length is unknown, which selects the
                    // byte-by-byte loop.
                    int len = (int) c.getLength();
                    if (len != -1) {
                        byte[] data = new byte[len];
                        new DataInputStream(is).readFully(data);
                        result = new String(data);
                    } else {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int d;
                        while ((d = is.read()) != -1) {
                            baos.write(d);
                        }
                        result = new String(baos.toByteArray());
                        baos.close();
                    }
                } else {
                    result = "N/A";
                    // The error holds the response code as text, e.g. 404 gives "404", which marks
                    // the call as failed below.
                    error += responseCode + "";
                }
            } catch (Exception e) {
                result = "N/A";
                error = e.toString();
            }finally {
                if (is != null) {
                    is.close();
                }
                if (c != null) {
                    c.close();
                }
            }
            // Any recorded error, a response code or an exception text, turns the result into
            // "N/A" with failed set.
            if (!error.equals("")) {
                failed = true;
                errorMessage = error;
                return "N/A";
            } else {
                return result;
            }
    }
}
