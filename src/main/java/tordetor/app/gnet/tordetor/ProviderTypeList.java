/*
 * A list of ProviderType entries that also holds a JSON string, empty until setJSON stores one.
 */
package tordetor.app.gnet.tordetor;

import java.util.ArrayList;

public class ProviderTypeList extends ArrayList<ProviderType> {
    private String json = "";

    public void setJSON(String jsonData)
    {
        json = jsonData;
    }

    public String getJSON()
    {
        return json;
    }
}
