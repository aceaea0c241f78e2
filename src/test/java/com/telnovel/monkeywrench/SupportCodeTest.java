/*
 * Tests of the support-code screen opened from Settings and of the app's daily version check, run
 * against local servers: MockWebServer on port 80 for the unlock and version requests, and an
 * Apache FtpServer on port 21 for the diagnostic upload. openSupportCode stores the screen in a
 * field that submit then uses, so it must run first in any test that submits. runTasksInTurn makes
 * each AsyncTask's background work happen inside execute(), so an idle after a tap is enough for
 * its popup to appear. Connectivity is cut through the shadow ConnectivityManager to reach the
 * offline paths.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Support codes typed on the screen that Settings opens, and the version check of App. The
// hosts the code names map to this machine (src/test/resources/hosts), where the tests' own servers
// answer; with none there, a request fails.
@RunWith(RobolectricTestRunner.class)
public class SupportCodeTest {
    /**
     * Expected whenever the unlock request fails, as when no server listens on port 80.
     */
    private static final String UNABLE = "Unable to process the support code. Please try again later.";
    private Activity screen;

    @Before
    public void runTasksInTurn() {
        // Each AsyncTask's background part runs where execute() is called; its result then
        // arrives on the main looper as usual.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The idle lets the new screen finish settling before a code is typed into it.
     */
    private void openSupportCode() {
        Activity settings = AppDriver.tapOpen(AppDriver.openPackScreen(), R.id.settingsButton);
        screen = AppDriver.tapOpen(settings, R.id.supportCodeBtn);
        AppDriver.idle(100);
    }

    // Types a code, taps OK and returns the texts of the popup that opens, or null.
    private List<String> submit(String code) {
        ((EditText) screen.findViewById(R.id.support_code_edit_txt)).setText(code);
        // The idle lets the task's result reach the main looper and start its popup, which
        // nextPopup then reads.
        screen.findViewById(R.id.support_code_submit_btn).performClick();
        AppDriver.idle(200);
        return nextPopup();
    }

    private static List<String> nextPopup() {
        Activity popup = AppDriver.next();
        return popup == null ? null : AppDriver.texts(popup.findViewById(R.id.container));
    }

    /**
     * A null active network is what the app reads as being offline.
     */
    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) App.it.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void todayShowsTodaysDateEvenOffline() {
        openSupportCode();
        goOffline();
        // Surrounding spaces do not stop the code being recognised, and it is answered without the
        // network.
        List<String> popup = submit(" Today ");
        assertEquals("Today's Code ", popup.get(0));
        // Formatted in the default time zone, as eight digits of year, month and day.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), popup.get(1));
    }

    @Test
    public void aCodeTheUnlockServerCannotBeReachedForShowsUnableToProcess() {
        openSupportCode();
        assertTrue(submit("ABC123").contains(UNABLE));
        assertNull(App.it.waitWrenchBackground);
    }

    @Test
    public void aNoUnlocksReplyShowsTheCodeIsInvalid() throws Exception {
        openSupportCode();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("nounlocks"));
            // The port is fixed because the hosts file sends the app's host name to this machine,
            // where it requests the default HTTP port.
            server.start(80);
            assertTrue(submit("ABC123").contains("The support code 'ABC123' was not found. Please try again."));
            // The not-found reply opens a single popup and nothing after it.
            assertNull(nextPopup());
            // The typed code is sent as the EMAIL parameter, next to fixed product and platform
            // parameters.
            assertEquals("/zoneUnlocking/zoneUnlock.php?EMAIL=ABC123&PRODUCT_ID=MW-EN&PLATFORM=Google",
                    server.takeRequest().getPath());
        }
        assertNull(App.it.waitWrenchBackground);
    }

    @Test
    public void anEmptyCodeOrBeingOfflineShowsItsMessage() {
        openSupportCode();
        // The empty code and the bare "uploaddiag" are answered while online but with no server
        // up, so neither message depends on a request.
        assertTrue(submit("").contains("The support code '' was not found. Please try again."));
        assertTrue(submit("uploaddiag").contains("Upload code missing, please try again."));
        goOffline();
        assertTrue(submit("ABC123").contains("No Internet connection. Please try again later."));
    }

    @Test
    public void uploadDiagSendsThePrefsAndTheUserDatabaseByFtp() throws Exception {
        // A temporary directory serves as the FTP user's home, so the uploaded files can be read
        // back below.
        File home = Files.createTempDirectory("ftp").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("FTP_USER");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        try {
            openSupportCode();
            // The part after "uploaddiag" is the upload code, which names the uploaded files, as
            // T42 does in the paths checked below.
            assertTrue(submit("uploaddiagT42").contains("Data upload successful."));
            // The same login without the right to write: the files are refused, and so is the upload.
            user.setAuthorities(Collections.emptyList());
            // Saving under the same name replaces the stored user, so the next login has no write
            // right.
            factory.getUserManager().save(user);
            assertTrue(submit("uploaddiagT43").contains("Data upload failed with upload code = \n\"T43\", please contact tech support."));
        } finally {
            // Stopping in finally frees port 21 even when an assertion fails.
            server.stop();
        }
        File prefs = new File(App.it.getApplicationInfo().dataDir, "shared_prefs/PREFS.xml");
        File userDb = new File(App.it.getFilesDir(), "mw_user");
        // Both uploaded files must match the local prefs and user database byte for byte.
        assertArrayEquals(Files.readAllBytes(prefs.toPath()),
                Files.readAllBytes(new File(home, "MW_EN_GOOGLE/MW_Android_Prefs_T42.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(userDb.toPath()),
                Files.readAllBytes(new File(home, "MW_EN_GOOGLE/MW_Android_User_T42.sqlite").toPath()));
    }

    @Test
    public void checkForUpdateAsksTheVersionServerOnceADay() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
            server.enqueue(new MockResponse().setBody("99.0.0"));
            server.enqueue(new MockResponse().setBody("0.0.0"));
            server.start(80);
            // The reply "99.0.0" is higher than the app's version, so an update is flagged.
            App.it.checkForUpdate();
            AppDriver.idle(100);
            assertTrue(App.it.needUpdate);
            assertEquals("/updateCheck/versionCheck.php?APP_ID=MW-EN-GOOGLE", server.takeRequest().getPath());
            // Same day as the last check, so no request is made and the earlier result stands.
            App.it.checkForUpdate();
            AppDriver.idle(100);
            assertEquals(1, server.getRequestCount());
            assertTrue(App.it.needUpdate);
            // A new day: "0.0.0", then an error reply (nothing left queued), offer no update.
            App.prefsEditor.putString("dateVersionLastChecked", "20000101").commit();
            App.it.checkForUpdate();
            AppDriver.idle(100);
            assertFalse(App.it.needUpdate);
            App.prefsEditor.putString("dateVersionLastChecked", "20000101").commit();
            App.it.checkForUpdate();
            AppDriver.idle(100);
            assertFalse(App.it.needUpdate);
            // Three requests in all: "99.0.0", "0.0.0" and the error reply.
            assertEquals(3, server.getRequestCount());
        }
    }
}
