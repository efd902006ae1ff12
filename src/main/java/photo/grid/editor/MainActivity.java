/*
 * Home screen of the app. It wires buttons that open the collage flow, sharing, rating and other
 * screens, shows two banner ads, and shows a horizontal strip of promoted apps fetched from a
 * server. When an interstitial ad unit code is stored, an interstitial is created and preloaded in
 * onCreate and shown before the collage screen opens. Closing that ad loads a fresh one and
 * continues to ChoiceFrameActivityStyle. The promoted-app list is fetched once per onCreate,
 * guarded by the static firstLaunch flag checked in onResume. A background task fills appList and
 * then binds it to the RecyclerView on the main thread.
 */
package photo.grid.editor;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photo.grid.editor.Model.AppModel;
import photo.grid.editor.adapter.RecycleAdapter;
import photo.grid.editor.common.AdPrefs;
import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.ImageFileLister;
import photo.grid.editor.common.LoadingDialog;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.RecyclerTapListener;
import photo.grid.editor.common.SecureKeys;
import photo.grid.editor.fragment.MainFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance. onCreate sets it true, onResume consumes it to
     * trigger the single app-list load, and closing the interstitial also clears it.
     */
    public static Boolean firstLaunch = true;
    private NetworkHelper networkHelper;
    private Button buttonGridCollege;
    private Button buttonShareApp;
    private Button buttonRateApp;
    private Button buttonMoreApp;
    private Button buttonCollection;
    private Button buttonTask;
    private Button buttonWallet;
    private Button buttonHistory;
    private RecyclerView recyclerView;
    private AppPrefs prefs;
    private SecureKeys configHelper;
    private LoadingDialog loadingHelper;
    private Context appContext;
    /**
     * Written from the background task's thread and read by the adapter and the tap listener. A
     * tap position indexes straight into it, so it must match what the adapter shows.
     */
    private ArrayList<AppModel> appList = new ArrayList<>();
    /**
     * Holds the link of the most recently tapped promoted app.
     */
    private String clickedAppLink = "";
    /**
     * Referral code read from AppPrefs in onCreate and placed in the share text.
     */
    private String referCode = "";


    /**
     * Stays null when no interstitial ad unit code is stored. Otherwise it is replaced by a new
     * instance after each close, or after a failed load is noticed on the next tap.
     */
    private InterstitialAd interstitialAd;
    // true after the last interstitial load attempt failed
    private boolean interstitialFailed = false;


    /**
     * Builds an interstitial for the stored ad unit and attaches a listener that records load
     * failures and, on close, preloads the next ad before opening the choice screen. Callers must
     * still call loadAdRequest to start loading.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitial = new InterstitialAd(appContext);
        interstitial.setAdUnitId(prefs.getInterstitialAdCode());
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialFailed = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialFailed = true;
            }

            @Override
            public void onAdClosed() {
                // Cleared so a later onResume does not fetch the app list again.
                firstLaunch = false;
                // An interstitial can be shown only once, so a new one is built and loading is
                // started before moving on.
                initInterstitialAd();
                openChoiceFrame();
            }
        });
        return interstitial;
    }

    /**
     * Shows the preloaded interstitial if it is ready and leaves navigation to onAdClosed.
     * Otherwise it goes straight to the choice screen, first rebuilding the ad if the last load
     * failed so a later tap can show one. With no ad code stored nothing happens at all, which is
     * why the collage button checks the code itself.
     */
    private void showAdThenNext() {
        boolean noAdCode = prefs.getInterstitialAdCode().equalsIgnoreCase("");
        try {
            if (!noAdCode) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    if (interstitialFailed) {
                        initInterstitialAd();
                    }
                    openChoiceFrame();
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void loadAdRequest() {
        if (!prefs.getInterstitialAdCode().equalsIgnoreCase(""))
            try {

                // Starts loading only when the ad is neither loading nor loaded, so repeated calls
                // do not stack requests. interstitialAd is dereferenced here, and any exception
                // thrown by this block, a NullPointerException included, is swallowed.
                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {

                    AdRequest interstitialRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(interstitialRequest);
                }
            } catch (Exception ignored) {
            }
    }


    /**
     * Replaces the current interstitial with a fresh instance and begins loading it. It does
     * nothing when no ad unit code is stored.
     */
    private void initInterstitialAd() {
        if (!prefs.getInterstitialAdCode().equalsIgnoreCase(""))
            try {
                interstitialAd = createInterstitialAd();
                loadAdRequest();
            } catch (Exception ignored) {
            }
    }


    /**
     * Shows the loading dialog, then takes one of three paths: fetch the list (the dialog is then
     * dismissed in LoadAppsTask.onPostExecute), rebind the list already fetched, or dismiss and
     * report that there is no network. Banners are added only on the fetch branch, so rebinding a
     * filled list adds none.
     */
    public void loadAppList() {
        loadingHelper.show();
        if (networkHelper.isNetworkAvailable()) {
            if (appList.size() == 0) {
                new LoadAppsTask().execute();
                addBannerAd();
                addTopBannerAd();
            } else {
                loadingHelper.dismiss();
                showAppList();
            }
        } else {
            loadingHelper.dismiss();
            Toast.makeText(MainActivity.this, "network not available", Toast.LENGTH_LONG).show();
        }
    }

    public void openChoiceFrame() {
        Intent intent = new Intent(MainActivity.this, ChoiceFrameActivityStyle.class);
        startActivity(intent);
    }

    /**
     * Builds a new horizontal layout manager and adapter over appList on each call. An empty list
     * yields an empty strip.
     */
    public void showAppList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        RecycleAdapter mAdapter = new RecycleAdapter(MainActivity.this, appList);

        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Adds a standard banner to the container found as R.id.linear, with the emulator marked as a
     * test device. bannerContainer must already be set by onCreate.
     */
    public void addBannerAd() {

        AdView adView = new AdView(MainActivity.this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(prefs.getBannerAdCode());

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        AdRequest adRequest = adRequestBuilder.build();

        adView.loadAd(adRequest);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        bannerContainer.addView(adView, adParams);

    }

    /**
     * Same as addBannerAd, but adds the banner into the R.id.toplinear container. Both banners use
     * the same banner ad unit code.
     */
    public void addTopBannerAd() {

        AdView adView = new AdView(MainActivity.this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(prefs.getBannerAdCode());

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        AdRequest adRequest = adRequestBuilder.build();

        adView.loadAd(adRequest);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        topBannerContainer.addView(adView, adParams);

    }

    /**
     * Replaces the default back behaviour with a confirmation dialog, so pressing back alone never
     * closes this screen.
     */
    @Override
    public void onBackPressed() {

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //setting custom layout to dialog
        dialog.setContentView(R.layout.closedialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // With both set, the dialog can be dismissed only through its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        //adding button click event
        Button yesButton = (Button) dialog.findViewById(R.id.yesbutton);
        Button noButton = (Button) dialog.findViewById(R.id.nobutton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the yes button finishes the activity; the no button just cancels the
                // dialog.
                finish();

            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar ab = getSupportActionBar();
        ab.hide();

        // Display.getWidth and getHeight give the display size in pixels, which is stored in the
        // static fields so it can be read without an instance.
        final Display display = getWindowManager().getDefaultDisplay();
        adPrefs = new AdPrefs(MainActivity.this);
        prefs = new AppPrefs(MainActivity.this);
        referCode = prefs.getReferralCode();
        loadingHelper = new LoadingDialog(MainActivity.this);
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        networkHelper = new NetworkHelper(MainActivity.this);
        appContext = this;
        bannerContainer = (LinearLayout) findViewById(R.id.linear);
        topBannerContainer = (LinearLayout) findViewById(R.id.toplinear);


        configHelper = new SecureKeys(MainActivity.this);
        // Resets the stored ad counter to zero whenever this screen is created; onResume does the
        // same.
        AdPrefs.saveInt(this, AdPrefs.adCountKey, 0);

        buttonGridCollege = (Button) findViewById(R.id.gridcollege);
        buttonShareApp = (Button) findViewById(R.id.shareapp);
        buttonRateApp = (Button) findViewById(R.id.rateapp);

        recyclerView = (RecyclerView) findViewById(R.id.recycle);
        buttonMoreApp = (Button) findViewById(R.id.moreapp);
        buttonCollection = (Button) findViewById(R.id.collection);
        buttonTask = (Button) findViewById(R.id.task);
        buttonWallet = (Button) findViewById(R.id.wallet);
        buttonHistory = (Button) findViewById(R.id.history);
        // Reset on every creation so the next onResume fetches the app list, even if an earlier
        // instance cleared the static flag.
        firstLaunch = true;
        // Preloads the interstitial now so it has time to load before the collage button is
        // tapped. It is skipped when no ad unit code is stored.
        if (!prefs.getInterstitialAdCode().equalsIgnoreCase("")) {
            try {
                interstitialAd = createInterstitialAd();
                loadAdRequest();
            } catch (Exception ignored) {
            }
        }

        buttonGridCollege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is required either way. With an ad code the ad path decides when to
                // navigate; without one the choice screen opens directly.
                if (networkHelper.isNetworkAvailable()) {
                    if (!prefs.getInterstitialAdCode().equalsIgnoreCase("")) {
                        showAdThenNext();
                    } else {
                        openChoiceFrame();
                    }
                } else
                    Toast.makeText(MainActivity.this, "network not available", Toast.LENGTH_LONG).show();
            }
        });

        buttonShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text combines the referral code with the app's store page, built from
                // its package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, " You will get 200 Rs using this refer code " + referCode + "\n\n  http://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "share"));
            }
        });

        buttonRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the store app's market URI first and falls back to the web store page
                    // when no app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        buttonMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreAppActivity.class);
                startActivity(intent);
            }
        });

        buttonCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CollectionActivity.class);
                startActivity(intent);
            }
        });

        // A tap opens the tapped app's link through any app that handles ACTION_VIEW. If none is
        // found, the launch is retried through a chooser.
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(MainActivity.this, new RecyclerTapListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                clickedAppLink = appList.get(position).getApplink();
                try {
                    Uri uri = Uri.parse(clickedAppLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Uri uri = Uri.parse(clickedAppLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(Intent.createChooser(intent, "open"));
                }
            }
        }));

        buttonTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task, wallet and history buttons all open MainFragment; the only difference
                // between them is the value of the hint extra.
                Intent intent = new Intent(MainActivity.this, MainFragment.class);
                intent.putExtra("hint", "task");
                startActivity(intent);
            }
        });

        buttonWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MainFragment.class);
                intent.putExtra("hint", "wallet");
                startActivity(intent);
            }
        });

        buttonHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MainFragment.class);
                intent.putExtra("hint", "history");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the app list only on the first resume after onCreate, since the flag is cleared
        // right after.
        if (firstLaunch) {
            loadAppList();
            firstLaunch = false;
        }
        // Resets the ad counter each time the screen returns to the foreground.
        AdPrefs.saveInt(MainActivity.this, AdPrefs.adCountKey, 0);
    }

    /**
     * Posts the session query to the app-list endpoint off the main thread. When "Success" equals
     * "True" (ignoring case), it appends each entry of the "data" array to appList. A null or
     * empty response, a non-success reply or a JSON error leaves the list unchanged, except that a
     * JSON error partway through keeps the entries already added.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        String responseApps = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // The endpoint is the loaded key followed by the page path. The query is formatted
            // with an AppPrefs hash of two constants joined together.
            responseApps = networkHelper.post(SecureKeys.loadKey() + ApiConstants.applicationListPage, String.format(ApiConstants.sessionQuery, prefs.hash(ApiConstants.defaultTag + ImageFileLister.label)));
            if (responseApps != null && !responseApps.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObject = new JSONObject(responseApps);
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {

                        JSONArray array = jsonObject.getJSONArray("data");
                        // Each item must have name, package_name, link and logo. A missing key
                        // throws JSONException, which ends the loop.
                        for (int j = 0; j < array.length(); j++) {

                            AppModel appModel = new AppModel();
                            JSONObject obj = array.getJSONObject(j);

                            appModel.setAppname(obj.getString("name"));
                            appModel.setApppackage(obj.getString("package_name"));
                            appModel.setApplink(obj.getString("link"));
                            appModel.setLogoimg(obj.getString("logo"));

                            appList.add(appModel);
                        }

                    }
                } catch (JSONException ignored) {
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Dismiss the progress dialog

            loadingHelper.dismiss();
            // Runs on the main thread after the fetch, so the dialog is dismissed and the list
            // bound even when the fetch failed.
            showAppList();

        }
    }

    /**
     * Display size in pixels, taken in onCreate; both stay zero until the first onCreate runs.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Both containers are set in onCreate and receive the banners, so the banner methods must not
     * run before onCreate.
     */
    private LinearLayout bannerContainer;
    private LinearLayout topBannerContainer;
    private AdPrefs adPrefs;
}
