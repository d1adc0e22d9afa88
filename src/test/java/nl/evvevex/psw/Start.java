package nl.evvevex.psw;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, run by hand (see README): launches the app against the stand-in server and
 * prints each open screen, the newest last. Its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        try {
            app.launch();
            for (Activity screen : app.screens()) {
                if (!screen.isFinishing()) {
                    System.out.println(app.describe(screen));
                }
            }
        } finally {
            app.stop();
        }
    }
}
