/*
 * Shows the company's contact details, taken from stored settings, in an English or Arabic layout,
 * and marks the company's position on a Google map. From there the user can dial, open the
 * website, send an email, switch the map style and slide an option tray. onCreate builds the
 * screen from the "company_info" setting and asks for the map. onMapReady runs later, reads loc
 * and company_name, and closes the tray after 1.5 seconds. The language fields, companyInfo and
 * the localized strings are set during setup and read by the click handlers, while trayOpen and
 * trayMoving keep tray slides from overlapping.
 */
package tordetor.app.gnet.tordetor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

public class AboutScreen extends AppCompatActivity implements OnMapReadyCallback{

    /**
     * Stays empty when the lang setting is neither "0" nor "1", so the hotline label would then
     * begin with " : ".
     */
    private String hotlineSTR = "";
    private String showMapSTR;
    private String showEarthSTR;
    private String inquirySTR;
    private String selectNumberSTR;

    private Company companyInfo;
    private GoogleMap currentMap;
    private LocalData localData;
    /**
     * Defaults to (0,0) and is replaced only when the company JSON parses; onMapReady places the
     * marker at whatever value it holds.
     */
    private LatLng loc = new LatLng(0,0);
    /**
     * Holds a GoogleMap map type constant; goToggleMapView flips it between MAP_TYPE_HYBRID and
     * MAP_TYPE_NORMAL.
     */
    private int mapType;
    private String company_name = "";
    /**
     * Starts true because the tray is laid out open, which lets the timer started in onMapReady
     * slide it closed.
     */
    private boolean trayOpen = true;
    /**
     * True while a slide animation runs, so slide requests made during it are ignored; cleared in
     * onAnimationEnd.
     */
    private boolean trayMoving = false;
    /**
     * 0 selects the English layout with the tray on the left, 1 the Arabic layout with the tray on
     * the right; it also sets the slide directions.
     */
    private int lang = 0;
    /**
     * The layout's own text colors, saved so that switching back to hybrid can undo the silver
     * colors set for the normal map.
     */
    private ColorStateList oldColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initiateAboutScreen();
    }

    /**
     * Every view lookup in this method depends on setContentView having run in one of the two
     * language branches below.
     */
    private void initiateAboutScreen (){
        getSupportActionBar().hide();

        localData = new LocalData(getApplicationContext());

        // The setting is compared as text; only "0" and "1" are handled.
        if(localData.getSetting("lang").equals("0")){
            hotlineSTR = getResources().getString(R.string.hotline_en);
        }else if(localData.getSetting("lang").equals("1")){
            hotlineSTR = getResources().getString(R.string.hotline_ar);
        }

        //GET COMPANY INFO :
        // If the stored text is not valid JSON, j stays null and everything in the block below is
        // skipped, including setContentView.
        JSONObject j = null;
        try {
            j = new JSONObject(localData.getSetting("company_info"));
        } catch (Exception e) {
            //Error
        }

        if(j != null){
            // The DataAccess result is cast to Company, and each text field shown below is read
            // from that object.
            companyInfo = (Company) new DataAccess(getApplicationContext()).parseObject(j,"GetCompanyInfoCMD",false);

            String body = "";
            if(localData.getSetting("lang").equals("0")){
                lang = 0;
                setContentView(R.layout.activity_about_screen);
                company_name = companyInfo.nameEN;

                // Builds lines like "City / Country", followed by the four contact lines, each on
                // its own line.
                body = companyInfo.cityEN+" / "+companyInfo.countryEN;
                body += "\n"+companyInfo.contactInfo1EN;
                body += "\n"+companyInfo.contactInfo2EN;
                body += "\n"+companyInfo.contactInfo3EN;
                body += "\n"+companyInfo.contactInfo4EN;

                inquirySTR = getResources().getString(R.string.inquiry_en);
                selectNumberSTR = getResources().getString(R.string.select_number_en);

                showMapSTR = getResources().getString(R.string.switch_to_map_en);
                showEarthSTR = getResources().getString(R.string.switch_to_earth_en);
            }else if(localData.getSetting("lang").equals("1")){
                lang = 1;
                setContentView(R.layout.activity_about_screen_ar);
                company_name = companyInfo.nameAR;

                body = companyInfo.cityAR+" / "+companyInfo.countryAR;
                body += "\n"+companyInfo.contactInfo1AR;
                body += "\n"+companyInfo.contactInfo2AR;
                body += "\n"+companyInfo.contactInfo3AR;
                body += "\n"+companyInfo.contactInfo4AR;

                inquirySTR = getResources().getString(R.string.inquiry_ar);
                selectNumberSTR = getResources().getString(R.string.select_number_ar);

                showMapSTR = getResources().getString(R.string.switch_to_map_ar);
                showEarthSTR = getResources().getString(R.string.switch_to_earth_ar);
            }

            // getMapAsync returns at once; the map arrives later in onMapReady, which reads loc
            // and company_name from the fields.
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

            // Read straight after the layout is set and before goToggleMapView can change any
            // color.
            oldColors =  ((TextView)findViewById(R.id.map_type_name)).getTextColors();

            ((TextView)findViewById(R.id.company_email)).setText(companyInfo.email);
            ((TextView)findViewById(R.id.company_website)).setText(companyInfo.website);

            ((TextView)findViewById(R.id.hotline)).setText(hotlineSTR + " : " + companyInfo.hotline);

            // Latitude and longitude are stored as text; Double.parseDouble throws
            // NumberFormatException for non-numeric text and NullPointerException for null.
            loc = new LatLng(Double.parseDouble(companyInfo.latitude),Double.parseDouble(companyInfo.longitude));

            ((TextView)findViewById(R.id.additional_info)).setText(body);
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        currentMap = map;
        // Starts in hybrid to match the layout's initial icons and colors, so the first toggle
        // switches to the normal map.
        mapType = GoogleMap.MAP_TYPE_HYBRID;
        map.setMapType(mapType);

        // dp values are converted to pixels and truncated by the int cast; for example, 3 dp at
        // density 1.5 gives 4.5, so 4 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        // The padding insets the map's controls and its camera center by 80 dp at the top and 90
        // dp at the bottom.
        map.setPadding(left,top,right,bottom);


        map.getUiSettings().setMyLocationButtonEnabled(false);

        Marker m = map.addMarker(new MarkerOptions().position(loc).title(company_name));

        // Opens the marker's info window with the company name without waiting for a tap.
        m.showInfoWindow();
        // Moves the camera over loc, tilted 65 degrees, at zoom 16.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(loc).tilt(65).zoom(16).build()));

        // Interval and total are both 1500 ms, so onTick does nothing useful and onFinish fires
        // once; the close call does nothing if the tray is already closed or moving.
        new CountDownTimer(1500, 1500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                slideCloseOptionTray();
            }
        }.start();
    }

    /**
     * A hotline containing a comma is treated as several numbers and offered in a picker.
     * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed directly.
     */
    public void goCall(View v) {
        if (companyInfo.hotline.contains(",")) {
            final String [] availablePhones = Helpers.parsePhoneNumbers(companyInfo.hotline);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(selectNumberSTR);

            builder.setItems(availablePhones, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // which is the index of the tapped item, so it selects the matching entry in
                    // availablePhones.
                    callIntent.setData(Uri.parse("tel:" + availablePhones[which]));
                    startActivity(callIntent);
                }
            });
            builder.show();
        }else {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + companyInfo.hotline));
            startActivity(callIntent);
        }
    }

    public void goWebsite(View v) {
        // startActivity throws ActivityNotFoundException if no installed app can view this URI,
        // for example text without a scheme.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(companyInfo.website)));
    }

    public void goEmail(View v) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        // EXTRA_EMAIL takes an array of recipients; the subject is the localized inquiry text.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{companyInfo.email});
        email.putExtra(Intent.EXTRA_SUBJECT, inquirySTR);
        startActivity(email);
    }

    public void goToggleMapView(View v) {

        switch (mapType){
            // Normal map now: switch to hybrid, restore the dark icons, the saved text colors and
            // the light translucent backgrounds, and label the button with the switch-to-map text.
            case GoogleMap.MAP_TYPE_NORMAL:
                mapType = GoogleMap.MAP_TYPE_HYBRID;
                ((ImageView)findViewById(R.id.map_type_icon)).setImageResource(R.drawable.map);

                ((ImageView)findViewById(R.id.email_icon)).setImageResource(R.drawable.email_dark);
                ((ImageView)findViewById(R.id.globe_icon)).setImageResource(R.drawable.globe_dark);
                ((ImageView)findViewById(R.id.tel_icon)).setImageResource(R.drawable.tel_dark);
                ((ImageView)findViewById(R.id.tray_btn_img)).setImageResource(R.drawable.tray_button_dark);

                ((TextView)findViewById(R.id.map_type_name)).setText(showMapSTR);

                ((TextView)findViewById(R.id.additional_info)).setTextColor(oldColors);
                ((TextView)findViewById(R.id.map_type_name)).setTextColor(oldColors);
                ((TextView)findViewById(R.id.company_website)).setTextColor(oldColors);
                ((TextView)findViewById(R.id.company_email)).setTextColor(oldColors);
                ((TextView)findViewById(R.id.hotline)).setTextColor(oldColors);

                ((RelativeLayout)findViewById(R.id.footer)).setBackgroundResource(R.drawable.trans_silver);
                ((LinearLayout)findViewById(R.id.header)).setBackgroundResource(R.drawable.trans_silver);
                ((LinearLayout)findViewById(R.id.option_tray_btn_holder)).setBackgroundResource(R.drawable.trans_silver);
                ((LinearLayout)findViewById(R.id.tray_btn)).setBackgroundResource(R.drawable.tray_btn);

                break;
            // Hybrid map now: switch to normal, with light icons, silver text and dark translucent
            // backgrounds, and label the button with the switch-to-earth text.
            case GoogleMap.MAP_TYPE_HYBRID:
                mapType = GoogleMap.MAP_TYPE_NORMAL;
                ((ImageView)findViewById(R.id.map_type_icon)).setImageResource(R.drawable.earth_light);

                ((ImageView)findViewById(R.id.email_icon)).setImageResource(R.drawable.email_light);
                ((ImageView)findViewById(R.id.globe_icon)).setImageResource(R.drawable.globe_light);
                ((ImageView)findViewById(R.id.tel_icon)).setImageResource(R.drawable.tel_light);
                ((ImageView)findViewById(R.id.tray_btn_img)).setImageResource(R.drawable.tray_button_light);

                ((TextView)findViewById(R.id.map_type_name)).setText(showEarthSTR);

                ((TextView)findViewById(R.id.additional_info)).setTextColor(getResources().getColor(R.color.silver));
                ((TextView)findViewById(R.id.map_type_name)).setTextColor(getResources().getColor(R.color.silver));
                ((TextView)findViewById(R.id.company_website)).setTextColor(getResources().getColor(R.color.silver));
                ((TextView)findViewById(R.id.company_email)).setTextColor(getResources().getColor(R.color.silver));
                ((TextView)findViewById(R.id.hotline)).setTextColor(getResources().getColor(R.color.silver));

                ((RelativeLayout)findViewById(R.id.footer)).setBackgroundResource(R.drawable.trans_silver_dark);
                ((LinearLayout)findViewById(R.id.header)).setBackgroundResource(R.drawable.trans_silver_dark);
                ((LinearLayout)findViewById(R.id.option_tray_btn_holder)).setBackgroundResource(R.drawable.trans_silver_dark);
                ((LinearLayout)findViewById(R.id.tray_btn)).setBackgroundResource(R.drawable.tray_btn_dark);

                break;
        }

        // Applied after the switch, so any mapType outside the two cases is reapplied unchanged.
        // Before onMapReady there is no map yet and mapType is 0, so nothing changes.
        if (currentMap != null) {
            currentMap.setMapType(mapType);
        }
    }


    /**
     * Slides the tray 90% of its own width inward (right for lang 0, left for lang 1). At the end
     * it swaps the animation for real layout params with zero margins, because a translate
     * animation moves only the drawing and not the view's layout position or touch area.
     */
    private void slideOpenOptionTray(){
        // Ignored while another slide is running or when the tray is already open.
        if(!trayMoving && !trayOpen){
            trayMoving = true;
            final LinearLayout tray = (LinearLayout) findViewById(R.id.option_tray);

            TranslateAnimation animation = null;

            if (lang == 0) {
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (lang == 1) {
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.9f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            }
            animation.setDuration(600);
            // Keeps the tray drawn at its end position until onAnimationEnd installs the matching
            // layout params, so it does not jump back first.
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            tray.startAnimation(animation);
            // Set in the same main-thread step as startAnimation, before any frame runs, so the
            // end callback is not missed.
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    tray.clearAnimation();
                    RelativeLayout.LayoutParams pLayout = new RelativeLayout.LayoutParams(tray.getWidth(), tray.getHeight());

                    // Passing 0 removes ALIGN_PARENT_TOP; the tray is then centered vertically and
                    // pinned to the side for its language.
                    pLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
                    pLayout.addRule(RelativeLayout.CENTER_VERTICAL);

                    if (lang == 0) {
                        pLayout.setMargins(0, 0, 0, 0);
                        pLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else if (lang == 1) {
                        pLayout.setMargins(0, 0, 0, 0);
                        pLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }

                    tray.setLayoutParams(pLayout);

                    // Both flags change only here, so the next toggle is accepted once the slide
                    // has finished.
                    trayOpen = true;
                    trayMoving = false;

                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Mirrors the opening slide: it moves the tray 90% of its width outward, then pins it with a
     * -260 dp margin on its aligned side so most of it sits off-screen.
     */
    private void slideCloseOptionTray(){

        if(!trayMoving && trayOpen){
            trayMoving = true;
            final LinearLayout tray = (LinearLayout) findViewById(R.id.option_tray);

            TranslateAnimation animation = null;

            if (lang == 0) {
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.9f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            }else if (lang == 1) {
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            }
            animation.setDuration(600);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            tray.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    tray.clearAnimation();
                    RelativeLayout.LayoutParams pLayout = new RelativeLayout.LayoutParams(tray.getWidth(), tray.getHeight());

                    pLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
                    pLayout.addRule(RelativeLayout.CENTER_VERTICAL);

                    // The value is negative by design; at density 2.0, -260 dp becomes -520 px,
                    // placing the tray's outer edge 520 px beyond the parent's edge.
                    int leftDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -260, getResources().getDisplayMetrics());

                    if (lang == 0) {
                        pLayout.setMargins(leftDim,0,0,0);
                        pLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else if (lang == 1) {
                        // For lang 1 the negative right margin pushes the tray past the parent's
                        // right edge.
                        pLayout.setMargins(0,0,leftDim,0);
                        pLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }

                    tray.setLayoutParams(pLayout);

                    trayOpen = false;
                    trayMoving = false;
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Picks the direction from trayOpen; a tap made during a slide is dropped by the chosen method
     * because trayMoving is still set.
     */
    public void goToggleTray(View v) {
        if(trayOpen){
            slideCloseOptionTray();
        }else{
            slideOpenOptionTray();
        }
    }
}
