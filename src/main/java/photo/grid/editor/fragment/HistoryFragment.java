package photo.grid.editor.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import photo.grid.editor.Model.AppModel;
import photo.grid.editor.R;
import photo.grid.editor.adapter.HistoryAdapter;
import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.LoadingDialog;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.SecureKeys;

public class HistoryFragment extends Fragment {
    private RecyclerView recyclerView;
    private NetworkHelper client;
    private AppPrefs prefs;
    private LoadingDialog loadingDialog;
    private String userId;
    private String userHash;
    private ArrayList<AppModel> historyList = new ArrayList<>();
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_history_fragment, container, false);
        context = getActivity();
        client = new NetworkHelper(getActivity());
        prefs = new AppPrefs(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        recyclerView = (RecyclerView) v.findViewById(R.id.historyrecycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        userId = prefs.getUserId();
        userHash = prefs.hash(userId + prefs.getName());
        loadingDialog.show();
        if (client.isNetworkAvailable()) {
            new HistoryTask().execute();
        } else {
            loadingDialog.dismiss();
            Toast.makeText(getActivity(), "Network not available", Toast.LENGTH_LONG).show();
        }
        return v;
    }

    public class HistoryTask extends AsyncTask<Void, Void, Void> {

        String response = "";

        @Override
        protected Void doInBackground(Void... params) {
            response = client.post(SecureKeys.loadKey() + ApiConstants.rechargeHistoryPage, String.format(ApiConstants.accountQuery, userId, userHash));
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            if (response != null && !response.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            AppModel model = new AppModel();
                            model.setName(obj.getString("name"));
                            model.setMethod(obj.getString("method"));
                            model.setContact(obj.getString("contact"));
                            model.setAmount(obj.getString("amount"));
                            model.setDate(obj.getString("date"));
                            model.setStatus(obj.getString("status"));
                            historyList.add(model);
                        }
                        recyclerView.setAdapter(new HistoryAdapter(context, historyList));
                    } else {
                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }
            }
        }
    }
}
