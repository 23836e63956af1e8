/*
 * Maps the default locale's language, refined by country for Portuguese and Chinese, to an English
 * language name, and maps such names back to codes. Both directions use one lazily built static
 * map, falling back to "English" or "en" when nothing matches.
 */
package com.epson.homecraftlabel.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageHelper {

    /**
     * Built on the first getMap call and reused after that; it holds only four entries.
     */
    private static Map<String, String> map;

    public static String getEnglishName() {
        return getEnglishName(Locale.getDefault().getLanguage(),Locale.getDefault().getCountry());
    }

    public static String getEnglishName(String lang,String country) {
        // "pt" becomes "pt_BR" for country "BR" and "pt_PT" for any other country before the
        // lookup.
        if (lang.equals("pt")) {
            if(country.equals("BR")){
                lang = "pt_BR";
            }
            else{
                lang = "pt_PT";
            }

        }
        // "zh" becomes "zh_TW" only for country "TW"; any other country, for example "HK", gives
        // "zh_CN", which returns "Simplified-Chinese".
        if (lang.equals("zh")) {
            if(country.equals("TW")){
                lang = "zh_TW";
            }
            else{
                lang = "zh_CN";
            }
        }
        if (getMap().containsKey(lang)) {
            return getMap().get(lang);
        }
        return "English";
    }

    /**
     * Reverse lookup by scanning the keys, so "Korean" gives "ko"; any name that is not in the
     * map, including "English", gives "en".
     */
    public static String getCode(String englishName) {
        if (getMap().containsValue(englishName)) {
            for (String code : getMap().keySet()) {
                // map is non-null here because getMap already ran in the containsValue check
                // above.
                if (englishName.equals(map.get(code))) {
                    return code;
                }
            }
        }
        return "en";
    }

    private static Map<String, String> getMap() {
        if (map != null) {
            return map;
        }
        map = new HashMap<String, String>();
        map.put("zh_CN", "Simplified-Chinese");
        map.put("ko", "Korean");
        map.put("zh_TW", "Traditional-Chinese");
        map.put("th", "Thai");

        return map;
    }
}
