/*
 * Plain data holder for one provider record, with public fields and every value except id held as
 * a string, coordinates included.
 */
package tordetor.app.gnet.tordetor;

public class Provider {

    /**
     * Starts with id 0 and every string field empty rather than null.
     */
    public Provider() {
        id=0;
        type = "";
        name = "";
        specialty = "";
        area = "";
        city = "";
        phone = "";
        fax = "";
        longitude = "";
        latitude = "";
        address = "";
        email = "";
        website = "";
        auth = "";
    }

    /**
     * Replaces each null string field with an empty string in place and returns the same object,
     * so it can be chained; id is left untouched. A null p throws NullPointerException.
     */
    public static Provider reverseNulls(Provider p) {

        if (p.type==null) {
            p.type = "";
        }
        if (p.name== null) {
            p.name = "";
        }
        if (p.specialty== null) {
            p.specialty = "";
        }
        if (p.area== null) {
            p.area = "";
        }
        if (p.city== null) {
            p.city = "";
        }
        if (p.phone== null) {
            p.phone = "";
        }
        if (p.fax== null) {
            p.fax = "";
        }
        if (p.longitude== null) {
            p.longitude = "";
        }
        if (p.latitude== null) {
            p.latitude = "";
        }
        if (p.address== null) {
            p.address = "";
        }
        if (p.email== null) {
            p.email = "";
        }
        if (p.website== null) {
            p.website = "";
        }
        if (p.auth== null) {
            p.auth = "";
        }

        return p;

    }

    public int id;
    public String type;
    public String name;
    public String specialty;
    public String area;
    public String city;
    public String phone;
    public String fax;
    /**
     * Longitude and latitude are kept as text, not parsed numbers.
     */
    public String longitude;
    public String latitude;
    public String address;
    public String email;
    public String website;
    public String auth;
}
