/*
 * Provides the shared base for the app's screens: it tracks the current activity in a static field
 * and keeps one static locale-change receiver that restarts the application. On create it
 * initializes fonts and default preferences, and it offers navigation helpers that start a stored
 * back or next activity class. It reads the current category and catalog names from
 * BaseApplication state. It also starts catalog image processing, whose results arrive through
 * EndCatalogCategory and are polled with isEndCatalogCategory. Subclasses override the empty hook
 * methods and getHeaderTitle to supply per-screen behavior.
 */
package com.epson.homecraftlabel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.epson.homecraftlabel.catalog.CatalogInfo;
import com.epson.homecraftlabel.catalog.Process_CatalogImageFile;
import com.epson.homecraftlabel.common.FileBitmapInfoList;
import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.FileReadManager;
import com.epson.homecraftlabel.common.status.CatalogFileHelper;
import com.epson.homecraftlabel.font.FontManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds the most recently created or resumed activity; cleared when that activity is destroyed.
     */
    private static BaseActivity instance;

    /**
     * Targets for moveToBackActivity and moveToNextActivity. They stay null until a subclass calls
     * setBackActivity or setNextActivity, and while null the matching navigation does nothing.
     */
    private Class backActivityClass;
    private Class nextActivityClass;


    /**
     * Set by CatalogImageFileProcess. The flag below stays false from that call until
     * EndCatalogCategory stores results.
     */
    Process_CatalogImageFile mCatalogImageFileTask = null;
    boolean mEndCatalogCategoryTaskFlg = false;

    private ArrayList<FileReadManager> mCatalogReadManager = null;
    private List<HashMap<String, Object>> mCatalogPathList;
    private ArrayList<FileBitmapInfoList> listKeyword = null;

    /**
     * On a locale change, asks BaseApplication to restart and finishes the activity passed as
     * context; the cast requires that context to be an Activity.
     */
    public static class MyBroadcastRecceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseApplication.getInstance().restart();

            Activity act = (Activity) context;
            act.finish();
        }
    }
    /**
     * These are static, so one filter and one receiver object are shared by every BaseActivity
     * subclass and created lazily by whichever activity is created first.
     */
    protected static IntentFilter sIntentFilter;
    protected static MyBroadcastRecceiver sBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        }
        if (sBroadcastReceiver == null) {
            sBroadcastReceiver = new MyBroadcastRecceiver();
        }
        // The receiver is registered here and in onPause, and unregistered in onResume and
        // onDestroy, so it listens only while this activity exists but is not in the foreground.
        // Registration errors are logged rather than thrown.
        if (sBroadcastReceiver != null && sIntentFilter != null) {
            try {
                this.registerReceiver(sBroadcastReceiver, sIntentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Initialization the fonts
        initFonts();

    }

    /**
     * Returns null once the current activity has been destroyed and before any other activity is
     * created or resumed.
     */
    public static synchronized BaseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        if (sBroadcastReceiver != null) {
            this.unregisterReceiver(sBroadcastReceiver);
        }
    }

    @Override
    protected void onPause() {

        // Records this screen's class in BaseApplication before it leaves the foreground.
        BaseApplication.getInstance().setPreviousActivity(this.getClass());

        if (sBroadcastReceiver != null && sIntentFilter != null) {
            try {
                this.registerReceiver(sBroadcastReceiver, sIntentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        if (sBroadcastReceiver != null) {
            this.unregisterReceiver(sBroadcastReceiver);
        }
        // Clears the static only if no other activity has taken it over since, so a later screen's
        // reference survives an earlier screen's destruction.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public String getHeaderTitle() {
        // The default title is Class.toString, which is "class " followed by the fully qualified
        // class name.
        return getClass().toString();
    }

    public Class getBackActivityClass() {
        return backActivityClass;
    }

    protected <T extends BaseActivity> void setBackActivity(Class<T> activity) {
        backActivityClass = activity;
    }

    protected <T extends BaseActivity> void setNextActivity(Class<T> activity) {
        nextActivityClass = activity;
    }

    /**
     * Starts a new activity of the stored class without finishing this one, and returns silently
     * when none is set.
     */
    public void moveToBackActivity() {
        if(backActivityClass == null) {
            return;
        }

        Intent intent = new Intent(this, backActivityClass);
        startActivity(intent);
    }

    protected void moveToNextActivity() {
        if(nextActivityClass == null) {
            return;
        }
        Intent intent = new Intent(this, nextActivityClass);
        startActivity(intent);
    }

    /**
     * Always goes to TopCategoryActivity, whatever back and next targets are stored.
     */
    protected void moveToTopActivity() {
        Intent intent = new Intent(this, TopCategoryActivity.class);
        startActivity(intent);
    }

    protected <T extends BaseActivity> void move(Class<T> activity) {
        if(activity == null) {
            return;
        }
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    /**
     * Empty defaults; subclasses override these hooks and hasNextButton to react to their own
     * controls.
     */
    protected void doCancelAction() {
    }

    protected void doDoneAction() {
    }

    protected boolean hasNextButton() {
        return false;
    }

    /**
     * In recommendation mode the upper category is used. Otherwise the top category is used,
     * replaced by the sub-category when one exists.
     */
    protected String getCurrentCategoryName() {
        String currentCategoryName;
        if(BaseApplication.getInstance().isRecommendationCategory()) {
            currentCategoryName = BaseApplication.getInstance().getCurrentUpperCategory();
        } else {
            currentCategoryName = BaseApplication.getInstance().getCurrentTopCategory();
            if(BaseApplication.getInstance().hasSubCategory()) {
                currentCategoryName = BaseApplication.getInstance().getCurrentSubCategory();
            }
        }
        return currentCategoryName;
    }

    /**
     * Returns an empty string if there is no catalog info, no current file, no file path or no
     * template name.
     */
    protected String getCurrentCatalogName() {
        String currentCatalogName = "";
        CatalogInfo catalogInfo = BaseApplication.getInstance().getCatalogInfo();
        if(catalogInfo != null) {
            FileReadInfo readInfo = catalogInfo.getCurrentFileReadInfo();
            if(readInfo != null && readInfo.filePath != null) {
                CatalogFileHelper catalogFileHelper = new CatalogFileHelper(readInfo.filePath);
                String name = catalogFileHelper.getTemplateName();
                if(name != null) {
                    currentCatalogName = name;
                }
            }
        }
        return currentCatalogName;
    }

    protected void onRadioCheckedChanged(int id) {
    }

    protected void onPrintHistorySetSelect() {
    }

    protected void onPrintHistoryEdit() {
    }

    protected void onPrintHistoryDelete() {
    }

    /**
     * Resets the completion flag before starting a new Process_CatalogImageFile, so
     * isEndCatalogCategory reports false for the new run until EndCatalogCategory is next called.
     */
    protected void CatalogImageFileProcess() {

        mEndCatalogCategoryTaskFlg = false;

        mCatalogImageFileTask = new Process_CatalogImageFile();

        mCatalogImageFileTask.execute();
    }


    /**
     * Stores the catalog managers, the path list and the keyword bitmap lists, and sets the
     * completion flag only after all three are assigned.
     */
    public void EndCatalogCategory(ArrayList<FileReadManager> catalogReadManager,  List<HashMap<String, Object>> listPath,ArrayList<FileBitmapInfoList> list ) {
        mCatalogReadManager = catalogReadManager;
        mCatalogPathList = listPath;
        listKeyword = list;

        mEndCatalogCategoryTaskFlg= true;
    }

    public boolean isEndCatalogCategory() {
        return mEndCatalogCategoryTaskFlg;
    }

    /**
     * Follows the AsyncTask pattern: run calls onPreExecute and doInBackground on the worker
     * thread, then posts onPostExecute to the main looper through handler. The hook stubs do
     * nothing, and doInBackground only starts CatalogImageFileProcess and returns null.
     */
    private class InitCatalogAsyncRunnable implements Runnable  {
        Handler handler = new Handler(Looper.getMainLooper());
        void onPreExecute() {};
        Map<String, Integer> doInBackground() {
            CatalogImageFileProcess();
            return null; };
        void onPostExecute(Map<String, Integer> result) {};

        private Map<String, Integer> result;

        public InitCatalogAsyncRunnable() {
        }

        @Override
        public void run() {
            onPreExecute();

            result = doInBackground();

            handler.post(new Runnable() {
                public void run() {
                    onPostExecute(result);
                }
            });
        }

        /**
         * Calls onPreExecute on the caller's thread, then submits this runnable to a new
         * single-thread executor, where run calls onPreExecute again.
         */
        public void execute() {
            onPreExecute();
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(this);
        }
    }
    private void initCatalogs()  {
        new InitCatalogAsyncRunnable().execute();
    }

    /**
     * Initialization the fonts
     */
    protected void initFonts() {
        // Initialization the fonts
        new FontManager(getApplication());
        // The returned SharedPreferences object is discarded here.
        PreferenceManager.getDefaultSharedPreferences(getApplication());
    }

    /**
     * Copies the current configuration before setLocale so the context's own configuration is left
     * unchanged, then builds resources for desiredLocale from a configuration context.
     */
    Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }
}
