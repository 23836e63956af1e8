/*
 * Produces the catalog screens' data for the current language: one file manager per category
 * listed in the catalog plist, a JPEG preview for each catalog entry, and a lowercase keyword
 * index mapping each word to the entries that carry it. execute runs the work on a single
 * background thread. doInBackground first tries to restore the managers and keyword index from
 * per-language SharedPreferences. Only when that cache is absent or fails to load does it rebuild
 * everything through catalogImageFileProc and save it. Either way the three results go to the
 * activity's EndCatalogCategory, and onPostExecute is then posted to the main thread.
 */
package com.epson.homecraftlabel.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.epson.homecraftlabel.BaseActivity;
import com.epson.homecraftlabel.common.FileBitmapInfo;
import com.epson.homecraftlabel.common.FileBitmapInfoList;
import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.FileReadManager;
import com.epson.homecraftlabel.common.PlistParser;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.common.status.CatalogFileHelper;
import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * カタログ画像生成
 */
public class Process_CatalogImageFile implements Runnable {

    /** 処理時間計測 */
    long  currentTimeStartMillis;
    /**
     * Set in onPostExecute on the main thread; together with currentTimeStartMillis it brackets
     * the run, but neither value is read in this class.
     */
    long currentTimeEndMillis;

    /** FileReadManagerのリスト */
    ArrayList<FileReadManager> mCatalogReadManager = null;

    /**
     * Aggregate manager that receives each category manager through setFileReadManager;
     * addMapKeyword walks its items to build the keyword index. It is null until clrSearchFile
     * creates it.
     */
    FileReadManager mSearchFileManager = null;
    /**
     * Recreated alongside mSearchFileManager in clrSearchFile.
     */
    FileReadManager mSearchALLManager = null;

    /**
     * Output directory for rendered JPEGs, <filesDir>/<language>/CatalogBitmap;
     * catalogImageFileProc sets it first, and getBitmapFilePath depends on it.
     */
    String mBitmapDirPath;

    /**
     * Category entries parsed from the plist, each a map that must hold an "ID" key; index i here
     * pairs with index i of mCatalogReadManager when preferences are saved and loaded.
     */
    List<HashMap<String, Object>> mCatalogPathList;

    /**
     * Keyword index with one entry per lowercased keyword and its list of file and bitmap paths,
     * built by addMapKeyword or restored from preferences.
     */
    ArrayList<FileBitmapInfoList> listKeyword = null;

    static final String CATALOG_CATEGORY_PLIST = "/CatalogCategory.plist";
    static final String CATALOG_BITMAP_PATH = "/CatalogBitmap";

    /**
     * Bound to the main looper so onPostExecute runs on the UI thread after the background work.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    BaseActivity mActivity;

    Context context = null;

    /**
     * Base names of the preference files; the language code and, for the info files, the category
     * index are appended, e.g. catalog_info_manager_en_0.
     */
    String CATALOG_MAP_KEYWORD_MANAGER = "catalog_mapKeyword_manager";
    String CATALOG_INFO_MANAGER = "catalog_info_manager";
    /**
     * Key under which each preference file holds its JSON array string.
     */
    String KEY_CATALOG_INFO = "KEY_CATALOG_INFO";

    public Process_CatalogImageFile() {
        super();
    }

    /**
     * The constructor to use for real work: nearly every step reads assets, files or preferences
     * through mActivity.
     */
    public Process_CatalogImageFile(BaseActivity rootActivity) {
        super();
        mActivity = rootActivity;
        context = rootActivity.getApplicationContext();
    }

    /**
     * Language selector taken by resetCatalogImageFileProc.
     */
    public enum ImageMakeType {
        ja,
        en,
    }

    @Override
    public void run(){
        onPreExecute();
        // Runs on the executor thread; the result is kept in a field so the posted Runnable can
        // hand it to onPostExecute.
        result = doInBackground();

        handler.post(new Runnable() {
            @Override
            public void run(){
                onPostExecute(result);
            }
        });
    }

    public void execute(){
        onPreExecute();
        // A fresh single-thread executor per call runs this object once; shutdown lets the thread
        // end after that task completes.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(this);
        es.shutdown();
    }

    private JSONObject result;
    /*
     * 前処理
     */
    protected void onPreExecute(){
        // execute calls this on the caller's thread and run calls it again on the worker thread,
        // so the later timestamp is the one kept.
        currentTimeStartMillis =  System.currentTimeMillis();
    }

    /*
     * 本処理
     */
    protected JSONObject doInBackground(String ... params){

        // A cache hit needs both the first category's info preference and the keyword preference
        // to hold non-empty arrays; otherwise the images and index are rebuilt and saved again.
        String lang = Utils.getLanguage();
        if (!isBitmapPreferences(lang)) {
            catalogImageFileProc();
            saveBitmapPreferences(lang);
        }
        else {
            boolean isSuccessLoadBitmapPreferences = loadBitmapPreferences(lang);
            // A partial load leaves mCatalogReadManager half filled; catalogImageFileProc replaces
            // it through clrCatalog before rebuilding.
            if (!isSuccessLoadBitmapPreferences) {
                catalogImageFileProc();
                saveBitmapPreferences(lang);
            }
        }

        // Called directly on the background thread, not through the handler.
        mActivity.EndCatalogCategory(mCatalogReadManager, mCatalogPathList, listKeyword);

        return null;
    }

    /*
     * 事後処理
     */
    protected void onPostExecute(JSONObject result){
        currentTimeEndMillis =  System.currentTimeMillis();
    }
    private void saveBitmapPreferences(String lang) {
        StringBuffer savePrefName = new StringBuffer(CATALOG_INFO_MANAGER);
        savePrefName.append("_").append(lang);
        // Reads manager i for each plist entry, relying on catalogImageFileProc having added
        // exactly one manager per entry in plist order; each manager saves under
        // catalog_info_manager_<lang>_<i>.
        for (int i = 0; i < mCatalogPathList.size(); i++) {
            FileReadManager data = mCatalogReadManager.get(i);
            String keyIndex = String.valueOf(i);
            String prefKey = savePrefName.toString() + "_" + keyIndex;
            data.savePreferences(mActivity, prefKey);
        }

        savePrefName = new StringBuffer(CATALOG_MAP_KEYWORD_MANAGER);
        savePrefName.append("_").append(lang);
        saveMapKeywordPreferences(mActivity, savePrefName.toString());
    }

    private boolean loadBitmapPreferences(String lang) {
        // The plist is read again here to learn how many per-index preference entries to expect.
        mCatalogPathList = getCatalogPathList();
        mCatalogReadManager = new ArrayList<FileReadManager>();
        StringBuffer prefName = new StringBuffer(CATALOG_INFO_MANAGER);
        prefName.append("_").append(lang);
        for (int i = 0; i < mCatalogPathList.size(); i++) {
            String keyIndex = String.valueOf(i);
            String prefKey = prefName.toString() + "_" + keyIndex;
            FileReadManager data = new FileReadManager(FileReadManager.FileReadType.Catalog, mActivity);
            boolean isLoad = data.loadPreferences(prefKey);
            // Any missing index aborts the whole load, so the caller regenerates every image.
            if (!isLoad) {
                return false;
            }

            mCatalogReadManager.add(data);
        }

        prefName = new StringBuffer(CATALOG_MAP_KEYWORD_MANAGER);
        prefName.append("_").append(lang);
        loadMapKeywordPreferences(prefName.toString());

        return true;
    }

    /**
     * Stores listKeyword as a JSON array of {keyword, value} objects, where value is the string
     * form of a JSON array of {filePath, bitmapFilePath}; loadMapKeywordPreferences decodes the
     * same two levels.
     */
    public void saveMapKeywordPreferences(Activity act, String prefName) {
        SharedPreferences settings = act.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        JSONArray arrJson_data = new JSONArray();
        // listKeyword must already be set by addMapKeyword or by a load.
        int size = listKeyword.size();
        for (int i = 0; i < size; i++) {
            try {
                FileBitmapInfoList infoList = listKeyword.get(i);
                ArrayList<FileBitmapInfo> info = infoList.fileBitmapInformation;

                JSONArray arrJson_info = new JSONArray();
                int infoSize = info.size();
                for (int j = 0; j < infoSize; ++j) {
                    FileBitmapInfo data = info.get(j);
                    String filePath = data.filePath;
                    String bitmapFilePath = data.bitmapFilePath;

                    JSONObject permit = new JSONObject();
                    permit.put("filePath", filePath);
                    permit.put("bitmapFilePath", bitmapFilePath);
                    arrJson_info.put(j, permit);
                }

                JSONObject permit = new JSONObject();
                String valueJson = arrJson_info.toString();
                permit.put("keyword", infoList.key);
                permit.put("value", valueJson);
                arrJson_data.put(i, permit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences.Editor editor = settings.edit();
        // The old value is removed and committed before the new string is put and committed in a
        // second write.
        editor.remove(KEY_CATALOG_INFO).commit();
        String jsonData = arrJson_data.toString();
        editor.putString(KEY_CATALOG_INFO, jsonData);
        editor.commit();
    }

    /**
     * Replaces listKeyword and rebuilds it from the stored string; any error returns false and
     * leaves listKeyword with the keywords read before it.
     */
    public boolean loadMapKeywordPreferences(String prefName) {
        listKeyword = new ArrayList<>();
        try {
            SharedPreferences settings = mActivity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            if (settings != null) {
                String data = settings.getString(KEY_CATALOG_INFO, null);
                JSONArray arrJson = new JSONArray(data);
                for (int i = 0; i < arrJson.length(); i++) {
                    JSONObject obj = arrJson.getJSONObject(i);
                    String keyword = obj.getString("keyword");
                    String value = obj.getString("value");
                    // The value field is a nested JSON array stored as a string, so it is parsed a
                    // second time.
                    JSONArray arrJson_value = new JSONArray(value);
                    ArrayList<FileBitmapInfo> arrInfo = new ArrayList<>();
                    int infoSize = arrJson_value.length();
                    for (int j = 0; j < infoSize; ++j) {
                        JSONObject json_info = arrJson_value.getJSONObject(j);
                        // Fields are cast to String, so a value of another type throws and the
                        // whole load returns false.
                        String filePath = (String) json_info.get("filePath");
                        String bitmapfilePath = (String) json_info.get("bitmapFilePath");
                        FileBitmapInfo fileinfo = new FileBitmapInfo();
                        fileinfo.filePath = filePath;
                        fileinfo.bitmapFilePath = bitmapfilePath;
                        arrInfo.add(fileinfo);
                    }
                    FileBitmapInfoList infoList = new FileBitmapInfoList();
                    infoList.fileBitmapInformation = arrInfo;
                    infoList.key = keyword;
                    listKeyword.add(infoList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Only tests that the keyword preference for lang holds a non-empty JSON array; as a side
     * effect it also resets listKeyword to an empty list.
     */
    public boolean isMapKeywordPreferences(String lang) {

        StringBuffer prefName = new StringBuffer(CATALOG_MAP_KEYWORD_MANAGER);
        prefName.append("_").append(lang);

        listKeyword = new ArrayList<>();

        int infoSize = 0;
        String data;
        try {
            SharedPreferences settings = mActivity.getSharedPreferences(prefName.toString(), Context.MODE_PRIVATE);
            if (settings == null) {
                return false;
            }

            data = settings.getString(KEY_CATALOG_INFO, null);
            // A stored value that is absent or not a JSON array makes this throw, and the catch
            // reports false.
            JSONArray arrJson = new JSONArray(data);
            infoSize = arrJson.length();
        } catch (Exception e) {
            return false;
        }

        // An empty array counts as no cache.
        if (infoSize < 1) {
            return false;
        }

        return true;
    }

    /**
     * Checks only index 0 of the per-category info preferences and then defers to the keyword
     * check; a gap at a later index is found only by loadBitmapPreferences.
     */
    private boolean isBitmapPreferences(String lang) {
        StringBuffer prefName = new StringBuffer(CATALOG_INFO_MANAGER);
        prefName.append("_").append(lang).append("_").append(String.valueOf(0));

        String data;
        int infoSize = 0;
        try {
            SharedPreferences settings = mActivity.getSharedPreferences(prefName.toString(), Context.MODE_PRIVATE);
            if (settings == null) {
                return false;
            }

            data = settings.getString(KEY_CATALOG_INFO, null);
            JSONArray arrJson = new JSONArray(data);
            infoSize = arrJson.length();
        } catch (Exception e) {
            return false;
        }

        if (infoSize < 1) {
            return false;
        }
        
        return isMapKeywordPreferences(lang);
    }

    /**
     * Full rebuild. For each plist category it collects the matching asset files, renders each to
     * a JPEG, sorts the manager by its order column and stores it. The keyword index is built from
     * all of them at the end.
     */
    private boolean catalogImageFileProc(){

        // ビットマップ保存先ディレクトリの取得
        mBitmapDirPath = getBitmapFilesPath(mActivity);

        // カタログPlistの読み込みとLabelAttribute(List)の取得
        List<HashMap<String, Object>> list = getCatalogPathList();

        // Stored before the loop so saveBitmapPreferences and resetCatalogImageFileProc iterate
        // the same entries.
        setCatalogPathList(list);

        // カタログ保持Listのクリア
        clrCatalog();

        // 全ファイル保持Listのクリア
        clrSearchFile();

        // Catalogファイルの設定
        for(HashMap<String, Object> mCatalogListItem: list) {
            FileReadManager manager = getCatalog(mCatalogListItem);

            // マネージャーリストに追加
            setFileReadManager(manager);

            // 画像生成をする
            ImageMakeList(manager);

            // 順番のカラムを使ってファイルの並び替え
            manager.sortData();

            // カタログ画面各画面のManagerリストに設定
            addCatalog(manager);
        }

        // Mapに設定していく
        addMapKeyword();

		return true;
    }

    /**
     * Rebuilds only the search manager and the keyword index from mCatalogPathList. It re-scans
     * the assets but renders no images and leaves mCatalogReadManager as it is, so
     * mCatalogPathList must already be set.
     */
    void resetCatalogImageFileProc(ImageMakeType lang){

        // 全ファイル保持Listのクリア
        clrSearchFile();

        for (int idx = 0; idx < mCatalogPathList.size(); idx++) {
            HashMap<String, Object> mCatalogListItem = mCatalogPathList.get(idx);
            FileReadManager manager = getCatalog(mCatalogListItem);

            // マネージャーリストに追加
            setFileReadManager(manager);
        }

        // Mapに設定していく
        addMapKeyword();
    }

    //---------------------------------------------------------------------------
    //  内容   ：  CatalogBitmapが存在するか否かの判定処理
    //  引数   ：  (なし)
    //  戻り値 ：  true:フォルダなしでエラー
    //
    //---------------------------------------------------------------------------
    private boolean isBitmapFilesDir() {
        String lang = Utils.getLanguage() ;
        // Same layout as getBitmapFilesPathWithLocale, but this check never creates the directory.
        String path = mActivity.getFilesDir().toString() + "/" + lang + CATALOG_BITMAP_PATH;
        File dir = new File(path);

        if(!dir.exists() || !dir.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * The English directory, <filesDir>/en/CatalogBitmap, serves as the default.
     */
    public static String getDefaultBitmapFilesPath(Context context) {
        return getBitmapFilesPathWithLocale(context, "en");
    }

    public static String getBitmapFilesPath(Context context) {
        String localCode = Utils.getLanguage();
        return getBitmapFilesPathWithLocale(context, localCode);
    }

    public static String getBitmapFilesPathWithLocale(Context context, String localCode) {
        // A null language falls back to en.
        if (null == localCode) {
            localCode = "en";
        }
        String path = context.getFilesDir().toString() + "/" + localCode + CATALOG_BITMAP_PATH;
        File dir = new File(path);

        // Creates the directory and any missing parents on first use so the returned path can be
        // written to.
        if(!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    //---------------------------------------------------------------------------
    //  内容   ：  plistファイルを読み込む
    //  引数   ：  (なし)
    //  戻り値 ：  List<HashMap<String, Object> list	必要項目を読み込んだ結果
    //
    //---------------------------------------------------------------------------
    private List<HashMap<String, Object>> getCatalogPathList() {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try
        {
            // The asset path is the catalog directory plus /CatalogCategory.plist; the parsed root
            // is cast to a list of maps, one per category.
            InputStream inputStream = mActivity.getResources().getAssets().open(CatalogFileHelper.getRelativeDirectoryPath() + CATALOG_CATEGORY_PLIST);

            list = (List<HashMap<String, Object>>)PlistParser.parse(inputStream,true);

        } catch (IOException ecp) {
            // On an I/O error the empty list is returned, so no categories and no images are
            // produced.
            ecp.printStackTrace();
        }

        return list;
    }

    //---------------------------------------------------------------------------
    //  内容   ：  受け取ったFileReadManagerに格納されているカタログの画像をCatalogBitmap下に生成
    //  引数   ：  FileReadManager mCatalogReadManager   画像生成を行うFileReadManager
    //  戻り値 ：  (なし)
    //
    //---------------------------------------------------------------------------
    private void ImageMakeList(FileReadManager mCatalogReadManager) {

        // Each entry is drawn and saved on its own; a NullPointerException in one entry only skips
        // that entry.
        for (int i = 0; i < mCatalogReadManager.getFileCount(); i++) {
            try {
                FileReadInfo clsInfo = mCatalogReadManager.getFile(i);

                if (clsInfo != null) {
                    Renderer mRenderer = null;

                    if (clsInfo.rendererList != null) {
                        // The first renderer is treated as the label's root; a zero breadth is
                        // replaced by its minimum breadth before prepare lays it out.
                        TapeRenderer rootElement = clsInfo.rendererList.get(0);
                        if(rootElement.getAreaBreadth() == 0.0f) {
                            rootElement.setAreaBreadthMM(rootElement.getMinimumBreadthMM());
                        }
                        rootElement.prepare();
                        // The border-margin renderer supplies both the bitmap size and the
                        // drawing; when rendererList is null it stays null, and the resulting
                        // NullPointerException is caught below.
                        mRenderer = rootElement.getBorderMarginRenderer();
                    }

                    // ビットマップ保存先パスの取得
                    String fileName = getBitmapFilePath(clsInfo.filePath);

                    // ●ビットマップ作成
                    int bitmapWidth = (int) mRenderer.getAreaLength();
                    // Area length becomes the width and breadth the height, truncated to whole
                    // pixels, e.g. 120.7 by 40.2 gives a 120 by 40 bitmap.
                    int bitmapHeight = (int) mRenderer.getAreaBreadth();
                    Bitmap image = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                            Bitmap.Config.ARGB_8888);


                    // Canvasの生成
                    Canvas canvas = new Canvas(image);
                    // Painted white first because JPEG has no alpha channel to keep transparent
                    // areas.
                    canvas.drawColor(Color.WHITE);

                    Matrix matrix = new Matrix();
                    RectF bounds = new RectF(0, 0, bitmapWidth, bitmapHeight);

                    // An identity matrix and bounds covering the whole bitmap draw the label at
                    // its own size.
                    mRenderer.render(canvas, matrix, bounds);
                    fileSaveBitmap(fileName, image);
					// Passes the JPEG path and the entry's keywords back to the manager for entry
					// i, where addMapKeyword later pairs them.
					mCatalogReadManager.setBitmapParam(i, fileName, clsInfo.keyword);
                }
            }
            catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        if (mCatalogReadManager != null) {
            // Called once, after every entry has been drawn.
            mCatalogReadManager.clrRenderer();
        }

    }

    //---------------------------------------------------------------------------
    //  内容   ：  CatalogBitmap下にあるべきビットマップ保存先のAbsolutePathを取得する
    //  引数   ：  filePath  ビットマップの元になるjsonファイルパス(例 "Catalog/食・健康・ボディ/A00_10_AAF_ABC.json")
    //  戻り値 ：  ビットマップ保存先パス
    //
    //---------------------------------------------------------------------------
    private String getBitmapFilePath(String filePath) {

        // Folders in filePath are dropped and only the final name component is used.
        File file = new File(filePath);

        String fileName = file.getName();
        String[] strSplit = fileName.split(".", 0);

        if (strSplit.length >= 1) {
            fileName = strSplit[0];
        }

        // 書き込みファイル名を設定
        StringBuffer strBuf = new StringBuffer(mBitmapDirPath);
        // Every image goes directly into mBitmapDirPath, so source names must be unique across the
        // catalog to get distinct images.
        strBuf.append("/").append(fileName).append(".jpg");

        return strBuf.toString();
    }

    private boolean fileSaveBitmap(String fileName, Bitmap bitmap) {
        try {
            // Bitmapの書き込み先を取得
            FileOutputStream out = new FileOutputStream(new File(fileName));

            // 画像を書き込み
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    //---------------------------------------------------------------------------
    //  内容   ：  Plistから受け取ったカタログのPathを文字列から抜き出してカタログをArrayListに格納してFileReadManagerListを渡す
    //  引数   ：  HashMap<String, Object>   Plistから受け取った一つのカタログのカテゴリーPathが含まれているHashmap
    //  戻り値 ：  FileReadManager  カタログ情報を追加したマネージャー
    //
    //---------------------------------------------------------------------------
    private FileReadManager getCatalog(HashMap<String, Object> mCatalogListItem) {
        // Builds a fresh manager per category and fills it with every asset file whose name lists
        // this category's ID.
        FileReadManager manager = new FileReadManager(mActivity);
        addCatalogManager(mCatalogListItem, manager);
        return manager;
    }

    //---------------------------------------------------------------------------
    //  内容   ：  カタログファイル名からカタログ情報を取得しFileReadManagerに追加
    //  引数   ：  HashMap<String, Object>   Plistから受け取った一つのカタログのカテゴリーPathが含まれているHashmap
    //			   FileReadManager manager   追加先のマネージャー
    //  戻り値 ：  (なし)
    //
    //---------------------------------------------------------------------------
    private void addCatalogManager(HashMap<String, Object> mCatalogListItem, FileReadManager manager) {

        // Each plist entry must carry an "ID"; it is matched against the category field of every
        // asset file name.
        String	mListID = mCatalogListItem.get("ID").toString();

        try {
            String activityPath = CatalogFileHelper.getRelativeDirectoryPath();
            String fileName = null;
            // All file names in the catalog asset directory are scanned once per category.
            String[] fileList = mActivity.getAssets().list(activityPath);

            for (int i = 0; i < fileList.length; i++) {

                fileName = fileList[i];
                // Built from the original asset name with its extension, so the stored filePath
                // keeps the extension.
                File file = new File(fileName);

                fileName = removeFileExtension(fileName);
                if(fileName == null)
                    continue;

                String[] strSplit = fileName.split("_");

                // Names need at least four underscore-separated parts; part 2 lists categories and
                // part 3 lists order values, e.g. X_Y_3-7_2-5.json.
                if(strSplit == null || strSplit.length <= 3)
                    continue;

                FileReadInfo mSubList = createCatalogArrayList(file,mListID,strSplit[2],strSplit[3],activityPath);

                if(mSubList == null)
                    continue;

                manager.addReadFileList(mSubList);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*****************************************************************************
     * 概要     拡張子削除
     * 引数     fileName	ファイル名
     * 戻り値     拡張子を削除したファイル名
     *******************************************************************************/
    public static String removeFileExtension(String fileName) {

        // 拡張子を除くファイル名を作成
        String retStr = fileName;

        // The last dot counts, e.g. a.b.json becomes a.b; a name with no dot, or whose last dot is
        // at index 0 such as .plist, is returned unchanged.
        int extentionIndex = fileName.lastIndexOf(".");

        if (extentionIndex != -1 && extentionIndex != 0) {
            retStr = fileName.substring(0, extentionIndex);
        }

        return retStr;
    }

    //---------------------------------------------------------------------------
    //  内容   ：  カタログファイル名からカタログに表示用のTextと順番のカラム情報を取得する
    //  引数   ：  File                      ファイル情報
    //			   String            KeyID       各カタログ共通のID
    //			   String            Category    ファイル名から取得したカテゴリー
    //			   String			 OrderKey	ファイル名から取得したオーダーキー
    //			   String            activityPath カタログのディレクトリパス
    //  戻り値 ：  FileReadInfo  カテゴリーが有効な場合の情報、無効の場合はnull
    //
    //---------------------------------------------------------------------------
    private FileReadInfo createCatalogArrayList (File file ,String KeyID,String Category,String OrderKey,String activityPath) {

        String strCategory[];

        // UserCategoryからSpilitしてカテゴリがリストに含まれているか判別する
        strCategory = Category.split("-");
        // Category and order lists are parallel: the order value at the index of the matching ID
        // is used, so the order field needs at least as many entries and they must be integers.
        String strOdrder[] = OrderKey.split("-");

        if(strCategory.length <= 0)
            return null;

        // ユーザカテゴリーが有効かをチェック
        int nCheckValidity = getCategoryPosition(KeyID, strCategory);

        if(nCheckValidity >= 0) {
            // カテゴリーが有効の場合
            FileReadInfo mSubList = new FileReadInfo();
            // With ID 7 and name X_Y_3-7_2-5.json the categories are [3, 7] and the orders [2, 5];
            // 7 sits at index 1, so order becomes 5 and filePath is the catalog directory plus
            // /X_Y_3-7_2-5.json.
            mSubList.order = Integer.valueOf(strOdrder[nCheckValidity]);
            mSubList.filePath = activityPath + "/" + file.getPath();
            return mSubList;
        }
        return null;
    }

    //---------------------------------------------------------------------------
    //  内容   ：   指定カテゴリーがUserCatelogの中に適正かを判定する
    //  引数   ：  String 				seachID		検索文字列
    //  		   String[] 			spritList	IDのリスト
    //  戻り値 ：  Valid	有効な場合OrderKeyのposition、無効の場合は-1
    //
    //---------------------------------------------------------------------------
    private int getCategoryPosition(String seachID, String spritList[]) {

        // Returns the first matching index, so an ID repeated in one name uses its earliest order
        // value; -1 means the file is not in this category.
        int res = -1;

        for (int i = 0; i < spritList.length; i++) {
            String sListValue = spritList[i];
            if(sListValue != null) {
                if (seachID.equals(sListValue)) {
                    return i;
                }
            }
        }
        return res;
    }

	//---------------------------------------------------------------------------
	//	内容	：	カタログリストのクリア
	//	引数	：	なし
	//	戻り値	：	なし
	//
	//---------------------------------------------------------------------------
	public void clrCatalog() {
		// The list is replaced, not emptied, so any list already handed out keeps its contents.
		mCatalogReadManager = new ArrayList<FileReadManager>();
	}

	//---------------------------------------------------------------------------
	//	内容	：	FileReadManagerの設定
	//	引数	：	FileReadManager fileManager		ファイル情報
	//	戻り値	：	なし
	//
	//---------------------------------------------------------------------------
	public void addCatalog(FileReadManager fileManager) {
		mCatalogReadManager.add(fileManager);
	}

    public void setCatalogPathList(List<HashMap<String, Object>> catalogPathList) {
        mCatalogPathList = catalogPathList;
	}

	//---------------------------------------------------------------------------
	//	内容		： 	カタログ用の全てのファイルリストの設定
	//	引数		：	なし
	//	戻り値	：	なし
	//
	//---------------------------------------------------------------------------
	public void clrSearchFile() {
        // Both search managers are replaced, discarding entries gathered by an earlier build.
        mSearchALLManager = new FileReadManager(mActivity);
        mSearchFileManager = new FileReadManager(mActivity);
	}

	//---------------------------------------------------------------------------
	//	内容		： 	カタログ管理ファイルリストのセット
	//	引数		：	FileReadManager fileManager		セットするファイルリスト
	//	戻り値	：	なし
	//
	//---------------------------------------------------------------------------
	public void setFileReadManager(FileReadManager fileManager) {

        // mSearchFileManager stays null until clrSearchFile has run.
        mSearchFileManager.setFileReadManager(fileManager);
	}

    //---------------------------------------------------------------------------
    //	内容		：	Mapにデータを設定
    //	引数		：  -
    //	戻り値	：  -
    //
    //---------------------------------------------------------------------------
    public void addMapKeyword() {
        HashMap<String, ArrayList<FileBitmapInfo>> hashMapKeyword = new HashMap<>();

        String strKeyword = null;
        // Walks every item gathered in mSearchFileManager, skipping null items and items without
        // keywords.
        int iFileCount = mSearchFileManager.getFileCount();
        for (int index = 0; index < iFileCount; ++index) {
            FileReadInfo item = mSearchFileManager.getItem(index);
            if (null == item) {
                continue;
            }
            List<String> itemKeywords = item.keyword;

            if (null != itemKeywords) {
                for (String keyword : itemKeywords){
                    // Keywords are lowercased before use, so Apple and apple share one entry.
                    strKeyword = new String(keyword).toLowerCase();
                    Object keyDataObj = hashMapKeyword.get(strKeyword);

                    if(keyDataObj != null) { // 対象ワードが存在済み
                        ArrayList<FileBitmapInfo> data = (ArrayList<FileBitmapInfo>) keyDataObj;

                        boolean flag = false;
                        // The linear scan keeps each file path at most once per keyword, even when
                        // a keyword repeats on one item or the item appears more than once.
                        for (FileBitmapInfo tempInfo : data) {
                            String filePath = tempInfo.filePath;
                            if (item.filePath.equals(filePath)) {
                                flag = true;
                                break;
                            }
                        }

                        if (!flag) {
                            FileBitmapInfo info = new FileBitmapInfo();
                            info.filePath = item.filePath;
                            info.bitmapFilePath = item.bitmapFilePath;
                            data.add(info);
                            hashMapKeyword.put(strKeyword, data);
                        }
                    }
                    else { // いない
                        ArrayList<FileBitmapInfo> arrInfo = new ArrayList<>();
                        FileBitmapInfo info = new FileBitmapInfo();
                        info.filePath = item.filePath;
                        info.bitmapFilePath = item.bitmapFilePath;
                        arrInfo.add(info);
                        hashMapKeyword.put(strKeyword, arrInfo);
                    }
                }
            }
        }

        // Entries follow HashMap iteration order and are not sorted here; sortData orders them by
        // keyword.
        listKeyword = new ArrayList<>();
        Set keySet = hashMapKeyword.keySet();
        Iterator keys = keySet.iterator();
        while(keys.hasNext()){
            Object key = keys.next();
            ArrayList<FileBitmapInfo> data = hashMapKeyword.get(key);
            FileBitmapInfoList info = new FileBitmapInfoList();
            info.key = (String)key;
            info.fileBitmapInformation = data;
            listKeyword.add(info);
        }
    }

    //---------------------------------------------------------------------------
    //	内容		：	キーワードリストをソート
    //	引数		：	HashMap<String, ArrayList<FileBitmapInfo>> mapKeyword
    //	戻り値	：	なし
    //
    //---------------------------------------------------------------------------
    public void sortData(HashMap<String, ArrayList<FileBitmapInfo>> mapKeyword) {

        // Sorts listKeyword in place by String.compareTo on the keys, which addMapKeyword stores
        // in lowercase.
        Collections.sort(listKeyword, new Comparator<FileBitmapInfoList>() {
            @Override public int compare(final FileBitmapInfoList data1, FileBitmapInfoList data2) {
                return data1.key.compareTo(data2.key);
            }
        });
    }

}
