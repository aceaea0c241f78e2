/*
 * Holds one puzzle pack's details as public mutable fields, with no behaviour of its own.
 */
package com.telnovel.monkeywrench;

public class MWPack {
	public int Id;
	public int SortOrder;
	public String Name;
	public String PurchaseType;
	public String StoreId;
	public String StringId;
	public int PuzzleCount;
	public boolean Published;
	public boolean Purchased;
	public int Status;
}
