// Stand-in for the label printer SDK's LWPrintForApp: print and feed jobs run on a thread of their own
// and end up as PNG labels and one JSON line per job in an output folder, instead of on tape.
package com.epson.lwprint.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Output folder: the system property lwprint.output, else files/lwprint/printed. Each label is
 * jobNNNN-copyC-pageP.png (black ink on white); each job appends one line to jobs.log.
 */
public class LWPrintForApp extends LWPrint {

    // Luminance below this is ink, so light ink colours (gold, grey) still print.
    private static final int PRINT_THRESHOLD = 192;
    // One job at a time, as on a printer.
    private static final Object sJobLock = new Object();

    private LWPrintCallback mCallback;
    private volatile int mPageNumber;

    public LWPrintForApp(Context context) {
        super(context);
    }

    public Map<String, String> getPrinterInformation() {
        return mPrinterInformation;
    }

    public int getResolution() {
        String resolution = mPrinterInformation == null ? null : mPrinterInformation.get("resolution");
        return resolution == null ? 180 : Integer.parseInt(resolution);
    }

    public String getModelName() {
        if (mPrinterInformation == null) {
            return "";
        }
        String model = mPrinterInformation.get("usbmdl");
        if (model == null || model.isEmpty()) {
            model = mPrinterInformation.get("name");
        }
        return model == null ? "" : model;
    }

    public void setCallback(LWPrintCallback callback) {
        mCallback = callback;
    }

    /**
     * The copy being printed, 1 to ParameterKeyCopies (the app's progress counts copies).
     */
    public int getPageNumberOfPrinting() {
        return mPageNumber;
    }

    public void doPrint(final LWPrintDraw draw, final Map<String, Object> parameters) {
        startJob(draw, null, parameters);
    }

    public void doPrint(final Bitmap bitmap, final Map<String, Object> parameters) {
        startJob(null, bitmap, parameters);
    }

    /**
     * Mode 0 feeds, -1 feeds and cuts; the abort reason is always 0.
     */
    public void doTapeFeed(final int mode) {
        final LWPrintCallback callback = mCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error;
                synchronized (sJobLock) {
                    File folder = outputFolder();
                    JSONObject line = logLine(folder, mode == -1 ? "feedAndCut" : "feed");
                    error = jobError();
                    if (error == 0) {
                        pause();
                    }
                    writeLog(folder, line, error);
                }
                if (callback == null) {
                    return;
                }
                if (error != 0) {
                    callback.onAbortTapeFeedOperation(LWPrintForApp.this, 0, error);
                } else {
                    callback.onChangeTapeFeedOperationPhase(LWPrintForApp.this, 4);
                }
            }
        }, "LWPrint-feed").start();
    }

    /**
     * The job works on a copy of the parameters taken now. Its abort reason is always 0.
     */
    private void startJob(final LWPrintDraw draw, final Bitmap bitmap, Map<String, Object> parameters) {
        final Map<String, Object> copy = new HashMap<>(parameters);
        final LWPrintCallback callback = mCallback;
        mCancelled = false;
        mPageNumber = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error;
                synchronized (sJobLock) {
                    error = print(draw, bitmap, copy);
                }
                if (callback == null) {
                    return;
                }
                if (error != 0) {
                    callback.onAbortPrintOperation(LWPrintForApp.this, 0, error);
                } else {
                    callback.onChangePrintOperationPhase(LWPrintForApp.this, 4);
                }
            }
        }, "LWPrint-print").start();
    }

    /**
     * Draws each page of each copy on a canvas of the page's size in dots (the app sizes them for
     * getResolution()), or takes the bitmap as it is, and writes every label as a PNG.
     */
    private int print(LWPrintDraw draw, Bitmap bitmap, Map<String, Object> parameters) {
        File folder = outputFolder();
        JSONObject line = logLine(folder, "print");
        put(line, "copies", parameters.get("ParameterKeyCopies"));
        put(line, "tapeWidth", parameters.get("ParameterKeyTapeWidth"));
        put(line, "tapeCut", parameters.get("ParameterKeyTapeCut"));
        put(line, "density", parameters.get("ParameterKeyDensity"));
        JSONArray labels = new JSONArray();
        put(line, "labels", labels);
        int error = jobError();
        if (error == 0) {
            Object copiesValue = parameters.get("ParameterKeyCopies");
            int copies = copiesValue instanceof Integer ? (Integer) copiesValue : 1;
            if (draw != null) {
                draw.beginJob();
            }
            for (int copy = 1; copy <= copies && !mCancelled; copy++) {
                mPageNumber = copy;
                int pages = draw != null ? draw.getNumberOfPages() : 1;
                for (int page = 1; page <= pages && !mCancelled; page++) {
                    String name = String.format(Locale.ROOT, "job%04d-copy%d-page%d.png", line.optInt("job"), copy, page);
                    JSONObject label = new JSONObject();
                    put(label, "file", name);
                    Bitmap content = bitmap;
                    if (draw != null) {
                        draw.beginPage(page);
                        content = Bitmap.createBitmap(draw.getContentWidthForPage(page),
                                draw.getContentHeightForPage(page), Bitmap.Config.ARGB_8888);
                        draw.drawContent(new Canvas(content), page);
                        put(label, "margin", draw.getContentMarginForPage(page));
                        draw.endPage();
                    }
                    writePng(content, new File(folder, name));
                    labels.put(label);
                    pause();
                }
            }
            if (draw != null) {
                draw.endJob();
            }
            if (mCancelled) {
                put(line, "cancelled", true);
            }
        }
        writeLog(folder, line, error);
        return error;
    }

    /**
     * The printer's status read again from the settings file, else its "jobError".
     */
    private int jobError() {
        int error = getDeviceErrorFromStatus(fetchPrinterStatus());
        return error != 0 ? error : mPrinter.optInt("jobError", 0);
    }

    /**
     * As long as the entry's "labelMillis" says a label (or a feed) takes.
     */
    private void pause() {
        try {
            Thread.sleep(mPrinter.optLong("labelMillis", 0));
        } catch (InterruptedException e) {
            mCancelled = true;
        }
    }

    private void writePng(Bitmap content, File file) {
        Bitmap label = LWPrintBitmapBinarizer.binarize(content, content.getWidth(), content.getHeight(),
                PRINT_THRESHOLD, Color.BLACK, Color.WHITE);
        try (OutputStream out = new FileOutputStream(file)) {
            label.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private File outputFolder() {
        String path = System.getProperty(OUTPUT_PROPERTY);
        File folder = path != null ? new File(path) : new File(mContext.getFilesDir(), "lwprint/printed");
        folder.mkdirs();
        return folder;
    }

    /**
     * The start of a job's log line: its number (one more than the lines in jobs.log), kind and
     * printer.
     */
    private JSONObject logLine(File folder, String kind) {
        File log = new File(folder, "jobs.log");
        JSONObject line = new JSONObject();
        try {
            put(line, "job", log.exists() ? Files.readAllLines(log.toPath()).size() + 1 : 1);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        put(line, "kind", kind);
        if (mPrinterInformation != null) {
            put(line, "printer", mPrinterInformation.get("name"));
            put(line, "serial", mPrinterInformation.get("Serial Number"));
        }
        put(line, "resolution", getResolution());
        return line;
    }

    /**
     * Appends the line with its result, "completed" or "aborted", and the error code to jobs.log.
     */
    private void writeLog(File folder, JSONObject line, int error) {
        put(line, "result", error == 0 ? "completed" : "aborted");
        put(line, "error", error);
        try {
            Files.write(new File(folder, "jobs.log").toPath(),
                    (line.toString() + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
