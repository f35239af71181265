/*
 * Applies an app language chosen by an integer code to the app's resources. saveLanguage stores
 * the code in private preferences, and getSavedLanguage reads it back, giving -1 when none is
 * stored. wrapContext, applyLanguage and restoreLanguage each read the saved code and do nothing
 * on -1. Otherwise they resolve the code through languageMap, falling back to the system locale
 * for unknown codes, and write the Locale into the context's Resources configuration. On API 24
 * and above applyLanguage goes through updateLocale; below that, and always for restoreLanguage,
 * the path is setLanguage.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @Desc: 动态切换语言变量
 */
public abstract class LanguageUtils {

    /**
     * 语言列表
     * <p>
     * 简体中文
     * 英文
     * 法语
     * 德语
     * 西班牙语
     * 意大利语
     * 俄语
     * 泰国语
     * 日语
     * 波兰语
     * 乌克兰语
     * 繁体中文
     */
    public static Map languageMap = new HashMap<Integer, Locale>(12) {{
        // Keys 0 to 11 are the codes saved by saveLanguage. The map is raw, so getLocale casts
        // what get returns, and int arguments are autoboxed to Integer for the lookup.
        put(0, Locale.SIMPLIFIED_CHINESE);
        put(1, Locale.ENGLISH);
        put(2, Locale.FRANCE);
        put(3, Locale.GERMAN);
        put(4, new Locale("es", "ES"));
        put(5, Locale.ITALIAN);
        put(6, new Locale("ru", "RU"));
        put(7, new Locale("th", "TH"));
        put(8, Locale.JAPANESE);
        put(9, new Locale("pl", "PL"));
        put(10, new Locale("uk", "UA"));
        put(11, Locale.TRADITIONAL_CHINESE);
    }};
    /**
     * Preference file name and key shared by getSavedLanguage and saveLanguage, so both must stay
     * in step.
     */
    private static final String PREF_LANGUAGE = "Language";
    private static final String KEY_LANGUAGE = "language";

    /**
     * 设置应用语言
     *
     * @param context
     * @param language
     */
    public static void setLanguage(Context context, int language) {
        // The Configuration is the one held by Resources and is changed in place, then pushed back
        // with updateConfiguration. A code missing from languageMap gives the system locale
        // through getLocale.
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        Locale appLocale = getLocale(language);
        Logger2.print("Language " + appLocale.getDisplayName());
        // API版本24及以上
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(appLocale);
            LocaleSupport.prepare();
            // Makes the locale list hold only appLocale, so list-based resource lookup agrees with
            // setLocale.
            configuration.setLocales(LocaleListUtils.toLocaleList(new Locale[]{appLocale}));
            // The Context returned here is not kept. The change that takes effect is the
            // updateConfiguration call on the next line.
            context.createConfigurationContext(configuration);
            res.updateConfiguration(configuration, dm);
        } else {
            // 虚拟机API版本
            configuration.setLocale(appLocale);
            res.updateConfiguration(configuration, dm);
        }
    }

    /**
     * Returns the input context on both branches, because updateLocale returns its argument, so
     * callers get the same instance with its Resources changed.
     */
    public static Context applyLanguage(Context context) {
        int languageCode = getSavedLanguage(context);
        if (languageCode == -1) {
            return context;
        } else {
            Context newContext = null;
            if (Build.VERSION.SDK_INT >= 24) {
                Logger2.logWithTag("Language", ">24");
                newContext = updateLocale(context, languageCode);
            } else {
                Logger2.logWithTag("Language", "<24");
                setLanguage(context, languageCode);
                newContext = context;
            }

            return newContext;
        }
    }

    /**
     * 配置语言
     *
     * @param newBase
     * @return
     */
    public static Context wrapContext(Context newBase) {
        // applyLanguage repeats this -1 check, so a missing saved code gives back newBase either
        // way.
        int languageCode = getSavedLanguage(newBase);
        if (languageCode == -1) {
            return newBase;
        } else {
            Logger2.logWithTag("Language", "getLanguageCode ==" + languageCode);
            return applyLanguage(newBase);
        }
    }

    /**
     * 恢复应用语言
     *
     * @param context
     */
    public static void restoreLanguage(Context context) {
        // Applies the saved code through setLanguage on every API level, unlike applyLanguage.
        int languageCode = getSavedLanguage(context);
        if (languageCode == -1) {
            return;
        } else {
            Logger2.logWithTag("Language", "getLanguageCode ==" + languageCode);
            setLanguage(context, languageCode);
        }
    }

    public static Context updateLocale(Context context, int languageCode) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        Locale currentLocale = config.locale;
        // A code of -1 selects the system locale directly. Other codes outside languageMap reach
        // it through getLocale. Only setLocale is called here, not setLocales.
        Locale appLocale = languageCode == -1 ? getSystemLocale() : getLocale(languageCode);
        Logger2.print("Language " + appLocale.getDisplayName());
        config.setLocale(appLocale);
        res.updateConfiguration(config, dm);
        return context;
    }

    public static int getSavedLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LANGUAGE, Context.MODE_PRIVATE);
        // -1 is the default when nothing has been saved yet.
        return prefs.getInt(KEY_LANGUAGE, -1);
    }

    public static Locale getLocale(int languageCode) {
        // For example, code 4 gives es_ES. Code 12 is not a key, so it gives the system locale.
        return isSupportedLanguage(languageCode) ? (Locale) languageMap.get(languageCode)
                 : getSystemLocale();
    }

    public static Locale getSystemLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above this takes the first entry of the default locale list. Below
            // that it uses the JVM default Locale.
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        Logger2.trace("Language " + locale.getDisplayName() + ", " + locale.getLanguage());
        return locale;
    }

    public static boolean isSupportedLanguage(int languageCode) {
        return languageMap.containsKey(languageCode);
    }

    public static void saveLanguage(Context context, int languageCode) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        context.getSharedPreferences(PREF_LANGUAGE, Context.MODE_PRIVATE).edit().putInt(KEY_LANGUAGE, languageCode).commit();
    }
}
