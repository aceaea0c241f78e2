/*
 * Holds a yes/no network reading in the public isConnected field. The Context constructor takes a
 * one-time reading from App.it's connectivity service. onReceive re-reads on each broadcast it
 * gets and passes the result to the active screen when that is a ScreenPack or a
 * ScreenDailyPuzzleMenu. Ad builds an instance with the Context constructor and reads isConnected
 * from it.
 */
package com.telnovel.blizzard2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnovel.monkeywrench.App;
import com.telnovel.monkeywrench.ScreenDailyPuzzleMenu;
import com.telnovel.monkeywrench.ScreenPack;

/**
 * Broadcast receiver to receive changes in network connection state.
 * Changes are passed on to the active screen when it wants them.
 */
public class Reachability extends BroadcastReceiver
{
    /**
     * Holds the result of the last reading taken by the constructor or onReceive.
     */
    public  boolean         isConnected=false;
    private static Activity mParentActivity=null;
    
    /**
     * Leaves isConnected false until onReceive first runs.
     */
    public Reachability ()
    {

    }

    public Reachability (Context context)
    {

        ConnectivityManager conMgr = (ConnectivityManager) App.it.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo activeNetwork  = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
        { // connected to the internet
            App.log("REACH onCreate isConnected");
            isConnected = true;
        }
        else
        {
            App.log("REACH onCreate is NOT Connected");
            isConnected = false;
        }
    }

    @Override
	public void onReceive(Context context, Intent intent)
	{

        // With no context there is no connectivity service to ask, so the flag and the screens are
        // left untouched.
        if (context==null)
        {
            App.log("REACH onReceive context==null");
            return;
        }

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=conMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected())
        { // connected to the internet

            App.log("REACH onReceive isConnected");
            isConnected=true;
        }
        else
        {
            App.log("REACH onReceive is NOT Connected");
            isConnected=false;
        }

        try
        {
            // Other screen types get no callback. Any exception from a callback is logged, so the
            // receiver still returns normally.
            if (App.it.ActiveScreen != null)
            {
                if (App.it.ActiveScreen instanceof ScreenPack)
                {
                    ((ScreenPack)App.it.ActiveScreen).reachCallBack(isConnected);
                } else if ((App.it.ActiveScreen instanceof ScreenDailyPuzzleMenu))
                {
                    ((ScreenDailyPuzzleMenu)App.it.ActiveScreen).reachCallBack(isConnected);
                }
            }
        }
        catch (Exception ex)
        {
            App.log("REACH onReceive exception="+ex);
        }
    }
}
