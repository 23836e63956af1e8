/*
 * Keeps an in-memory list of catalog entries that can be saved to and restored from
 * SharedPreferences as JSON, and filled in lazily from plist assets. Entries are added from saved
 * preferences, bitmap lists or another manager, and can then be sorted by their order value.
 * getItem parses an entry's plist asset the first time it is requested and stores the result back
 * in the list. The entries then carry renderers, template data, keywords and a bitmap path for the
 * UI to read. The catalog constructor also picks up the current language code.
 */
package com.epson.homecraftlabel.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.epson.homecraftlabel.common.status.CatalogFileHelper;
import com.epson.homecraftlabel.draw.renderer.RendererParser;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.util.AltMaps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileReadManager {

    /**
     * SharedPreferences key under which savePreferences writes, and loadPreferences reads, the
     * whole entry list as one JSON array string.
     */
    String KEY_CATALOG_INFO = "KEY_CATALOG_INFO";

    private RendererParser mRendererParser = new RendererParser();
    private ArrayList<FileReadInfo> mFileList;
    Context mContext;
    String mLanguageCode;

    /**
     * Always replaces the default "en" with the language from Utils.getLanguage.
     */
    public FileReadManager(Context context) {

        mLanguageCode = "en";

        mFileList =  new ArrayList<FileReadInfo>();
        mContext = context;

        setLanguage();
    }

    /**
     * Only the Catalog type looks up the current language; other types keep "en".
     */
    public FileReadManager(FileReadType frType, Context context) {

        mLanguageCode = "en";

        mFileList =  new ArrayList<FileReadInfo>();
        mContext = context;

        mFileReadType = frType;

        if(frType == FileReadType.Catalog)
        {
            setLanguage();
        }
    }

    /**
     * Appends entries from the named preferences file to the current list; call clarList first to
     * avoid duplicates. Any exception, such as a missing key or malformed JSON, is caught and
     * gives false, and entries added before the failure stay in the list.
     */
    public boolean loadPreferences( String fName)
    {
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(fName, Context.MODE_PRIVATE);
            if (null != prefs) {
                String jsonText = prefs.getString(KEY_CATALOG_INFO, null);
                JSONArray jsApp = new JSONArray(jsonText);
                for (int i = 0; i < jsApp.length(); i++) {

                    JSONObject jb = jsApp.getJSONObject(i);

                    FileReadInfo rs = new FileReadInfo();

                    String filePath = jb.getString("filePath");
                    String bitmapFilePath = jb.getString("bitmapFilePath");
                    int sortOrder = jb.getInt("order");

                    rs.filePath = filePath;
                    rs.bitmapFilePath = bitmapFilePath;
                    rs.order = sortOrder;

                    // The keyword list was saved as a JSON string nested inside the entry, so it
                    // is read as a string and parsed a second time.
                    String keywordJson = jb.getString("keywordList");
                    JSONArray jsArray = new JSONArray(keywordJson);
                    List<String> list = new ArrayList<>();

                    // Each keyword is wrapped in a one-field object, matching the layout written
                    // by savePreferences.
                    for( int j = 0, n = jsArray.length(); j < n; j++ ) {
                        JSONObject object = jsArray.getJSONObject( j );
                        String str = (String) object.get("");
                        list.add(str);
                    }

                    rs.keyword = list;

                    addReadFileList(rs);
                }
            }

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes only filePath, bitmapFilePath, order and keywords for each entry, so loaded entries
     * keep nothing parsed from the plist. An entry that fails to serialize is skipped and the rest
     * are still written.
     */
    public void savePreferences(Context context, String fName)
    {
        SharedPreferences prefs = context.getSharedPreferences(fName, context.MODE_PRIVATE);

        JSONArray jsAppArray = new JSONArray();

        int val = mFileList.size();

        for(int i=0; i<val; i++)
        {
            try {
                JSONObject jsApp = new JSONObject();

                FileReadInfo rs = mFileList.get(i);

                jsApp.put("filePath", rs.filePath);
                jsApp.put("bitmapFilePath", rs.bitmapFilePath);
                jsApp.put("order", rs.order);

                JSONArray jsArray = new JSONArray();

                if(rs.keyword!=null)
                {
                    for (int j = 0, n = rs.keyword.size(); j < n; j++) {
                        String str = rs.keyword.get(j);

                        JSONObject object = new JSONObject();
                        object.put("", str);

                        jsArray.put(j, object);
                    }
                }

                // Stored as a string rather than a nested array, which is why loadPreferences
                // parses it again.
                jsApp.put("keywordList", jsArray.toString());

                jsAppArray.put(i, jsApp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences.Editor editor = prefs.edit();

        // The old value is removed and committed before the new one is written and committed in a
        // second step.
        editor.remove(KEY_CATALOG_INFO).commit();

        String jsString = jsAppArray.toString();
        editor.putString(KEY_CATALOG_INFO, jsString);

        editor.commit();
    }

    /**
     * Asks each entry to drop its renderer; the list keeps the same objects.
     */
    public void clrRenderer()
    {
        int val = mFileList.size();

        for(int i=0; i<val; i++)
        {
            FileReadInfo rs = mFileList.get(i);
            rs.clrRenderer();
            mFileList.set(i, rs);
        }
    }

    private void setLanguage() {
        mLanguageCode = Utils.getLanguage();
    }

    public void addReadFileList(FileReadInfo file)
    {
        mFileList.add(file);
    }

    /**
     * Sorts ascending by order, for example orders 3, 1, 2 become 1, 2, 3.
     */
    public void sortData()
    {
        Collections.sort(mFileList, new Comparator<FileReadInfo>() {
            @Override
            public int compare(FileReadInfo object1, FileReadInfo object2) {
                // 昇順
                return  object1.order - object2.order;
            }
        });
    }

    public int getFileCount()
    {
        return mFileList.size();
    }

    /**
     * Returns null for positions at or past the end. An entry that is not yet in File_READ mode is
     * parsed through getFile, and the parsed entry replaces the stored one. Null is returned when
     * parsing fails, and the stored entry is left as it was.
     */
    public FileReadInfo getItem( int position )
    {
        if(mFileList.size()<=position) {
            return null;
        }

        FileReadInfo fReadInfo = mFileList.get(position);

        if(fReadInfo.modeFlg != FileReadInfo.FileReadMode.File_READ){
            fReadInfo = getFile(position);
            if(fReadInfo == null) {
                return null;
            }
            mFileList.set(position, fReadInfo);
        }

        return mFileList.get(position);
    }

    /**
     * Ignores positions past the end; otherwise updates the bitmap path and keywords of the stored
     * entry in place.
     */
    public void setBitmapParam(int position, String bitmapFilePath, List<String> keywordList) {

        if(mFileList.size()<=position) {
            return;
        }

        FileReadInfo fReadInfo = mFileList.get(position);

        fReadInfo.setBitmapPath( bitmapFilePath );
        fReadInfo.setKeyword( keywordList );

        mFileList.set(position, fReadInfo);
    }

    /**
     * Ignores positions past the end; otherwise hands the printable flag and renderer to the
     * stored entry.
     */
    public void setRendererPrepare(int position, boolean printable, TapeRenderer renderer)
    {
        if(mFileList.size()<=position) {
            return;
        }

        FileReadInfo fReadInfo = mFileList.get(position);

        fReadInfo.setRendererPrepare(printable, renderer);

        mFileList.set(position, fReadInfo);
    }

    /**
     * Parses a new FileReadInfo built from the stored entry, so the list itself is not changed
     * here; getItem stores the result.
     */
    public FileReadInfo getFile(int position) {

        if(mFileList.size()<=position) {
            return null;
        }

        FileReadInfo fInfo = mFileList.get(position);
        return getFileSub( new FileReadInfo(fInfo) );
    }

    /**
     * Returns the entry unchanged when its asset cannot be opened, so its mode stays unread and a
     * later getItem tries again. Returns null when the plist root is not a dictionary, or when a
     * dot-by-dot or initial-mark layout has no template name.
     */
    private FileReadInfo getFileSub( FileReadInfo readInfo )
    {
        InputStream in = getInsideStream(readInfo.filePath, mContext);
        if (in == null) {
            return readInfo;
        }

        // The true flag makes the parser close the stream once it has parsed it.
        Object parsedPlist = PlistParser.parse(in, true);
        if (!(parsedPlist instanceof Map<?, ?>)) {
            // error
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> plist = (Map<String, Object>) parsedPlist;
        List<TapeRenderer> rendererList = mRendererParser.parseMap(plist);
        int layoutK = mRendererParser.getLayoutKind(plist);
        // Dot-by-dot and initial-mark layouts keep no renderer list; they get search keywords,
        // frame names and a bitmap path instead.
        if(layoutK == FileReadInfo.LAYOUTKIND_DOT_BY_DOT ||
           layoutK == FileReadInfo.LAYOUTKIND_INITIAL_MARK){
            String templateName = mRendererParser.getTemplateName(plist);
            if(templateName == null){
                return null;
            }
            CatalogFileHelper catalogHelper = new CatalogFileHelper(readInfo.filePath);
            readInfo.templateName = catalogHelper.getTemplateName();
            readInfo.setLayoutKindForInt(layoutK);
            readInfo.keyword = getSearchKeyword(readInfo.templateName);
            readInfo.frames = getImageFrameName(readInfo.templateName);
            readInfo.availableWidths = catalogHelper.getTapeWidthsInInteger();
            // Only the first keyword and first frame feed the bitmap name; an empty or null list
            // gives an empty string.
            String strKw = "";
            if(readInfo.keyword !=null && readInfo.keyword.size() > 0){
                strKw = readInfo.keyword.get(0);
            }
            String strFrame = "";
            if(readInfo.frames !=null && readInfo.frames.size() > 0){
                strFrame = readInfo.frames.get(0);
            }
            readInfo.tapeWidthMM = Utils.getTapeBreadthMM(readInfo);
            // The bitmap path is only set for a positive tape width; otherwise the value from the
            // stored entry stays.
            if (readInfo.tapeWidthMM > 0) {
                readInfo.bitmapFilePath = catalogHelper.getBmpFileName(strFrame, Integer.toString(readInfo.tapeWidthMM), strKw);
            }
            readInfo.modeFlg = FileReadInfo.FileReadMode.File_READ;
            return readInfo;
        }
        else {
            // Other layouts keep the parsed renderers together with the date and length read from
            // the plist.
            CatalogFileHelper catalogHelper = new CatalogFileHelper(readInfo.filePath);
            readInfo.templateName = catalogHelper.getTemplateName();
            readInfo.setLayoutKindForInt(layoutK);
            readInfo.availableWidths = catalogHelper.getTapeWidthsInInteger();
            readInfo.rendererList = rendererList;
            readInfo.date = RendererParser.getDate(plist);
            readInfo.lengthMM = RendererParser.getLengthMM(plist);
            readInfo.keyword = getSearchKeyword(readInfo.templateName);
            readInfo.modeFlg = FileReadInfo.FileReadMode.File_READ;
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return readInfo;
    }

    public enum FileReadType{Non, Catalog,  Frame}
    FileReadType mFileReadType = FileReadType.Non;

    /**
     * Looks up the keyword list registered in AltMaps.KEYWORD for the template name; the result
     * may be null when nothing is registered.
     */
    private List<String> getSearchKeyword(String templateName){
        String filePath = null;
        if(templateName != null){
            filePath = templateName;
        }
        List<String> keywordList = AltMaps.KEYWORD.get(filePath);
        return keywordList;
    }

    /**
     * Same lookup as getSearchKeyword, but against AltMaps.FRAME.
     */
    private List<String> getImageFrameName(String templateName){
        String filePath = null;
        if(templateName != null){
            filePath = templateName;
        }
        List<String> frameList = AltMaps.FRAME.get(filePath);
        return frameList;
    }

    /**
     * Opens a path inside the app's assets; a null path or any failure to open gives null instead
     * of an exception.
     */
    public static InputStream getInsideStream(String path, Context context){
        if(path==null){
            return null;
        }

        try {
            AssetManager asset = context.getAssets();
            InputStream in = asset.open(path);
            return in;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public void clarList() {
        mFileList.clear();
    }

    /**
     * Creates entries that carry only the file and bitmap paths; the remaining fields are filled
     * when getItem parses them.
     */
    public void addReadFileList(ArrayList<FileBitmapInfo> imageCatalog) {

        Iterator it = imageCatalog.iterator();

        while(it.hasNext()){
            FileBitmapInfo bitmapInfo = (FileBitmapInfo)it.next();
            FileReadInfo fileReadInfo = new FileReadInfo();
            fileReadInfo.filePath = bitmapInfo.filePath;
            fileReadInfo.bitmapFilePath = bitmapInfo.bitmapFilePath;
            mFileList.add(fileReadInfo);
        }
    }

    /**
     * Appends the other manager's entries as the same objects, so a change made through either
     * manager shows in both.
     */
    public void setFileReadManager(FileReadManager mFileManager2) {
        Iterator it = mFileManager2.mFileList.iterator();

        while(it.hasNext()){
            FileReadInfo fileReadInfo = (FileReadInfo)it.next();
            mFileList.add(fileReadInfo);
        }
    }

    /**
     * Compares only the last path segment, so "a/x.png" matches "b/x.png" in an entry's frameLeft.
     * A null or empty name, or no match, returns 0, which looks the same as a match at the first
     * position.
     */
    public int getFramePosition(String frameResId) {

        int result = 0;

        if(frameResId == null) {
            return 0;
        }

        String fileName = new File(frameResId).getName();

        if(fileName.isEmpty()) {
            return 0;
        }

        for(int pos = 0; pos < mFileList.size(); pos++) {
            frameResId = mFileList.get(pos).frameLeft;
            if(frameResId != null) {
                String listFileName = new File(frameResId).getName();
                if(listFileName.equals(fileName)) {
                    result = pos;
                    break;
                }
            }
        }

        return result;
    }
};
