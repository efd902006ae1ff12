/*
 * Shows the user's task quotas (limits and completed counts for views, installs and clicks)
 * alongside banner ads and an optional interstitial. On the first resume after the view is built,
 * FetchTaskDataTask stores the server's figures in prefs and displays them. The next button either
 * calls navigateByProgress directly, or shows the interstitial. When the interstitial closes,
 * onAdClosed sets refreshNeeded so that onResume calls navigateByProgress. navigateByProgress
 * reads the stored counts back from prefs and swaps in a ClickFragment, InstallFragment or
 * ViewFragment on the back stack. The static flags firstLoad and refreshNeeded carry that hand-off
 * between the ad listener and onResume.
 */
package photo.grid.editor.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import photo.grid.editor.R;
import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.LoadingDialog;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.SecureKeys;

public class TaskFragment extends Fragment {
	private Context appContext;
	private String viewTaskId, installTaskId, userId, userHash;
	/**
	 * Totals are the limits and the Done values are the completed counts. completedTotal is the
	 * sum of the Done values, matched against the code lists.
	 */
	private int viewTotal, installTotal, clickTotal, viewDone, installDone, clickDone, completedTotal = 0;
	private InterstitialAd interstitialAd;
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private LoadingDialog loadingDialog;
	private NetworkHelper connection;
	private AppPrefs prefs;
	/**
	 * Static and public, so every instance shares them. firstLoad asks onResume to fetch data, and
	 * refreshNeeded asks it to navigate.
	 */
	public static Boolean firstLoad=true,refreshNeeded=false;
	private TextView viewTaskText,viewCompleteText,downloadTaskText,downloadCompleteText,clickTaskText,clickCompleteText;
	private TextView viewTotalText,clickTotalText,installTotalText;
	private TextView viewCompletedText,clickCompletedText,installCompletedText;
	private String clickCodeList,installCodeList;
	/**
	 * Split forms of two comma-separated lists: the completed-total values at which a click task
	 * or an install task takes priority.
	 */
	private String[] clickCodeArray,installCodeArray,clickCodes,installCodes;
	private LinearLayout bottomLayout,topLayout;
	private boolean interstitialFailed=false;
    private Button nextButton;


	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_task_fragment, container, false);
		connection = new NetworkHelper(getActivity());
		prefs=new AppPrefs(getActivity());
		loadingDialog = new LoadingDialog(getActivity());
		appContext=getActivity();
		fragmentManager=getActivity().getSupportFragmentManager();
		Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"EraserDust.ttf");
		topLayout=(LinearLayout) rootView.findViewById(R.id.toplinearlayout);
		bottomLayout=(LinearLayout) rootView.findViewById(R.id.linearlayout);
		viewTaskText=(TextView)rootView.findViewById(R.id.viewtask);
		viewCompleteText=(TextView)rootView.findViewById(R.id.complete_view);
		downloadTaskText=(TextView)rootView.findViewById(R.id.downloadtask);
		downloadCompleteText=(TextView)rootView.findViewById(R.id.complete_download);
		clickTaskText=(TextView)rootView.findViewById(R.id.clicktask);
		clickCompleteText=(TextView)rootView.findViewById(R.id.complete_click);
		viewTotalText=(TextView)rootView.findViewById(R.id.vt);
		clickTotalText=(TextView)rootView.findViewById(R.id.ct);
		installTotalText=(TextView)rootView.findViewById(R.id.dt);
		viewCompletedText=(TextView)rootView.findViewById(R.id.cv);
		clickCompletedText=(TextView)rootView.findViewById(R.id.cc);
		installCompletedText=(TextView)rootView.findViewById(R.id.cd);
		viewTaskText.setTypeface(type);
		viewCompleteText.setTypeface(type);
		downloadTaskText.setTypeface(type);
		downloadCompleteText.setTypeface(type);
		clickTaskText.setTypeface(type);
		clickCompleteText.setTypeface(type);
		viewTotalText.setTypeface(type);
		clickTotalText.setTypeface(type);
		installTotalText.setTypeface(type);
		viewCompletedText.setTypeface(type);
		clickCompletedText.setTypeface(type);
		installCompletedText.setTypeface(type);
        nextButton=(Button)rootView.findViewById(R.id.gonext);
		// These two values are sent as the first two arguments of adsClickQuery.
		viewTaskId=prefs.getBannerAdId();
		installTaskId=prefs.getBannerAdTypeId();
        userId =prefs.getUserId();
		userHash=prefs.hash(userId+prefs.getName());

		loadBottomAd();
		loadTopAd();
		// Each new view clears any pending navigation and arms firstLoad, so the resume that
		// follows refetches the quotas. This also happens when the fragment returns from the back
		// stack and rebuilds its view.
		refreshNeeded=false;


		firstLoad=true;

		// An interstitial is built only when the type id is "0" and an ad code exists; otherwise
		// interstitialAd stays null.
		if(prefs.getInterstitialAdTypeId().equalsIgnoreCase("0")) {
			if (!prefs.getInterstitialAdCode().equalsIgnoreCase("")) {
				try {
					interstitialAd = createInterstitialAd();
					loadAdRequest();
				} catch (Exception ex) {
				}
			}
		}

        nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (connection.isNetworkAvailable()) {
					// On this path, navigation happens either right away inside showInterstitialAd
					// or later, after the ad closes, through refreshNeeded.
					if(prefs.getInterstitialAdTypeId().equalsIgnoreCase("0")) {
							showInterstitialAd();
					}else{
						navigateByProgress();
					}
				} else {
					Toast.makeText(appContext, "Network is not available..!", Toast.LENGTH_LONG).show();
				}
			}
		});
		clickCodeList=prefs.getViewClicks();
		installCodeList=prefs.getViewCount();

		// For example, "3,7" becomes {"3","7"}. An empty setting becomes {""}, which never equals
		// the string form of a number, so no code-driven task is forced.
		clickCodeArray=clickCodeList.split(",");
		clickCodes=clickCodeArray;
        installCodeArray=installCodeList.split(",");
        installCodes=installCodeArray;
		

		return rootView;
	}

	//load top banner ads
	public void loadTopAd() {
		AdView adView = new AdView(appContext);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(prefs.getBannerAdCode());
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topLayout.addView(adView,params);
	}

	//load bottom banner ads
	public void loadBottomAd() {
		final AdView adView = new AdView(appContext);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(prefs.getBannerAdCode());
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLayout.addView(adView,params);
	}

	//load totals and completed numbers to corresponding views
	private void loadTaskData() {
		try
		{
			// The dialog is shown before the network check, then dismissed either here when
			// offline or in onPostExecute.
			loadingDialog.show();
			if (connection.isNetworkAvailable())
			{
				new FetchTaskDataTask().execute();
			} else {
				loadingDialog.dismiss();
			}
		} catch (Exception ex) {
		}
	}

	//fetch task details from server side
	public class FetchTaskDataTask extends AsyncTask<Void, Void, Void> {
		String responseBody;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The arguments fill adsClickQuery in this order: view task id, install task id, user
			// id and hash.
			responseBody  = connection.post(SecureKeys.loadKey()+ ApiConstants.adsLimitPage, String.format(ApiConstants.adsClickQuery,
                 viewTaskId,installTaskId,userId,userHash));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// A null or empty response leaves the stored values and the displayed texts unchanged.
			if (responseBody!=null && (!responseBody.equalsIgnoreCase(""))) {
				try {
					JSONObject object = new JSONObject(responseBody);
					if (object.getString("Success").equalsIgnoreCase("True")) {
						// Everything is stored as text. navigateByProgress later runs
						// Integer.parseInt on the limits, the success counts and the seconds, so
						// these fields must be integer strings.
						prefs.setViewSecond(object.getString("view_second"));
						prefs.setInstallSecond(object.getString("install_second"));
						prefs.setClickSecond(object.getString("click_second"));
						prefs.setViewLimit(object.getString("view_limit"));
						prefs.setInstallLimit(object.getString("install_limit"));
						prefs.setClickLimit(object.getString("click_limit"));
						prefs.setSuccessView(object.getString("success_view"));
						prefs.setSuccessInstall(object.getString("success_install"));
						prefs.setSuccessClick(object.getString("success_click"));
						viewTaskText.setText(prefs.getViewLimit());
						viewCompleteText.setText(prefs.getSuccessView());
						downloadTaskText.setText(prefs.getInstallLimit());
						downloadCompleteText.setText(prefs.getSuccessInstall());
						clickTaskText.setText(prefs.getClickLimit());
						clickCompleteText.setText(prefs.getSuccessClick());
					} else {
						Toast.makeText(appContext, object.getString("Msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	//navigating fragments based on task progress completion
	public void navigateByProgress()
	{
		viewTotal= Integer.parseInt(prefs.getViewLimit());
		installTotal = Integer.parseInt(prefs.getInstallLimit());
		clickTotal = Integer.parseInt(prefs.getClickLimit());
		viewDone = Integer.parseInt(prefs.getSuccessView());
		installDone = Integer.parseInt(prefs.getSuccessInstall());
		clickDone = Integer.parseInt(prefs.getSuccessClick());
		// Example: viewDone 2, installDone 1 and clickDone 0 give 3. The click list is checked for
		// "3", then the install list.
		completedTotal = viewDone + installDone + clickDone;

		// With every count at its limit, only a toast appears and nothing is navigated.
		if ((viewTotal == viewDone) && (installTotal == installDone) && (clickTotal == clickDone)) {
			Toast.makeText(appContext, "your task has been completed..!", Toast.LENGTH_LONG).show();
		}
		else {
				// Order of choice: a click-code match with clicks left, then an install-code match
				// with installs left, then views left, then clicks, then installs. Example: limits
				// view 5, install 2, click 2 and done 5, 0, 1 give 6. If neither list holds "6"
				// and views are finished, clicks 1 != 2 opens ClickFragment.
				if ((Arrays.asList(clickCodes).contains(String.valueOf(completedTotal))) && (clickTotal > clickDone)) {
					Bundle bundle = new Bundle();
					// Argument keys are case-sensitive and differ per fragment ("click_second",
					// "install_second", "View_second"), so the receiving fragment must read
					// exactly these keys.
					bundle.putInt("click_second", Integer.parseInt(prefs.getClickSecond()));//second
					currentFragment = new ClickFragment();
					currentFragment.setArguments(bundle);
					fragmentTransaction = fragmentManager.beginTransaction();
					// Each branch uses the same tag and back-stack name. A popBackStack from the
					// new fragment, such as InstallFragment's OK button, returns here.
					fragmentTransaction.replace(R.id.sentenceframe, currentFragment, "HomeFragment").addToBackStack("HomeFragment").commit();
				} else if ((Arrays.asList(installCodes).contains(String.valueOf(completedTotal))) && (installTotal > installDone)) {
						Bundle bundle = new Bundle();
						bundle.putInt("install_second", Integer.parseInt(prefs.getInstallSecond()));//second
						currentFragment = new InstallFragment();
						currentFragment.setArguments(bundle);
						fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.sentenceframe,currentFragment, "HomeFragment").addToBackStack("HomeFragment").commit();
					}else if (viewTotal>viewDone) {
						Bundle bundle = new Bundle();
						bundle.putInt("View_second", Integer.parseInt(prefs.getViewSecond()));//second
						currentFragment = new ViewFragment();
						currentFragment.setArguments(bundle);
						fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.sentenceframe, currentFragment, "HomeFragment").addToBackStack("HomeFragment").commit();
				}else if (clickTotal!=clickDone) {
						Bundle bundle = new Bundle();
						bundle.putInt("click_second", Integer.parseInt(prefs.getClickSecond()));//second
						currentFragment = new ClickFragment();
						currentFragment.setArguments(bundle);
						fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.sentenceframe, currentFragment, "HomeFragment").addToBackStack("HomeFragment").commit();
				}else if (installTotal!=installDone) {
						Bundle bundle = new Bundle();
						bundle.putInt("install_second", Integer.parseInt(prefs.getInstallSecond()));//second
						currentFragment = new InstallFragment();
						currentFragment.setArguments(bundle);
						fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.sentenceframe, currentFragment, "HomeFragment").addToBackStack("HomeFragment").commit();
					}else if (viewTotal!=viewDone) {
						Bundle bundle = new Bundle();
						bundle.putInt("View_second", Integer.parseInt(prefs.getViewSecond()));//second
						currentFragment = new ViewFragment();
						currentFragment.setArguments(bundle);
						fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.sentenceframe,currentFragment, "HomeFragment").addToBackStack("HomeFragment").commit();
					}
				}
	}

    @Override
    public void onResume() {
        super.onResume();
        // onAdClosed also clears firstLoad, so coming back from an interstitial does not refetch
        // the quotas.
        if (firstLoad)
        {
            loadTaskData();
            firstLoad=false;
        }
		if (refreshNeeded) {
			// Cleared before navigating so a later resume does not navigate a second time.
			refreshNeeded = false;
			navigateByProgress();
		}

    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(prefs.getInterstitialAdCode()); // interstitial id
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialFailed=false;
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
						// Remembers the last load failure so that showInterstitialAd knows to
						// rebuild and request again.
						interstitialFailed=true;
            }
            @Override
            public void onAdClosed() {
                firstLoad = false;
                // After a close, a new interstitial object is created and loaded so the next press
                // has one to show. refreshNeeded then lets onResume continue to the next task.
                initInterstitial();
                refreshNeeded=true;
            }
        });
        return interstitialAd;
    }

    private void showInterstitialAd() {
		// An empty interstitial code means no interstitial at all, so the press navigates straight
		// away.
		boolean adRemove=prefs.getInterstitialAdCode().equalsIgnoreCase("");
			try {
				if (!adRemove) {
					if (interstitialAd != null && interstitialAd.isLoaded()){
						interstitialAd.show();
					} else {
						// After a failed load, a new request is started for the next press. The
						// user is not kept waiting: navigation happens now.
						if(interstitialFailed){
							initInterstitial();
						}
						navigateByProgress();
					}
				} else {
					navigateByProgress();
				}
			}catch (Exception ex)
			{
			}
    }

    private void loadAdRequest() {
        if (!prefs.getInterstitialAdCode().equalsIgnoreCase("")) {
            try {
                // Skips the request while one is already in flight or an ad is already loaded,
                // avoiding duplicate loads.
                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            } catch (Exception ex) {
            }
        }
    }

    private void initInterstitial() {
        if (!prefs.getInterstitialAdCode().equalsIgnoreCase("")) {
            try {
                // Replaces the old object rather than reloading it, so the old listener and ad are
                // no longer referenced here.
                interstitialAd = createInterstitialAd();
                loadAdRequest();
            } catch (Exception ex) {
            }
        }
    }
}
