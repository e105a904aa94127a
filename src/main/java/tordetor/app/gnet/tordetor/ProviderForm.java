/*
 * Lookup lists for a provider search form, each list paired with a JSON string field.
 */
package tordetor.app.gnet.tordetor;

import java.util.ArrayList;

public class ProviderForm {
    public ArrayList<Country> countries;
    public String countriesJSON;
    public ArrayList<Area> areas;
    public String areasJSON;
    public ArrayList<City> cities;
    public String citiesJSON;
    public ArrayList<Specialty> specs;
    public String specsJSON;
    public ArrayList<ProviderType> providerTypes;
    public String providerTypesJSON;
}
