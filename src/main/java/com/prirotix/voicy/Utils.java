package com.prirotix.voicy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    private static final String APP_FOLDER = "Dub_My_Selfi";
    private static final String MY_DUBS_FOLDER = "MyDubs";

    private static final String FONT_KARLA_REGULAR = "fonts/Karla-Regular.ttf";
    private static final String FONT_KARLA_BOLD = "fonts/Karla-Bold.ttf";

    public static Typeface typeface_karla_regular = Typeface.DEFAULT;
    public static Typeface typeface_karla_bold = Typeface.DEFAULT_BOLD;

    public Utils(Context context) {
        if (context == null) {
            return;
        }
        typeface_karla_regular = loadFont(context, FONT_KARLA_REGULAR, Typeface.DEFAULT);
        typeface_karla_bold = loadFont(context, FONT_KARLA_BOLD, Typeface.DEFAULT_BOLD);
    }

    // Loads a font from the assets; the given fallback is used when the asset is not shipped
    private static Typeface loadFont(Context context, String assetPath, Typeface fallback) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            in.close();
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            return typeface != null ? typeface : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    public static boolean isNetworkConnectionAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static float convertDpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (inputManager != null && view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showSimpleAlert(String title, String message, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Compares two dotted version names ("1.2.10" vs "1.3").
     * Returns -1 if oldVersion is lower, 1 if it is higher, 0 if both are the same.
     */
    public static int compareVersionNames(String oldVersionName, String newVersionName) {
        String[] oldNumbers = (oldVersionName == null ? "" : oldVersionName.trim()).split("\\.");
        String[] newNumbers = (newVersionName == null ? "" : newVersionName.trim()).split("\\.");

        int maxIndex = Math.max(oldNumbers.length, newNumbers.length);
        for (int i = 0; i < maxIndex; i++) {
            int oldVersionPart = i < oldNumbers.length ? parseVersionPart(oldNumbers[i]) : 0;
            int newVersionPart = i < newNumbers.length ? parseVersionPart(newNumbers[i]) : 0;
            if (oldVersionPart < newVersionPart) {
                return -1;
            } else if (oldVersionPart > newVersionPart) {
                return 1;
            }
        }
        return 0;
    }

    // Leading digits of a version part ("3-beta" -> 3); 0 if there are none
    private static int parseVersionPart(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 999 -> "999", 1200 -> "1.2K", 2500000 -> "2.5M".
     */
    public static String getCountwithSuffix(long count) {
        if (count < 1000) {
            return "" + count;
        }
        int exp = (int) (Math.log((double) count) / Math.log(1000));
        exp = Math.min(exp, 6);
        double value = count / Math.pow(1000, exp);
        // 999999 would round up to "1000.0K": move to the next unit instead
        if (value >= 999.95 && exp < 6) {
            exp++;
            value = count / Math.pow(1000, exp);
        }
        String number = String.format(Locale.US, "%.1f", value);
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return number + "KMBTPE".charAt(exp - 1);
    }

    /**
     * The current date and time in UTC, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurentDateinUTC() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    /**
     * The id under which a video is kept in the local like table (an INTEGER key):
     * the digits of the video id, cut to its last 9 so that it always fits an int.
     * Ids without any digit fall back to a positive number derived from the id.
     */
    public static String getTruncatedVideoId(String videoId) {
        if (videoId == null) {
            return "0";
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < videoId.length(); i++) {
            char c = videoId.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        if (digits.length() == 0) {
            return String.valueOf(videoId.hashCode() & 0x7fffffff);
        }
        String lastDigits = digits.length() > 9 ? digits.substring(digits.length() - 9) : digits.toString();
        return String.valueOf(Integer.parseInt(lastDigits));
    }

    /**
     * The folder for downloads and temporary media: the app's external cache when there is one,
     * else its internal cache. Never null.
     */
    public static File getCachePath(Context context) {
        File cacheDir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cacheDir = context.getExternalCacheDir();
            }
        } catch (Exception e) {
            cacheDir = null;
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * The folder where finished dubs are saved: Dub_My_Selfi/MyDubs on the external storage
     * (the folder MyDubsFragment lists).
     */
    public static String getExternalPathToSavePlainDub(Context context) {
        return Environment.getExternalStorageDirectory() + File.separator + APP_FOLDER + File.separator + MY_DUBS_FOLDER;
    }
}
