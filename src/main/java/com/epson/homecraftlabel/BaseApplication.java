/*
 * Keeps app-wide state for a label-printing app in one Application object: at launch it starts
 * font loading and catalog processing, prepares a service connection, and later relays
 * PrinterService callbacks for discovery, connection, status, feed and print to at most one UI
 * listener of each kind. Screens reach this state through getInstance() to share the selected
 * category, template, file info, tape text settings and print parameters. Printer operations go
 * through mBinder, which exists only after initServices() has bound the service and
 * onServiceConnected has run; until then the forwarding methods do nothing or return a default.
 * The splash screen is released once judgeAboutSplash has seen both the font and the category task
 * types. getTapeLength estimates a label's length in millimetres from its bitmap, the printer
 * resolution and the margin.
 */
package com.epson.homecraftlabel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.epson.homecraftlabel.catalog.CatalogInfo;
import com.epson.homecraftlabel.catalog.Process_CatalogFile;
import com.epson.homecraftlabel.common.AdditionalFontList;
import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.FileReadManager;
import com.epson.homecraftlabel.common.PrintSettingsManager;
import com.epson.homecraftlabel.common.TapeInfo;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.draw.renderer.RenderUtils;
import com.epson.homecraftlabel.font.FontInfo;
import com.epson.homecraftlabel.font.FontManager;
import com.epson.homecraftlabel.model.DeviceInfo;
import com.epson.homecraftlabel.model.SubCategory;
import com.epson.homecraftlabel.net.EpsonURL;
import com.epson.homecraftlabel.services.PrinterService;
import com.epson.homecraftlabel.tape.AltTapeInfo;
import com.epson.homecraftlabel.util.Constants;
import com.epson.lwprint.sdk.LWPrintForApp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static fields here belong to the process rather than to any activity, so the selections they
 * hold persist across screen changes until they are overwritten.
 */
public class BaseApplication extends Application {

    /**
     * Result codes of getAppPrinterStatusCode; they summarise the device status and are not the
     * printer's own error numbers.
     */
    public static final int PRINTER_STATUS_CONNECTED = 1;
    public static final int PRINTER_STATUS_NOT_CONNECTED = 2;
    public static final int PRINTER_STATUS_CONNECTED_WITH_ERROR = 3;
    
    /**
     * Values returned by getPrintMargin; getTapeLength divides them by INCH_TO_MILLIMETER, so they
     * are treated as millimetres.
     */
    public static final int MARGIN_STANDARD_VALUE = 10;
    public static final int MARGIN_MINIMUM_VALUE = 1;
    /**
     * Shared across the process; getPrintLog casts each value to String, so a key stored with any
     * other type throws ClassCastException when read back.
     */
    private static HashMap<String, Object> sPringLog = new HashMap<>();

    int fake;

    // Activity managements ...
    public static boolean isAlreadyRunning() {
        return sApplicationRunning;
    }
    public static void setAlreadyRunning() {
        sApplicationRunning = true;
    }

    public static void clearAlreadyRunning() {
        sApplicationRunning = false;
    }
    private static boolean sApplicationRunning = false;

    /**
     * Each slot holds a single listener; a setter replaces the previous one, passing null
     * unregisters it, and every notify helper skips a null slot.
     */
    private StatusListener mStatusListener = null;
    private FeedListener mFeedListener = null;
    private PrintListener mPrintListener = null;
    private PrinterSearchedListener mPrinterSearchedListener = null;
    private PrinterConnectFinishedListener mPrinterConnectFinishedListener = null;

    public void setStatusListener(final StatusListener listener) {
        mStatusListener = listener;
    }

    public void setFeedListener(final FeedListener listener) {
        mFeedListener = listener;
    }

    public void setPrintListener(final PrintListener listener) {
        mPrintListener = listener;
    }

    public void setPrinterSearchedListener(final PrinterSearchedListener listener) {
        mPrinterSearchedListener = listener;
    }

    public void setConnectPrinterFinishedListener(final PrinterConnectFinishedListener listener) {
        mPrinterConnectFinishedListener = listener;
    }

    /**
     * Adapters handed to PrinterService; each one turns a service callback into the matching
     * notify helper. They are built in setServiceListener and attached to the binder when needed.
     */
    private PrinterService.StatusUpdateServiceListener mPrinterStatusListener;
    private PrinterService.DiscoverServiceListener mDiscoverServiceListener;
    private PrinterService.FeedServiceListener mFeedServiceListener;
    private PrinterService.PrintServiceListener mPrintServiceListener;
    /**
     * mBinder is null until onServiceConnected runs and is set back to null on
     * onServiceDisconnected.
     */
    private ServiceConnection mServiceConnection;
    private PrinterService.PrinterServiceBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lifecycle callback keeps currentActivity pointing at the resumed activity, which
        // judgeAboutSplash needs to find the splash screen.
        registerActivityLifecycleCallbacks(new ActivityLifeCycleListener());

        // Assigned before any loader starts, so getInstance() is non-null from this point on.
        instance = this;

        // init font list
        initFonts();

        // init printer settings
        initTapeTextInfo();

        // read json file for catalog
        initCatalog();

        // The connection callback reads mDiscoverServiceListener and mPrinterStatusListener only
        // when it fires, so creating the listeners on the next line is still in time; binding
        // itself waits for initServices().
        setServiceConnection();
        setServiceListener();
        initPrintlog();
    }

    /** Re-initializes the tape settings and the catalog. */
    public void restart() {

        // init printer settings
        initTapeTextInfo();

        // read json file for catalog
        initCatalog();
    }

    private void initPrintlog() {
    	EpsonURL.SetCommerical();
    }
    
    /**
     * Tracks only the resumed activity: it is set on resume and cleared on pause, so it is null
     * while one screen hands over to the next.
     */
    private static class ActivityLifeCycleListener implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            currentActivity = null;
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    private static Activity currentActivity;

    private static BaseApplication instance;

    /**
     * Returns null before onCreate has run.
     */
    public static synchronized BaseApplication getInstance() {
        return instance;
    }
    
    private void setServiceConnection() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast relies on PrinterService returning its PrinterServiceBinder; the
                // discover and status listeners are attached before discovery starts so that the
                // first results are delivered.
                mBinder = (PrinterService.PrinterServiceBinder) iBinder;
                mBinder.attachDiscoverListener(mDiscoverServiceListener);
                mBinder.attachStatusUpdateListener(mPrinterStatusListener);
                // Discovery starts as soon as the service is bound; refreshDeviceList starts it
                // again with false.
                mBinder.startDiscover(true);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mBinder = null;
            }
        };
    }
    
    private void setServiceListener() {
        mDiscoverServiceListener = new PrinterService.DiscoverServiceListener() {
            @Override
            public void onFindPrinter() {
            	notifyPrinterSearchedToListener();
            }

            @Override
            public void onRemovePrinter(DeviceInfo deviceInfo) {
            	// do nothing in here.
            }

            @Override
            public void onConnectPrinterFinished(DeviceInfo deviceInfo) {
            	// The UI listener hears about the end of a connection attempt even when no device
            	// came back; only a non-null device replaces the SDK object.
            	notifyConnectedPrinterToListener();
            	
            	if (deviceInfo == null) {
                    return;
                }

                // A new LWPrintForApp replaces the previous one for every connected device;
                // getSelectedPrinterName and getSelectedPrinterResolution read from it.
                mLWPrintForApp = new LWPrintForApp(getApplicationContext());
                mLWPrintForApp.setPrinterInformation(deviceInfo.getDeviceInfo());
            }
        };

        mPrinterStatusListener = new PrinterService.StatusUpdateServiceListener() {
            @Override
            public void onStatusUpdated(DeviceInfo deviceInfo) {
                // Dereferences deviceInfo straight away, so the service must pass a non-null
                // device; the device is stored before the UI listener is told so that
                // getCurrentDeviceInfo is current when the listener runs.
                mCurrentDeviceInfo = deviceInfo;
                RenderUtils.usbmdl = deviceInfo.getDeviceInfo().get("usbmdl");

                // Stores the width exactly as the status reports it; getTapeWidthInMM converts the
                // same value to millimetres with Utils.getTapeWidthMM.
                setPrintParameter("ParameterKeyTapeWidth", deviceInfo.getCurrentTapeWidth());

                saveCurrentDevice(deviceInfo);
                notifyPrinterStatusToListener();
            }
        };

        // Attached to the binder only by doTapeFeed, so feed results reach mFeedListener only for
        // feeds started through this class.
        mFeedServiceListener = new PrinterService.FeedServiceListener() {
            @Override
            public void onFeedCompletePrinter() {
                notifyFeedCompleteToListener();
            }

            @Override
            public void onFeedErrorPrinter(int errorNo) {
                notifyFeedErrorToListener(errorNo);
            }
        };

        mPrintServiceListener = new PrinterService.PrintServiceListener() {
            @Override
            public void onPrintDone() {
                notifyPrintCompleteToListener();
            }

            // printStatus is dropped; the UI listener receives only the error number.
            @Override
            public void onPrintError(int printStatus, int errorNo) {
                notifyPrintErrorToListener(errorNo);
            }
        };
    }

    /**
     * Returns "" when no printer is connected or its information map is null, and null when the
     * map has no "name" entry.
     */
    public String getSelectedPrinterName() {
        if (mLWPrintForApp == null) {
            return "";
        }

        Map<String, String> printerInformation = mLWPrintForApp.getPrinterInformation();

        if (printerInformation == null) {
            return "";
        }

        return printerInformation.get("name");
    }

    public int getSelectedPrinterResolution() {
        if (mLWPrintForApp == null) {
            // Fallback resolution while no printer is connected; getTapeLength uses it to choose
            // the print area.
            return 180;
        }

        return mLWPrintForApp.getResolution();
    }

    /**
     * An empty or missing selected name never matches, so with no printer connected this is false
     * for every argument.
     */
    public boolean isSelectedPrinter(String printerName) {
        String name = getSelectedPrinterName();

        if (name == null || name.isEmpty()) {
            return false;
        }

        return name.equals(printerName);
    }

    /**
     * Each notify helper does nothing when no listener of its kind is registered.
     */
    private void notifyPrinterStatusToListener() {
        if (mStatusListener != null) {
            mStatusListener.onStatusUpdated();
        }
    }

    private void notifyFeedCompleteToListener() {
        if (mFeedListener != null) {
            mFeedListener.onFeedComplete();
        }
    }

    private void notifyFeedErrorToListener(int type) {
        if (mFeedListener != null) {
            mFeedListener.onFeedError(type);
        }
    }

    private void notifyPrintCompleteToListener() {
        if (mPrintListener != null) {
            mPrintListener.onPrintDone();
        }
    }

    private void notifyPrintErrorToListener(int type) {
        if (mPrintListener != null) {
            mPrintListener.onPrintError(type);
        }
    }

    private void notifyPrinterSearchedToListener() {
        if (mPrinterSearchedListener != null) {
        	mPrinterSearchedListener.onFinished();
        }
    }

    private void notifyConnectedPrinterToListener() {
        if (mPrinterConnectFinishedListener != null) {
        	mPrinterConnectFinishedListener.onFinished();
        }
    }

    public static void setPrintLog(String key, Object value){
    	sPringLog.put(key, value);
    }
    
    public static String getPrintLog(String key){
    	return (String) sPringLog.get(key);
    }

    /**
     * A value is written only when it is non-empty, so a status without a serial number or usbmdl
     * keeps the previously stored one; apply() saves in the background.
     */
    private void saveCurrentDevice(DeviceInfo deviceInfo) {
        final SharedPreferences prefs = getSharedPreferences("homecraftlabel_user_settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        String serialNumber = deviceInfo.getSerialNumberFotSearch();
        if (serialNumber != null && !serialNumber.isEmpty()) {
            editor.putString("serial_number", serialNumber);
        }

        String usbmdl = deviceInfo.getDeviceInfo().get("usbmdl");
        if (usbmdl != null && !usbmdl.isEmpty()) {
            editor.putString("usbmdl", usbmdl);
        }

        editor.apply();
    }

    /**
     * Returns "" when no device was ever saved.
     */
    public String loadCurrentDeviceSerialNumber() {
        final SharedPreferences prefs = getSharedPreferences("homecraftlabel_user_settings", Context.MODE_PRIVATE);

        return prefs.getString("serial_number", "");
    }
    
    public String loadCurrentDeviceUsbmdl() {
        final SharedPreferences prefs = getSharedPreferences("homecraftlabel_user_settings", Context.MODE_PRIVATE);

        return prefs.getString("usbmdl", "");
    }

    /**
     * A saved serial number takes precedence: with one stored, only that exact device is top
     * priority; with none saved, a device is top priority when its simplified model name equals
     * the first entry of Constants.PRINTER_PRIORITY.
     */
    public boolean isTopPriorityModel(DeviceInfo deviceInfo) {
        final String serialNumber = loadCurrentDeviceSerialNumber();
        if (serialNumber != null &&!serialNumber.isEmpty()) {
            return deviceInfo.getSerialNumberFotSearch().equals(serialNumber);
        }

        return deviceInfo.getSimplifiedModelName().equals(Constants.PRINTER_PRIORITY[0]);
    }

    private Map<String, Integer> mPrinterStatus;

    public Map<String, Integer> getPrinterStatus() {
        return mPrinterStatus;
    }

    /**
     * Returns -1 when there is no SDK object or no status map, or the map is empty; otherwise the
     * SDK derives the error code from the map.
     */
    public int getPrinterStatusCode() {
        if (mLWPrintForApp == null
                || mPrinterStatus == null
                || mPrinterStatus.size() <= 0) {
            return -1;
        }

        return mLWPrintForApp.getDeviceErrorFromStatus(mPrinterStatus);
    }

    public void setPrinterStatus(Map<String, Integer> mPrinterStatus) {
        this.mPrinterStatus = mPrinterStatus;
    }

    private Intent mServiceIntent;
	private LWPrintForApp mLWPrintForApp;
    private DeviceInfo mCurrentDeviceInfo;
    private List<DeviceInfo> mDeviceList = new ArrayList<>();
    /**
     * Copies the entries into the held list, so later changes to the caller's list have no effect;
     * getDeviceList returns the held list itself, not a copy.
     */
    public void setDeviceList(List<DeviceInfo> deviceList) {
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);
    }

    public List<DeviceInfo> getDeviceList() {
        return mDeviceList;
    }

    /**
     * Does nothing while the service is not bound.
     */
    public void  refreshDeviceList() {
        if (mBinder != null) {
            mBinder.startDiscover(false);
        }
    }

    public void print() {
        if (mBinder != null) {
            // The print listener is attached again before each print, so results go to whatever
            // mPrintListener is registered when they arrive.
            mBinder.attachPrintListener(mPrintServiceListener);
            mBinder.print();
        }
    }

    /**
     * The binder state queries all answer false while the service is not bound.
     */
    public boolean isPrinting() {
        if (mBinder == null) {
            return false;
        }

        return mBinder.isPrinting();
    }

    public boolean isPreparePrinting() {
        if (mBinder == null) {
            return false;
        }

        return mBinder.isPreparePrinting();
    }

    public boolean isPrepareFeeding() {
        if (mBinder == null) {
            return false;
        }

        return mBinder.isPrepareFeeding();
    }

    public boolean isFeeding() {
        if (mBinder == null) {
            return false;
        }

        return mBinder.isFeeding();
    }

    /**
     * Does nothing when unbound; otherwise the feed listener is attached first so that the result
     * of this feed reaches mFeedListener.
     */
    public void doTapeFeed(boolean isCutTape) {
        if (mBinder == null) {
            return;
        }

        mBinder.attachFeedServiceListener(mFeedServiceListener);

        if (isCutTape) {
            mBinder.doTapeFeedAndCut();
        } else {
            mBinder.doTapeFeed();
        }
    }

    public void doFetchStatus() {
        if (mBinder != null) {
            mBinder.doFetchStatus();
        }
    }

    public void startConnect(DeviceInfo deviceInfo) {
        if (mBinder != null) {
            mBinder.startConnect(deviceInfo);
        }
    }

    public LWPrintForApp getLWPrintForApp() {
        return mLWPrintForApp;
    }

    public DeviceInfo getCurrentDeviceInfo() {
        return mCurrentDeviceInfo;
    }

    // Print settings ...
    private Map<String, Object> mPrintParameters = new HashMap<String, Object>() {
        {
            // Starting values until printer status updates the tape width; the cut, copies and
            // density entries are added by getPrintParameters.
            put("ParameterKeyHalfCut", false);
            put("ParameterKeyPrintSpeed", true);
            put("ParameterKeyTapeWidth", 5);
        };
    };

    public void setPrintParameter(String key, Object value) {
        mPrintParameters.put(key, value);
    }

    /**
     * Rebuilds the cut, copies and density entries from mAltTapeInfo on every call: a cut tape
     * gives ParameterKeyTapeCut 0, otherwise 2. The live map is returned, so a caller's changes to
     * it persist. Needs mAltTapeInfo to be non-null.
     */
    public Map<String, Object> getPrintParameters() {
        if (mAltTapeInfo.isCurrentTapeCut()) {
            mPrintParameters.put("ParameterKeyTapeCut", 0);
        } else {
            mPrintParameters.put("ParameterKeyTapeCut", 2);
        }

        mPrintParameters.put("ParameterKeyCopies", mAltTapeInfo.getCurrentCopies());
        mPrintParameters.put("ParameterKeyDensity", mAltTapeInfo.getCurrentDensity());

        return mPrintParameters;
    }

    /**
     * Example: with isCurrentMarginMinimum() true the margin is 1, otherwise 10; without an
     * AltTapeInfo it is also 1.
     */
    public float getPrintMargin() {
        BaseApplication app = BaseApplication.getInstance();
        AltTapeInfo altTapeInfo = app.getAltTapeInfo();
        if ( altTapeInfo == null) {
            return MARGIN_MINIMUM_VALUE;
        }

        return altTapeInfo.isCurrentMarginMinimum()
                ? MARGIN_MINIMUM_VALUE
                : MARGIN_STANDARD_VALUE;
    }

	// Activity action's settings...
    private Class mPreviousActivityClass = TopCategoryActivity.class;
    public Class getPrePreviousActivityClass() {
    	return mPrePreviousActivityClass;
    }
    public Class getPreviousActivityClass() {
        return mPreviousActivityClass;
    }

    /**
     * Only a move to PrintHistoryActivity shifts the old previous class into the pre-previous
     * slot. Example: previous TopCategoryActivity, then setPreviousActivity(PrintHistoryActivity)
     * gives pre-previous TopCategoryActivity and previous PrintHistoryActivity. cls must be
     * non-null.
     */
    public void setPreviousActivity(Class cls) {
        if(cls.equals(PrintHistoryActivity.class)){
        	mPrePreviousActivityClass = mPreviousActivityClass;
        }
        mPreviousActivityClass = cls;
    }

    
// ====================================
    // File management. 
        // is HCL's file or User's file
    private FileManager.FileInfo mFileInfo = null;
    public FileManager.FileInfo getFileInfo() {
        return mFileInfo;
    }

    /**
     * Null is ignored, so resetFileInfo is the way to clear the file; a non-null file also pushes
     * its template name, tape colour, supported widths and its width (cut to whole millimetres by
     * the int cast) into mAltTapeInfo.
     */
    public void setFileInfo(FileManager.FileInfo fileInfo) {
        if (fileInfo != null) {
        	mFileInfo = fileInfo;
            mAltTapeInfo.setTemplageName(fileInfo.templateName);
            mAltTapeInfo.setCurrentTapeColor(mFileInfo.tapeColor);
            mAltTapeInfo.setCurrentTapeWidth((int) mFileInfo.tapeWidthMM);
            mAltTapeInfo.setSupportedTapeWidths(mFileInfo.supportedTapeWidths);
        }
    }
    public void resetFileInfo() {
    	mFileInfo = null;
    }
    
    /**
     * True exactly when no file info is set; resetFileInfo makes it true again.
     */
    public boolean isHCL(){
    	return mFileInfo == null;
    }
    
    /**
     * Takes the text after the last dot and compares it case-sensitively: "a/b.ha1" is true and
     * "a/b.HA1" is false; a path with no dot compares the whole path.
     */
    public boolean isHa1(){        
    	if(mFileInfo != null){
    		String filePath = mFileInfo.filePath;
    		if(filePath != null){
    			String fileExtension = filePath.substring(filePath.lastIndexOf(".")+1, filePath.length());
    			if(fileExtension.equals("ha1")){
    				return true;
    			}
    		}    		 		
    	}
    	return false;
    }

	/**
	 * Without file info the catalog's current FileReadInfo enum decides; with file info its int
	 * layoutKind decides; in both cases DotByDot and InitialMark are not layout files. The catalog
	 * is read first either way, so mCatalogInfo must be set.
	 */
	public boolean isLayoutFile(){
		FileReadInfo fileReadInfo = getCatalogInfo().getCurrentFileReadInfo();
		if( mFileInfo == null) {
					FileReadInfo.LayoutKind layoutKind = fileReadInfo.layoutKind;
					return layoutKind != FileReadInfo.LayoutKind.DotByDot
							&& layoutKind != FileReadInfo.LayoutKind.InitialMark;
				} else {
					int layoutKind = mFileInfo.layoutKind;
					return layoutKind != FileReadInfo.LAYOUTKIND_DOT_BY_DOT
							&& layoutKind != FileReadInfo.LAYOUTKIND_INITIAL_MARK;
				}

    }

// =========================================
    // App initializing process.
        // init font information, for text printing procedure. 
    
    private List<FontInfo> mFontList;

    /**
     * Font reading runs on a worker thread; mFontList stays null until it finishes.
     */
    private void initFonts() {
        FontManager fontManager = new FontManager(this);
        new InitFontAsyncRunnable(fontManager).execute();
    }

// =========================================
        // read catalog json file.
    
    private CatalogInfo mCatalogInfo = null;
    
	public CatalogInfo getCatalogInfo() {
        return mCatalogInfo;
    }

    /**
     * The catalog info is held only once someone calls this; getters that dereference mCatalogInfo
     * must run after that.
     */
    public void setCatalogInfo(CatalogInfo catalogInfo) {
        mCatalogInfo = catalogInfo;
    }

	private String mCatalogCategoryName;
	private String mCatalogFileName;
	
    public String getCatalogCategoryName() {
		return mCatalogCategoryName;
	}

    /**
     * Null is ignored here, so these catalog names cannot be cleared through their setters.
     */
    public void setCatalogCategoryName(String catalogCategoryName) {
    	if(catalogCategoryName != null){
    		mCatalogCategoryName = catalogCategoryName;
    	}
	}

    public String getCatalogFileName() {
		return mCatalogFileName;
	}

    public void setCatalogFileName(String catalogFileName) {
    	if(catalogFileName != null){
    		mCatalogFileName = catalogFileName;
    	}
	}

	/**
	 * Only starts the catalog processing; it does not set mCatalogInfo itself.
	 */
	private void initCatalog() {
        // read JSON file with catalog data for HomeCraftLabel app
		Process_CatalogFile jsonProcess = new Process_CatalogFile();
		jsonProcess.execute();
	}
    
    
    /**
     * Mimics a pre, background and post sequence: execute() calls onPreExecute on the caller's
     * thread, and run() calls it again on the worker, so judgeAboutSplash(ASYNKTASK_TYPE_FONT) is
     * reached twice, both times before the fonts are read.
     */
    private class InitFontAsyncRunnable implements Runnable{
        private FontManager fontManager;
        private Map<String, Integer> result;
        Handler handler = new Handler(Looper.getMainLooper());
        public InitFontAsyncRunnable(FontManager fontManager){
            this.fontManager = fontManager;
        }
        @Override
        public void run() {
            onPreExecute();
            result = doInBackground();
            // onPostExecute is posted to the main looper; it currently has an empty body.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
        /**
         * Executes the task.
         */
        public void execute() {
            onPreExecute();
            // shutdown() right after submit still lets the submitted task run and lets the single
            // thread end once it finishes.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(this);
            executor.shutdown();
        }
        void onPreExecute() {
            judgeAboutSplash(ASYNKTASK_TYPE_FONT);
        }

        /**
         * Keeps the first font of each fontName and drops later ones with the same name. Example:
         * A, B, then a second A gives [A, B]. AdditionalFontList.getInstance() is called for its
         * side effect of creating that singleton on this thread.
         */
        Map<String, Integer> doInBackground() {
            mFontList = new ArrayList<>();
            List<String> fontnameList = new ArrayList<>();
            List<FontInfo> fontinfos = fontManager.getFontList();

            // skip fonts whose name is already in the list
            for(FontInfo info: fontinfos){
                if (!fontnameList.contains(info.fontName)) {
                    mFontList.add(info);
                    fontnameList.add(info.fontName);
                }
            }
            AdditionalFontList.getInstance();
            return null;
        }

        void onPostExecute(Map<String, Integer> results) {
        }
    }

    /**
     * Builds a new list each call with the additional fonts first and the device fonts after them;
     * mFontList must already be set or addAll throws.
     */
    public List<FontInfo> getFontList() {
        List<FontInfo> datas = new ArrayList<>();
        datas.addAll(AdditionalFontList.getInstance().getFontList());
        datas.addAll(mFontList);
        return datas;
    }

    public void setFontList(List<FontInfo> fontInfoList) {
        mFontList = fontInfoList;
    }

    // tape properties
    private TapeInfo mTapeInfo;

    public TapeInfo getTapeInfo() {
        return mTapeInfo;
    }

    public void setTapeInfo(TapeInfo tapeInfo) {
        mTapeInfo = tapeInfo;
    }

    public void setTapeLength(int tapeLength){
        this.mTapeLength = tapeLength;
    }
    /**
     * Read only for layout files; other files derive their length from their bitmap.
     */
    private int mTapeLength;
    /**
     * Scales the bitmap to the print-area height for the current tape width and resolution,
     * keeping its aspect ratio, adds the margin on both ends and converts dots to millimetres.
     * Example, taking INCH_TO_MILLIMETER as 25.4 and supposing getPrintArea returns 64 at 180 dpi:
     * a 200x100 bitmap scales to 128 wide, the margin 1 adds about 14.17 dots, and (142.17 / 180)
     * x 25.4 rounds to 20.
     */
    public int getTapeLength(){
        if(isLayoutFile()) return  mTapeLength;
        String bitmapFilePath;
        // Measured at the current tape width, which the preview and the print also use.
        float tapeWidthMM = getAltTapeInfo().getCurrentTapeWidth();
        if(isHCL()){
            bitmapFilePath = getCatalogInfo().getCurrentFileReadInfo().bitmapFilePath;
        }else{
            bitmapFilePath = getFileInfo().bitmapFilePath;
        }

        if(bitmapFilePath != null){
            // The path is opened through AssetManager for both catalog and user files.
            AssetManager assets = this.getResources().getAssets();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;
            try {
                Bitmap bitmap;
                // The stream is closed as soon as decoding ends, before the bitmap is scaled.
                try (InputStream in = assets.open(bitmapFilePath)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                int resolution = BaseApplication.getInstance().getSelectedPrinterResolution();
                RenderUtils.TapeWidth tapeWidth = RenderUtils.TapeWidth.valueOf(tapeWidthMM);
                float height = RenderUtils.getPrintArea(tapeWidth, RenderUtils.PrintResolution.valueOf(resolution));
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,(int)(height * bitmap.getWidth() / bitmap.getHeight()), (int) height,true);
                float margin = BaseApplication.getInstance().getPrintMargin();
                return Math.round(( scaledBitmap.getWidth() + margin/Constants.INCH_TO_MILLIMETER*resolution*2) /resolution * Constants.INCH_TO_MILLIMETER);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return 0;


    }

    // tape text properties
    private AltTapeInfo mAltTapeInfo ;

    public AltTapeInfo getAltTapeInfo() {
        return mAltTapeInfo;
    }

    public void setTapeTextInfo(AltTapeInfo tapeInfo) {
        mAltTapeInfo = tapeInfo;
    }

    /**
     * Run by onCreate and restart, so a restart drops every tape text selection made before it.
     */
    private void initTapeTextInfo() {
        mAltTapeInfo = new AltTapeInfo();
    }

    // print settings
    private PrintSettingsManager mPrintSettingManager = null;
    public PrintSettingsManager getPrintSettingManager() {
		return mPrintSettingManager;
	}

    /**
     * Null is ignored, so an existing manager cannot be cleared through this setter.
     */
    public void setPrintSettingManager(PrintSettingsManager printSettingManager) {
    	if(printSettingManager != null){
        	mPrintSettingManager = printSettingManager;
    	}
	}


    /**
     * Returns the raw width from the last status, or 0 before any status has arrived.
     */
    public int getTapeWidthFromStatus() {
        if (mCurrentDeviceInfo == null) {
            return 0;
        }

        return mCurrentDeviceInfo.getCurrentTapeWidth();
    }

    /**
     * 0 is returned as is, without going through Utils.getTapeWidthMM.
     */
    public int getTapeWidthInMM() {
        int tapeWidth = getTapeWidthFromStatus();
        if (tapeWidth == 0) {
            return 0;
        }

        return Utils.getTapeWidthMM(tapeWidth);
    }

    /**
     * Compares the loaded tape's millimetre width with the width chosen in AltTapeInfo; with no
     * status the loaded width is 0, so it matches only a chosen width of 0.
     */
    public boolean isMatchTapeWidth() {
        return getTapeWidthInMM() == getAltTapeInfo().getCurrentTapeWidth();
    }

    /**
     *  SplashScreen. till all async tasks of initial info finishes.
     */
    public final static int ASYNKTASK_TYPE_FONT = 0;
    /**
     * Task types passed to judgeAboutSplash; the font task reports ASYNKTASK_TYPE_FONT from
     * InitFontAsyncRunnable.onPreExecute.
     */
    public final static int ASYNKTASK_TYPE_CATEGORY = 1;

    private boolean mIsEnabledSplashFinished = false;

    /**
     * Nothing here clears these flags, so once both are set a restart() does not hold the splash
     * again.
     */
    private boolean mIsAsyncTaskTypeFontFinished = false;
    private boolean mIsAsyncTaskTypeCategoryFinished = false;
    /**
     * Unknown types set no flag. Once both flags are set the splash is marked finishable, and the
     * resumed activity, found by its simple class name, is dismissed only if it is the splash
     * screen at that moment; otherwise getStatusEnabledSplashFinished lets it check later.
     */
    public void judgeAboutSplash(int asyncTaskType) {
        switch (asyncTaskType) {
            case ASYNKTASK_TYPE_FONT:
                mIsAsyncTaskTypeFontFinished = true;
                break;
            case ASYNKTASK_TYPE_CATEGORY:
                mIsAsyncTaskTypeCategoryFinished = true;
                break;
        }

        if (mIsAsyncTaskTypeFontFinished && mIsAsyncTaskTypeCategoryFinished) {
            mIsEnabledSplashFinished = true;
            if (currentActivity !=null &&currentActivity.getClass().getSimpleName().equals("SplashScreenActivity")) {
                ((SplashScreenActivity)currentActivity).finishSplash();
            }
        }
    }

//  ======= Top App screen category process zone =========
    
    // Top screen transition choices ....
    private List<Map<String, Object>> mTopCategories = new ArrayList<>();
    private Map<String, Object> mRecommendationInfo = new HashMap<>();
    public void initTopCategories() {
    	
        // The recommendation entry always comes first, with no image. A reload replaces the list,
        // and null catalog entries are skipped. mCatalogInfo must be loaded before this runs.
        mTopCategories.clear();
        Map<String, Object> top = new HashMap<>();
        top.put("Category", "Main_Recommendation");
        top.put( "Image", null);
        mTopCategories.add(top);

        // Catalog entries are added as the same map objects, so a change to one shows in both
        // lists.
        for (Map<String, Object> category : mCatalogInfo.getCatalogPathList()) {
            if (category != null) {
                mTopCategories.add(category);
            }
        }

        // Replaced on each reload along with the category list.
        mRecommendationInfo = mCatalogInfo.getRecommendationInfo();
    }

    public boolean getStatusEnabledSplashFinished() {
        return mIsEnabledSplashFinished;
    }

    public List<Map<String, Object>> getTopCategories() {
        return mTopCategories;
    }

    public Map<String, Object> getRecommendInfo() {
        return mRecommendationInfo;
    }

    private static String currentTopCategory = null;
    String getCurrentTopCategory() {
    	return currentTopCategory;
    }
    /**
     * Accepts only a name found under "Category" in mTopCategories; an unknown name leaves the
     * previous value. Each entry must have a non-null "Category" or this throws.
     */
    void setCurrentTopCategory(String currentTopCategory) {
        for (Map<String, Object> map: mTopCategories) {
            String category = (String)map.get("Category");
            if (category.equals(currentTopCategory)) {
                BaseApplication.currentTopCategory = currentTopCategory;
            }
        }
    }

    private static String currentSubCategory = null;
    String getCurrentSubCategory() {
        return currentSubCategory;
    }
    /**
     * Stored without checking against the sub-category lists.
     */
    void setCurrentSubCategory(String currentSubCategory) {
        this.currentSubCategory = currentSubCategory;
    }

    /**
     * True when some top category with the current name carries a non-null "SubCategory" entry.
     */
    boolean hasSubCategory() {
        List<Map<String, Object>> subCategories = getTopCategories();
        for (Map<String, Object> category: subCategories) {
            String currentCategory = (String)category.get("Category");
            if (currentCategory.equals(currentTopCategory) && category.get("SubCategory") != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching top category's list, or null when the current category has none
     * or none is selected.
     */
    public List<Map<String, Object>> getSubCategories() {
        List<Map<String, Object>> subCategories = getTopCategories();
        for (Map<String, Object> category: subCategories) {
            String currentCategory = (String)category.get("Category");
            if (currentCategory.equals(currentTopCategory) && category.get("SubCategory") != null) {
                return (List<Map<String, Object>>)category.get("SubCategory");
            }
        }
        return null;
    }
    /**
     * Gathers names from every top category matching the current one and skips sub-categories with
     * no "Category" name; returns an empty list when nothing matches.
     */
    public List<String> getSubCategoryNames() {
        List<String> list = new ArrayList<>();
        List<Map<String, Object>> subCategories = getTopCategories();
        for (Map<String, Object> category: subCategories) {
            String currentCategory = (String)category.get("Category");
            if (currentCategory.equals(currentTopCategory) && category.get("SubCategory") != null) {
                List<Map<String, Object>> subList = (List<Map<String, Object>>)category.get("SubCategory");
                for (Map<String, Object> map: subList) {
                    String subMap = (String)map.get("Category");
                    if (subMap != null) {
                        list.add(subMap);
                    }
                }
            }
        }
        return list;
    }

    private SubCategory createSubCategory(final int resid, final String name, final int position, final int imageId) {
        @SuppressLint("ResourceType")
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), imageId, null);

        SubCategory category = new SubCategory();

        category.setName(getString(resid));
        category.setNameAlias(name);
        category.setImageResourceId(imageId);
        category.setDrawable(drawable);
        category.setPosition(position);

        return category;
    }

    /**
     * Static, so the chosen template position survives a change of screen.
     */
    private static int setTemplatePosition = 0;
    int getTemplatePosition() {
        return setTemplatePosition;
    }
    void setTemplatePosition(int currentTemplatePosition) {
        this.setTemplatePosition = currentTemplatePosition;
    }

    /**
     * Fallback template names used by getTemplates while no catalog reader is available.
     */
    private static final String[] Catalogs = {
    		"Flag6frames_18_XXX_1",
    	    "Flag6frames_9_XXX_2",
    	    "Party_18_XXX_3",
    	    "InitialMark02_12_XXX_4"
	};
    
    private static String currentCatalog = null;
    /**
     * With a current FileReadManager it lists the last path segment of each non-null item, for
     * example "dir/sub/Name_1" gives "Name_1"; otherwise it returns a new modifiable copy of the
     * four built-in names.
     */
    List<String> getTemplates(){
    	if(getCatalogInfo() != null && getCatalogInfo().getCurrentFileReadManager() != null){
    		FileReadManager fileReadManager = getCatalogInfo().getCurrentFileReadManager();
    		int total = fileReadManager.getFileCount();
    		List<String> templates = new ArrayList<>();
    		
    		for(int i = 0; i < total; i ++){
    			FileReadInfo info = fileReadManager.getItem(i);
    			if (info == null) continue;
    			String filePath = info.filePath;
    			String templateName = filePath.substring(filePath.lastIndexOf("/")+1);
    			templates.add(templateName);
    		}
    		return templates;
    	}
    	return  new ArrayList<String>(Arrays.asList(Catalogs));
    }

    String getCurrentCatalog() {
    	return  currentCatalog;
    }
    void setCurrentCatalog(String currentCatalog) {
        this.currentCatalog = currentCatalog;
    }

    /**
     * Starts as TopCategoryActivity and changes only when setPreviousActivity receives
     * PrintHistoryActivity.
     */
    private Class mPrePreviousActivityClass = TopCategoryActivity.class;
    

    /**
     * Matches the entry that initTopCategories always places first.
     */
    boolean isRecommendationCategory() {
    	return currentTopCategory != null && currentTopCategory.equals("Main_Recommendation");
    }
    
    private static String currentUpperCategory = null;
    void setUpperCategory(String currentUpperCategory) {
        this.currentUpperCategory = currentUpperCategory;
    }

    String getCurrentUpperCategory() {
        return currentUpperCategory;
    }

    /**
     * Called after each status update, once the new device has been stored.
     */
    public interface StatusListener {
        void onStatusUpdated();
    }

    public interface FeedListener {
        void onFeedComplete();

        void onFeedError(int errorNo);
    }

    /**
     * Only the error number reaches the UI; the service's print status value is dropped.
     */
    public interface PrintListener {
        void onPrintDone();

        void onPrintError(int errorNo);
    }
    
    /**
     * Called each time the service reports a found printer.
     */
    public interface PrinterSearchedListener {
        void onFinished();
    }
    /**
     * Called at the end of every connection attempt, including one that returns no device.
     */
    public interface PrinterConnectFinishedListener {
        void onFinished();
    }


    /**
     * No current device, or status code -16, counts as not connected; any other non-zero code is
     * connected with an error, and 0 is connected. Example: status 0 gives 1, status 5 gives 3.
     */
    public int getAppPrinterStatusCode() {
        DeviceInfo deviceInfo = getInstance().getCurrentDeviceInfo();
        if (deviceInfo == null) {
            return PRINTER_STATUS_NOT_CONNECTED;
        }

        int statusCode = deviceInfo.getStatusCode();
        if (statusCode == -16) {
            return PRINTER_STATUS_NOT_CONNECTED;
        }

        return statusCode != 0 ? PRINTER_STATUS_CONNECTED_WITH_ERROR : PRINTER_STATUS_CONNECTED;
    }
    
    /**
     * startService keeps the service running apart from the binding; binding with BIND_AUTO_CREATE
     * delivers the binder later through onServiceConnected, so mBinder is still null when this
     * returns.
     */
    public void initServices() {
		if (mServiceIntent == null) {
            mServiceIntent = new Intent(this, PrinterService.class);
        }
        startService(mServiceIntent);
        bindService(new Intent(this, PrinterService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Acts only after initServices has set the intent, which keeps unbindService from running on a
	 * connection that was never bound; unbinding comes before stopping so the service can be
	 * stopped.
	 */
	public void finalizeService() {
		if (mServiceIntent != null) {
            unbindService(mServiceConnection);
            stopService(mServiceIntent);
            mServiceIntent = null;
        }
	}
}
