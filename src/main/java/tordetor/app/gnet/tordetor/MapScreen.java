/*
 * Shows one provider on a map. onCreate picks the English or Arabic layout and toggle labels from
 * the stored language setting, saves the label's original text colors and asks the map fragment
 * for the map asynchronously. onMapReady then reads the provider's coordinates and details from
 * the launching intent, fills the overlay texts, drops a titled marker, animates a tilted close-up
 * camera onto it and picks the type icon. goToggleView switches between hybrid and normal map
 * types and restyles the overlay text and backgrounds for each.
 */
package tordetor.app.gnet.tordetor;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapScreen extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Current GoogleMap map type; 0 until onMapReady sets hybrid, after which goToggleView flips
     * it between hybrid and normal.
     */
    private int mapType;
    /**
     * Default text colors of map_type_name, captured before any restyling and reused for all
     * overlay texts when going back to hybrid.
     */
    private ColorStateList oldColors;
    /**
     * Null until onMapReady runs.
     */
    private GoogleMap currentMap;


    private String showMapSTR;
    private String showEarthSTR;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Instantiate the local data store.
        LocalData localData = new LocalData(getApplicationContext());

        // Language "0" loads the English strings and layout, "1" the Arabic ones; the setting is
        // read twice and must be present.
        if (localData.getSetting(LocalData.language).equals("0")) {
            showMapSTR = getResources().getString(R.string.switch_to_map_en);
            showEarthSTR = getResources().getString(R.string.switch_to_earth_en);
            setContentView(R.layout.activity_map_screen);
        } else if (localData.getSetting(LocalData.language).equals("1")) {
            showMapSTR = getResources().getString(R.string.switch_to_map_ar);
            showEarthSTR = getResources().getString(R.string.switch_to_earth_ar);
            setContentView(R.layout.activity_map_screen_ar);
        }

        getSupportActionBar().hide();

        // Must run after setContentView and before any color change, so the saved colors are the
        // layout's originals.
        oldColors = ((TextView) findViewById(R.id.map_type_name)).getTextColors();

        ((TextView) findViewById(R.id.map_type_name)).setText(showMapSTR);




        // The map is a framework MapFragment found through getFragmentManager; onMapReady is
        // called back once the map is ready.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


    }

    @Override
    public void onMapReady(GoogleMap map) {

        currentMap = map;

        Intent intent = getIntent();

        // lat and lon arrive as decimal strings; a missing extra makes parseDouble throw
        // NullPointerException and a malformed one NumberFormatException.
        Double lat = Double.parseDouble(intent.getStringExtra("lat"));
        Double lon = Double.parseDouble(intent.getStringExtra("lon"));
        String type = intent.getStringExtra("type");
        String name = intent.getStringExtra("name");
        String spec = intent.getStringExtra("spec");
        String city = intent.getStringExtra("city");
        String area = intent.getStringExtra("area");
        String address = intent.getStringExtra("add");

        ((TextView) findViewById(R.id.name)).setText(name);
        ((TextView) findViewById(R.id.spec)).setText(spec);
        ((TextView) findViewById(R.id.location)).setText(city + " / " + area);
        ((TextView) findViewById(R.id.address)).setText(address);

        // Hybrid first, matching the showMapSTR label set in onCreate.
        mapType = GoogleMap.MAP_TYPE_HYBRID;

        // After the type is set, padding of 3 dp left, 70 dp top, 0 right and 65 dp bottom is
        // converted to pixels for the screen density, e.g. 70 dp is 140 px at density 2.0;
        // GoogleMap padding moves its controls and the camera centre inward.
        currentMap.setMapType(mapType);
        //Added a little padding
        currentMap.setPadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, this.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, this.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, this.getResources().getDisplayMetrics()));

        currentMap.getUiSettings().setMyLocationButtonEnabled(false);

        // The marker's title is the provider name, and showInfoWindow opens its bubble without a
        // tap.
        Marker marker = currentMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lon))
                .title(name));

        marker.showInfoWindow();

        // The camera centres on the marker at zoom 16 with a 65 degree tilt, animated from the
        // current view.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lon))
                .tilt(65)
                .zoom(16)
                .build();

        currentMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


        // Type codes pick the icon: H hospital, P pharmacy, L lab, D doc, X rad, and O or any
        // unknown code medaid. A null type throws NullPointerException in the string switch.
        switch (type) {

            case "H":
                ((ImageView)findViewById(R.id.spec_icon)).setImageResource(R.drawable.hospital);
                break;

            case "P":
                ((ImageView)findViewById(R.id.spec_icon)).setImageResource(R.drawable.pharmacy);
                break;
            case "O":
                ((ImageView)findViewById(R.id.spec_icon)).setImageResource(R.drawable.medaid);
                break;
            case "L":
                ((ImageView)findViewById(R.id.spec_icon)).setImageResource(R.drawable.lab);
                break;
            case "D":
                ((ImageView)findViewById(R.id.spec_icon)).setImageResource(R.drawable.doc);
                break;
            case "X":
                ((ImageView)findViewById(R.id.spec_icon)).setImageResource(R.drawable.rad);
                break;
            default:
                ((ImageView)findViewById(R.id.spec_icon)).setImageResource(R.drawable.medaid);
                break;
        }

    }

    /**
     * Flips hybrid to normal and back. In normal mode the overlay texts turn silver on the darker
     * backgrounds and the label offers the earth view; in hybrid mode the saved oldColors and
     * lighter backgrounds return and the label offers the map view.
     */
    public void goToggleView(View v) {
        int newMapType = mapType;
        switch (mapType) {
            case GoogleMap.MAP_TYPE_HYBRID:
                newMapType = GoogleMap.MAP_TYPE_NORMAL;
                ((ImageView) findViewById(R.id.map_type_icon)).setImageResource(R.drawable.earth_light);
                ((TextView) findViewById(R.id.map_type_name)).setText(showEarthSTR);
                ((TextView) findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.silver));
                ((TextView) findViewById(R.id.spec)).setTextColor(getResources().getColor(R.color.silver));
                ((TextView) findViewById(R.id.location)).setTextColor(getResources().getColor(R.color.silver));
                ((TextView) findViewById(R.id.address)).setTextColor(getResources().getColor(R.color.silver));
                ((TextView) findViewById(R.id.map_type_name)).setTextColor(getResources().getColor(R.color.silver));
                ((RelativeLayout) findViewById(R.id.banner)).setBackgroundResource(R.drawable.trans_silver_dark);
                ((RelativeLayout) findViewById(R.id.footer)).setBackgroundResource(R.drawable.trans_silver_dark);
                break;
            case GoogleMap.MAP_TYPE_NORMAL:
                newMapType = GoogleMap.MAP_TYPE_HYBRID;
                ((ImageView) findViewById(R.id.map_type_icon)).setImageResource(R.drawable.map);
                ((TextView) findViewById(R.id.map_type_name)).setText(showMapSTR);
                ((TextView) findViewById(R.id.name)).setTextColor(oldColors);
                ((TextView) findViewById(R.id.spec)).setTextColor(oldColors);
                ((TextView) findViewById(R.id.location)).setTextColor(oldColors);
                ((TextView) findViewById(R.id.address)).setTextColor(oldColors);
                ((TextView) findViewById(R.id.map_type_name)).setTextColor(oldColors);
                ((RelativeLayout) findViewById(R.id.banner)).setBackgroundResource(R.drawable.trans_silver);
                ((RelativeLayout) findViewById(R.id.footer)).setBackgroundResource(R.drawable.trans_silver);
                break;
        }
        mapType = newMapType;
        // Before onMapReady there is no map yet and mapType is 0, so nothing changes.
        if (currentMap != null) {
            currentMap.setMapType(mapType);
        }
    }
}
