/*
 * Shows two banner ads and, once either ad has loaded, waits the number of seconds passed in the
 * fragment arguments before posting a view record to the server. Both ad listeners share the
 * timerStarted flag, so only the first load starts the countdown. onPause cancels the countdown
 * and onResume starts it again. When the post returns, a success stores the returned total and a
 * failure shows the server's message. If the fragment is still visible, a dialog then appears
 * whose button pops this fragment off the back stack.
 */
package photo.grid.editor.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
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

public class ViewFragment extends Fragment {

    /**
     * Set to null in onFinish, so that onResume and onPause leave a finished timer alone.
     */
    CountDownTimer countDownTimer;
    /**
     * Stays 0 when the "View_second" argument is absent, so the countdown finishes almost at once
     * after the first ad loads.
     */
    private int delayMillis = 0;
    private LinearLayout topLinearLayout;
    private LinearLayout bottomLinearLayout;
    private AdView topAdView;
    private AdView bottomAdView;
    private Context context;
    private NetworkHelper client;
    private TextView statementView;
    private AppPrefs prefs;
    private LoadingDialog loadingDialog;
    private String userId = "";
    private int adId;
    private Bundle viewArgs;
    private String userHash = "";
    /**
     * Set by whichever banner loads first, which keeps the second load from starting a second
     * countdown.
     */
    private boolean timerStarted = false;
    /**
     * Cleared in onPause, so a report that completes while the fragment is paused shows no result
     * dialog.
     */
    private boolean visible = true;

    // Waits for the viewing time to pass, then reports the view to the server.
    private void startTimer() {
        // onTick is empty and the one-second interval only paces ticks, so onFinish after
        // delayMillis is the only effect.
        countDownTimer = new CountDownTimer(delayMillis, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Cleared before posting, so a later onResume cannot start the countdown again and
                // send a second report.
                countDownTimer = null;
                // Any exception from showing the dialog or starting the task is swallowed, and the
                // view is then never reported.
                try {
                    loadingDialog.show();
                    new ViewCountTask().execute();
                } catch (Exception e) {
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_view_fragment, container, false);
        bottomLinearLayout = (LinearLayout) v.findViewById(R.id.linearlayout);
        topLinearLayout = (LinearLayout) v.findViewById(R.id.toplinearlayout);
        context = getActivity();
        client = new NetworkHelper(getActivity());
        prefs = new AppPrefs(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "EraserDust.ttf");
        statementView = (TextView) v.findViewById(R.id.viewstatement);
        statementView.setTypeface(font);
        userId = prefs.getUserId();
        String userName = prefs.getName();
        userHash = prefs.hash(userId + userName);
        // Integer.parseInt throws NumberFormatException if the stored banner ad id is not a plain
        // integer, which aborts view creation.
        adId = Integer.parseInt(prefs.getBannerAdId());
        viewArgs = getArguments();
        // The argument is in seconds, so 15 becomes 15000 ms for the countdown.
        if (viewArgs != null && viewArgs.containsKey("View_second")) {
            delayMillis = viewArgs.getInt("View_second");
            delayMillis = delayMillis * 1000;
        }
        // Both ad views must exist before listeners are attached to them below.
        addBottomAd();
        addTopAd();

        topAdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }


            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // If neither banner ever loads, the countdown never starts and no view is
                // reported.
                if (!timerStarted) {
                    timerStarted = true;
                    startTimer();
                }
            }
        });
        bottomAdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }


            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!timerStarted) {
                    timerStarted = true;
                    startTimer();
                }
            }
        });
        return v;

    }


    /**
     * Builds a standard banner with the ad unit code from prefs, registers the emulator as a test
     * device, starts loading, and adds it to the top container.
     */
    public void addTopAd() {
        topAdView = new AdView(getActivity());
        topAdView.setAdSize(AdSize.BANNER);
        topAdView.setAdUnitId(prefs.getBannerAdCode());
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        topAdView.loadAd(builder.build());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topLinearLayout.addView(topAdView, params);
    }


    /**
     * Same construction as addTopAd, but the banner goes into the bottom container.
     */
    public void addBottomAd() {
        bottomAdView = new AdView(getActivity());
        bottomAdView.setAdSize(AdSize.BANNER);
        bottomAdView.setAdUnitId(prefs.getBannerAdCode());
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        bottomAdView.loadAd(builder.build());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLinearLayout.addView(bottomAdView, params);

    }


    /**
     * The dialog cannot be dismissed by a back press or an outside touch, so its OK button is the
     * only way out, and that button also leaves this screen. Any exception while building or
     * showing it is swallowed, leaving no dialog.
     */
    public void showCustomDialog() {
        try {

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.customdialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            final Button button = (Button) dialog.findViewById(R.id.okbutton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * Runs the single view report started from the timer's onFinish, with the loading dialog
     * already showing.
     */
    public class ViewCountTask extends AsyncTask<Void, Void, Void> {

        String response = "";

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Fills the install query template with the user id, the fixed values 0 and 1, the
            // banner ad id, two empty strings and the user hash.
            response = client.post(SecureKeys.loadKey() + ApiConstants.operationPage, String.format(ApiConstants.installQuery, userId, 0, adId, 1, "", "", userHash));
            return null;
        }

        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            loadingDialog.dismiss();
            // On a null or empty response only the loading dialog is dismissed: nothing is stored
            // and no dialog appears.
            if (response != null && !response.equalsIgnoreCase("")) {
                try {
                    // Malformed JSON or a missing key is swallowed, but the result dialog below is
                    // still shown because the visibility check sits after the try.
                    final JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                        // Stores the server's total_cnt string in prefs.
                        prefs.setSuccessView(jsonObject.getString("total_cnt"));
                    } else {
                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                }
                if (visible) {
                    showCustomDialog();
                }


            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // CountDownTimer.start counts the full delay again from now, so a 30 s wait paused at 20 s
        // needs another full 30 s after resuming.
        if (timerStarted && countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        try {
            if (timerStarted && countDownTimer != null) {
                // Only stops the pending countdown; a report already posting is not stopped.
                countDownTimer.cancel();
            }
        } catch (Exception e) {
        }
    }
}
