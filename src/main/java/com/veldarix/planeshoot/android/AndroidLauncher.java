/*
 * Starts the game on Android in a full-screen window, with a banner ad at the top of a
 * RelativeLayout and the libGDX game view below it. The ad view gets a fixed id so the game view's
 * BELOW rule can refer to it. The ad is requested only after the layout has been set as the
 * content view.
 */
package com.veldarix.planeshoot.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.veldarix.planeshoot.PlaneShootStarter;

public class AndroidLauncher extends AndroidApplication {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// The window feature and flags are set before any view is built, because
		// requestWindowFeature has to run before setContentView.
		super.onCreate(savedInstanceState);

		// Hide the title and status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Set the screen size to full screen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		AdView admobView = new AdView(this);
		admobView.setAdSize(AdSize.SMART_BANNER);

		admobView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// The id serves only as the anchor for the game view's BELOW rule.
		admobView.setId(12345);

		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		admobView.setLayoutParams(adParams);

		View gameView = initializeForView(new PlaneShootStarter());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pinned to the bottom and placed under the banner, the game view fills the height left
		// below the ad.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.BELOW, admobView.getId());
		gameView.setLayoutParams(params);

		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		// Children added later are drawn on top, so the banner is added after the game view.
		layout.addView(gameView);
		layout.addView(admobView);

		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();

		admobView.loadAd(adRequest);
	}
}
