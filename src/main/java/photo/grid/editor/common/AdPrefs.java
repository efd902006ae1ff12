/*
 * Holds preference key names and a fixed encoded string, and stores and reads integers in private
 * SharedPreferences files.
 */
package photo.grid.editor.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPrefs {


    public Context context;
    public String interstitialAdsId = "intersial_ads_id";
    public String bannerAdsId = "banner_ads_id";
    public String videoAdsId = "video_ads_id";
    /**
     * The constructor opens this on a file named after the app package. That is a different file
     * from the "FM" file used by saveInt and loadInt, so values written through one are not
     * visible through the other.
     */
    SharedPreferences preferences;
    public static String scKeyName = "key_sc";
    public static String encodedPayload = "VXJiendtdXpZTWh6c1pKcG9Db09CS25nNXhmT0JUeFpZNU1GcWhMb1NWaFpFcEtiS0pSOXM3SFdZ\n" +
            "    b21Jb3dFenFpYlRORUdpaE5YZ001eTc3SzlCY3ZqdlVyTWVuc3pvL0pNTXB4MmRVRm89";

    public static String adCountKey = "ad_count";

    public AdPrefs(Context context) {

        this.context=context;

        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    }

    /**
     * commit writes synchronously before returning. Its boolean result is dropped, so a failed
     * write is not reported to the caller.
     */
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("FM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key was never saved. For example, loadInt(ctx, adCountKey, 0)
     * gives 0 on a first run.
     */
    public static int loadInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("FM", Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }





}
