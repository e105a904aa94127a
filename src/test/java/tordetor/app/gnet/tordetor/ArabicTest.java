/*
 * Drives one path through the search results, provider options, map, about and login screens after
 * switching the app to Arabic on the splash screen, and checks that each screen shows its labels
 * in that language. The language button is clicked only once, and every later screen is opened
 * from the splash screen or from the screen before it, so the setting has to carry over from one
 * activity to the next.
 */
package tordetor.app.gnet.tordetor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

public class ArabicTest extends AppTest {

    @Test
    public void everyScreenFollowsTheArabicSetting() {
        SplashScreen splash = startApp();
        // The language is set before any other screen is built, so each later screen reads it when
        // it is created.
        splash.findViewById(R.id.lang_btn).performClick();

        splash.findViewById(R.id.button3).performClick();
        SearchScreen search = next(splash, SearchScreen.class);
        run(100);
        ((EditText) search.findViewById(R.id.pname)).setText("السلام");
        search.goSearch(null);
        // goSearch does not start the result screen at once, so the test waits until that intent
        // is queued.
        runUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        ResultScreen results = next(search, ResultScreen.class);
        runUntil(() -> ((ListView) results.findViewById(R.id.listView)).getAdapter() != null);
        assertEquals("1 نتيجة", text(results, R.id.title));
        assertEquals("مدينة الكويت / شرق", text(ResultScreenTest.row(results, 0), R.id.address));

        ProviderOptionsScreen options = ResultScreenTest.options(results, 0);
        assertEquals("مستشفى السلام", text(options, R.id.name));
        options.findViewById(R.id.map_btn).performClick();
        MapScreen map = next(options, MapScreen.class);
        run(100);
        assertEquals("المستشفيات", text(map, R.id.spec));

        splash.findViewById(R.id.button5).performClick();
        AboutScreen about = next(splash, AboutScreen.class);
        run(100);
        assertEquals("الخط الساخن : 1800200,22456789", text(about, R.id.hotline));

        splash.findViewById(R.id.login_btn).performClick();
        ProviderLoginScreen login = next(splash, ProviderLoginScreen.class);
        ((EditText) login.findViewById(R.id.uname)).setText("sara");
        ((EditText) login.findViewById(R.id.pass)).setText("heart2026");
        login.goLogin(null);
        // The login screen finishes only after a correct login, which marks the point where the
        // location screen's intent has been started.
        runUntil(login::isFinishing);
        LocationScreen location = next(login, LocationScreen.class);
        assertEquals("مرحباً, Sara Mohammed Ahmad", text(location, R.id.title));
    }
}
