/*
 * Manages three SQLite files that are copied from the APK assets into the app's files directory: a
 * master puzzle catalogue, a user progress file and a daily-puzzle file. create() decides how many
 * free puzzles to keep, copies the assets when needed and trims the free pack. open() must run
 * after it and opens three handles: one on the user file with the master attached, a second on the
 * user file with the daily file attached, and one on the master file. Most reads and writes use
 * the first handle, and several puzzle-level methods send puzzle ids above 20150000 to the daily
 * one instead. close() releases all three handles together.
 */
package com.telnovel.monkeywrench;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("ALL")
public class DatabaseFunctions extends SQLiteOpenHelper {

	/**
	 * The .sqlite names are the assets that copyFile opens from the APK. The plain names become
	 * file names under the files directory, and DB_User_NAME is also the name passed to the
	 * helper.
	 */
	private static final String DB_Master_NAME = "mw_master";
	private static final String DB_Master_ASSET = "mw_master.sqlite";
	private static final String DB_User_NAME = "mw_user";
	private static final String DB_User_ASSET = "mw_user.sqlite";
	private static final String DB_Daily_NAME = "mw_daily";
	private static final String DB_Daily_ASSET = "mw_daily.sqlite";

	/**
	 * These are static and rewritten by every constructor call, so the Context of the most
	 * recently built instance decides the paths for all instances.
	 */
	private static String _MasterDBPath = "";
	private static String _UserDBPath = "";
	private static String _DailyDBPath = "";

	private static Context ctx;

	/**
	 * The user file, with the master attached as SECOND. Unqualified table names here resolve to
	 * user tables first and otherwise to master tables. RunQuery(String) uses this handle by
	 * default.
	 */
	private SQLiteDatabase _MasterUserDatabase;
	/**
	 * A second handle on the same user file, with the daily file attached as SECOND instead. Daily
	 * puzzle statuses, daily word statuses and downloaded daily rows go through it.
	 */
	private SQLiteDatabase _DailyUserDatabase;
	/**
	 * The master file, opened read-write on its own. reduceFreePackPuzzles and the lookups by pack
	 * name or store id use it.
	 */
	private SQLiteDatabase _MasterDatabase;

	/**
	 * The helper is registered with version 1, and onCreate and onUpgrade are empty, so it never
	 * builds or migrates a schema. The real files are reached through the three paths set below,
	 * which point into getFilesDir.
	 */
	public DatabaseFunctions(Context context) {
		super(context, DB_User_NAME, null, 1);

		_MasterDBPath = context.getFilesDir().getPath() + "/"
				+ DB_Master_NAME ;

		_UserDBPath = context.getFilesDir().getPath() + "/"
				+ DB_User_NAME ;

		_DailyDBPath = context.getFilesDir().getPath() + "/"
				+ DB_Daily_NAME ;

		ctx = context;
	}

	// Records how many puzzles the free pack keeps (25 on a fresh install, 50 on an upgrade),
	// copies the databases to the device and trims the free pack when it keeps fewer than 50.
	public void create() {
		// Whether the master file already exists decides between fresh install and upgrade. It is
		// checked before any copy runs, so the copy below cannot change the answer.
		if(!dbExists(_MasterDBPath)) {
			App.log("Fresh install - 25 free puzzles.");

			App.prefsEditor.putString("NumberOfPuzzlesInFreePack", "25");
			App.prefsEditor.commit();
		} else {
			if (!App.prefs.contains("NumberOfPuzzlesInFreePack")) {
				App.log("Upgrade - keep 50 free puzzles.");

				App.prefsEditor.putString("NumberOfPuzzlesInFreePack", "50");
				App.prefsEditor.commit();
			} else {
				App.log(String.format("Upgrade - keep %s free puzzles.", App.prefs.getString("NumberOfPuzzlesInFreePack", "")));
			}
		}

        // The user and daily files are copied only when missing, so progress survives. The master
        // is refreshed on version changes, and the trim must come after that copy because a fresh
        // master restores the full free pack.
        copyDbFromAPKIfMissing("User", DB_User_ASSET, _UserDBPath);
        copyDbFromAPK("Master", DB_Master_ASSET, _MasterDBPath);
        copyDbFromAPKIfMissing("Daily", DB_Daily_ASSET, _DailyDBPath);

		reduceFreePackPuzzles();
	}

	private void reduceFreePackPuzzles() {
		// The preference is stored as a string, and a missing key parses the default "25". With
		// "25", Pack_Id 1 loses every puzzle numbered above 25 and its Puzzle_Count becomes 25.
		// With "50", nothing changes.
		int numberOfPuzzlesInFreePack = Integer.parseInt(App.prefs.getString("NumberOfPuzzlesInFreePack", "25"));

		if (numberOfPuzzlesInFreePack < 50) {
			try {
				_MasterDatabase = SQLiteDatabase.openDatabase(_MasterDBPath, null,
						SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				_MasterDatabase.execSQL("DELETE FROM tbl_Pack_Puzzle WHERE Pack_Id = 1 AND Puzzle_Number > 25");
				_MasterDatabase.execSQL("UPDATE tbl_Pack set Puzzle_Count = 25 WHERE Pack_Id = 1");
			} catch (SQLiteException ex) {
				// A SQL failure is logged and the trim is abandoned; the error is not passed on.
				App.log("Error reducing free puzzle count: ", ex.getMessage());
			}

			// close() also closes any other handles this instance holds and the helper's own
			// database, not just the master handle opened above.
			close();
		}
	}

	/**
	 * Copies the asset only when no openable database exists at the path, so user data is never
	 * overwritten. Copy failures are rethrown as java.lang.Error, which catch (Exception) blocks
	 * do not catch.
	 */
	public void copyDbFromAPKIfMissing(String whichDB, String whichDBAsset, String whichDBPath) {
		if(!dbExists(whichDBPath)){
			// Opening and closing the helper's database creates mw_user in the helper's own
			// database directory if it is absent. That file is separate from whichDBPath in the
			// files directory.
			this.getReadableDatabase().close();

			try
			{
				App.log("Copying " + whichDB + " db to device.");
				copyFile(whichDBAsset, whichDBPath);
			}
			catch(FileNotFoundException e)
			{
				throw new Error("FileNotFoundException copying " + whichDB + " database:" + e.toString());
			}
			catch(Exception e)
			{
				throw new Error("Error copying database:" + e.toString());
			}
		}
		else
		{
			App.log("NOT copying " + whichDB + " db to device.");
		}
	}

	/**
	 * Unlike copyDbFromAPKIfMissing, this also overwrites an existing file whenever the stored
	 * lastVersion compares lower than the running version. An absent lastVersion reads as "0", so
	 * for a running version such as "2.1" the compare is negative and the copy runs. This method
	 * only reads lastVersion.
	 */
	public void copyDbFromAPK(String whichDB, String whichDBAsset, String whichDBPath) {

		String version = Utils.getCurrentVersion();
		String lastVersion = App.prefs.getString("lastVersion", "0");
		int compareVersion = Utils.versionCompare(lastVersion, version);

		if(!dbExists(whichDBPath) || compareVersion<0) {
			this.getReadableDatabase().close();

			try
			{
				App.log("Copying " + whichDB + " db to device.");
				copyFile(whichDBAsset, whichDBPath);
			}
			catch(FileNotFoundException e)
			{
				throw new Error("FileNotFoundException copying " + whichDB + " database:" + e.toString());
			}
			catch(Exception e)
			{
				throw new Error("Error copying database:" + e.toString());
			}
		}
		else
		{
			App.log("NOT copying " + whichDB + " db to device.");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}


	/**
	 * Returns true only when the file exists and SQLite can open it read-only. A file that fails
	 * to open counts as missing, so the copy methods overwrite it.
	 */
	private static boolean dbExists(String path){
		File file = new File(path);
		if(!file.exists()) {
			return false;
		}

		SQLiteDatabase checkDB = null;
		try
		{
			checkDB = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			if(checkDB == null) { return false; }
		}
		catch(SQLiteException e)
		{
			return false;
		}

		checkDB.close();

		return true;
	}

	/**
	 * Streams the asset in 1024-byte chunks until read returns -1 at end of stream.
	 * FileOutputStream truncates the target first, so the copy fully replaces any older file.
	 */
	private static void copyFile(String assetName, String path) throws Exception
	{
		InputStream myInput = App.assets.open(assetName);
		OutputStream myOutput = new FileOutputStream(path);
		byte[] buffer = new byte[1024];
		int length;

		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Call after create() and before any query method, because every handle field is null until
	 * this runs. A user file still at user_version 1 gets the PurchaseType column before the
	 * master is attached.
	 */
	public void open() throws SQLException
	{
		_MasterUserDatabase = SQLiteDatabase.openDatabase(_UserDBPath, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        if(getUser_version() == 1) {
            alterTablePurchasedPacksAddPurchaseTypeColumn();
        }

		// SECOND names the attached file only within this connection, so each handle attaches its
		// own file under that schema name.
		_MasterUserDatabase.execSQL("ATTACH DATABASE '" + _MasterDBPath + "' AS SECOND");

		_DailyUserDatabase = SQLiteDatabase.openDatabase(_UserDBPath, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		_DailyUserDatabase.execSQL("ATTACH DATABASE '" + _DailyDBPath + "' AS SECOND");

		_MasterDatabase = SQLiteDatabase.openDatabase(_MasterDBPath, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		_MasterDatabase.execSQL("ATTACH DATABASE '" + _MasterDBPath + "' AS SECOND");
	}

	/**
	 * Closes each handle that was opened, then the helper's database. The fields are not reset,
	 * and a closed SQLiteDatabase throws IllegalStateException when used, so open() must run again
	 * before further queries.
	 */
	@Override
	public synchronized void close()
	{
		if(_MasterUserDatabase != null)
			_MasterUserDatabase.close();
		if(_DailyUserDatabase != null)
			_DailyUserDatabase.close();
		if(_MasterDatabase != null)
			_MasterDatabase.close();

		super.close();
	}

	/**
	 * Defaults to the user handle with the master attached. The overload lets daily queries pass
	 * _DailyUserDatabase instead.
	 */
	private Cursor RunQuery(String query)
	{
		return RunQuery(query, _MasterUserDatabase);
	}

	private Cursor RunQuery(String query, SQLiteDatabase db)
	{
		return db.rawQuery(query, null);
	}

	//region UserDB Functions

	public void SetPuzzleStatusForPuzzleIdWithPackId(int puzzleStatus, int puzzleId, int packId)
	{
		boolean isDailyPuzzle = puzzleId > 20150000;  // Daily puzzles have ids above 20150000.
		SQLiteDatabase db;

		// Any status other than in progress clears the puzzle's word statuses first, so a finished
		// or reset puzzle keeps no partial word progress.
		if(!Utils.StatusIsInProgress(puzzleStatus)) //Purging WordStatus in progress.
		{
			db = isDailyPuzzle ? _DailyUserDatabase : _MasterUserDatabase;
			db.delete("tbl_Word_Status", "Puzzle_Id = ?  AND Pack_Id = ?", new String[]{String.valueOf(puzzleId), String.valueOf(packId)});
		}

		// Resetting also deletes the puzzle-status row, and the replace below then writes a fresh
		// row holding StatusNotStarted.
		if(puzzleStatus == Consts.StatusNotStarted) //Resetting
		{
			db = isDailyPuzzle ? _DailyUserDatabase : _MasterUserDatabase;
			db.delete("tbl_Puzzle_Status", "Puzzle_Id = ?  AND Pack_Id = ?", new String[]{String.valueOf(puzzleId), String.valueOf(packId)});
		}

		ContentValues values = new ContentValues();
		values.put("Puzzle_Id", puzzleId);
        values.put("Pack_Id", packId);
		values.put("Puzzle_Status", puzzleStatus);

        db = isDailyPuzzle ? _DailyUserDatabase : _MasterUserDatabase;
		// replace performs INSERT OR REPLACE, so a row that conflicts on the table's constraints
		// is swapped for this one instead of raising an error.
		db.replace("tbl_Puzzle_Status", null, values);
	}

	public void setWordStatus(int wordStatus, int puzzleId, int packId, int wordId)
	{
		ContentValues values = new ContentValues();
		values.put("Puzzle_Id", puzzleId);
        values.put("Pack_Id", packId);
		values.put("Word_Id", wordId);
		values.put("Word_Status", wordStatus);

        // Uses the same id split as SetPuzzleStatusForPuzzleIdWithPackId: 20150314 goes to the
        // daily handle and 1234 goes to the main user handle.
        SQLiteDatabase db = puzzleId > 20150000 ? _DailyUserDatabase : _MasterUserDatabase;
		db.replace("tbl_Word_Status", null, values);
	}

	public int getPuzzleStatus(int puzzleId, int packId)
	{
		boolean isDailyPuzzle = puzzleId > 20150000;

		// Without a stored status, daily puzzles report -1 and others 0.
		int puzzleStatus = isDailyPuzzle ? Consts.StatusNotDownloaded : Consts.StatusNotStarted;

		Cursor cursor = RunQuery(String.format("SELECT Puzzle_Status FROM tbl_Puzzle_Status WHERE PUZZLE_ID=%d AND PACK_ID=%d", puzzleId, packId),
									isDailyPuzzle ? _DailyUserDatabase : _MasterUserDatabase);

		// If several rows match, the last one read wins. With no rows, the default above is
		// returned.
		while (cursor.moveToNext())
			puzzleStatus = cursor.getInt(0);

		cursor.close();

		return puzzleStatus;
	}

	public void setCurrentPuzzleId(int packId, int puzzleId)
	{
		ContentValues values = new ContentValues();
		values.put("Puzzle_Id", puzzleId);
		values.put("Pack_Id", packId);

		_MasterUserDatabase.replace("tbl_Current_Puzzle", null, values);
	}

	public int getCurrentPuzzleForPackId(int packId)
	{
		Cursor cursor = RunQuery(String.format("SELECT Puzzle_ID FROM tbl_Current_Puzzle WHERE PACK_ID=%d", packId));

		int puzzleId = -1; // -1 when no current puzzle is stored for the pack.
		// If the pack has several rows, the last one read is returned.
		while (cursor.moveToNext())
		{
			puzzleId = cursor.getInt(0);
		}

		cursor.close();
		return puzzleId;
	}

	/**
	 * Returns one MWPack per pack, with a status derived from its puzzle statuses. If no puzzle
	 * has a nonzero status, the pack is StatusPackNotStarted. If the number of StatusComplete rows
	 * equals Puzzle_Count, it is StatusPackComplete. Anything else is StatusPackInProgress; for
	 * example, a 25-puzzle pack with some nonzero statuses but fewer than 25 complete is in
	 * progress.
	 */
	public ArrayList<MWPack> getPacks()
	{
		StringBuilder sb = new StringBuilder("");
		sb.append("SELECT p.Pack_Id, Pack_Name, iTunes_App_Store_Id, Puzzle_Count, Published, ");
		sb.append("pps.PurchaseType, ");

		sb.append("CASE WHEN SUM(CASE WHEN ps.Puzzle_Status <> 0 THEN 1 ELSE 0 END) = 0 THEN  ");
		sb.append(String.valueOf(Consts.StatusPackNotStarted) + " ");
		sb.append("WHEN SUM(CASE WHEN ps.Puzzle_Status = " + String.valueOf(Consts.StatusComplete) + " THEN 1 ELSE 0 END) = p.Puzzle_Count THEN " + String.valueOf(Consts.StatusPackComplete) + " ");
		sb.append("ELSE ");
		sb.append(String.valueOf(Consts.StatusPackInProgress) + " ");
		sb.append("END Pack_Status, ");

		sb.append("CASE WHEN pps.Store_Id IS NULL THEN 0 ");
		sb.append("ELSE 1 ");
		sb.append("END Purchased ");
		// The inner join produces one row per pack puzzle, and GROUP BY p.Pack_Id folds them back
		// into one row per pack. A pack with no Tbl_Pack_Puzzle rows drops out entirely.
		sb.append("FROM TBL_PACK p ");
		sb.append("JOIN TBL_PACK_PUZZLE pp ");
		sb.append("ON p.pack_id = pp.Pack_Id ");
		sb.append("LEFT OUTER JOIN tbl_Puzzle_Status ps ");
		sb.append("ON ps.Puzzle_Id = pp.Puzzle_Id AND ");
		sb.append("ps.Pack_Id = pp.Pack_Id ");
		sb.append("LEFT OUTER JOIN tbl_Purchased_Packs pps ");
		// Purchased is 1 when a tbl_Purchased_Packs row carries the pack's iTunes_App_Store_Id.
		sb.append("ON p.Itunes_App_Store_Id = pps.Store_Id");

        //Test packs are listed only when gTestShowTestCases is set.
        sb.append(App.it.gTestShowTestCases ?
                " WHERE p.Pack_Order NOT between 3000 AND 3999" :
                " WHERE p.Pack_Order < 2999 AND p.Pack_ID <> 100000");

        // Normal mode keeps Pack_Order below 2999 and drops pack 100000. Test mode keeps
        // everything outside 3000–3999, so order 2999 and pack 100000 also appear. The 3000–3999
        // range is listed by getOlderDPPacks.
        sb.append(" GROUP BY p.Pack_Id ORDER BY p.Pack_Order");


		Cursor cursor = RunQuery(sb.toString());

		ArrayList<MWPack> packs = new ArrayList<>();
		while (cursor.moveToNext())
		{
			// Column indices follow the select list, so inserting a column before Pack_Status
			// shifts every later read.
			MWPack pack = new MWPack();
			pack.Id = cursor.getInt(0);
			pack.Name = cursor.getString(1);
			pack.StoreId = cursor.getString(2);
			pack.PuzzleCount = cursor.getInt(3);
			pack.Published = cursor.getInt(4) == 1;
			pack.PurchaseType = cursor.getString(5);
			pack.Status = cursor.getInt(6);
			pack.Purchased = cursor.getInt(7) == 1;

			packs.add(pack);
		}

		cursor.close();
		return packs;
	}

	/**
	 * Each list entry is a single-entry map from puzzle id to its status, in Puzzle_Number order.
	 * Puzzles without a status row get StatusNotStarted through IFNULL. solvePack reads the id
	 * back with keySet().iterator().next().
	 */
	public ArrayList<HashMap<Integer, Integer>> getPuzzleIdsForPack(int packId) {

		Cursor cursor = RunQuery("SELECT p.Puzzle_Id, IFNULL(Puzzle_Status, " + String.valueOf(Consts.StatusNotStarted) + ") Status " +
											 " FROM Tbl_Pack_Puzzle p " +
											 "LEFT OUTER JOIN tbl_Puzzle_Status s on p.Puzzle_Id = s.Puzzle_Id AND s.Pack_Id = p.Pack_Id " +
											 "WHERE p.Pack_Id = " + packId + " " +
											 "ORDER BY Puzzle_Number");

		ArrayList<HashMap<Integer,Integer>> puzzles = new ArrayList<>();

		while (cursor.moveToNext())
		{
			HashMap<Integer,Integer> puzzle = new HashMap<>();

			puzzle.put(cursor.getInt(0), cursor.getInt(1));

			puzzles.add(puzzle);
		}

		cursor.close();

		return puzzles;
	}

	public ArrayList<String> getSKUs()
	{
		// Picks the AMAZON_ or GOOGLE_APP_STORE_ID column according to the market. It skips pack 1
		// and ids of 100000 and above.
		Cursor cursor = RunQuery("SELECT " + (App.it.onAmazonMarket ? "AMAZON" : "GOOGLE") + "_APP_STORE_ID FROM TBL_PACK WHERE Pack_Id > 1 AND Pack_Id < 100000");

		ArrayList<String> skus = new ArrayList<>();

		while (cursor.moveToNext())
			skus.add(cursor.getString(0));

		cursor.close();

		return skus;
	}

	/**
	 * Counts the puzzle's word-status rows whose word id has no matching TBL_Puzzle_Word row; the
	 * puzzle is valid when that count is zero. For example, a stored status for word 7 when the
	 * puzzle only has words 1 to 6 gives a count of 1, so the result is false. COUNT(*) always
	 * returns one row, so a puzzle with no word statuses is valid.
	 */
	public boolean puzzleIsValid(int puzzleId)
	{
		boolean isDailyPuzzle = puzzleId > 20150000;
		SQLiteDatabase db = isDailyPuzzle ? _DailyUserDatabase : _MasterUserDatabase;

		boolean valid = false;
		Cursor cursor = RunQuery(
				"SELECT CASE WHEN COUNT(*) = 0 THEN 1 ELSE 0 END Puzzle_Is_Valid " +
				"FROM tbl_Word_Status ws " +
				"LEFT OUTER JOIN TBL_Puzzle_Word pw ON pw.puzzle_id = ws.puzzle_id AND pw.word_id = ws.word_id " +
				"WHERE ws.puzzle_id = " + String.valueOf(puzzleId) + " AND pw.word_id IS NULL", db);

		while (cursor.moveToNext())
		{
			if(cursor.getInt(0)==1)
			{
				valid = true;
			}
			else
			{
				valid = false;
			}
		}

		cursor.close();

		return valid;
	}

	/**
	 * Builds the grid model for one layout of a puzzle. Daily puzzles skip the pack joins and tie
	 * words and categories to the puzzle id; other puzzles join the pack tables and filter by
	 * packId. A word's status is its own ws row if one exists, StatusFound when the whole puzzle
	 * is StatusComplete, and 0 otherwise.
	 */
	public MWPuzzle getPuzzleForPuzzleId(int puzzleId, int packId, int puzzleLayout) {

		MWPuzzle puzzle = new MWPuzzle();
		puzzle.Words = new LinkedHashMap<>();
		// getPuzzleStatus runs its own query first, using the same daily or main handle split.
		puzzle.setStatus(getPuzzleStatus(puzzleId, packId));
		puzzle.Id = puzzleId;
		puzzle.PackId = packId;

		boolean isDailyPuzzle = puzzleId > 20150000;

		// The three extra columns exist at indices 5, 6 and 7 only for non-daily puzzles. They are
		// read only when PackId is -1: PackId comes from column 5, PackSortOrder from
		// Puzzle_Number and SortOrder from Pack_Order.
		String added = isDailyPuzzle ? "" : ", pp.Pack_Id, pp.Puzzle_Number, pack.Pack_Order";

		String join1 = isDailyPuzzle ? "" :
				"JOIN TBL_Pack_Puzzle pp ON pp.Puzzle_Id = p.Puzzle_Id " +
				"JOIN TBL_Pack pack ON pack.Pack_Id = pp.Pack_ID \n";

		String packIdFilter = isDailyPuzzle ? "" : String.format("AND pp.Pack_Id = %d", packId);

		String join2 = isDailyPuzzle ? "" : "AND pp.Pack_Id = ps.Pack_Id";

		String join3 = isDailyPuzzle ? "" : "AND pp.Pack_Id = ws.Pack_Id";

		String join4 = isDailyPuzzle ? "AND w.Puzzle_Id = p.Puzzle_Id" : "";
		String join5 = isDailyPuzzle ? "AND c.Puzzle_Id = p.Puzzle_Id" : "";

		Cursor cursor = RunQuery(String.format(
				"SELECT p.Word_Id, Category_Name_Plural, Word, Cells, \n" +
				"CASE WHEN ws.Word_ID IS NOT NULL THEN ws.Word_Status \n" +
				"WHEN Puzzle_Status = %d THEN %d -- StatusComplete, StatusFound \n" +
				"ELSE 0 -- No Status for the word \n" +
				"END AS WordStatus \n" +
				"%s \n" +
				"FROM TBL_PUZZLE_WORD p \n" +
				"%s \n" +
				"LEFT OUTER JOIN tbl_Puzzle_Status ps ON ps.Puzzle_Id = p.Puzzle_Id %s \n" +
				"LEFT OUTER JOIN tbl_Word_Status ws ON ws.Puzzle_Id = p.Puzzle_Id AND ws.Word_Id = p.Word_Id %s\n" +
				"LEFT OUTER JOIN TBL_Word w ON w.Word_Id = p.Word_id %s \n" +
				"LEFT OUTER JOIN TBL_Category c ON c.Category_Id = w.Category_Id %s \n" +
				"WHERE p.Puzzle_Id = %d AND p.Puzzle_Layout = %d %s \n" +
				"ORDER BY Category_Name_Plural, Word",
				Consts.StatusComplete, Consts.StatusFound, added, join1, join2, join3, join4, join5, puzzleId, puzzleLayout, packIdFilter)
				,isDailyPuzzle ? _DailyUserDatabase : _MasterUserDatabase);

		int numberOfHorizontalCells = 0;
		int numberOfVerticalCells = 0;

		while (cursor.moveToNext()) {

			MWWord word = new MWWord();
			ArrayList<Point> cells = new ArrayList<>();

			word.puzzleId = puzzleId;
			word.packId = packId;
			word.wordId = cursor.getInt(0);
			word.categoryTitle = cursor.getString(1);
			word.wordText = cursor.getString(2).toUpperCase();
			// cellText keeps only the ASCII letters and digits of the upper-cased word, one per
			// grid cell. For example, ICE CREAM becomes ICECREAM.
			word.cellText = word.wordText.replaceAll("[^A-Za-z0-9]", "");

			if (!isDailyPuzzle && puzzle.PackId == -1) {
				puzzle.PackId = cursor.getInt(5);
				puzzle.PackSortOrder = cursor.getInt(6);
				puzzle.SortOrder = cursor.getInt(7);
			}

			String celldata = cursor.getString(3);
			int maxX = 0;
			int maxY = 0;

			// One word without cell data makes the whole puzzle unusable.
			if (celldata.equalsIgnoreCase("")) {
				App.log("Cells data missing!");
				cursor.close();
				return null;
			}

			// Cells holds x,y pairs separated by semicolons. For example, 0,2;1,2;2,2 yields the
			// points (0,2), (1,2) and (2,2), with maxX 2 and maxY 2. The first point becomes
			// startingLetter.
			for (String pair : celldata.split(";")) {
				String[] coords = pair.split(",");
				Integer X = Integer.parseInt(coords[0]);
				Integer Y = Integer.parseInt(coords[1]);
				cells.add(new Point(X, Y));

				if (X > maxX)
					maxX = X;

				if (Y > maxY)
					maxY = Y;
			}

			word.cells = cells;
			word.startingLetter = cells.get(0);
			word.status = cursor.getInt(4);

			// The grid size follows the largest coordinate across all words. For example, a
			// largest x of 9 gives 10 horizontal cells after the +1 below.
			if (maxX > numberOfHorizontalCells)
				numberOfHorizontalCells = maxX;

			if (maxY > numberOfVerticalCells)
				numberOfVerticalCells = maxY;

			// Words is a LinkedHashMap, so entries keep the query's Category_Name_Plural, Word
			// order. A repeated word id overwrites the stored value but keeps its first position.
			puzzle.Words.put(word.wordId, word);
		}

		cursor.close();

		puzzle.NumberOfHorizontalCells = numberOfHorizontalCells + 1;  //Arrays start at zero.
		puzzle.NumberOfVerticalCells = numberOfVerticalCells + 1;


        puzzle.Categories = new ArrayList<>();
        MWCategory category = new MWCategory();

        // Because words arrive sorted by category, each category's words sit next to each other,
        // and a new MWCategory starts whenever the title changes (ignoring case). A puzzle with no
        // words leaves Categories empty.
        for(MWWord word: puzzle.Words.values()){
            if(!word.categoryTitle.equalsIgnoreCase(category.title)){
                category = new MWCategory();
                category.title = word.categoryTitle;
                category.words = new ArrayList<>();

                puzzle.Categories.add(category);
            }

            category.words.add(word);
        }

		return puzzle;
	}
    /**
     * Reads SQLite's user_version header field from the user file. open() treats version 1 as the
     * schema from before the PurchaseType column.
     */
    public int getUser_version(){
        Cursor cursor = _MasterUserDatabase.rawQuery("PRAGMA user_version",null);

        int user_version = 1; //Defaults to 1 when the pragma returns no row.
        if(cursor.moveToNext()){
            user_version = cursor.getInt(0);
        }
        cursor.close();

        App.log("getUser_version = " + user_version);
        return user_version;
    }

    /**
     * Rows written here are what getPacks, lastPuzzleCheck and packPurchasedCheck treat as
     * purchased.
     */
    public void setPurchasedPack(String appStoreId, String purchaseType) {
        App.log("DB setPurchasedPack called: Updating tbl_Purchased_Packs " + appStoreId +
                "; " + purchaseType);

		ContentValues values = new ContentValues();
		values.put("Store_Id", appStoreId);
        values.put("PurchaseType", purchaseType);

		_MasterUserDatabase.replace("tbl_Purchased_Packs", null, values);
	}

    /**
     * Returns an empty string when the store id has no row. If several rows match, the first one's
     * value is returned.
     */
    public String getPurchaseType(String appStoreId) {
        String purchaseType = "";

        String query = "SELECT PURCHASETYPE FROM TBL_PURCHASED_PACKS WHERE STORE_ID = ?";
        Cursor cursor = _MasterUserDatabase.rawQuery(query, new String[]{String.valueOf(appStoreId)});

        if(cursor.moveToNext()){
            purchaseType = cursor.getString(0);
        }

        cursor.close();

        return purchaseType;

    }

	/**
	 * Each delete sits in its own try, so a failure in one is logged and the others still run; the
	 * three deletes do not form one transaction. Statuses are matched by any Puzzle_Id that
	 * belongs to the pack.
	 */
	public void resetPurchasePack(MWPack pack)
	{
		App.log("resetPurchasePack storeId = " + pack.StoreId + "; packID = " + pack.Id);


		try
		{
			_MasterUserDatabase.delete("tbl_Purchased_Packs", "Store_id = ?", new String[] { String.valueOf(pack.StoreId) });
		}
		catch (Exception e)
		{
			App.log("resetPurchasePack tbl_Purchased_Packs error: " + e.getMessage());
		}


		try
		{
			_MasterUserDatabase.delete("tbl_Word_Status", "Puzzle_Id IN (SELECT p.Puzzle_Id FROM Tbl_Pack_Puzzle p WHERE Pack_Id = ?)", new String[] { String.valueOf(pack.Id) });
        } catch (Exception e) {
			App.log("resetPurchasePack tbl_Word_Status error: " + e.getMessage());
		}

		try
		{
			_MasterUserDatabase.delete("tbl_Puzzle_Status", "Puzzle_Id IN (SELECT p.Puzzle_Id FROM Tbl_Pack_Puzzle p WHERE Pack_Id = ?)", new String[] { String.valueOf(pack.Id) });
        } catch (Exception e) {
			App.log("resetPurchasePack tbl_Puzzle_Status error: " + e.getMessage());
		}

	}
	/**
	 * Clears progress without touching the purchase. Unlike resetPurchasePack, any SQL error
	 * propagates to the caller.
	 */
	public void resetPack(MWPack pack) {
		_MasterUserDatabase.delete("tbl_Word_Status", "Puzzle_Id IN (SELECT p.Puzzle_Id FROM Tbl_Pack_Puzzle p WHERE Pack_Id = ?)", new String[] { String.valueOf(pack.Id) });
		_MasterUserDatabase.delete("tbl_Puzzle_Status", "Puzzle_Id IN (SELECT p.Puzzle_Id FROM Tbl_Pack_Puzzle p WHERE Pack_Id = ?)", new String[] { String.valueOf(pack.Id) });
	}

    /**
     * month is compared with the first six characters of Puzzle_Number, so it must take that form,
     * for example 201503 for a Puzzle_Number of 20150314. The MM-YYYY text from
     * getOlderDPPacksMonths does not match. All deletes share one transaction, and a SQLException
     * rolls them all back and is logged.
     */
    public void resetMonthInOlderDailyPack(MWPack pack, String month) {
        try {
            _MasterUserDatabase.beginTransaction();

            for (HashMap<Integer, String> puzzle : getDPPuzzleIdsForPackAndMonth(pack.Id, month)) {
                int puzzle_id = puzzle.keySet().iterator().next();

                _MasterUserDatabase.delete("tbl_Word_Status", "Puzzle_Id IN (SELECT p.Puzzle_Id FROM Tbl_Pack_Puzzle p WHERE Pack_Id = ? AND Puzzle_Id = ?)", new String[]{String.valueOf(pack.Id), String.valueOf(puzzle_id)});
                _MasterUserDatabase.delete("tbl_Puzzle_Status", "Puzzle_Id IN (SELECT p.Puzzle_Id FROM Tbl_Pack_Puzzle p WHERE Pack_Id = ? AND Puzzle_Id = ?)", new String[]{String.valueOf(pack.Id), String.valueOf(puzzle_id)});
            }

            _MasterUserDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            App.log("resetPack SQLException:" + e.toString());
        } finally {
            _MasterUserDatabase.endTransaction();
        }
    }

    /**
     * Marks every puzzle in the pack StatusComplete in one transaction, overwriting existing
     * statuses and leaving word statuses untouched. Returns the last puzzle id written in
     * Puzzle_Number order, or -1 for a pack with no puzzles. On a SQLException the writes roll
     * back, but the id reached so far is still returned.
     */
    public int solvePack(MWPack pack) {
        int puzzle_id = -1;

        try {
            _MasterUserDatabase.beginTransaction();

            for (HashMap<Integer, Integer> puzzle : getPuzzleIdsForPack(pack.Id)) {
                puzzle_id = puzzle.keySet().iterator().next();

                ContentValues values = new ContentValues();
                values.put("Puzzle_Id", puzzle_id);
                values.put("Pack_Id", pack.Id);
                values.put("Puzzle_Status", Consts.StatusComplete);

                _MasterUserDatabase.replace("tbl_Puzzle_Status", null, values);
            }

            _MasterUserDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MW", "SQLException:" + e.toString());
        } finally {
            _MasterUserDatabase.endTransaction();
        }

        return puzzle_id;
    }

    /**
     * Works like solvePack but is limited to one month of a daily pack, with month in the
     * six-character form described at resetMonthInOlderDailyPack.
     */
    public int solveMonthInOlderDailyPack(MWPack pack, String month) {
        int puzzle_id = -1;

        try {
            _MasterUserDatabase.beginTransaction();

            for (HashMap<Integer, String> puzzle : getDPPuzzleIdsForPackAndMonth(pack.Id, month)) {
                puzzle_id = puzzle.keySet().iterator().next();

                ContentValues values = new ContentValues();
                values.put("Puzzle_Id", puzzle_id);
                values.put("Pack_Id", pack.Id);
                values.put("Puzzle_Status", Consts.StatusComplete);

                _MasterUserDatabase.replace("tbl_Puzzle_Status", null, values);
            }

            _MasterUserDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MW", "SQLException:" + e.toString());
        } finally {
            _MasterUserDatabase.endTransaction();
        }

        return puzzle_id;
    }

	/**
	 * Writes downloaded rows through the daily handle. Each JSON object's keys become column
	 * names, and every value is passed as the string from getString. All rows share one
	 * transaction, so a SQLException rolls back the whole batch. A JSONException on one object is
	 * logged, and the values already gathered for that object are still written.
	 */
	public void insertTableDataIntoTable(JSONArray tableDataArray, String tableName)
	{
		if( tableDataArray==null ||
			tableDataArray.length()==0) {
			Log.d("MW", "tableDataArray for " + tableName + " was nil or empty.");
			return;
		}

		try
		{
			_DailyUserDatabase.beginTransaction();

			for (int j = 0; j < tableDataArray.length(); j++)
			{
				ContentValues values = new ContentValues();
				try
				{
					Iterator<String> temp = tableDataArray.getJSONObject(j).keys();

					while (temp.hasNext())
					{
						String key = temp.next();

						values.put(key, tableDataArray.getJSONObject(j).getString(key));
					}
				}
				catch (JSONException e)
				{
					Log.d("MW", "JSONException:" + e.toString());
				}

				_DailyUserDatabase.replace(tableName, null, values);
			}

			_DailyUserDatabase.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			Log.d("MW", "SQLException:" + e.toString());
		}
		finally
		{
			_DailyUserDatabase.endTransaction();
		}
	}

	/**
	 * Single-row variant: one replace wrapped in its own transaction on the daily handle.
	 */
	public void insertTableDataIntoTable(ContentValues values, String tableName) {
		try {
			_DailyUserDatabase.beginTransaction();

			_DailyUserDatabase.replace(tableName, null, values);

			_DailyUserDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("MW", "insertTableDataIntoTable 2 SQLException:" + e.toString());
		} finally {
			_DailyUserDatabase.endTransaction();
		}
	}

	/**
	 * Removes a daily puzzle's word links, words and categories by PUZZLE_ID using bound
	 * parameters. These are three separate statements with no transaction, and an error stops the
	 * remaining deletes and is logged.
	 */
	public void deleteDailyPuzzleData(String puzzleNumber)
	{

		try
		{
			_DailyUserDatabase.execSQL("DELETE FROM TBL_PUZZLE_WORD WHERE PUZZLE_ID = ?", new Object[]{puzzleNumber});
			_DailyUserDatabase.execSQL("DELETE FROM TBL_WORD WHERE PUZZLE_ID = ?", new Object[]{puzzleNumber});
			_DailyUserDatabase.execSQL("DELETE FROM TBL_CATEGORY WHERE PUZZLE_ID = ?", new Object[]{puzzleNumber});
		} catch (SQLException e) {
			Log.d("MW", "SQLException:" + e.toString());
		}
	}

	/**
	 * Runs any SQL text on the daily handle and logs failures instead of throwing them.
	 */
	public void execSQL_For_Daily_UserDB(String query)
	{
		try
		{
			_DailyUserDatabase.execSQL(query);
		} catch (SQLException e) {
			Log.d("MW", "SQLException:" + e.toString());
		}
	}

	/**
	 * Collections.sort is stable, so words in the same category keep their earlier relative order.
	 * The LinkedHashMap then preserves the sorted order. Titles are compared ignoring case.
	 */
	private Map<Integer, MWWord> sortWordsByCategory(Map<Integer, MWWord> words) {
		List<Map.Entry<Integer, MWWord>> list = new LinkedList<>(words.entrySet());

		Collections.sort( list, new Comparator<Map.Entry<Integer, MWWord>>() {
			@Override
			public int compare( Map.Entry<Integer, MWWord> o1, Map.Entry<Integer, MWWord> o2) {
				MWWord x1 = o1.getValue();
				MWWord x2 = o2.getValue();

				return (x1.categoryTitle.compareToIgnoreCase(x2.categoryTitle));
			}
		});

		Map<Integer, MWWord> result = new LinkedHashMap<>();
		for (Map.Entry<Integer, MWWord> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}

		return result;
	}

	/**
	 * Sorts the list in place. Passing ascending as false reverses the comparison, giving
	 * descending category titles.
	 */
	private void sortWordsByCategory(ArrayList<MWWord> words, final boolean ascending) {
		Collections.sort( words, new Comparator<MWWord>() {
			@Override
			public int compare( MWWord o1, MWWord o2) {
				String s1 = o1.categoryTitle;
				String s2 = o2.categoryTitle;

				return ascending ? s1.compareToIgnoreCase(s2) : s2.compareToIgnoreCase(s1);
			}
		});
	}

	/**
	 * Looks up an exact name on the master handle and returns these slots as strings: id, name,
	 * count, Amazon id, Google id. Every slot stays null when nothing matches, and the last match
	 * wins if names repeat.
	 */
	public String[] getPackInfoByPackName(String packName)
	{
		String query = "SELECT PACK_ID, PACK_NAME, PUZZLE_COUNT, AMAZON_APP_STORE_ID, GOOGLE_APP_STORE_ID " +
									 "FROM TBL_PACK " +
									 "WHERE PACK_NAME = ?";

		Cursor cursor = _MasterDatabase.rawQuery(query, new String[]{String.valueOf(packName)});

		String[] packInfo = new String[5];

		while (cursor.moveToNext())
		{
			packInfo[0] = cursor.getString(0);
			packInfo[1] = cursor.getString(1);
			packInfo[2] = cursor.getString(2);
			packInfo[3] = cursor.getString(3);
			packInfo[4] = cursor.getString(4);
		}

		cursor.close();
		return packInfo;
	}

	/**
	 * Matches only AMAZON_APP_STORE_ID and returns an empty string when no pack has that id.
	 */
	public String getPackIDByStoreID(String storeID){

		String query = "SELECT PACK_ID FROM TBL_PACK WHERE AMAZON_APP_STORE_ID = ?";

		Cursor cursor = _MasterDatabase.rawQuery(query, new String[]{String.valueOf(storeID)});

		String packID = "";

		while (cursor.moveToNext())
		{
			packID = cursor.getString(0);
		}

		cursor.close();
		return packID;
	}


	/**
	 * Over the packs bought in the current store, sums Puzzle_Count minus the number of rows with
	 * PUZZLE_STATUS 1 for that pack. A purchased 50-puzzle pack with 48 such rows leaves 2, so the
	 * method returns LastPuzzleNotLastOne. With no purchased packs the sum is 0, and a pack to buy
	 * is looked for instead.
	 */
	public int lastPuzzleCheck()
	{
		String query = "SELECT P.PACK_ID, " +
						"PUZZLE_COUNT - IFNULL(PUZZLES_DONE, 0) AS UNFINISHED " +
					   "FROM TBL_PACK P " +
					   "INNER JOIN TBL_PURCHASED_PACKS PP " + ((App.it.appStoreType.equals("AMAZON")) ? "ON P.AMAZON_APP_STORE_ID = PP.STORE_ID " :  "ON P.GOOGLE_APP_STORE_ID = PP.STORE_ID ") +
					   "LEFT JOIN " +
							"(SELECT PACK_ID, COUNT(PUZZLE_ID) AS PUZZLES_DONE " +
							"FROM TBL_PUZZLE_STATUS " +
							"WHERE PACK_ID > 0 " +
							"AND PUZZLE_STATUS = 1 " +
							"GROUP BY PACK_ID) " +
						"PD ON P.PACK_ID = PD.PACK_ID";

		Cursor cursor = RunQuery(query);

		int unfinishedPuzzles = 0;

		while(cursor.moveToNext()) {
			unfinishedPuzzles += cursor.getInt(1);
		}

		cursor.close();

		// return codes:
		// -1 = puzzle(s) still to be solved
		//  0 = no purchasable pack
		//  1 = display buy prompt for getRandomFiftyPackInfo() Pack
		//  2 = display buy prompt for getRandomFiftyPlusPackInfo() Pack

		int returnCode = Consts.LastPuzzleNothingToSuggest;

		// Tries a random unbought 50-puzzle pack first, then a larger one; an unmatched query
		// leaves packInfo[0] null. A suggestion needs a price in packInfo[3], so a missing or "Not
		// Available" price turns the result into LastPuzzleNothingToSuggest.
		if(unfinishedPuzzles == 0){

			String[] packInfo = getRandomFiftyPackInfo();

			if(packInfo.length == 0 || packInfo[0] == null) {

				packInfo = getRandomFiftyPlusPackInfo();

				returnCode = (packInfo.length == 0 || packInfo[0] == null) ? Consts.LastPuzzleNothingToSuggest : Consts.LastPuzzleFiftyPlusToSuggest;

			} else {
				returnCode = Consts.LastPuzzleFiftyToSuggest;
			}

			if(returnCode > 0 && (packInfo[3] == null || packInfo[3].equals("Not Available")))
				return Consts.LastPuzzleNothingToSuggest;

		} else
			returnCode = Consts.LastPuzzleNotLastOne;

		return returnCode;
	}

	/**
	 * Picks one random pack of exactly 50 puzzles whose store id has no purchase row. The slots
	 * are name, store id, count, price from mPriceInfo, and pack id. All slots stay null when no
	 * pack qualifies.
	 */
	public String[] getRandomFiftyPackInfo()
	{
		String subQuery = (App.it.appStoreType.equals("AMAZON")) ? "AMAZON_APP_STORE_ID" : "GOOGLE_APP_STORE_ID";
		String joinQuery = (App.it.appStoreType.equals("AMAZON")) ? "ON P.AMAZON_APP_STORE_ID = PP.STORE_ID" : "ON P.GOOGLE_APP_STORE_ID = PP.STORE_ID";

		String query = "SELECT PACK_NAME, " + subQuery + ", PUZZLE_COUNT, PACK_ID " +
					   "FROM TBL_PACK " +
					   "WHERE PUZZLE_COUNT = 50 AND PACK_ID NOT IN " +
						   "(SELECT P.PACK_ID " +
						   "FROM TBL_PACK P " +
						   "INNER JOIN TBL_PURCHASED_PACKS PP " + joinQuery + ") " +
					   "ORDER BY RANDOM() LIMIT 1";

		Cursor cursor = RunQuery(query);

		String[] packInfo = new String[5];

		while (cursor.moveToNext())
		{
			packInfo[0] = cursor.getString(0);
			packInfo[1] = cursor.getString(1);
			packInfo[2] = cursor.getString(2);
			packInfo[3] = App.it.mPriceInfo.get(cursor.getString(1));
			packInfo[4] = cursor.getString(3);
		}

		cursor.close();

		return packInfo;
	}

	/**
	 * Works like getRandomFiftyPackInfo but takes packs of more than 50 puzzles, and pack 17 is
	 * always excluded.
	 */
	public String[] getRandomFiftyPlusPackInfo()
	{
		String subQuery = (App.it.appStoreType.equals("AMAZON")) ? "AMAZON_APP_STORE_ID" : "GOOGLE_APP_STORE_ID";
		String joinQuery = (App.it.appStoreType.equals("AMAZON")) ? "ON P.AMAZON_APP_STORE_ID = PP.STORE_ID" : "ON P.GOOGLE_APP_STORE_ID = PP.STORE_ID";

		String query = "SELECT PACK_NAME, " + subQuery + ", PUZZLE_COUNT, PACK_ID " +
					   "FROM TBL_PACK " +
					   "WHERE PUZZLE_COUNT > 50 AND PACK_ID <> 17 AND PACK_ID NOT IN " +
						   "(SELECT P.PACK_ID " +
						   "FROM TBL_PACK P " +
						   "INNER JOIN TBL_PURCHASED_PACKS PP " + joinQuery + ") " +
					   "ORDER BY RANDOM() LIMIT 1";

		Cursor cursor = RunQuery(query);

		String[] packInfo = new String[5];

		while (cursor.moveToNext())
		{
			packInfo[0] = cursor.getString(0);
			packInfo[1] = cursor.getString(1);
			packInfo[2] = cursor.getString(2);
			packInfo[3] = App.it.mPriceInfo.get(cursor.getString(1));
			packInfo[4] = cursor.getString(3);
		}

		cursor.close();

		return packInfo;
	}

	/**
	 * Returns true when any purchase row carries the given id.
	 */
	public boolean packPurchasedCheck(String inAppPurchID)
	{
		String query = "SELECT STORE_ID, PURCHASETYPE FROM TBL_PURCHASED_PACKS WHERE STORE_ID = ?";

		Cursor cursor = _MasterUserDatabase.rawQuery(query, new String[]{String.valueOf(inAppPurchID)});

		String[] storeID = new String[1];

		while(cursor.moveToNext())
			storeID[0] = cursor.getString(0);

		cursor.close();

		return storeID[0] == null ? false : true;
	}

	/**
	 * Counts every row in the puzzle-status table on the user handle, across all packs and
	 * statuses. Zero means no status rows exist.
	 */
	public int puzzleStatusCheck()
	{

		String query = String.format("SELECT COUNT(*) AS PUZZLE_COUNT " +
				"FROM TBL_PUZZLE_STATUS");

		Cursor cursor = RunQuery(query);

		int puzzleStatusCount = 0;

		while (cursor.moveToNext())
		{
			puzzleStatusCount = cursor.getInt(0);
		}

		cursor.close();

		return puzzleStatusCount;
	}

    /**
     * Any exception, such as the column already existing, is swallowed. If the ALTER fails, the
     * version write is skipped, so open() tries the migration again next time.
     */
    public void alterTablePurchasedPacksAddPurchaseTypeColumn() {
        App.log("Adding PurchaseType to TBL_PURCHASED_PACKS Table.");

        try {
            // execSQL runs one statement; the new version keeps the migration from running again.
            _MasterUserDatabase.execSQL("ALTER TABLE TBL_PURCHASED_PACKS ADD COLUMN PurchaseType TEXT;");
            _MasterUserDatabase.execSQL("PRAGMA user_version=2;");
        } catch (Exception x) {
        }
    }

    /**
     * Runs one statement on the user handle. The statement is logged first, and any failure is
     * then dropped silently.
     */
    public void executeUserDBNonQuery(String nonQuery) {
        App.log("executeUserDBNonQuery: " + nonQuery);
        try {
            _MasterUserDatabase.execSQL(nonQuery);
        } catch (Exception x) {
        }
    }

	/**
	 * Lists the older daily packs (Pack_Order 3000–3999) together with two fixed rows, ids 101011
	 * and 101010, that exist only in this query. Every arm of the UNION ALL must keep the same
	 * nine columns. PACK_ORDER at index 5 is selected but skipped when mapping.
	 */
	public ArrayList<MWPack> getOlderDPPacks() {
		StringBuilder sb = new StringBuilder();

		App.log("DB", "getOlderDPPacks");

        sb.append("SELECT 101011 as PACK_ID, 'Bonus Puzzle' as PACK_NAME, 'BonusPuzzle' as ITUNES_APP_STORE_ID,");
        sb.append(" 0 as PUZZLE_COUNT, 0 as PUBLISHED, 1 as PACK_ORDER, 'Free' as PurchaseType, 0 as Pack_Status, 0 as Purchased ");
        sb.append(" UNION ALL ");
        sb.append("SELECT 101010 as PACK_ID, 'Last 30 Days' as PACK_NAME, 'Last 30 Days' as ITUNES_APP_STORE_ID,");
        sb.append(" 30 as PUZZLE_COUNT, 0 as PUBLISHED, 1 as PACK_ORDER, 'Free' as PurchaseType, 0 as Pack_Status, 0 as Purchased ");
        sb.append(" UNION ALL ");

		sb.append(" SELECT p.Pack_Id, Pack_Name, iTunes_App_Store_Id, Puzzle_Count, Published, PACK_ORDER, pps.PurchaseType ");
        sb.append(", CASE WHEN SUM(CASE WHEN ps.Puzzle_Status <> 0 THEN 1 ELSE 0 END) = 0 THEN  ");
        sb.append(String.valueOf(Consts.StatusPackNotStarted) + " ");
        sb.append("WHEN SUM(CASE WHEN ps.Puzzle_Status = " + String.valueOf(Consts.StatusComplete) + " THEN 1 ELSE 0 END) = p.Puzzle_Count THEN " + String.valueOf(Consts.StatusPackComplete) + " ");
        sb.append("ELSE ");
        sb.append(String.valueOf(Consts.StatusPackInProgress) + " ");
        sb.append("END Pack_Status, ");
        sb.append("CASE WHEN pps.Store_Id IS NULL THEN 0 ");
        sb.append("ELSE 1 ");
        sb.append("END Purchased ");
        sb.append("FROM TBL_PACK p ");
        sb.append("JOIN TBL_PACK_PUZZLE pp ");
        sb.append("ON p.pack_id = pp.Pack_Id ");
        sb.append("LEFT OUTER JOIN tbl_Puzzle_Status ps ");
        sb.append("ON ps.Puzzle_Id = pp.Puzzle_Id AND ");
        sb.append("ps.Pack_Id = pp.Pack_Id ");
        sb.append("LEFT OUTER JOIN tbl_Purchased_Packs pps ");
        sb.append("ON p.Itunes_App_Store_Id = pps.Store_Id");
        sb.append(" WHERE p.Pack_Order between 3000 AND 3999");

        sb.append(" GROUP BY p.Pack_Id ORDER BY p.Pack_Order");

		Cursor cursor = RunQuery(sb.toString());

		ArrayList<MWPack> packs = new ArrayList<>();
		while (cursor.moveToNext()) {
			MWPack pack = new MWPack();
			pack.Id = cursor.getInt(0);
			pack.Name = cursor.getString(1);
			pack.StoreId = cursor.getString(2);
			pack.PuzzleCount = cursor.getInt(3);
			pack.Published = cursor.getInt(4) == 1;
			pack.PurchaseType = cursor.getString(6);
            pack.Status = cursor.getInt(7);
            pack.Purchased = cursor.getInt(8) == 1;

			packs.add(pack);
		}

		cursor.close();
		return packs;
	}

	/**
	 * Turns each Puzzle_Number into month-year text, so 20150314 gives 03-2015. DISTINCT keeps one
	 * entry per month.
	 */
	public ArrayList<String> getOlderDPPacksMonths(int packId){

		Cursor cursor = RunQuery("SELECT DISTINCT SUBSTR(PUZZLE_NUMBER,5,2) || '-' || SUBSTR(PUZZLE_NUMBER,1,4) AS MONTH_YEAR " +
				"FROM TBL_PACK_PUZZLE WHERE PACK_ID= " + packId + " ORDER BY PUZZLE_NUMBER;");

		ArrayList<String> monthsYears = new ArrayList<>();

		while (cursor.moveToNext())
		{
			String monthYear = cursor.getString(0);

			monthsYears.add(monthYear);
		}

		cursor.close();

		return monthsYears;
	}

	/**
	 * Each entry maps a puzzle id to day-status text. For example, day characters 04 with status 1
	 * give 4-1, since parseInt drops the leading zero. monthYear is bound as a parameter and
	 * matched against the first six characters of Puzzle_Number.
	 */
	public ArrayList<HashMap<Integer, String>> getDPPuzzleIdsForPackAndMonth(int packId, String monthYear) {

		Cursor cursor = _MasterUserDatabase.rawQuery("SELECT p.Puzzle_Id, SUBSTR(PUZZLE_NUMBER,7,2) AS DAY, IFNULL(Puzzle_Status, " + String.valueOf(Consts.StatusNotStarted) + ") Status " +
				" FROM Tbl_Pack_Puzzle p " +
				"LEFT OUTER JOIN tbl_Puzzle_Status s on p.Puzzle_Id = s.Puzzle_Id AND s.Pack_Id = p.Pack_Id " +
				"WHERE p.Pack_Id = " + packId + " AND SUBSTR(PUZZLE_NUMBER,1,6) = ? " +
				"ORDER BY Puzzle_Number", new String[]{String.valueOf(monthYear)});

		ArrayList<HashMap<Integer,String>> puzzles = new ArrayList<>();

		while (cursor.moveToNext())
		{
			HashMap<Integer,String> puzzle = new HashMap<>();

			String dayAndStatus = String.valueOf(Integer.parseInt(cursor.getString(1))) + "-" + cursor.getString(2);
			puzzle.put(cursor.getInt(0), dayAndStatus);

			puzzles.add(puzzle);
		}

		cursor.close();

		return puzzles;
	}

//endregion
}
