/*
 * Maps the JVM default Locale to language tags; getLanguageForOss supplies the lang parameter that
 * HtmlUrlGetter puts into page addresses.
 */
package com.talririo.smartcall.utils;

import java.util.Locale;

public class LanguageUtils {

    /**
     * True when Locale.toString() contains 'zh_cn' in any letter case, e.g. 'zh_CN'; isChinese
     * below runs the identical test.
     */
    public static boolean isSimpleChinese(){
        return Locale.getDefault().toString().toLowerCase().contains("zh_cn");
    }

    /**
     * Checks run in order as substring tests on the whole Locale string, country included, and the
     * first hit wins; only the zh tests ignore case. So 'pt_BR' gives pt-pt, 'in_ID' gives en-id,
     * and a string matching nothing, such as 'nl_NL', stays en-us.
     */
    public static String getLanguageForOss(){
        String language = Locale.getDefault().toString();
        String lan = "en-us";
        if (language.toLowerCase().contains("zh_cn")) {
            lan = "zh-cn";
        } else if (language.contains("en")) {
            lan = "en-us";
        } else if (language.contains("ru")) {
            lan = "ru-ru";
        } else if (language.contains("pt")) {
            lan = "pt-pt";
        } else if (language.contains("es")) {
            lan = "es-es";
        } else if (language.contains("ja")) {
            lan = "ja-jp";
        } else if (language.contains("fr")) {
            lan = "fr-fr";
        } else if (language.contains("de")) {
            lan = "de-de";
        } else if (language.contains("it")) {
            lan = "it-it";
        } else if (language.contains("tr")) {
            lan = "tr-tr";
        } else if (language.toLowerCase().contains("zh_tw") || language.toLowerCase().contains("zh_hk")) {
            lan = "zh-tw";
        } else if (language.contains("vi")) {
            lan = "vi-vi";
        } else if (language.contains("in")) {
            lan = "en-id";
        } else if (language.contains("pl")) {
            lan = "pl-pl";
        } else if (language.contains("ko")) {
            lan = "ko-ko";
        }
        return lan;
    }

    public static boolean isChinese() {
       return Locale.getDefault().toString().toLowerCase().contains("zh_cn");
    }
}
