/*
 * Title activity that acts as the app's launch and hub screen. On create it registers itself as
 * App.it.mainAct, builds the billing manager and scales its layout once before the first draw. On
 * start it starts FairBid and requests interstitials for four placements, and a shared listener
 * tracks each one's readiness in App.it.adAvailableMap. On resume it either reopens the screen
 * recorded in App.it.ActiveScreen and finishes, or schedules a two-second switch to ScreenPack,
 * and it re-queries purchases when billing reports OK. Purchase updates arrive through the inner
 * listener, which records owned products in App.it.mOwnedSkus, passes each new one to the current
 * App.it.StoreScreen, and treats the first non-empty update after creation as a restore.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fyber.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScreenTitle extends Activity {
	/**
	 * Set after the first pre-draw pass has scaled the layout, so later passes draw normally
	 * instead of scaling again.
	 */
	private boolean scaled;
	/**
	 * True from createBillingManager until the first non-empty purchase update, which is then
	 * handled as a restore of earlier purchases.
	 */
	private boolean mRestoring = false;
	private UpdateListener mUpdateListener;
	private View container;
	/**
	 * Makes onResume post the delayed ScreenPack switch and the view teardown only once per
	 * activity instance, even if it resumes again.
	 */
	private boolean packSwitchScheduled = false;

	@Override
	public void onStart() {
		super.onStart();
		App.log("Title - onStart.");

		FairBid.start("YOUR_FAIRBID_APP_ID", this);
		requestAds();
	}

	/**
	 * The availability map is replaced before the listener is set and requests are made, so a true
	 * flag from an earlier start never carries over.
	 */
	public void requestAds() {
		App.it.adAvailableMap = new HashMap<String, Boolean>();
		setFyberListener();

		requestAd(Consts.PlacementBonusToday);
		requestAd(Consts.PlacementDailyToday);
		requestAd(Consts.PlacementDailyMinus1);
		requestAd(Consts.PlacementDailyMinus2);
	}

	private void requestAd(String pID) {
		App.log("FairBid requestAd : " + pID);
		// Marked unavailable up front so a lookup made before the SDK answers reads false rather
		// than null.
		App.it.adAvailableMap.put(pID, false);
		Interstitial.request(pID);
	}

	/**
	 * One listener serves all placements. Only onAvailable sets a flag to true, while a request
	 * start, an unavailable result or a failed show resets it to false, so a true entry means an
	 * ad is ready to show now.
	 */
	private void setFyberListener() {

		Interstitial.setInterstitialListener(new InterstitialListener() {
			@Override public void onShow(String placementId, ImpressionData impressionData) {
				App.log("FairBid onShow : " + placementId);
			}
			@Override public void onClick(String placementId) {
				App.log("FairBid onClick : " + placementId);
			}
			@Override public void onHide(String placementId) {
				App.log("FairBid onHide : " + placementId);
			}
			@Override public void onShowFailure(String placementId, ImpressionData impressionData) {
                App.log("FairBid onShowFailure : " + placementId);
				App.it.adAvailableMap.put(placementId, false);
			}
			@Override public void onAvailable(String placementId) {
				App.log("FairBid onAvailable : " + placementId);
				App.it.adAvailableMap.put(placementId, true);
			}
			@Override public void onUnavailable(String placementId) {
				App.log("FairBid onUnavailable : " + placementId);
				App.it.adAvailableMap.put(placementId, false);
			}
			@Override public void onRequestStart(String placementId, String requestId) {
				App.log("FairBid onRequestStart : " + placementId + " (" + requestId + ")");
				App.it.adAvailableMap.put(placementId, false);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		App.log("Title - onPause.");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		App.log("Title - onDestroy");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.log("Title - onCreate");
		// Set before the billing manager is built, because createBillingManager passes
		// App.it.mainAct to it.
		App.it.mainAct = this;

		createBillingManager();

		// show memory
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		App.log("maxMemory:" + Long.toString(Runtime.getRuntime().maxMemory() / 1024 / 1024) + "  memoryClass:" + Integer.toString(activityManager.getMemoryClass()));

		setContentView(R.layout.layout_title); // Preview: layout=layout_title
		container = findViewById(R.id.container);
		// Scaling waits until the views are measured, and returning false cancels this first frame
		// so it is redrawn at the scaled size.
		container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (scaled)
					return true;
				// Forcing scaledDensity to 1 stops the system font-size setting from scaling sp
				// text on top of what Utils.scaleContents applies.
				App.it.getApplicationContext().getResources().getDisplayMetrics().scaledDensity = 1.0f;
				Utils.scaleContents(container.findViewById(R.id.contents), container.findViewById(R.id.container));
				scaled = true;
				return false;
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		App.log("Title - onStop.");
		// Preloading runs every time the screen stops, and any exception is swallowed so the stop
		// completes and wasPaused is still set.
		try {
			App.log("Title - onStop", "preload TM");
			App.it.downloadStuff(true);
		} catch (Exception e) { }

		App.it.wasPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		App.log("Title - onResume.");

		// A non-null ActiveScreen means the app was already on another screen, so that screen is
		// reopened and the title closes without showing.
		if (App.it.ActiveScreen != null) {
			App.log("Title - onResume - navigate");
			App.it.mWellDoneShown = false;
			navigate();
			finish();
		} else {
			if (!packSwitchScheduled) {
				App.log("Title - onResume - else");
				packSwitchScheduled = true;
				// The first resume posts two timers. After 2000 ms ScreenPack replaces the title,
				// and after 4000 ms the title's view tree is emptied and the container reference
				// is dropped.
				App.it.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						App.log("Title - onResume - postDelayed1");
						// Back on the title within the two seconds left the app.
						if (isFinishing()) return;
						Intent intent = new Intent(App.it.getApplicationContext(), ScreenPack.class);
						startActivity (intent);
						finish();
						overridePendingTransition(0, 0);
					}
				}, 2000);
				App.it.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						App.log("Title - onResume - postDelayed2");
						((ViewGroup)container).removeAllViews();
						container = null;
					}
				}, 4000);
			}

		}

		// Re-query in-app purchases.
		if (App.it.billingManager != null) {
			// Purchases are re-queried only when the billing client reports OK, and the results
			// come back through UpdateListener.onPurchasesUpdated.
			if (App.it.billingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
				App.it.billingManager.queryPurchases();
			}
		}
	}

	/**
	 * Maps the class of App.it.ActiveScreen to a new intent for that same screen class. The
	 * comparison is exact, so subclasses do not match, and start failures are logged rather than
	 * thrown.
	 */
	private void navigate() {
		Intent intent = null;

		App.log ("ScreenTitle navigate ActiveScreen = " + App.it.ActiveScreen.getClass().toString());

		if (App.it.ActiveScreen.getClass() == ScreenTesting.class)
			intent = new Intent(App.it.getApplicationContext(), ScreenTesting.class);
		else if (App.it.ActiveScreen.getClass() == ScreenAbout.class)
			intent = new Intent(App.it.getApplicationContext(), ScreenAbout.class);
		else if (App.it.ActiveScreen.getClass() == ScreenSettings.class)
			intent = new Intent(App.it.getApplicationContext(), ScreenSettings.class);
		else if (App.it.ActiveScreen.getClass() == ScreenGameboard.class)
			intent = new Intent(App.it.getApplicationContext(), ScreenGameboard.class);
		else if (App.it.ActiveScreen.getClass() == ScreenPack.class)
			intent = new Intent(App.it.getApplicationContext(), ScreenPack.class);
		else if (App.it.ActiveScreen.getClass() == ScreenPuzzle.class)
			intent = new Intent(App.it.getApplicationContext(), ScreenPuzzle.class);
		else if (App.it.ActiveScreen.getClass() == ScreenSSZZ.class)
			intent = new Intent(App.it.getApplicationContext(), ScreenSSZZ.class);
		else if (App.it.ActiveScreen.getClass() == ScreenSupportCode.class)
			intent = new Intent(App.it.getApplicationContext(), ScreenSupportCode.class);
		else if (App.it.ActiveScreen.getClass() == ScreenDailyPuzzleMenu.class)
			intent = new Intent(App.it.getApplicationContext(), ScreenDailyPuzzleMenu.class);

		try {
			startActivity (intent);
			overridePendingTransition(0, 0);
		} catch (Exception ex) {
			App.log ("ScreenTitle navigate exception = " + ex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		App.log("Title - onConfigurationChanged.");
		super.onConfigurationChanged(newConfig);
		// Portrait is requested again on every configuration change.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		App.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}

	@Override
	public void onBackPressed() {
		App.log("ScreenTitle onBackPressed");
		super.onBackPressed();
		// Clearing ActiveScreen makes a later resume of a new title instance take the ScreenPack
		// branch instead of navigating.
		App.it.ActiveScreen = null;
		finish();
		overridePendingTransition(0, 0);
	}
	public void createBillingManager() {
		// Create and initialize BillingManager which talks to BillingLibrary
		App.log("App - Create and initialize BillingManager.");
		mUpdateListener = new ScreenTitle.UpdateListener();
		// Marks the next non-empty purchase update as a restore.
		mRestoring = true;
		App.it.billingManager = new BillingManager(App.it.mainAct, mUpdateListener);
	}

	/**
	 * Shows the interstitial for a placement with this activity as host, and callers can check
	 * App.it.adAvailableMap first.
	 */
	public void showAd(String pAd) {
		App.log ("FairBid showAd : " + pAd);
		Interstitial.show(pAd, this);
	}

	private class UpdateListener implements BillingManager.BillingUpdatesListener {
		@Override
		public void onBillingClientSetupFinished() {}

		@Override
		public void onConsumeFinished(String token, @BillingClient.BillingResponseCode int result) {
			Log.d("MW", "Consumption finished. Purchase token: " + token + ", result: " + result);
		}

		@Override
		public void onPurchasesUpdated(List<Purchase> purchases, @BillingClient.BillingResponseCode int pError) {
			// Status codes sent to store screens: 1 for OK, -6 for already owned, -3 for user
			// cancelled, and -1 for any other response code.
			int status = -1;
			boolean playNboActive = false;

			// A null or empty list returns early, so mRestoring stays true until a non-empty
			// update arrives.
			if (purchases == null || purchases.isEmpty())
				return;

			if (pError == BillingClient.BillingResponseCode.OK)
				status = 1;
			else if (pError == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
				status = -6;
			else if (pError == BillingClient.BillingResponseCode.USER_CANCELED)
				status = -3;

			if (App.it.mOwnedSkus == null)
				App.it.mOwnedSkus = new ArrayList<String>();

			// if there is a Play NBO purchase, mark as such in prefs
			for ( Purchase purchase : purchases ) {
				// Purchases that are not in the PURCHASED state are skipped in both passes.
				if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
					continue;
				if (purchase.getProducts().contains("com.telnovel.monkeywrench.playnbo")) {
					App.log ("App Purchase - Play NBO IS active.");
					App.prefsEditor.putBoolean("PLAY_NBO_ACTIVE", true).commit();
					// Because the product is added here, the second pass finds it already owned
					// and does not forward it to the store screen.
					App.it.mOwnedSkus.add("com.telnovel.monkeywrench.playnbo");
					playNboActive = true;
					break;
				}
			}

			for ( Purchase purchase : purchases ) {
				if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
					continue;
				// Only the first product of each purchase is used as its SKU.
				String sku = purchase.getProducts().get(0);
				App.log("ScreenPack onPurchasesUpdated: purchase.sku = " + sku);
				// A product already in mOwnedSkus, for example from an earlier query, is skipped,
				// so it is never sent to the store screen again.
				if (!App.it.mOwnedSkus.contains(sku)) {
					App.log("ScreenPack onPurchasesUpdated: add to mOwnedSkus: " + sku);
					App.it.mOwnedSkus.add(sku);
					// Only the screen held in App.it.StoreScreen is notified. Some screens receive
					// only the status and others also get the SKU, and if none matches the product
					// is still recorded.
					if (App.it.StoreScreen instanceof ScreenPack)
						((ScreenPack) App.it.StoreScreen).processPurchase(status, sku);
					else if (App.it.StoreScreen instanceof ScreenDailyPuzzleMenu)
						((ScreenDailyPuzzleMenu) App.it.StoreScreen).processPurchase(status, sku);
					else if (App.it.StoreScreen instanceof ScreenTesting)
						((ScreenTesting) App.it.StoreScreen).processPurchase(status);
					else if (App.it.StoreScreen instanceof PopupWellDone)
						((PopupWellDone) App.it.StoreScreen).processPurchase(status);
					else if (App.it.StoreScreen instanceof PopupPurchaseHint)
						((PopupPurchaseHint) App.it.StoreScreen).processPurchase(status, sku);
					else if (App.it.StoreScreen instanceof PopupNoPuzzlesLeft)
						((PopupNoPuzzlesLeft) App.it.StoreScreen).processPurchase(status);
				}
			}

			// if this is a "restore"
			if (mRestoring) {
				mRestoring = false;

				// On a restore the preference is rewritten from this list, so it is set to false
				// when no Play NBO purchase is found.
				App.prefsEditor.putBoolean("PLAY_NBO_ACTIVE", playNboActive).commit();
				App.log("App Multi Purchase - Play NBO " + (playNboActive ? "IS" : "is NOT") + " active.");

				// enable funnel when purchases are restored and it is not already active
				if (App.it.mOwnedSkus.size() > 0) {
					// The funnel is switched on only when it is not already active.
					if (!App.prefs.getBoolean("funnelActive", false))
						Utils.setFunnel(true);
				}

				App.log("ScreenPack onPurchasesUpdate mRestoring: " + mRestoring + " owned skus # " + App.it.mOwnedSkus.size());

				// Only ScreenPack and ScreenDailyPuzzleMenu handle restores, and each receives the
				// full owned list.
				if (App.it.StoreScreen instanceof ScreenPack)
					((ScreenPack) App.it.StoreScreen).processRestore(App.it.mOwnedSkus);
				else if (App.it.StoreScreen instanceof ScreenDailyPuzzleMenu)
					((ScreenDailyPuzzleMenu) App.it.StoreScreen).processRestore(App.it.mOwnedSkus);
			}
		}
	}
}
