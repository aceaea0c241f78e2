/*
 * Fetches one ad and shows it as a tappable image inside a host FrameLayout. downloadAd sends an
 * async HTTP GET, downloadAdInfo2 splits the tilde-separated reply into static fields, and
 * downloadAdImageAsync decodes the image and sets adIsAvailable. All three run off the UI thread,
 * so adIsAvailable is the handoff to show. show then calls showAd, which adds the view and reports
 * it as shown; the touch listener reports a tap and opens the destination. reach must exist before
 * show, so start or downloadAd has to run first, and killAd sets isKilled so late callbacks leave
 * the ad unavailable.
 */
package com.telnovel.blizzard2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnovel.monkeywrench.App;
import com.telnovel.monkeywrench.okHttpConnect;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Ad
{
    /**
     * downloadAd chooses between the two get endpoints from its testMode argument; the shown and
     * tapped endpoints are chosen later from mTestMode.
     */
    private static String getPHPAddr         = "https://ads.example/v2/adGet.php";
    private static String getPHPAddrTest     = "https://ads-test.example/v2/adGet.php";
    private static String shownPHPAddr       = "https://ads.example/v2/adShown.php";
    private static String shownPHPAddrTest   = "https://ads-test.example/v2/adShown.php";
    private static String tappedPHPAddr      = "https://ads.example/v2/adTapped.php";
    private static String tappedPHPAddrTest  = "https://ads-test.example/v2/adTapped.php";
    private static boolean isReleaseMode     = getPHPAddr.equalsIgnoreCase("https://ads.example/v2/adGet.php") && (shownPHPAddr.equalsIgnoreCase("https://ads.example/v2/adShown.php")) && (tappedPHPAddr.equalsIgnoreCase("https://ads.example/v2/adTapped.php"));

    /**
     * start and show set these; showAd and the touch listener read them, so the layout must come
     * from show before an ad is drawn.
     */
    private static FrameLayout parentLayout  = null;
    private static Activity    parentActivity= null;
    /**
     * Shared connectivity reading, created once by downloadAd or start. show and the touch
     * listener read isConnected without a null check, so one of those must have run first.
     */
    private static Reachability reach        = null;
    /**
     * Second field of the server reply. It may hold two targets joined by a caret, and the touch
     * listener tries the second one first.
     */
    private static String      destinationURL;
    /**
     * Written on OkHttp callback threads and read by show on the caller's thread, hence volatile.
     * It is set true only after an image decoded while the ad was not killed.
     */
    private static volatile boolean adIsAvailable = false;
    private static Bitmap      adImage;
    private static ImageView   adView;
    /**
     * show stores the whole placement, but showAd reads only mW and mH; the view is centred by
     * gravity.
     */
    private static int         mX;
    private static int         mY;
    private static int         mW;
    private static int         mH;
    private static String      mVersion;

    /**
     * Fourth and fifth reply fields. mTransparencyBorder keeps its earlier value, initially "0",
     * when a reply has no fifth field.
     */
    private static String      mBorderColor;
    private static String      mTransparencyBorder="0";
    /**
     * Third reply field, appended as requestID to both the shown and the tapped report.
     */
    private static String      requestID;
    /**
     * killAd sets this flag; downloadAd, show and showAd clear it. The download callbacks check it
     * so a reply that arrives after a kill does not make the ad available.
     */
    private static volatile boolean isKilled=false;
    private static boolean     mShowBorder=false;
    /**
     * Remembered from downloadAd so the later shown and tapped reports go to the same server set
     * as the download.
     */
    private static boolean     mTestMode=false;
    /**
     * Download an Ad from the server and prepare to display on device.
     *
     * @param appID The app identifier sent to the ad server
     * @param testMode True to use the test server
     */
    public static void downloadAd (Activity parentActivity, String appID, boolean testMode, String version)
    {
        // When reach reports no connection, no request is made and adIsAvailable keeps whatever
        // value it had.
        App.log ("Ad downloadAd called ");
        Ad.mTestMode=testMode;
        Ad.mVersion=version;
        isKilled=false;
        try
        {
            // Determine if we have an internet connection
            if (reach == null)
                reach = new Reachability(parentActivity);

            if (reach.isConnected)
            {
                // The install id is read from prefs and is empty when none was stored. The query
                // then looks like appID=A&ipad=0&FBSmartLinks=1&version=V&install_id=I.
                String uniqueID=App.it.prefs.getString("install_id", "");
                String params="appID=" + appID+"&ipad=0&FBSmartLinks=1&version=" + mVersion+
                        "&install_id=" + uniqueID;
                String server = testMode ? getPHPAddrTest:getPHPAddr;

                App.log ("Ad downloadAd - request ");

                // This returns at once; the reply and the image arrive later on OkHttp threads.
                downloadAdInfo2(server, params);
            }
        }
        catch (Exception e)
        {
            App.log("downloadAd Exception: "+e.getMessage());
        }
    }

    /**
     * Draws only when connected and an image is ready, and reports the outcome through
     * App.it.mAdIsAvailable. The view calls inside showAd mean show must be called on the UI
     * thread.
     */
    public static void show (Activity parentActivity, FrameLayout parentLayout, int mX, int mY, int mW, int mH)
    {
        Ad.parentActivity=parentActivity;
        Ad.parentLayout=parentLayout;
        Ad.mX=mX;
        Ad.mY=mY;
        Ad.mW=mW;
        Ad.mH=mH;
        isKilled=false;
        if (reach.isConnected && adIsAvailable)
        {
            showAd();
            App.it.mAdIsAvailable=true;
        }
        else
        {
            App.it.mAdIsAvailable=false;
        }
    }

    private static void showAd()
    {
        // showAd is reached only through show, which has already checked connectivity and that an
        // image is ready.
        isKilled=false;
        // The view of an earlier show makes way for the new one.
        parentLayout.removeView(adView);
        adView = new ImageView(parentLayout.getContext());
        adView.setImageBitmap(adImage);
        adView.setVisibility(View.VISIBLE);

        try
        {
            // Because the parent is a FrameLayout, these LinearLayout params are converted to
            // FrameLayout params when the view is added, which is why the cast below holds.
            parentLayout.addView(adView, new LinearLayout.LayoutParams(mW, mH));
        }
        catch (Exception e)
        {
            App.log("showAd Exception: "+e.getMessage());
        }

        FrameLayout.LayoutParams myLayoutParams= (FrameLayout.LayoutParams) adView.getLayoutParams();
        myLayoutParams.width=mW;
        myLayoutParams.height=mH;
        myLayoutParams.gravity= Gravity.CENTER;
        adView.setLayoutParams(myLayoutParams);
        adView.requestLayout();

        // The size bounds are 8 px under the slot to match 4 px of padding on each side. For a
        // 320x50 slot the image is held to 312x42 and stretched to fill it by FIT_XY.
        adView.setAdjustViewBounds(true);
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        adView.setMinimumHeight(mH-8);
        adView.setMaxHeight(mH-8);
        adView.setMinimumWidth(mW-8);
        adView.setMaxWidth(mW-8);
        adView.setPadding(4,4,4,4);


        // Signal to server that it has been shown
        String httpString=shownPHPAddr+"?requestID="+requestID;
        // Each show sends one shown report for the requestID of the latest reply, to the test
        // endpoint when mTestMode is set.
        String shownURL=mTestMode ? shownPHPAddrTest+"?requestID="+requestID:httpString;

        try
        {
            // Exceptions are only logged, so a failed report never stops the ad from being
            // displayed.
            okHttpConnect.getRequest(shownURL);
        }
        catch (Exception e)
        {
            App.log("display Ad exception: "+e.getMessage());
        }

        // And set up the On Touch callback
        //
        adView.setOnTouchListener
                (
                        new View.OnTouchListener()
                        {

                            // Each touch event that reaches the listener reports a tap. Unless the
                            // ad was killed, it also hides the ad and opens the destination.
                            // Returning false leaves the event to the view's own handling.
                            public boolean onTouch(View v, MotionEvent e)
                            {

                                v.performClick();
                                String httpString;
                                // When offline the user only gets a toast; the ad stays visible
                                // and no tap is reported.
                                if (reach.isConnected == false)
                                {

                                    // Report to user that we couldn't make the connection
                                    Toast.makeText(parentActivity.getBaseContext(), "The Internet is not available at this time", Toast.LENGTH_LONG).show();
                                }
                                else // Yes - we have a connection
                                {

                                    // Signal to server that it has been tapped
                                    {
                                        httpString = tappedPHPAddr + "?requestID=" + requestID;
                                        // The tapped report mirrors the shown report: same
                                        // requestID, test endpoint when mTestMode is set.
                                        String tappedURL = mTestMode ? Ad.tappedPHPAddrTest + "?requestID=" + requestID : httpString;

                                        try
                                        {
                                            okHttpConnect.getRequest(tappedURL);
                                        }
                                        catch (Exception ex)
                                        {
                                            App.log("tapped Ad exception: " + ex.getMessage());
                                        }
                                    }

                                    // ...and then to client...
                                    if (isKilled == false)
                                    {
                                        // The ad is hidden, not removed, before the app leaves for
                                        // the destination; the next showAd removes it.
                                        hideAdView();

                                        // ...and start the web page up!
                                        //
                                        Intent launchWebIntent = new Intent(Intent.ACTION_VIEW);
                                        App.log("destinationURL: " + destinationURL);
                                        // For "A^B" it tries B and falls back to A if starting B
                                        // throws, for example when no app handles it. For "A^",
                                        // split drops the empty trailing part, so index 1 throws
                                        // and A is opened instead.
                                        if (destinationURL.indexOf("^") > -1)
                                        {
                                            // Split it up
                                            String[] splitURL=destinationURL.split("\\^");

                                            try
                                            {
                                                launchWebIntent.setData(Uri.parse(splitURL[1]));
                                                parentActivity.startActivity(launchWebIntent);
                                            }
                                            catch (Exception ex0)
                                            {
                                                launchWebIntent.setData(Uri.parse(splitURL[0]));
                                                parentActivity.startActivity(launchWebIntent);
                                            }
                                        } else
                                        {
                                            // A single target has no fallback; if starting it
                                            // fails, the failure is only logged.
                                            launchWebIntent.setData(Uri.parse(destinationURL));
                                            try
                                            {
                                                parentActivity.startActivity(launchWebIntent);
                                            }
                                            catch(Exception ex)
                                            {
                                                Log.d("AdModule", "Failed to start Activity with destination url "+destinationURL);
                                            }
                                        }
                                    }
                                }
                                return false;
                            }
                        }
                );

        adView.setContentDescription("\u00A0");
    }
    /**
         * Remember the parent activity and set up the connection check
         */
        public static void start(Activity parentActivity)
        {

            // Only the first call builds the reading, here from the application context; later
            // calls keep the existing instance.
            if (reach == null)
                reach = new Reachability(parentActivity.getApplicationContext());

            // Only the activity is recorded; the layout still comes from show.
            Ad.parentActivity = parentActivity;
        }


    /**
     * Same as the one-argument start, but it also records the layout so killAd can remove the view
     * before any show.
     */
    public static void start(Activity parentActivity, FrameLayout parentLayout)
    {

        if (reach == null)
            reach = new Reachability(parentActivity.getApplicationContext());

        Ad.parentActivity = parentActivity;
        Ad.parentLayout = parentLayout;

    }

    /**
     * Removes the view, drops the image and marks the ad killed. A later downloadAd or show clears
     * the mark.
     */
    public static void killAd()
    {
        if (parentLayout != null && adView != null)
            parentLayout.removeView(adView);
        adImage=null;
        isKilled=true;
        adIsAvailable=false;
    }

    /**
     * Only hides the view; it stays attached to the layout until showAd or killAd removes it.
     */
    public static void hideAdView()
    {

        if (adView!=null)
        {
            if (adView.getVisibility() == View.VISIBLE)
            {
                adView.setVisibility(View.GONE);
            }

        }
    }

    // This method sends the parameters to the server
    // and stores the returned ad info in fields private to this class
    private static void downloadAdInfo2(String serverURL, String params)
    {
        // Cleared before the request so show will not draw the previous ad while the new reply is
        // pending.
        adIsAvailable=false;

        OkHttpClient client = new OkHttpClient();
        final String url=serverURL+"?"+params+"&ipad=0";

            Request request = new Request.Builder()
                    .url(url)
                    .build();


            // enqueue returns at once, and both callbacks run on an OkHttp background thread.
            client.newCall(request).enqueue(new Callback()
            {
                //This will be called if the request fails
                @Override
                public void onFailure(final Call call, IOException e) {
                    e.printStackTrace();
                    if (!isKilled) {
                        App.log ("downloadAdInfo2 exception: "+ e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A failed HTTP status closes the response and throws, leaving adIsAvailable
                    // at the false set above.
                    if(!response.isSuccessful()){
                        response.close();
                        throw new IOException("Failed to download file: " + response);
                    }

                    //Save the string in toParse for parsing.
                    if (!isKilled)
                    {
                        String toParse = response.body().string();

                        String separators="\\~";
                        // Reply format is image~destination~requestID with optional ~border
                        // colour~border transparency. For example "img~dest~42" sets destination
                        // "dest" and requestID "42", empties mBorderColor and starts loading
                        // "img".
                        String split[]=toParse.split(separators);

                        try
                        {
                            // Fewer than three fields leaves the ad unavailable and the earlier
                            // parsed fields unchanged.
                            if (split.length>2)
                            {
                                destinationURL = split[1];
                                String imageURL     = split[0];
                                requestID    = split[2];

                                if (split.length>3)
                                {
                                    mBorderColor=split[3];
                                    if (split.length>4)
                                    {
                                        mTransparencyBorder=split[4];

                                    }
                                }
                                else
                                {
                                    mBorderColor="";
                                }
                                // A border is shown only when the fourth field is present and
                                // non-empty.
                                mShowBorder = mBorderColor.length()>0;

                                // The ad is available once its image has arrived.
                                if (imageURL.length()>0)
                                {
                                    // An empty image field starts no download, so adIsAvailable
                                    // stays false.
                                    downloadAdImageAsync(imageURL);
                                }

                            } else
                            {
                                App.log ("downloadAdInfo2 failed - Didn't get all three parameters back, for some reason.  Just show the default image.");
                                adIsAvailable=false;
                            }
                        }
                        catch (Exception e)
                        {
                            App.log ("downloadAdInfo2 exception: "+ e.getMessage());
                            adIsAvailable=false;
                        }
                    }
                    // The response is closed whether or not its body was read, including when the
                    // ad was killed.
                    response.close();
                }

            });
    }

    // This method will lauch another thread to download the image
    // specified by the URL returned by the previous downloadAdInfo2
    private static void downloadAdImageAsync(String imageURL) throws Exception
    {
        App.log ("downloadAdImageAsync called.");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(imageURL)
                .build();


        // The image request runs on its own OkHttp thread; its result alone decides adIsAvailable.
        client.newCall(request).enqueue(new Callback()
        {
            //This will be called if the request fails
            @Override
            public void onFailure(final Call call, IOException e) {
                e.printStackTrace();
                if (!isKilled) {
                    App.log("downloadAdImageAsync exception: " + e.getMessage());
                    e.printStackTrace();
                    // A network failure clears availability only when the ad was not killed; a
                    // killed ad is already unavailable.
                    adIsAvailable=false;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // A failed status closes the response and throws before adImage changes.
                if(!response.isSuccessful()){
                    response.close();
                    throw new IOException("Failed to download Ad Image: " + response);
                }
                try
                {
                    InputStream inputStream = response.body().byteStream();
                    Log.i("inputStream", "inputstream value = " + inputStream);

                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    // BitmapFactory returns null for data it cannot decode, which leaves the ad
                    // unavailable.
                    adImage = BitmapFactory.decodeStream(bis);
                }
                catch (Exception e)
                {
                    App.log("downloadAdImageAsync exception 2 : "+e.getMessage());
                    e.printStackTrace();
                }
                response.close();
                // An image that did not decode, or an ad killed meanwhile, is not shown.
                adIsAvailable = adImage != null && !isKilled;
            }

        });
    }

    /**
     * Maps a percentage to an alpha in hex without zero padding: 50 gives 127, written "7f"; 100
     * gives "ff"; 5 gives 12, written as the single digit "c".
     */
    private static String convertTransparency(int percent) {
        return Integer.toHexString((percent*255)/100);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    static class ConnectionManager
    {
        /**
         * Runs at most this many queued runnables at once, each on its own thread; the rest wait
         * in first-in, first-out order.
         */
        public static final int MAX_CONNECTIONS = 5;

        private static ConnectionManager instance = null;

        /**
         * Lazily creates the one shared instance on first use.
         */
        private static ConnectionManager getInstance()
        {
            if (instance == null) instance = new ConnectionManager();
            return instance;
        }

        private ArrayList<Runnable> active = new ArrayList<>();
        private ArrayList<Runnable> queue = new ArrayList<>();

        /**
         * The runnable starts at once only while fewer than five are active; for example, the
         * sixth push waits until a didComplete frees a slot.
         */
        public void push(Runnable r)
        {
            queue.add(r);
            if (active.size() < MAX_CONNECTIONS) startNext();
        }

        private void startNext()
        {
            if (queue.isEmpty()) return;
            Runnable r = queue.get(0);
            queue.remove(0);
            active.add(r);
            new Thread(r).start();
        }

        /**
         * Callers must report each finished runnable here, or its slot is never freed and queued
         * work stays waiting. The oldest queued runnable then starts.
         */
        public void didComplete(Runnable r)
        {
            active.remove(r);
            startNext();
        }
    }

}
