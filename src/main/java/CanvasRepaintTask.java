import java.util.TimerTask;

/**
 * A repaint task which is initiated by Timer. It repaints the
 * ad SDK's canvas.
 *
 */
public final class CanvasRepaintTask extends TimerTask {
   
    /**
     * Any failure, including a missing canvas, is swallowed so that it does not end the timer
     * thread.
     */
    public final void run() {
        try {
            AdManager.getCanvas().repaint();
        } catch (Exception e) {           
        }
    }
}
