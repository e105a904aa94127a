/*
 * A list of Specialty items that also carries a JSON string, which stays empty until setJSON is
 * called.
 */
package tordetor.app.gnet.tordetor;

import java.util.ArrayList;

public class SpecialtyList extends ArrayList<Specialty> {

    private String json = "";

    public void setJSON(String json) {
        this.json = json;
    }

    public String getJSON() {
        return this.json;
    }

}
