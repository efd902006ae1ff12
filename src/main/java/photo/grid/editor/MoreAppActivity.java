/*
 * Full-screen grid of promoted apps. onCreate shows a loading dialog and, when the network is up,
 * starts LoadMoreAppsTask. The task fetches the same app list as the home screen into appList and,
 * when done, binds it to a three-column staggered grid. Tapping a cell opens that app's link. The
 * list belongs to the instance, so every creation fetches again.
 */
package photo.grid.editor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photo.grid.editor.Model.AppModel;
import photo.grid.editor.adapter.MoreAppsAdapter;
import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.ImageFileLister;
import photo.grid.editor.common.LoadingDialog;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.RecyclerTapListener;
import photo.grid.editor.common.SecureKeys;

public class MoreAppActivity extends AppCompatActivity {

    private NetworkHelper networkHelper;
    private RecyclerView recyclerView;
    /**
     * Always empty when onCreate runs, so onCreate starts a fetch whenever the network is up. Tap
     * positions index straight into this list.
     */
    private ArrayList<AppModel> appList = new ArrayList<>();
    private String clickedAppLink = "";
    private AppPrefs prefs;
    private SecureKeys configHelper;
    private LoadingDialog loadingHelper;

    /**
     * Lays out three columns vertically and wraps appList in a new adapter on each call.
     */
    public void showAppGrid() {

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        MoreAppsAdapter mAdapter = new MoreAppsAdapter(MoreAppActivity.this, appList);

        recyclerView.setAdapter(mAdapter);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);

        recyclerView = (RecyclerView) findViewById(R.id.moreapprecycle);

        networkHelper = new NetworkHelper(MoreAppActivity.this);
        prefs = new AppPrefs(MoreAppActivity.this);
        configHelper = new SecureKeys(MoreAppActivity.this);
        loadingHelper = new LoadingDialog(MoreAppActivity.this);
        // The dialog is dismissed on every branch: by the task's onPostExecute when a fetch
        // starts, or directly below otherwise.
        loadingHelper.show();
        if (networkHelper.isNetworkAvailable()) {

            if (appList.size() == 0) {
                new LoadMoreAppsTask().execute();

            } else {
                loadingHelper.dismiss();
                showAppGrid();
            }
        } else {
            loadingHelper.dismiss();
            Toast.makeText(MoreAppActivity.this, "network not available", Toast.LENGTH_LONG).show();
        }


        // Opens the tapped app's link. If no app handles ACTION_VIEW, the launch is retried
        // through a chooser.
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(MoreAppActivity.this, new RecyclerTapListener.OnItemClickListener() {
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

    }

    /**
     * Uses the same request and parsing as the home screen's task. Entries are appended only for a
     * success reply, and any JSON error ends parsing while keeping the entries already added.
     */
    public class LoadMoreAppsTask extends AsyncTask<Void, Void, Void> {

        String responseApps = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // Runs on a background thread. appList is written here and bound to the grid only in
            // onPostExecute.
            responseApps = networkHelper.post(SecureKeys.loadKey() + ApiConstants.applicationListPage, String.format(ApiConstants.sessionQuery, prefs.hash(ApiConstants.defaultTag + ImageFileLister.label)));
            if (responseApps != null && !responseApps.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObject = new JSONObject(responseApps);
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {

                        JSONArray array = jsonObject.getJSONArray("data");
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
            // Binds even when nothing was loaded, which leaves the grid empty.
            showAppGrid();

        }
    }


}
