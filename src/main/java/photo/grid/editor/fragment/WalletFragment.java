/*
 * Shows the user's wallet balance next to two banner ads and sends recharge requests for the
 * amount typed into a text field. On creation it fetches the balance with BalanceTask, and the
 * submit button starts a RechargeTask. Each request is sent only when the network check passes,
 * and otherwise a toast appears. Both tasks share one loading dialog that is shown before the
 * request and dismissed in onPostExecute. Both sign the request with the user id and a hash of the
 * id joined with the stored name.
 */
package photo.grid.editor.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

import photo.grid.editor.R;
import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.LoadingDialog;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.SecureKeys;

public class WalletFragment extends Fragment {
    private LinearLayout topLinearLayout;
    private LinearLayout bottomLinearLayout;
    private EditText rechargeInput;
    private Button submitButton;
    private NetworkHelper client;
    private AppPrefs prefs;
    private LoadingDialog loadingDialog;
    /**
     * Contact value from prefs, sent with every recharge request.
     */
    private String contact;
    private String userId;
    private String userHash;
    private TextView balanceView;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_wallet_fragment, container, false);
        context = getActivity();
        client = new NetworkHelper(getActivity());
        prefs = new AppPrefs(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        bottomLinearLayout = (LinearLayout) v.findViewById(R.id.linearlayout);
        topLinearLayout = (LinearLayout) v.findViewById(R.id.toplinearlayout);
        rechargeInput = (EditText) v.findViewById(R.id.editrecharge);
        submitButton = (Button) v.findViewById(R.id.submitrecharge);
        balanceView = (TextView) v.findViewById(R.id.count);
        contact = prefs.getContact();
        userId = prefs.getUserId();
        String userName = prefs.getName();

        userHash = prefs.hash(userId + userName);
        addTopAd();
        addBottomAd();
        // The dialog is shown before the network check, so both branches must dismiss it.
        loadingDialog.show();
        if (client.isNetworkAvailable()) {

            new BalanceTask().execute();
        } else {
            loadingDialog.dismiss();
            Toast.makeText(getActivity(), "Network not available", Toast.LENGTH_LONG).show();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                if (client.isNetworkAvailable()) {
                    new RechargeTask().execute();
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(getActivity(), "network is not available...!", Toast.LENGTH_LONG).show();
                }
            }
        });
        return v;
    }


    /**
     * Builds a standard banner with the ad unit code from prefs, registers the emulator as a test
     * device, starts loading, and adds it to the layout.
     */
    public void addBottomAd() {
        AdView bottomAdView = new AdView(getActivity());
        bottomAdView.setAdSize(AdSize.BANNER);
        bottomAdView.setAdUnitId(prefs.getBannerAdCode());
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        bottomAdView.loadAd(builder.build());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topLinearLayout.addView(bottomAdView, params);
    }


    /**
     * Same construction as addBottomAd, placed in the other container.
     */
    public void addTopAd() {
        AdView topAdView = new AdView(getActivity());
        topAdView.setAdSize(AdSize.BANNER);
        topAdView.setAdUnitId(prefs.getBannerAdCode());
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        topAdView.loadAd(builder.build());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLinearLayout.addView(topAdView, params);
    }


    /**
     * Posts one recharge request and reports the server's answer as a toast.
     */
    public class RechargeTask extends AsyncTask<Void, Void, Void> {

        String response = "";

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The amount is the raw text of the input field with no check here, so an empty field
            // sends an empty amount.
            response = client.post(SecureKeys.loadKey() + ApiConstants.rechargeRequestPage, String.format(ApiConstants.rechargeQuery, userId, 1, contact, rechargeInput.getText().toString(), userHash));
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            loadingDialog.dismiss();

            // A null or empty response gives no feedback beyond the loading dialog closing.
            if (response != null && !response.equalsIgnoreCase("")) {

                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // Success and failure both show the server's Msg, and the balance on screen is
                    // not refreshed after a recharge.
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {

                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                    } else {

                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {

                }
            }
        }

    }

    /**
     * Loads the current balance once, when the view is created.
     */
    public class BalanceTask extends AsyncTask<Void, Void, Void> {

        String response = "";

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            response = client.post(SecureKeys.loadKey() + ApiConstants.earningCountPage, String.format(ApiConstants.userSkeyQuery, userId, userHash));


            return null;
        }

        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            loadingDialog.dismiss();
            if (response != null && !response.equalsIgnoreCase("")) {

                try {
                    // Malformed JSON or a missing key is swallowed, leaving the balance text as
                    // the layout set it.
                    final JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                        // Expects a Data object holding current_balance, shown with the rupee sign
                        // appended.
                        JSONObject jsonObjectdata = jsonObject.getJSONObject("Data");

                        balanceView.setText("Total balance: " + jsonObjectdata.getString("current_balance") + " \u20b9");

                    } else {
                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {

                }

            }
        }

    }

}
