/*
 * Runs the app's splash screen: it asks for runtime permissions, starts an in-app update check,
 * then builds an English or Arabic splash layout and decides whether the cached provider-form and
 * company data are older than 24 hours. When they are, three background tasks fetch the English
 * form, the Arabic form and the company info. Each task sets shared asked, got and failed flags,
 * and onPostDataFetch combines them to hide the progress dialog, show an error dialog, or poll
 * again. The company info fills a server spinner; picking another server clears the cache and
 * rebuilds. Once the data is ready, the panel slides up, expands and fades in the buttons.
 */
package tordetor.app.gnet.tordetor;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sanojpunchihewa.updatemanager.UpdateManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * The activity itself. Dialogs, LocalData, DataAccess and intents use it, including code
     * running inside the background tasks.
     */
    private final Context context = this;
    private ProgressDialog progressDialog;

    /**
     * Servers offered in the spinner, in the same order as the spinner positions, so
     * selectedServer indexes both. analyzeBranchList rebuilds it.
     */
    private BranchList masterBranchList = new BranchList();

    /**
     * Per-fetch flags: asked is set once a task's request returns, got once its data is stored,
     * and failed when the request or its data is unusable. Background threads and UI-thread
     * runnables write them, and onPostDataFetch reads them.
     */
    private boolean gotFormAR, gotFormEN;
    private boolean formARFailed, formENFailed;
    private boolean askedForFormAR, askedForFormEN;
    private boolean masterCompanyInfoFailed;
    private boolean gotMasterCompanyInfo;
    private boolean askedForMasterCompanyInfo;
    private boolean gotCompanyInfo;
    private boolean companyInfoFailed;
    private boolean askedForCompanyInfo;
    /**
     * Set when the button fade-in ends. After that, initializeApp picks the "ready" layouts and
     * skips the splash animation on later rebuilds.
     */
    private boolean animated;

    private String okSTR;
    private String errorSTR;
    private String noInternetSTR;
    private String noServiceSTR;
    private String loadingSTR;

    private Spinner serverPicker;
    /**
     * Spinner position last acted on. updateServerPicker sets it before calling setSelection, so
     * the listener sees an equal index and ignores selections made by code.
     */
    private int selectedServer = 0;
    /**
     * Created during activity construction on the main thread, so the runnables it posts show and
     * dismiss the progress dialog on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Starts at -1, which matches no stored value. The first onResume therefore always runs
     * initializeApp: a stored "0" parses to 0, and 0 is not -1.
     */
    private int lang = -1;

    private LocalData localData;

    /**
     * Decoded once on first use and reused each time initializeApp rebuilds the content view.
     */
    private Bitmap bg1;
    private Bitmap panel;

    // request code for the runtime permission request
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    //for update
    UpdateManager mUpdateManager;

    /**
     * No content view is set here; initializeApp sets it, reached through onResume, which follows
     * onCreate.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        localData = new LocalData (context);
        // Runtime permission requests exist only from API 23, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 23)
            permissionsList();
        updateApp();
    }
    /**
     * Gathers every permission not yet granted and requests them in one call with a single request
     * code. Both branches make the same request, so the labels gathered in permissionsNeeded only
     * choose which branch runs. Nothing is requested when all three are already granted.
     */
    private void permissionsList() {

        List<String> permissionsList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();

        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");

        if (!addPermission(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Write Contacts");

        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("CALL PHONE");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return;
            }

            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }



    /**
     * Adds the permission to the list when it is not granted. It returns false only when it is not
     * granted and the system reports no rationale to show, which covers a first request and a
     * permanent denial. A granted permission returns true and is not added.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
    /**
     * Builds the update manager for this activity and attaches a progress listener. Each progress
     * report builds and shows a new non-cancelable dialog with bytes downloaded over the total.
     * Its OK button restarts the manager in mode 1, and Cancel only closes the dialog.
     */
    public void updateApp(){
        mUpdateManager = UpdateManager.Builder(this);

        mUpdateManager.addFlexibleUpdateDownloadListener(new UpdateManager.FlexibleUpdateDownloadListener() {
            @Override
            public void onDownloadProgress(long bytesDownloaded, long totalBytesToDownload) {
                // Update your UI with the progress
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Update Application ");
                builder.setMessage("Downloading: " + bytesDownloaded + " / " + totalBytesToDownload)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mUpdateManager.mode(1).start();

                            }
                        })
                        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Asks the store for an update: a flexible one downloads in the background and reports
        // its progress to the listener above.
        mUpdateManager.mode(0).start();
    }
    /**
     * Rebuilds the screen when no language is stored or the stored one differs from lang. For
     * example, once lang is 0 and "0" is stored, a later resume rebuilds nothing. localData is
     * null only before onCreate has run.
     */
    public void onResume() {
        if (localData != null) {

            if (!localData.keyExists("lang") || Integer.parseInt(localData.getSetting("lang")) != lang) {
                initializeApp();
            }
        }

        super.onResume();
    }

    /**
     * Decodes the background only when it is null, requesting a 300 by 400 sample through Helpers,
     * so a rebuild reuses the same bitmap.
     */
    private void setBgImg () {
        ImageView imageDisplay = (ImageView)findViewById(R.id.main_canvas_holder);

        if (bg1 == null)
            bg1 = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.bg1, 300, 400);

        imageDisplay.setImageBitmap(bg1);
    }

    /**
     * Replaces the whole content view, so it rebinds the spinner, its listener and the images on
     * every call. It runs from onResume, from a language toggle and after a server change. When no
     * language is stored, it writes "0" first, which gives English by default.
     */
    private void initializeApp () {
        //set default language to English and read language from settings
        if (!localData.keyExists("lang")) {
            localData.putSetting("lang", "0");
            lang = 0;
        }
        // A stored "0" selects the English layouts and strings, and "1" the Arabic ones. lang
        // follows the stored value so onResume can detect a later change.
        if (localData.getSetting("lang").equals("0")) {
            lang = 0;

            if (animated)
                setContentView(R.layout.activity_splash_screen_ready);
            else
                setContentView(R.layout.activity_splash_screen);

            noInternetSTR = getResources().getString(R.string.no_internet_en);
            errorSTR = "";
            okSTR = getResources().getString(R.string.ok_en);
            noServiceSTR = getResources().getString(R.string.no_service_en);
            loadingSTR = getResources().getString(R.string.loading_en);
        } else if (localData.getSetting("lang").equals("1")) {
            lang = 1;
            if (animated)
                setContentView(R.layout.activity_splash_screen_ready_ar);
            else
                setContentView(R.layout.activity_splash_screen_ar);

            noInternetSTR = getResources().getString(R.string.no_internet_ar);
            errorSTR = "";
            okSTR = getResources().getString(R.string.ok_ar);
            noServiceSTR = getResources().getString(R.string.no_service_ar);
            loadingSTR = getResources().getString(R.string.loading_ar);
        }

        // Like bg1, the panel bitmap is decoded once, with a requested 170 by 170 sample, and set
        // as the content background on each rebuild.
        if (panel == null)
            panel = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.panel, 170, 170);

        LinearLayout background = (LinearLayout) findViewById(R.id.main_content);
        background.setBackgroundDrawable(new BitmapDrawable(getResources(), panel));

        serverPicker = (Spinner)findViewById(R.id.serverPicker);

        updateServerPicker();

        serverPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A different index means the user chose a server. The code stores that branch's
                // address as the default and invalidates the cache date, the company info and
                // every per-language list. Without last_cache_date, the rebuild that follows
                // computes shouldUpdate as true and refetches from the new server.
                if (selectedServer != i) {
                    selectedServer = i;

                    localData.putSetting("default_branch_address", masterBranchList.get(selectedServer).ip);

                    localData.invalidateSetting("last_cache_date");
                    localData.invalidateSetting("company_info");

                    localData.invalidateSetting("areas_en");
                    localData.invalidateSetting("specs_en");
                    localData.invalidateSetting("cities_en");
                    localData.invalidateSetting("countries_en");
                    localData.invalidateSetting("provider_types_en");

                    localData.invalidateSetting("areas_ar");
                    localData.invalidateSetting("specs_ar");
                    localData.invalidateSetting("cities_ar");
                    localData.invalidateSetting("countries_ar");
                    localData.invalidateSetting("provider_types_ar");

                    initializeApp();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // nothing to do here yet
            }
        });

        setBgImg();

        // A fetch is needed when the cache date or either language's provider types is missing;
        // otherwise it depends on hrsDiff. For example, a difference of 23 keeps the cached data,
        // while 24 or more refetches.
        boolean shouldUpdate = false;
        if (!(localData.keyExists("last_cache_date") && localData.keyExists("provider_types_en") && localData.keyExists("provider_types_ar")))
            shouldUpdate = true;
        else {
            if (!localData.keyExists("provider_types_en") || !localData.keyExists("provider_types_ar"))
                shouldUpdate = true;
            else {
                long hrsDiff = Helpers.subtractDatesHRS(Helpers.getDateFormatted(new Date()), localData.getSetting("last_cache_date"));
                if (hrsDiff < 24)
                    shouldUpdate = false;
                else
                    shouldUpdate = true;
            }
        }

        // The cache is fresh: the organisation name comes from the stored company_info. On the
        // first pass the branch list is rebuilt from the stored master_branch_info and the splash
        // animation plays. Once animated, the ready layout is already in place, so both steps are
        // skipped.
        if (!shouldUpdate) {
            setOrganizationName();
            if (masterBranchList.size() > 0)
                serverPicker.setVisibility(View.VISIBLE);

            if (!animated) {
                analyzeBranchList();
                waitForSplash();
            }
        } else {
            if (Helpers.networkAvailable(context)) {
                // A new round, for example from another server, starts with no fetch reported.
                askedForFormEN = askedForFormAR = askedForCompanyInfo = askedForMasterCompanyInfo = false;
                gotFormEN = gotFormAR = gotCompanyInfo = gotMasterCompanyInfo = false;
                formENFailed = formARFailed = companyInfoFailed = masterCompanyInfoFailed = false;
                showProgressScreen(loadingSTR);
                // "0" asks for the English form and "1" for the Arabic one; the task parses this
                // into its lang. With execute, the three tasks run one after another on
                // AsyncTask's shared serial executor.
                new LoadProviderForm().execute("0");
                new LoadProviderForm().execute("1");
                new GetCompanyInfo().execute();
            } else {
                // With no network and a stale cache, the only path is the error dialog, whose OK
                // button closes the activity.
                showDialog(noInternetSTR);
            }
        }
    }

    /**
     * A single 500 ms wait, after which the upward move and the height expansion start together.
     * expandContentHeight runs 400 ms and the move 600 ms, so the height has reached its expanded
     * value when the move's end handler reads it.
     */
    private void waitForSplash () {
        CountDownTimer countDownTimer = new CountDownTimer(500,500) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                moveContentUpwards();
                expandContentHeight();
            }
        };
        countDownTimer.start();
    }

    /**
     * Fades the four controls from 0.7 to full opacity over 100 ms with one shared animation, so a
     * single listener handles all of them. The language and login icons become visible when the
     * fade starts. At the end, each control's animation is cleared and its alpha set to 1, and
     * animated is set so later rebuilds use the ready layouts.
     */
    private void fadeInButtons () {
        // create an AlphaAnimation to give a fade-in effect to the buttons
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 1.0f);

        // fade the buttons in over 100 ms
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(100);

        final Button searchBtn = (Button) findViewById(R.id.button3);
        final Button aboutBtn =(Button)findViewById(R.id.button5);
        final ImageView opLangBtn = (ImageView) findViewById(R.id.lang_btn);
        final ImageView loginBtn = (ImageView) findViewById(R.id.login_btn);

        searchBtn.startAnimation(alphaAnimation);
        aboutBtn.startAnimation(alphaAnimation);
        opLangBtn.startAnimation(alphaAnimation);
        loginBtn.startAnimation(alphaAnimation);

        // what should happen when animation ends
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                opLangBtn.setVisibility(View.VISIBLE);
                loginBtn.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // return the buttons back to their defaults
                searchBtn.clearAnimation();
                searchBtn.setAlpha(1.0f);
                aboutBtn.clearAnimation();
                aboutBtn.setAlpha(1.0f);
                opLangBtn.clearAnimation();
                opLangBtn.setAlpha(1.0f);
                loginBtn.clearAnimation();
                loginBtn.setAlpha(1.0f);
                animated = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Animates the panel's layout height in pixels from 145 dp to 300 dp over 400 ms, writing the
     * height and requesting layout on each frame. For example, at a density of 2.0 this runs from
     * 290 to 600 pixels.
     */
    private void expandContentHeight () {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.main_content);

        float originalHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, getResources().getDisplayMetrics());
        float expandedHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());

        ValueAnimator valueAnimator = ValueAnimator.ofInt((int)originalHeight, (int)expandedHeight);
        valueAnimator.setDuration(400);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer value = (Integer) animation.getAnimatedValue();
                layout.getLayoutParams().height = value.intValue();
                layout.requestLayout();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(valueAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Slides the panel up by 55% of its own height over 600 ms. The translation only moves the
     * drawing, so fillAfter holds it until the end. Then the animation is cleared and new params
     * with the current width and height are set: centred horizontally, top rules passed 0, and a
     * 180 dp top margin. The layout then holds the final position, and the button fade begins.
     */
    private void moveContentUpwards () {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.main_content);
        TranslateAnimation translateAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -.55f);
        translateAnim.setDuration(600);

        translateAnim.setFillAfter(true);
        translateAnim.setFillEnabled(true);
        layout.startAnimation(translateAnim);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                layout.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layout.getWidth(), layout.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics()), 0, 0);
                layout.setLayoutParams(lp);

                fadeInButtons();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Reads the cached company_info. If it is missing or is not valid JSON, the exception is
     * swallowed and the name view is left as it is. Otherwise the English name is shown, or the
     * Arabic one when lang is 1.
     */
    private void setOrganizationName () {
        JSONObject companyInfo = null;
        String companyName = "";

        try {
            companyInfo = new JSONObject(localData.getSetting("company_info"));
        } catch (Exception ex) {
        }

        Company company;
        if (companyInfo != null) {
            company = (Company)new DataAccess (context).parseObject(companyInfo, "GetCompanyInfoCMD", false);

            companyName = company.nameEN;
            if (lang == 1)
                companyName = company.nameAR;

            TextView txtLangSelected = (TextView) findViewById(R.id.org_name);

            txtLangSelected.setText(companyName);
        }
    }

    /**
     * A non-cancelable dialog titled with errorSTR. Its OK button finishes the activity, so the
     * splash cannot go on after a failed load.
     */
    private void showDialog (String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(errorSTR)
                .setPositiveButton(okSTR, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called by each task when it finishes and by the retry timer. It does nothing until all three
     * tasks have reported, so it decides once per call after the last report.
     */
    private void onPostDataFetch (final int lang_id) {
        if (askedForFormEN && askedForFormAR && askedForCompanyInfo) {
            // The got flags are set inside UI-thread runnables that may not have run yet when a
            // task calls this. In that case the code falls to the retry path, which checks again
            // later. On success, the new cache date starts the 24-hour window that initializeApp
            // tests.
            if (gotFormEN && gotFormAR && gotCompanyInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressScreen();
                    }
                });

                LocalData localData = new LocalData(context);
                localData.putSetting("last_cache_date", Helpers.getDateFormatted(new Date()));
            } else {
                // The service dialog is shown when any fetch failed. Otherwise the retry path keeps
                // checking.
                if (companyInfoFailed || formENFailed || formARFailed || masterCompanyInfoFailed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressScreen();
                            showDialog(noServiceSTR);
                        }
                    });
                } else
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitForRemainingData();
                        }
                    });
            }
        }
    }

    /**
     * Checks again after 1.5 seconds and repeats until all three got flags are set or a failed
     * flag is. It is only reached through runOnUiThread, so the timer is created on the main
     * looper.
     */
    private void waitForRemainingData () {
        CountDownTimer countDownTimer = new CountDownTimer(1500,1500) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                onPostDataFetch(-2);
            }
        };
        countDownTimer.start();
    }

    /**
     * Showing and hiding both go through the main-thread queue in posting order, so a hide posted
     * after a show dismisses that dialog.
     */
    private void showProgressScreen (final String msg) {
        handler.post(new Runnable() {
            public void run() {
                progressDialog = ProgressDialog.show(SplashScreen.this, "", msg, true);
            }
        });
    }

    private void hideProgressScreen () {
        handler.post(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
    }


    //////custom button handle
    public void goLogin(View view) {
        // These handlers take a View so they can serve as click handlers, and each starts its
        // screen on top of the splash.
        Intent intent = new Intent(context, ProviderLoginScreen.class);
        startActivity(intent);
    }

    public void goSearchNetwork (View view) {
        Intent intent = new Intent(context, SearchScreen.class);
        startActivity(intent);
    }

    public void goAbout (View view) {
        Intent intent = new Intent(context, AboutScreen.class);
        startActivity(intent);
    }

    /**
     * Swaps the stored language between "0" and "1" and rebuilds. initializeApp then updates lang
     * to match, so the next onResume does not rebuild again.
     */
    public void toggleLanguage (View view) {
        int currentLanguage = Integer.parseInt(localData.getSetting("lang"));

        if (currentLanguage == 0)
            localData.putSetting("lang", "1");
        else if (currentLanguage == 1)
            localData.putSetting("lang", "0");

        initializeApp();
    }

    /**
     * Rebuilds the server list from the cached master_branch_info. It keeps branches that have an
     * address and at least one title. If the only branch kept is the master address, the list is
     * emptied because there is nothing to choose. A non-empty list is marked in
     * secondary_servers_exist, gets the master appended when absent, and is shown. For example,
     * branches A and B become A, B, master.
     */
    public void analyzeBranchList () {
        localData.putSetting("secondary_servers_exist", "no");
        JSONObject companyInfo = null;

        try {
            companyInfo = new JSONObject(localData.getSetting("master_branch_info"));
        } catch (Exception ex) {
        }

        // An empty Company stands in when no cached info parses, so the branchList check below
        // still has an object to read.
        Company thisCompany = new Company();
        if (companyInfo != null)
            thisCompany = (Company)new DataAccess (context).parseObject(companyInfo, "GetCompanyInfoCMD", false);

        if (thisCompany.branchList != null) {
            boolean masterSystemAddedBefore = false;

            masterBranchList = new BranchList();
            for (int i = 0; i < thisCompany.branchList.size(); ++i) {
                Branch thisBranch = thisCompany.branchList.get(i);
                if (thisBranch.ip.length() > 0 && (thisBranch.title.length() > 0 || thisBranch.titleAR.length() > 0)) {
                    if (thisBranch.ip.equals("sys.host.example:8080"))
                        masterSystemAddedBefore = true;
                    masterBranchList.add(thisBranch);
                }
            }

            if (masterBranchList.size() == 1 && masterSystemAddedBefore)
                masterBranchList = new BranchList();

            if (masterBranchList.size() > 0) {
                localData.putSetting("secondary_servers_exist", "yes");

                // add master system
                if (!masterSystemAddedBefore) {
                    Branch masterBranch = new Branch();
                    masterBranch.ip = "sys.host.example:8080";
                    masterBranch.title = getString(R.string.master_server_en);
                    masterBranch.titleAR = getString(R.string.master_server_ar);

                    masterBranchList.add(masterBranch);
                }
                updateServerPicker();
                serverPicker.setVisibility(View.VISIBLE);
            }
        } else {
            // no branches
            masterBranchList = new BranchList();
            updateServerPicker();
            serverPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the spinner with English or Arabic titles in list order. When secondary servers exist,
     * it selects the branch whose address matches the selected server, falling back to 0. For
     * example, with A, B, master and B's address stored, it selects 1. Otherwise it selects the
     * last position, where the master is appended.
     */
    private void updateServerPicker () {
        List<String> options = new ArrayList<>();
        boolean englishLanguage = localData.getSetting("lang").equals("0");


        if (englishLanguage)
        for (int i = 0; i < masterBranchList.size(); ++i) {
            String thisBranchTitle = masterBranchList.get(i).title;
            options.add(thisBranchTitle);
        }

        else
            for (int i = 0; i < masterBranchList.size(); ++i) {
                String thisBranchTitle = masterBranchList.get(i).titleAR;
                options.add(thisBranchTitle);
            }
        // master server is pre added
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        serverPicker.setAdapter(dataAdapter);

        if (Helpers.secondaryServersExist(context)) {
            int selectedPreviousServer = 0;
            for (int i = 0; i < masterBranchList.size(); ++i) {
                if (masterBranchList.get(i).ip.equals(Helpers.getSelectedServerAddr(context))) {
                    selectedPreviousServer = i;
                    break;
                }
            }

            selectedServer = selectedPreviousServer;
            serverPicker.setSelection (selectedPreviousServer);
        } else {
            selectedServer = masterBranchList.size() - 1;
            serverPicker.setSelection (selectedServer);
        }
    }

    /**
     * Fetches the provider form for the language in params[0] from the selected server. The asked
     * flag is set whatever the outcome. A null or ERR_SVC_UNAVAILABLE result marks the language
     * failed. A form with at least one provider type is stored by a UI-thread runnable, which also
     * sets the got flag. Anything else counts as failed.
     */
    private class LoadProviderForm extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            int lang = Integer.parseInt(params[0]);

            // Starting from "" means a thrown request leaves a string here. The cast below then
            // fails, thisForm stays null, and the language is marked failed.
            Object object = "";
            try {
                DataAccess dataAccess = new DataAccess(context);
                object = dataAccess.getData("GetNetworkProviderFormCMD", "lang_id=" + lang, Helpers.getSelectedServerAddr(context));
            } catch (Exception ex) {
            }

            if (lang == 0)
                askedForFormEN = true;
            else if (lang == 1)
                askedForFormAR = true;

            if (object == null || object.equals("ERR_SVC_UNAVAILABLE")) {
                if (lang == 0) {
                    formENFailed = true;
                } else if (lang == 1) {
                    formARFailed = true;
                }

                onPostDataFetch(lang);
            } else {
                ProviderForm thisForm = null;

                try {
                    thisForm = (ProviderForm) object;
                } catch (Exception ex) {
                }

                if (thisForm != null && thisForm.providerTypes != null && thisForm.providerTypes.size() > 0) {
                    final ProviderForm fetchedForm = thisForm;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocalData localData = new LocalData(context);
                            if (lang == 0) {
                                gotFormEN = true;

                                localData.putSetting("provider_types_en", fetchedForm.providerTypesJSON);
                                localData.putSetting("areas_en", fetchedForm.areasJSON);
                                localData.putSetting("cities_en", fetchedForm.citiesJSON);
                                localData.putSetting("countries_en", fetchedForm.countriesJSON);
                                localData.putSetting("specs_en", fetchedForm.specsJSON);

                            } else if (lang == 1) {
                                gotFormAR = true;

                                localData.putSetting("provider_types_ar", fetchedForm.providerTypesJSON);
                                localData.putSetting("areas_ar", fetchedForm.areasJSON);
                                localData.putSetting("cities_ar", fetchedForm.citiesJSON);
                                localData.putSetting("countries_ar", fetchedForm.countriesJSON);
                                localData.putSetting("specs_ar", fetchedForm.specsJSON);
                            }
                        }
                    });
                } else {
                    // no data
                    if (lang == 0) {
                        formENFailed = true;
                    } else if (lang == 1) {
                        formARFailed = true;
                    }
                }

                onPostDataFetch(lang);
            }
            return null;
        }
    }

    /**
     * Fetches the company info from the fixed master address first. On success it stores
     * master_branch_info and rebuilds the branch list on the UI thread. If a secondary server is
     * selected, its company info is fetched and stored as company_info; otherwise the master's
     * info is stored there. Each stored copy updates the organisation name and starts the splash
     * animation.
     */
    private class GetCompanyInfo extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Object object;
            // Holds the master result once that fetch succeeds, so the branch at the end can store
            // it when no secondary server is selected.
            Company companyInfo = new Company();

            // get master database contents
            object = "";
            try {
                DataAccess dataAccess = new DataAccess(context);
                object = dataAccess.getData("GetCompanyInfoCMD", "", "sys.host.example:8080");
            } catch (Exception ex) {
            }

            // Both flags are set as soon as the master request returns, before its result is
            // examined.
            askedForCompanyInfo = true;
            askedForMasterCompanyInfo = true;

            if (object == null || object.equals("ERR_SVC_UNAVAILABLE")) {
                masterCompanyInfoFailed = true;
            } else {
                Company thisCompany = companyInfo;

                try {
                    thisCompany = (Company) object;
                } catch (Exception ex) {
                }

                if (thisCompany != null) {
                    companyInfo = thisCompany;

                    final Company fetchedCompany = thisCompany;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocalData localData = new LocalData(context);
                            localData.putSetting("master_branch_info", fetchedCompany.getJSON());
                            analyzeBranchList();
                            gotMasterCompanyInfo = true;
                        }
                    });
                } else {
                    // no data
                    masterCompanyInfoFailed = true;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        analyzeBranchList();
                    }
                });

                gotMasterCompanyInfo = true;
            }

            // if secondary system is selected, get data from it
            if (Helpers.secondaryServerSelected(context)) {
                object = "";
                try {
                    DataAccess dataAccess = new DataAccess(context);
                    object = dataAccess.getData("GetCompanyInfoCMD", "", Helpers.getSelectedServerAddr(context));
                } catch (Exception ex) {
                }

                if (object == null || object.equals("ERR_SVC_UNAVAILABLE")) {
                    companyInfoFailed = true;
                } else {
                    Company thisCompany = new Company();

                    try {
                        thisCompany = (Company) object;
                    } catch (Exception ex) {
                    }

                    if (thisCompany != null) {
                        final Company fetchedCompany = thisCompany;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LocalData localData = new LocalData(context);
                                localData.putSetting("company_info", fetchedCompany.getJSON());
                                setOrganizationName();
                                waitForSplash();
                                gotCompanyInfo = true;
                            }
                        });
                    } else {
                        // no data
                        companyInfoFailed = true;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setOrganizationName();
                            waitForSplash();
                        }
                    });

                    gotCompanyInfo = true;
                }
            } else {
                // Without a secondary server, the master's company is stored as company_info. An
                // empty Company from a failed master fetch reaches this check too.
                if (companyInfo.getJSON() != null) {
                    final Company fetchedCompany = companyInfo;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocalData localData = new LocalData(context);
                            localData.putSetting("company_info", fetchedCompany.getJSON());
                            setOrganizationName();
                            waitForSplash();
                            gotCompanyInfo = true;
                        }
                    });
                } else {
                    // no data
                    companyInfoFailed = true;
                }

            }

            // The task reports once after both of its stages, so onPostDataFetch sees this task's
            // asked flag already set.
            onPostDataFetch(-1);

            return null;
        }
    }
}
