/*
 * Builds the list from Locale.getISOCountries, caches it as an unmodifiable list and answers
 * code-to-name lookups from it. A later locale change shows only after loadResource runs again.
 */
package com.talririo.smartcall.utils;

import android.text.TextUtils;

import com.talririo.smartcall.entity.AreaSettingItem;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The list of areas (countries) an account can belong to, built from the ISO country codes with
 * names in the current language. Items are grouped under an index letter A–Z ("#" for names that
 * start with no Latin letter) and sorted by letter, then by name.
 */
public class AreaListUtils {
    /**
     * Volatile, so a list built on one thread is seen whole by others.
     */
    private static volatile List<AreaSettingItem> sAreaList;

    /**
     * (Re)builds the list for the current locale.
     */
    public static void loadResource() {
        Locale locale = Locale.getDefault();
        List<AreaSettingItem> list = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            Locale country = new Locale("", code);
            String name = country.getDisplayCountry(locale);
            // A code the locale cannot name is listed under the code itself.
            if (TextUtils.isEmpty(name)) {
                name = code;
            }
            String tag = indexLetter(name);
            if ("#".equals(tag)) {
                // Names in a non-Latin script are indexed by their English name.
                tag = indexLetter(country.getDisplayCountry(Locale.ENGLISH));
            }
            list.add(new AreaSettingItem(tag, code, name));
        }
        // A Collator sorts names by the locale's rules, not by char values.
        final Collator collator = Collator.getInstance(locale);
        Collections.sort(list, (a, b) -> {
            // "#" goes after Z.
            boolean aOther = "#".equals(a.hanTag);
            boolean bOther = "#".equals(b.hanTag);
            if (aOther != bOther) {
                return aOther ? 1 : -1;
            }
            // Tags here are single letters A–Z, so plain compareTo orders them.
            int c = a.hanTag.compareTo(b.hanTag);
            return c != 0 ? c : collator.compare(a.text, b.text);
        });
        sAreaList = Collections.unmodifiableList(list);
    }

    private static String indexLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        // Strips accents, so "Österreich" is indexed under O.
        String plain = Normalizer.normalize(name.substring(0, 1), Normalizer.Form.NFD);
        // After NFD the first char is the base letter; anything outside A–Z, such as a digit or a
        // non-Latin letter, gives "#".
        char first = Character.toUpperCase(plain.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public static List<AreaSettingItem> getAreaList() {
        // Two threads may both build the list on first use; each assignment is a complete list.
        if (sAreaList == null) {
            loadResource();
        }
        return sAreaList;
    }

    /**
     * The name of the area with this code in the current language; the code itself if unknown.
     */
    public static String getAreaCountryByCode(String code) {
        if (TextUtils.isEmpty(code)) {
            // Null or empty comes back unchanged.
            return code;
        }
        for (AreaSettingItem item : getAreaList()) {
            // The match ignores case, so "de" finds "DE".
            if (code.equalsIgnoreCase(item.key)) {
                return item.text;
            }
        }
        return code;
    }
}
