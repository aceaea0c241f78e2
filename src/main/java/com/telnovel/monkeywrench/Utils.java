package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telnovel.blizzard2.CustomShapeDrawable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers. They use only App's static handles, so they work from App.onCreate on.
 *
 * The daily-puzzle server (getDailyPuzzle) answers either a text starting with "ERROR" or one
 * JSON object holding a puzzle's rows of the daily tables; each row's keys are column names:
 * {"TBL_CATEGORY":    [{"Puzzle_Id":"20240315","Category_Id":"1","Category_Name_Plural":"Colors"}, ...],
 *  "TBL_WORD":        [{"Puzzle_Id":"20240315","Word_Id":"1","Word":"BLUE","Category_Id":"1"}, ...],
 *  "TBL_PUZZLE_WORD": [{"Puzzle_Id":"20240315","Word_Id":"1","Puzzle_Layout":"1","Cells":"3,4;4,4;5,3"}, ...]}
 * TBL_PUZZLE_WORD holds both layouts, 1 and 2. Puzzle_Id is stored as the id the app asked for.
 */
public class Utils {

    public static int getDisplayWidth() {
        return App.res.getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return App.res.getDisplayMetrics().heightPixels;
    }

    // Scaling is based on width 480; a 160 dpi screen 800 wide (Asus Nexus 7) is not scaled.
    public static int getScaleValue(int designPx) {
        int displayWidth = getDisplayWidth();
        // Worked example: a 1080-wide display gives a ratio of 2.25, so a design size of 8 becomes
        // 18.
        float wRatio = displayWidth / 480.0f;
        if (App.res.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM && displayWidth == 800) {
            wRatio = 1.0f;
        }
        // The cast truncates. On a 240-wide display a design size of 1 gives 0.5, which becomes 0.
        return (int) (designPx * wRatio);
    }

    // Callers may pass null; App's connectivity service answers for all.
    public static boolean isOnline(Context ctx) {
        // Only the presence of an active network is checked; ctx plays no part.
        ConnectivityManager conMgr = (ConnectivityManager) App.it.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null;
    }

    // A spinning wrench over a dark layer that swallows touches; only one exists at a time.
    public static void createWaitWrench(FrameLayout parent, float scale) {
        // Removing first keeps at most one wrench in existence, even when the old one sits on
        // another screen.
        removeWaitWrench(parent);
        Context ctx = parent.getContext();
        FrameLayout background = new FrameLayout(ctx);
        background.setBackgroundColor(ctx.getColor(R.color.translucent_black));
        // Because the layer is clickable, taps stop here and never reach the views beneath it.
        background.setClickable(true);
        ImageView wrench = new ImageView(ctx);
        wrench.setImageResource(R.mipmap.wait_wrench);
        Drawable image = wrench.getDrawable();
        background.addView(wrench, new FrameLayout.LayoutParams((int) (image.getIntrinsicWidth() * scale),
                (int) (image.getIntrinsicHeight() * scale), Gravity.CENTER));
        parent.addView(background, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The pivot is at the image's centre so the wrench turns in place: one linear turn per
        // 1000 ms, repeated without end.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(Animation.INFINITE);
        wrench.startAnimation(spin);
        App.it.waitWrenchBackground = background;
        // parent's context must be an MWActivity, or this cast throws.
        App.it.waitWrenchActivity = (MWActivity) ctx;
    }

    // Removes the wrench from whichever screen shows it, which need not be parent.
    public static void removeWaitWrench(FrameLayout parent) {
        FrameLayout background = App.it.waitWrenchBackground;
        if (background == null) {
            return;
        }
        // Child 0 is the wrench image that createWaitWrench adds.
        background.getChildAt(0).clearAnimation();
        // A layer already detached has no parent; it is only forgotten.
        if (background.getParent() != null) {
            ((ViewGroup) background.getParent()).removeView(background);
        }
        App.it.waitWrenchBackground = null;
        App.it.waitWrenchActivity = null;
    }

    // The finger lives on App, so it is detached from wherever it is; null lets a screen add a new one.
    public static void removeFunnelFinger(FrameLayout fingerLayout) {
        ImageView finger = App.it.mFunnelFinger;
        if (finger == null) {
            return;
        }
        finger.clearAnimation();
        if (finger.getParent() != null) {
            ((ViewGroup) finger.getParent()).removeView(finger);
        }
        App.it.mFunnelFinger = null;
    }

    public static void makeFingerBlink() {
        // App.it.mFunnelFinger must be set here, or startAnimation is called on null.
        makeFingerBlink(App.it.mFunnelFinger);
    }

    // Blinks until clearAnimation().
    public static void makeFingerBlink(View v) {
        // The alpha goes from 1 to 0 in 500 ms and back in reverse, so one full blink takes 1 s.
        AlphaAnimation blink = new AlphaAnimation(1.0f, 0.0f);
        blink.setDuration(500);
        blink.setRepeatCount(Animation.INFINITE);
        blink.setRepeatMode(Animation.REVERSE);
        v.startAnimation(blink);
    }

    // true ends the new-user funnel (after a purchase, restore or unlock); false starts it again.
    public static void setFunnel(boolean done) {
        // The in-memory flags and the stored prefs are set together so that they agree after a
        // restart.
        App.it.mFunnelActive = !done;
        App.it.mShowPackFinger = !done;
        App.it.mShowPuzzleFinger = !done;
        App.prefsEditor.putBoolean("funnelActive", !done);
        App.prefsEditor.putBoolean("tutComplete", done);
        App.prefsEditor.commit();
    }

    // "" when the package cannot be read.
    public static String getCurrentVersion() {
        try {
            return App.it.getPackageManager().getPackageInfo(App.it.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            App.log("getCurrentVersion error: " + e);
            return "";
        }
    }

    // Dotted versions, part by part: negative if a < b, 0 if equal, positive if a > b. A part counts
    // by its leading digits; a missing or non-numeric part counts as 0.
    public static int versionCompare(String a, String b) {
        // a and b must not be null. The result is a length or character difference, not only -1, 0
        // or 1.
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: "3rc1" keeps "3", "rc" keeps "" and "007" keeps "7". A part of "0" also
            // becomes "", the same as a missing part.
            String p = i < x.length ? x[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            // With leading zeros gone, a longer digit string is the larger number. So "1.10" beats
            // "1.9" (length 2 against 1), and parts too big for an int still compare.
            int diff = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    public static boolean StatusIsInProgress(int puzzleStatus) {
        return puzzleStatus == Consts.StatusInProgressEasy
                || puzzleStatus == Consts.StatusInProgressNormal
                || puzzleStatus == Consts.StatusInProgressHard;
    }

    // Blocking: downloads a daily puzzle (format at the top), stores it under puzzleId and writes
    // its status row (0, word progress dropped) last. Answers "SUCCESS" or "ERROR: <text>".
    public static String getDailyPuzzle(String url, int puzzleId) {
        // This check comes before any request; the answer then uses the localised no_internet
        // text.
        if (!isOnline(null)) {
            return "ERROR: " + App.res.getString(R.string.no_internet);
        }
        try {
            // The response is trimmed so that leading whitespace cannot hide an "ERROR" answer.
            String response = okHttpConnect.getRequest(url).trim();
            if (response.startsWith("ERROR")) {
                return response;
            }
            JSONObject puzzle = new JSONObject(response);
            String[] tables = {"TBL_CATEGORY", "TBL_WORD", "TBL_PUZZLE_WORD"};
            JSONArray[] rows = new JSONArray[tables.length];
            // All three tables are read and their ids rewritten before the database is touched. A
            // reply missing a table therefore throws while the stored puzzle is still intact.
            for (int t = 0; t < tables.length; t++) {
                rows[t] = puzzle.getJSONArray(tables[t]);
                for (int i = 0; i < rows[t].length(); i++) {
                    // A bonus id has 9 digits whatever date the server echoes.
                    rows[t].getJSONObject(i).put("Puzzle_Id", puzzleId);
                }
            }
            DatabaseFunctions db = App.it.mDatabaseFunctions;
            // Old rows go first so that a second download replaces the puzzle instead of adding
            // duplicates.
            db.deleteDailyPuzzleData(String.valueOf(puzzleId));
            for (int t = 0; t < tables.length; t++) {
                db.insertTableDataIntoTable(rows[t], tables[t]);
            }
            // Pack -1 is where daily puzzles keep their status.
            db.SetPuzzleStatusForPuzzleIdWithPackId(Consts.StatusNotStarted, puzzleId, -1);
            return "SUCCESS";
        } catch (Exception e) {
            App.log("getDailyPuzzle exception: " + e);
            // Network, JSON and database failures all give this fixed text; the cause goes only to
            // the log.
            return "ERROR: The puzzle could not be downloaded. Please try again later.";
        }
    }

    // For results 1 and -6: records the owned item and commits. Packs and hints bought while Play
    // NBO is active are marked as such, so that turning Play NBO off can take them back.
    public static void processPurchase(int result, String sku) {
        App.log("Utils processPurchase result: " + result + "; sku: " + sku);
        if (result != App.SUCCESS && result != App.ALREADY_OWNED) {
            return;
        }
        // This is read before the current sku is recorded, so buying Play NBO does not mark itself
        // as a Play NBO purchase.
        boolean playNboActive = App.prefs.getBoolean("PLAY_NBO_ACTIVE", false);
        if (sku.equals("com.telnovel.monkeywrench.hints")) {
            App.prefsEditor.putBoolean(playNboActive ? "PlayNBO_HintsOwned" : "HINTS_OWNED", true);
        } else if (sku.equals("com.telnovel.monkeywrench.playnbo")) {
            App.prefsEditor.putBoolean("PLAY_NBO_ACTIVE", true);
        } else {
            // Any sku other than the hints and Play NBO skus is taken as a pack sku.
            App.it.mDatabaseFunctions.setPurchasedPack(sku, playNboActive ? "PURCHASE_TYPE_PLAYNBO_PAID" : "PURCHASE_TYPE_PAID");
        }
        // Every recorded result marks the user as a customer.
        App.prefsEditor.putBoolean("iscustomer", true);
        App.prefsEditor.commit();
    }

    // Runs on every pack screen resume: a pack already recorded keeps its purchase type (one
    // recorded before types existed has none and gets one), and nothing missing from skus is taken back.
    public static void processRestore(List<String> skus) {
        for (String sku : skus) {
            // Only a null or empty purchase type is recorded, so a restore never turns a PAID pack
            // into a Play NBO one.
            if (TextUtils.isEmpty(App.it.mDatabaseFunctions.getPurchaseType(sku))) {
                processPurchase(App.ALREADY_OWNED, sku);
            }
        }
    }

    // A pack unlocked by a support code is owned like a bought one.
    public static void addUnlockedPacks(String storeId) {
        processPurchase(App.SUCCESS, storeId);
    }

    // The billing key's pieces joined in the order of their numbers.
    public static String generateIABKey() {
        // The order of the pieces matters; joining them differently gives a different key.
        return Consts.base64EncodedPublicKey0 + Consts.base64EncodedPublicKey1 + Consts.base64EncodedPublicKey2
                + Consts.base64EncodedPublicKey3 + Consts.base64EncodedPublicKey4 + Consts.base64EncodedPublicKey5
                + Consts.base64EncodedPublicKey6 + Consts.base64EncodedPublicKey7 + Consts.base64EncodedPublicKey8
                + Consts.base64EncodedPublicKey9;
    }

    // Category titles mark italics with <i>...</i>; unmarked titles come back as they are.
    public static CharSequence handleItalics(String categoryTitle) {
        // Without "<i>" the title is not parsed as HTML, so a stray "&" or "<" stays literal text.
        if (!categoryTitle.contains("<i>")) {
            return categoryTitle;
        }
        return Html.fromHtml(categoryTitle, Html.FROM_HTML_MODE_LEGACY);
    }

    // month is 1 to 12.
    public static String getMonthName(int month) {
        // getMonths has 13 entries, the last one empty: month 13 gives "", and month 0 throws.
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month - 1];
    }

    public static String getDifficultyAsString(int difficulty) {
        switch (difficulty) {
            case Consts.DifficultyEasy: return "Easy";
            case Consts.DifficultyNormal: return "Normal";
            case Consts.DifficultyHard: return "Hard";
            default: return "";
        }
    }

    public static int mod(int a, int b) {
        // Java's % keeps the sign of a, so mod(-1, 5) is -1. A b of 0 throws ArithmeticException.
        return a % b;
    }

    // Scales contents and every view in it by one factor so that contents fits container: fixed
    // sizes, margins, padding and text sizes.
    public static void scaleContents(View contents, View container) {
        // Both views must already be measured. Worked example: contents 600x400 in a 480x480
        // container gives min(0.8, 1.2) = 0.8.
        float scale = Math.min((float) container.getWidth() / contents.getWidth(),
                (float) container.getHeight() / contents.getHeight());
        // The breadth-first queue visits each view once, parents before their children.
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(contents);
        while (!views.isEmpty()) {
            View v = views.poll();
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative and stay.
            if (lp.width > 0) {
                lp.width = (int) (lp.width * scale);
            }
            if (lp.height > 0) {
                lp.height = (int) (lp.height * scale);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins((int) (mlp.leftMargin * scale), (int) (mlp.topMargin * scale),
                        (int) (mlp.rightMargin * scale), (int) (mlp.bottomMargin * scale));
            }
            // The params are set back so the changed sizes take part in the next layout.
            v.setLayoutParams(lp);
            v.setPadding((int) (v.getPaddingLeft() * scale), (int) (v.getPaddingTop() * scale),
                    (int) (v.getPaddingRight() * scale), (int) (v.getPaddingBottom() * scale));
            // getTextSize is in pixels; setting it in PX keeps the sp scaling from being applied a
            // second time.
            if (v instanceof TextView) {
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v).getTextSize() * scale);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    views.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }

    // The same border as the other older-pack buttons on the daily puzzle menu.
    public static void setButtonBorder(View v, Context ctx) {
        // A design corner radius of 8 and stroke of 4 are scaled to the display, with no inner
        // padding.
        v.setBackground(createRectShapeWithBorder(getScaleValue(8), getScaleValue(4),
                ctx.getColor(R.color.colorButtonPackPuzzleBack),
                ctx.getColor(R.color.colorButtonPackPuzzleOutline),
                0, 0, 0, 0));
    }

    public static Drawable createRectShapeWithBorder(int cornerRadius, int strokeWidth, int fillColor, int strokeColor,
                                                     int paddingLeftPx, int paddingTopPx, int paddingRightPx, int paddingBottomPx) {
        float[] radii = new float[8];
        // Eight radii give an x and a y for each of the four corners, all the same here.
        Arrays.fill(radii, cornerRadius);
        // The null inner rectangle makes the shape solid instead of a ring.
        return new CustomShapeDrawable(new RoundRectShape(radii, null, null), fillColor, strokeColor, strokeWidth,
                paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx);
    }

    // An empty row of scaled height under the table.
    public static void addSpaceRow(FrameLayout mainView, TableLayout table, int designHeight) {
        // mainView only supplies the Context for the new row.
        table.addView(new TableRow(mainView.getContext()),
                new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, getScaleValue(designHeight)));
    }

    // Full display size, system bars included.
    public static Point getRealScreenSize(Activity activity) {
        Point size = new Point();
        // getRealSize counts the system bars, which the plain display size leaves out.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    // Marketing names of Kindle Fire models; "" for others.
    public static String getKindleModelName(String buildModel) {
        switch (buildModel) {
            case "Kindle Fire": return "Kindle Fire (1st Gen)";
            case "KFOT": return "Kindle Fire (2nd Gen)";
            case "KFTT": return "Kindle Fire HD 7\" (2nd Gen)";
            case "KFJWI": return "Kindle Fire HD 8.9\" WiFi (2nd Gen)";
            case "KFJWA": return "Kindle Fire HD 8.9\" 4G (2nd Gen)";
            case "KFSOWI": return "Kindle Fire HD 7\" (3rd Gen)";
            case "KFTHWI": return "Kindle Fire HDX 7\" WiFi (3rd Gen)";
            case "KFTHWA": return "Kindle Fire HDX 7\" 4G (3rd Gen)";
            case "KFAPWI": return "Kindle Fire HDX 8.9\" WiFi (3rd Gen)";
            case "KFAPWA": return "Kindle Fire HDX 8.9\" 4G (3rd Gen)";
            default: return "";
        }
    }

    // Kindles report the height less their soft-key bar; they get the display's real height.
    public static int getAmazonDeviceActualHeight(String buildModel, int measuredHeight) {
        // Only models starting with "KF" are adjusted, so the first-generation "Kindle Fire" keeps
        // its measured height.
        if (!buildModel.startsWith("KF")) {
            return measuredHeight;
        }
        Point size = new Point();
        ((DisplayManager) App.it.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY).getRealSize(size);
        return size.y;
    }

    // The reference artwork is drawn 1536 px wide for every density.
    public static int getImageWidth(int densityDpi) {
        return 1536;
    }

    public static float getWidthInInches() {
        DisplayMetrics dm = App.res.getDisplayMetrics();
        // Worked example: 1080 px at an xdpi of 420 is about 2.57 in.
        return dm.widthPixels / dm.xdpi;
    }

    // Widest the 5-across puzzle grid grows, as ScreenPuzzle works it out.
    public static float getScreenAlternateWidth(float screenWidth, int densityDpi) {
        // The xxhdpi test reads the device's own density, and it is checked first. Only the
        // 1440-wide xxxhdpi case uses the arguments.
        if (getDensityDpi().equals("xxhdpi")) {
            return 900;
        } else if (densityDpi == DisplayMetrics.DENSITY_XXXHIGH && screenWidth == 1440) {
            return 1050;
        }
        return 1024;
    }

    // Density bucket name; a density between two buckets goes to the higher one.
    public static String getDensityDpi() {
        int dpi = App.res.getDisplayMetrics().densityDpi;
        // Worked example: 200 dpi falls to tvdpi (213) and 280 dpi to xhdpi (320).
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_TV) return "tvdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    public static void logDisplayMetrics() {
        DisplayMetrics dm = App.res.getDisplayMetrics();
        App.log("DPI=" + dm.densityDpi + " density=" + dm.density + " res=" + dm.widthPixels + "," + dm.heightPixels
                + " xdpi=" + dm.xdpi + " ydpi=" + dm.ydpi + " scaledDen=" + dm.scaledDensity);
    }
}
