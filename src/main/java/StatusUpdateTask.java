import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer task which updates the status through the IASDK.
 *
 */
final class StatusUpdateTask extends TimerTask {

    /**
     * The timer that runs this task; it is cancelled once the update is done.
     */
    Timer timer;

    StatusUpdateTask() {
    }

    public final void run() {

        try {
            // The arguments are fixed. Only Exception is caught and logged.
            AdManager.updateStatus(100, 100, 1);
            System.out.println("Updated Status");
        } catch (Exception e) {
            System.out.println("Can't IASDK update status");

        }
        timer.cancel();
    }
}
