/*
 * Checks the app's start-up data rules. The master, user and daily database files are created in
 * the files directory. Helpers read and change the master file directly with raw SQL, then
 * restart() closes, recreates and reopens the shared DatabaseFunctions to act as the next start.
 * Preferences decide whether the master file is copied again or trimmed: "lastVersion" against the
 * current version, and "NumberOfPuzzlesInFreePack". Other tests cover pack status and purchase
 * flags, the end of the first-run funnel, and purchase signature checks with a freshly made RSA
 * key.
 */
package com.telnovel.monkeywrench;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The rules the start rests on: the databases on install and upgrade, the pack list, the funnel,
// and the purchase signature check.
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Before
    public void unpaid() {
        // Clears billing test state before every test, so purchases from an earlier test do not
        // show up in this one.
        BillingClient.testReset();
    }

    static String master() {
        return new File(App.it.getFilesDir(), "mw_master").getPath();
    }

    static String query(String sql) {
        // Opened read-only on its own connection, apart from the app's. The method returns the
        // first column of the first row, or null when the query finds no rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(master(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            // Runs after try-with-resources has already closed the cursor, so the database is
            // closed last.
            db.close();
        }
    }

    static void change(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(master(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
    }

    // The start again, on the files the last one left.
    static DatabaseFunctions restart() {
        // This is the same object App.it holds, so later calls through App.it see the reopened
        // files.
        DatabaseFunctions db = App.it.mDatabaseFunctions;
        db.close();
        db.create();
        db.open();
        return db;
    }

    static Map<String, MWPack> packs(DatabaseFunctions db) {
        Map<String, MWPack> byName = new HashMap<>();
        for (MWPack p : db.getPacks()) {
            // Keyed by pack name; if two packs share a name, the later one replaces the earlier.
            byName.put(p.Name, p);
        }
        return byName;
    }

    @Test
    public void freshInstallCopiesTrimsAndAttaches() {
        for (String f : new String[]{"mw_master", "mw_user", "mw_daily"}) {
            assertTrue(f, new File(App.it.getFilesDir(), f).exists());
        }
        assertEquals("25", App.prefs.getString("NumberOfPuzzlesInFreePack", ""));
        assertEquals("25", query("SELECT Puzzle_Count FROM TBL_PACK WHERE Pack_Id = 1"));
        // the user file answers with the attached master's packs
        assertEquals(4, App.it.mDatabaseFunctions.getPacks().size());

        // a later start of the same version keeps the master file and trims pack 1 again
        change("INSERT INTO TBL_PACK_PUZZLE VALUES (1, 9999, 26)");
        change("UPDATE TBL_PACK SET Pack_Name = 'Kept' WHERE Pack_Id = 3");
        restart();
        assertNull(query("SELECT Puzzle_Id FROM TBL_PACK_PUZZLE WHERE Puzzle_Number = 26"));
        assertEquals("Kept", query("SELECT Pack_Name FROM TBL_PACK WHERE Pack_Id = 3"));
    }

    @Test
    public void upgradeRecopiesMasterAndKeepsUserData() {
        DatabaseFunctions db = App.it.mDatabaseFunctions;
        db.setPurchasedPack("com.telnovel.monkeywrench.bamboo", "PURCHASE_TYPE_PAID");
        db.SetPuzzleStatusForPuzzleIdWithPackId(1, 11, 2);
        change("UPDATE TBL_PACK SET Pack_Name = 'Old' WHERE Pack_Id = 3");

        // A lastVersion that differs from the current one makes the restart copy the master file
        // again: pack 3 is back to "Bamboo", while the purchase and puzzle status in the user file
        // survive.
        App.prefsEditor.putString("lastVersion", "0.9").commit();
        restart();
        assertEquals("Bamboo", query("SELECT Pack_Name FROM TBL_PACK WHERE Pack_Id = 3"));
        assertEquals("25", query("SELECT Puzzle_Count FROM TBL_PACK WHERE Pack_Id = 1"));
        Map<String, MWPack> packs = packs(db);
        assertTrue(packs.get("Bamboo").Purchased);
        // Jade's one puzzle at status 1 gives pack status 1, meaning complete.
        assertEquals(1, packs.get("Jade").Status);

        // a master file from a version that kept 50 free puzzles (no count stored) is not trimmed
        change("INSERT INTO TBL_PACK_PUZZLE VALUES (1, 9999, 26)");
        // Acts as a master file left without a stored count: the restart records 50 and keeps
        // puzzle 26.
        App.prefsEditor.putString("lastVersion", Utils.getCurrentVersion()).remove("NumberOfPuzzlesInFreePack").commit();
        restart();
        assertEquals("50", App.prefs.getString("NumberOfPuzzlesInFreePack", ""));
        assertEquals("9999", query("SELECT Puzzle_Id FROM TBL_PACK_PUZZLE WHERE Puzzle_Number = 26"));

        // a user file from before purchase types (user_version 1) gets the column; its packs stay
        // bought, and a restore gives them a type
        SQLiteDatabase user = SQLiteDatabase.openDatabase(new File(App.it.getFilesDir(), "mw_user").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        user.execSQL("DROP TABLE tbl_Purchased_Packs");
        // Rebuilds the purchases table without its type column and sets user_version to 1, as an
        // older user file would be.
        user.execSQL("CREATE TABLE tbl_Purchased_Packs (Store_Id TEXT PRIMARY KEY)");
        user.execSQL("INSERT INTO tbl_Purchased_Packs VALUES ('com.telnovel.monkeywrench.bamboo')");
        user.setVersion(1);
        user.close();
        restart();
        assertTrue(packs(db).get("Bamboo").Purchased);
        // A restore of the id fills in the missing type as PURCHASE_TYPE_PAID.
        Utils.processRestore(Collections.singletonList("com.telnovel.monkeywrench.bamboo"));
        assertEquals("PURCHASE_TYPE_PAID", db.getPurchaseType("com.telnovel.monkeywrench.bamboo"));
    }

    @Test
    public void packsCarryStatusAndPurchase() {
        DatabaseFunctions db = App.it.mDatabaseFunctions;
        db.SetPuzzleStatusForPuzzleIdWithPackId(1, 11, 2);   // Jade: its only puzzle solved
        db.SetPuzzleStatusForPuzzleIdWithPackId(1, 21, 3);   // Bamboo: 1 of 50 solved
        db.SetPuzzleStatusForPuzzleIdWithPackId(0, 1, 1);    // Coconuts: reset only
        db.setPurchasedPack("com.telnovel.monkeywrench.pathways", "PURCHASE_TYPE_PLAYNBO_PAID");
        Map<String, MWPack> packs = packs(db);
        assertEquals(0, packs.get("Coconuts").Status);
        assertEquals(1, packs.get("Jade").Status);
        // Bamboo, with 1 of 50 puzzles at status 1, gets pack status 2, which sits between none
        // (0) and complete (1).
        assertEquals(2, packs.get("Bamboo").Status);
        assertFalse(packs.get("Coconuts").Purchased);
        assertTrue(packs.get("Jade").Purchased);
        assertFalse(packs.get("Bamboo").Purchased);
        assertTrue(packs.get("Pathways").Purchased);
        assertEquals("PURCHASE_TYPE_PLAYNBO_PAID", packs.get("Pathways").PurchaseType);
        assertFalse(packs.containsKey("Test Pack"));

        // With this flag the test pack is listed, while "2014 Dailies" stays hidden.
        App.it.gTestShowTestCases = true;
        packs = packs(db);
        assertTrue(packs.containsKey("Test Pack"));
        assertFalse(packs.containsKey("2014 Dailies"));
    }

    // Any puzzle progress ends the first-run funnel at the next start: no welcome, daily unlocked.
    @Test
    public void funnelEndsOnceProgressExists() {
        assertTrue(App.it.mFunnelActive);
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(3, 1, 1);
        // Runs start-up again, so that it reads the puzzle row just written.
        App.it.onCreate();
        assertFalse(App.it.mFunnelActive);
        assertTrue(App.prefs.getBoolean("tutComplete", false));

        ScreenPack pack = StartJobsTest.startToPacks();
        AppDriver.idle(100);
        assertNull(AppDriver.next());
        assertNull(App.it.mFunnelFinger);
        assertTrue(((Button) pack.findViewById(R.id.dpButton)).isEnabled());
    }

    @Test
    public void signatureCheckAcceptsOnlyTheKeysOwnSignature() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        // A fresh 2048-bit RSA pair. Its public key is passed as Base64 of the standard X.509
        // encoding, with no line wraps.
        KeyPair keys = gen.generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"productId\":\"com.telnovel.monkeywrench.bamboo\",\"purchaseToken\":\"t1\"}";
        // Signs the UTF-8 bytes of the JSON with SHA1withRSA; the check must verify over these
        // same bytes.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, json, signature));
        // A changed token breaks the signature. So do a Base64 string that is not this signature,
        // the app's own key, and an empty signature.
        assertFalse(Security.verifyPurchase(key, json.replace("t1", "t2"), signature));
        assertFalse(Security.verifyPurchase(key, json, "bm90IGEgc2lnbmF0dXJl"));
        assertFalse(Security.verifyPurchase(Utils.generateIABKey(), json, signature));
        assertFalse(Security.verifyPurchase(key, json, ""));
    }
}
