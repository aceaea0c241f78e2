/*
 * Build settings: the target store, whose two allowed values match Consts.GOOGLE_STORE and
 * Consts.AMAZON_STORE, the app id, the on-device storage paths and the language code.
 */
package com.telnovel.monkeywrench;

public class Config {

    public static final String APP_STORE = "GOOGLE"; // GOOGLE or AMAZON
    public static final String APP_ID = "YOUR_APP_ID";

    public static final String DB_PATH = "/data/data/com.telnovel.monkeywrench/";
    public static final String FILES_PATH = "/data/data/com.telnovel.monkeywrench/";
    public static final String LANGUAGE = "MW-EN";
}
