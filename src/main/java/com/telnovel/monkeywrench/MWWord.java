/*
 * Holds one puzzle word as public fields: its ids, found and hint flags, its texts, the grid
 * points it covers and its hex buttons.
 */
package com.telnovel.monkeywrench;

import android.graphics.Point;

import java.util.ArrayList;

public class MWWord {
	public int wordId;
	public int puzzleId;
	public int packId;
	public Point startingLetter;
	public boolean Found;
	public boolean HintLastLetterShown;
	public boolean HintVowelsShown;
	public int status;
	public String cellText;
	public String wordText;
	public String categoryTitle;
	public String clueText;
	public Point clueGridPoint;
	public ArrayList<Point> cells;
	public ArrayList<HexButton> hexes;
}
