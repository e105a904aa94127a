/*
 * List of providers that also carries a JSON string, empty by default.
 */
package tordetor.app.gnet.tordetor;

import java.util.ArrayList;

public class ProviderList extends ArrayList<Provider> {

    private String json = "";

    public void setJSON(String json) {
        this.json = json;
    }

    public String getJSON() {
        return this.json;
    }
}
