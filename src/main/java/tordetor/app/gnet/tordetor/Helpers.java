/*
 * Holds stateless static utilities. Date helpers parse and format with the fixed pattern
 * dd/MM/yyyy. Text helpers tidy provider names and split comma-separated phone strings. A bitmap
 * loader scales resources down by powers of two. Server helpers read the selected branch address
 * from LocalData settings.
 */
package tordetor.app.gnet.tordetor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Helpers {

    /**
     * Parses both dates as dd/MM/yyyy and returns dateVal1 minus dateVal2 in whole hours,
     * truncated toward zero. Two days apart gives 48, and the result is negative when the first
     * date is earlier. An unparseable value counts as the current time.
     */
    public static long subtractDatesHRS(String dateVal1, String dateVal2){

        long dateHours;

        Date date1 = parseDateFromString(dateVal1);
        Date date2 = parseDateFromString(dateVal2);

        long time1 = date1.getTime();
        long time2 = date2.getTime();

        long diff = time1 - time2;
        dateHours = diff / (1000 * 60 * 60);

        return dateHours;
    }

    public static String getDateFormatted(Date dateVal){
        // A new SimpleDateFormat is made on each call, since instances are not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(dateVal);
    }

    /**
     * Parses the input and formats it again, which normalises it. For example, a single-digit day
     * such as "5/3/…" comes back as "05/03/…". Unparseable input returns "".
     */
    public static String getDateFormatted(String dateFormatted){
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date dateValue = null;
        try {
            dateValue = formatter.parse(dateFormatted);
            return getDateFormatted(dateValue);
        }
        catch (Exception e){ }
        return "";
    }

    public static Date parseDateFromString(String dateString){
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        // Defaults to the current time, so a parse failure returns "now" and callers cannot tell
        // it from a real value.
        Date date = new Date();
        try {
            date = formatter.parse(dateString);
        }
        catch (Exception e){}
        return date;
    }

    public static boolean networkAvailable(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Cuts the name at the first of each listed separator or bracket, then keeps at most three
     * words: the first, the second and the last. Each kept word gets a capital first letter. For
     * example, "john paul george smith (dr)" becomes "John Paul Smith", and a single word is
     * returned with its case unchanged.
     */
    public static String cleanName(String rawName){
        String name = " " + rawName;

        // Each check runs on the already cut text, so the earliest of all these markers decides
        // where the name ends.
        if(name.contains("ـ")) name = name.substring(0,name.indexOf("ـ"));
        if(name.contains("_")) name = name.substring(0,name.indexOf("_"));
        if(name.contains("-")) name = name.substring(0,name.indexOf("-"));
        if(name.contains("/")) name = name.substring(0,name.indexOf("/"));
        if(name.contains("\\")) name = name.substring(0,name.indexOf("\\"));
        if(name.contains(")")) name = name.substring(0,name.indexOf(")"));
        if(name.contains("(")) name = name.substring(0,name.indexOf("("));
        if(name.contains("[")) name = name.substring(0,name.indexOf("["));
        if(name.contains("]")) name = name.substring(0,name.indexOf("]"));

        name = name.trim();

        String firstName = "";
        String fatherName = "";
        String lastName = "";

        if(name.length() != 0){
            if(!name.contains(" ")){
                firstName = name;
            }
            else {
                firstName = name.substring(0, name.indexOf(" "));
                firstName = capFirst(firstName);

                // fatherNameEnd is -1 when there are exactly two words. lastNameStart is never
                // below 0, so the inner check always passes.
                int fatherNameEnd = name.indexOf(" ", name.indexOf(" ") + 1);
                int lastNameStart = name.lastIndexOf(" ") + 1;

                if(fatherNameEnd > -1){
                    fatherName = name.substring(name.indexOf(" ") + 1, name.indexOf(" ", name.indexOf(" ") + 1));
                    fatherName = capFirst(fatherName);
                    if(lastNameStart > -1){
                        lastName = name.substring(name.lastIndexOf(" ") + 1);
                        lastName = capFirst(lastName);
                    }
                }
                else {
                    fatherName = name.substring(name.indexOf(" ") + 1);
                    fatherName = capFirst(fatherName);
                }
                // With two words, lastName is empty, and the trailing space is removed by trim.
                name = (firstName + " " + fatherName + " " + lastName).replace("   "," ").trim();
            }
        }
        else {
            // nothing left after cleaning: keep the original value
            name = rawName;
        }
        return name;
    }

    public static String capFirst(String word){
        // One-letter words and empty strings pass through unchanged, without being capitalised.
        if(word.length() > 1){
            word = word.substring(0,1).toUpperCase() + word.substring(1).toLowerCase();
        }
        return word;
    }

    /**
     * Splits on commas and trims each piece, keeping empty pieces. For example, "1, 2," gives
     * ["1", "2", ""], and "" gives one empty string.
     */
    public static String[] parsePhoneNumbers(String jProviderPhone){

        ArrayList<String> phones = new ArrayList<String>();
        String currVal = "";

        for(int i = 0; i < jProviderPhone.length(); i++){
            if(jProviderPhone.charAt(i) == ','){
                phones.add(currVal.trim());
                currVal = "";
            }
            else
                currVal += jProviderPhone.charAt(i);
        }
        phones.add(currVal.trim());
        return phones.toArray(new String[]{});
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        // The first decode only reads the image size into options, without allocating pixels. The
        // size then sets the sample factor for the real decode.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at least the requested
     * size. For example, a 2000×1000 image with a 500×250 request steps 1, 2, 4 and stops, because
     * 1000/8 < 250; it returns 4 and decodes at 500×250.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns the branch address stored in settings, or the fixed default server when none has
     * been chosen.
     */
    public static String getSelectedServerAddr(Context ctx){
        LocalData localData = new LocalData(ctx);

        if(localData.keyExists("default_branch_address")){
            return localData.getSetting("default_branch_address");
        }
        else {
            return "api.provider-network.example:8080";
        }
    }

    /**
     * Checks the same key as getSelectedServerAddr, so true means that method returns the stored
     * address.
     */
    public static boolean secondaryServerSelected(Context ctx){
        LocalData localData = new LocalData(ctx);
        return localData.keyExists("default_branch_address");
    }

    public static boolean secondaryServersExist(Context ctx){
        LocalData localData = new LocalData(ctx);
        // True only when the setting exists and equals exactly "yes".
        return localData.keyExists("secondary_servers_exist") && localData.getSetting("secondary_servers_exist").equals("yes");
    }
}
