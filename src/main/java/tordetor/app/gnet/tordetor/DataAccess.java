/*
 * Turns server replies into app model objects. getData posts a command string to the server
 * through Connector and unwraps the reply's "payload" object. It then passes that object to
 * parseObject, which dispatches on the command name. List commands take a second hop: the
 * JSONObject overload pulls out the named array and hands it to the JSONArray overload. That
 * overload builds the typed list, and for areas, specialties, cities and provider types it puts a
 * localized "all" entry first. The constructor picks those labels from the stored language
 * setting, so it must run before any list is parsed.
 */
package tordetor.app.gnet.tordetor;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataAccess {

    /**
     * Labels for the leading "all" entry of the area, specialty, city and provider-type lists.
     * They are set once in the constructor, and a language value other than 0 or 1 leaves all four
     * null.
     */
    private String allCitiesSTR, allAreasSTR, allProvidersSTR, allSpecSTR;

    /**
     * Command names passed to Connector.postData and used as case labels in both parseObject
     * switches, so they must stay compile-time constants; renaming one changes the wire request
     * and the dispatch together.
     */
    public static final String providerTypeService = "GetNetworkProviderTypesCMD";
    public static final String providerSearchService = "GetNetworkProviderListCMD";
    public static final String areaService = "GetAreaCMD";
    public static final String specialtyService = "GetDocSpecialtiesCMD";
    public static final String cityService = "GetCityCMD";
    public static final String countryService = "GetCountryCMD";
    public static final String providerFormService = "GetNetworkProviderFormCMD";
    public static final String companyInfoService = "GetCompanyInfoCMD";
    public static final String loginService = "LoginCMD";
    public static final String submitGPSService ="SubmitGPSLocationCMD";

    public DataAccess(Context context){

        // If the stored value is not a number, parseInt throws and the object is never built.
        int lang = Integer.parseInt(new LocalData(context).getSetting("lang"));

        // 0 = English, 1 = Arabic
        if(lang == 0){
            allCitiesSTR = context.getResources().getString(R.string.all_cities_en);
            allAreasSTR = context.getResources().getString(R.string.all_areas_en);
            allProvidersSTR = context.getResources().getString(R.string.all_providers_en);
            allSpecSTR = context.getResources().getString(R.string.all_spec_en);
        }
        else if(lang == 1) {
            allCitiesSTR = context.getResources().getString(R.string.all_cities_ar);
            allAreasSTR = context.getResources().getString(R.string.all_areas_ar);
            allProvidersSTR = context.getResources().getString(R.string.all_providers_ar);
            allSpecSTR = context.getResources().getString(R.string.all_spec_ar);
        }
    }

    /**
     * Returns one of three things: the string "ERR_SVC_UNAVAILABLE", the object built by
     * parseObject, or null when the reply cannot be read or has no payload. Callers have to check
     * the type of the result.
     */
    protected Object getData(String serviceType, String postObj, String serverAddr){

        // Starts empty so that a failed post leaves resp as "", which fails JSON parsing below and
        // yields null rather than a NullPointerException.
        String resp = "";
        try {
            resp = new Connector().postData(serverAddr, serviceType, postObj);
        }
        catch(Exception e){}

        // Passes the service-unavailable marker straight through, so callers can tell it apart
        // from a malformed reply (null).
        if(resp.equals("ERR_SVC_UNAVAILABLE")){
            return "ERR_SVC_UNAVAILABLE";
        }
        else {
            try {
                JSONObject filter = new JSONObject(resp);
                if(filter.has("payload")) {
                    JSONObject payload = null;
                    try {
                        // The payload arrives as a string holding escaped JSON. The first attempt
                        // turns each \" back into " before parsing.
                        payload = new JSONObject(filter.getString("payload").replace("\\\"", "\""));
                    }
                    catch (Exception e){
                        // Falls back to parsing the payload string unchanged when unescaping
                        // breaks it, for example when a value really holds an escaped quote. If
                        // both attempts fail, payload stays null and the method returns null.
                        try { payload = new JSONObject(filter.getString("payload")); } catch (Exception e2){}
                    }
                    if (payload != null)
                        return parseObject(payload, serviceType, true);
                }
                else { return null; }
            }
            catch (Exception e1) { return null; }
        }
        return null;
    }

    /**
     * Maps one payload object to a model object chosen by serviceType. Login, company info, GPS
     * submit and provider form are built here. The six list commands extract their array and
     * recurse into the JSONArray overload; that call always passes true for serialize, whatever
     * the caller gave. An unknown command returns null.
     */
    public Object parseObject(JSONObject obj, String serviceType, boolean serialize){

        switch(serviceType){

            case loginService:

                Provider loginResult = new Provider();
                try {
                    // If "status" is missing, both fields keep their defaults. If only "name" is
                    // missing, auth is set and name is not. Either way the Provider is returned,
                    // not null.
                    loginResult.auth = obj.getString("status");
                    loginResult.name = obj.getString("name");
                }
                catch(Exception p){}

                return loginResult;

            case companyInfoService:

                Company comp = new Company();
                // The getString calls run in order inside one try. The first missing key throws
                // and leaves that field and every later one unset, yet the partly filled Company
                // is still returned.
                try {
                    comp.nameAR = obj.getString("nameAR");
                    comp.cityAR = obj.getString("cityAR");
                    comp.cityEN = obj.getString("cityEN");
                    comp.contactInfo1AR = obj.getString("contactInfo1AR");
                    comp.contactInfo1EN = obj.getString("contactInfo1EN");
                    comp.contactInfo2AR = obj.getString("contactInfo2AR");
                    comp.contactInfo2EN = obj.getString("contactInfo2EN");
                    comp.contactInfo3AR = obj.getString("contactInfo3AR");
                    comp.contactInfo3EN = obj.getString("contactInfo3EN");
                    comp.contactInfo4AR = obj.getString("contactInfo4AR");
                    comp.contactInfo4EN = obj.getString("contactInfo4EN");
                    comp.countryAR = obj.getString("countryAR");
                    comp.countryEN = obj.getString("countryEN");
                    comp.email = obj.getString("email");
                    comp.nameEN = obj.getString("nameEN");
                    comp.onlineSystemLink = obj.getString("onlineSystemLink");
                    comp.website = obj.getString("website");
                    comp.hotline = obj.getString("hotline");
                    // Turns the hotline's separators -, / and \ into commas, giving the
                    // comma-separated form that Helpers.parsePhoneNumbers splits. For example,
                    // "123-456/789" becomes "123,456,789".
                    if(comp.hotline != null && comp.hotline.length() > 0){
                        comp.hotline = comp.hotline.replaceAll("-",",");
                        comp.hotline = comp.hotline.replaceAll("/",",");
                        // The regex "\\\\" matches a single backslash character.
                        comp.hotline = comp.hotline.replaceAll("\\\\",",");
                    }
                    comp.latitude = obj.getString("latitude");
                    comp.longitude = obj.getString("longitude");

                    // branch list
                    JSONArray jBranchList = obj.getJSONArray("branchList");
                    if(jBranchList != null){
                        BranchList branchList = new BranchList();
                        // A bad branch entry throws out of the whole loop into the outer catch, so
                        // comp.branchList stays unset even if earlier branches parsed.
                        for(int branchNum = 0; branchNum < jBranchList.length(); branchNum++){
                            JSONObject jBranch = jBranchList.getJSONObject(branchNum);
                            Branch branch = new Branch();
                            branch.id = jBranch.getInt("id");
                            branch.title = jBranch.getString("title").trim();
                            branch.titleAR = jBranch.getString("titleAR").trim();
                            branch.ip = jBranch.getString("ip");
                            branchList.add(branch);
                        }
                        comp.branchList = branchList;
                    }
                }
                catch (Exception e){}

                // Stores the whole company object as JSON even when some fields above failed to
                // parse.
                if(serialize)
                    comp.setJSON(obj.toString());

                return comp;

            case submitGPSService:

                // Returns the reply's status string, or null when the key is missing.
                String status = null;
                try {
                    status = obj.getString("status");
                }
                catch(Exception e){}

                return status;

            case providerFormService:

                // Each of the five arrays is read in its own try, so a missing array leaves only
                // that part of the form empty. Each array's raw JSON text is also kept next to the
                // parsed list.
                ProviderForm ppProviderForm = new ProviderForm();
                JSONArray jPPFProviderTypes = null;
                try {
                    jPPFProviderTypes = obj.getJSONArray("providerTypes");
                    ppProviderForm.providerTypesJSON = jPPFProviderTypes.toString();
                }
                catch (Exception e1){}

                JSONArray jPPFSpecialties = null;
                try {
                    jPPFSpecialties = obj.getJSONArray("specs");
                    ppProviderForm.specsJSON = jPPFSpecialties.toString();
                }
                catch (Exception e1){}

                JSONArray jPPFCountries = null;
                try {
                    jPPFCountries = obj.getJSONArray("countries");
                    ppProviderForm.countriesJSON = jPPFCountries.toString();
                }
                catch (Exception e1){}

                JSONArray jPPFCities = null;
                try {
                    jPPFCities = obj.getJSONArray("cities");
                    ppProviderForm.citiesJSON = jPPFCities.toString();
                }
                catch (Exception e1){}

                JSONArray jPPFAreas = null;
                try {
                    jPPFAreas = obj.getJSONArray("areas");
                    ppProviderForm.areasJSON = jPPFAreas.toString();
                }
                catch (Exception e1){}


                // Each item sits in its own try, so a malformed entry is skipped and the rest are
                // kept. Unlike the JSONArray overload, these form lists get no leading "all"
                // entry.
                if(jPPFProviderTypes != null){
                    ProviderTypeList providerTypeList = new ProviderTypeList();
                    ProviderType providerType = null;
                    for(int pType = 0; pType < jPPFProviderTypes.length(); pType++){
                        try{
                            JSONObject jProviderType = jPPFProviderTypes.getJSONObject(pType);
                            providerType = new ProviderType();
                            // Provider-type ids are read as strings here, while specialty,
                            // country, city and area ids are read as ints; a non-numeric id in
                            // those lists drops the item.
                            providerType.id = jProviderType.getString("id");
                            providerType.name = jProviderType.getString("name");
                            providerTypeList.add(providerType);
                        }
                        catch (Exception e5){}
                    }
                    ppProviderForm.providerTypes = providerTypeList;
                }

                if(jPPFSpecialties != null){
                    SpecialtyList specList = new SpecialtyList();
                    Specialty spec = null;
                    for(int s = 0; s < jPPFSpecialties.length(); s++){
                        try{
                            JSONObject jSpec = jPPFSpecialties.getJSONObject(s);
                            spec = new Specialty();
                            spec.id = jSpec.getInt("id");
                            spec.name = jSpec.getString("name");
                            specList.add(spec);
                        }
                        catch (Exception e5){}
                    }
                    ppProviderForm.specs = specList;
                }

                if(jPPFCountries != null){
                    CountryList countryList = new CountryList();
                    Country country = null;
                    for(int c = 0; c < jPPFCountries.length(); c++){
                        try{
                            JSONObject jCountry = jPPFCountries.getJSONObject(c);
                            country = new Country();
                            country.id = jCountry.getInt("id");
                            country.name = jCountry.getString("name");
                            countryList.add(country);
                        }
                        catch (Exception e5){}
                    }
                    ppProviderForm.countries = countryList;
                }

                if(jPPFCities != null){
                    CityList cityList = new CityList();
                    City c1 = null;
                    for(int c = 0; c < jPPFCities.length(); c++){
                        try{
                            JSONObject jCity = jPPFCities.getJSONObject(c);
                            c1 = new City();
                            c1.id = jCity.getInt("id");
                            c1.name = jCity.getString("name");
                            cityList.add(c1);
                        }
                        catch (Exception e5){}
                    }
                    ppProviderForm.cities = cityList;
                }

                if(jPPFAreas != null){
                    AreaList areaList = new AreaList();
                    Area area = null;
                    for(int c = 0; c < jPPFAreas.length(); c++){
                        try{
                            JSONObject jArea = jPPFAreas.getJSONObject(c);
                            area = new Area();
                            area.id = jArea.getInt("id");
                            area.name = jArea.getString("name");
                            areaList.add(area);
                        }
                        catch (Exception e5){}
                    }
                    ppProviderForm.areas = areaList;
                }

                return ppProviderForm;

            case areaService:

                JSONArray jareas = null;
                try {
                    // A missing "area_list" returns null, which callers cannot tell apart from a
                    // failed request. The same holds for the other list keys below.
                    jareas = obj.getJSONArray("area_list");
                }
                catch (Exception e1){}

                if(jareas != null){
                    return parseObject(jareas, serviceType, true);
                }
                else {
                    return null;
                }

            case specialtyService:

                JSONArray jSpecialties = null;
                try {
                    jSpecialties = obj.getJSONArray("spec_list");
                }
                catch (Exception e1){}

                if(jSpecialties != null){
                    return parseObject(jSpecialties, serviceType, true);
                }
                else {
                    return null;
                }

            case providerSearchService:

                JSONArray jproviders = null;
                try {
                    jproviders = obj.getJSONArray("provider_list");
                }
                catch (Exception e1){}

                if(jproviders != null){
                    return parseObject(jproviders, serviceType, true);
                }
                else {
                    return null;
                }

            case cityService:

                JSONArray jCities = null;
                try {
                    jCities = obj.getJSONArray("city_list");
                }
                catch (Exception e1){}

                if(jCities != null){
                    return parseObject(jCities, serviceType, true);
                }
                else {
                    return null;
                }

            case countryService:

                JSONArray jCountries = null;
                try {
                    jCountries = obj.getJSONArray("country_list");
                }
                catch (Exception e1){}

                if(jCountries != null){
                    return parseObject(jCountries, serviceType, true);
                }
                else {
                    return null;
                }
            case providerTypeService:

                JSONArray jprovTypes = null;
                try {
                    jprovTypes = obj.getJSONArray("providertype_list");
                }
                catch (Exception e1){}

                if(jprovTypes != null){
                    return parseObject(jprovTypes, serviceType, true);
                }
                else {
                    return null;
                }

            default:
                return null;
        }
    }

    /**
     * Builds a typed list from a JSON array chosen by serviceType. Items that are not objects or
     * lack a required key are skipped. When serialize is true, the list keeps the raw array text,
     * which never includes the "all" entry added in front.
     */
    public Object parseObject(JSONArray arr, String serviceType, boolean serialize){

        switch(serviceType){

            case providerTypeService:

                // Example: a two-item array gives a three-item list whose first entry has id ""
                // and the "all providers" label.
                ProviderTypeList provTypeList = new ProviderTypeList();
                ProviderType defaultProvType = new ProviderType();
                defaultProvType.id = "";
                defaultProvType.name = allProvidersSTR;
                provTypeList.add(defaultProvType);

                // Serialized before the loop from the untouched array, so skipped items still
                // appear in the stored JSON.
                if(serialize)
                    provTypeList.setJSON(arr.toString());

                for(int summPos = 0; summPos < arr.length(); summPos++) {
                    try {
                        JSONObject jsonProvType = arr.getJSONObject(summPos);
                        ProviderType p = new ProviderType();
                        p.id = jsonProvType.getString("id");
                        p.name = jsonProvType.getString("name");
                        provTypeList.add(p);
                    } catch (Exception e5) {}
                }
                return provTypeList;
            case providerSearchService:

                ProviderList providerList = new ProviderList();

                if(serialize)
                    providerList.setJSON(arr.toString());

                // Any missing required key (id, type, title, name, specialty, area, city, fax,
                // longitude, latitude, address, email, phone1 to phone3) throws. The provider is
                // then skipped. Only website is optional.
                for(int providerPos = 0; providerPos < arr.length(); providerPos++) {
                    try {
                        JSONObject jsonProvider = arr.getJSONObject(providerPos);
                        Provider p = new Provider();
                        p.id = jsonProvider.getInt("id");
                        p.type = jsonProvider.getString("type");
                        // Joins title and name, and trim drops the space when the title is empty;
                        // for example, title "" and name "Sam" gives "Sam".
                        p.name = (jsonProvider.getString("title") + " " + jsonProvider.getString("name")).trim();
                        p.specialty = jsonProvider.getString("specialty");
                        p.area = jsonProvider.getString("area");
                        p.city = jsonProvider.getString("city");
                        p.fax = jsonProvider.getString("fax");
                        if(jsonProvider.has("website"))
                            p.website = jsonProvider.getString("website");
                        p.longitude = jsonProvider.getString("longitude");
                        p.latitude = jsonProvider.getString("latitude");

                        // org.json's getString returns the text "null" for a JSON null value, so
                        // this check keeps that literal out of address. The email check below does
                        // the same.
                        if(!jsonProvider.getString("address").equals("null"))
                            p.address = jsonProvider.getString("address");

                        if(!jsonProvider.getString("email").equals("null"))
                            p.email = jsonProvider.getString("email");

                        // when the email field holds two or more @ symbols, keep only the first address
                        if(p.email != null && p.email.length() > 0) {
                            // Searching for a second @ after the first one tells a multi-address
                            // field apart from a single address.
                            int emailATPos = p.email.indexOf("@");
                            if(p.email.indexOf("@",emailATPos+1) > -1) {

                                p.email = p.email.replaceAll("/",",");
                                p.email = p.email.replaceAll("\\\\",",");

                                if(p.email.contains(","))
                                    p.email = p.email.substring(0,p.email.indexOf(",")).trim();
                                else
                                    p.email = "";
                            }
                        }

                        String tmpPhones = "";

                        // Each phone is added only if it is non-empty and has no @, which filters
                        // out email addresses typed into phone fields.
                        if(!jsonProvider.getString("phone1").equals("") && !jsonProvider.getString("phone1").contains("@"))
                            tmpPhones += jsonProvider.getString("phone1");
                        if(!jsonProvider.getString("phone2").equals("") && !jsonProvider.getString("phone2").contains("@"))
                            tmpPhones += ", " + jsonProvider.getString("phone2");
                        if(!jsonProvider.getString("phone3").equals("") && !jsonProvider.getString("phone3").contains("@"))
                            tmpPhones += ", " + jsonProvider.getString("phone3");

                        // Removes the leading comma left when phone1 was skipped. For example, an
                        // empty phone1 and a phone2 of "555" build ", 555", which becomes "555".
                        if(tmpPhones.startsWith(","))
                            tmpPhones = tmpPhones.replaceFirst(",", "").trim();
                        // Only reached when a phone value itself ends with a comma, since the
                        // joins above put commas only between values.
                        if(tmpPhones.endsWith(","))
                            tmpPhones = tmpPhones.substring(0, tmpPhones.length() - 1).trim();

                        p.phone = tmpPhones;

                        if(p.phone != null && p.phone.length() > 0){
                            // The same separator normalisation as the company hotline, so for
                            // example "555-111" becomes "555,111".
                            p.phone = p.phone.replaceAll("-",",");
                            p.phone = p.phone.replaceAll("/",",");
                            p.phone = p.phone.replaceAll("\\\\",",");
                        }

                        providerList.add(Provider.reverseNulls(p));
                    } catch (Exception e5) {}
                }
                return providerList;

            case areaService:

                // The area, specialty and city lists put a default entry with id -1 at index 0, so
                // real ids start at position 1 of the list.
                AreaList areaList = new AreaList();
                Area defaultArea = new Area();
                defaultArea.id = -1;
                defaultArea.name = allAreasSTR;
                areaList.add(defaultArea);

                if(serialize)
                    areaList.setJSON(arr.toString());

                for(int summPos = 0; summPos < arr.length(); summPos++) {
                    try {
                        JSONObject jsonArea = arr.getJSONObject(summPos);
                        Area a = new Area();
                        a.id = jsonArea.getInt("id");
                        a.name = jsonArea.getString("name");
                        areaList.add(a);
                    } catch (Exception e5) {}
                }
                return areaList;

            case specialtyService:

                SpecialtyList specList = new SpecialtyList();
                Specialty defaultSpec = new Specialty();
                defaultSpec.id = -1;
                defaultSpec.name = allSpecSTR;
                specList.add(defaultSpec);

                if(serialize)
                    specList.setJSON(arr.toString());

                for(int summPos = 0; summPos < arr.length(); summPos++) {
                    try {
                        JSONObject jsonSpec = arr.getJSONObject(summPos);
                        Specialty s = new Specialty();
                        s.id = jsonSpec.getInt("id");
                        s.name = jsonSpec.getString("name");
                        specList.add(s);
                    } catch (Exception e5) {}
                }
                return specList;
            case countryService:
                // The country list gets no default "all" entry, unlike the area, specialty and
                // city lists.
                CountryList countryList = new CountryList();

                if(serialize)
                    countryList.setJSON(arr.toString());

                for(int summPos = 0; summPos < arr.length(); summPos++) {
                    try {
                        JSONObject jsonArea = arr.getJSONObject(summPos);
                        Country c = new Country();
                        c.id = jsonArea.getInt("id");
                        c.name = jsonArea.getString("name");
                        countryList.add(c);
                    } catch (Exception e5) {}
                }
                return countryList;
            case cityService:
                CityList cityList = new CityList();
                City defaultCity = new City();
                defaultCity.id = -1;
                defaultCity.name = allCitiesSTR;
                cityList.add(defaultCity);

                if(serialize)
                    cityList.setJSON(arr.toString());

                for(int summPos = 0; summPos < arr.length(); summPos++) {
                    try {
                        JSONObject jsonCity = arr.getJSONObject(summPos);
                        City c = new City();
                        c.id = jsonCity.getInt("id");
                        c.name = jsonCity.getString("name");
                        cityList.add(c);
                    } catch (Exception e5) {}
                }
                return cityList;
            default:
                return null;
        }
    }

}
