/*
 * Stores and reads string settings in the app's private shared-preferences file named
 * "preferences", and holds the key names other screens use, such as the language key that
 * LocationScreen and MapScreen read to pick English or Arabic resources.
 */
package tordetor.app.gnet.tordetor;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalData {

    private SharedPreferences settings;

    public LocalData(Context context) {
        settings = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * A null element is ignored and leaves any stored value in place; otherwise the old entry is
     * removed and committed, then the new string is written and committed, both synchronously.
     */
    public void putSetting(String key, String element) {
        if (element != null) {
            SharedPreferences.Editor e = settings.edit();
            e.remove(key);
            e.commit();
            e.putString(key, element);
            e.commit();
        }
    }

    public void invalidateSetting(String key) {
        SharedPreferences.Editor e = settings.edit();
        e.remove(key);
        e.commit();
    }

    /**
     * Returns null when the key has never been stored or was invalidated.
     */
    public String getSetting(String key) {
        return settings.getString(key, null);
    }

    public boolean keyExists(String key) {
        return settings.contains(key);
    }

    /**
     * Keys come in English/Arabic pairs, one pair per lookup list.
     */
    public final static String EN_specs = "specs_en";
    public final static String AR_specs = "specs_ar";
    public final static String EN_areas = "areas_en";
    public final static String AR_areas = "areas_ar";
    public final static String EN_cities = "cities_en";
    public final static String AR_cities = "cities_ar";
    public final static String EN_countries = "countries_en";
    public final static String AR_countries = "countries_ar";
    public final static String EN_providerTypes = "provider_types_en";
    public final static String AR_providerTypes = "provider_types_ar";
    
    public final static String language = "lang";
    public final static String lastCacheDate = "last_cache_date";
    public final static String masterBranchInfo = "master_branch_info";
    public final static String companyInfo = "company_info";
    public final static String selectedServerAddress = "default_branch_address";
    public final static String secondaryServersExist = "secondary_servers_exist";

    public final static String tempResultSet="temp_result_set";
}
