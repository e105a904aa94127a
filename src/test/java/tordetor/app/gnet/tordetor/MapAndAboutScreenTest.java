/*
 * Checks the map screen opened from a provider's options and the about screen opened from the
 * splash screen. The map fragment's view is read as a TextView, so the tests assert on its lines
 * for the map type, the camera and the marker. Both screens switch between a hybrid and a normal
 * map type. The about screen also slides an option tray open and shut and starts call, email and
 * website intents.
 */
package tordetor.app.gnet.tordetor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MapAndAboutScreenTest extends AppTest {

    /**
     * What the map stand-in shows.
     */
    private static String map(Activity screen) {
        // Uses the framework fragment manager, so the map has to be a platform fragment registered
        // under R.id.map; its view is cast straight to a TextView.
        return ((TextView) screen.getFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    /**
     * Taps the row that holds the view.
     */
    private static void tap(Activity screen, int id) {
        ((View) screen.findViewById(id).getParent()).performClick();
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, so icons can be
     * compared by id.
     */
    private static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theProviderMapShowsTheProviderAndSwitchesMapType() {
        ProviderOptionsScreen options = ResultScreenTest.options(ResultScreenTest.results("salam"), 0);
        options.findViewById(R.id.map_btn).performClick();
        MapScreen screen = next(options, MapScreen.class);
        run(100);

        assertEquals("Al Salam Hospital", text(screen, R.id.name));
        assertEquals("Hospitals", text(screen, R.id.spec));
        assertEquals("Kuwait City / Sharq", text(screen, R.id.location));
        assertEquals("Gulf Road, Block 3", text(screen, R.id.address));
        assertEquals(R.drawable.hospital, icon(screen, R.id.spec_icon));
        // Hybrid is the starting map type, and both the camera and the marker sit on the
        // provider's coordinates.
        assertEquals("Hybrid map\nCamera at 29.3911, 47.9893, tilt 65.0, zoom 16.0\n"
                + "Marker at 29.3911, 47.9893: Al Salam Hospital", map(screen));
        assertEquals("Map view", text(screen, R.id.map_type_name));

        // One tap switches to the normal map. The label then offers the other option, the name
        // text turns silver and the type icon changes to its light variant.
        tap(screen, R.id.map_type_name);
        assertEquals("Normal map", map(screen).split("\n")[0]);
        assertEquals("Satellite view", text(screen, R.id.map_type_name));
        assertEquals(screen.getResources().getColor(R.color.silver), ((TextView) screen.findViewById(R.id.name)).getCurrentTextColor());
        assertEquals(R.drawable.earth_light, icon(screen, R.id.map_type_icon));

        // A second tap goes back to hybrid, so the toggle has exactly two states.
        tap(screen, R.id.map_type_name);
        assertEquals("Hybrid map", map(screen).split("\n")[0]);
        assertEquals("Map view", text(screen, R.id.map_type_name));
    }

    @Test
    public void theMapTypeButtonWaitsForTheMap() {
        startApp();
        // Both screens are only created, not resumed, and the toggle is called before run lets
        // anything load. Afterwards both still show hybrid, so a toggle made before the map is
        // ready must leave the type unchanged.
        AboutScreen about = Robolectric.buildActivity(AboutScreen.class).create().get();
        Intent intent = new Intent(about, MapScreen.class).putExtra("lat", "26.2").putExtra("lon", "50.5").putExtra("type", "H");
        MapScreen screen = Robolectric.buildActivity(MapScreen.class, intent).create().get();

        about.goToggleMapView(null);
        screen.goToggleView(null);
        run(100);

        assertEquals("Hybrid map", map(about).split("\n")[0]);
        assertEquals("Hybrid map", map(screen).split("\n")[0]);
    }

    @Test
    public void anUnknownProviderTypeGetsTheMedicalCentreIcon() {
        // Language "1" is stored before the screen is built, so the label comes out in Arabic.
        // Type "Z" is not one of the known types, so the fallback icon is expected.
        new LocalData(RuntimeEnvironment.getApplication()).putSetting(LocalData.language, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapScreen.class)
                .putExtra("lat", "26.2").putExtra("lon", "50.5").putExtra("type", "Z");

        MapScreen screen = Robolectric.buildActivity(MapScreen.class, intent).setup().get();
        run(100);

        assertEquals(R.drawable.medaid, icon(screen, R.id.spec_icon));
        assertEquals("عرض الخريطة", text(screen, R.id.map_type_name));
    }

    @Test
    public void aboutShowsTheCompanyAndItsTrayClosesAndOpens() {
        AboutScreen about = fromSplash(R.id.button5, AboutScreen.class);

        assertEquals("Kuwait City / Kuwait\nGulf Care Tower, Floor 12\nFahad Al-Salem Street\n"
                + "P.O. Box 1234, Safat 13013\nSunday to Thursday, 8:00 to 16:00", text(about, R.id.additional_info));
        assertEquals("Hotline : 1800200,22456789", text(about, R.id.hotline));
        assertEquals("care@gulfcare.example", text(about, R.id.company_email));
        assertEquals("Hybrid map\nCamera at 29.3759, 47.9774, tilt 65.0, zoom 16.0\n"
                + "Marker at 29.3759, 47.9774: Gulf Care Insurance", map(about));

        // The hidden margin is −260 dp converted to pixels for the test display; at density 1.0,
        // for example, it is −260 px.
        int hidden = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -260, about.getResources().getDisplayMetrics());
        // The tray starts open and is still at margin 0 after 1 s; by 2.5 s it has slid out to the
        // hidden margin.
        run(1000);
        assertEquals(0, ((RelativeLayout.LayoutParams) about.findViewById(R.id.option_tray).getLayoutParams()).leftMargin);
        run(1500);
        assertEquals(hidden, ((RelativeLayout.LayoutParams) about.findViewById(R.id.option_tray).getLayoutParams()).leftMargin);

        // The tray button slides the tray back to margin 0 within one second.
        about.findViewById(R.id.tray_btn).performClick();
        run(1000);
        assertEquals(0, ((RelativeLayout.LayoutParams) about.findViewById(R.id.option_tray).getLayoutParams()).leftMargin);
    }

    @Test
    public void aboutCallsEmailsAndOpensTheWebsiteAndSwitchesMapType() {
        AboutScreen about = fromSplash(R.id.button5, AboutScreen.class);

        tap(about, R.id.hotline);
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, numbers.getListView().getCount());
        // Item 1 is the second of the two hotline numbers; run(0) lets the list click start the
        // dial intent.
        shadowOf(numbers.getListView()).performItemClick(1);
        run(0);
        assertEquals("tel:22456789", shadowOf(about).getNextStartedActivity().getDataString());

        tap(about, R.id.company_email);
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("care@gulfcare.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(about, R.id.company_website);
        assertEquals("http://www.gulfcare.example", shadowOf(about).getNextStartedActivity().getDataString());

        tap(about, R.id.map_type_name);
        assertEquals("Normal map", map(about).split("\n")[0]);
        // With the normal map, the tray button's icon also switches to its light variant.
        assertEquals(R.drawable.tray_button_light, icon(about, R.id.tray_btn_img));
        tap(about, R.id.map_type_name);
        assertEquals("Hybrid map", map(about).split("\n")[0]);
    }
}
