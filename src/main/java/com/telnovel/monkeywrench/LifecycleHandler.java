/*
 * Counts activity lifecycle callbacks in static counters so the app can ask whether any activity
 * is started, meaning visible, or resumed, meaning in the foreground. It compares starts with
 * stops and resumes with pauses. On the first activity start of the process, it fills two
 * shared-preference values if they are missing: the real screen resolution as "W x H" and a random
 * UUID install id, each committed at once.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;

import java.util.UUID;

public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = LifecycleHandler.class.getSimpleName();

    /**
     * These counters are never reset; only the differences between paired counts matter.
     */
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;
    SharedPreferences sharePreferencesData;
    Context context;

    public void setContext(Context ctx) {
        context = ctx;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        App.log("application in foreground: " + (resumed > paused));
    }

    @Override
    public void onActivityStarted(Activity activity){
        App.log("lifecycleHandler onActivityStarted");
        ++started;
        // True only for the first start of the process, since started is then 1 and nothing has
        // stopped; later starts skip this even after the app returns from the background.
        if (started > stopped && started == 1 && stopped == 0) {
            String install_id = App.prefs.getString("install_id", "");
            String rawResolution = App.prefs.getString("rawResolution","");
            // An empty value means no resolution has been stored yet.
            if(rawResolution.length() == 0) {
                try {
                    Point realScreenSize = Utils.getRealScreenSize(activity);
                    // A 1080 by 2340 screen is stored as "1080 x 2340".
                    rawResolution = realScreenSize.x + " x " + realScreenSize.y;
                    App.prefsEditor.putString("rawResolution", rawResolution);
                    App.prefsEditor.commit();
                } catch (Exception e) {
                    App.log("lifecycleHandler-onActivityStarted realScreenSize LoggingError=" + e);
                }
            }
            // Generated only while none is stored, so the id stays the same across launches.
            if(install_id.length()==0){
                try {
                    install_id = UUID.randomUUID().toString();
                    //Save to SharedPrefs
                    App.prefsEditor.putString("install_id", install_id);
                    App.prefsEditor.commit();
                } catch (Exception e){
                    App.log("lifecycleHandler-onActivityStarted InstallID LoggingError=" + e);
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        App.log("lifecycleHandler onActivityStopped");
        ++stopped;
    }

    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

}
