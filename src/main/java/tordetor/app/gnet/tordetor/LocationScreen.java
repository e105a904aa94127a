/*
 * Lets a signed-in user send one GPS fix to the server. The launching intent supplies uname, pass
 * and name, and the stored language picks the layout and message strings. Pressing Start checks
 * hardware, permission and provider and registers locationListener; the first fix opens a
 * five-second window in which later fixes replace currentLocation, then updates stop and
 * SubmitLocation posts the last fix from a background thread. Dialogs report the outcome, and
 * leaving the screen by Back or destruction removes the listener.
 */
package tordetor.app.gnet.tordetor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.net.URLEncoder;

public class LocationScreen extends AppCompatActivity {

    private LocalData localData;
    /**
     * Message strings, filled once in initializeScreen from the _en resources when the language
     * setting is "0" or from the _ar resources when it is "1".
     */
    private String welcomeSTR;
    private String gpsDisabledSTR;
    private String gpsDeniedSTR;
    private String noGPSSTR;
    private String connectingGPSSTR;
    private String connectingSTR;
    private String noSTR;
    private String yesSTR;
    private String confirmLogoutSTR;
    private String logoutSTR;
    private String noServiceSTR;
    private String acquiringSTR;
    private String operationFailedSTR;
    private String locationUpdatedSTR;
    private String errorSTR;
    private String okSTR;
    private String noNetSTR;

    /**
     * Shared by showProgressScreen and hideProgressScreen; each show replaces it, so a hide
     * dismisses the most recently shown dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI thread
     * even when posted from SubmitLocation's background work.
     */
    private Handler handler = new Handler();
    private Button startBtn;
    private TextView statusText;

    /**
     * Credentials taken from the launching intent and URL-encoded into the submit request.
     */
    private String uname;
    private String pass;
    /**
     * Server reply of the latest submit, written and read inside SubmitLocation.doInBackground.
     */
    private String status;
    /**
     * Latest fix inside the current five-second window; null means no window is open, so the next
     * fix starts one.
     */
    private Location currentLocation;
    private final Context context = this;
    /**
     * Created lazily by goStart and kept so the same instance can later remove locationListener.
     */
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        initializeScreen();

    }

    private void initializeScreen() {

        //Instantiate the local data store.
        localData = new LocalData(context);

        //Get intent values
        Intent intent = getIntent();

        uname = intent.getStringExtra("uname");
        pass = intent.getStringExtra("pass");

        // Language code "0" selects the English layout and strings, "1" the Arabic ones;
        // getSetting returns null if the key was never stored, so the setting must be saved before
        // this screen opens.
        String lang = localData.getSetting(LocalData.language);
        if (lang.equals("0")) {
            setContentView(R.layout.activity_location_screen);
            noServiceSTR = getResources().getString(R.string.no_service_en);
            welcomeSTR = getResources().getString(R.string.welcome_en);
            connectingGPSSTR = getResources().getString(R.string.connecting_gps_en);
            gpsDisabledSTR = getResources().getString(R.string.gps_disabled_en);
            gpsDeniedSTR = getResources().getString(R.string.gps_denied_en);
            noGPSSTR = getResources().getString(R.string.no_gps_en);
            connectingSTR = getResources().getString(R.string.connecting_en);
            yesSTR = getResources().getString(R.string.yes_en);
            noSTR = getResources().getString(R.string.no_en);
            confirmLogoutSTR = getResources().getString(R.string.confirm_logout_en);
            logoutSTR = getResources().getString(R.string.logout_en);
            acquiringSTR = getResources().getString(R.string.acquiring_location_en);
            operationFailedSTR = getResources().getString(R.string.gps_operation_fail_en);
            locationUpdatedSTR = getResources().getString(R.string.location_updated_en);
            errorSTR = "";
            okSTR = getResources().getString(R.string.ok_en);
            noNetSTR = getResources().getString(R.string.no_internet_en);
        } else if (lang.equals("1")) {
            setContentView(R.layout.activity_location_screen_ar);
            noServiceSTR = getResources().getString(R.string.no_service_ar);
            welcomeSTR = getResources().getString(R.string.welcome_ar);
            connectingGPSSTR = getResources().getString(R.string.connecting_gps_ar);
            gpsDisabledSTR = getResources().getString(R.string.gps_disabled_ar);
            gpsDeniedSTR = getResources().getString(R.string.gps_denied_ar);
            noGPSSTR = getResources().getString(R.string.no_gps_ar);
            connectingSTR = getResources().getString(R.string.connecting_ar);
            yesSTR = getResources().getString(R.string.yes_ar);
            noSTR = getResources().getString(R.string.no_ar);
            confirmLogoutSTR = getResources().getString(R.string.confirm_logout_ar);
            logoutSTR = getResources().getString(R.string.logout_ar);
            acquiringSTR = getResources().getString(R.string.acquiring_location_ar);
            operationFailedSTR = getResources().getString(R.string.gps_operation_fail_ar);
            locationUpdatedSTR = getResources().getString(R.string.location_updated_ar);
            errorSTR = "";
            okSTR = getResources().getString(R.string.ok_ar);
            noNetSTR = getResources().getString(R.string.no_internet_ar);
        }




        startBtn = (Button) findViewById(R.id.start_btn);

        statusText = (TextView) findViewById(R.id.status);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(welcomeSTR + ", " + Helpers.cleanName(intent.getStringExtra("name")));

    }

    /**
     * Checks run in order: GPS hardware, fine-location permission, then whether the provider is
     * on. Updates are requested before the on-check, so enabling GPS from settings later reaches
     * onProviderEnabled.
     */
    public void goStart(View v) {
        if (isGPSHardwareAvailable()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Kept across presses; only the first press fetches the service.
                if (locationManager == null) {
                    locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                }
                // Minimum interval 1 ms and minimum distance 5 m, so fixes reach the listener as
                // soon as they arrive, subject to the five-metre movement filter.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 5, locationListener);

                if (isGPSOn()) {
                    // The button is re-enabled only when the capture window finishes in onFinish.
                    startBtn.setEnabled(false);
                    statusText.setText(connectingGPSSTR);
                } else {
                    showGPSDialog(gpsDisabledSTR);
                }
            } else {
                showDialog(gpsDeniedSTR);
            }
        } else {
            showDialog(noGPSSTR);
        }
    }

    private boolean isGPSHardwareAvailable() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * Looks up the service itself instead of using the field, so it does not depend on goStart
     * having created locationManager.
     */
    private boolean isGPSOn() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system location settings; if GPS is switched on there, locationListener's
     * onProviderEnabled reacts because updates were already requested.
     */
    private void enableGPS() {
        Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);
    }

    final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only the first fix of a window starts the timer; later fixes within the five seconds
            // just overwrite currentLocation, so the submitted position is the last one received.
            // Example: fixes at 0 s, 2 s and 4 s open one window at 0 s, and the 4 s fix is sent
            // at about 5 s.
            if (currentLocation == null) {
                showProgressScreen(acquiringSTR);
                //Wait for a few more seconds.
                new CountDownTimer(5000, 5000) {
                    // The tick interval equals the 5000 ms total, so onTick has nothing to do and
                    // all the work is in onFinish.
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        hideProgressScreen();
                        //Finished
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // Stops further fixes, so another capture needs Start to be pressed
                            // again.
                            locationManager.removeUpdates(locationListener);
                        }
                        startBtn.setEnabled(true);
                        statusText.setText("");
                        // Without a network the fix is dropped and only a dialog is shown.
                        if (Helpers.networkAvailable(context)) {
                            // Coordinates go as String.valueOf(double) text, e.g. a latitude of
                            // 25.5 is sent as "25.5".
                            new SubmitLocation().execute(String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
                        } else {
                            showDialog(noNetSTR);
                        }
                        // Closes the window so the next fix opens a new one.
                        currentLocation = null;
                    }
                }.start();
            }
            currentLocation = location;
        }

        @Override
        public void onProviderDisabled(String provider) {
            statusText.setText(gpsDisabledSTR);
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Puts the screen into the same waiting state goStart sets, for when GPS is switched
            // on after updates were requested, e.g. from the settings opened by showGPSDialog.
            startBtn.setEnabled(false);
            statusText.setText(connectingGPSSTR);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Posts to handler so it can be called from SubmitLocation's background thread while the
     * dialog is still created on the UI thread.
     */
    private void showProgressScreen(final String m) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(LocationScreen.this, "", m, true);
            }
        });
    }

    /**
     * Posted in order behind any pending show from the same thread, so the dismiss runs after that
     * dialog exists.
     */
    private void hideProgressScreen() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Message dialog whose only button, OK, just closes it.
     */
    private void showDialog(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(errorSTR)
                .setPositiveButton(okSTR,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Like showDialog, but OK opens the location settings.
     */
    private void showGPSDialog(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(errorSTR)
                .setPositiveButton(okSTR,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                enableGPS();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onBackPressed() {

        // Back asks for confirmation; Yes removes GPS updates and then calls the superclass
        // onBackPressed directly, because calling this override again would only reopen the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle(logoutSTR)
                .setMessage(confirmLogoutSTR)
                .setNegativeButton(noSTR, null)
                .setPositiveButton(yesSTR, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (locationManager != null && locationListener != null) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                locationManager.removeUpdates(locationListener);
                            }
                        }
                        LocationScreen.super.onBackPressed();
                    }
                }).create().show();


    }

    /**
     * Stops the GPS updates that Start asked for, so they end with the screen.
     */
    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Runs the submit request off the UI thread, with all UI work inside going through handler
     * posts or runOnUiThread. Arguments are latitude then longitude as strings, and nothing is
     * returned for onPostExecute.
     */
    private class SubmitLocation extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(final String... args) {

            showProgressScreen(connectingSTR);

            // Reset so a reply from an earlier submit cannot be reported for this one.
            status = "";

            try {
                DataAccess da = new DataAccess(context);
                // Command name plus a form-style query: uname and pass are URL-encoded as UTF-8,
                // lat and lon are plain decimal text. Any exception from encoding or the request
                // is treated as an empty reply.
                status = (String) da.getData("SubmitGPSLocationCMD",
                        "uname=" + URLEncoder.encode(uname, "UTF-8") +
                                "&pass=" + URLEncoder.encode(pass, "UTF-8") +
                                "&lat=" + args[0] +
                                "&lon=" + args[1],
                        Helpers.getSelectedServerAddr(getApplicationContext()));

            } catch (Exception e) {
                status = "";
            }

            // Dismissed before the result dialog is shown.
            hideProgressScreen();

            // Reply mapping: "ERR_SVC_UNAVAILABLE" shows the no-service message, "done" the
            // success message, and anything else, including null or an empty reply after an
            // exception, the failure message.
            if (status != null && status.equals("ERR_SVC_UNAVAILABLE")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showDialog(noServiceSTR);
                    }
                });
            } else if (status != null && status.equals("done")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showDialog(locationUpdatedSTR);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showDialog(operationFailedSTR);
                    }
                });
            }

            return null;
        }
    }
}
