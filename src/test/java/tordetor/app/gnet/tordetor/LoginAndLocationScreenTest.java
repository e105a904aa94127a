/*
 * Tests the provider login screen and the location screen it opens after a correct login. Each
 * test starts the app through the splash screen and fills in the login fields. It then either
 * checks the alert the login shows or moves on to the location screen. For the location tests, gps
 * first sets the GPS feature, the permissions and the provider switch, and location fixes are then
 * fed in through the shadow location manager. One test reads the stored coordinates back from the
 * server through the app's own data-access path.
 */
package tordetor.app.gnet.tordetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginAndLocationScreenTest extends AppTest {

    /**
     * Only fills in the two fields; each caller chooses how to submit, either with goLogin or with
     * the keyboard action.
     */
    private static void enter(ProviderLoginScreen login, String uname, String pass) {
        ((EditText) login.findViewById(R.id.uname)).setText(uname);
        ((EditText) login.findViewById(R.id.pass)).setText(pass);
    }

    private static LocationScreen logIn() {
        return logIn("sara", "heart2026");
    }

    /**
     * Waits for the login screen to finish, which happens only after a correct login, then builds
     * the location screen from the intent that the login started.
     */
    private static LocationScreen logIn(String uname, String pass) {
        ProviderLoginScreen login = fromSplash(R.id.login_btn, ProviderLoginScreen.class);
        enter(login, uname, pass);
        login.goLogin(null);
        runUntil(login::isFinishing);
        return next(login, LocationScreen.class);
    }

    /**
     * Must be called before logIn. hardware sets the GPS system feature, permitted grants both
     * coarse and fine location, and on turns the GPS provider on. When permitted is false nothing
     * is granted at all.
     */
    private static void gps(boolean hardware, boolean permitted, boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, hardware);
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    @Test
    public void aRightLoginWelcomesTheProviderByName() {
        ProviderLoginScreen login = fromSplash(R.id.login_btn, ProviderLoginScreen.class);
        assertTrue(login.getSupportActionBar().isShowing());
        // The spaces around the user name check that it is trimmed, and the GO key on the password
        // field then submits the form without goLogin.
        enter(login, " sara ", "heart2026");

        ((EditText) login.findViewById(R.id.pass)).onEditorAction(EditorInfo.IME_ACTION_GO);

        runUntil(login::isFinishing);
        LocationScreen location = next(login, LocationScreen.class);
        assertEquals("Welcome, Sara Mohammed Ahmad", text(location, R.id.title));
    }

    @Test
    public void emptyFieldsAreRequired() {
        ProviderLoginScreen login = fromSplash(R.id.login_btn, ProviderLoginScreen.class);
        enter(login, "sara", "");

        login.goLogin(null);

        assertEquals("User name and password are required.", alert());
    }

    @Test
    public void aWrongPasswordIsAnInvalidLogin() {
        ProviderLoginScreen login = fromSplash(R.id.login_btn, ProviderLoginScreen.class);
        enter(login, "sara", "wrong");

        login.goLogin(null);

        assertEquals("Invalid user name or password.", alert());
        // A wrong password clears the password field and keeps the screen open for another try.
        assertEquals("", text(login, R.id.pass));
        assertFalse(login.isFinishing());
    }

    @Test
    public void anUnreachableServerAtLoginSaysNoService() {
        ProviderLoginScreen login = fromSplash(R.id.login_btn, ProviderLoginScreen.class);
        enter(login, "sara", "heart2026");
        // Stopping the server first means the login gets no answer at all, and the app must still
        // show the no-service alert.
        server.stop();

        login.goLogin(null);

        assertEquals("The service is not available, please try again later.", alert());
    }

    @Test
    public void aPasswordWithSymbolsLogsInAndSendsTheLocation() {
        gps(true, true, true);
        // The password contains & and +, which would split or change the fields of the
        // form-encoded body if they were sent unescaped.
        LocationScreen location = logIn("dasman", "rx&care+2026");

        location.goStart(null);
        shadowOf((LocationManager) location.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(29.3691, 47.9912));

        assertEquals("Location updated.", alert());
    }

    @Test
    public void startSendsTheLastFixAndTheServerKeepsIt() throws Exception {
        gps(true, true, true);
        LocationScreen location = logIn();

        location.findViewById(R.id.start_btn).performClick();
        assertEquals("Waiting for the GPS location…", text(location, R.id.status));
        assertFalse(location.findViewById(R.id.start_btn).isEnabled());
        LocationManager manager = (LocationManager) location.getSystemService(Context.LOCATION_SERVICE);
        // Two fixes arrive one second apart, and the server must end up holding the coordinates of
        // the second one.
        shadowOf(manager).simulateLocation(fix(29.30, 48.00));
        run(1000);
        shadowOf(manager).simulateLocation(fix(29.3312, 48.0701));

        assertEquals("Location updated.", alert());
        assertTrue(location.findViewById(R.id.start_btn).isEnabled());
        // Reads the provider back through the same search command the app uses, with lang_id 0, to
        // see what the server stored.
        JSONArray found = new JSONArray(((ProviderList) new DataAccess(location).getData("GetNetworkProviderListCMD",
                "lang_id=0&provider_name=sara", Helpers.getSelectedServerAddr(location))).getJSON());
        assertEquals("29.3312", found.getJSONObject(0).getString("latitude"));
        assertEquals("48.0701", found.getJSONObject(0).getString("longitude"));
    }

    /**
     * Sets both the wall-clock time and the elapsed-realtime stamp, so the fix is complete and
     * current at the moment it is simulated.
     */
    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void withoutGpsHardwareStartSaysSo() {
        gps(false, true, true);
        LocationScreen location = logIn();

        location.goStart(null);

        assertEquals("This device has no GPS.", alert());
    }

    @Test
    public void withoutPermissionStartSaysItIsDenied() {
        gps(true, false, true);
        LocationScreen location = logIn();

        location.goStart(null);

        assertEquals("Location permission is denied.", alert());
        // Approximate location alone gives no GPS fixes.
        ShadowAlertDialog.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        location.goStart(null);
        assertEquals("Location permission is denied.", alert());
    }

    @Test
    public void withGpsOffOkOpensTheLocationSettings() {
        gps(true, true, false);
        LocationScreen location = logIn();

        location.goStart(null);

        assertEquals("GPS is turned off. Turn it on in the location settings.", alert());
        // The positive button should open the system location settings; run(0) lets the posted
        // click run before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(location).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksToConfirmTheLogout() {
        LocationScreen location = logIn();

        location.onBackPressed();

        assertEquals("Do you want to log out?", alert());
        // Confirming the dialog finishes the location screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(0);
        assertTrue(location.isFinishing());
    }
}
