/*
 * Runs a single printer status query on a background thread and hands the result to a listener as
 * a new DeviceInfo. start creates a WorkerThread only when none is held, stop clears its listener
 * and interrupts it, and isRunning reports whether the held thread is still alive. The worker
 * holds the shared LWPrint instance's monitor for the whole query, and a separate lock guards the
 * target device and listener, which the caller's thread may change while run executes. A held
 * thread blocks start even after run has returned, so stop must be called before a new query can
 * begin.
 */
package com.epson.homecraftlabel.threads;

import android.content.Context;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.model.DeviceInfo;
import com.epson.lwprint.sdk.LWPrint;

import java.util.List;
import java.util.Map;

public class PrinterStatusThread {

    /**
     * One LWPrint is created per PrinterStatusThread and handed to every worker it starts; workers
     * lock on it, so their SDK calls on this instance never overlap.
     */
    private LWPrint mLwPrint;
    Context mContext;
    /**
     * Non-null from start until stop, whether or not the worker has finished; start checks it to
     * decide whether to create a thread.
     */
    Thread mThread = null;

    public interface PrinterStatusListener {
        void onUpdated(DeviceInfo deviceInfo);
    }

    public PrinterStatusThread(Context context) {
        this.mContext = context;
        mLwPrint = new LWPrint(mContext);
    }

    /**
     * The device info and listener are set before the thread starts, so run always sees them; if a
     * worker is still held, the call does nothing and the new arguments are dropped.
     */
    public synchronized void start(DeviceInfo deviceInfo, PrinterStatusListener listener) {
        if (mThread == null) {
            mThread = new WorkerThread(mContext, mLwPrint);
            WorkerThread workerThread = (WorkerThread) mThread;
            workerThread.setDeviceInfo(deviceInfo);
            workerThread.setListener(listener);
            workerThread.startThread();
        }
    }

    /**
     * The listener is cleared under the worker's lock before the interrupt, so a run that is still
     * in progress delivers no callback after stop returns. The reference is then dropped so the
     * next start creates a fresh worker.
     */
    public synchronized void stop() {
        if (mThread != null) {
            ((WorkerThread)mThread).setListener(null);
            ((WorkerThread)mThread).stopThread();
            mThread = null;
        }
    }

    /**
     * False when no worker is held or once its run has returned, even if stop has not been called
     * yet.
     */
    public synchronized Boolean isRunning() {
        Boolean isRunning = false;
        if (mThread != null) {
            isRunning = mThread.isAlive();
        }
        return isRunning;
    }

    public class WorkerThread extends Thread {

        private Context mContext;
        private LWPrint mLwPrint;

        private DeviceInfo mDeviceInfo;

        private PrinterStatusListener mListener;
        /**
         * Guards mDeviceInfo and mListener, which the setters write on the caller's thread while
         * run reads them on the worker.
         */
        private Object mLockObject;

        public WorkerThread(Context context, LWPrint lwPrint) {
            this.mContext = context;
            this.mLwPrint = lwPrint;
            this.mLockObject = new Object();
        }

        public void startThread() {
            this.start();
        }

        public void stopThread() {
            this.interrupt();
        }

        public void setDeviceInfo(DeviceInfo deviceInfo) {
            synchronized (mLockObject) {
                this.mDeviceInfo = deviceInfo;
            }
        }

        public void setListener(PrinterStatusListener listener) {
            synchronized (mLockObject) {
                this.mListener = listener;
            }
        }

        @Override
        public void run() {
            // Setting the target printer and fetching its status must stay one unit; holding the
            // LWPrint monitor keeps another worker on the same instance from switching the target
            // between these calls.
            synchronized (mLwPrint) {
            try {
                synchronized (mLockObject) {
                    // Must come before fetchPrinterStatus, which queries the printer set here.
                    mLwPrint.setPrinterInformation(mDeviceInfo.getDeviceInfo());
                }

                Map<String, Integer> statusMap = mLwPrint.fetchPrinterStatus();
                int statusCode = mLwPrint.getDeviceErrorFromStatus(statusMap);

                // An empty map means no status came back. The code is forced to -16, which
                // AppHelper.getDeviceStatus maps to not connected, and the app-wide status keeps
                // its last value rather than being overwritten with an empty map.
                if (statusMap.isEmpty()) {
                    // No status received: treat as not connected
                    statusCode = -16;
                } else {
                    BaseApplication.getInstance().setPrinterStatus(statusMap);
                }

                List<Integer> supportedTapeTypes = mLwPrint.getKindOfTape();
                int currentTapeType = mLwPrint.getTapeKindFromStatus(statusMap);
                int currentTapeWidth = mLwPrint.getTapeWidthFromStatus(statusMap);

                Map<String, String> devicesMap = mLwPrint.getDeviceInformation();
                // Checked only when the SDK returns device information and a saved model is
                // present. If the reported "usbmdl" value differs from the saved model, the
                // printer is reported as not connected (-16) with no tape width (-1).
                if (devicesMap != null && mDeviceInfo.getWiFiUsbModel() != null) {
                    if (!(devicesMap.get("usbmdl").equals(mDeviceInfo.getWiFiUsbModel()))) {
                        currentTapeWidth = -1;
                        statusCode = -16;
                    }
                }
                // Status code 33 also clears the tape width to -1, but its status code is kept.
                if (statusCode == 33) {
                    currentTapeWidth = -1;
                }
                // The listener is read under the lock so it cannot be cleared halfway through; the
                // callback runs on this worker thread while both locks are held.
                synchronized (mLockObject) {
                    if (mListener != null)  {
                        mListener.onUpdated(new DeviceInfo.Builder()
                                .statusCode(statusCode)
                                .supportedTapeTypes(supportedTapeTypes)
                                .modelName(mDeviceInfo.getModelName())
                                .currentTapeType(currentTapeType)
                                .currentTapeWidth(currentTapeWidth)
                                .wifiUsbModel(mDeviceInfo.getWiFiUsbModel())
                                .deviceInfo(mDeviceInfo.getDeviceInfo())
                                .build());
                    }
                }
            } catch (Exception ignore) {
                // Any exception thrown during the query ends up here. The listener then receives a
                // DeviceInfo carrying only the model name, the model from
                // mDeviceInfo.getWiFiUsbModel() and the device info, with no status code or tape
                // fields set.
                synchronized (mLockObject) {
                    if (mListener != null)  {
                        mListener.onUpdated(new DeviceInfo.Builder()
                                .modelName(mDeviceInfo.getModelName())
                                .wifiUsbModel(mDeviceInfo.getWiFiUsbModel())
                                .deviceInfo(mDeviceInfo.getDeviceInfo())
                                .build());
                    }
                }
            }
            }
        }
    }
}
