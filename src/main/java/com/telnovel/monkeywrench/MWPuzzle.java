/*
 * Holds one puzzle's words, grid size and categories; status is the only private field, and
 * setting it also stores it in the database.
 */
package com.telnovel.monkeywrench;

import java.util.ArrayList;
import java.util.Map;

public class MWPuzzle {
	public int Id;
	public int PackId; // for database sake
	public Map<Integer,MWWord> Words;
	public int NumberOfHorizontalCells;
	public int NumberOfVerticalCells;
	public ArrayList<MWCategory> Categories;
	private int status;
	public int SortOrder;
	public int PackSortOrder;

	public int getStatus() {
		return status;
	}

	/**
	 * Id and PackId should be set before this is called, since they select the database row that
	 * gets the new status.
	 */
	public void setStatus(int status) {
		this.status = status;
		App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(status, Id, PackId);

	}
}
