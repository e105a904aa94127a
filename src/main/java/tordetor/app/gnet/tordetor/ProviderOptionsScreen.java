/*
 * Shows one provider's name and specialty and offers call, save-to-contacts, email, map and web
 * actions, each backed by string extras that ResultScreen puts into the starting intent.
 * initialize reads the extras, picks the English or Arabic layout and drawables, and makes a
 * button visible only when its data is non-empty. Each go* method is a button handler that starts
 * an external or in-app intent, and all of them except goWeb then finish this screen. addContact
 * writes the provider into the device contacts as one batch of ContentProviderOperations that hang
 * off a single raw-contact insert.
 */
package tordetor.app.gnet.tordetor;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ProviderOptionsScreen extends AppCompatActivity {
    private final Context context = this;
    private String name;
    private String spec;
    private String inquirySTR;
    private String phones;
    private String email;
    private String website;
    private String type;
    /**
     * 0 or 1, set from the "lang" setting, and used again below to pick the English or Arabic
     * button drawables.
     */
    private int lang;
    private LocalData localData;
    private String lat;
    private String lon;
    /**
     * Both branches below set it to name unchanged, whatever the type is; it is the name shown,
     * saved and sent on to the map.
     */
    private String shortName;
    private String area;
    private String city;
    private String address;
    private String selectNumberSTR;
    private String contactSaveFailSTR;
    private String contactSaveSuccessSTR;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    private void initialize()
    {
        System.gc();
        localData = new LocalData(context);
        Intent i = getIntent();
        name = i.getStringExtra("name");
        type = i.getStringExtra("type");
        // The type extra must be present, since equals is called on it directly.
        if(type.equals("D"))
        {
            shortName = name;
        }
        else
        {
            shortName = name;
        }
        spec = i.getStringExtra("spec");
        phones = i.getStringExtra("phones");
        email = i.getStringExtra("email");
        website = i.getStringExtra("website");
        lat = i.getStringExtra("lat");
        lon = i.getStringExtra("lon");
        city = i.getStringExtra("city");
        area = i.getStringExtra("area");
        address = i.getStringExtra("address");

        if(localData.getSetting("lang").equals("0"))
        {
            lang = 0;
            setContentView(R.layout.activity_provider_options_screen);
            contactSaveFailSTR = context.getResources().getString(R.string.contacts_save_fail_en);
            contactSaveSuccessSTR = context.getResources().getString(R.string.contacts_save_success_en);
            inquirySTR = context.getResources().getString(R.string.inquiry_en);
            selectNumberSTR = context.getResources().getString(R.string.select_number_en);
        }
        else if(localData.getSetting("lang").equals("1"))
        {
            lang = 1;
            setContentView(R.layout.activity_provider_options_screen_ar);
            contactSaveFailSTR = context.getResources().getString(R.string.contacts_save_fail_ar);
            contactSaveSuccessSTR = context.getResources().getString(R.string.contacts_save_success_ar);
            inquirySTR = context.getResources().getString(R.string.inquiry_ar);
            selectNumberSTR = context.getResources().getString(R.string.select_number_ar);
        }

        ((TextView)findViewById(R.id.name)).setText(shortName);
        ((TextView)findViewById(R.id.spec)).setText(spec);
        // A non-empty phones string shows the call and save buttons; the save button is also shown
        // by the email check below, so an email alone is enough to offer saving.
        if(!phones.equals(""))
        {
            if(lang == 0)
            {
                ((Button)findViewById(R.id.call_btn)).setBackgroundResource(R.drawable.call_btn_dw);
                ((Button)findViewById(R.id.add_btn)).setBackgroundResource(R.drawable.save_btn_dw);
            }
            else if (lang == 1)
            {
                ((Button)findViewById(R.id.call_btn)).setBackgroundResource(R.drawable.call_btn_dw_ar);
                ((Button)findViewById(R.id.add_btn)).setBackgroundResource(R.drawable.save_btn_dw_ar);
            }
            ((Button)findViewById(R.id.call_btn)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.add_btn)).setVisibility(View.VISIBLE);
        }


        if(!email.equals(""))
        {
            if(lang == 0)
            {
                ((Button)findViewById(R.id.email_btn)).setBackgroundResource(R.drawable.email_btn_dw);
                ((Button)findViewById(R.id.add_btn)).setBackgroundResource(R.drawable.save_btn_dw);
            }
            else if (lang == 1)
            {
                ((Button)findViewById(R.id.email_btn)).setBackgroundResource(R.drawable.email_btn_dw_ar);
                ((Button)findViewById(R.id.add_btn)).setBackgroundResource(R.drawable.save_btn_dw_ar);
            }
            ((Button)findViewById(R.id.email_btn)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.add_btn)).setVisibility(View.VISIBLE);
        }

        // The map button needs both coordinates; a latitude without a longitude keeps it hidden.
        if(!lon.equals("") && !lat.equals(""))
        {
            if(lang == 0){
                ((Button)findViewById(R.id.map_btn)).setBackgroundResource(R.drawable.map_btn_dw);
            }
            else if (lang == 1)
            {
                ((Button)findViewById(R.id.map_btn)).setBackgroundResource(R.drawable.map_btn_dw_ar);
            }
            ((Button)findViewById(R.id.map_btn)).setVisibility(View.VISIBLE);
        }

        if(!website.equals(""))
        {
            if(lang == 0){
                ((Button)findViewById(R.id.web_btn)).setBackgroundResource(R.drawable.web_btn_dw);
            }
            else if (lang == 1)
            {
                ((Button)findViewById(R.id.web_btn)).setBackgroundResource(R.drawable.web_btn_dw_ar);
            }
            ((Button)findViewById(R.id.web_btn)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dials rather than calls: ACTION_DIAL opens the dialer with the number filled in, and the
     * user must confirm.
     */
    public void goCall(View V)
    {
        // A comma means there are several numbers. For example, "111,222" is split by
        // Helpers.parsePhoneNumbers into a chooser list, while "111" goes straight to tel:111.
        if(phones.contains(","))
        {
            final String[] availablePhones = Helpers.parsePhoneNumbers(phones);
            final AlertDialog.Builder prefsDialog = new AlertDialog.Builder(context);
            prefsDialog.setTitle(selectNumberSTR);
            prefsDialog.setItems(availablePhones, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:"+availablePhones[item]));
                    startActivity(i);
                    // The screen finishes only after a number is picked; dismissing the chooser
                    // leaves it open.
                    finish();
                }
            });
            prefsDialog.show();
        }
        else
        {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:"+phones));
            startActivity(i);
            finish();
        }
    }

    /**
     * The screen finishes right after the save attempt, whether it worked or not; the result is
     * shown only as a toast.
     */
    public void goAddToContacts(View V)
    {
        // The phones string is split with the same helper as goCall, so a comma-separated value
        // becomes one phone row per number.
        addContact(shortName, spec, Helpers.parsePhoneNumbers(phones), email, website);
        finish();
    }

    public void goEmail(View V)
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // EXTRA_EMAIL takes an array, so the single address is wrapped in a one-element array; the
        // subject is the localized inquiry text.
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
        i.putExtra(Intent.EXTRA_SUBJECT, inquirySTR);
        startActivity(i);
        finish();
    }

    public void goMap(View V)
    {
        // Forwards the same details to MapScreen; the address goes under the key "add", not
        // "address".
        Intent i = new Intent(context, MapScreen.class);
        i.putExtra("lat", lat);
        i.putExtra("lon", lon);
        i.putExtra("name", shortName);
        i.putExtra("spec", spec);
        i.putExtra("city", city);
        i.putExtra("area", area);
        i.putExtra("add", address);
        i.putExtra("type", type);
        startActivity(i);
        finish();
    }

    /**
     * The website string is parsed as given, with no scheme added; this is the only action that
     * does not finish the screen.
     */
    public void goWeb(View V)
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
        startActivity(i);
    }

    /**
     * Builds a batch whose first operation inserts the raw contact, and every later row points
     * back to it, so the order of the operations matters.
     */
    private void addContact(String name, String org, String[] phoneNumbers, String email, String site) {
        ArrayList<ContentProviderOperation> ops = new ArrayList < ContentProviderOperation > ();

        // Index of the raw-contact insert in ops, which is 0 here; withValueBackReference uses the
        // id produced by that operation as RAW_CONTACT_ID.
        int i = ops.size();
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        i)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(
                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,name)
                .build());
        // One Phone row per number, each marked as a work number; an empty array adds no phone
        // rows.
        for (int j = 0; j < phoneNumbers.length; j++) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            i)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER,phoneNumbers[j])
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .build());

        }

        // The org argument, which callers pass the specialty into, is stored as the organization
        // title, and only when it is non-empty.
        if (org.length() > 0) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                            i)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
                            org)
                    .withValue(
                            ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }
        // Email and website rows are added only when non-null and non-empty, so no blank fields
        // are saved.
        if (email != null && email.length() > 0) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                            i)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Email.DATA,email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        if (site != null && site.length() > 0) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.Data.RAW_CONTACT_ID,
                            i)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Website.DATA, site)
                    .withValue(ContactsContract.CommonDataKinds.Website.TYPE,
                            ContactsContract.CommonDataKinds.Website.TYPE_WORK)
                    .build());
        }

        try {
            // Any exception from the batch shows the failure toast instead of the success one;
            // nothing is rethrown.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(context, contactSaveSuccessSTR, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, contactSaveFailSTR, Toast.LENGTH_LONG).show();
        }
    }

}
