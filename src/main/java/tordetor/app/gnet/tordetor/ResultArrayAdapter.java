/*
 * Binds each Provider in a ProviderList to one list row, and the layout resource passed in picks
 * the row design. getView reuses recycled rows when it can, fills the name, specialty and address
 * text, shows the map, web, email, fax and phone icons only for non-empty fields, and builds a
 * contact-info text from the email, fax and phone. getProvider gives click handlers the Provider
 * behind a position. The fields it reads must be non-null strings, since length and equals are
 * called on them directly.
 */
package tordetor.app.gnet.tordetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ResultArrayAdapter extends ArrayAdapter {
    private ProviderList providerList;
    private int layout;
    /**
     * The same list goes to the ArrayAdapter base, so the row count and getProvider index the same
     * data.
     */
    public ResultArrayAdapter(Context context, ProviderList data, int resource) {
        super(context, resource, data);
        this.providerList = data;
        this.layout = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View V = convertView;
        // A new row is inflated only when there is no recycled view to reuse.
        if(V == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            V = inflater.inflate(this.layout, parent, false);
        }
        Provider p = providerList.get(position);
        ((TextView)V.findViewById(R.id.name)).setText(p.name);
        ((TextView)V.findViewById(R.id.spec)).setText(p.specialty);
        ((TextView)V.findViewById(R.id.complete_address)).setText(p.address);

        // Every icon's visibility is set in both branches because rows are recycled; otherwise a
        // reused row would keep the icons of the provider it showed before.
        if(p.latitude.length() > 0 && p.longitude.length() > 0)
        {
            ((ImageView)V.findViewById(R.id.map_icon)).setVisibility(View.VISIBLE);
        }
        else
        {
            ((ImageView)V.findViewById(R.id.map_icon)).setVisibility(View.GONE);
        }
        if(p.website.length() > 0)
        {
            ((ImageView)V.findViewById(R.id.web_icon)).setVisibility(View.VISIBLE);
        }
        else
        {
            ((ImageView)V.findViewById(R.id.web_icon)).setVisibility(View.GONE);
        }

        boolean wrote = false;
        ((TextView)V.findViewById(R.id.contact_info)).setText("");
        if(!p.email.equals(""))
        {
            ((TextView)V.findViewById(R.id.contact_info)).append("\n"+p.email);
            ((ImageView)V.findViewById(R.id.email_icon)).setVisibility(View.VISIBLE);
            wrote = true;
        }
        else
        {
            ((ImageView)V.findViewById(R.id.email_icon)).setVisibility(View.GONE);
        }
        if(!p.fax.equals(""))
        {
            ((TextView)V.findViewById(R.id.contact_info)).append("\n"+p.fax);
            ((ImageView)V.findViewById(R.id.fax_icon)).setVisibility(View.VISIBLE);
            wrote = true;
        }
        else
        {
            ((ImageView)V.findViewById(R.id.fax_icon)).setVisibility(View.GONE);
        }
        if(!p.phone.equals(""))
        {
            ((TextView)V.findViewById(R.id.contact_info)).append("\n"+p.phone);
            ((ImageView)V.findViewById(R.id.tel_icon)).setVisibility(View.VISIBLE);
            wrote = true;
        }
        else
        {
            ((ImageView)V.findViewById(R.id.tel_icon)).setVisibility(View.GONE);
        }
        if(wrote == false)
        {
            ((TextView)V.findViewById(R.id.contact_info)).setText("");
        }
        ((TextView)V.findViewById(R.id.address)).setText(p.city + " / " + p.area);
        return V;
    }

    public Provider getProvider(int position)
    {
        return providerList.get(position);
    }
}
