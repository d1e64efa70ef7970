/*
 * Checks the launch path with no stored user: the application is an App, the manifest's launcher
 * points at the main screen, and that screen finishes during setup and hands over to the login
 * screen.
 */
package prisaro.artacomputer.com.childrenpark;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import prisaro.artacomputer.com.childrenpark.view.activity.LoginActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends JobSupport {

    @Test
    public void launcherWithNoStoredUserHandsOverToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // The main screen is built with the launcher intent itself, as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(main.isFinishing());
        // open fails unless the login screen was the next activity started.
        open(LoginActivity.class);
    }
}
