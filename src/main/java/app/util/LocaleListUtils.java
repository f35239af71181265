/*
 * Wraps a Locale array in a LocaleList, a class available from API 24, and keeps the array's
 * order.
 */
package app.util;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListUtils {

    public static LocaleList toLocaleList(Locale[] localeArray) {
        return new LocaleList(localeArray);
    }
}
