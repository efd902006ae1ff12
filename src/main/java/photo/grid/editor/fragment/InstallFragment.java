/*
 * Shows a screen with two banner ads and reports one app install to the server. When either banner
 * sends the user out of the app, registerReceivers starts two listeners: a PackageReceiver for
 * system package-added broadcasts, and installReceiver for the local action "Package_added". The
 * first local broadcast that arrives while the network is available stores its "pName" extra and
 * starts InstallTask. InstallTask posts the report, shows a toast and the result dialog, then
 * unregisters both listeners. onCreateView must run before anything else, because it fills prefs,
 * appContext and the ad layouts that the later methods use.
 */
package photo.grid.editor.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.PackageReceiver;
import photo.grid.editor.common.SecureKeys;

public class InstallFragment extends Fragment {

	private PackageReceiver packageReceiver;
	private NetworkHelper connection;
	private AppPrefs prefs;
	private LinearLayout bottomLayout,topLayout;
	private AdView topAd, bottomAd;
	private Context appContext;
	/**
	 * Stays 0 until installReceiver fires, then becomes 1, and is sent as the status field of the
	 * install query.
	 */
	private int installStatus=0;
	private String userId,userName,adId,userHash,packageName;
	/**
	 * Gates the report to one run: it is cleared just before InstallTask starts, so later
	 * broadcasts are ignored.
	 */
	private boolean receiverActive=true;
	private boolean adShown = false;
	private TextView statusText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_install_fragment, container, false);
		connection = new NetworkHelper(getActivity());
		prefs=new AppPrefs(getActivity());
		bottomLayout=(LinearLayout)rootView.findViewById(R.id.linearlayout);
		topLayout=(LinearLayout)rootView.findViewById(R.id.toplinearlayout);
		Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"EraserDust.ttf");
		statusText=(TextView)rootView.findViewById(R.id.installstatement);
		statusText.setTypeface(type);
		appContext=getActivity();
		userId = prefs.getUserId();
		userName= prefs.getName();
		adId=prefs.getBannerAdId();
		// Hash of the user id joined with the name, sent as the last argument of the install
		// query.
		userHash=prefs.hash(userId+userName);
			// Both loaders must run before the setAdListener calls below, because they create
			// topAd and bottomAd; with the order reversed those fields would still be null.
			loadBottomAd();
			loadTopAd();

			topAd.setAdListener(new AdListener () {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					// Install listening starts only once the user has left the app through an ad.
					// A second leave does nothing, because registerReceivers returns early when
					// packageReceiver is already set.
					registerReceivers();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
			});

			bottomAd.setAdListener(new AdListener () {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					registerReceivers();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
			});

		return rootView;
	}
	
	//load top banner ads
	public void loadTopAd() { 
		topAd = new AdView(getActivity()); 
		topAd.setAdSize(AdSize.BANNER); 
		topAd.setAdUnitId(prefs.getBannerAdCode()); 
		AdRequest.Builder builder = new AdRequest.Builder();
		// Emulators are marked as test devices so they receive test ads.
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		AdRequest adRequest = builder.build(); 
		topAd.loadAd(adRequest); 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topLayout.addView(topAd,params);
	} 

	//load bottom banner ads
	public void loadBottomAd() { 
		bottomAd= new AdView(getActivity()); 
		bottomAd.setAdSize(AdSize.BANNER); 
		bottomAd.setAdUnitId(prefs.getBannerAdCode()); 
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		AdRequest adRequest = builder.build(); 
		bottomAd.loadAd(adRequest); 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLayout.addView(bottomAd,params);
	}

	//receives the package name of an installed application and reports the install task
    BroadcastReceiver installReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			try {
			// If the network is down, receiverActive stays true so a later broadcast can still
			// report. installStatus and packageName are overwritten each time anyway.
			if (receiverActive) {
				installStatus = 1;
				packageName = intent.getStringExtra("pName");
				if (connection.isNetworkAvailable()) {
					// Cleared before execute so a broadcast arriving while the task runs cannot
					// start a second report.
					receiverActive = false;
					new InstallTask().execute();
				}
			}
		  }catch (Exception ex)
		  {
		  }
		 }
	};

	
	//register broadcast receiver for listening app installation
	public void registerReceivers() {
		 try 
		 { 
		 	// A non-null packageReceiver means the listeners are already registered. A null
		 	// installReceiver means InstallTask has already finished and cleared it, so the
		 	// listeners are never registered again after a report.
		 	if (packageReceiver != null || installReceiver == null) return;
		 	Log.i("registerRe","registerRe");
		 	LocalBroadcastManager.getInstance(appContext).registerReceiver(installReceiver,new IntentFilter("Package_added")); 
		 	packageReceiver = new PackageReceiver(); 
			IntentFilter packageFilter = new IntentFilter(); 
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED); 
			packageFilter.addAction(Intent.ACTION_PACKAGE_INSTALL); 
			// Package broadcasts carry a "package:" data URI, so without this scheme the filter
			// would match none of them.
			packageFilter.addDataScheme("package"); 
			appContext.registerReceiver(packageReceiver,packageFilter);
		 	} 
		 catch (Exception e) 
		 { 
		 } 
	}

	//show result dialog; its OK button returns to the previous screen
	public void showResultDialog()
	{
		try {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.customdialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The dialog cannot be cancelled, so the OK button is the only way out.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			Button button = (Button) dialog.findViewById(R.id.okbutton);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Pops the back-stack entry that brought this fragment in, returning to the
					// screen underneath.
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			dialog.show();
		}catch(Exception ex){
		}
	}

	public class InstallTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Starts as an empty string; onPostExecute treats both null and empty as "no response".
		 */
		String responseBody="";
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The arguments fill installQuery's placeholders in this order: user id, the literal
			// 1, adId, installStatus, package name, an empty string and the hash.
			responseBody  = connection.post(SecureKeys.loadKey()+ ApiConstants.operationPage, String.format(ApiConstants.installQuery,
                userId, 1, adId, installStatus, packageName, "", userHash));
			return null;
		}

		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if (responseBody!=null && (!responseBody.equalsIgnoreCase(""))) {
				try {
					JSONObject object = new JSONObject(responseBody);
					// "True" is matched in any case; any other value shows the server's "Msg". A
					// JSONException skips the toast but still reaches showResultDialog.
					if (object.getString("Success").equalsIgnoreCase("True")) {
						Toast.makeText(appContext,"Done..!", Toast.LENGTH_LONG).show();
					} else
					{
						Toast.makeText(appContext,object.getString("Msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
				}
				showResultDialog();
			}

			//unregister broadcast receivers
			try {
				// Setting the field to null makes registerReceivers refuse any further
				// registration, so this fragment reports at most once.
				if (installReceiver != null) {
					LocalBroadcastManager.getInstance(appContext).unregisterReceiver(installReceiver);
					installReceiver = null;
				}
				if(packageReceiver!=null){
					// appContext holds this same activity, so this unregisters the receiver from
					// the context it was registered on.
					getActivity().unregisterReceiver(packageReceiver);
					packageReceiver=null;
				}
			}catch (Exception ex){
			}
		}
	}

	//unregister broadcast receivers left listening when the fragment goes
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			LocalBroadcastManager.getInstance(appContext).unregisterReceiver(installReceiver);
			if (packageReceiver != null) {
				appContext.unregisterReceiver(packageReceiver);
			}
		} catch (Exception ex) {
		}
	}
}
