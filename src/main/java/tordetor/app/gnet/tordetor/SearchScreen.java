/*
 * Android activity that builds a provider search form in one of two languages, picked by the
 * stored "lang" setting ("0" or "1"), and fills its spinners from JSON lists cached in LocalData.
 * The selections cascade: choosing a country loads cities from the server, choosing a city loads
 * areas, and choosing provider type "D" enables the specialty list. A search gathers the selected
 * IDs and the two text fields, queries the server in a background task, stores the result JSON
 * under "temp_result_set" and opens ResultScreen. Toggling the language and clearing both rebuild
 * the whole layout through setActivityCulture. That method first resets the init flags, so the
 * first selection event each spinner fires after the rebuild is ignored.
 */
package tordetor.app.gnet.tordetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

import java.net.URLEncoder;

public class SearchScreen extends AppCompatActivity {
	
	/**
	 * Result lists are written by the background tasks and then read inside the Runnable each task
	 * posts to the UI thread.
	 */
	private ProviderList providerResultList = null;
	private CityList cityResultList = null;
	private AreaList areaResultList = null;
	/**
	 * Created by showProgressScreen and dismissed by hideProgressScreen, always inside Handler
	 * posts, so it is only touched on the main thread.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. The activity is
	 * constructed on the main thread, so the Runnables posted here run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Alias of the activity itself, so anonymous listeners and inner tasks can pass it where a
	 * Context is needed.
	 */
	private final Context context = this;
	
	/**
	 * Replaced with a new instance on every call to initializeSearchScreen.
	 */
	private LocalData localData;

	//resources
	private String cityNotAvailableSTR;
	/**
	 * These texts are reloaded from the string resources of the active language on each rebuild.
	 * errorSTR is set to an empty string in both branches and becomes the dialog title.
	 */
	private String areaNotAvailableSTR;
	private String specNotAvailableSTR;
	private String noInternetSTR;
	private String loadingSTR;
	private String searchingSTR;
	private String noDataFoundSTR;
	private String errorSTR;
	private String okSTR;
	private String noServiceSTR;

	//controls
	private boolean countryInit = true;
	private boolean cityInit = true;
	private boolean specInit = true;

	/**
	 * These hold the keywords and policy text while the layout is replaced, and
	 * initializeSearchScreen writes them back into the new fields.
	 */
	private String keywordsTMP = "";
	private String pidTMP = "";

	/**
	 * Background bitmaps for language "0", decoded once and reused on every rebuild.
	 */
	private Bitmap keywords_bg;
	private Bitmap policy_bg;
	private Bitmap country_bg;
	private Bitmap city_bg;
	private Bitmap area_bg;
	private Bitmap provider_bg;
	private Bitmap spec_bg;
	private Bitmap search_btn_bg;
	
	/**
	 * Background bitmaps for language "1", decoded together with the "0" set.
	 */
	private Bitmap keywords_bg_ar;
	private Bitmap policy_bg_ar;
	private Bitmap country_bg_ar;
	private Bitmap city_bg_ar;
	private Bitmap area_bg_ar;
	private Bitmap provider_bg_ar;
	private Bitmap spec_bg_ar;	
	private Bitmap search_btn_bg_ar;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

		initializeSearchScreen();
    }

	public void goLogin(View v) {	
		startActivity(new Intent(context, ProviderLoginScreen.class));	
	}
	    
	/**
	 * Hides the keyboard, saves the field text so the rebuild can restore it, then flips "lang"
	 * between "0" and "1". Any other numeric value is left unchanged but still triggers a rebuild,
	 * and a non-numeric value makes parseInt throw.
	 */
	public void toggleLanguage(View v)
	{
		View view = this.getCurrentFocus();
        if (view != null) {  
        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        
        keywordsTMP = ((EditText)findViewById(R.id.pname)).getText().toString();
        pidTMP = ((EditText)findViewById(R.id.policy)).getText().toString();

		int lng = Integer.parseInt(localData.getSetting("lang"));
		
		if(lng == 0)
			localData.putSetting("lang", "1");
		else if(lng == 1)
			localData.putSetting("lang", "0");
			
		setActivityCulture();
	}

    public void goClearAll(View v) {
    	// The rebuild restores the saved values into both fields, so the saved policy number is
    	// dropped first and the keywords field is cleared afterwards.
    	pidTMP = "";
    	setActivityCulture();
    	((EditText)findViewById(R.id.pname)).setText("");
    }
    
    /**
     * The flags must be reset before initializeSearchScreen attaches the new adapters, because the
     * events those adapters cause would otherwise start network loads or replace the specialty
     * list.
     */
    private void setActivityCulture() {
		specInit = true;
    	cityInit = true;
    	countryInit = true;
    	
    	initializeSearchScreen();
    }
    
	/**
	 * All sixteen bitmaps are decoded only on the first call, which is when keywords_bg is still
	 * null. Each later call wraps the cached bitmaps in new BitmapDrawables for the views of the
	 * freshly inflated layout. If the setting is neither "0" nor "1", no background is set.
	 */
	private void reloadResources(String lang) {
		if(keywords_bg == null) {
			keywords_bg = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.keywords_text, 0, 44);
			policy_bg = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.number_text, 0, 44);
			country_bg = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.country_spinner, 0, 44);
			city_bg = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.city_spinner, 0, 44);
			area_bg = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.area_spinner, 0, 44);
			provider_bg = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.provider_spinner, 0, 44);
			spec_bg = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.spec_spinner, 0, 44);
			search_btn_bg = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.search_btn_lng, 0, 44);
			
			
			keywords_bg_ar = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.keywords_text_ar, 0, 44);
			policy_bg_ar = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.number_text_ar, 0, 44);
			country_bg_ar = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.country_spinner_ar, 0, 44);
			city_bg_ar = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.city_spinner_ar, 0, 44);
			area_bg_ar = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.area_spinner_ar, 0, 44);
			provider_bg_ar = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.provider_spinner_ar, 0, 44);
			spec_bg_ar = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.spec_spinner_ar, 0, 44);
			search_btn_bg_ar = Helpers.decodeSampledBitmapFromResource(getResources(), R.drawable.search_btn_lng_ar, 0, 44);
			
			System.gc();
		}
		
		if(localData.getSetting("lang").equals("0")) {
			((EditText)findViewById(R.id.pname)).setBackgroundDrawable(new BitmapDrawable(getResources(), keywords_bg));
			((EditText)findViewById(R.id.policy)).setBackgroundDrawable(new BitmapDrawable(getResources(), policy_bg));
			((Spinner)findViewById(R.id.country)).setBackgroundDrawable(new BitmapDrawable(getResources(), country_bg));
			((Spinner)findViewById(R.id.city)).setBackgroundDrawable(new BitmapDrawable(getResources(), city_bg));
			((Spinner)findViewById(R.id.area)).setBackgroundDrawable(new BitmapDrawable(getResources(), area_bg));
			((Spinner)findViewById(R.id.provider_type)).setBackgroundDrawable(new BitmapDrawable(getResources(), provider_bg));
			((Spinner)findViewById(R.id.spec)).setBackgroundDrawable(new BitmapDrawable(getResources(), spec_bg));
			((Button)findViewById(R.id.button)).setBackgroundDrawable(new BitmapDrawable(getResources(), search_btn_bg));			
		}
		else if(localData.getSetting("lang").equals("1")) {
			((EditText)findViewById(R.id.pname)).setBackgroundDrawable(new BitmapDrawable(getResources(), keywords_bg_ar));
			((EditText)findViewById(R.id.policy)).setBackgroundDrawable(new BitmapDrawable(getResources(), policy_bg_ar));
			((Spinner)findViewById(R.id.country)).setBackgroundDrawable(new BitmapDrawable(getResources(), country_bg_ar));
			((Spinner)findViewById(R.id.city)).setBackgroundDrawable(new BitmapDrawable(getResources(), city_bg_ar));
			((Spinner)findViewById(R.id.area)).setBackgroundDrawable(new BitmapDrawable(getResources(), area_bg_ar));
			((Spinner)findViewById(R.id.provider_type)).setBackgroundDrawable(new BitmapDrawable(getResources(), provider_bg_ar));
			((Spinner)findViewById(R.id.spec)).setBackgroundDrawable(new BitmapDrawable(getResources(), spec_bg_ar));
			((Button)findViewById(R.id.button)).setBackgroundDrawable(new BitmapDrawable(getResources(), search_btn_bg_ar));			
		}
	}
	    
    /**
     * Steps run in this order: inflate the layout and load the strings and cached lists for the
     * language, apply the backgrounds, restore the saved text, attach the spinner adapters, and
     * finally attach the listeners. Every view lookup after setContentView refers to the new
     * layout.
     */
    private void initializeSearchScreen() {
        localData = new LocalData(context);

		String countriesLST = "";
		String citiesLST = "";
		String areasLST = "";
		String providerTypesLST = "";
		String specsLST = "";


		// If "lang" is neither "0" or "1", neither branch runs, so no layout is set and the list
		// strings stay empty.
		if(localData.getSetting("lang").equals("0")) {
        	setContentView(R.layout.activity_search_screen);
        	
        	cityNotAvailableSTR = getResources().getString(R.string.city_not_available_en);
        	areaNotAvailableSTR = getResources().getString(R.string.area_not_available_en);
        	specNotAvailableSTR = getResources().getString(R.string.spec_not_available_en);	
        	noInternetSTR = getResources().getString(R.string.no_internet_en);
        	loadingSTR = getResources().getString(R.string.loading_en);
        	searchingSTR = getResources().getString(R.string.searching_en);
        	noDataFoundSTR = getResources().getString(R.string.no_data_found_en);
        	errorSTR = "";
        	okSTR = getResources().getString(R.string.ok_en);
        	noServiceSTR = getResources().getString(R.string.no_service_en);

			countriesLST = localData.getSetting("countries_en");
			citiesLST = localData.getSetting("cities_en");
			areasLST = localData.getSetting("areas_en");
			providerTypesLST = localData.getSetting("provider_types_en");
			specsLST = localData.getSetting("specs_en");
		}
        else if(localData.getSetting("lang").equals("1")) {
        	setContentView(R.layout.activity_search_screen_ar);

        	cityNotAvailableSTR = getResources().getString(R.string.city_not_available_ar);
        	areaNotAvailableSTR = getResources().getString(R.string.area_not_available_ar);
        	specNotAvailableSTR = getResources().getString(R.string.spec_not_available_ar);
        	noInternetSTR = getResources().getString(R.string.no_internet_ar);
        	loadingSTR = getResources().getString(R.string.loading_ar);
        	searchingSTR = getResources().getString(R.string.searching_ar);
        	noServiceSTR = getResources().getString(R.string.no_service_ar);
        	noDataFoundSTR = getResources().getString(R.string.no_data_found_ar);
        	errorSTR = "";
        	okSTR = getResources().getString(R.string.ok_ar);

			countriesLST = localData.getSetting("countries_ar");
			citiesLST = localData.getSetting("cities_ar");
			areasLST = localData.getSetting("areas_ar");
			providerTypesLST = localData.getSetting("provider_types_ar");
			specsLST = localData.getSetting("specs_ar");
        }

    	// This call must come after setContentView, because reloadResources looks up views in the
    	// layout that was just inflated.
    	reloadResources(localData.getSetting("lang"));
    	
    	//hide and show the keywords field again before restoring its text
    	((EditText)findViewById(R.id.pname)).setVisibility(View.GONE);
    	((EditText)findViewById(R.id.pname)).setVisibility(View.VISIBLE);
    	((EditText)findViewById(R.id.pname)).setText(keywordsTMP);
    	((EditText)findViewById(R.id.policy)).setText(pidTMP);
    	
    	final Spinner countrySpinner = (Spinner)findViewById(R.id.country);
    	final Spinner citySpinner = (Spinner)findViewById(R.id.city);
    	final Spinner areaSpinner = (Spinner)findViewById(R.id.area);
    	final Spinner providerTypeSpinner = (Spinner)findViewById(R.id.provider_type);
    	final Spinner specialtySpinner = (Spinner)findViewById(R.id.spec);

		CountryList countryList = new CountryList();

		// Any JSON or cast failure is swallowed, so the spinner gets the empty list created just
		// above. The same pattern repeats for each cached list below.
		try {countryList = (CountryList) new DataAccess(context).parseObject(new JSONArray(countriesLST), "GetCountryCMD", false);} catch(Exception e) {}

		SpinnerArrayAdapter SCA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.countryAdapter, countryList);
        countrySpinner.setAdapter(SCA);
    	
        CityList cityList = new CityList();		

		try {cityList = (CityList) new DataAccess(context).parseObject(new JSONArray(citiesLST), "GetCityCMD", false);} catch(Exception e) {}

		SpinnerArrayAdapter CA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.cityAdapter, cityList);
        citySpinner.setAdapter(CA);	
        
        // The size check keeps the index in range. With three cities the entry at index 1 is
        // selected; with a single entry the default stays at 0.
        if(cityList.size() > 1)
        	citySpinner.setSelection(1); //preselect the entry at index 1

        AreaList areaList = new AreaList();

		try {areaList = (AreaList) new DataAccess(context).parseObject(new JSONArray(areasLST), "GetAreaCMD", false);} catch(Exception e) {}

        SpinnerArrayAdapter AA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.areaAdapter, areaList);
        areaSpinner.setAdapter(AA);
        
        ProviderTypeList providerTypeList = new ProviderTypeList();
		
		try {  providerTypeList = (ProviderTypeList) new DataAccess(context).parseObject(new JSONArray(providerTypesLST), "GetNetworkProviderTypesCMD", false); } catch(Exception e) {}
		
		SpinnerArrayAdapter PTA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.providerTypeAdapter, providerTypeList);
        providerTypeSpinner.setAdapter(PTA);        
        providerTypeSpinner.setSelection(0);
        
        SpecialtyList specList = new SpecialtyList();

		try{ specList = (SpecialtyList) new DataAccess(context).parseObject(new JSONArray(specsLST), "GetDocSpecialtiesCMD", false);} catch(Exception e){}
		
		// The specialty spinner starts with one disabled placeholder whose id is -1. The parsed
		// list is kept for the provider-type listener to use when type "D" is chosen.
		SpecialtyList specList_t = new SpecialtyList();
		Specialty spec = new Specialty();
		spec.id = -1;
		spec.notAvailable = true;
		spec.name = specNotAvailableSTR;
		specList_t.add(spec);
		
		SpinnerArrayAdapter SPA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.specialtyAdapter, specList_t);
        specialtySpinner.setAdapter(SPA);        
        specialtySpinner.setEnabled(false);
        
        // After the first swallowed event, each selection reads the country id at that position
        // and starts LoadCities if the network is up. The area spinner is not reset here.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
				if(!countryInit) {
					if(Helpers.networkAvailable(context) == true) {
						SpinnerArrayAdapter CA = (SpinnerArrayAdapter)countrySpinner.getAdapter();
						String countryID = CA.getElementID(position);
						new LoadCities().execute(localData.getSetting("lang"), countryID);
					}
					else
						showDialog(noInternetSTR);
					
					countryInit = false;	
				}
				else
					countryInit = false;
		    }
	
		    public void onNothingSelected(AdapterView<?> parent) {}
		});
        
        // The id "-1" marks the placeholder city that LoadCities inserts. For it, the areas are
        // replaced by a disabled placeholder instead of being requested from the server.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
		    	if(!cityInit) {
			        SpinnerArrayAdapter CA = (SpinnerArrayAdapter)citySpinner.getAdapter();
			        String cityID = CA.getElementID(position);
			        
			        if(cityID.equals("-1")) {
			        	AreaList areaList_t = new AreaList();            		
			    		Area area = new Area();
			    		area.id = -1;
			    		area.notAvailable = true;
			    		area.name = areaNotAvailableSTR;
			    		areaList_t.add(area);
			        	
			    		SpinnerArrayAdapter AA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.areaAdapter, areaList_t);
			            areaSpinner.setAdapter(AA);       
			            areaSpinner.setEnabled(false);
			        }
			        else if(Helpers.networkAvailable(context) == true)
			        	new LoadAreas().execute(localData.getSetting("lang"), cityID);
			        else
			        	showDialog(noInternetSTR);		
		    	}	
		    	else
		    		cityInit = false;
		    }
	
		    public void onNothingSelected(AdapterView<?> parent) {}
		});
        
        // The anonymous listener below can only capture a final local, and specList is reassigned
        // inside the try above.
        final SpecialtyList loadedSpecList = specList;
        
        // Only provider type "D" brings back the cached specialty list and enables the spinner.
        // Every other type gets a fresh disabled placeholder whose id is -1.
        providerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
				if(!specInit) {
					SpinnerArrayAdapter PTA = (SpinnerArrayAdapter)providerTypeSpinner.getAdapter();
			        String providerTypeID = PTA.getElementID(position);
			        
			        if(providerTypeID.equals("D")) {
			        	SpinnerArrayAdapter SA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.specialtyAdapter, loadedSpecList);
			            specialtySpinner.setAdapter(SA);        
			            specialtySpinner.setEnabled(true);        	
			        }
			        else {
			        	SpecialtyList specList_t = new SpecialtyList();
			    		Specialty spec = new Specialty();
			    		spec.id = -1;
			    		spec.notAvailable = true;
			    		spec.name = specNotAvailableSTR;
			    		specList_t.add(spec);
			        	
			    		SpinnerArrayAdapter SPA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.specialtyAdapter, specList_t);
			            specialtySpinner.setAdapter(SPA);        
			            specialtySpinner.setEnabled(false);
			        }
				}
				else
					specInit = false;    
		    }
	
		    public void onNothingSelected(AdapterView<?> parent) {}
		});
        
        ((EditText)findViewById(R.id.pname)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					goSearch(null);
					return true;
				} 
				else {
					return false;
				}
			}
		});
        
        ((EditText)findViewById(R.id.policy)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					goSearch(null);
					return true;
				}
				else {
					return false;
				}
			}
		});
    }

    /**
     * Hides the keyboard, then reads each spinner's selected element id through its
     * SpinnerArrayAdapter. If the network is down, only the no-internet dialog is shown.
     */
    public void goSearch(View v) {
    	//close keyboard if open
    	View view = this.getCurrentFocus();
        if (view != null) {  
        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    	
        if(Helpers.networkAvailable(context) == true) {
	        Spinner countrySpinner = (Spinner)findViewById(R.id.country);
	    	Spinner citySpinner = (Spinner)findViewById(R.id.city);
	    	Spinner areaSpinner = (Spinner)findViewById(R.id.area);
	    	Spinner providerTypeSpinner = (Spinner)findViewById(R.id.provider_type);
	    	Spinner specialtySpinner = (Spinner)findViewById(R.id.spec);
	    	
	    	String providerName = ((EditText)findViewById(R.id.pname)).getText().toString().trim();
        	String policyNum = ((EditText)findViewById(R.id.policy)).getText().toString().trim();
	    	
            // A blank policy becomes "-1" after trimming. For example, "  " trims to "", which is
            // sent as "-1".
            if(policyNum.length() == 0) 
            	policyNum = "-1";        	
            
            SpinnerArrayAdapter PTA = (SpinnerArrayAdapter)providerTypeSpinner.getAdapter();
	        String providerTypeID = PTA.getElementID(providerTypeSpinner.getSelectedItemPosition());
	    	
	    	String langID = localData.getSetting("lang");
	        SpinnerArrayAdapter CA = (SpinnerArrayAdapter)countrySpinner.getAdapter();
	        String countryID = CA.getElementID(countrySpinner.getSelectedItemPosition());
	        SpinnerArrayAdapter CIA = (SpinnerArrayAdapter)citySpinner.getAdapter();
	        String cityID = CIA.getElementID(citySpinner.getSelectedItemPosition());
	        SpinnerArrayAdapter AA = (SpinnerArrayAdapter)areaSpinner.getAdapter();
	        String areaID = AA.getElementID(areaSpinner.getSelectedItemPosition());
	        SpinnerArrayAdapter SA = (SpinnerArrayAdapter)specialtySpinner.getAdapter();
	        String specID = SA.getElementID(specialtySpinner.getSelectedItemPosition());		
	        
			// The order of the arguments must match the index map documented in SearchProviders.
			new SearchProviders().execute(langID, countryID, cityID, areaID, providerTypeID, specID, providerName, policyNum);	  	
        }
        else {
        	showDialog(noInternetSTR);	
        }
    }

    /**
     * doInBackground runs on a worker thread. The progress dialog is driven through Handler posts,
     * and all other UI work happens inside runOnUiThread.
     */
    private class SearchProviders extends AsyncTask<String, String, String> {
    	//String[] args  {0:langID, 1:countryID, 2:cityID, 3:areaID, 4:providerTypeID, 5:specID, 6:providerName, 7:policyNum}
    	protected String doInBackground(String... args) {
    		showProgressScreen(searchingSTR);
    		
    		providerResultList = null;
    		// It starts as "" rather than null. If getData throws, the cast below fails,
    		// providerResultList stays null, and the no-data dialog appears.
    		Object providerResultList_t = "";

    		try {
    			// Only the free-text name and the policy number are URL-encoded as UTF-8. The ids
    			// are appended as they come from the adapters.
    			providerResultList_t = new DataAccess(context).getData("GetNetworkProviderListCMD","lang_id=" + args[0] + "&country_id=" + args[1] + "&city_id=" + args[2] + "&area_id=" + args[3] + 
				"&provider_type=" + args[4] + "&specialty_id=" + args[5] + "&provider_name=" + URLEncoder.encode(args[6], "UTF-8") + "&policy_id=" + URLEncoder.encode(args[7], "UTF-8") ,
				Helpers.getSelectedServerAddr(getApplicationContext()));
			} catch(Exception e) {}
    		
    		hideProgressScreen();

    		// getData returns either the string "ERR_SVC_UNAVAILABLE" or a parsed object, so
    		// equals tells the service-down case apart from a result.
    		if (providerResultList_t != null && providerResultList_t.equals("ERR_SVC_UNAVAILABLE")) {
    			runOnUiThread(new Runnable() {
					public void run() {
						showDialog(noServiceSTR);
					}
				});
    		}
    		else {
    			// A result that is not a ProviderList raises ClassCastException here, which is
    			// swallowed, leaving the list null.
    			try { providerResultList = (ProviderList) providerResultList_t; } catch(Exception e) {}

				runOnUiThread(new Runnable() {
					public void run() {
						if(providerResultList == null || providerResultList.size() == 0)
							showDialog(noDataFoundSTR);
						else {
							// The results reach ResultScreen through this stored setting, not
							// through Intent extras, so ResultScreen must read "temp_result_set".
							localData.putSetting("temp_result_set", providerResultList.getJSON());
							startActivity(new Intent(context, ResultScreen.class));
						}						
					}
				});				
    		}

    		return null;
    	}
    }
    
    /**
     * Loads the cities of a country. An empty, failed or non-CityList result replaces the city
     * spinner with one disabled placeholder whose id is -1, which the city listener recognises. A
     * non-empty result re-enables the spinner.
     */
    private class LoadCities extends AsyncTask<String, String, String> {
    	
    	//String[] args  {0:langID, 1:countryID}
    	protected String doInBackground(String... args) {
    		showProgressScreen(loadingSTR);
    		
    		cityResultList = null;
    		Object cityResultList_t = "";

			try {
				cityResultList_t = new DataAccess(context).getData("GetCityCMD","lang_id=" + args[0] + "&country_id=" + args[1], Helpers.getSelectedServerAddr(getApplicationContext()));
			} catch(Exception e) {}
    		
    		hideProgressScreen();

    		if (cityResultList_t != null && cityResultList_t.equals("ERR_SVC_UNAVAILABLE")) {
				runOnUiThread(new Runnable() {
					public void run() {
						showDialog(noServiceSTR);
					}
				});
    		}
    		else {
				// Cast failures are swallowed, so cityResultList stays null and the placeholder
				// branch is taken.
				try { cityResultList = (CityList) cityResultList_t; } catch(Exception e) {}

				runOnUiThread(new Runnable() {
					public void run() {
						Spinner citySpinner = (Spinner)findViewById(R.id.city);
						
						if(cityResultList == null || cityResultList.size() <= 0) {
							CityList cityList_t = new CityList();
							City city = new City();
							city.id = -1;
							city.notAvailable = true;
							city.name = cityNotAvailableSTR;
							cityList_t.add(city);
							
							SpinnerArrayAdapter CA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.cityAdapter, cityList_t);
			                citySpinner.setAdapter(CA);  
			                citySpinner.setEnabled(false);
						}
						else {							
							SpinnerArrayAdapter CA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.cityAdapter, cityResultList);
			                citySpinner.setAdapter(CA);
			                citySpinner.setEnabled(true);
						}
					}
				});
    		}
    		
    		return null;
    	}
    }
    
    /**
     * Loads the areas of a city. An empty, failed or non-AreaList result leaves one disabled
     * placeholder whose id is -1; a non-empty result re-enables the spinner.
     */
    private class LoadAreas extends AsyncTask<String, String, String> {
    	
    	//String[] args  {0:langID, 1:cityID}
    	protected String doInBackground(String... args) {
    		showProgressScreen(loadingSTR);
    		
    		areaResultList = null;
    		Object areaResultList_t = "";

			try {
				areaResultList_t = new DataAccess(context).getData("GetAreaCMD","lang_id=" + args[0] + "&city_id=" + args[1], Helpers.getSelectedServerAddr(getApplicationContext()));
			} catch(Exception e) {}
    		
    		hideProgressScreen();

    		if (areaResultList_t != null && areaResultList_t.equals("ERR_SVC_UNAVAILABLE")) {
				runOnUiThread(new Runnable() {
					public void run() {
						showDialog(noServiceSTR);
					}
				});
    		}
    		else {
				try { areaResultList = (AreaList) areaResultList_t; } catch(Exception e) {}

				runOnUiThread(new Runnable() {
					public void run() {
						Spinner areaSpinner = (Spinner)findViewById(R.id.area);
						
						if(areaResultList == null || areaResultList.size() <= 0) {
							AreaList areaList_t = new AreaList();
							Area area = new Area();
							area.id = -1;
							area.notAvailable = true;
							area.name = areaNotAvailableSTR;
							areaList_t.add(area);
							
							SpinnerArrayAdapter AA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.areaAdapter, areaList_t);
							areaSpinner.setAdapter(AA);
							areaSpinner.setEnabled(false);
						}
						else {
							SpinnerArrayAdapter AA = new SpinnerArrayAdapter(context, SpinnerArrayAdapter.areaAdapter, areaResultList);
							areaSpinner.setAdapter(AA);
							areaSpinner.setEnabled(true);
						}
					}
				});
    		}
    		
    		return null;
    	}
    }
    
    /**
     * Creation is posted rather than done directly, because the tasks call this from a worker
     * thread. Each call overwrites progressDialog.
     */
    private void showProgressScreen(final String msg) {
		handler.post(new Runnable() {
		    public void run() {
		    	progressDialog = ProgressDialog.show(SearchScreen.this, "", msg, true);
		    } 
		});
	}	
	
	/**
	 * The dismiss Runnable is posted to the same Handler after the show Runnable from the same
	 * task. The queue runs them in order, so progressDialog has been assigned by the time dismiss
	 * executes.
	 */
	private void hideProgressScreen() {
		handler.post(new Runnable() {
		    public void run() {
		    	progressDialog.dismiss();
		    } 
		});
	}
	
	/**
	 * Builds a non-cancelable alert whose OK button only closes it. It must run on the UI thread:
	 * the spinner listeners call it directly, and the background tasks wrap it in runOnUiThread.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
               .setCancelable(false)
               .setTitle(errorSTR)
               .setPositiveButton(okSTR, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {}
		       });
	
    	AlertDialog alert = builder.create();
    	alert.show();
    }
        
}
