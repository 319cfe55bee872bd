/*
 * Static helpers with no state: null-tolerant string checks, lenient parsing that swallows errors
 * and returns 0 or false, quantity and currency formatting, a package version lookup, and
 * density-based conversions between dp and pixels.
 */
package obmevex.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Util {

    /**
     * True only for null or a zero-length string; whitespace such as " " counts as non-empty.
     */
    public static boolean IsEmpty(String s) {
        return s == null || s.length() == 0 || "".equals(s);
    }

    /**
     * The default locale's NumberFormat reads a leading number and ignores trailing text, so
     * "12.5kg" gives 12.5; null or unreadable input throws inside the try and yields 0.
     */
    public static double parseDouble(String value) {
        double result = 0;
        try {
            Number number = NumberFormat.getInstance().parse(value);
            result = number.doubleValue();
        } catch (Exception ex) {
        }

        return result;
    }

    public static boolean parseBoolean(String value) {

        boolean result = false;
        try {
            // Boolean.parseBoolean does not throw: it returns true only for "true" in any letter
            // case, so null gives false.
            result = Boolean.parseBoolean(value);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Goes through toString, so both a Boolean true and the string "TRUE" give true; null gives
     * false.
     */
    public static boolean parseBoolean(Object value) {
        boolean result = false;
        try {
            if (value != null)
                result = Boolean.parseBoolean(value.toString());
        } catch (Exception ex) {
        }
        return result;
    }

    public static String FormatQty(Double dQty) {
        String formatResult = "";
        try {
            // Keeps one to two decimals with grouping, so 1234.5 gives "1,234.5" and 3.0 gives
            // "3.0", using the default locale's separators; a null dQty makes format throw, which
            // yields "".
            DecimalFormat df = new DecimalFormat("#,##0.0#");
            formatResult = df.format(dQty);
        } catch (Exception ex) {
        }
        return formatResult;
    }

    /**
     * Returns the manifest versionName, or "" when the package lookup fails.
     */
    public static String getVersionName(ContextWrapper contextWrapper) {
        PackageManager packageManager = contextWrapper.getPackageManager();
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(contextWrapper.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a string.
     */
    public static boolean IsEqual(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /**
     * Scales by the display density and adds 0.5 before truncating, which rounds; 3dp at density
     * 1.5 is 4.5, plus 0.5 gives 5.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px: 5px at density 1.5 is 3.33, plus 0.5 truncates to 3.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Whole quantities without decimals, e.g. 3.0 gives "3" and 1.5 gives "1.5".
     */
    public static String FormatIntQty(Double dQty) {
        String formatResult = "";
        try {
            // Grouping applies here too, so 1234.0 gives "1,234"; a null dQty yields "".
            DecimalFormat df = new DecimalFormat("#,##0.##");
            formatResult = df.format(dQty);
        } catch (Exception ex) {
        }
        return formatResult;
    }

    public static String FormatCurrency(double amount) {
        // Uses Locale.CHINA whatever the device locale, so the text has the yuan sign and two
        // decimals; parseCurrency reads this output back.
        return NumberFormat.getCurrencyInstance(Locale.CHINA).format(amount);
    }

    /**
     * Reads a plain or currency-formatted amount such as "12.5" or "￥1,234.50"; anything
     * unreadable yields 0.
     */
    public static double parseCurrency(String value) {
        double result = 0;
        try {
            // Every character except digits, dot and minus is stripped before parsing; null, or a
            // leftover such as "1.2.3", makes the parse throw, giving 0.
            result = Double.parseDouble(value.replaceAll("[^0-9.\\-]", ""));
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * The screen's diagonal in inches.
     */
    public static double getScreenSize(Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // xdpi and ydpi are physical pixels per inch on each axis, so each side comes out in
        // inches before the two are combined by Pythagoras.
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }
}
