/*
 * Static helpers shared across the app: converting tape widths between millimetres and status
 * codes, sharing a file through a send intent after staging it in a cache folder, fitting a
 * Paint's text size to a height, keeping Serializable objects in app-private files, reading a
 * device identifier and a language code, and recolouring bitmaps. getTapeWidthCode and
 * getTapeWidthMM share one lazily built lookup table. getTapeBreadthMM combines that table with
 * the width BaseApplication reports from status and with template defaults from AltMaps. Most
 * file, package and reflection failures are printed and turned into null, empty or false results
 * instead of being thrown.
 */
package com.epson.homecraftlabel.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.SparseIntArray;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.util.AltMaps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Utils {
    static final String DEFAULT_LANGUAGE = "en";
    /**
     * Codes that getLanguage may return; the Chinese entries carry a country because getLanguage
     * appends one for "zh".
     */
    static final String[] AVAILABLE_LANGUAGE = {"en", "ko", "th", "zh_TW", "zh_CN"};

    List<String> available_list;

    private Map<String, Integer> _status = null;

    public enum StatusKind {
        Normal, // 正常状態
        BeforePrint, // 印刷開始前
        Print,  // 印刷中
        BeforeTapeFeed, TapeFeed
    }

    /**
     * Keys are tape widths in millimetres, values are width codes; built on the first
     * getWidthCodeTable call and kept for the life of the process.
     */
    private static SparseIntArray WidthCodeTable = null;
    private static SparseIntArray getWidthCodeTable() {
        if (null == WidthCodeTable) {
            WidthCodeTable = new SparseIntArray();
            WidthCodeTable.put(0, 0); // No Tape
            WidthCodeTable.put(4, 1); // 4mm
            WidthCodeTable.put(6, 2); // 6mm
            WidthCodeTable.put(9, 3); // 9mm
            WidthCodeTable.put(12,4); //12mm
            WidthCodeTable.put(18,5); //18mm
            WidthCodeTable.put(24,6); //24mm
            WidthCodeTable.put(36,7); //36mm
            WidthCodeTable.put(50,10);//50mm
            WidthCodeTable.put(100,11);//100mm
            WidthCodeTable.put(-1, -1); // Error
        }

        return WidthCodeTable;
    }

    /**
     * Rounds to the nearest millimetre before the lookup, so 11.6 becomes 12 and gives code 4,
     * while a width absent from the table, such as 10, gives -1.
     */
    public static int getTapeWidthCode(float width) {
        return getWidthCodeTable().get(Math.round(width), -1);
    }

    /**
     * Reverse lookup that returns the key of the first entry holding this code, for example code 5
     * gives 18.
     */
    public static int getTapeWidthMM(int code) {
        return getWidthCodeTable().keyAt(getWidthCodeTable().indexOfValue(code));
    }

    /**
     * Does nothing for a null filename; otherwise sends one file to another app through a
     * FileProvider content URI.
     */
    public static void startMailActivity(Context context, String filename) {
        if (filename == null) return;
        File file_share_directory = new File(context.getCacheDir(), "file_share");
        // Deletes earlier copies left in the share folder, skipping the file about to be sent, so
        // old shared files do not pile up in the cache.
        if (file_share_directory.exists() && !file_share_directory.isFile()) {
            for (File f : file_share_directory.listFiles()) {
                if (!f.exists() || f.getAbsolutePath().equals(new File(filename).getAbsolutePath()))continue;
                f.delete();
            }
        }
        else {
            file_share_directory.mkdirs();
        }

        File src = new File(filename);
        // A file outside the share folder is first copied into it, overwriting any file with the
        // same name, and the URI is then built from that copy.
        if (filename.startsWith(file_share_directory.getAbsolutePath()) == false) {
            File dst_file = src;
            String filename_string = src.getName();
            dst_file = new File(file_share_directory, filename_string);
            Utils.copyFile(src, dst_file);
            src = dst_file;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.epson.harrier.file_share", src));
        // Lets the receiving app read the content URI without holding storage permissions.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Copies in 4 KB chunks until read returns -1; I/O errors are only printed, so the caller
     * cannot tell a failed or partial copy from a good one.
     */
    public static void copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[4096];
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            int len = in.read(buf);
            while (len != -1) {
                out.write(buf, 0, len);
                len = in.read(buf);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close and flush.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds a string resource id from its field name through reflection on R.string, returning
     * null when no field of that name exists.
     */
    private static Integer getMessageId(String resName) {
        Class clazz = R.string.class;
        Field field = null;
        Integer value = null;

        try {
            field = clazz.getField(resName);
            if (field != null) {
                value = field.getInt(clazz);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * True only when the "TO" entry has bit 0x80 set; a null map or a missing key gives false.
     */
    static public boolean isCutLabel(Map<String, Integer> status) {
        if (status != null) {
            Integer tapeCutter = status.get("TO");
            if (tapeCutter != null && (tapeCutter & 0x80) != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * The map must be non-null here; true only when "Operation" equals -6.
     */
    static public boolean isOtherUsing(Map<String, Integer> status) {
        Integer operation = status.get("Operation");
        if (operation != null && operation == -6) return true;

        return false;
    }

    /**
     * Returns a new Paint whose ascent-to-descent height is within 0.01 of boundsHeight, leaving
     * the passed paint unchanged; a height of zero or less gives null.
     */
    public static Paint calculateTextSize(Paint paint, float boundsHeight, boolean forwardPrinting) {
        if (boundsHeight <= 0) return null;
        Paint ret = new Paint(paint);
        ret.setTextSize(boundsHeight);
        float textHeight = getTextHeight(ret);
        float textSize = boundsHeight;
        // Go until the desired text size is bigger
        while (textHeight <= boundsHeight) {
            textSize *= 2;
            ret.setTextSize(textSize);
            textHeight = getTextHeight(ret);
        }
        // The search then runs between 0 and that first too-tall size, starting at half of it.
        float lower = 0;
        float upper = textSize;
        textSize /= 2;
        ret.setTextSize(textSize);
        textHeight = getTextHeight(ret);
        // Binary search for the size whose text height matches the bounds
        while (Math.abs(boundsHeight - textHeight) > 0.01) {
            if (textHeight > boundsHeight)
                upper = textSize;
            else if (textHeight < boundsHeight)
                lower = textSize;
            else
                break;
            textSize = (lower + upper) / 2;
            ret.setTextSize(textSize);
            textHeight = getTextHeight(ret);
        }

        return ret;
    }

    /**
     * Full line height from ascent to descent; getTextSizeHeight computes the same value.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }
    public static float getTextSizeHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }
    /**
     * Returns true without reading either argument.
     */
    public static boolean openFileFromIntent(Activity act, Intent intent) {
        return true;
    }
    /**
     * Returns the installed versionName, or an empty string when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the stored identifier, or an empty string if generateDeviceIdentifier has not yet
     * stored one.
     */
    public static String getDeviceIdentifier(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("DeviceIdentifier", "");
    }

    /**
     * Creates an uppercase random UUID only when none is stored, so later calls return the same
     * value.
     */
    public static String generateDeviceIdentifier(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String identifier = sharedPreferences.getString("DeviceIdentifier", "");
        if (identifier.length() == 0) {
            identifier = UUID.randomUUID().toString().toUpperCase();
            sharedPreferences.edit().putString("DeviceIdentifier", identifier).apply();
        }
        return identifier;
    }

    /**
     * Writes the object with Java serialization into an app-private file, replacing any earlier
     * content under that name.
     */
    public static <T extends Serializable> void saveSeriarizable(Context context, T config, String fileName) {
        OutputStream os = null;

        try {
            os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
            // The stream variable now holds the object stream, so the finally block closes it,
            // which flushes buffered data and also closes the file stream underneath.
            os = objectOutputStream;
            objectOutputStream.writeObject(config);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, unreadable or names an unknown class; the cast is
     * unchecked, so a wrong type fails only where the caller uses the result.
     */
    public static <T extends Serializable> T loadSerializable(Context context, String fileName) {
        InputStream is = null;
        T ret = null;

        try {
            is = context.openFileInput(fileName);
            ObjectInputStream objectInputStream = new ObjectInputStream(is);
            is = objectInputStream;
            ret = (T) objectInputStream.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * True only when the file existed and was removed.
     */
    public static boolean deleteSerializable(Context context, String fileName) {
        boolean result = context.deleteFile(fileName);

        return result;
    }

    /**
     * Bluetooth専用プリンターを判定する
     *
     * @param printerName
     * @return true:Bluetooth専用プリンター
     */
    public static boolean isBluetoothPrinter(String printerName) {
        // Exact, case-sensitive match against this fixed list of model names.
        String[] bluetoothPrinterArr = {"LW-600P", "OK600P", "LW-C410", "LW-PX400"};
        List<String> bluetoothPrinter = Arrays.asList(bluetoothPrinterArr);
        return bluetoothPrinter.contains(printerName);
    }

    /**
     * A "zh" locale gets its country appended, so zh-TW gives "zh_TW"; any code not in
     * AVAILABLE_LANGUAGE, including zh with another country, falls back to "en".
     */
    static public String getLanguage() {
        List<String> list = Arrays.asList(AVAILABLE_LANGUAGE);

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals("zh")) {
            language += "_" + locale.getCountry();
        }

        if (!list.contains(language)) {
            return new String(DEFAULT_LANGUAGE);
        }

        return language;

    }

    /**
     * Parses a plist from assets and returns its LWAttribute dictionary's LWTemplateName as a
     * string; a failed parse, an empty list or a missing or empty LWAttribute gives null.
     */
    public static String getTemplateName(Resources res, String filename) {
        HashMap<String, Object> templateList=null;
        try {
            templateList = (HashMap<String, Object>)PlistParser.parse(res.getAssets().open(filename), true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (templateList==null)return null;
        if (templateList.size()<=0) return null;
        HashMap<String, Object> templateKey = (HashMap<String, Object>)(templateList.get("LWAttribute"));

        if (templateKey==null) return null;
        if (templateKey.size()<=0) return null;
        Object templateName = templateKey.get("LWTemplateName");

        return templateName.toString();
    }


    /**
     * Reads the system dimension navigation_bar_height, giving 0 when the platform does not define
     * it.
     */
    public static int getNavigationBarHeight() {
        Resources resources = BaseApplication.getInstance().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Returns a new ARGB_8888 bitmap in which pure white pixels become fully transparent and all
     * others are copied unchanged.
     */
    public static Bitmap createTransparentBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                // Alpha is masked off for the test, so 0xFFFFFFFF and 0x80FFFFFF both match and
                // both become 0x00FFFFFF.
                if ((pixels[index] & 0x00FFFFFF) == 0x00FFFFFF) {
                    pixels[index] = pixels[index] & 0x00FFFFFF;
                }
            }
        }
        Bitmap transparentBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return transparentBitmap;
    }

    /**
     * Two-colour recolouring: pixels with alpha 0 become the background colour and all others the
     * draw colour, both forced fully opaque.
     */
    public static Bitmap paintBitmap(Bitmap bitmap, int background, int draw) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                if ((pixels[index] & 0xFF000000) == 0x00000000) {
                    pixels[index] = background | 0xFF000000;
                } else {
                    pixels[index] = draw | 0xFF000000;
                }
            }
        }
        Bitmap recoloredBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return recoloredBitmap;
    }

    /**
     * Picks a tape width in millimetres: the width from printer status if the file allows it,
     * otherwise the template's defaultWidth from AltMaps, otherwise -1.
     */
    public static int getTapeBreadthMM(FileReadInfo info){
        List<Integer> W_List = info.availableWidths;
        int statusWidth = BaseApplication.getInstance().getTapeWidthFromStatus();
        int W = 0;
        // A status code of 0 skips this step; for example code 4 maps to 12 mm, which is returned
        // only if availableWidths contains 12.
        if (statusWidth !=0){
            W = getTapeWidthMM(statusWidth);
            if(W_List.contains(new Integer(W))){
                return W;
            }
        }
        if ( info != null && info.templateName != null && AltMaps.TEMPLATE.containsKey(info.templateName)) {
            Map<String,String> tmpMap = AltMaps.TEMPLATE.get(info.templateName);
            return Integer.parseInt(tmpMap.get("defaultWidth"));
        }
        return -1;
    }

    /**
     * Returns labelwidth when it is one of the allowed widths, otherwise elw_tapewidth.
     */
    public static int getTapeBreadth(List<Integer> W_List,int elw_tapewidth,int labelwidth){
        if(W_List.contains(new Integer(labelwidth))){
            return labelwidth;
        }
        return elw_tapewidth;
    }

    /***
     * アセットファイルの存在チェック
     *
     * @param fileName
     */
    public static boolean existFileInAssets(String path, String fileName) {
        // Joins folder and name with "/" to form the asset path.
        return existFileInAssets(path + "/" + fileName);
    }

    /**
     * Tests for an asset by opening it; any exception while opening means false, and closing the
     * stream afterward is only for cleanup.
     */
    public static boolean existFileInAssets(String filePath) {
        if (filePath == null) return false;

        InputStream is = null;
        try {
            is = BaseApplication.getInstance().getAssets().open(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns 0 whatever the arguments are.
     */
    public static int getMessageId(StatusKind kind, int currentLabel, int targetLabel, boolean isTurn){
        return 0;
    }

    /**
     * Minimum tape length in millimetres: 10 when isPl is true, otherwise 21.
     */
    public static float getMinimumTapeLengthMM(boolean isPl) {
        return isPl ? 10.f : 21.f;
    }
}
