/*
 * ArrayList of City that also carries a JSON string, empty by default, through setJSON and
 * getJSON.
 */
package tordetor.app.gnet.tordetor;

import java.util.ArrayList;

public class CityList extends ArrayList<City>{
    private String json = "";

    public void setJSON(String json){
        this.json = json;
    }

    public String getJSON(){
        return this.json;
    }
}
