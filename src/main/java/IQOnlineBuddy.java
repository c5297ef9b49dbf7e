/*
 * Runs the MIDlet lifecycle and screen switching. startApp records the instance and display, then
 * startAppWithAd initialises AdManager once before showing MainForm. Each show method first drops
 * the previous screen references through doCleanup. Exit and status updates are handed to timer
 * tasks: ExitTask after 500 ms, StatusUpdateTask after 2000 ms.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point of the IQOnlineBuddy application.
 * startApp() initialises the IASDK before the main form is shown.
 */

public class IQOnlineBuddy extends MIDlet{
    public Display display;
    private MainForm mainForm;
    private AboutScreen aboutScreen;
    private InstructionsScreen instructionsScreen;

    private boolean paused = false;
    /**
     * ExitTask reaches destroyApp and notifyDestroyed through this field, so it must be set by
     * startApp first.
     */
    IQOnlineBuddy instance;

    public void startApp() {
        instance = this;
        display = Display.getDisplay(this);
        startAppWithAd();
    }

    public void startAppWithAd() {
        // Only pauseApp assigns paused, so after a pause startApp neither initialises again nor
        // builds a new form.
        if (!paused) {            
            try {
                byte result = AdManager.init(this);
                // A nonzero init result ends the app, while an exception is printed and the main
                // form is still shown.
                if (result != 0) {
                    notifyDestroyed();
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                System.out.println("Error initialising IASDK");
            }
            // After AD. display GUI
            showMainForm();
        }
    }
   
    public void scheduleExit() {
        ExitTask exitTask = new ExitTask(this);
        Timer timer = new Timer();
        timer.schedule(exitTask, 500);
    }

    /**
     * Each call creates a new Timer and runs one StatusUpdateTask 2000 ms later; the task then
     * cancels that Timer.
     */
    public static void updateStatus() {
        System.out.println("Update Status Function");
        StatusUpdateTask updateTask = new StatusUpdateTask();
        Timer timer = new Timer();
        updateTask.timer = timer;
        timer.schedule(updateTask, 2000);        
    }

    public void pauseApp() {
        paused = true;
    }
   
    public void exit() {
        display = null;
        mainForm = null;
        notifyDestroyed();
        destroyApp(false);
    }

    /**
     * Doing System cleanup
     */
    public void doCleanup() {
        mainForm = null;
        aboutScreen = null;      
    }

    public void showMainForm() {
        // doCleanup does not clear instructionsScreen, so that reference stays until it is
        // overwritten.
        doCleanup();
        mainForm = new MainForm(this);
        display.setCurrent(mainForm);
    }
   
    public void destroyApp(boolean unconditional) {
       
    }

    public void showAboutScreen() {
        doCleanup();
        aboutScreen = new AboutScreen(this);
        display.setCurrent(aboutScreen);
        // The about screen is started only after it has become the current displayable.
        aboutScreen.start();        
    }

    public void showInstructions() {
        doCleanup();
        instructionsScreen = new InstructionsScreen(this);
        display.setCurrent(instructionsScreen);
    }
}
