/*
 * Runs a bound Android service that finds label printers over Bluetooth, probes their status, and
 * prints or feeds tape through the LWPrint SDK. Clients reach it only through
 * PrinterServiceBinder, which starts discovery, connects, fetches status, prints, or feeds, and
 * attaches listeners that get the results. Discovery results are collected in mDeviceHashMap and
 * handled five seconds later on the main looper, while status probes go through the single
 * PrinterStatusThread, whose listener decides what happens next. Shared state (flags, listeners,
 * device map) is guarded by mLockObject, and print results are posted back to the main thread
 * through mHandler. A print or feed always stops any running probe and discovery first, then
 * re-probes the current device and proceeds only when the application reports status code 0.
 */
package com.epson.homecraftlabel.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.draw.RendererListPrintDraw;
import com.epson.homecraftlabel.draw.renderer.RenderUtils;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.model.DeviceInfo;
import com.epson.homecraftlabel.model.Printer;
import com.epson.homecraftlabel.printlog.Printlog;
import com.epson.homecraftlabel.printlog.PrintlogContainer;
import com.epson.homecraftlabel.printlog.PrintlogTaskManager;
import com.epson.homecraftlabel.tape.AltTapeInfo;
import com.epson.homecraftlabel.threads.PrinterStatusThread;
import com.epson.homecraftlabel.util.AppHelper;
import com.epson.homecraftlabel.util.Constants;
import com.epson.homecraftlabel.util.LanguageHelper;
import com.epson.homecraftlabel.util.PrinterConstants;
import com.epson.lwprint.sdk.LWPrint;
import com.epson.lwprint.sdk.LWPrintCallback;
import com.epson.lwprint.sdk.LWPrintDiscoverConnectionType;
import com.epson.lwprint.sdk.LWPrintDiscoverPrinter;
import com.epson.lwprint.sdk.LWPrintDiscoverPrinterCallback;
import com.epson.lwprint.sdk.LWPrintForApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Service class for printing use.
 */
public class PrinterService extends Service {

    //region Variables
    boolean mIsSearchFlg = false;
    /**
     * Set when a discovery request arrives while a status probe is running, or when startConnect
     * interrupts an active search, so a later status listener can restart discovery. mIsSearchFlg,
     * above, is true from the start of a search until its results are handled.
     */
    boolean mRetrySearchFlg = false;
    /**
     * Delayed task built by startDiscovery; kept in a field so startConnect and the top-priority
     * path can cancel it with removeCallbacks before it fires.
     */
    private Runnable mAfterSearchPrinter = null;
    /**
     * Taken from the latest startDiscovery call, even one that returns early, and read by the
     * discovery callback to decide whether a top-priority model is connected at once.
     */
    private boolean mSearchWithConnect = false;

    private BroadcastReceiver mBluetoothStateChangedReceiver;

    private StatusUpdateServiceListener mStatusUpdateListener;
    private DiscoverServiceListener mDiscoverListener;
    private PrintServiceListener mPrintListener;
    private FeedServiceListener mFeedServiceListener;
    /**
     * True from the moment doTapeFeed hands the feed to the SDK until the feed callback reports
     * phase 4 or an abort.
     */
    private boolean mFeedingState;
    /**
     * True while doTapeFeed waits for its status probe, cleared in that probe's listener whatever
     * the status.
     */
    private boolean mPrepareFeedingState;

    /**
     * Receives the device status after each finished probe from connect, fetch, print, feed, or
     * startup.
     */
    public interface StatusUpdateServiceListener {
        void onStatusUpdated(DeviceInfo deviceInfo);
    }

    /**
     * Gets discovery events; onConnectPrinterFinished fires once the probe that follows a search
     * or startConnect reports back.
     */
    public interface DiscoverServiceListener {
        void onFindPrinter();
        void onRemovePrinter(DeviceInfo deviceInfo);
        void onConnectPrinterFinished(DeviceInfo deviceInfo);
    }

    /**
     * Gets print results, always on the main thread, because the callback posts them through
     * mHandler.
     */
    public interface PrintServiceListener {
        void onPrintError(int errorStatus, int deviceStatus);
        void onPrintDone();
    }

    /**
     * Gets feed results; unlike print results, these are called directly on the thread the SDK
     * uses for its callback.
     */
    public interface FeedServiceListener {
        void onFeedCompletePrinter();
        void onFeedErrorPrinter(int deviceStatus);
    }

    /**
     * Callback for print and tape feed operations.
     */
    private LWPrintCallback mPrintCallback = new LWPrintCallback() {
        @Override
        public void onChangePrintOperationPhase(LWPrint lwPrint, int printOperationPhase) {
            // Print results are posted to the main looper, so the print listener runs on the main
            // thread. The listener is read when the post is queued, not when it runs.
            synchronized (mLockObject) {
                // phase 4: operation completed
                if (printOperationPhase == 4) {
                    mLastPrintingState = PrinterConstants.Status.READY;
                    if (mPrintListener != null) {
                        final PrintServiceListener listener = mPrintListener;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPrintDone();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onChangeTapeFeedOperationPhase(LWPrint lwPrint, int operationPhase) {
            // The feed listener is called here without posting to mHandler, so it runs on the SDK
            // callback thread.
            if (operationPhase == 4) {
                mFeedingState = false;
                if (mFeedServiceListener != null) {
                    mFeedServiceListener.onFeedCompletePrinter();
                }
            }
        }

        @Override
        public void onSuspendPrintOperation(LWPrint lwPrint, final int suspendReason, final int statusCode) {
            // A suspended job is reported as an error first and then cancelled, so it does not
            // wait for a resume.
            onError(suspendReason, statusCode);
            lwPrint.cancelPrint();
        }

        @Override
        public void onAbortPrintOperation(LWPrint lwPrint, final int abortReason, final int statusCode) {
            onError(abortReason, statusCode);
        }

        @Override
        public void onAbortTapeFeedOperation(LWPrint LWPrint, final int abortReason, final int statusCode) {
            // Reports the error through the print listener as well, then clears the feed flag and
            // tells the feed listener under the lock.
            onError(abortReason, statusCode);
            synchronized (mLockObject) {
                mFeedingState = false;
                mFeedServiceListener.onFeedErrorPrinter(statusCode);
            }
        }

        // Sets the state to ERROR, which print() accepts as ready for a new job, and posts the
        // error to the print listener captured now.
        private void onError(final int suspendReason, final int statusCode) {
            synchronized (mLockObject) {
                mLastPrintingState = PrinterConstants.Status.ERROR;
                if (mPrintListener != null) {
                    final PrintServiceListener listener = mPrintListener;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPrintError(suspendReason, statusCode);
                        }
                    });
                }
            }
        }

    };


    /**
     * This is PrinterServiceBinder class that is used to create
     * communication between the activity and the service.
     */
    public class PrinterServiceBinder extends Binder {
        /**
         * Reads the state without the lock; READY and ERROR both return false.
         */
        public boolean isPrinting() {
            return mLastPrintingState == PrinterConstants.Status.PRINTING;
        }

        public boolean isPreparePrinting() {
            return mPreparePrintingState;
        }

        public boolean isPrepareFeeding() { return mPrepareFeedingState; }
        public boolean isFeeding() { return mFeedingState; }
        /**
         * Passes feed mode 0; doTapeFeedAndCut below passes -1 to the same path.
         */
        public void doTapeFeed() {
            PrinterService.this.doTapeFeed(0);
        }
        public void doTapeFeedAndCut() {
            PrinterService.this.doTapeFeed(-1);
        }


        public void doFetchStatus() {
            PrinterService.this.doFetchStatus();
        }

        public void print() {
            PrinterService.this.print();
        }

        public void attachPrintListener(PrintServiceListener listener) {
            setPrintListener(listener);
        }

        public void detachPrintListener() {
            setPrintListener(null);
        }

        public void startDiscover(boolean withConnect) {
            PrinterService.this.startDiscovery(withConnect);
        }

        public void stopDiscover() {
            PrinterService.this.stopDiscovery();
        }

        public void attachDiscoverListener(DiscoverServiceListener listener) {
            PrinterService.this.setDiscoverListener(listener);
        }

        public void attachFeedServiceListener(FeedServiceListener listener) { PrinterService.this.setFeedServiceListener(listener); }

        public void detachDiscoverListener() {
            PrinterService.this.setDiscoverListener(null);
        }

        public void attachStatusUpdateListener(StatusUpdateServiceListener listener) {
            setStatusUpdateListener(listener);
        }

        public void detachStatusUpdateListener() {
            setStatusUpdateListener(null);
        }

        /**
         * Connects to one chosen device by probing it. An active search is stopped and its pending
         * result task cancelled, and discovery is restarted (without connect) after the probe
         * reports.
         */
        public void startConnect(DeviceInfo deviceInfo) {
            mRetrySearchFlg = false;
            if (mIsSearchFlg) {
                PrinterService.this.stopStatusUpdate();
                PrinterService.this.stopDiscovery();
                mRetrySearchFlg = true;
                mIsSearchFlg = false;
                mHandler.removeCallbacks(mAfterSearchPrinter);
            }
            // Copied into a final local so the listener sees the value from this call, not a later
            // change to the field.
            final boolean retry_search_flg = mRetrySearchFlg;
            // If a probe is already running, startStatusUpdate ignores this call, so the two stop
            // calls above matter only when a search was active.
            PrinterService.this.startStatusUpdate(deviceInfo, new PrinterStatusThread.PrinterStatusListener() {
                @Override
                public void onUpdated(DeviceInfo deviceInfo) {
                    synchronized (mLockObject) {
                        PrinterService.this.stopStatusUpdate();
                        mDiscoverListener.onConnectPrinterFinished(deviceInfo);
                        mStatusUpdateListener.onStatusUpdated(deviceInfo);
                        if (retry_search_flg) {
                            PrinterService.this.startDiscovery(false);
                        }
                    }
                }
            });
        }

    }

    /**
     * The same binder instance is returned to every client that binds.
     */
    private final IBinder mBinder = new PrinterServiceBinder();

    private LWPrint mLwPrint;
    private LWPrintDiscoverPrinter mDiscoverPrinter;
    private PrinterStatusThread mPrinterStatusThread;
    private PrinterStatusThread.PrinterStatusListener mPrinterStatusListener4StartUp;
    private LWPrintDiscoverPrinterCallback mDiscoveryCallback;
    /**
     * READY, PRINTING or ERROR; print() refuses to start only while this is PRINTING.
     */
    private PrinterConstants.Status mLastPrintingState;
    /**
     * True from print() until its status probe finishes, whether the print then starts or not.
     */
    private boolean mPreparePrintingState;
    /**
     * Single monitor for listeners, flags, the device map and calls on the status thread and
     * discovery objects.
     */
    private Object mLockObject;
    /**
     * Bound to the main looper, so posted results and the five-second search task run on the main
     * thread.
     */
    private Handler mHandler;
    /**
     * Keyed by the search serial number, so a device found twice keeps one entry; insertion order
     * is kept, but callers sort before use.
     */
    private LinkedHashMap<String, DeviceInfo> mDeviceHashMap;

    // endregion

    //region Constructor
    public PrinterService() {
        // All SDK helpers are built in the constructor; the lock and handler are only assigned at
        // its end, before any callback can run.
        mLwPrint = new LWPrint(this);
        List<String> serviceNames = new ArrayList<>();
        serviceNames.add("_pdl-datastream._tcp.local.");
        // Discovery is limited to the Bluetooth connection type and to the models in
        // DISCOVER_MODELS.
        mDiscoverPrinter = new LWPrintDiscoverPrinter(serviceNames, PrinterConstants.Device.DISCOVER_MODELS, EnumSet.of(LWPrintDiscoverConnectionType.ConnectionTypeBluetooth));
        mDiscoverPrinter.disableMulticastOnWifi();

        mPrinterStatusThread = new PrinterStatusThread(this);

        final Handler timer_handler = new Handler(Looper.getMainLooper());


        // Called by the SDK per found or lost printer; found devices are stored only while a
        // discover listener is attached.
        mDiscoveryCallback = new LWPrintDiscoverPrinterCallback() {

            @Override
            public void onFindPrinter(LWPrintDiscoverPrinter LWPrintDiscoverPrinter, Map<String, String> properties) {
                synchronized (mLockObject) {
                    if (mDiscoverListener != null) {
                        DeviceInfo deviceInfo = createDeviceInfo(properties);

                        // Devices whose simplified model name is not in PRINTER_PRIORITY are
                        // dropped before they reach the map.
                        if (!isTragetDevice(deviceInfo.getSimplifiedModelName())) return;

                        // A later report for the same serial number replaces the earlier
                        // DeviceInfo.
                        mDeviceHashMap.put(deviceInfo.getSerialNumberFotSearch(), deviceInfo);

                        // a top priority model found while searching with connect: connect to it at once
                        if (BaseApplication.getInstance().isTopPriorityModel(deviceInfo) && mSearchWithConnect) {
                            stopDiscovery();

                            mRetrySearchFlg = false;
                            mIsSearchFlg = false;
                            mHandler.removeCallbacks(mAfterSearchPrinter);

                            mDeviceHashMap.put(deviceInfo.getSerialNumberFotSearch(), deviceInfo);

                            // Publishes the list found so far, sorted with true, before the probe
                            // starts, so the UI can show it at once.
                            BaseApplication.getInstance().setDeviceList(AppHelper.sortDevice(new ArrayList<>(mDeviceHashMap.values()), true));
                            mDiscoverListener.onFindPrinter();

                            // The listener reads mRetrySearchFlg when it runs; it was cleared just
                            // above, so discovery restarts only if another request set it in the
                            // meantime.
                            startStatusUpdate(deviceInfo, new PrinterStatusThread.PrinterStatusListener() {
                                @Override
                                public void onUpdated(DeviceInfo deviceInfo) {
                                    synchronized (mLockObject) {
                                             PrinterService.this.stopStatusUpdate();
                                             mDiscoverListener.onConnectPrinterFinished(deviceInfo);
                                             mStatusUpdateListener.onStatusUpdated(deviceInfo);
                                             if (mRetrySearchFlg) {
                                                 PrinterService.this.startDiscovery(false);
                                             }
                                    }
                                }
                            });
                        }
                    }
                }
            }

            // Removal is passed straight to the listener; the device stays in mDeviceHashMap.
            public void onRemovePrinter(LWPrintDiscoverPrinter discoverPrinter, Map<String, String> properties) {
                synchronized (mLockObject) {
                    if (mDiscoverListener != null) {
                        DeviceInfo deviceInfo = createDeviceInfo(properties);

                        mDiscoverListener.onRemovePrinter(deviceInfo);
                    }
                }
            }
        };

        // Probes the found devices one at a time during a search with connect. Each probed device
        // is removed from the map, so the map holds only candidates not yet tried.
        mPrinterStatusListener4StartUp = new PrinterStatusThread.PrinterStatusListener() {
            @Override
            public void onUpdated(DeviceInfo deviceInfo) {
                synchronized (mLockObject) {
                    // An empty map means no startup probe is in progress, so the update is only
                    // forwarded to the status listener.
                    if (!mDeviceHashMap.isEmpty()) {
                        mDeviceHashMap.remove(deviceInfo.getSerialNumberFotSearch());
                        // on status -16 try the next found device, if any
                        if (deviceInfo.getStatusCode() == -16) {
                            // With status -16 the probe stops and the next best device is tried.
                            // Example: with three found devices, the first gives -16 and two
                            // remain, so the best of those two (sorted with false) is probed next.
                            PrinterService.this.stopStatusUpdate();
                            if (mDeviceHashMap.isEmpty()) {
                                mDiscoverListener.onConnectPrinterFinished(deviceInfo);
                                mStatusUpdateListener.onStatusUpdated(deviceInfo);
                                mIsSearchFlg = false;
                            } else {
                                List<DeviceInfo> deviceInfos = AppHelper.sortDevice(new ArrayList<>(mDeviceHashMap.values()), false);
                                PrinterService.this.startStatusUpdate(deviceInfos.get(0), mPrinterStatusListener4StartUp);
                            }
                        } else {
                            // Any other status ends the search on this device; clearing the map
                            // makes later updates take the plain forwarding branch.
                            mDeviceHashMap.clear();
                            PrinterService.this.stopStatusUpdate();
                            mDiscoverListener.onConnectPrinterFinished(deviceInfo);
                            mStatusUpdateListener.onStatusUpdated(deviceInfo);
                            mIsSearchFlg = false;
                        }
                    } else {
                        // The null check here guards only this branch; the other branches call
                        // both listeners directly.
                        if (mStatusUpdateListener != null) {
                            mStatusUpdateListener.onStatusUpdated(deviceInfo);
                        }
                    }
                }
            }
        };

        // A new service starts READY, so the first print() is accepted.
        mLastPrintingState = PrinterConstants.Status.READY;
        mPreparePrintingState = false;
        mLockObject = new Object();
        mHandler = new Handler(Looper.getMainLooper());
        mDeviceHashMap = new LinkedHashMap<>();
    }

    /**
     * A membership test on the priority list, used as an allow-list of models.
     */
    private boolean isTragetDevice(String simplifiedModelName) {
        return Arrays.asList(Constants.PRINTER_PRIORITY).contains(simplifiedModelName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    //endregion

    //region LifeCycle

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }
    //endregion

    //region Service

    private void setStatusUpdateListener(final StatusUpdateServiceListener listener) {

        // Every setter takes the lock so a listener swap cannot interleave with a callback that
        // reads it.
        synchronized (mLockObject) {
            mStatusUpdateListener = listener;
        }
    }

    private void setDiscoverListener(final DiscoverServiceListener listener) {

        synchronized (mLockObject) {
            mDiscoverListener = listener;
        }
    }

    private void setFeedServiceListener(final FeedServiceListener listener) {

        synchronized (mLockObject) {
            mFeedServiceListener = listener;
        }
    }

    private void setPrintListener(final PrintServiceListener listener) {

        synchronized (mLockObject) {
            mPrintListener = listener;
        }
    }

    /**
     * Loads the discovered properties into mLwPrint to read device information, taking the USB
     * model name from it, or null when none is returned.
     */
    private DeviceInfo createDeviceInfo(final Map<String, String> properties) {
        DeviceInfo deviceInfo = null;
        mLwPrint.setPrinterInformation(properties);
        Map<String, ?> devInfo = mLwPrint.getDeviceInformation();
        String wifiUsbModel = devInfo != null ? (String) mLwPrint.getDeviceInformation().get("usbmdl") : null;
        deviceInfo = new DeviceInfo.Builder().modelName(properties.get("name")).deviceInfo(properties)
                .wifiUsbModel(wifiUsbModel)
                .build();

        return deviceInfo;
    }

    private void startDiscovery(final boolean with_connect) {
        synchronized (mLockObject) {
            // Stored before the checks below, so a repeated request while a search runs can still
            // change the connect mode used by the callback.
            mSearchWithConnect = with_connect;
            if (mIsSearchFlg) {
                return;
            } else if (mPrinterStatusThread.isRunning()) {
                mRetrySearchFlg = true;
                return;
            } else {
                mIsSearchFlg = true;
            }

            // Each search starts from an empty map, so devices from an earlier search do not carry
            // over.
            mDeviceHashMap.clear();

            // The callback is set again on every start, before discovery begins.
            mDiscoverPrinter.setCallback(mDiscoveryCallback);
            mDiscoverPrinter.startDiscover(this);

            // This runs 5000 ms after the search starts. It always stops discovery, publishes the
            // sorted list and notifies the discover listener if one is attached. With results, no selected device and
            // with_connect, it probes the first sorted device and leaves mIsSearchFlg set until
            // the startup listener ends. With no results, or without with_connect, it clears the
            // flag. With results and a selected device, it clears the flag too.
            mAfterSearchPrinter = new Runnable() {
                @Override
                public void run() {
                    // Discovery stops at the five-second mark whatever was found, so results are
                    // only those reported in that window.
                    stopDiscovery();
                    if (mDeviceHashMap.isEmpty()) {
                        mIsSearchFlg = false;
                    } else {
                        // A device already selected skips the automatic probe, even with
                        // with_connect.
                        DeviceInfo currentDevice = Printer.getInstance().getSelectCurrentDeviceInfo();
                        if (currentDevice == null) {
                            // Probes the best candidate by the sort with false; the startup
                            // listener then walks the rest on status -16.
                            List<DeviceInfo> deviceInfos = AppHelper.sortDevice(new ArrayList<>(mDeviceHashMap.values()), false);
                            if (with_connect) {
                                startStatusUpdate(deviceInfos.get(0), mPrinterStatusListener4StartUp);
                            } else {
                                mIsSearchFlg = false;
                            }
                        } else {
                            mIsSearchFlg = false;
                        }
                    }

                    // The list stored for the UI uses the sort with true, which can differ from
                    // the probe order.
                    BaseApplication application = (BaseApplication)getApplication();
                    application.setDeviceList(AppHelper.sortDevice(new ArrayList<>(mDeviceHashMap.values()), true));

                    if (mDiscoverListener != null) {
                        mDiscoverListener.onFindPrinter();
                    }
                }
            };
            // The task is posted only after all setup, and is removed again by startConnect or the
            // top-priority path.
            mHandler.postDelayed(mAfterSearchPrinter, 5000);
        }
    }

    /**
     * Can be called when no search is running; print, feed and connect call it without checking.
     */
    private void stopDiscovery() {
        synchronized (mLockObject) {
            mDiscoverPrinter.stopDiscover();
        }
    }

    private void startStatusUpdate(DeviceInfo deviceInfo, PrinterStatusThread.PrinterStatusListener listener) {

        synchronized (mLockObject) {
            // A call while a probe is running is dropped along with its listener, which is why
            // callers stop the thread before starting one.
            if (!mPrinterStatusThread.isRunning()) {
                mPrinterStatusThread.start(deviceInfo, listener);
            }
        }
    }

    /**
     * Called from inside each listener too, so one probe yields one update.
     */
    private void stopStatusUpdate() {

        synchronized (mLockObject) {
            mPrinterStatusThread.stop();
        }
    }

    // checks the printer status first, then feeds the tape if the printer is ready
    private void doTapeFeed(final int feedMode) {
        // Stops any probe and search first so the current device can be probed with the feed
        // listener; a search interrupted here is not restarted.
        mPrepareFeedingState = true;
        stopStatusUpdate();
        stopDiscovery();
        mIsSearchFlg = false;
        // The device comes from BaseApplication, not from the discovery map.
        startStatusUpdate(BaseApplication.getInstance().getCurrentDeviceInfo(), new PrinterStatusThread.PrinterStatusListener() {
                    @Override
                    public void onUpdated(DeviceInfo deviceInfo) {
                        synchronized (mLockObject) {
                            PrinterService.this.stopStatusUpdate();
                            mStatusUpdateListener.onStatusUpdated(deviceInfo);

                            // The decision uses the application-wide status code rather than the
                            // deviceInfo passed in.
                            int status = BaseApplication.getInstance().getPrinterStatusCode();
                            mPrepareFeedingState = false;
                            // On any non-zero status the feed is skipped and only the status
                            // update reaches the client.
                            if(status == 0) {
                                LWPrintForApp printForApp = BaseApplication.getInstance().getLWPrintForApp();
                                if (mPrintCallback != null) {
                                    printForApp.setCallback(mPrintCallback);
                                }
                                mFeedingState = true;
                                // The print callback also handles feed phases and feed aborts, so
                                // it is set before the feed starts.
                                printForApp.doTapeFeed(feedMode);
                            }
                        }
                    }
                }
        );
    }

    private void doFetchStatus() {
        // Does nothing during a search, so a fetch cannot take the status thread from the startup
        // probe.
        if (mIsSearchFlg) return;
        stopStatusUpdate();
        DeviceInfo currentDeviceInfo = BaseApplication.getInstance().getCurrentDeviceInfo();
        // With no current device, nothing is probed; the thread is only stopped.
        if (currentDeviceInfo == null) {
            stopStatusUpdate();
        } else {

            // A one-shot probe: the listener stops the thread before forwarding the status.
            startStatusUpdate(currentDeviceInfo, new PrinterStatusThread.PrinterStatusListener() {
                @Override
                public void onUpdated(DeviceInfo deviceInfo) {
                    synchronized (mLockObject) {
                        PrinterService.this.stopStatusUpdate();
                        mStatusUpdateListener.onStatusUpdated(deviceInfo);
                    }
                }
            });
        }
    }

    private void print() {
        // A second request while PRINTING is ignored. Only the phase-4 or error callbacks, or a
        // failed bitmap job, leave that state, so READY and ERROR both allow a new print.
        if (mLastPrintingState == PrinterConstants.Status.PRINTING) return;

        // Set before the probe so the binder's isPreparePrinting is true while the status is
        // checked.
        mPreparePrintingState = true;
        stopStatusUpdate();
        stopDiscovery();
        mIsSearchFlg = false;
        // The print itself starts only inside this listener, after the current device's status
        // arrives.
        startStatusUpdate(BaseApplication.getInstance().getCurrentDeviceInfo(), new PrinterStatusThread.PrinterStatusListener() {
                    @Override
                    public void onUpdated(DeviceInfo deviceInfo) {
                        synchronized (mLockObject) {
                            PrinterService.this.stopStatusUpdate();
                            mStatusUpdateListener.onStatusUpdated(deviceInfo);
                            // Status 0 is the only code that lets printing go on; any other code
                            // ends the prepare state with no print and no error callback.
                            if (BaseApplication.getInstance().getPrinterStatusCode() == 0) {

                                // A tape width mismatch also stops the job silently here; the
                                // status update already sent is the only result.
                                if (BaseApplication.getInstance().isMatchTapeWidth() == false) {
                                    mPreparePrintingState = false;
                                    return;
                                }
                                LWPrintForApp printForApp = BaseApplication.getInstance().getLWPrintForApp();
                                printForApp.setCallback(mPrintCallback);
                                mPreparePrintingState = false;
                                // PRINTING is set before the job is submitted, so a print() call
                                // in the meantime is rejected.
                                mLastPrintingState = PrinterConstants.Status.PRINTING;
                                // Layout files are drawn from renderers; anything else prints from
                                // a prepared bitmap asset.
                                if (BaseApplication.getInstance().isLayoutFile()) {
                                    printLayout();
                                } else {
                                    printBitmap();
                                }

                            } else {
                                mPreparePrintingState = false;
                            }
                        }
                    }
                }
        );
    }

    /**
     * Builds the print bitmap, logs its length, and submits it; any exception marks the state
     * ERROR so a new print is accepted.
     */
    private void printBitmap() {
        BaseApplication appContext = BaseApplication.getInstance();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            Bitmap bitmap = createBitmap();

            float printerResolution = BaseApplication.getInstance().getSelectedPrinterResolution();

            // Converts the bitmap width from pixels to millimetres for the log. Example: 360
            // pixels at a resolution of 180 is 2 inches, which the constant then turns into
            // millimetres.
            sendPrintLog((int)(bitmap.getWidth()/printerResolution * Constants.INCH_TO_MILLIMETER));

            appContext.getLWPrintForApp().doPrint(bitmap, appContext.getPrintParameters());
        } catch (Exception ex) {
            ex.printStackTrace();
            mLastPrintingState = PrinterConstants.Status.ERROR;
        }
    }

    /**
     * Loads the label image from assets, scales it to the printable height of the current tape,
     * adds side margins and possibly extra height, and centres it on a white canvas.
     */
    private Bitmap createBitmap() {
        Bitmap bitmapFile = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        String filePath = "";
        // The asset path comes from the catalog's current file when isHCL() is true, otherwise
        // from the file info.
        if (BaseApplication.getInstance().isHCL()) {
            // get file path
            filePath = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().bitmapFilePath;

        } else {
            filePath = BaseApplication.getInstance().getFileInfo().bitmapFilePath;
        }
        // load bitmap

        AssetManager assetManager = getResources().getAssets();
        // try-with-resources closes the asset stream even when decoding fails.
        try (InputStream inputStream = assetManager.open(filePath)) {
            bitmapFile = BitmapFactory.decodeStream(inputStream, null, options);
            Bitmap bitmapSource = bitmapFile;
            // Target height is the printable area for the current tape width and printer
            // resolution, looked up by enum value.
            float height = RenderUtils.getPrintArea(
                    RenderUtils.TapeWidth.valueOf(BaseApplication.getInstance().getTapeWidthInMM()),
                    RenderUtils.PrintResolution.valueOf(BaseApplication.getInstance().getSelectedPrinterResolution()));
            // Width keeps the aspect ratio. Example: a 400×100 source with a printable height of
            // 128 becomes 512×128.
            float width = height * bitmapSource.getWidth() / bitmapSource.getHeight();
            bitmapFile = Bitmap.createScaledBitmap(bitmapSource, (int) width, (int) height, true);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Makes a transparent version of the scaled image before it is drawn onto the canvas.
        Bitmap bitmap = Utils.createTransparentBitmap(bitmapFile);

        float printMargin = BaseApplication.getInstance().getPrintMargin();
        int printerResolution = BaseApplication.getInstance().getSelectedPrinterResolution();
        // The margin in millimetres is turned into pixels at the printer resolution and added to
        // both sides, hence the factor 2.
        float bitmapWidth = bitmap.getWidth() + (printMargin / Constants.INCH_TO_MILLIMETER) * printerResolution * 2;
        Bitmap workablePrintBitmap = null;
        // The USB model name of the current device decides the extra height below.
        String usbModelName = BaseApplication.getInstance().getCurrentDeviceInfo().getDeviceInfo().get("usbmdl");

        float bitmapHeight = bitmap.getHeight();
        // On 18 mm tape, every model but one named USB model gets 12 extra pixel rows; centring
        // then puts 6 above and 6 below the image.
        if (BaseApplication.getInstance().getTapeWidthInMM() == RenderUtils.TapeWidth.W_18MM.value() &&
                !usbModelName.equals("LW-C410")) {
            bitmapHeight = bitmap.getHeight() + 12;
        }
        // The truncating casts drop any fractional pixel of the computed size.
        workablePrintBitmap = Bitmap.createBitmap(
                (int) bitmapWidth,
                (int) bitmapHeight,
                Bitmap.Config.ARGB_8888);
        // recreate bitmap
        Canvas canvas = new Canvas(workablePrintBitmap);
        canvas.drawColor(Color.WHITE);
        Matrix centeredMatrix = new Matrix();
        // Integer division centres the image; an odd difference leaves the extra pixel on the
        // right or bottom.
        centeredMatrix.postTranslate((workablePrintBitmap.getWidth() - bitmap.getWidth())/2  ,
                (workablePrintBitmap.getHeight() - bitmap.getHeight())/2);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, centeredMatrix, paint);

        return workablePrintBitmap;
    }
    /**
     * Prints a layout by cloning each renderer, adjusting the clone for the current printer and
     * tape, and passing the list to the SDK as one drawing.
     */
    private void printLayout() {
        BaseApplication appContext = BaseApplication.getInstance();
        AltTapeInfo altTapeInfo = appContext.getAltTapeInfo();
        // Resolution is taken from the SDK object here, while printBitmap takes it from the
        // application settings.
        int printResolution = appContext.getLWPrintForApp().getResolution();
        List<TapeRenderer> modifiedRenderers = new ArrayList<>();
        // The renderer list comes from the tape info when isHCL() is true, otherwise from the file
        // info.
        List<TapeRenderer> originalRenderers = appContext.isHCL()
                ? appContext.getTapeInfo().getRendererList()
                : appContext.getFileInfo().rendererList;

        int w = 0;
        boolean isTapeHorizontalMarginFixedToMinimum = false;
        for (TapeRenderer originalRenderer : originalRenderers) {
            try {
                // Cloning leaves the stored renderers unchanged by the resolution, width and
                // margin settings below.
                TapeRenderer clonedRenderer = (TapeRenderer) originalRenderer.clone();
                // Overwritten on every pass, so the logged length is that of the last renderer, or
                // 0 when the list is empty.
                w = (int)clonedRenderer.getAreaLengthMM();

                clonedRenderer.setResolution(printResolution);

                if (altTapeInfo != null) {
                    // Once one pass finds the minimum margin, the flag stays true for every later
                    // renderer in this job.
                    if (altTapeInfo.isCurrentMarginMinimum()) {
                        isTapeHorizontalMarginFixedToMinimum = true;
                    }
                    // Tape width from the alternate tape info is converted from millimetres to
                    // inches as the drawing breadth.
                    clonedRenderer.setAreaBreadthInch(altTapeInfo.getCurrentTapeWidth().intValue()/Constants.INCH_TO_MILLIMETER);
                }
                clonedRenderer.setHorizontalMarginsMinimum(isTapeHorizontalMarginFixedToMinimum);
                // Prepare runs after all settings are applied, so it works with the new resolution
                // and size.
                if (clonedRenderer.needsToPrepare()) {
                    clonedRenderer.prepare();
                }
                modifiedRenderers.add(clonedRenderer);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // The log is sent before the print job is submitted, so it is sent even if the job fails
        // later.
        sendPrintLog(w);

        // The SDK draws all modified renderers through this one object.
        RendererListPrintDraw draw = new RendererListPrintDraw(modifiedRenderers);

        appContext.getLWPrintForApp().doPrint(draw, appContext.getPrintParameters());
    }

    // endregion

    //region Print Log Utils

    private void sendPrintLog(int w) {
        // Nothing is logged unless the user has opted in; the setting defaults to false.
        if (loadAllowUsageSurvey()) {
            PrintlogContainer pLog = new PrintlogContainer(w);
            Printlog rl = new Printlog(this,pLog);
            rl.sendFBALog();
            PrintlogTaskManager taskManager = new PrintlogTaskManager(this);
            taskManager.addContainer(pLog);
            taskManager.send();
        }
    }


    /**
     * Reads the opt-in flag from the private settings file.
     */
    private boolean loadAllowUsageSurvey() {
        return getSharedPreferences("homecraftlabel_user_settings", Context.MODE_PRIVATE)
                .getBoolean("allow_usage_survey", false);
    }

    //endregion

    //region Notification Utils

    private void sendGuidanceNotification() {
        // Shows a guidance notification only when the check is enabled in the default preferences.
        SharedPreferences sharedPrefsBanner = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean supportTag = sharedPrefsBanner.getBoolean("ConfLabelEditorMobileCheckShow", false);
        if (!supportTag) {
            return;
        }
        // A stored time of 0 means never shown, so the weekly check is skipped.
        long dt = sharedPrefsBanner.getLong("ConfirmLabelEditorModileDateTime", 0);
        if (dt != 0) {
            Date LastConfDay = new Date(dt);
            Date today = new Date();
            // The week is 1000*60*60*24*7 = 604,800,000 ms, which fits in an int; a gap at or
            // under that returns with nothing shown.
            long lcd = LastConfDay.getTime();
            long tm = today.getTime();
            // show at most once a week
            if ((tm - lcd) <= 1000*60*60*24*7) {
                return;
            }
        }
        // notification channel
        String name = getString(R.string.PRINT_NOTIFICATONS);
        // The channel gets high importance while the builder sets default priority; on newer
        // Android versions the channel setting applies.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Creating a channel with an id that already exists does not make a second channel, so
        // repeated calls are harmless.
        NotificationChannel notificationChannel = new NotificationChannel("Harrier_Channel_2", name, importance);
        // notification
        Notification.Builder notify = new Notification.Builder(this.getApplicationContext());
        notify.setSmallIcon(R.mipmap.ic_launcher);
        notify.setContentText(getString(R.string.New_App_Release_Message));
        notify.setContentTitle(getString(R.string.New_App_Release_Title));
        notify.setStyle(new Notification.BigTextStyle().bigText(getString(R.string.New_App_Release_Message)));
        notify.setTicker("");
        notify.setAutoCancel(true);
        notify.setCategory(Notification.CATEGORY_PROGRESS);
        notify.setPriority(Notification.PRIORITY_DEFAULT);
        notify.setChannelId("Harrier_Channel_2");

        // pending intent
        String mailAddress;
        // The link opened depends on the app language; both targets open through a view intent.
        if (TextUtils.equals(LanguageHelper.getEnglishName(), "Simplified-Chinese")) {
            mailAddress = "https://support.vendor.example/lemdl/";
        } else {
            mailAddress = "https://play.google.com/store/apps/details?id=com.epson.labeleditormobile";
        }
        Uri uri = Uri.parse(mailAddress);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_IMMUTABLE is required on Android 12 and later for PendingIntents.
        PendingIntent pending = PendingIntent.getActivity(PrinterService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notify.setContentIntent(pending);


        // The notification id 2 means a new notice replaces an earlier one with the same id.
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Service.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        notificationManager.notify(2, notify.build());
        // The show time is saved with commit, a synchronous write, so the weekly check sees it at
        // once.
        Date today = new Date();
        // set DateTime
        sharedPrefsBanner.edit().putLong("ConfirmLabelEditorModileDateTime", today.getTime()).commit();
        // Starts the nested MyService after the notification is posted.
        Intent myIntent = new Intent(PrinterService.this, MyService.class);
        startService(myIntent);
    }

    /**
     * A minimal started service with no behaviour of its own.
     */
    public static class MyService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Returns the default result of the base class.
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means clients cannot bind to this service.
            return null;
        }
    }
    //endregion
}
