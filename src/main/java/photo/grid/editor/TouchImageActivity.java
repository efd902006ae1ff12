/*
 * Shows one image file in a zoomable TouchImageView, with banner ads above and below it and a
 * share button. onCreate reads the file path ("imguri") and a position ("imgpos") from the
 * launching intent and decodes the file into a bitmap. It adds both ad views only when the network
 * is available at creation. The share button sends the same file through a system chooser.
 */
package photo.grid.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import photo.grid.editor.common.AdPrefs;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.ImageFileLister;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.TouchImageView;

public class TouchImageActivity extends AppCompatActivity{

	private LinearLayout adLayout;
	private LinearLayout topAdLayout;
	private ImageView shareButton;
	private TouchImageView touchImage;
	private String imagePath="";

	private NetworkHelper requester;
	private AdPrefs helper;
	private AppPrefs settings;
	private Bitmap bitmap;
	private ArrayList<String> imagePaths=new ArrayList<String>();
	private ImageFileLister imageScanner;
	private int imagePosition;

	/**
	 * Builds a banner AdView using the banner code saved by the splash screen's config fetch,
	 * registers the emulator as a test device and appends the view to the bottom layout.
	 */
	public void addBottomAd() {
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(settings.getBannerAdCode());
		AdRequest.Builder requestBuilder = new AdRequest.Builder();
		requestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		AdRequest adRequest = requestBuilder.build();
		adView.loadAd(adRequest);
		android.widget.LinearLayout.LayoutParams params = new  android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		adLayout.addView(adView, params);
	}

	/**
	 * Same as addBottomAd, but adds the view to the top layout using the same ad unit.
	 */
	public void addTopAd() {
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(settings.getBannerAdCode());
		AdRequest.Builder requestBuilder = new AdRequest.Builder();
		requestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		AdRequest adRequest = requestBuilder.build();
		adView.loadAd(adRequest);
		android.widget.LinearLayout.LayoutParams params = new  android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		topAdLayout.addView(adView, params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_touch_image);
		adLayout = (LinearLayout) findViewById(R.id.linear);
		topAdLayout = (LinearLayout) findViewById(R.id.toplinear);
		shareButton = (ImageView) findViewById(R.id.share);
		touchImage = (TouchImageView) findViewById(R.id.touchimage);
		requester =new NetworkHelper(this);
		helper=new AdPrefs(this);
		settings=new AppPrefs(this);
		imageScanner =new ImageFileLister(this);
		imagePaths=imageScanner.listImageFiles();
		// Checked only once here, so ads are never added if the network comes up later.
		if(requester.isNetworkAvailable()){
			addBottomAd();
			addTopAd();
		}
		Intent intent=getIntent();
		imagePosition=intent.getIntExtra("imgpos", 0);
		imagePath=intent.getStringExtra("imguri");
		// decodeFile is called without options, so the image is decoded at full size.
		bitmap = BitmapFactory.decodeFile(imagePath);
		touchImage.setImageBitmap(bitmap);
		shareButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{ 
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("image/*");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Subject Here");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,"Here is the share content body");
				File file = new File(imagePath);
				Uri uri = Uri.fromFile(file);
				sharingIntent.putExtra(Intent.EXTRA_STREAM,uri);
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
		});
	}	
}
