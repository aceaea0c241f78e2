/*
 * A hidden test screen that lets a tester change app state directly instead of playing or buying.
 * onCreate scales every view from the display width, restores and validates a saved install date,
 * and wires buttons that unlock or reset packs and hints or open the FairBid test suite. onStart
 * then loads four checkboxes from preferences; each writes its preference and mirrors it into
 * fields on App.it. The Play NBO checkbox either starts a purchase, whose result arrives through
 * processPurchase, or consumes the related SKUs through clearProduct.
 */
package com.telnovel.monkeywrench;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fyber.FairBid;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ScreenTesting extends MWActivity {

	private static final String TAG = "ScreenTesting";

	private View rootView;
	
	/**
	 * Stays true until onStart has wired all checkboxes, so the Play NBO listener only stores its
	 * preference and does not purchase or clear products while the screen is loading.
	 */
	private boolean mLoading = true;
	/**
	 * Holds the SKU passed to purchaseProduct and is cleared again in processPurchase when the
	 * purchase succeeds.
	 */
	private String mSKU_To_Purchase = null;

	// //////////////////////////////////////////////////////////////////////////////////
	// //// Activity Events
	// //////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test);
		
		rootView = findViewById(R.id.container);
		// Sizes are laid out for a 1536 px wide display and scaled linearly, e.g. a 768 px display
		// gives 0.5, so the 140 px back button becomes 70 px and 52 px text becomes 26 px.
		float scale = (float) Utils.getDisplayWidth() / 1536;
		App.log("Scale = " + scale);
		
		// Back Button
		ImageButton BackBtn = (ImageButton) rootView.findViewById(R.id.testBackBtn);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) BackBtn.getLayoutParams();
		lp.height = lp.width = (int) (140.0f * scale);
		BackBtn.setLayoutParams(lp);
		
		BackBtn.setSoundEffectsEnabled(false);
		BackBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				App.it.mSoundManager.playTap();
				finish();
			}
		});
		
		// These labels all share the 52 px base text size and the regular typeface set in the loop
		// below.
		TextView[] tvArray = new TextView[] {
				(TextView) rootView.findViewById(R.id.solveAllButLastTV),
				(TextView) rootView.findViewById(R.id.showTextCaseTV),
				(TextView) rootView.findViewById(R.id.blizzardTestingTV),
				(TextView) rootView.findViewById(R.id.installDateTV),
				(TextView) rootView.findViewById(R.id.playNBOTestingTV),
		};
		for (TextView tv : tvArray) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52.0f * scale);
			tv.setTypeface(App.typefaceHarmoniaReg);
			tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);	
		}
		
		// Title Bar
		TextView tvTitle = (TextView) rootView.findViewById(R.id.titleTV);
		// The title is three times the label size, e.g. 156 px at scale 1.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.0f * (52.0f * scale));
		tvTitle.setTypeface(App.typefaceHarmoniaBold);
		tvTitle.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		
		// Install Date
		final EditText installDate = (EditText) findViewById(R.id.installDateET);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) installDate.getLayoutParams();
		lp2.width = (int)(scale * 350.0f);
		installDate.setLayoutParams(lp2);
		installDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52.0f * scale);
		installDate.setTypeface(App.typefaceHarmoniaReg);
		installDate.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		// Shows the stored install date, or an empty field if none was saved, with the cursor
		// placed after the last character.
		installDate.setText(App.prefs.getString("installDate", ""));
		installDate.setSelection(installDate.getText().length());
		installDate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit but validates only once the text is exactly 8 characters
				// long; shorter or longer input is neither checked nor saved.
				if (s.length()==8) {
					StringBuilder sb = new StringBuilder(s.length());
					sb.append(s);
					App.log(TAG, "sb="+sb);
					String str = sb.toString();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
					// Non-lenient parsing rejects dates that do not exist, e.g. 20240230 fails
					// instead of rolling over to March.
					dateFormat.setLenient(false);
					try {
						dateFormat.parse(str.trim());
						App.log(TAG, str + " is a date");
						// Only a parsed date is saved, so the stored value is either empty or an
						// 8-character yyyyMMdd string.
						App.prefsEditor.putString("installDate", sb.toString());
						App.prefsEditor.commit();
					} catch (ParseException pe) {
						showPopup("", "Your entry is not a valid date or is not in the YYYYMMDD format, please try again.", 40);
						App.log(TAG, str + "is not a date");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		Button[] btnArray = new Button[] {
				(Button) rootView.findViewById(R.id.unlockPacksBtn),
				(Button) rootView.findViewById(R.id.resetPacksBtn),
				(Button) rootView.findViewById(R.id.adTestSuiteBtn),
				(Button) rootView.findViewById(R.id.unlockHintsBtn),
		};
		for (Button btn : btnArray) {
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48.0f * scale);
			btn.setTypeface(App.typefaceHarmoniaReg);
			btn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			// Vertical padding scales with the display, but horizontal padding is a fixed 10 px on
			// every screen.
			int pad = (int)(15.0f * scale);
			btn.setPadding(10, pad, 10, pad);
			btn.setSoundEffectsEnabled(false);
		}
		
		// Unlock Packs button
		final Button unlockPacksBtn = (Button) rootView.findViewById(R.id.unlockPacksBtn);
		unlockPacksBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.it.mSoundManager.playTap();
				String purchaseType;
				// Packs unlocked here are tagged with the Play NBO purchase type when that mode is
				// active, which lets the Play NBO checkbox later find and clear them.
				if (App.prefs.getBoolean("PLAY_NBO_ACTIVE", false)) {
					purchaseType = "PURCHASE_TYPE_PLAYNBO_PAID";
				} else {
					purchaseType = "PURCHASE_TYPE_PAID";
				}
				// Set all packs purchased, including the older Daily Puzzle packs
				ArrayList<MWPack> packlist = App.it.mDatabaseFunctions.getPacks();
				for (MWPack pack : packlist) {
					App.it.mDatabaseFunctions.setPurchasedPack(pack.StoreId, purchaseType);
				}
				// The older Daily Puzzle packs come from a separate query, so they need their own
				// pass.
				packlist = App.it.mDatabaseFunctions.getOlderDPPacks();
				for (MWPack pack : packlist) {
					App.it.mDatabaseFunctions.setPurchasedPack(pack.StoreId, purchaseType);
				}
				App.it.optionsChanged = true;
				
				// Marks the tutorial done and turns off the funnel and the pointing fingers, both
				// in memory and in preferences, so unlocked content is reachable at once.
				App.prefsEditor.putBoolean("tutComplete", true);
				App.it.mFunnelActive = false;
				App.it.mShowPackFinger = false;
				App.it.mShowPuzzleFinger = false;
				App.prefsEditor.putBoolean("funnelActive", false);
				App.prefsEditor.commit();
				
				Intent popup = new Intent(ScreenTesting.this, PopupGeneric.class);
				popup.putExtra("popupTitle", "Test Result");
				popup.putExtra("popupMessage", "All Packs Unlocked");
				popup.putExtra("messageHeight", 20);
				startActivity(popup);
				overridePendingTransition(0, 0);
			}
		});

		// Reset Packs button
		final Button resetPacksBtn = (Button) rootView.findViewById(R.id.resetPacksBtn);
		resetPacksBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.it.mSoundManager.playTap();
				
				App.prefsEditor.putBoolean("tutComplete", true);
				App.it.mFunnelActive = false;
				App.it.mShowPackFinger = false;
				App.it.mShowPuzzleFinger = false;
				App.prefsEditor.putBoolean("funnelActive", false);
				App.prefsEditor.commit();

				// resetPurchases must run before processResetPurchases, since it reads
				// App.it.mOwnedSkus to consume each SKU and processResetPurchases then sets that
				// list to null.
				Utils.generateIABKey();
				
				resetPurchases();
				processResetPurchases();
			}
		});
		
		// Ad test suite button
		final Button adTestSuiteButton = (Button) rootView.findViewById(R.id.adTestSuiteBtn);
		adTestSuiteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.it.mSoundManager.playTap();
				App.log("Opening FairBid Test Suite");
				// Opens the ad SDK's own test suite on top of this activity.
				FairBid.showTestSuite(ScreenTesting.this);
			}
		});

		// Unlock Hints button
		final Button unlockHintsButton = (Button) rootView.findViewById(R.id.unlockHintsBtn);
		unlockHintsButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				App.it.mSoundManager.playTap();
				// Only the flag is set; no purchase or consume goes through billing.
				App.prefsEditor.putBoolean("HINTS_OWNED", true).commit();
				App.log("Testing - hints unlocked (HINTS_OWNED = true)");

				Intent popup = new Intent(ScreenTesting.this, PopupGeneric.class);
				popup.putExtra("popupTitle", "Done");
				popup.putExtra("popupMessage", "Hints are now unlocked.");
				popup.putExtra("messageHeight", 40);
				startActivity(popup);
				overridePendingTransition(0, 0);
			}
		});

		// Give all buttons the size of the largest one
		int maxWidth = 0;
		int maxHeight = 0;
		// Measuring gives each button its natural size before the uniform size is applied.
		for (Button btn : btnArray) {
			// Measuring gives each button its natural size before the uniform size is applied.
			btn.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			maxWidth = Math.max(maxWidth, btn.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, btn.getMeasuredHeight());
		}
		// Adds 15% to the widest button and doubles the tallest height, e.g. widths 200 and 300
		// with height 60 give every button 345 by 120 px.
		maxWidth = maxWidth + (int)(0.15f * maxWidth);
		maxHeight = maxHeight * 2;
		for (Button btn : btnArray) {
			LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) btn.getLayoutParams();
			lp3.width = maxWidth;
			lp3.height = maxHeight;
			btn.setLayoutParams(lp3);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The checkboxes are set from preferences before their listeners are attached, and
		// mLoading is cleared only after all four are wired.
		setDoubleTapCheckbox();
		setShowTestCaseCheckbox();
		setBlizzardTestCheckbox();
		setPlayNBOTestCheckbox();
		mLoading = false;
	}

	private void setShowTestCaseCheckbox() {
		final CheckBox showTestCaseChk = (CheckBox) rootView.findViewById(R.id.showTestCaseChk);
		// Captured once per onStart, so optionsChanged is raised whenever the box is changed to
		// differ from the value the screen opened with.
		final boolean currentValue = App.prefs.getBoolean("SHOW_TEST_CASES", false);
		showTestCaseChk.setChecked(currentValue);
		showTestCaseChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean gTestShowTestCases) {
				if (currentValue != gTestShowTestCases) App.it.optionsChanged = true;
				App.prefsEditor.putBoolean("SHOW_TEST_CASES", gTestShowTestCases).commit();
				App.it.gTestShowTestCases = gTestShowTestCases;
				Log.d("MW", "ShowTestCases = " + String.valueOf(App.it.gTestShowTestCases));
			}
		});
	}
	
	private void setDoubleTapCheckbox() {
		final CheckBox doubleTapChk = (CheckBox) rootView.findViewById(R.id.solveAllButLastChk);
		doubleTapChk.setChecked(App.prefs.getBoolean("TEST_DOUBLE_TAP", false));
		doubleTapChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean testDoubleTap) {
				App.prefsEditor.putBoolean("TEST_DOUBLE_TAP", testDoubleTap).commit();
				App.it.testDoubleTap = testDoubleTap;
				Log.d("MW", "DoubleTap = "+String.valueOf(App.it.testDoubleTap));
			}
		});
	}
	
	private void setBlizzardTestCheckbox() {
		final CheckBox blizzardTestChk = (CheckBox) rootView.findViewById(R.id.blizzardTestingChk);
		blizzardTestChk.setChecked(App.prefs.getBoolean("BLIZZARD_TEST", false));
		blizzardTestChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean blizzardTestMode) {
				App.prefsEditor.putBoolean("BLIZZARD_TEST", blizzardTestMode).commit();
				App.it.blizzardTestMode = blizzardTestMode;
				// The same value is also stored under a second key, and the commit below writes
				// it.
				App.prefsEditor.putBoolean("blizzardTest", App.it.blizzardTestMode);
				App.prefsEditor.commit();
				App.log(TAG, "BlizzardTest = "+String.valueOf(App.it.blizzardTestMode));
				// Blizzard mode also switches App's tiny-message debugging, then
				// downloadStuff(false) is called after the new mode is stored.
				App.tinyMessageDebug = blizzardTestMode;
				App.it.downloadStuff(false);
			}
		});
	}

	private void setPlayNBOTestCheckbox() {
		final CheckBox playNBOTestChk = (CheckBox) rootView.findViewById(R.id.playNBOTestingChk);
		playNBOTestChk.setChecked(App.prefs.getBoolean("PLAY_NBO_ACTIVE", false));
		playNBOTestChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference is written before any purchase, so it reads true even while the
				// purchase flow is still running.
				App.prefsEditor.putBoolean("PLAY_NBO_ACTIVE", isChecked).commit();
				App.it.optionsChanged = true;
				if (!mLoading) {
					if (isChecked) {
						purchaseProduct("com.telnovel.monkeywrench.playnbo");
					} else {
						// An empty list is created when none exists, so the loop and the removes
						// below work even when nothing is owned.
						if (App.it.mOwnedSkus == null) App.it.mOwnedSkus = new ArrayList<String>();
						// Walking backwards lets entries be removed by index without skipping the
						// one that shifts into the freed slot.
						for (int i=App.it.mOwnedSkus.size()-1; i>=0; i--) {
							String sku = App.it.mOwnedSkus.get(i);
							if (App.it.mDatabaseFunctions.getPurchaseType(sku).equals("PURCHASE_TYPE_PLAYNBO_PAID")) {
								App.it.mOwnedSkus.remove(i);
								clearProduct(sku);
							}
						}
						// The hints SKU is consumed here only when the hints came from Play NBO,
						// per the PlayNBO_HintsOwned flag.
						if (App.prefs.getBoolean("PlayNBO_HintsOwned", false)) {
							App.it.mOwnedSkus.remove("com.telnovel.monkeywrench.hints");
							clearProduct("com.telnovel.monkeywrench.hints");
						}
						App.it.mOwnedSkus.remove("com.telnovel.monkeywrench.playnbo");
						clearProduct("com.telnovel.monkeywrench.playnbo");

						showPopup("Done", "Play NBO is now Inactive.", 50);
					}
				}
			}
		});
	}
	
	private void showPopup(String title, String message, int messageHeight) {
		Intent popup = new Intent(this, PopupGeneric.class);
		popup.putExtra("popupTitle", title);
		popup.putExtra("popupMessage", message);
		popup.putExtra("messageHeight", messageHeight);
		startActivity(popup);
	}
	
	/**
	 * Clears purchase state in the database and preferences after resetPurchases has queued the
	 * store consumes, then shows a completion popup.
	 */
	private void processResetPurchases() {
		App.prefsEditor.putBoolean("iscustomer", false);
		// Reset all purchased packs, including the older Daily Puzzle packs
		ArrayList<MWPack> packlist = App.it.mDatabaseFunctions.getPacks();
		for (MWPack pack : packlist) {
			// In the main pack list, packs with Id 1 or lower are left as they are, and only packs
			// already marked purchased are reset; the older Daily Puzzle packs below have no Id
			// check.
			if (pack.Id > 1) {
				if (pack.Purchased) {
					App.it.mDatabaseFunctions.resetPurchasePack(pack);
				}
			}
		}
		packlist = App.it.mDatabaseFunctions.getOlderDPPacks();
		for (MWPack pack : packlist) {
			if (pack.Purchased) {
				App.it.mDatabaseFunctions.resetPurchasePack(pack);
			}
		}
		// Dropping the list makes later code that checks it see null, as resetPurchases and the
		// Play NBO listener do.
		App.it.mOwnedSkus = null;
		
		App.it.optionsChanged = true;

		Intent popup = new Intent(this, PopupGeneric.class);
		popup.putExtra("popupTitle", "Done");
		popup.putExtra("popupMessage", "Purchase reset is complete.");
		popup.putExtra("messageHeight", 40);
		startActivity(popup);
		overridePendingTransition(0, 0);
		// These two puts and the iscustomer put above are written together by this commit.
		App.prefsEditor.putBoolean("HINTS_OWNED", false);
		App.prefsEditor.putBoolean("PlayNBO_HintsOwned", false);
		App.prefsEditor.commit();
	}

	private void resetPurchases() {
		// A null or empty list skips the loop, but the hints SKU below is consumed in every case.
		if (App.it.mOwnedSkus != null && !App.it.mOwnedSkus.isEmpty()) {
			for (String productId : App.it.mOwnedSkus) {
				clearProduct(productId);
			}
		}
		clearProduct("com.telnovel.monkeywrench.hints");
	}
	
	/**
	 * Registers this activity as App.it.StoreScreen and remembers the SKU before asking the
	 * billing manager to start an in-app purchase flow.
	 */
	public void purchaseProduct(String productId) {
		Log.d("MW", "Purchasing "+productId);
		mSKU_To_Purchase = productId;
		App.it.StoreScreen = this;
		App.it.billingManager.initiatePurchaseFlow(mSKU_To_Purchase, "inapp");
	}

	public void processPurchase(int responseCode) {
		// Only codes 1 and -6 count as success here; any other code shows the failure popup, and
		// in both cases purchaseInProgress is reset at the end.
		if (responseCode==1 ||
				responseCode==-6) {
			App.prefsEditor.putBoolean("PLAY_NBO_ACTIVE", true).commit();
			mSKU_To_Purchase = null;

			final Intent i = new Intent(ScreenTesting.this, PopupGeneric.class);
			i.putExtra("popupTitle", "Done");
			i.putExtra("popupMessage", "Play NBO is now active!");
			i.putExtra("messageHeight", 40);
			startActivity(i);
			overridePendingTransition(0, 0);
		} else {
			final Intent i = new Intent(ScreenTesting.this, PopupGeneric.class);
			i.putExtra("popupTitle", "");
			i.putExtra("popupMessage", "Purchase cancelled or failed. \nPlease try again later.");
			startActivity(i);
			overridePendingTransition(0, 0);
		}
		App.it.purchaseInProgress = false;
	}

	public void clearProduct(String productId) {
		Log.d("MW", "Clearing "+productId);

		// The consume is asynchronous, so this returns before the store has finished consuming the
		// SKU.
		App.it.billingManager.consumeSKUAsync(productId);
	}

}
