/*
 * Gathers the app's shared constants: storage key names, product ids, puzzle and pack status
 * codes, difficulty levels, display characters and the pieces of the billing public key. All but
 * two are compile-time constants, so Java copies their values into every class that uses them, and
 * a change needs those classes rebuilt. ELLIPSIS and REGISTERED_TRADEMARK are instead computed
 * through Html.fromHtml when the class is first loaded, so loading it needs the Android framework.
 */
package com.telnovel.monkeywrench;

import android.text.Html;

public class Consts {

    public static final String DEVICE = "device";
    public static final String RESOLUTION = "resolution";
    public static final String RAW_RESOLUTION = "rawResolution";
    public static final String DPI = "dpi";
    public static final String ANDROID_VERSION = "androidVersion";

    // Fyber app and placement ids
    public static final String FyberAppId = "YOUR_FYBER_APP_ID";

    public static final String PlacementDailyMinus2 = "228390";
    public static final String PlacementDailyMinus1 = "228389";
    public static final String PlacementDailyToday = "228388";
    public static final String PlacementBonusToday = "228387";

    // UserData
    public static final String PREFS_BLIZZARD_TEST = "blizzardTest";
    /**
     * Once one of these key names has been used to store data, changing its text leaves the data
     * saved under the old key unreachable.
     */
    public static final String PREFS_DB_VERSION = "dbVersion";
    public static final String PREFS_LAST_VERSION = "lastVersion";
    public static final String PREFS_RatedApp = "ratedApp";
    public static final String PLAYNBO_HINTS_OWNED = "PlayNBO_HintsOwned";
    public static final String PREFS_FIRST_RUN_DATE = "first_run_device_datetime";
    public static final String PREFS_INSTALL_ID = "install_id";

    public static final String PREFS_SOUND_ON = "soundOn";
    public static final String TUTORIAL_COMPLETE = "tutComplete";
    public static final String SHOW_TEST_CASES = "SHOWTESTCASES";
    public static final String TEST_DOUBLE_TAP = "TESTDOUBLETAP";

    public static final String PREFS = "PREFS";
    public static final String INSTALL_DONE = "install_done";

    public static final String FUNNEL_ACTIVE = "funnelActive";
    public static final String INSTALL_DATE = "installDate";

    public static final String PREFS_VOLUME = "volume";

    // General Misc
    public static final String CHECK_MARK = "\u221a";
    public static final String SMILEY = "\u03bc";
    public static final String RESET = "\u2030";
    public static final String LOG_TAG = "MW";

    public static final String UpLoadDiag = "uploaddiag";
    /**
     * Html.fromHtml turns the numeric character reference into the single ellipsis character, so
     * the field holds that one character rather than the entity text.
     */
    public static final String ELLIPSIS = Html.fromHtml("&#8230;").toString();
    public static final String REGISTERED_TRADEMARK = Html.fromHtml("&#174;").toString();
    public static final String GOOGLE_STORE = "GOOGLE";
    public static final String AMAZON_STORE = "AMAZON";
    public static final String SWITCH_AMAZON_SHOW_BONUS_AD = "amazon_bonus_ad_show";

    /**
     * LastPuzzleNotLastOne is -1, outside the 0 to 2 range of the three suggestion cases, so it
     * never collides with them.
     */
    public static final int LastPuzzleNothingToSuggest = 0;
    public static final int LastPuzzleFiftyToSuggest = 1;
    public static final int LastPuzzleFiftyPlusToSuggest = 2;
    public static final int LastPuzzleNotLastOne = -1;

    public static final int FONT_FLAGS = 385;

    public static final String PURCHASED_SKUS = "purchased_skus";
	
    // Purchase Types
	public static final String PURCHASE_TYPE_FREE = "PURCHASE_TYPE_FREE";
    public static final String PURCHASE_TYPE_PLAYNBO_PAID = "PURCHASE_TYPE_PLAYNBO_PAID";
    public static final String PURCHASE_TYPE_PAID = "PURCHASE_TYPE_PAID";

    // Products
    public static final String Jade_SKU = "com.telnovel.monkeywrench.jade";
    /**
     * Product ids must match the store's ids exactly, because BillingManager's consume methods
     * pick purchases by exact string lookup in each purchase's product list.
     */
    public static final String HINT_SKU = "com.telnovel.monkeywrench.hints";

    // Hints
    public static final String HINTS_REMAINING = "HINTS_REMAINING";
    public static final String HINTS_OWNED = "HINTS_OWNED";
    public static final String PLAY_NBO_ACTIVE = "PLAY_NBO_ACTIVE";
    public static final String PLAY_NBO_SKU = "com.telnovel.monkeywrench.playnbo";

	// Difficulties
	public static final int DifficultyEasy = 2;
    public static final int DifficultyNormal = 3;
    public static final int DifficultyHard = 4;

    // Puzzle Statuses
    public static final int StatusNotDownloaded = -1;
    /**
     * In-progress statuses reuse the difficulty values, so the status also records the difficulty:
     * 3 means a game at DifficultyNormal is under way, while -1 and 0 lie below that range.
     */
    public static final int StatusNotStarted = 0;
    public static final int StatusInProgressEasy =  DifficultyEasy;
    public static final int StatusInProgressNormal = DifficultyNormal;
    public static final int StatusInProgressHard =  DifficultyHard;
    /**
     * StatusFound and StatusComplete are both 1, and the hint codes share 2 and 4 with the
     * in-progress codes, so a stored number has one meaning only once its set is known.
     */
    public static final int StatusFound = 1;
    public static final int StatusHintVowels = 2;
    public static final int StatusHintLastLetter = 4;
    /**
     * 6 combines both hint flags: 2 | 4 is 6 because they share no bits, so testing with & 4 finds
     * the last-letter hint in both 4 and 6.
     */
    public static final int StatusHintVowelsAndLastLetter = 6;
    public static final int StatusComplete = 1;

    // Pack Statuses
    public static final int StatusPackNotStarted = 0;
    /**
     * Pack codes are not in progress order, since in progress is 2 and complete is 1, so comparing
     * them numerically does not rank progress.
     */
    public static final int StatusPackInProgress = 2;
    public static final int StatusPackComplete = 1;

    public static final String NumberOfFreeHintsGranted = "HINTS_FREE";

    // Pieces of the base64-encoded in-app billing public key
    public static final String base64EncodedPublicKey0 = "jxKIelqo26jEV8fWNymxh2W30Ikb7Zf2qCDVlHCiHkSvMBF";
    public static final String base64EncodedPublicKey1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoQ1";
    public static final String base64EncodedPublicKey2 = "p82dRQkXibn42yrlGNS7G72X7gthU6GUz/uAZXESu2b4gu+uu90Dxef2vLIeivpane";
    public static final String base64EncodedPublicKey3 = "YJlfNgxanjPbbmoRKo5QaWABsLt15YfwJglSb1BNHRFMuOYrHgWzR74uORo6h6boUx4HncHtzgH5yPR1JscAQk";
    public static final String base64EncodedPublicKey4 = "+8WaFPrr2QzEmTNI6BvdA/+8lACYdbgmSVDApwNfP5161T5+sUwnhV0XsuT+m4bLFckcc/0hD7qu9CJX0Bf86f";
    public static final String base64EncodedPublicKey5 = "hDsgMwTt6hlW75RJSd+KqT7tiy8JSHHx2TzP40Pg5FJ2NMpKHNfq0ptzy0lGE9YGGgV2S18V8RorKIGZsw5+5cVs5U1c";
    public static final String base64EncodedPublicKey6 = "bTXoUGRDqrtBskkxcKD0k8MzdkT0QNbhPBAxSgz1nY67fY0NlqkFjaQ0avnAqRV52ikoI0O3dcUgOp1GWKqm8X0O1mL+";
    public static final String base64EncodedPublicKey7 = "wdXOY2y7pyfkDvefQqo4DHXJ6tqpSz8SPI6ZJzOrBmaIp9LApE7IazsPFMPJobEBX3BRiUxMw6nUxoxOLpJopYLo3GES";
    public static final String base64EncodedPublicKey8 = "XzdLGPWL8HPwqYpclbTU/q499l8ib1rMHne9z00sVnfm6toxpblN7HsvAOjUjbKz131ops0Y0rAdemULwsfAEr4Efd5zJP7bvfDLZ";
    public static final String base64EncodedPublicKey9 = "CnQ17n85H+eAhhMH84siQWkZA3J6LscOzjmMUtgchLmb+pupdlD71a8VJRtbFznfJK+JRvTPKQMoCRNCejr+O4w2zysj9JQIDAQAB";
}
