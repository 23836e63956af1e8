package com.epson.homecraftlabel.common;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @brief Property List コンテナクラス
 * <p>
 * Apple XML フォーマット の読み込みを行い@n
 * @n読みだした要素毎に Map へ登録する。@n
 * @n主に値の読み出し時に@n
 * @nkeyを文字列とし、keyに対応する値を取り出す Object 型@n
 * <p>
 * 配列の場合は List クラスで@n
 * 辞書の場合は Map クラスで保存する。@n
 */
public class PlistParser {
    private static final String TagPlist   = "plist";    ///< Apple XML フォーマットの必須要素
    private static final String TagDict    = "dict";     ///< <dict></dict> コンテナクラス
    private static final String TagKey     = "key";      ///< <key></key>   キーを文字列とマッピングするクラス
    private static final String TagString  = "string";   ///< <string></string> 文字列クラス
    private static final String TagInteger = "integer";  ///< <integer></integer> 数値クラス
    private static final String TagReal    = "real";     ///< <real></real> 実数クラス
    private static final String TagData    = "data";     ///< <data></data> バイナリデータクラス
    private static final String TagDate    = "date";     ///< <date></date> 日付クラス
    private static final String TagTrue    = "true";     ///< <true></true> 真クラス
    private static final String TagFalse   = "false";    ///< <false></false> 偽クラス
    private static final String TagArray   = "array";    ///< <array></array> 配列クラス

    /**
     * @brief Apple PropertyList をパース
     * <p>
     * Apple PropertyList をパースして要素毎に Map へ登録@n
     * </p>
     *
     * @param stream      Apple XML フォーマットのストリーム
     * @param closeStream ストリームをクローズするかどうかのフラグ
     * @return parsed property list @n
     * 対応クラス String , Integer , Float , byte[] , Date , Boolean , List , Map
     * @see org.xmlpull.v1.XmlPullParser XMLPullParser@n
     * XML 文字列からトークンとして読み出す XML パーサー @n
     */
    public static Object parse(InputStream stream, boolean closeStream) {
        // Any failure while reading returns null.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            // root element
            while (!TextUtils.equals(parser.getName(), TagPlist)) {
                // 最初のトークンがプロパティリストかチェック
                parser.next();
            }
            // Steps past the plist start tag; moveToNextTag then stops on the single root value.
            parser.next(); //---- Apple XML の plist は一つのクラスしか持てないためタグを進める

            moveToNextTag(parser); //---- Apple XML のクラスの先頭を優先する

            return parseRecursively(parser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (closeStream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * @brief クラスをパースする。@n
     * <p>
     * クラスを再帰的にパースして Map や List に要素を登録する。@n
     * @n
     * Map や List の要素は クラスのタグを基に読み出される。@n
     * @n
     * <p>
     *
     * @param parser XML のクラスをトークンとして読み出すパーサー
     * @return parsed object @n
     * 対応クラス String , Integer , Float , byte[] , Date , Boolean , List , Map
     * @see org.xmlpull.v1.XmlPullParser XMLPullParser@n
     * XML 文字列からトークンとして読み出す XML パーサー @n
     */
    private static Object parseRecursively(XmlPullParser parser) throws XmlPullParserException {
        Object result = null;
        try {
            // Works from a START_TAG. Unknown tags, empty text and values that fail to convert
            // come back as null, which the dict and array readers drop.
            int eventType = parser.getEventType();

            try {
                if (eventType == XmlPullParser.START_TAG) {
                    String type = parser.getName();
                    if (TextUtils.equals(type, TagDict)) {
                        result = parseDict(parser);
                    } else if (TextUtils.equals(type, TagArray)) {
                        result = parseArray(parser);
                    } else {
                        final String value = getText(parser, type);
                        if (TextUtils.equals(type, TagString)) {
                            result = value;
                        } else if (TextUtils.equals(type, TagInteger)) {
                            // Values outside the int range fail here, and the entry is dropped.
                            result = Integer.parseInt(value);
                        } else if (TextUtils.equals(type, TagReal)) {
                            // Reals are kept as Float, so digits beyond float precision are lost.
                            result = Float.parseFloat(value);
                        } else if (TextUtils.equals(type, TagData)) {
                            result = Base64.decode(value, Base64.DEFAULT);
                        } else if (TextUtils.equals(type, TagDate)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss'Z'", Locale.getDefault());
                            // The trailing Z is matched literally; the time is read as UTC.
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            result = format.parse(value);
                        } else if (TextUtils.equals(type, TagTrue) || TextUtils.equals(type, TagFalse)) {
                            // The tag name itself is the value: <true/> gives true and <false/>
                            // gives false.
                            result = Boolean.parseBoolean(type);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Always advances to the next START_TAG, so the caller's loop sees the next sibling
            // whether or not this value parsed.
            moveToNextTag(parser);
        }

        return result;
    }

    /**
     * @brief disct クラスの要素を読み出し @n
     * <p>
     * 引数に指定された XMLPullParser に対して、@n
     *                   <dict> から </ dict>の要素を読み出す。@n
     *                   要素読み出しで parseRecursively を呼び出すことで Map に要素を登録する。@n
     * @param parser @n
     * XML 内のクラスをトークンとして読み出すパーサー@n
     * @return 生成された Map
     * @see org.xmlpull.v1.XmlPullParser XMLPullParser@n
     * XML 文字列からトークンとして読み出す XML パーサー @n
     */
    private static Map<String, Object> parseDict(XmlPullParser parser) throws Exception {
        Map<String, Object> dict = new HashMap<String, Object>();
        if (isEmptyElement(parser)) // これなければcurrent tagはdict
            return dict;
        if (!moveToNextTag(parser))
            return null;
        // Depth of the first key. The loop ends when the next start tag lies outside this dict, at
        // a smaller depth or at end of document (depth 0).
        int depth = parser.getDepth();
        while (parser.getDepth() == depth) {
            //---- currently, current tag is key
            String key = getText(parser, TagKey);
            Object value = parseRecursively(parser);
            // Pairs with a null key or null value are skipped; a repeated key keeps the last
            // value.
            if (key != null && value != null) {
                dict.put(key, value);
            }
        }
        return dict;
    }

    /**
     * @brief array クラスの要素を読み出し@n
     * <p>
     * 引数に指定された XMLPullParser に対して、@n
     * <array> から </ array>の要素を読み出す。@n
     * 要素読み出しで parseRecursively を呼び出すことで List に要素を登録する。@n
     * </p>
     *
     * @param parser XML 内のクラスをトークンとして読み出すパーサー
     * @return parsed element array　@n
     * @see org.xmlpull.v1.XmlPullParser XMLPullParser@n
     * XML 文字列からトークンとして読み出す XML パーサー @n
     */
    private static List<Object> parseArray(XmlPullParser parser) throws Exception {
        List<Object> list = new ArrayList<Object>();
        if (isEmptyElement(parser)) // これなければcurrent tagはarray
            return list;
        if (!moveToNextTag(parser))
            return null;
        int depth = parser.getDepth();
        while (parser.getDepth() == depth) {
            Object elem = parseRecursively(parser);
            // Null elements are skipped, so indices can differ from the source array.
            if (elem != null) {
                list.add(elem);
            }
        }
        return list;

    }

    /**
     * @brief アトリビュートやクラス の終了部をトークンとして検出する。@n
     * <p>
     * 現在のタグ位置から終了タグとして定義される "</ *****>" を@n
     * トークンとして読み出す。@n
     * 対応するタグ名以外も読み出すタグをスキップするためオーバーヘッドがある。@n
     * </p>
     *
     * @param parser       XML 内のクラスをトークンとして読み出すパーサー
     * @param wantedTagStr 終了部を読み出すタグ
     * @return parsed attribute's text @n
     */
    private static String getText(XmlPullParser parser, String wantedTagStr) {
        // Expects the parser on the START_TAG of wantedTagStr; otherwise returns null without
        // moving it. Text must be the only child: an empty element or one starting with a nested
        // tag gives null.
        String value = null;
        try {
            int eventType = parser.getEventType();
            String tagStr = parser.getName();
            if (TextUtils.equals(tagStr, wantedTagStr) && eventType == XmlPullParser.START_TAG) {
                try {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        value = parser.getText();
                    } else {
                        return null;
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                // On success the parser is left on the next START_TAG after the closing tag.
                eventType = parser.next();
                moveToNextTag(parser); //---- ここがなければ、current eventは一つタグのあとなので、アトリビュートなら次の次のタグへ行っちゃう
                if (TextUtils.equals(tagStr, wantedTagStr) && eventType == XmlPullParser.END_TAG) {
                    return value;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isEmptyElement(XmlPullParser parser) throws Exception {
        // Moves past the current start tag to the next start or end tag. It is the element's own
        // end tag when the element is empty, such as <dict/> or <array></array>.
        int eventType = parser.next();
        while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_TAG &&
                eventType != XmlPullParser.END_DOCUMENT) {
            eventType = parser.next();
        }
        return eventType == XmlPullParser.END_TAG;
    }

    /**
     * @brief 子クラス の読み出し位置を移動する。@n
     * <p>
     * XML の子要素の先頭となる位置まで移動する。@n
     * </p>
     *
     * @param parser 移動させる XMLParser
     * @return 終端なら false @n
     */
    @SuppressWarnings("UnusedReturnValue")
    private static boolean moveToNextTag(XmlPullParser parser) {
        // Leaves the parser on a START_TAG, not moving if it is already there, or on END_DOCUMENT.
        // False means the end of the document was reached.
        int eventType = XmlPullParser.START_DOCUMENT;
        try {
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.START_TAG &&
                    eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return eventType != XmlPullParser.END_DOCUMENT;
    }

}
