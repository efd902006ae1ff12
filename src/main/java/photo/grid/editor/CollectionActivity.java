/*
 * Lists image files on a background thread and shows them in a two-column staggered grid, adding
 * banner ads above and below it when a network is available. Tapping a photo records its grid
 * position and opens TouchImageActivity with the matching path, either directly or after an
 * interstitial ad closes. The interstitial is built and loaded in onCreate, rebuilt after each
 * close, and also rebuilt after a failed load. The static firstRun flag makes onResume load photos
 * and banners only once until the next onCreate.
 */
package photo.grid.editor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import photo.grid.editor.adapter.CollectionAdapter;
import photo.grid.editor.common.AdPrefs;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.ImageFileLister;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.RecyclerTapListener;

public class CollectionActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance; onCreate sets it true, onResume consumes it, and
     * onAdClosed clears it.
     */
    public static Boolean firstRun = true;
    private RecyclerView recyclerView;
    private ImageFileLister photoLoader;
    private ArrayList<String> photoPaths = new ArrayList<>();
    private TextView noPhotosView;
    private LinearLayout bottomAdContainer, topAdContainer;
    private AdPrefs adPrefs;
    private NetworkHelper networkChecker;
    private AppPrefs settings;
    private InterstitialAd interstitialAd;
    private Context context;
    /**
     * Grid position of the last tapped item, stored before any ad is shown so that a deferred
     * openViewer from onAdClosed still uses it.
     */
    private int selectedIndex = 0;
    private boolean interstitialFailed = false;

    /**
     * Returns a fresh interstitial for the current ad code without loading it; callers follow it
     * with loadInterstitialAd.
     */
    private InterstitialAd createInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(settings.getInterstitialAdCode());
        // Set the AdListener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // interstitialFailed is cleared here and set in the error-code callback.
                // showInterstitialOrNext rebuilds the interstitial only while it is set.
                interstitialFailed = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialFailed = true;
            }

            @Override
            public void onAdClosed() {

                // Clearing firstRun before returning to this screen keeps onResume from listing
                // photos and adding banners again.
                firstRun = false;
                // Replaces the field with a newly built interstitial and starts loading it before
                // the viewer opens.
                initInterstitial();
                openViewer();

            }
        });

        return interstitialAd;
    }

    private void showInterstitialOrNext() {
        // An empty interstitial code means no interstitial; then this method does nothing, so the
        // tap handler opens the viewer itself in that case.
        boolean noInterstitialAd = settings.getInterstitialAdCode().equalsIgnoreCase("");
        try {
            if (!noInterstitialAd) {

                if (interstitialAd != null && interstitialAd.isLoaded()) {

                    // The viewer is not opened here. It opens later from the listener's onAdClosed()
                    // callback.
                    interstitialAd.show();

                } else {
                    // If the ad is still loading, the existing object is kept so its request
                    // continues, and the viewer opens without an ad.
                    if (interstitialFailed) {
                        initInterstitial();
                    }

                    openViewer();
                }
            }
        } catch (Exception e) {
        }

    }

    private void loadInterstitialAd() {
        boolean noInterstitialAd = settings.getInterstitialAdCode().equalsIgnoreCase("");
        if (!noInterstitialAd) {
            try {
                // A new request is made only when neither isLoading() nor isLoaded() holds, so
                // repeated calls do not stack requests.
                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Same steps as the block in onCreate: build a new interstitial, assign it to the field and
     * request an ad, skipped when the code is empty.
     */
    private void initInterstitial() {
        boolean noInterstitialAd = settings.getInterstitialAdCode().equalsIgnoreCase("");
        if (!noInterstitialAd) {
            try {
                interstitialAd = createInterstitial();
                loadInterstitialAd();
            } catch (Exception e) {
            }
        }

    }

    /**
     * The adapter receives the photoPaths reference held at call time, so this must run after
     * loadPhotos has assigned the listed files.
     */
    public void setupGrid() {
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        CollectionAdapter adapter = new CollectionAdapter(this, photoPaths);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each call adds another banner to the container; the only caller, loadPhotos, runs once per
     * firstRun cycle.
     */
    public void addBottomAd() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(settings.getBannerAdCode());
        AdRequest.Builder adRequestBuilder;
        adRequestBuilder = new AdRequest.Builder();
        // Requests made from the emulator are marked as test requests.
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adView.loadAd(adRequestBuilder.build());

        // Add the AdView to the view hierarchy.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomAdContainer.addView(adView, layoutParams);
    }

    public void addTopAd() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(settings.getBannerAdCode());
        AdRequest.Builder adRequestBuilder;
        adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adView.loadAd(adRequestBuilder.build());

        // Add the AdView to the view hierarchy.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        topAdContainer.addView(adView, layoutParams);
    }

    /**
     * The file listing runs in doInBackground, and the grid and empty-state view are updated in
     * onPostExecute on the main thread. The banners are added at once, without waiting for the
     * listing to finish.
     */
    public void loadPhotos() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The field is replaced by the returned list, not appended to, so the adapter
                // built in setupGrid sees exactly this listing.
                photoPaths = photoLoader.listImageFiles();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // With no files, no adapter is set and only the no-photos text is shown.
                if (photoPaths.size() != 0) {
                    setupGrid();
                    noPhotosView.setVisibility(View.INVISIBLE);
                } else {
                    noPhotosView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();

        if (networkChecker.isNetworkAvailable()) {
            addBottomAd();
            addTopAd();
        }
    }

    /**
     * Grid positions are counted from the end of photoPaths. For example, with 5 paths and
     * selectedIndex 0, totalLength is 4 and position 4 gives the last path. The same position is
     * also sent as "imgpos".
     */
    public void openViewer() {
        int totalLength = photoPaths.size()-1;
        int position = totalLength - this.selectedIndex;
        String imgUri = photoPaths.get(totalLength - this.selectedIndex);
        Intent intent = new Intent(this, TouchImageActivity.class);
        intent.putExtra("imgpos", position);
        intent.putExtra("imguri", imgUri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.collectionrecycle);
        photoLoader = new ImageFileLister(this);
        adPrefs = new AdPrefs(this);
        networkChecker = new NetworkHelper(this);
        settings = new AppPrefs(this);
        noPhotosView = (TextView) findViewById(R.id.nophotos);
        bottomAdContainer = (LinearLayout) findViewById(R.id.linear);
        topAdContainer = (LinearLayout) findViewById(R.id.toplinear);
        // Resetting the flag here makes the next onResume, which follows onCreate, load the
        // photos.
        firstRun = true;
        boolean noInterstitialAd = settings.getInterstitialAdCode().equalsIgnoreCase("");
        if (!noInterstitialAd) {
            try {
                interstitialAd = createInterstitial();
                loadInterstitialAd();
            } catch (Exception e) {
            }
        }

        recyclerView.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedIndex = position;

                // Both paths, with or without an interstitial, require a network; when offline,
                // only the toast is shown.
                if (networkChecker.isNetworkAvailable()) {
                    boolean noInterstitialAd = settings.getInterstitialAdCode().equalsIgnoreCase("");
                    if (!noInterstitialAd) {
                        showInterstitialOrNext();
                    } else {
                        openViewer();
                    }

                } else {
                    Toast.makeText(CollectionActivity.this, "network not available",
                            Toast.LENGTH_LONG).show();

                }
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.firstRun) {
            this.loadPhotos();
            this.firstRun = false;
        }
        // The stored ad counter is reset to 0 on every resume, not just the first.
        AdPrefs.saveInt(this, AdPrefs.adCountKey, 0);
    }

}
