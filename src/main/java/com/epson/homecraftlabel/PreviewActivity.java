/*
 * Shows a scalable preview of the label and drives printing, saving and navigation from that
 * screen. initContent takes one of two paths. For layout files it clones the active renderer, sets
 * breadth, margins and resolution on the clone, and prepares it so the tape length can be stored
 * in the application. Otherwise it loads an asset bitmap, switching the tape width in its path if
 * needed and scaling it to the print area. Printing runs from print() to the status listener, then
 * the tape width check, then a progress dialog with a one-second timer polling the page count,
 * then the print listener, which closes the dialog and records history. onPause drops the
 * listeners and the timer; onResume re-attaches them while the application still reports preparing
 * or printing.
 */
package com.epson.homecraftlabel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.epson.homecraftlabel.common.ErrorMessageHelper;
import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.common.PrintingDialogFragment;
import com.epson.homecraftlabel.common.TapeInfo;
import com.epson.homecraftlabel.common.WaitingSpinnerProgressDialogFragment;
import com.epson.homecraftlabel.common.status.CatalogImageFileHelper;
import com.epson.homecraftlabel.draw.renderer.RenderUtils;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.edit.ConfirmDialogFragment;
import com.epson.homecraftlabel.model.DeviceInfo;
import com.epson.homecraftlabel.tape.AltTapeInfo;
import com.epson.homecraftlabel.util.Constants;
import com.epson.lwprint.sdk.LWPrintForApp;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewActivity extends BaseActivity implements ScalablePreviewView.ScaleEventListener, ConfirmDialogFragment.OnOkClickListener {
    /**
     * Used as both the first delay and the repeat period, in milliseconds, of the progress polling
     * timer.
     */
    private static final long INDICATOR_UPDATE_INTERVAL = 1000;

    private ScalablePreviewView mPreviewView;

    /**
     * Spinner shown between print() and the first status callback; it is null when not shown, so
     * show and hide each act at most once.
     */
    private WaitingSpinnerProgressDialogFragment mWaitingDialog = null;
    /**
     * Non-null only while the printing progress dialog is up; the timer task skips its update when
     * this is null.
     */
    private PrintingDialogFragment mIndicatorDialog = null;
    /**
     * Non-null while the progress timer runs; startTimerForPrintingProgress uses it to refuse a
     * second timer.
     */
    private Timer mTimer;

    /**
     * Last error dialog created; showErrorDialog shows nothing new while this one is still
     * showing.
     */
    private AlertDialog mAlertDialog;

    private View mResetScale;
    private ImageView mImage100Percent;
    private ImageView mImageNot100Percent;

    /**
     * Cleared by initContent on every resume and set by save or print; while false, the top button
     * asks for confirmation before leaving.
     */
    private boolean isSaved = false;
    /**
     * Makes the reset-scale control start disabled only on the first initButtons call; later
     * resumes keep the state onScale or the reset button left.
     */
    private boolean isFirst = true;
    /**
     * Set by onPrintError so that the following onPrintDone skips writing a history entry.
     */
    private boolean mFailToPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_preview);
        setBackActivity(EditCatalogActivity.class);
        // The print setting button reaches this screen through moveToNextActivity; back navigation
        // is overridden below to simply finish.
        setNextActivity(PrintSettingActivity.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching the listeners and stopping the timer keeps print callbacks from driving this
        // screen's dialogs while it is in the background; onResume restores them if a job is still
        // running.
        clearListener();
        stopTimerForPrintingProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks for a fresh printer status every time the screen comes back.
        BaseApplication.getInstance().doFetchStatus();

        // If a print was being prepared when the screen was left, the status listener is
        // re-attached so the pending status still reaches this screen; otherwise any leftover
        // spinner is dismissed.
        if (!BaseApplication.getInstance().isPreparePrinting()) {
            hideWaitingProgress();
        } else {
            setStatusListener();
        }
        // For a print already under way, the print listener, progress dialog and polling timer are
        // restored.
        if (!BaseApplication.getInstance().isPrinting()) {
            hidePrintingProgress();
        } else {
            setPrintListener();
            showIndicatorDialog();
            startTimerForPrintingProgress(INDICATOR_UPDATE_INTERVAL, INDICATOR_UPDATE_INTERVAL);
        }
        // Content and buttons are rebuilt on each resume so the preview reflects settings changed
        // on other screens.
        initContent();
        initButtons();
        this.mPreviewView.resetContent();
    }

    @Override
    public String getHeaderTitle() {
        return "Preview";
    }

    @Override
    public void moveToBackActivity() {
        finish();
    }

    @Override
    public void onOkClicked() {
        moveToTopActivity();
    }

    private void initContent() {
        this.mPreviewView = (ScalablePreviewView) findViewById(R.id.view_preview);
        this.mPreviewView.setScaleEventListener(this);
       TapeRenderer renderer = getRenderer();
       // Layout files are drawn by a renderer; every other case is drawn from a prebuilt bitmap
       // asset.
       if(BaseApplication.getInstance().isLayoutFile()){
           try {
               // The changes below are made on a clone, not on the renderer returned by
               // getRenderer.
               renderer = (TapeRenderer)renderer.clone();
                AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
                boolean isMarginMinimum = false;
                if(altTapeInfo != null){
                    isMarginMinimum = altTapeInfo.isCurrentMarginMinimum();
                    // Converts the current tape width from millimetres to inches to set the
                    // renderer's breadth.
                    renderer.setAreaBreadthInch(altTapeInfo.getCurrentTapeWidth().intValue() / Constants.INCH_TO_MILLIMETER);
                }
                renderer.setHorizontalMarginsMinimum(isMarginMinimum);
                renderer.setResolution(BaseApplication.getInstance().getSelectedPrinterResolution());
                // prepare must follow the width, margin and resolution setters, because the length
                // read next is computed from them.
                renderer.prepare(); // To calculate length

                // PreviewPrinterInfoFragment later shows this rounded millimetre value as the tape
                // length.
                BaseApplication.getInstance().setTapeLength(Math.round(renderer.getAreaLengthMM()));
           } catch (CloneNotSupportedException e) {
               e.printStackTrace();
           }
            this.mPreviewView.setTapeRenderer(renderer);
        } else {
            String imageFilePath = null;
            // The bitmap path comes from the catalog's current file when isHCL is true, otherwise
            // from the loaded file info.
            if (BaseApplication.getInstance().isHCL()) {
                imageFilePath = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().bitmapFilePath;
            } else {
                imageFilePath = BaseApplication.getInstance().getFileInfo().bitmapFilePath;
            }
            CatalogImageFileHelper imageFileHelper = new CatalogImageFileHelper(imageFilePath);
            // The helper's tape width must be a decimal number, or parseInt throws a
            // NumberFormatException.
            Integer imageTapeWidth = Integer.parseInt(imageFileHelper.getTapeWidth());
            AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
            if (altTapeInfo != null) {
                Integer currentTapeWidth = altTapeInfo.getCurrentTapeWidth();
                // When the loaded tape width differs from the image's, the path is rebuilt with
                // the current width and written back to whichever info object supplied it.
                if (!imageTapeWidth.equals(currentTapeWidth)) {
                    imageFileHelper.setTapeWidth(Integer.toString(currentTapeWidth));
                    imageFilePath = imageFileHelper.buildImageFilePath();
                    if (BaseApplication.getInstance().isHCL()) {
                        BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().setBitmapPath(imageFilePath);
                    } else {
                        BaseApplication.getInstance().getFileInfo().bitmapFilePath = imageFilePath;
                    }
                }

            }

            Bitmap imageBitmap = null;
            if (imageFilePath != null) {
                AssetManager assetManager = getResources().getAssets();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inMutable = true;
                // try-with-resources closes the asset stream. A failure to open, decode or scale
                // is caught and printed; imageBitmap then stays null if decoding never finished.
                try (InputStream inputStream = assetManager.open(imageFilePath)) {
                    imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
                    if (altTapeInfo != null) {
                        RenderUtils.TapeWidth imageWidth = RenderUtils.TapeWidth.valueOf(altTapeInfo.getCurrentTapeWidth());
                        RenderUtils.PrintResolution printResolution = RenderUtils.PrintResolution.valueOf(BaseApplication.getInstance().getSelectedPrinterResolution());
                        float printArea = RenderUtils.getPrintArea(imageWidth, printResolution);
                        // Keeps the aspect ratio while making the height equal to the print area;
                        // for example, a 400x100 bitmap with a print area of 128 gives a width of
                        // 400*128/100 = 512 and a height of 128.
                        int scaleWidth = (int) (imageBitmap.getWidth() * printArea / imageBitmap.getHeight());
                        Bitmap scaleBitmap = Bitmap.createScaledBitmap(imageBitmap, scaleWidth, (int) printArea, true);
                        imageBitmap = scaleBitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This may be null if there was no path or the asset could not be read.
            this.mPreviewView.setBitmap(imageBitmap);
        }
        this.isSaved = false;
    }

    private void initButtons() {
        final PreviewActivity self = this;

        findViewById(R.id.button_print_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.moveToNextActivity();
            }
        });

        mResetScale = findViewById(R.id.reset_scale);
        mImage100Percent = (ImageView) findViewById(R.id.view_100percent);
        mImageNot100Percent = (ImageView) findViewById(R.id.view_not_100percent);

        if (isFirst) {
            mResetScale.setEnabled(false);
            isFirst = false;
        }
        mResetScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the button is selected, which onScale sets for a non-1 scale; it
                // restores the icons, disables itself and resets the view's scale.
                if (mResetScale.isSelected()) {
                    mResetScale.setSelected(false);
                    mImage100Percent.setVisibility(View.INVISIBLE);
                    mImageNot100Percent.setVisibility(View.VISIBLE);
                    mResetScale.setEnabled(false);
                    mPreviewView.resetContentScale();
                }
            }
        });
        /*
         * top
         */
        findViewById(R.id.button_preview_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unsaved label triggers a confirmation dialog whose OK leads to onOkClicked; a
                // saved one goes straight to the top screen.
                if(!isSaved) {
                    ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                    confirmDialogFragment.show(getSupportFragmentManager(), ConfirmDialogFragment.class.toString());
                }else
                    self.moveToTopActivity();
            }
        });
        /*
         * save
         */
        findViewById(R.id.button_preview_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileManager fileManager = new FileManager(
                    self.getFilesDir(), null, self.getCacheDir());
                int size = fileManager.getSaveFileSize(FileManager.FileType.Document);
                // Saving is allowed only while getSaveFileSize reports under 100; a non-null
                // result from saveToFile counts as success.
                if (size < 100) {

                    TapeInfo tapeInfo = BaseApplication.getInstance().getTapeInfo();
                    if (null != fileManager.saveToFile(FileManager.FileType.Document, tapeInfo)) {
                        showErrorDialog(-1, R.string.Save_Success);
                    } else {
                        showErrorDialog(-1, R.string.Save_error_message);
                    }
                } else {    // over max size
                    showErrorDialog(-1, R.string.File_is_full);
                }
                // Set after any save attempt, whatever its outcome, so the top button then leaves
                // without confirmation.
                self.isSaved = true;
            }
        });
        /*
         * print
         */
        findViewById(R.id.button_preview_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print();
                self.isSaved = true;
            }
        });
    }

    /**
     * Returns the first renderer of a loaded file, or the active renderer of the current tape when
     * no file is loaded. It returns null if the needed object is missing or the renderer list is
     * empty.
     */
    private TapeRenderer getRenderer(){
        FileManager.FileInfo fileInfo = BaseApplication.getInstance().getFileInfo();
        if (fileInfo == null) {
            TapeInfo tapeInfo = BaseApplication.getInstance().getTapeInfo();
            if (tapeInfo == null)
                return null;
            return tapeInfo.getActiveRenderer();
        }
        if (fileInfo.rendererList == null || fileInfo.rendererList.size() < 1)
            return null;
        return fileInfo.rendererList.get(0);
    }

    @Override
    public void onScale(ScalablePreviewView v, float scale) {
        // Only a scale other than exactly 1.0 enables the reset control; returning to 1.0 by
        // gesture does not disable it.
        if (scale != 1.0f) {
            mResetScale.setSelected(true);
            mImage100Percent.setVisibility(View.VISIBLE);
            mImageNot100Percent.setVisibility(View.INVISIBLE);
            mResetScale.setEnabled(true);
        }
    }

    /**
     * Returns true when the application reports a matching tape width. Otherwise it shows an error
     * and returns false. For the model string checked here with exactly one supported width of 24,
     * it shows a more specific message than the general mismatch.
     */
    private boolean checkTapeWidth(){
        if (BaseApplication.getInstance().isMatchTapeWidth()) {
            return true;
        } else	{

            if ("LW-C410".equals(RenderUtils.usbmdl)){
                if(BaseApplication.getInstance().getAltTapeInfo().getSupportedTapeWidths() != null &&
                        BaseApplication.getInstance().getAltTapeInfo().getSupportedTapeWidths().size() == 1) {
                    if (BaseApplication.getInstance().getAltTapeInfo().getSupportedTapeWidths().get(0) == 24) {
                        showErrorDialog(-1, R.string.PrintStart_notmutch_tapewidth);
                        return false;
                    }
                }
            }
            showErrorDialog(-1, R.string.PrintStart_tapenomatched);
            return false;
        }
    }

    private void setStatusListener() {
        final PreviewActivity self = this;

        BaseApplication.getInstance().setStatusListener(new BaseApplication.StatusListener() {
            @Override
            public void onStatusUpdated() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Forwards the status to the printer info fragment, if present, before any
                        // print decision is made.
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.printer_status);
                        if (fragment != null) {
                            PreviewPrinterInfoFragment printerInfoFragment = (PreviewPrinterInfoFragment)fragment;
                            printerInfoFragment.updatePrintStatus();
                        }

                        hideWaitingProgress();
                        int errorCode = BaseApplication.getInstance().getPrinterStatusCode();
                        // Code 0 means the printer is ready: once the width check passes, the
                        // progress dialog and polling start. Any other code is shown as a printer
                        // error.
                        if (errorCode == 0) {
                            if (!checkTapeWidth()) {
                                return;
                            }
                            showIndicatorDialog();
                            startTimerForPrintingProgress(INDICATOR_UPDATE_INTERVAL, INDICATOR_UPDATE_INTERVAL);
                        } else {
                            ErrorMessageHelper errorMessageHelper = new ErrorMessageHelper(self);
                            String errorMessage = errorMessageHelper.getMessage(1, errorCode);
                            showErrorDialog(-1, errorMessage);
                        }
                    }
                });
            }
        });
    }

    private void startTimerForPrintingProgress(long startDelay, long period) {

        // The guard keeps at most one timer running, since onResume and the status listener can
        // both try to start it.
        if(this.mTimer != null)
            return;

        this.mTimer = new Timer();

        this.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the dialog is updated on the UI
                // thread, and only while it still exists.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIndicatorDialog == null) {
                            return;
                        }

                        LWPrintForApp lwprint = BaseApplication.getInstance().getLWPrintForApp();
                        mIndicatorDialog.setProgress(lwprint.getPageNumberOfPrinting());
                    }
                });
            }
        }, startDelay, period);
    }

    private void setPrintListener() {
        // The failure flag is reset with each registration so that an earlier failed job does not
        // suppress history for this one.
        this.mFailToPrint = false;
        final PreviewActivity self = this;
        BaseApplication.getInstance().setPrintListener(new BaseApplication.PrintListener() {
            @Override
            public void onPrintDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopTimerForPrintingProgress();
                        int copies = BaseApplication.getInstance().getAltTapeInfo().getCurrentCopies();
                        if (mIndicatorDialog != null) {
                            // Sets progress to the full copy count just before dismissal, so the
                            // dialog ends on the total.
                            mIndicatorDialog.setProgress(copies);
                        }
                        hidePrintingProgress();
                    }
                });
                // This runs on the callback's thread and not inside the UI runnable; history is
                // written only when no print error was reported.
                if(!mFailToPrint){
                    saveHistory();
                }
            }

            @Override
            public void onPrintError(int epsonResult) {
                mFailToPrint = true;
                ErrorMessageHelper errorMessageHelper = new ErrorMessageHelper(self);
                String errorMessage = errorMessageHelper.getMessage(1, epsonResult);
                showErrorDialog(-1, errorMessage);
                stopTimerForPrintingProgress();
                hidePrintingProgress();
            }
        });
    }

    /**
     * Saves the current tape info as a History file in the application's files and cache
     * directories.
     */
    private void saveHistory() {
        BaseApplication baseApplication = BaseApplication.getInstance();
        FileManager fileManager = new FileManager(baseApplication.getFilesDir(), null, baseApplication.getCacheDir());
        TapeInfo tapeInfo = baseApplication.getTapeInfo();
        fileManager.saveToFile(FileManager.FileType.History, tapeInfo);
    }

    private void stopTimerForPrintingProgress() {
        if (this.mTimer == null) {
            return;
        }

        // cancel stops further runs, purge drops cancelled tasks, and clearing the field lets a
        // later start create a new timer.
        this.mTimer.cancel();
        this.mTimer.purge();
        this.mTimer = null;
    }

    private void clearListener() {
        BaseApplication.getInstance().setStatusListener(null);
        BaseApplication.getInstance().setPrintListener(null);
    }

    private void showWaitingDialog() {
        if (this.mWaitingDialog == null) {
            this.mWaitingDialog = new WaitingSpinnerProgressDialogFragment();
            this.mWaitingDialog.show(getSupportFragmentManager(), "progress dialog");
        }
    }

    private void hideWaitingProgress() {
        if (this.mWaitingDialog != null) {
            this.mWaitingDialog.forceDismiss();
            this.mWaitingDialog = null;
        }
    }

    private void showIndicatorDialog() {
        // The dialog's maximum is the copy count, matching the page number the timer polls and the
        // final value set in onPrintDone.
        int maxPage = BaseApplication.getInstance().getAltTapeInfo().getCurrentCopies();
        if (this.mIndicatorDialog == null) {
            BaseApplication.getInstance().getLWPrintForApp();

            // Set information to the dialog
            Bundle arguments = new Bundle();
            arguments.putString("printer_name", BaseApplication.getInstance().getSelectedPrinterName());
            arguments.putInt("max", maxPage);

            this.mIndicatorDialog  = PrintingDialogFragment.newInstance();
            this.mIndicatorDialog.setArguments(arguments);
            this.mIndicatorDialog.show(getSupportFragmentManager(), "printing");
        }
    }

    private void hidePrintingProgress() {
        if (this.mIndicatorDialog != null) {
            this.mIndicatorDialog.dismiss();
            this.mIndicatorDialog = null;
        }
    }

    /**
     * message may be a String or a string resource Integer; an empty String or any other type
     * leaves the dialog without a message. A title is set only for a positive id, falling back to
     * the error title if the id does not resolve.
     */
    private void showErrorDialog(int titleId, Object message) {
        if ((this.mAlertDialog != null) && (this.mAlertDialog.isShowing())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        if (titleId > 0) {
            try {
                getResources().getResourceName(titleId);
            } catch (Exception e) {
                e.printStackTrace();
                titleId = R.string.TEPRA_ERROR_TITLE;
            }
            builder.setTitle(titleId);
        }

        if (message != null) {
            if ((message instanceof String) && (!((String) message).isEmpty())) {
                builder.setMessage((String) message);
            } else if (message instanceof Integer) {
                builder.setMessage((Integer) message);
            }
        }

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Clearing the reference on OK allows the next error to be shown.
                mAlertDialog = null;
            }
        });

        this.mAlertDialog = builder.create();
        this.mAlertDialog.show();
    }

    /**
     * Refuses to print without a current device or when the app status code is 3. Otherwise it
     * registers both listeners before starting, so no status or print callback is missed.
     */
    private void print() {
        DeviceInfo deviceInfo = BaseApplication.getInstance().getCurrentDeviceInfo();
        if (deviceInfo == null) {
            showErrorDialog(-1, R.string.PrintStart_notconnected);
            return;
        }

        if (BaseApplication.getInstance().getAppPrinterStatusCode() == 3) {
            showErrorDialog(-1, R.string.PrintStart_notconnected);
            return;
        }

        setStatusListener();
        setPrintListener();
        showWaitingDialog();
        BaseApplication.getInstance().print();
    }
}
