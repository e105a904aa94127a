/*
 * Robolectric tests that launch SplashScreen against the test server and check what it shows, what
 * it caches in LocalData and which alert it raises when data cannot be had. The settings LocalData
 * keeps survive from one activity instance to the next inside a test, so a second launch can be
 * steered by the first one's cache or by a planted cache date. Alert checks read
 * ShadowAlertDialog's latest dialog, so a test that relaunches clears it first. The update tests
 * drive the in-app updater through its test hooks reportDownload and startedMode.
 */
package tordetor.app.gnet.tordetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashScreenTest extends AppTest {

    @Test
    public void firstStartFetchesCachesAndShowsTheCompany() throws Exception {
        SplashScreen splash = startApp();

        // assertArrayEquals compares element by element, so the launch must request exactly these
        // three permissions in this order.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertEquals("Gulf Care Insurance", text(splash, R.id.org_name));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lang_btn).getVisibility());
        assertTrue(splash.findViewById(R.id.button3).isShown());
        LocalData localData = new LocalData(splash);
        // "0" is the setting under which the English texts show; the language test below shows
        // that "1" gives the Arabic ones.
        assertEquals("0", localData.getSetting(LocalData.language));
        // Both the English and the Arabic provider types are cached on the first start, so both
        // languages are fetched up front.
        assertEquals("Hospitals", new JSONArray(localData.getSetting(LocalData.EN_providerTypes)).getJSONObject(0).getString("name"));
        assertEquals("المستشفيات", new JSONArray(localData.getSetting(LocalData.AR_providerTypes)).getJSONObject(0).getString("name"));
        assertEquals("Kuwait City", new JSONArray(localData.getSetting(LocalData.EN_cities)).getJSONObject(0).getString("name"));
    }

    @Test
    public void aLaterStartWithinADayUsesTheCache() {
        startApp();
        // With the server stopped, any fetch on the next launch fails, so a screen that still
        // fills in must have come from the cache.
        server.stop();
        // Clears the first launch's dialogs, so the null check below proves that the second launch
        // raised none.
        ShadowAlertDialog.reset();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        runUntil(() -> splash.findViewById(R.id.login_btn).isShown());

        assertEquals("Gulf Care Insurance", text(splash, R.id.org_name));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aCacheADayOldIsFetchedAgain() {
        startApp();
        // An old cache date makes the next launch fetch again; the server is then stopped, so the
        // no-service alert shows that a fetch was tried.
        new LocalData(RuntimeEnvironment.getApplication()).putSetting(LocalData.lastCacheDate, "01/01/2020");
        server.stop();

        Robolectric.buildActivity(SplashScreen.class).setup();

        assertEquals("The service is not available, please try again later.", alert());
    }

    @Test
    public void noNetworkShowsADialogWhoseOkClosesTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how the shadowed ConnectivityManager reports that there is no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertEquals("No internet connection.", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run, so that the activity is finishing before the
        // check.
        run(0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anUnreachableMasterShowsNoService() {
        server.stop();

        Robolectric.buildActivity(SplashScreen.class).setup();

        assertEquals("The service is not available, please try again later.", alert());
    }

    @Test
    public void toggleLanguageRebuildsTheScreenInArabicAndBack() {
        SplashScreen splash = startApp();

        splash.findViewById(R.id.lang_btn).performClick();
        assertEquals("1", new LocalData(splash).getSetting(LocalData.language));
        assertEquals("الخليج للتأمين الصحي", text(splash, R.id.org_name));
        assertEquals("ابحث في الشبكة", text(splash, R.id.button3));

        splash.findViewById(R.id.lang_btn).performClick();
        assertEquals("Gulf Care Insurance", text(splash, R.id.org_name));
    }

    @Test
    public void pickingABranchMakesItTheServerAndReloadsFromIt() throws Exception {
        SplashScreen splash = startApp();
        Spinner picker = splash.findViewById(R.id.serverPicker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(3, picker.getCount());
        assertEquals("Main office", picker.getItemAtPosition(0));
        assertEquals("North branch", picker.getItemAtPosition(1));
        assertEquals("South branch", picker.getItemAtPosition(2));

        int selected = picker.getSelectedItemPosition();
        // Flips between positions 0 and 1; for example, a selection of 0 gives 1, the North branch
        // that the assertions below expect.
        picker.setSelection(1 - selected);
        LocalData localData = new LocalData(splash);
        // The wait ends only when the cache date exists and the branch's name shows, so the checks
        // below run after the reload has finished.
        runUntil(() -> localData.keyExists(LocalData.lastCacheDate) && "Gulf Care North".equals(text(splash, R.id.org_name)));

        assertEquals("north.host.example:8080", localData.getSetting(LocalData.selectedServerAddress));
        // The North branch serves two provider types, so this count shows that the cache was
        // refilled from the branch.
        assertEquals(2, new JSONArray(localData.getSetting(LocalData.EN_providerTypes)).length());
        // The picker is looked up again rather than reused, so the check also holds if the reload
        // rebuilt the screen.
        assertEquals(1 - selected, ((Spinner) splash.findViewById(R.id.serverPicker)).getSelectedItemPosition());
    }

    @Test
    public void aBranchThatHasNoProviderTypesSaysNoService() {
        SplashScreen splash = startApp();

        ((Spinner) splash.findViewById(R.id.serverPicker)).setSelection(2);

        assertEquals("The service is not available, please try again later.", alert());
    }

    @Test
    public void pickingABranchWhenTheServersAreGoneSaysNoService() {
        SplashScreen splash = startApp();
        server.stop();

        ((Spinner) splash.findViewById(R.id.serverPicker)).setSelection(1);

        assertEquals("The service is not available, please try again later.", alert());
    }

    @Test
    public void anUpdateDownloadShowsItsProgressAndOkStartsTheUpdate() {
        SplashScreen splash = startApp();
        // The launch asks the store for a flexible update.
        assertEquals(0, splash.mUpdateManager.startedMode());

        // The stub passes this straight to the listener the splash registered, standing in for the
        // store's progress report.
        splash.mUpdateManager.reportDownload(512, 2048);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Downloading: 512 / 2048", shadowOf(dialog).getMessage().toString());
        // Until OK is pressed, no start in mode 1 may have been recorded.
        assertFalse(splash.mUpdateManager.startedMode() == 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the started mode is read again.
        run(0);
        assertEquals(1, splash.mUpdateManager.startedMode());
    }
}
