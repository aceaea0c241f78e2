/*
 * Data holder for a titled group of MWWord entries with widths.
 */
package com.telnovel.monkeywrench;

import java.util.ArrayList;

public class MWCategory {
    public int minWidthForCategory;
    public int contentWidth;
    public String title;
    public ArrayList<MWWord> words;
}
