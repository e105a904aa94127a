/*
 * Covers the result list filled by a search and the provider options screen opened from one of its
 * rows. results drives the search screen and waits until the list has an adapter. row builds a row
 * view directly from the adapter. options clicks a row and builds the screen that the click
 * starts. The other test classes reuse these helpers. The tests check row contents and icon
 * visibility, which option buttons are shown, and the call, contacts, email, website and map
 * actions.
 */
package tordetor.app.gnet.tordetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ResultScreenTest extends AppTest {

    /**
     * Searches every provider of Kuwait's cities (the keywords given, if any) and opens the
     * results.
     */
    static ResultScreen results(String keywords) {
        // Selects position 0 of the city spinner and lets the selection settle before the keywords
        // are typed, so the search is not limited to one city.
        SearchScreen search = fromSplash(R.id.button3, SearchScreen.class);
        ((android.widget.Spinner) search.findViewById(R.id.city)).setSelection(0);
        run(100);
        ((EditText) search.findViewById(R.id.pname)).setText(keywords);
        search.findViewById(R.id.button).performClick();
        runUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        ResultScreen results = next(search, ResultScreen.class);
        // The list gets its adapter only once the results are loaded, so rows must not be read
        // before this point.
        runUntil(() -> ((ListView) results.findViewById(R.id.listView)).getAdapter() != null);
        return results;
    }

    static View row(ResultScreen results, int position) {
        ListView list = results.findViewById(R.id.listView);
        // Builds a fresh row with no view to recycle, so the row does not need to be on screen or
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static ProviderOptionsScreen options(ResultScreen results, int position) {
        shadowOf((ListView) results.findViewById(R.id.listView)).performItemClick(position);
        return next(results, ProviderOptionsScreen.class);
    }

    @Test
    public void showsTheCountAndARowPerProviderAndOpensItsOptions() {
        // Empty keywords return all six providers.
        ResultScreen results = results("");
        assertEquals("6 results", text(results, R.id.title));

        View hospital = row(results, 0);
        assertEquals("Al Salam Hospital", text(hospital, R.id.name));
        assertEquals("Hospitals", text(hospital, R.id.spec));
        assertEquals("Gulf Road, Block 3", text(hospital, R.id.complete_address));
        assertEquals("Kuwait City / Sharq", text(hospital, R.id.address));
        assertEquals("\ninfo@salam-hospital.example\n22450007\n22450005, 22450006", text(hospital, R.id.contact_info));
        assertEquals(View.VISIBLE, hospital.findViewById(R.id.map_icon).getVisibility());
        assertEquals(View.VISIBLE, hospital.findViewById(R.id.web_icon).getVisibility());

        View doctor = row(results, 2);
        assertEquals("Dr. Sara Al Ahmad", text(doctor, R.id.name));
        assertEquals("Cardiology", text(doctor, R.id.spec));
        // A row hides the icons for data the provider lacks; this doctor has neither a fax icon
        // nor a website icon.
        assertEquals(View.GONE, doctor.findViewById(R.id.fax_icon).getVisibility());
        assertEquals(View.GONE, doctor.findViewById(R.id.web_icon).getVisibility());

        ProviderOptionsScreen options = options(results, 0);
        assertEquals("Al Salam Hospital", text(options, R.id.name));
    }

    @Test
    public void openedAgainAfterItsResultsWereTakenItShowsNoRows() {
        // After one result screen has taken the stored results, a second one built with no search
        // still gets an adapter, but that adapter has no rows.
        results("salam");

        ResultScreen again = Robolectric.buildActivity(ResultScreen.class).setup().get();

        runUntil(() -> ((ListView) again.findViewById(R.id.listView)).getAdapter() != null);
        assertEquals(0, ((ListView) again.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void aRowWithOnlyAWebsiteOpensNothing() {
        ResultScreen results = results("salmiya");

        // Clicking a provider whose only contact detail is a website starts no options screen.
        shadowOf((ListView) results.findViewById(R.id.listView)).performItemClick(0);

        assertNull(shadowOf(results).getNextStartedActivity());
    }

    @Test
    public void optionsShowOnlyTheButtonsWhoseDataExists() {
        // This provider has a phone number but no email, map position or website, so only the call
        // and add buttons are shown.
        ProviderOptionsScreen pharmacy = options(results("dasman"), 0);

        assertEquals(View.VISIBLE, pharmacy.findViewById(R.id.call_btn).getVisibility());
        assertEquals(View.VISIBLE, pharmacy.findViewById(R.id.add_btn).getVisibility());
        assertEquals(View.GONE, pharmacy.findViewById(R.id.email_btn).getVisibility());
        assertEquals(View.GONE, pharmacy.findViewById(R.id.map_btn).getVisibility());
        assertEquals(View.GONE, pharmacy.findViewById(R.id.web_btn).getVisibility());
    }

    @Test
    public void callWithSeveralNumbersListsThemAndDialsThePickedOne() {
        ProviderOptionsScreen hospital = options(results("salam"), 0);

        hospital.findViewById(R.id.call_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two numbers give a chooser with two items. Item 1 dials the second number, and dialing
        // finishes the options screen.
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog.getListView()).performItemClick(1);
        run(0);

        Intent dial = shadowOf(hospital).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:22450006", dial.getDataString());
        assertTrue(hospital.isFinishing());
    }

    @Test
    public void saveAddsTheProviderToTheContacts() {
        ProviderOptionsScreen hospital = options(results("salam"), 0);

        hospital.findViewById(R.id.add_btn).performClick();

        // The shadow content resolver records the batch sent to the contacts authority; saving
        // this provider gives seven operations, shows a toast and finishes the screen.
        List<ContentProviderOperation> ops = shadowOf(hospital.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        assertEquals(7, ops.size());
        assertEquals("Saved to contacts.", ShadowToast.getTextOfLatestToast());
        assertTrue(hospital.isFinishing());
    }

    @Test
    public void emailWebAndMapHandOnTheProvider() {
        ProviderOptionsScreen hospital = options(results("salam"), 0);

        hospital.findViewById(R.id.email_btn).performClick();
        Intent email = shadowOf(hospital).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("info@salam-hospital.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Inquiry", email.getStringExtra(Intent.EXTRA_SUBJECT));

        hospital.findViewById(R.id.web_btn).performClick();
        assertEquals("http://salam-hospital.example", shadowOf(hospital).getNextStartedActivity().getDataString());

        // The map button passes the provider's coordinates and address to MapScreen as string
        // extras.
        hospital.findViewById(R.id.map_btn).performClick();
        Intent map = shadowOf(hospital).getNextStartedActivity();
        assertEquals(MapScreen.class.getName(), map.getComponent().getClassName());
        assertEquals("29.3911", map.getStringExtra("lat"));
        assertEquals("Gulf Road, Block 3", map.getStringExtra("add"));
    }
}
