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

/** The click task: after a banner is clicked and click_second seconds pass, reports the click. */
public class ClickFragment extends Fragment {

    CountDownTimer countDownTimer;
    private int delayMillis = 0;
    private LinearLayout topLinearLayout;
    private LinearLayout bottomLinearLayout;
    private NetworkHelper client;
    private AppPrefs prefs;
    private LoadingDialog loadingDialog;
    private String userId = "";
    private String userHash = "";
    private int adId;
    private boolean timerStarted = false;
    private Context context;

    private void startTimer() {
        countDownTimer = new CountDownTimer(delayMillis, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                loadingDialog.show();
                new ClickCountTask().execute();
            }
        };
        countDownTimer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_click_fragment, container, false);
        bottomLinearLayout = (LinearLayout) v.findViewById(R.id.linearlayout);
        topLinearLayout = (LinearLayout) v.findViewById(R.id.toplinearlayout);
        context = getActivity();
        client = new NetworkHelper(getActivity());
        prefs = new AppPrefs(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        TextView statementView = (TextView) v.findViewById(R.id.clickstatement);
        statementView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "EraserDust.ttf"));
        userId = prefs.getUserId();
        userHash = prefs.hash(userId + prefs.getName());
        adId = Integer.parseInt(prefs.getBannerAdId());
        Bundle args = getArguments();
        if (args != null && args.containsKey("click_second")) {
            delayMillis = args.getInt("click_second") * 1000;
        }
        AdListener listener = new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (!timerStarted) {
                    timerStarted = true;
                    startTimer();
                }
            }
        };
        addAd(topLinearLayout, listener);
        addAd(bottomLinearLayout, listener);
        return v;
    }

    private void addAd(LinearLayout layout, AdListener listener) {
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(prefs.getBannerAdCode());
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adView.loadAd(builder.build());
        adView.setAdListener(listener);
        layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void showCustomDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Button button = (Button) dialog.findViewById(R.id.okbutton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public class ClickCountTask extends AsyncTask<Void, Void, Void> {

        String response = "";

        @Override
        protected Void doInBackground(Void... params) {
            response = client.post(SecureKeys.loadKey() + ApiConstants.operationPage, String.format(ApiConstants.installQuery, userId, 2, adId, 1, "", "", userHash));
            return null;
        }

        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            loadingDialog.dismiss();
            if (response != null && !response.equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Success").equalsIgnoreCase("True")) {
                        prefs.setSuccessClick(jsonObject.getString("total_cnt"));
                    } else {
                        Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }
                showCustomDialog();
            }
        }
    }
}
