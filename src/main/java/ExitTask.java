import java.util.TimerTask;

/**
 * A timer task which is responsible for exiting the
 * application through the IASDK.
 *
 */
final class ExitTask extends TimerTask {

    private final IQOnlineBuddy app;

    ExitTask(IQOnlineBuddy app) {
        this.app = app;
    }

    /**
     * Runs destroyApp, AdManager.exitApp and notifyDestroyed in that order. An error skips the
     * remaining steps and is only logged.
     */
    public final void run() {
        System.out.println("Started destroying");
        
        try {
            app.instance.destroyApp(true);
            AdManager.exitApp();
            app.instance.notifyDestroyed();
        } catch (Throwable e) {
            System.out.println("Error in IASDK.exitAPP "+e);
            
        }
        System.out.println("Ended destroying");
    }
}
