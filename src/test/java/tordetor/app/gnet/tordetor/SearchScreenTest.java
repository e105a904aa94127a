/*
 * Tests the search screen's linked spinners, the keyboard search key, the encoding of keywords,
 * and the alerts for no results, no network and an unreachable server. Each test opens the search
 * screen from the splash screen. After each choice, run or runUntil lets the dependent spinners
 * refill. A finished search stores its results as a JSON array under the temporary result-set
 * setting and then starts the result screen, so tests can inspect the results without opening that
 * screen.
 */
package tordetor.app.gnet.tordetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;

public class SearchScreenTest extends AppTest {

    /**
     * Reads the label of the spinner's selected row from the TextView whose id is text.
     */
    private static String selected(SearchScreen search, int spinner) {
        return text(((Spinner) search.findViewById(spinner)).getSelectedView(), R.id.text);
    }

    /**
     * run after setSelection lets the posted item-selected callback fire and refill the dependent
     * spinners.
     */
    private static void select(SearchScreen search, int spinner, int position) {
        ((Spinner) search.findViewById(spinner)).setSelection(position);
        run(100);
    }

    @Test
    public void spinnersFollowCountryCityAndProviderTypeAndSearchOpensTheResults() throws Exception {
        SearchScreen search = fromSplash(R.id.button3, SearchScreen.class);
        assertEquals("Kuwait", selected(search, R.id.country));
        assertEquals("Kuwait City", selected(search, R.id.city));
        assertEquals("All areas", selected(search, R.id.area));
        assertEquals("All provider types", selected(search, R.id.provider_type));
        // The spec spinner stays disabled until a provider type that has specialities is chosen.
        assertFalse(search.findViewById(R.id.spec).isEnabled());

        select(search, R.id.country, 1);
        // Changing the country reloads its cities, so the test waits for two entries, "All cities"
        // and the single city; areas stay disabled until a city is chosen.
        runUntil(() -> ((Spinner) search.findViewById(R.id.city)).getCount() == 2 && "All cities".equals(selected(search, R.id.city)));
        assertEquals("Manama", ((City) ((Spinner) search.findViewById(R.id.city)).getItemAtPosition(1)).name);
        assertFalse(search.findViewById(R.id.area).isEnabled());

        select(search, R.id.city, 1);
        runUntil(() -> search.findViewById(R.id.area).isEnabled());
        assertEquals("Seef", ((Area) ((Spinner) search.findViewById(R.id.area)).getItemAtPosition(1)).name);

        // Provider type 5 enables spec with four entries, and type 6 disables it again.
        select(search, R.id.provider_type, 5);
        assertTrue(search.findViewById(R.id.spec).isEnabled());
        assertEquals(4, ((Spinner) search.findViewById(R.id.spec)).getCount());
        select(search, R.id.provider_type, 6);
        assertFalse(search.findViewById(R.id.spec).isEnabled());

        // With the second country, its one city and all areas, the search finds exactly one
        // provider, which is stored before the result screen starts.
        search.findViewById(R.id.button).performClick();
        runUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(ResultScreen.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        JSONArray results = new JSONArray(new LocalData(search).getSetting(LocalData.tempResultSet));
        assertEquals(1, results.length());
        assertEquals("Seef Radiology Centre", results.getJSONObject(0).getString("name"));
    }

    @Test
    public void theKeyboardSearchKeySearchesKeywordsAndPolicy() throws Exception {
        SearchScreen search = fromSplash(R.id.button3, SearchScreen.class);
        select(search, R.id.city, 0);
        ((EditText) search.findViewById(R.id.policy)).setText("P-1001");
        // The policy number and the keywords are sent together, and only one provider matches
        // both.
        EditText keywords = search.findViewById(R.id.pname);
        keywords.setText("sara");

        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        runUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        JSONArray results = new JSONArray(new LocalData(search).getSetting(LocalData.tempResultSet));
        assertEquals(1, results.length());
        assertEquals("Sara Al Ahmad", results.getJSONObject(0).getString("name"));
    }

    @Test
    public void keywordsWithAnAmpersandReachTheServerWhole() {
        // The & inside the keywords must be escaped, or it would split the form body into another
        // field and the one provider would not match.
        ResultScreen results = ResultScreenTest.results("medical & dental");

        assertEquals(1, ((ListView) results.findViewById(R.id.listView)).getCount());
        assertEquals("Hawalli Medical & Dental Centre", text(ResultScreenTest.row(results, 0), R.id.name));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        SearchScreen search = fromSplash(R.id.button3, SearchScreen.class);
        ((EditText) search.findViewById(R.id.pname)).setText("nowhere");

        search.findViewById(R.id.button).performClick();

        assertEquals("No data found.", alert());
    }

    @Test
    public void withoutNetworkSearchSaysNoInternet() {
        SearchScreen search = fromSplash(R.id.button3, SearchScreen.class);
        // With no active network, the search stops with a no-connection alert.
        shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        search.findViewById(R.id.button).performClick();

        assertEquals("No internet connection.", alert());
    }

    @Test
    public void aServerThatDoesNotServeSaysNoService() {
        SearchScreen search = fromSplash(R.id.button3, SearchScreen.class);
        // Overriding the stored server address sends the search to a host that does not serve it.
        new LocalData(search).putSetting(LocalData.selectedServerAddress, "closed.host.example:8080");

        search.findViewById(R.id.button).performClick();

        assertEquals("The service is not available, please try again later.", alert());
    }

    @Test
    public void toggleLanguageKeepsTheTypedTextAndClearEmptiesTheFields() {
        SearchScreen search = fromSplash(R.id.button3, SearchScreen.class);
        ((EditText) search.findViewById(R.id.pname)).setText("salam");
        ((EditText) search.findViewById(R.id.policy)).setText("P-1001");

        // Toggling stores language "1" and relabels the spinners in Arabic, while the text already
        // typed stays in place.
        search.toggleLanguage(null);
        run(100);

        assertEquals("1", new LocalData(search).getSetting(LocalData.language));
        assertEquals("الكويت", selected(search, R.id.country));
        assertEquals("salam", text(search, R.id.pname));
        assertEquals("P-1001", text(search, R.id.policy));

        // goClearAll empties both text fields.
        search.goClearAll(null);
        assertEquals("", text(search, R.id.pname));
        assertEquals("", text(search, R.id.policy));
    }
}
