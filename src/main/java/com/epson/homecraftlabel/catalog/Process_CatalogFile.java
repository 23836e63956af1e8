/*
 * Reads catalog property lists from assets on a worker thread and builds one FileReadManager per
 * category, or per subcategory where one exists. It saves each manager to preferences and
 * publishes the result as a CatalogInfo on the application object. It then returns to the main
 * thread to set up top categories and decide about the splash screen. execute() calls onPreExecute
 * on the calling thread and hands this Runnable to a single-thread executor. run() then calls
 * onPreExecute again, runs doInBackground, and posts onPostExecute to the main looper. The loader
 * methods fill the m-prefixed fields that the later steps read, so the steps must run in this
 * order.
 */
package com.epson.homecraftlabel.catalog;

import android.os.Handler;
import android.os.Looper;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.FileReadManager;
import com.epson.homecraftlabel.common.PlistParser;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.common.status.CatalogFileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Process_CatalogFile implements Runnable {
    private JSONObject result;
    long currentTimeStartMillis;        // for debug
    long currentTimeEndMillis;        // for debug

    /** Image make language types. */
    public enum ImageMakeType {
        en,
        ko,
        th,
        zh_TW,
        zh_CN,
    }

    /** Catalog info. */
    ArrayList<FileReadManager> mCatalogReadManager = null;
    /** Catalog path  info. */
    List<HashMap<String, Object>> mCatalogPathList;
    /** Catalog order  info. */
    HashMap<String, Object> mCatalogOrderList;
    /** Recommendation  info. */
    HashMap<String, Object> mRecommendationInfo;
    /** Catalog managers by category. */
    Map<String, FileReadManager> mCatalogMap = new HashMap<>();

    /** Path Key. */
    static final String CATALOG_CATEGORY_PLIST = "/CatalogCategory.plist";
    /** Path Key. */
    static final String CATALOG_LIST_PLIST = "/CatalogList.plist";
    /** Path Key. */
    static final String RECOMMENDATION_PLIST = "/Recommendation.plist";

    /**
     * Bound to the main looper, so whatever run() posts executes on the UI thread whichever thread
     * ran the task.
     */
    Handler handler = new Handler(Looper.getMainLooper());   // onPostExecuteを実行するため

    /**
     * doInBackgroundを実行して、onPreExecute(), onPostExecute()を呼び出す
     */
    @Override
    public void run() {
        onPreExecute();

        // バックグラウンドで実行する処理
        result = doInBackground();

        // The posted Runnable reads the result field, which is assigned before the post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //mainスレッドで実行する処理
                onPostExecute(result);
            }
        });

    }

    /**
     * First execute.
     */
    public void execute() {
        // mainスレッドで最初に実行する処理
        onPreExecute();
        // A fresh single-thread executor per call; shutdown still lets the submitted task finish
        // and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(this);
        executor.shutdown();
    }

    /**
     * Prefix of the preference keys, which take the form prefix_language_index, e.g.
     * catalog_info_manager_en_2.
     */
    String CATALOG_INFO_MANAGER = "catalog_info_manager";
    String KEY_CATALOG_INFO = "KEY_CATALOG_INFO";

    protected void onPreExecute() {
        currentTimeStartMillis = System.currentTimeMillis();
    }

    /**
     * catalogFileProc must run before savePreferences, because it fills mCatalogReadManager and
     * mCatalogPathList. This method always returns null, so onPostExecute always receives null.
     */
    protected JSONObject doInBackground(String... args) {
        String strLang = Utils.getLanguage();

        catalogFileProc();
        savePreferences(strLang);

        CatalogInfo catalogInfo = new CatalogInfo();
        catalogInfo.setCatalogInfo(
                mCatalogReadManager,
                mCatalogPathList,
                mCatalogMap,
                mRecommendationInfo);

        // From here the rest of the application sees the newly built managers, path list, category
        // map and recommendation data.
        BaseApplication.getInstance().setCatalogInfo(catalogInfo);

        return null;
    }

    protected void onPostExecute(JSONObject result) {
        currentTimeEndMillis = System.currentTimeMillis();

        // Runs on the main thread, after doInBackground has stored the CatalogInfo.
        BaseApplication.getInstance().initTopCategories();
        // スプラッシュ画面が有効化・無効化判定処理
        BaseApplication.getInstance().judgeAboutSplash(1);
    }

    /**
     * Loads the category list, the order list and the recommendation data, then resets the manager
     * list before refilling it. Managers are appended in traversal order, with subcategories
     * expanded in place of their parent. Always returns true.
     */
    private boolean catalogFileProc() {
        mCatalogPathList = loadCatalogPathList();
        setCatalogPathList(mCatalogPathList);

        mCatalogOrderList = loadCatalogOrderList();
        mRecommendationInfo = loadRecommendationInfo();
        clrCatalog();

        // カタログのカテゴリに紐づくカタログファイルのフォルダ内ファイル一覧を左から順番に読み込む
        for (HashMap<String, Object> category : mCatalogPathList) {
            // サブカテゴリがある場合
            if (category.get("SubCategory") != null) {
                // The SubCategory value is cast to a list of maps; each entry gets its own manager
                // in place of one for the parent.
                for (HashMap<String, Object> subCategory : (List<HashMap<String, Object>>)category.get("SubCategory")) {
                    FileReadManager catalogCategory = getCatalog(subCategory);
                    catalogCategory.sortData();
                    addCatalog(catalogCategory);
                    // Keyed by the "Category" value. A repeated key replaces the earlier map
                    // entry, while the list keeps both managers.
                    mCatalogMap.put((String) subCategory.get("Category"), catalogCategory);
                }
            } else {
                FileReadManager catalogCategory = getCatalog(category);
                catalogCategory.sortData();
                addCatalog(catalogCategory);
                mCatalogMap.put((String) category.get("Category"), catalogCategory);
            }
        }
        return true;
    }

    /**
     * The loop count is the number of top-level categories, while index i addresses the i-th
     * manager in traversal order. With lang "en" and i 0 the key is catalog_info_manager_en_0.
     */
    private void savePreferences(String strLang) {
        StringBuffer strKeyPref = new StringBuffer(CATALOG_INFO_MANAGER);
        strKeyPref.append("_").append(strLang);
        for (int cntCatalog = 0; cntCatalog < mCatalogPathList.size(); cntCatalog++) {
            FileReadManager fileReadManager = mCatalogReadManager.get(cntCatalog);

            String keyPref = strKeyPref.toString() + "_" + String.valueOf(cntCatalog);
            fileReadManager.savePreferences(BaseApplication.getInstance(), keyPref);
        }
    }

    /**
     * Builds the same keys and performs the same saves as savePreferences.
     */
    private void saveBitmapPreferences(String strLang) {
        StringBuffer strKey = new StringBuffer(CATALOG_INFO_MANAGER);

        strKey.append("_").append(strLang);
        for (int cntCatalog = 0; cntCatalog < mCatalogPathList.size(); cntCatalog++) {
            FileReadManager myData = mCatalogReadManager.get(cntCatalog);

            String keyPref = strKey.toString() + "_" + String.valueOf(cntCatalog);
            myData.savePreferences(BaseApplication.getInstance(), keyPref);
        }
    }

    /**
     * Rebuilds the manager list from preferences, using the same key scheme as savePreferences. It
     * returns false at the first key that fails to load, leaving the managers loaded so far in the
     * list.
     */
    private boolean loadBitmapPreferences(String strLang) {
        mCatalogPathList = loadCatalogPathList();
        mCatalogReadManager = new ArrayList<FileReadManager>();

        StringBuffer strKeyPref = new StringBuffer(CATALOG_INFO_MANAGER);
        strKeyPref.append("_").append(strLang);
        for (int cntCatalog = 0; cntCatalog < mCatalogPathList.size(); cntCatalog++) {
            String keyPref = strKeyPref.toString() + "_" + String.valueOf(cntCatalog);

            FileReadManager fileReadManager = new FileReadManager(FileReadManager.FileReadType.Catalog, BaseApplication.getInstance());
            boolean ret = fileReadManager.loadPreferences(keyPref );
            if (ret) {
                mCatalogReadManager.add(fileReadManager);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Load Catalog Path list.
     */
    private List<HashMap<String, Object>> loadCatalogPathList() {
        // If the asset cannot be opened, the empty list is returned, and the later loops then do
        // nothing.
        List<HashMap<String, Object>> catalogList = new ArrayList<>();

        try {
            catalogList = (List<HashMap<String, Object>>) PlistParser.parse(
                    BaseApplication.getInstance().getResources().getAssets().open(CatalogFileHelper.getRelativeDirectoryPath() + CATALOG_CATEGORY_PLIST), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return catalogList;
    }

    /**
     * Load Catalog Order list.
     */
    private HashMap<String, Object> loadCatalogOrderList() {
        // Falls back to an empty map on I/O failure. addCatalogManager then finds no order list
        // and uses order 0 for every file.
        HashMap<String, Object> catalogOrderList = new HashMap<>();

        try {
            catalogOrderList = (HashMap<String, Object>) PlistParser.parse(
                    BaseApplication.getInstance().getResources().getAssets().open(CatalogFileHelper.getRelativeDirectoryPath() + CATALOG_LIST_PLIST), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return catalogOrderList;
    }

    /**
     * Load Recommendation Info.
     */
    private HashMap<String, Object> loadRecommendationInfo() {
        // Falls back to an empty map when the asset cannot be read.
        HashMap<String, Object> recommendationInfo = new HashMap<>();

        try {
            recommendationInfo = (HashMap<String, Object>) PlistParser.parse(
                    BaseApplication.getInstance().getResources().getAssets().open(CatalogFileHelper.getRelativeDirectoryPath() + RECOMMENDATION_PLIST), true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return recommendationInfo;
    }

    /**
     * Load Catalog.
     */
    private FileReadManager getCatalog(HashMap<String, Object> category) {
        // Creates a fresh manager for each category, so files are never shared between categories.
        FileReadManager fileReadManager = new FileReadManager(BaseApplication.getInstance());
        addCatalogManager(category, fileReadManager);
        return fileReadManager;
    }

    /**
     * Add Catalog Info.
     */
    private void addCatalogManager(HashMap<String, Object> category, FileReadManager readManager) {
        // The category's ID, not its Category name, is matched against each file's category.
        String category_id = category.get("ID").toString();

        final String relativePath = CatalogFileHelper.getRelativeDirectoryPath();
        final String defaultPath = CatalogFileHelper.getDefaultRelativeDirectoryPath();

        try {
            // File names are listed from the default directory only. Each one is later resolved to
            // the localized directory when the file also exists there.
            String[] fileArray = BaseApplication.getInstance().getAssets().list(defaultPath);
            for (String list : fileArray) {
                File path = new File(list);

                CatalogFileHelper catalogFileHelper = new CatalogFileHelper(list);
                // File names from which the helper gets no category name are skipped.
                if (catalogFileHelper.getCategoryName() == null)
                    continue;
                // HAN カテゴリは RIB のファイルも含める
                if (catalogFileHelper.getCategoryName().equals(category_id)
                        || ("HAN".equals(category_id) && "RIB".equals(catalogFileHelper.getCategoryName()))) {

                    // Order の取得
                    int orderVal = 0;
                    // The order list is looked up by the category's own ID, so RIB files taken in
                    // under HAN are ordered by HAN's list. Files with no matching entry keep order
                    // 0.
                    List<HashMap<String, Object>> orderList = (List<HashMap<String, Object>>)mCatalogOrderList.get(category_id);
                    if (orderList != null) {
                        for (HashMap<String, Object> orderMap : orderList) {
                            if (catalogFileHelper.getCategoryNameOrder().equals(orderMap.get("ID"))) {
                                // The plist "Order" value is cast to Integer.
                                orderVal = (Integer)orderMap.get("Order");
                                break;
                            }
                        }
                    }

                    FileReadInfo fileReadInfo = new FileReadInfo();
                    fileReadInfo.templateName = catalogFileHelper.getTemplateName();
                    fileReadInfo.order = orderVal;

                    StringBuffer strFilePath;
                    // Example: with relative path L and file a.png, the result is L/a.png if that
                    // asset exists, otherwise D/a.png for default path D.
                    if (Utils.existFileInAssets(relativePath, path.getPath())) {
                        strFilePath = new StringBuffer(relativePath);
                    } else {
                        strFilePath = new StringBuffer(defaultPath);
                    }

                    strFilePath.append("/").append(path.getPath());
                    fileReadInfo.filePath = strFilePath.toString();

                    readManager.addReadFileList(fileReadInfo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the dash-joined tag and order strings and takes the order at the same index as the
     * matching tag. Example: tags "AAA-BBB", orders "3-7" and category "BBB" give index 1 and
     * order 7. The path becomes catalogTemplate/path. Returns null when no tag matches.
     */
    private FileReadInfo createCatalogArrayList(File path, String category, String catalogListArray, String catalogOrderArray, String catalogTemplate)
    {
        String[] catalogAryTag;
        String[] catalogAryOrder;
        int pos = 0;
        int count = 0;

        catalogAryTag = catalogListArray.split("-");
        catalogAryOrder = catalogOrderArray.split("-");
        count = catalogAryTag.length;

        if(count <= 0)
        {
            return null;
        }

        pos = getCategoryPosition(category, catalogAryTag);
        if(pos >= 0)
        {
            String myOrder = catalogAryOrder[pos];

            // Order の取得

            FileReadInfo fileReadInfo = new FileReadInfo();
            fileReadInfo.order = Integer.valueOf(myOrder);


            fileReadInfo.filePath = catalogTemplate + "/" + path.getPath();

            return fileReadInfo;
        }

        return null;
    }

    /**
     * Linear search returning the index of the first tag equal to the given string, or -1; null
     * tags are skipped.
     */
    private int getCategoryPosition(String catalogListArray, String[] catalogAryTag) {
        int count = 0;
        int result = -1;

        count = catalogAryTag.length;
        for(int loop = 0; loop < count; loop++)
        {
            String myTag = catalogAryTag[loop];
            if(myTag != null)
            {
                if (catalogListArray.equals(myTag)) {
                    result = loop;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Strips only the last extension: "a.tar.gz" becomes "a.tar". A name with no dot, or whose
     * only dot is at index 0 such as ".cfg", is returned unchanged.
     */
    public static String removeFileExtension(String existingFileName) {
        int dotIndex = existingFileName.lastIndexOf(".");
        if(dotIndex == -1 || dotIndex == 0) {
            return existingFileName;
        }
        return existingFileName.substring(0, dotIndex);
    }

    public void clrCatalog()
    {
        // Must run before addCatalog, which appends to this list.
        mCatalogReadManager = new ArrayList<FileReadManager>();
    }

    public void addCatalog(FileReadManager fileReadManager)
    {
        mCatalogReadManager.add(fileReadManager);
    }

    public void setCatalogPathList(List<HashMap<String, Object>> list)
    {
        mCatalogPathList = list;
    }
}
