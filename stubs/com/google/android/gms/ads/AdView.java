package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner: no ad network, a plain solid banner of its size. loadAd reports
 * onAdLoaded on the main thread afterwards; a click reports onAdOpened and onAdLeftApplication.
 */
public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;
    private AdListener listener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 193, 7));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
    }
}
