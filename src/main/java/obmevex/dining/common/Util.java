package obmevex.dining.common;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Util {

    public static boolean IsEmpty(String s) {
        return s == null || s.length() == 0 || "".equals(s);
    }

    /**
     * Parses with the default locale's number format, so "1,5" and "1.5" can read differently by
     * locale. Null, empty or non-numeric input yields 0 rather than an exception.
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
            result = Boolean.parseBoolean(value);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * A null value yields false. Otherwise the result is true only when toString() is "true",
     * ignoring case.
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
            // Grouping with one or two decimals, e.g. 1234.5 gives "1,234.5" and 3 gives "3.0". A
            // null dQty fails inside format and yields "".
            DecimalFormat df = new DecimalFormat("#,##0.0#");
            formatResult = df.format(dQty);
        } catch (Exception ex) {
        }
        return formatResult;
    }

    public static String getVersionName(ContextWrapper contextWrapper) {
        PackageManager packageManager = contextWrapper.getPackageManager();
        PackageInfo packInfo;
        // Returned unchanged as "" when the package lookup fails.
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(contextWrapper.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
