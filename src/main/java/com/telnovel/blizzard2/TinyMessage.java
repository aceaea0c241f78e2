/*
 * Downloads, places and tracks one small message button at the bottom of a popup frame, keeping
 * all state in static fields shared between the UI thread and the OkHttp callback thread.
 * downloadTM uses a countdown to decide whether to fetch a new message. The asynchronous callback
 * parses a tilde-separated reply into text, destination, request id, colors, font size, countdown
 * and optional styling. show, called later with the activity and frame size, fills in a price and
 * builds the button, which reports its display and taps to the server and opens the destination.
 * killTinyMessage removes the button and sets mIsKilled, which blocks showing and parsing until
 * downloadTM clears it.
 */
package com.telnovel.blizzard2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnovel.monkeywrench.App;
import com.telnovel.monkeywrench.PopupWellDone;
import com.telnovel.monkeywrench.R;
import com.telnovel.monkeywrench.Utils;
import com.telnovel.monkeywrench.okHttpConnect;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class TinyMessage {

	private static Activity mParentActivity;

	private static FrameLayout mParentLayout;

	private static Button mButton, mOverlayButton;

	/**
	 * Volatile because the download callback reads it off the UI thread while killTinyMessage
	 * writes it on the UI thread.
	 */
	public static volatile boolean mIsKilled;

	private static Reachability mReach;

	/**
	 * Not read or written by any of the methods here.
	 */
	private static int mNumberOfTimesToTry;

	private static String
		getPHPAddr = "https://tips.example/blizzard2/tinyGet.php",
		getPHPAddrTest = "https://tipstest.example/blizzard2/tinyGet.php",
		shownPHPAddr = "https://tips.example/blizzard2/tinyShown.php",
		shownPHPAddrTest = "https://tipstest.example/blizzard2/tinyShown.php",
		tappedPHPAddr = "https://tips.example/blizzard2/tinyTapped.php",
		tappedPHPAddrTest = "https://tipstest.example/blizzard2/tinyTapped.php";

	public static String
		mTinyMessageText = "NONE";

	private static String
		mAppID;

	public static String
		mRequestID = "";

	public static String
		mDestinationURL = "https://tips.example/tiny-request-2.php";

	public static String
			mFontSize,
			mColorText,
			mColorBackground;
	private static int mBorderWidth = 1;
	public static String mBorderColor = "";
	// Opacity in percent (see convertTransparency); a message without these fields is opaque.
	public static String mTransparency = "100";
	public static String mTransparencyBorder = "100";
	public static String mTransparencyText = "100";

	private static int
			mX,
			mY,
			mW,
			mH;



	/**
	 * Set by the download callback and read by showTinyMessage; false after a failed or empty
	 * download, so nothing is shown.
	 */
	public static volatile boolean mTinyMessageIsAvailable;
	private static boolean mShowBorder;
	private static int mFrameHeight;
	private static float mScalePercent;

	private static int mCornerRadius;

	/**
	 * Number of later downloadTM or failed-download rounds to skip before fetching or showing
	 * again; the server supplies it in field 6, and decreaseNextShowCount keeps it from going
	 * below zero.
	 */
	public static int mNextShowCountdown;
	private static float mTextScale;
	private static boolean mTestMode;

	/**
	 * Switching between test and live mode resets the countdown so the other server is asked at
	 * once. When connected: a positive countdown only counts down by one, zero starts a download,
	 * and a negative value is reset to zero without downloading. When offline it only counts down.
	 * For example, a countdown of 2 skips two connected calls and downloads on the third.
	 */
	public static void downloadTM(final Activity theActivity, final String theAppID, final boolean theTestMode) {
		// Clearing the kill flag here is what lets a new download's callback parse its reply and
		// lets show run again after a kill.
		mIsKilled = false;
		if (mTestMode != theTestMode) {
			mNextShowCountdown = 0;
		}
		mTestMode = theTestMode;
		mAppID = theAppID;
		if (mReach == null) {
			mReach = new Reachability(theActivity.getApplicationContext());
		}
		if (mReach.isConnected) {
			App.log("TinyMessage", "mNextShowCountdown = " + mNextShowCountdown);
			if (mNextShowCountdown > 0) {
				if (App.tinyMessageDebug) {
					App.log("TM not downloading a new one because Next Show Countdown = " + mNextShowCountdown);
				}
				decreaseNextShowCount();
			} else if (mNextShowCountdown == 0) {
				downloadTinyMessage2(mAppID);
			} else {
				mNextShowCountdown = 0;
			}
		} else {
			decreaseNextShowCount();
		}
	}

	/**
	 * Only acts when nothing has killed the message and the countdown is zero. A text containing
	 * %s, N/A or Not Available needs a price: it is dropped if the destination pack is already
	 * bought or the price is still unknown. Otherwise the placeholder is replaced, e.g. "Only N/A"
	 * with price "$0.99" becomes "Only $0.99".
	 */
	public static void show(Activity theActivity, float scalePercent, int frameHeight) {
		mParentActivity = theActivity;
		mParentLayout = (FrameLayout)theActivity.findViewById(R.id.welldone_popup_frame);
		mFrameHeight = frameHeight;
		// Text scale uses a 480-pixel-wide display as 1.0, so a 960-pixel-wide display doubles the
		// server font size.
		mTextScale = Utils.getDisplayWidth() / 480f;
		mScalePercent = scalePercent;
		if (!mIsKilled) {
			if (mNextShowCountdown == 0) {
				App.log("TM mTinyMessageText: " + mTinyMessageText);
				if (mTinyMessageText.contains("%s") || mTinyMessageText.contains("N/A") || mTinyMessageText.contains("Not Available")) {
					if (App.it.mDatabaseFunctions.packPurchasedCheck(mDestinationURL)) {
						if (App.tinyMessageDebug) App.log("this pack was already purchased. kill tiny message.");
						mTinyMessageIsAvailable = false;
						killTinyMessage();
						return;
					}
					String price = App.it.mPriceInfo.get(mDestinationURL);
					if (price == null || "".equals(price) || "N/A".equals(price) || "Not Available".equals(price)) {
						if (App.tinyMessageDebug)
							App.log("Tiny message price is still not available so don't show the Tiny message.");
						mTinyMessageIsAvailable = false;
						killTinyMessage();
						return;
					}
					// The download callback writes N/A in place of %s when no price was known yet,
					// so that marker is replaced first.
					if (mTinyMessageText.contains("N/A")) {
						if (App.tinyMessageDebug) {
							App.log("Tiny message price was not available.  Setting it now.");
							App.log("With mDestinationURL = " + mDestinationURL);
						}
						mTinyMessageText = mTinyMessageText.replace("N/A", price);
					} else
						mTinyMessageText = mTinyMessageText.replace("%s", price);
				} else if (mTinyMessageText.contains("N/A")) {
					if (App.tinyMessageDebug) {
						App.log("Tiny message price was not available. killing it");
						App.log("With mDestinationURL = " + mDestinationURL);
					}
					killTinyMessage();
					return;
				}
				showTinyMessage();
			} else {
				if (App.tinyMessageDebug) {
					App.log("TM not showing yet because Next Show Countdown = " + mNextShowCountdown);
				}
			}
		}
	}

	/**
	 * Only records the activity and creates the connectivity helper; the layout argument is not
	 * used.
	 */
	public static void start(Activity theActivity, LinearLayout theLayout) {
		mParentActivity = theActivity;
		if (mReach == null) {
			mReach = new Reachability(mParentActivity.getApplicationContext());
		}

	}

	/**
	 * The request runs on OkHttp's background thread, so each field set in the callback can become
	 * visible to show at any later time.
	 */
	private static void downloadTinyMessage2(String theAppID) {
		final OkHttpClient client = new OkHttpClient();
		String sURL = "?appID=" + theAppID + "&iap=1&FBSmartLinks=1";
		if (mTestMode) {
			sURL = getPHPAddrTest + sURL;
		} else {
			sURL = getPHPAddr + sURL;
		}

		App.log("TinyMessage", "sURL=" + sURL);
		Request request = new Request.Builder()
				.url(sURL)
				.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				if (!mIsKilled) {
					App.log("downloadTinyMessage2 exception: " + e.getMessage());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx reply is closed and rethrown, so none of the message state changes.
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Failed to download file: " + response);
				}
				if (!mIsKilled) {
					String resp = response.body().string();
					App.log("TM response = " + resp);
					// Fields are separated by "~". At least seven are required: text, destination,
					// request id, text color, background color, font size and countdown. Fields 7
					// to 10 are optional: border color and three transparencies. String.split
					// drops trailing empty fields, so an empty last field shortens the array.
					String[] aResponse = resp.split("\\~");
					// A "404 Not Found" in the first field means the server has no message; this
					// counts as one skipped round.
					if (aResponse[0].contains("404 Not Found")) {
						mTinyMessageIsAvailable = false;
						decreaseNextShowCount();
					} else {
						try {
							if (aResponse.length > 6) {
								mTinyMessageText = aResponse[0];
								mDestinationURL = aResponse[1];
								mRequestID = aResponse[2];
								mColorText = aResponse[3];
								mColorBackground = aResponse[4];
								mFontSize = aResponse[5];

								if (mTinyMessageText.length() > 0 && mDestinationURL.length() > 0 && mRequestID.length() > 0 &&
										mColorText.length() > 0 && mColorBackground.length() > 0 && mFontSize.length() > 0) {
									if (App.tinyMessageDebug) App.log("TinyMessage downloadTinyMessage Have all info.");

									// We have all the information!
									mNextShowCountdown = Integer.parseInt(aResponse[6]);
									if (App.tinyMessageDebug) {
										App.log("TinyMessage Got mNextShowCountdown = " + mNextShowCountdown);
									}

									// The remaining fields are optional, so check the length
									App.log("TM aResponse.length = " + aResponse.length);
									if (aResponse.length > 7) {
										mBorderColor = aResponse[7];
										if (aResponse.length > 8) {
											mTransparency = aResponse[8];
											if (aResponse.length > 9) {
												mTransparencyBorder = aResponse[9];
												if (aResponse.length > 10) {
													mTransparencyText = aResponse[10];
												}
											}
										}
									}
									// A border is wanted only when a border color was sent.
									mShowBorder = (mBorderColor.length() > 0) ? true : false;

									mTinyMessageIsAvailable = true;

									// If the message contains "%s" then check if pack purchased,
									// and if not, get the price.
									// If the pack is purchased, don't show it.
									if (mTinyMessageText.contains("%s")) {
										if (App.tinyMessageDebug) {
											App.log("TinyMessage mTinyMessageText = " + mTinyMessageText);
										}
										if (!App.it.mDatabaseFunctions.packPurchasedCheck(mDestinationURL)) {
											String price = App.it.mPriceInfo.get(mDestinationURL);
											App.log("TinyMessage price = " + price);
											// An unknown price is stored as N/A so that show can
											// put in the real price once App.it.mPriceInfo has it.
											if (price == null || "".equals(price) || "Not Available".equals(price)) {
												price = "N/A";
											}
											mTinyMessageText = mTinyMessageText.replace("%s", price);
											App.log("TinyMessage mTinyMessageText = " + mTinyMessageText);
										} else {
											// The button it removes belongs to the UI thread.
											App.it.mHandler.post(new Runnable() {
												@Override
												public void run() {
													killTinyMessage();
												}
											});
										}
									} else {
										if (App.tinyMessageDebug) {
											App.log("TinyMessage not an IAP: " + mTinyMessageText);
										}
									}
								} else {
									// Any empty required field counts as a failed round, though
									// mTinyMessageIsAvailable keeps its previous value.
									decreaseNextShowCount();
								}
							} else {
								mTinyMessageIsAvailable = false;
								decreaseNextShowCount();
							}
						} catch (Exception e) {
							App.log("downloadTinyMessage Exception");
							e.printStackTrace();
							mTinyMessageIsAvailable = false;
							decreaseNextShowCount();
						}
					}
				}
				response.close();
			}
		});

	}


	/**
	 * Creates a fresh Button on every call and adds it to the welldone_popup_frame layout.
	 */
	private static void showTinyMessage() {
		App.log("TM showTinyMessage");
		mIsKilled = false;
		if (App.tinyMessageDebug) {
			App.log("TinyMessage showTinyMessage mTinyMessageIsAvailable = " + mTinyMessageIsAvailable);
		}
		if (mTinyMessageIsAvailable) {
			// Row might not be fully downloaded yet and available
			if (mParentActivity != null) {
				int
					buttonWidth = 0,
					buttonHeight;

				int
					desiredWidth = 380,
					desiredHeight = 42,
					displayHeight = Utils.getDisplayHeight(),
					bottomMargin = 25;

				// Width is 380 scaled pixels, e.g. 570 px at a scale of 1.5.
				buttonWidth = (int)(desiredWidth * mScalePercent);

				if (displayHeight < 900) {
					desiredHeight = 42;
				} else {
					desiredHeight = 40;
				}
				// A font size that is not an integer throws NumberFormatException here, before any
				// view is added.
				float textSize = Integer.parseInt(mFontSize) * mTextScale;
				App.log("TinyMessage", "textSize=" + textSize);
				buttonHeight = (int)(desiredHeight * mScalePercent);
				mButton = new Button(mParentActivity.getBaseContext());

				// The view is added before its layout params are read because FrameLayout only
				// gives the child default params when it is added, and getLayoutParams would
				// otherwise return null.
				mParentLayout.addView(mButton);

				FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams)mButton.getLayoutParams();
				frameLayoutParams.width = buttonWidth;
				mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// Removing the transformation shows the server text exactly as sent instead of in
				// the button's default style.
				mButton.setTransformationMethod(null);
				mButton.setTypeface(App.typefaceHarmoniaReg);

				mButton.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

				// Vertical padding is dropped so the text fits the small height computed next.
				mButton.setPadding(mButton.getPaddingLeft(), 0, mButton.getPaddingRight(), 0);
				// Font metrics are read after setTextSize and setTypeface so they match the final
				// text. The height is at least one text line plus 4 scaled pixels, so a large font
				// can make the button taller than desiredHeight.
				frameLayoutParams.height = Math.max(buttonHeight, (int)Math.ceil(mButton.getPaint().getFontMetrics().descent - mButton.getPaint().getFontMetrics().ascent) + (int)(4 * mScalePercent));

				// A top margin places the button's bottom edge 25 scaled pixels above the frame's
				// bottom. For example, frame 800, scale 1.5 and height 63 give 800 - 37 - 63 =
				// 700.
				frameLayoutParams.setMargins(0, mFrameHeight - (int)(bottomMargin * mScalePercent) - frameLayoutParams.height, 0, 0);
				frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				mButton.setLayoutParams(frameLayoutParams);

				String hexTransparencyValue = convertTransparency(Integer.parseInt(mTransparencyText));

				// Set text color.
				if (hexTransparencyValue.length() < 2) {
					hexTransparencyValue = "0" + hexTransparencyValue;
				}
				String colorText = "#" + hexTransparencyValue + mColorText;
				mButton.setTextColor(Color.parseColor(colorText));

				GradientDrawable shape =  new GradientDrawable();
				// The background takes the same alpha as the text, and both colors must be six hex
				// digits, or Color.parseColor throws IllegalArgumentException.
				shape.setColor(Color.parseColor("#" + hexTransparencyValue + mColorBackground));
				shape.setCornerRadius((int)(5 * mScalePercent));
				mButton.setBackground(shape);
				mButton.setText(mTinyMessageText);

				StringBuilder sb = new StringBuilder();
				String sURL;
				if (mTestMode) {
					sURL = shownPHPAddrTest;
				} else {
					sURL = shownPHPAddr;
				}
				sURL = sb.append(sURL).append("?requestID=").append(mRequestID).toString();
				App.log("TinyMessage, Connection show url: " + sURL);

				// Failures of the display report are ignored so the button still appears.
				try {
					okHttpConnect.getRequest(sURL);
				} catch (Exception ew) {
				}

				mButton.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// While offline the tap is not reported and the destination is not opened;
						// a toast is shown instead.
						if (mReach.isConnected) {
							StringBuilder sb = new StringBuilder();
							String sURL;
							if (mTestMode) {
								sURL = tappedPHPAddrTest;
							} else {
								sURL = tappedPHPAddr;
							}
							sURL = sb.append(sURL).append("?requestID=").append(mRequestID).toString();
							App.log("TinyMessage", "Connection tapped url=" + sURL);
							try {
								okHttpConnect.getRequest(sURL);
							} catch (Exception e) {
								App.log("tapped Ad exception: " + e.getMessage());
							}
							if (!mIsKilled) {
								App.log("TinyMessage", "Connection mDestinationURL=" + mDestinationURL);
								// A destination beginning with "com", in any case, is treated as a
								// pack to buy. The button dims for 200 ms as tap feedback, then
								// the pack is passed to the parent activity, which must be a
								// PopupWellDone or the cast throws.
								if (mDestinationURL.substring(0, 3).equalsIgnoreCase("com")) {
									App.it.mSoundManager.playTap();
									mButton.setAlpha(0.7f);
									App.it.mHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											mButton.setAlpha(1f);

											App.log("TinyMessage", "mButton.setOnClickListener");

											((PopupWellDone) mParentActivity).handlePackPurchase(mDestinationURL, mButton);
										}
									}, 200);
								} else {
									Intent intent = new Intent(Intent.ACTION_VIEW);

									// A destination holding "^" has two targets: the part after
									// the caret is tried first, and the part before it is used if
									// starting that activity throws, for example when no app can
									// handle it.
									if (mDestinationURL.indexOf("^") > -1) {
										String[] fb_url = mDestinationURL.split("\\^");
										App.log("TinyMessage", "fb=" + fb_url[1]);
										// try the app, else go to browser
										try {
											App.log("TinyMessage", "trying to go to FB app");
											intent.setData(Uri.parse(fb_url[1]));
											mParentActivity.startActivity(intent);
										} catch (Exception e) {
											App.log("TinyMessage", "couldn't get to FB app, going to FB site instead");
											intent.setData(Uri.parse(fb_url[0]));
											mParentActivity.startActivity(intent);
										}
									} else {
										intent.setData(Uri.parse(mDestinationURL));
										try {
											mParentActivity.startActivity(intent);
										} catch (Exception ef) {
											App.log("Example Co - Blizzard2", "Failed to start Activity with destination url " + mDestinationURL);
										}
									}
								}
							}
						} else {
							Toast.makeText(mParentActivity.getBaseContext(), "The Internet is not available at this time.", Toast.LENGTH_LONG).show();
						}
					}
				});

				App.log("showTinyMessage complete.");
			} else {
				killTinyMessage();
			}
		} else {
			killTinyMessage();
		}
	}

	/**
	 * Never leaves the countdown negative, so repeated failures stop at zero and the next
	 * connected downloadTM fetches again.
	 */
	private static void decreaseNextShowCount() {
		mNextShowCountdown--;
		if (mNextShowCountdown < 0) {
			mNextShowCountdown = 0;
		}
		if (App.tinyMessageDebug) {
			App.log("TM decreaseNextShowCount. Now: " + mNextShowCountdown);
		}
	}


	/**
	 * Safe to call before any button exists; the kill flag is still set, so pending callbacks and
	 * show calls do nothing until downloadTM clears it.
	 */
	public static void killTinyMessage() {
		if (App.tinyMessageDebug) {
			App.log("TM killTinyMessage called.");
		}
		mIsKilled = true;
		if (mButton != null) {
			if (mButton.getVisibility() == Button.VISIBLE) {
				if (App.tinyMessageDebug) {
					App.log("TM killing TinyMessage");
				}
				mParentLayout.removeView(mButton);
			}
		}
	}




	// Converts a 0-100 percentage into a hex alpha value
	private static String convertTransparency(int percent) {
		// Integer math rounds down: 100% gives 255 ("ff") and 50% gives 127 ("7f"). The result has
		// one or two hex digits for 0 to 100.
		return Integer.toHexString(255*percent/100);
	}


	// Class for Connection to allow multiple (like 5) connections asynchronously.
	static class ConnectionManager {
		/**
		 * At most this many Runnables run at once, each on its own new Thread.
		 */
		public static final int MAX_CONNECTIONS = 5;

		private static com.telnovel.blizzard2.TinyMessage.ConnectionManager instance;

		private ArrayList<Runnable> active = new ArrayList<Runnable>();
		private ArrayList<Runnable> queue = new ArrayList<Runnable>();


		/**
		 * Created lazily on first call, with one shared instance for the whole process.
		 */
		private static com.telnovel.blizzard2.TinyMessage.ConnectionManager getInstance() {
			if (instance == null) {
				instance = new com.telnovel.blizzard2.TinyMessage.ConnectionManager();
			}
			return instance;
		}


		/**
		 * Runnables start in the order they are pushed; once the limit is reached they wait in the
		 * queue.
		 */
		public void push(Runnable connection) {
			queue.add(connection);

			if (active.size() < MAX_CONNECTIONS) {
				startNext();
			}
		}


		private void startNext() {
			if (!queue.isEmpty()) {
				Runnable next = queue.get(0);
				queue.remove(0);
				active.add(next);
				new Thread(next).start();
			}
		}


		/**
		 * A slot is freed only when the finished Runnable is passed back here; the next queued one
		 * then starts.
		 */
		public void didComplete(Runnable connection) {
			active.remove(connection);
			startNext();
		}

	}



} // End of TinyMessage class
