package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adsame.main.AdsameFullAd;
import com.adsame.main.AdsameManager;
import com.adsame.main.FullAdListener;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.manager.RouteManager;

/**
 * Splash screen that shows the logo, then a full-screen ad, and goes to the main screen once the
 * ad is dismissed or fails to load.
 */
public class SplashActivity extends BaseActivity implements FullAdListener{
    private ImageView ivLogo;
    private RelativeLayout layContent;
    private AdsameFullAd mFullAd;
    private boolean destroyed;
	
	static {
		AdsameManager.setPublishID("YOUR_PUBLISH_ID");
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is set, so this runs ahead of
    	// super.onCreate and setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        layContent = (RelativeLayout) findViewById(R.id.layContent);
        init();
    }

    private void init() {
    	ivLogo.setVisibility(View.VISIBLE);
    	layContent.setVisibility(View.GONE);
    	// The ad is created after a delay of 1000 ms, so the logo stays on screen at least that
    	// long.
    	ivLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// a splash destroyed within that second gets no ad
				if (destroyed) return;
				mFullAd = new AdsameFullAd(SplashActivity.this, "YOUR_AD_SPACE_ID");
		    	mFullAd.setFullAdListener(SplashActivity.this);
			}
		},1000);
    }

	@Override
	public void onShowFullAd() {
		
	}

	@Override
	public void onDismissFullAd() {
		// The main screen is opened when the ad is dismissed, and also when it fails to load.
		RouteManager.getInstance().toMain(this);
		finish();
	}

	@Override
	public boolean onClickFullAd(String url) {
		return false;
	}

	@Override
	public void onReadyFullAd(int width) {
		// The logo is swapped for the ad container before the ad is shown inside it.
		ivLogo.setVisibility(View.GONE);
		layContent.setVisibility(View.VISIBLE);
    	mFullAd.show(layContent);
	}

	@Override
	public void onFailedFullAd(int errorCode) {
		onDismissFullAd();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed, so it cannot leave the splash screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
		} else
			result =  super.onKeyDown(keyCode, event);

		return result;
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// the ad is only created after a delay, so it may not exist yet
		if (mFullAd != null) {
			mFullAd.release();
		}
		mFullAd = null;
		super.onDestroy();
	}
}
