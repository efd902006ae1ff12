/*
 * Gates app start on four runtime permissions (camera, write storage, read storage, phone state),
 * then loads ad settings from a server and moves on to the main or login screen. onCreate builds
 * the helpers, shows a loading dialog, derives serverKey and calls checkPermissions. Each route
 * that finds all four permissions granted (the first check, onRequestPermissionsResult,
 * onActivityResult, onPostResume) calls startFetch. startFetch stores a device identifier and,
 * when the network is up, runs ConfigFetchTask, whose onPostExecute calls openNextScreen. Refusals
 * loop back through showPermissionDialog, which sends the user to this app's system settings page.
 */
package photo.grid.editor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import photo.grid.editor.common.AdPrefs;
import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.LoadingDialog;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.SecureKeys;

public class SplashScreenActivity extends Activity {

    private NetworkHelper httpRequester;
    private AdPrefs appHelper;
    private AppPrefs settings;
    /**
     * Hash built once in onCreate; ConfigFetchTask formats it into the request body, so it must be
     * set before startFetch can run.
     */
    private String serverKey;
    private SecureKeys apiConfig;
    /**
     * Shown in onCreate and dismissed only in openNextScreen's delayed runnable, so it stays up
     * for the whole permission and fetch sequence.
     */
    private LoadingDialog loadingDialog;

    /**
     * Backed by the "permissionStatus" file; entries are keyed by permission name and record that
     * a request was already made.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Order matters: every check in this class reads by index, with 0 camera, 1 write storage, 2
     * read storage and 3 phone state.
     */
    String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };
    /**
     * Filled by startFetch from getDeviceImei before the config request is sent.
     */
    private String deviceId = "";
    /**
     * Set when the user is sent to the app settings page, so that onPostResume checks the grants
     * again on return unless onActivityResult has already done so.
     */
    private boolean isReturnedFromSetting = false;

    /**
     * Starts the fetch at once when all four are granted; otherwise chooses between the system
     * prompt and the settings dialog. Because shouldShowRequestPermissionRationale is false both
     * before the first request and after "Don't ask again", the stored flags are what tell those
     * two cases apart.
     */
    private void checkPermissions() {

        if (ActivityCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, PERMISSIONS[2]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, PERMISSIONS[3]) == PackageManager.PERMISSION_GRANTED) {
            startFetch();
        } else {

            // The settings dialog is chosen only when the rationale is false for all four and all
            // four stored flags are true; any other combination asks again with request code 100.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[0])
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[1])
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[2])
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[3])) {
                // Permission has not been granted and Should Show Request Permission Rationale
                // is false, meaning either there is no explanation needed, or the user
                // previously set the "Don't ask again" checkbox.

                if(sharedPreferences.getBoolean(PERMISSIONS[0],false) && sharedPreferences.getBoolean(PERMISSIONS[1],false) && sharedPreferences.getBoolean(PERMISSIONS[2],false) && sharedPreferences.getBoolean(PERMISSIONS[3],false)) {
                    // User has previously denied the permissions and chosen the "Don't ask again"
                    // checkbox. So we show a dialog to manually grant permissions from settings.
                    showPermissionDialog();
                } else {
                    // This is the first time we're asking User for permissions, so we request them.
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
                }
            } else {
                // Permission has not been granted but Should Show Request Permission Rationale
                // is true,  meaning the user simply denied the permissions but did not click
                // the "Don't ask again" checkbox.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
            }

            // Remember that the permissions were requested
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PERMISSIONS[0], true);
            // commit writes synchronously, so the flag is stored before this method returns.
            editor.commit();
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by Back or an outside touch. Grant opens this app's
     * settings page with request code 101, and Cancel shows the dialog again, so the splash only
     * moves on once permissions are granted through settings.
     */
    private void showPermissionDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("This app needs Camera and Storage permissions.");
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Set before leaving so onPostResume rechecks on return if onActivityResult has
                // not already cleared it.
                isReturnedFromSetting = true;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI naming this app selects its own details page in system settings.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Re-showing from Cancel means the prompt repeats until Grant is chosen.
                showPermissionDialog();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Waits 3000 ms on a main-thread Handler, then opens MainActivity when settings.isLogin() is
     * true and LogInActivity otherwise. Both branches finish the splash and dismiss the loading
     * dialog.
     */
    private void openNextScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (settings.isLogin()) {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                    // finish removes the splash from the back stack, so Back from the next screen
                    // does not return here.
                    finish();
                    loadingDialog.dismiss();
                } else {
                    Intent intent = new Intent(getBaseContext(), LogInActivity.class);
                    startActivity(intent);
                    finish();
                    loadingDialog.dismiss();
                }
            }
        }, 3000);
    }

    /**
     * Returns "0" when READ_PHONE_STATE is missing, after asking for it with request code 1, which
     * onRequestPermissionsResult ignores because it acts only on 100. It also returns "0" when the
     * identifier is null or empty, and null only when no TelephonyManager is available.
     */
    public String getDeviceImei() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        if (tm != null) {
            if (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //requesting permission.
                ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                imei = tm.getDeviceId();
            }
            // For example, a device with no telephony identifier gets null from getDeviceId and
            // ends up with "0".
            if (imei == null || imei.length() == 0) {
                imei = "0";
            }
        }
        return imei;
    }

    /**
     * With no network it shows a toast and stops: the loading dialog stays and openNextScreen is
     * never reached.
     */
    public void startFetch(){
        deviceId = getDeviceImei();
        settings.setImei(deviceId);
        if (httpRequester.isNetworkAvailable()) {
            new ConfigFetchTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            isReturnedFromSetting = false;
            boolean hasCamPermission = (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED);
            boolean hasStoragePermission = (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED);
            boolean hasReadStoragePermission = (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, PERMISSIONS[2]) == PackageManager.PERMISSION_GRANTED);
            boolean hasPhonePermission = (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, PERMISSIONS[3]) == PackageManager.PERMISSION_GRANTED);
            // The non-short-circuit & evaluates all four flags; the result is true only if every
            // one is granted.
            if (hasCamPermission & hasStoragePermission & hasReadStoragePermission & hasPhonePermission) {
                startFetch();
            } else {
                showPermissionDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        httpRequester = new NetworkHelper(this);
        appHelper = new AdPrefs(this);
        settings = new AppPrefs(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        apiConfig = new SecureKeys(this);
        // Hashes a string resource, ApiConstants.defaultTag and settings.number through
        // AppPrefs.hash; the server receives only the hash.
        serverKey = settings.hash(getApplicationContext().getResources().getString(R.string.andoid) + ApiConstants.defaultTag + settings.number);
        checkPermissions();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs once, on the resume after a trip to the settings page whose result has not arrived.
        if (isReturnedFromSetting) {
            // Cleared first so each trip to settings triggers a single check here.
            isReturnedFromSetting = false;
            boolean hasCamPermission = (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED);
            boolean hasStoragePermission = (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED);
            boolean hasReadStoragePermission = (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, PERMISSIONS[2]) == PackageManager.PERMISSION_GRANTED);
            boolean hasPhonePermission = (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, PERMISSIONS[3]) == PackageManager.PERMISSION_GRANTED);
            if (hasCamPermission & hasStoragePermission & hasReadStoragePermission & hasPhonePermission) {
                startFetch();
            } else {
                showPermissionDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {

            // Starts false, so an empty grantResults array, as when the request is interrupted,
            // counts as not granted.
            boolean isAllGranted = false;

            // Stays true only if every entry is granted; the first denial sets false and breaks.
            // For example, [GRANTED, DENIED, GRANTED, GRANTED] gives false.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = true;
                } else {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                // Granted
                startFetch();
            } else {
                // This can either be because User denied permission or asked us not to
                // ask again because we had explicitly responded with a checkbox.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[1])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[2])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[3])) {
                    // Permission has been denied but Should Show Request Permission Rationale
                    // is true,  meaning the user simply denied the permissions but did not click
                    // the "Don't ask again" checkbox.
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
                } else {
                    // Permission has been denied and Should Show Request Permission Rationale
                    // is false, meaning either there is no explanation needed, or the user
                    // previously set the "Don't ask again" checkbox.
                    showPermissionDialog();
                }
            }
        }

    }

    // Loads the ad configuration from the server and stores it in the preferences
    public class ConfigFetchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw server response, written on the background thread in doInBackground.
         */
        String result = "";

        /**
         * Posts to the base address from apiConfig.loadKey() plus adsAccountPage, with a body
         * built from mobileQuery and serverKey. A null response skips parsing. When "Success"
         * reads "true" (case-insensitive), it stores the top-level fields and then each entry of
         * the Data array.
         */
        @Override
        protected Void doInBackground(Void... params) {
            result = httpRequester.post(apiConfig.loadKey() + ApiConstants.adsAccountPage, String.format(ApiConstants.mobileQuery, serverKey));
            // Any JSON error, such as a missing key, is caught below and dropped. Fields already
            // stored before the error remain, and onPostExecute still navigates.
            try {
                if (result != null) {
                    JSONObject jObj = new JSONObject(result);
                    String status = jObj.getString("Success");
                    if (status.equalsIgnoreCase("true")) {
                        settings.setInactiveAll(jObj.getString("inactive_all"));
                        settings.setTopPosition(jObj.getString("top"));
                        settings.setBottomPosition(jObj.getString("bottom"));
                        settings.setChangeType(jObj.getString("change_type"));
                        settings.setMagicNumber(jObj.getString("megic_number"));
                        settings.setVersion(jObj.getString("Version"));
                        settings.setViewCount(jObj.getString("view_cnt"));
                        settings.setViewClicks(jObj.getString("view_click"));
                        JSONArray ja = jObj.getJSONArray("Data");
                        // Each entry is sorted by its type: "interstial" sets the interstitial
                        // fields, "banner" the banner fields, and any other type the video fields.
                        // A later entry of the same kind overwrites an earlier one.
                        for (int i = 0; i < ja.length(); i++) {
                            if (ja.getJSONObject(i).getString("type").equalsIgnoreCase("interstial")) {
                                settings.setInterstitialAdId(ja.getJSONObject(i).getString("ads_id"));
                                settings.setInterstitialAdCode(ja.getJSONObject(i).getString("ads_code"));
                                settings.setInterstitialAdTypeId(ja.getJSONObject(i).getString("type_id"));
                            } else if (ja.getJSONObject(i).getString("type").equalsIgnoreCase("banner")) {
                                settings.setBannerAdId(ja.getJSONObject(i).getString("ads_id"));
                                settings.setBannerAdCode(ja.getJSONObject(i).getString("ads_code"));
                                settings.setBannerAdTypeId(ja.getJSONObject(i).getString("type_id"));
                            } else {
                                settings.setVideoAdId(ja.getJSONObject(i).getString("ads_id"));
                                settings.setVideoAdCode(ja.getJSONObject(i).getString("ads_code"));
                                settings.setVideoAdTypeId(ja.getJSONObject(i).getString("type_id"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            openNextScreen();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
