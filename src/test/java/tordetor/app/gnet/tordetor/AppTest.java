package tordetor.app.gnet.tordetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the company's server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected CompanyServer server;

    @Before
    public void startServer() throws Exception {
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Lets the app's requests, timers and animations run until done holds.
     */
    protected static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the app did not get there");
    }

    protected static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The first start: the splash screen fetches the form and the company info, then shows its
     * buttons.
     */
    protected static SplashScreen startApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        runUntil(() -> new LocalData(splash).keyExists(LocalData.lastCacheDate)
                && splash.findViewById(R.id.login_btn).isShown());
        // The system answers the permission request.
        shadowOf(splash).getNextStartedActivity();
        return splash;
    }

    /**
     * Starts the app and opens the screen that one of the splash screen's buttons leads to.
     */
    protected static <T extends Activity> T fromSplash(int button, Class<T> screen) {
        SplashScreen splash = startApp();
        splash.findViewById(button).performClick();
        T opened = next(splash, screen);
        run(100);
        return opened;
    }

    /**
     * Opens the screen that from started, with the intent it was given.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits for the app's next alert and returns its message.
     */
    protected static String alert() {
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
