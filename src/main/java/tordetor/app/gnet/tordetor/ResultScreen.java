/*
 * Lists provider search results that are kept as JSON text in the local setting "temp_result_set".
 * The setting is read and handed to a parseProviders task before invalidateSetting is called on
 * it, and the task turns it into a ProviderList through DataAccess.parseObject with the
 * "GetNetworkProviderListCMD" command. The task puts the result count in the title and, in
 * onPostExecute, attaches a ResultArrayAdapter using the English or Arabic row layout. Tapping a
 * row opens ProviderOptionsScreen with that provider's fields as extras, but only when it has a
 * phone, an email or both coordinates.
 */
package tordetor.app.gnet.tordetor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

public class ResultScreen extends AppCompatActivity {
    private final Context context = this;
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;
    private LocalData localData;
    private String loadingSTR;
    private ProviderList providerResultList = null;
    /**
     * -1 until the "lang" setting sets it to 0 or 1; only 1 selects the Arabic row layout in
     * onPostExecute.
     */
    private int lang = -1;
    private String resultsSTR;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        initializeResultList();
    }

    private void initializeResultList()
    {
        localData = new LocalData(context);
        if(localData.getSetting("lang").equals("0"))
        {
            setContentView(R.layout.activity_result_screen);
            lang = 0;
            resultsSTR = context.getResources().getString(R.string.results_en);
            loadingSTR = context.getResources().getString(R.string.loading_en);
        }
        else if(localData.getSetting("lang").equals("1"))
        {
            setContentView(R.layout.activity_result_screen_ar);
            lang = 1;
            resultsSTR = context.getResources().getString(R.string.results_ar);
            loadingSTR = context.getResources().getString(R.string.loading_ar);
        }

        // The JSON text is passed into the task first and the setting is invalidated afterwards,
        // so the task works on its own copy of the string.
        new parseProviders().execute(localData.getSetting("temp_result_set"));
        localData.invalidateSetting("temp_result_set");
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is set only in onPostExecute, so rows and clicks exist only after
                // parsing has finished.
                Provider p = ((ResultArrayAdapter)listView.getAdapter()).getProvider(position);
                // A website alone does not count. For example, phone "", email "a@b" and no
                // coordinates opens the options screen, while a provider with only a website does
                // nothing on tap.
                boolean at_least_one_option = false;
                if(!p.phone.equals(""))
                {
                    at_least_one_option = true;
                }
                else if(!p.email.equals(""))
                {
                    at_least_one_option = true;
                }

                if(!p.longitude.equals("") && !p.latitude.equals(""))
                {
                    at_least_one_option = true;
                }
                if(at_least_one_option) {
                    Intent i = new Intent(context, ProviderOptionsScreen.class);
                    i.putExtra("name", p.name);
                    i.putExtra("type", p.type);
                    i.putExtra("spec", p.specialty);
                    i.putExtra("phones", p.phone);
                    i.putExtra("email", p.email);
                    i.putExtra("lat", p.latitude);
                    i.putExtra("lon", p.longitude);
                    i.putExtra("city", p.city);
                    i.putExtra("area", p.area);
                    i.putExtra("website", p.website);
                    i.putExtra("address", p.address);
                    startActivity(i);
                }
            }
        });
    }

    private void showProgressScreen(final String msg)
    {
        handler.post(new Runnable() {
            public void run() {
                progressDialog = ProgressDialog.show(ResultScreen.this, "", msg, true);
            }
        });
    }
    private void hideProgressScreen()
    {
        handler.post(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Shows the progress dialog, parses in doInBackground, then hides the dialog and binds the
     * list in onPostExecute.
     */
    private class parseProviders extends AsyncTask<String,String,String> {
        protected String doInBackground(String...args) {
            showProgressScreen(loadingSTR);
            // Starts as an empty list so onPostExecute always has a non-null list to bind, even
            // when parsing fails.
            providerResultList = new ProviderList();
            try {
                // args[0] must be the text of a JSON array; anything else throws inside the try
                // and leaves the list empty.
                JSONArray mjsonArray = new JSONArray(args[0]);
                // If parsing throws, the list stays empty and the title is not updated.
                providerResultList = (ProviderList)new DataAccess(context).parseObject(mjsonArray, "GetNetworkProviderListCMD", false);
                runOnUiThread(new Runnable() {
                    public void run() {
                        ((TextView) findViewById(R.id.title)).setText(providerResultList.size() + " " + resultsSTR);
                    }
                });
            } catch (Exception e) {}
            return null;
        }
        /**
         * Runs after doInBackground, so providerResultList is already set or empty by this point.
         */
        @Override
        protected void onPostExecute(String args) {
            // Posted on the same handler as the show call, so it always runs after the dialog has
            // been created.
            hideProgressScreen();
            // onPostExecute already runs on the UI thread, so this runnable runs at once instead
            // of being queued.
            runOnUiThread(new Runnable() {
                public void run() {
                    ListView list = (ListView) findViewById(R.id.listView);
                    int layout = R.layout.result_item;
                    if (lang == 1) {
                        layout = R.layout.result_item_ar;
                    }
                    ResultArrayAdapter adapter = new ResultArrayAdapter(context, providerResultList, layout);
                    list.setAdapter(adapter);
                }
            });
        }
    }
}
