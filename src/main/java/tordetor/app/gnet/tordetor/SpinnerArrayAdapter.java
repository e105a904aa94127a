/*
 * Renders spinner rows for one of five list kinds, picked by the type code given at construction,
 * which decides the list class that each lookup casts the raw list to. getView and getDropDownView
 * both inflate the same layout and fill its text from getValue. getView also colours placeholder
 * rows, using getElementID and getIsNotAvailable. The list passed in must be of the class matching
 * the type code, or the casts throw ClassCastException.
 */
package tordetor.app.gnet.tordetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SpinnerArrayAdapter extends ArrayAdapter
{
    /**
     * Type codes for the constructor; any other value makes getValue and getElementID return ""
     * and getIsNotAvailable return false.
     */
    public static final int countryAdapter = 1;
    public static final int cityAdapter = 2;
    public static final int areaAdapter = 3;
    public static final int providerTypeAdapter = 4;
    public static final int specialtyAdapter = 5;

    private int type;
    private ArrayList list;

    public SpinnerArrayAdapter(Context context, int type, ArrayList list)
    {
        super(context, R.layout.simple_spinner_item, list);

        this.list = list;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as is, and a new one is inflated only when none is given.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.text);

        text.setText(getValue(position));
        // Placeholder entries (no real id) are highlighted unless marked as not available
        if(getElementID(position).equals("-1") || getElementID(position).equals(""))
        {
            if(!getIsNotAvailable(position))
				text.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.text);

        // Drop-down rows show only the name and get no placeholder colouring.
        text.setText(getValue(position));

        return convertView;
    }

    /**
     * Returns the name of the item at position from the list cast by type.
     */
    private String getValue(int position)
    {
        String result = "";

        switch (type)
        {
            case countryAdapter:

                result = ((CountryList)list).get(position).name;

                break;
            case cityAdapter:

                result = ((CityList)list).get(position).name;

                break;
            case areaAdapter:

                result = ((AreaList)list).get(position).name;

                break;
            case providerTypeAdapter:

                result = ((ProviderTypeList)list).get(position).name;

                break;
            case specialtyAdapter:

                result = ((SpecialtyList)list).get(position).name;

                break;
        }

        return result;
    }

    /**
     * Numeric ids are turned into text with String.valueOf, so an id of -1 becomes "-1", which
     * getView treats as a placeholder; provider type ids are returned directly.
     */
    public String getElementID(int position)
    {
        String result = "";

        switch (type)
        {
            case countryAdapter:

                result = String.valueOf(((CountryList)list).get(position).id);

                break;
            case cityAdapter:

                result = String.valueOf(((CityList)list).get(position).id);

                break;
            case areaAdapter:

                result = String.valueOf(((AreaList)list).get(position).id);

                break;
            case providerTypeAdapter:

                result = ((ProviderTypeList)list).get(position).id;

                break;
            case specialtyAdapter:

                result = String.valueOf(((SpecialtyList)list).get(position).id);

                break;
        }

        return result;
    }

    /**
     * Only city, area and specialty items carry this flag, so country and provider type rows
     * always give false.
     */
    public boolean getIsNotAvailable(int position)
    {
        boolean result = false;

        switch (type)
        {
            case cityAdapter:

                result = ((CityList)list).get(position).notAvailable;

                break;
            case areaAdapter:

                result = ((AreaList)list).get(position).notAvailable;

                break;
            case specialtyAdapter:

                result = ((SpecialtyList)list).get(position).notAvailable;

                break;
        }

        return result;
    }

}
