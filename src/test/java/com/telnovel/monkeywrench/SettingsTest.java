/*
 * Robolectric tests of the Settings overlay, each opened from a fresh pack screen through
 * AppDriver, checking every button it offers. Some buttons open screens inside the app, which
 * tapOpen returns. Privacy and support instead start an intent outside the app, which tapForIntent
 * reads back from the shadow application. The sound checkbox is checked both in the "soundOn" pref
 * and in the shadowed SoundPool's record of played resources. The app's versionName from the
 * package manager feeds the expected support mail subject and About text.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The Settings overlay and the About screen, reached from the pack screen's gear.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each call builds a new pack screen before tapping the gear, so the close test opens the pack
     * screen itself to reopen Settings over the same one.
     */
    private static Activity openSettings() {
        return AppDriver.tapOpen(AppDriver.openPackScreen(), R.id.settingsButton);
    }

    // What the last tap asked the system to open outside the app.
    private static Intent tapForIntent(Activity screen, int viewId) {
        // The idle lets the click's posted work run before the started intent is read;
        // getNextStartedActivity consumes the intent, so a later call returns the next one or
        // null.
        screen.findViewById(viewId).performClick();
        AppDriver.idle(200);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String version() throws Exception {
        return App.it.getPackageManager().getPackageInfo(App.it.getPackageName(), 0).versionName;
    }

    @Test
    public void gearOpensSettings() {
        Activity settings = openSettings();
        assertTrue(settings instanceof ScreenSettings);
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void soundCheckboxTurnsEverySoundOffAndOn() {
        Activity settings = openSettings();
        CheckBox sound = settings.findViewById(R.id.soundChk);
        // The shadow records each resource the app's pool plays, so sounds can be checked without
        // audio.
        ShadowSoundPool pool = shadowOf(App.it.mSoundManager.mSoundPool);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(App.prefs.getBoolean("soundOn", true));
        // Drops the taps recorded before this point, so the checks below see only sounds played
        // while sound is off or after it is turned back on.
        pool.clearPlayed();
        settings.findViewById(R.id.aboutBtn).performClick();
        App.it.mSoundManager.playLevelComplete();
        assertFalse(pool.wasResourcePlayed(R.raw.tap));
        assertFalse(pool.wasResourcePlayed(R.raw.level_complete));
        // Nothing played since the clear while sound was off, so the tap asserted below can only
        // come from this click turning sound on.
        sound.performClick();
        assertTrue(App.prefs.getBoolean("soundOn", false));
        assertTrue(pool.wasResourcePlayed(R.raw.tap));
    }

    @Test
    public void aboutButtonOpensAbout() {
        assertTrue(AppDriver.tapOpen(openSettings(), R.id.aboutBtn) instanceof ScreenAbout);
    }

    @Test
    public void privacyButtonOpensThePolicyPage() {
        Intent view = tapForIntent(openSettings(), R.id.privacyBtn);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.games.example/privacy-policy/", view.getDataString());
    }

    @Test
    public void supportButtonOffersAnEmailWithTheDeviceDetails() throws Exception {
        Intent chooser = tapForIntent(openSettings(), R.id.supportBtn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Built from the same prefs the app records at start-up, so the expected body follows the
        // test device; the dpi check below shows those details were really written.
        String body = "Install ID: " + App.prefs.getString("install_id", "") + "\nAndroid Version: "
                + App.prefs.getString("androidVersion", "") + "\nDevice: " + App.prefs.getString("device", "")
                + "\nResolution: " + App.prefs.getString("resolution", "") + "\nDPI: " + App.prefs.getString("dpi", "");
        // Uri.decode undoes the percent-encoding in the mailto data, so the whole address, subject
        // and body compare as plain text.
        assertEquals("mailto:support@mail.example?subject=Monkey Wrench v" + version() + " Google&body=" + body,
                Uri.decode(mail.getDataString()));
        assertFalse(App.prefs.getString("dpi", "").isEmpty());
    }

    @Test
    public void supportCodeButtonOpensSupportCodes() {
        assertTrue(AppDriver.tapOpen(openSettings(), R.id.supportCodeBtn) instanceof ScreenSupportCode);
    }

    @Test
    public void closeButtonAndATapOutsideCloseSettings() {
        Activity pack = AppDriver.openPackScreen();
        Activity settings = AppDriver.tapOpen(pack, R.id.settingsButton);
        settings.findViewById(R.id.closeBtn).performClick();
        AppDriver.idle(200);
        assertTrue(settings.isFinishing());
        settings = AppDriver.tapOpen(pack, R.id.settingsButton);
        // A tap on the container outside the panel finishes the overlay at once, with no idle
        // needed.
        settings.findViewById(R.id.container).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndThisYearsCopyright() throws Exception {
        Activity about = AppDriver.tapOpen(openSettings(), R.id.aboutBtn);
        assertEquals("Android " + version() + " for Google", ((TextView) about.findViewById(R.id.versionTV)).getText().toString());
        String copyRight = ((TextView) about.findViewById(R.id.copyRightTV)).getText().toString();
        assertTrue(copyRight.contains(" " + Calendar.getInstance().get(Calendar.YEAR) + " "));
        about.findViewById(R.id.aboutBackBtn).performClick();
        AppDriver.idle(200);
        assertTrue(about.isFinishing());
    }

    @Test
    public void twentyTapsOnTheAboutTitleOpenTesting() {
        Activity about = AppDriver.tapOpen(openSettings(), R.id.aboutBtn);
        View title = about.findViewById(R.id.aboutTitleIV);
        for (int i = 0; i < 19; i++) {
            title.performClick();
        }
        Intent started;
        // Drains every intent started so far, failing if any of the first 19 taps opened
        // ScreenTesting, and leaves the queue empty for the 20th tap.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(ScreenTesting.class.getName(), started.getComponent().getClassName());
        }
        title.performClick();
        assertTrue(AppDriver.next() instanceof ScreenTesting);
    }
}
