/*
 * Keeps a process-wide list of bundled extra fonts, with one insertion-ordered map from name to
 * asset path for each language group. The single instance builds the FontInfo lists once, when the
 * class is initialised, and keeps only entries whose asset file exists. getFontList joins those
 * cached lists in an order chosen from the default locale.
 */
package com.epson.homecraftlabel.common;

import com.epson.homecraftlabel.font.FontInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdditionalFontList {
    private List<FontInfo> mFontInfoEn;
    private List<FontInfo> mFontInfoKo;
    private List<FontInfo> mFontInfoZhCn;
    private List<FontInfo> mFontInfoZhTw;

    /**
     * Each key is both the display name and the identifier given to FontInfo, and each value is
     * the asset path that is checked and stored. LinkedHashMap keeps this order in the resulting
     * list.
     */
    public static final Map<String, String> FONTS_EN = new LinkedHashMap<String, String>() {
        {
            put("Palladio",         "Font/en/p052003l.ttf");
            put("Nimbus Mono",      "Font/en/n022003i.ttf");
            put("Algiers L1",       "Font/en/a028014i.ttf");
            put("Antique Olive L1", "Font/en/a008006i.ttf");
            put("URW Classic Sans", "Font/en/u001003i.ttf");
            put("URW Classic Sans Cond", "Font/en/u001043i.ttf");
            put("URW Gothic L1",    "Font/en/a010013l.ttf");
            put("URW Chancery L1",  "Font/en/z003034l.ttf");
            put("URW Coronet L1",   "Font/en/c093000i.ttf");
        }
    };

    public static final Map<String, String> FONTS_KO = new LinkedHashMap<String, String>() {
        {
            put("KRSJLeafwindR",         "Font/ko/KRSJLeafwindR.ttf");
            put("KRSJJungleMyoungjoL",   "Font/ko/KRSJJungleMyoungjoL.ttf");
            put("KRSJBangu",             "Font/ko/KRSJBangu.ttf");
            put("KRSJLoverB",            "Font/ko/KRSJLoverB.ttf");
        }
    };

    public static final Map<String, String> FONTS_ZH_TW = new LinkedHashMap<String, String>() {
        {
            put("AR LiShuB5",        "Font/zh-rTW/arlishub5db.ttf");
            put("AR GuangGaoB5",     "Font/zh-rTW/arguanggaob5md.ttf");
            put("AR StdKaiB5",       "Font/zh-rTW/arstdkaib5_bd.ttf");
            put("AR Pop2B5",         "Font/zh-rTW/arpop2b5_bd.ttf");
            put("AR FangXinShuH7B5", "Font/zh-rTW/arfangxinshuh7b5_hv.ttf");
        }
    };

    public static final Map<String, String> FONTS_ZH_CN = new LinkedHashMap<String, String>() {
        {
            put("FZZhunYuan_GB18030", "Font/zh-rCN/FZY3_GB18030.TTF");
        }
    };

    /**
     * Eager creation means the asset checks in initFonts run once, when the class is first
     * initialised.
     */
    private static AdditionalFontList instance = new AdditionalFontList();

    private AdditionalFontList() {
        instance = this;
        initFonts();
    }

    public static synchronized AdditionalFontList getInstance() {
        return instance;
    }

    private void initFonts() {
        mFontInfoEn = loadFont(FONTS_EN);
        mFontInfoKo = loadFont(FONTS_KO);
        mFontInfoZhTw = loadFont(FONTS_ZH_TW);
        mFontInfoZhCn = loadFont(FONTS_ZH_CN);
    }

    /**
     * Entries whose asset file is missing are skipped, so a list can be shorter than its map, or
     * empty.
     */
    private List<FontInfo> loadFont(Map<String, String> fonts) {
        List<FontInfo> list = new ArrayList<>();
        for (Map.Entry<String, String> font : fonts.entrySet()) {
            String name = font.getKey();
            String path = font.getValue();

            if (!Utils.existFileInAssets(path)) {
                continue;
            }

            FontInfo fontInfo = new FontInfo();
            fontInfo.fontName        = name;
            fontInfo.identifier      = name;
            fontInfo.path            = path;
            fontInfo.fontFamily      = "";
            fontInfo.fontSubfamily   = "";
            fontInfo.setChecked(false);
            // Each font is marked external and unchecked; family and subfamily stay empty because
            // only the map key is known.
            fontInfo.setExternal(true);
            list.add(fontInfo);
        }
        return list;
    }

    /**
     * A fresh list is built on every call, but the FontInfo objects are the cached ones, so
     * changing an element's state changes it for later calls too.
     */
    public List<FontInfo> getFontList() {
        List<FontInfo> list = new ArrayList<>();
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        // The current language's own group comes first, then English, then the rest. Example: with
        // locale zh_TW and all files present, the list holds 5 Traditional Chinese fonts, 9
        // English, 1 Simplified Chinese and 4 Korean, 19 in all.
        switch (language) {
        case "ko":
            list.addAll(mFontInfoKo);
            list.addAll(mFontInfoEn);
            list.addAll(mFontInfoZhCn);
            list.addAll(mFontInfoZhTw);
            break;
        case "zh":
            switch (country) {
            case "CN":
                list.addAll(mFontInfoZhCn);
                list.addAll(mFontInfoEn);
                list.addAll(mFontInfoKo);
                list.addAll(mFontInfoZhTw);
                break;
            // Any zh country other than CN, including no country, is treated as Traditional
            // Chinese.
            default:
                list.addAll(mFontInfoZhTw);
                list.addAll(mFontInfoEn);
                list.addAll(mFontInfoZhCn);
                list.addAll(mFontInfoKo);
                break;
            }
            break;
        // Every other language starts with English, then Simplified Chinese, Korean and
        // Traditional Chinese.
        default:
            list.addAll(mFontInfoEn);
            list.addAll(mFontInfoZhCn);
            list.addAll(mFontInfoKo);
            list.addAll(mFontInfoZhTw);
            break;
        }

        return list;
    }
}
