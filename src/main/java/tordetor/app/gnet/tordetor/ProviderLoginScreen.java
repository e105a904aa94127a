/*
 * Shows a login form in an English or Arabic layout, chosen by the stored "lang" setting, and
 * submits the username and password to DataAccess as "LoginCMD" on a background AsyncTask against
 * the selected server. goLogin validates the input and starts Login, which stores the trimmed
 * username and the password in fields that are read again after the reply. The reply is either the
 * string "ERR_SVC_UNAVAILABLE" or a Provider; a Provider whose auth is "valid" and whose name is
 * non-empty opens LocationScreen and closes this screen. From the background thread, the progress
 * dialog is driven through handler posts and alert dialogs through runOnUiThread.
 */
package tordetor.app.gnet.tordetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

public class ProviderLoginScreen extends AppCompatActivity {
    private ProgressDialog progressDialog;
    /**
     * The activity itself, kept as a Context so anonymous listeners and the inner task can reach
     * it.
     */
    private final Context context = this;
    private LocalData localData;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * doInBackground run on the UI thread.
     */
    private Handler handler = new Handler();
    private String noNetSTR;
    private String okSTR;
    private String errorSTR;
    private String loadingSTR;
    private String invalidLoginSTR;
    private String unamePassReqSTR;
    private String noServiceSTR;
    /**
     * Written by goLogin before the task starts and read again in the success runnable so that
     * both credentials can be sent on to LocationScreen.
     */
    private String uname = "";
    private String pass = "";
    /**
     * Replaced by the background task and then read inside a runnable on the UI thread; it is
     * never null once Login has run.
     */
    private Provider authedProvider;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeLoginScreen();
    }

    private void initializeLoginScreen()
    {
        localData = new LocalData(context);
        // Only "0" (English) and "1" (Arabic) pick a layout and strings; errorSTR is "" in both,
        // so alert dialogs show no title.
        if(localData.getSetting("lang").equals("0"))
        {
            setContentView(R.layout.activity_provider_login_screen);
            unamePassReqSTR = context.getResources().getString(R.string.uname_pass_req_en);
            invalidLoginSTR = context.getResources().getString(R.string.invalid_login_en);
            noServiceSTR = context.getResources().getString(R.string.no_service_en);
            loadingSTR = context.getResources().getString(R.string.loading_en);
            errorSTR = "";
            okSTR = context.getResources().getString(R.string.ok_en);
            noNetSTR = context.getResources().getString(R.string.no_internet_en);
        }
        else if(localData.getSetting("lang").equals("1"))
        {
            setContentView(R.layout.activity_provider_login_screen_ar);
            unamePassReqSTR = context.getResources().getString(R.string.uname_pass_req_ar);
            invalidLoginSTR = context.getResources().getString(R.string.invalid_login_ar);
            noServiceSTR = context.getResources().getString(R.string.no_service_ar);
            loadingSTR = context.getResources().getString(R.string.loading_ar);
            errorSTR = "";
            okSTR = context.getResources().getString(R.string.ok_ar);
            noNetSTR = context.getResources().getString(R.string.no_internet_ar);
        }

        EditText ed = (EditText) findViewById(R.id.pass);
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go key on the password field submits the same way the login
                // button does.
                if(actionId == EditorInfo.IME_ACTION_GO)
                {
                    goLogin(null);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The View argument is never read, so the Go key on the keyboard can pass null.
     */
    public void goLogin(View V)
    {
        // Hides the soft keyboard of whichever view has focus so that it does not cover the
        // dialogs that follow.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Only the username is trimmed; leading or trailing spaces in the password are kept and
        // sent.
        uname = ((EditText)findViewById(R.id.uname)).getText().toString().trim();
        pass = ((EditText)findViewById(R.id.pass)).getText().toString();
        ((EditText)findViewById(R.id.pass)).setText("");
        // Both fields must be non-empty; an empty one shows the "required" message and nothing is
        // sent.
        if(uname.length() > 0 && pass.length() > 0)
        {
            // Network availability is checked before the task is started, so no request goes out
            // offline.
            if(Helpers.networkAvailable(context))
            {
                new Login().execute(uname, pass);
            }
            else
            {
                showDialog(noNetSTR);
            }
        }
        else
        {
            showDialog(unamePassReqSTR);
        }
    }

    /**
     * The dialog that ProgressDialog.show returns is kept so hideProgressScreen can dismiss it.
     */
    private void showProgressScreen(final String msg)
    {
        handler.post(new Runnable() {
            public void run() {
                progressDialog = ProgressDialog.show(ProviderLoginScreen.this, "", msg, true);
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
    private void showDialog(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The single button only closes the dialog, and setCancelable(false) means it can't be
        // closed any other way.
        builder.setMessage(msg).setCancelable(false).setTitle(errorSTR).setPositiveButton(okSTR, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {}});
        AlertDialog alertd = builder.create();
        alertd.show();
    }

    /**
     * All work, including the UI updates, happens from doInBackground; the task returns null and
     * defines no onPostExecute.
     */
    private class Login extends AsyncTask<String,String,String> {
        protected String doInBackground(String...args) {
            // The progress dialog appears a little later, when the UI thread runs the posted
            // runnable.
            showProgressScreen(loadingSTR);
            authedProvider = new Provider();
            // Stays "" if getData throws. The cast below then fails, or is skipped for null, and
            // authedProvider keeps the blank instance created above.
            Object json = "";
            try{
                // Both values are URL-encoded as UTF-8 so that characters such as & or = don't
                // break the query; for example, a password of a&b is sent as a%26b.
                json = new DataAccess(context).getData("LoginCMD", "uname=" + URLEncoder.encode(args[0], "UTF-8") + "&pass=" + URLEncoder.encode(args[1], "UTF-8") + "&bounce=true", Helpers.getSelectedServerAddr(getApplicationContext()));
            }catch(Exception e){}
            // Show and dismiss go through the same Handler queue, so the dismiss always runs after
            // the dialog was created.
            hideProgressScreen();
            // The null check comes first because getData's result is compared before any cast.
            if(json != null && json.equals("ERR_SVC_UNAVAILABLE"))
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showDialog(noServiceSTR);
                    }
                });
            }
            else {
                try {
                    if (json != null) {
                        authedProvider = (Provider) json;
                    }
                } catch (Exception e) {
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        // An empty or null auth counts as no service. A non-empty auth leads to
                        // LocationScreen only when it is "valid" and name is non-empty; for
                        // example, auth "valid" with name "" shows the invalid-login message.
                        if (authedProvider.auth != null && !authedProvider.auth.equals("")) {
                            if (authedProvider.name != null && authedProvider.name.length() > 0 && authedProvider.auth.equals("valid")) {
                                Intent i = new Intent(context, LocationScreen.class);
                                i.putExtra("uname", uname);
                                i.putExtra("pass", pass);
                                i.putExtra("name", authedProvider.name);
                                startActivity(i);
                                // Finishing removes the login screen from the back stack once
                                // login succeeds.
                                finish();
                            } else {
                                showDialog(invalidLoginSTR);
                            }
                        } else {
                            showDialog(noServiceSTR);
                        }
                    }
                });
            }
            return null;
        }
    }

}
