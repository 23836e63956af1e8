/*
 * Shows a full-screen, untitled, non-cancelable progress dialog for a print job. onCreateDialog
 * reads "printer_name" and "max" from the arguments into the title, the progress bar, the
 * total-page text and mMaxPage. setProgress later updates the bar, current page and percentage,
 * using mMaxPage as the divisor, and does nothing while no dialog exists.
 */
package com.epson.homecraftlabel.common;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epson.homecraftlabel.DialogFragmentBase;
import com.epson.homecraftlabel.R;

public class PrintingDialogFragment extends DialogFragmentBase {
    /**
     * Page total shared by onCreateDialog and setProgress; 0 means no percentage is shown.
     */
    private int mMaxPage = 0;

    public static PrintingDialogFragment newInstance() {
        return new PrintingDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset so a dialog created without arguments shows a total of 0 instead of a previous
        // value.
        mMaxPage = 0;
        String title = "";
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("printer_name");
            mMaxPage = args.getInt("max");
            Log.d("mydebug999", Thread.currentThread().getStackTrace()[2].toString() + ": mMaxPage is " + mMaxPage);
        }
        Dialog printingDialog = new Dialog(getActivity());
        // requestFeature must run before setContentView, or Android throws.
        printingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        printingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        printingDialog.setContentView(R.layout.printing_dialog);
        TextView dialogTilteText = (TextView) printingDialog.findViewById(R.id.dialog_title);
        dialogTilteText.setText(title);
        // Transparent window background, so only the layout itself is visible around the content.
        printingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        ProgressBar progressBar = (ProgressBar) printingDialog.findViewById(R.id.indicator);
        progressBar.setMax(mMaxPage);
        TextView maxPageText = (TextView) printingDialog.findViewById(R.id.maxPage);
        maxPageText.setText(String.valueOf(mMaxPage));

        // Back and outside touches can't close it; the caller must dismiss it when printing ends.
        setCancelable(false);

        return printingDialog;
    }

    public void setProgress(int progress) {
        Log.d("mydebug999", Thread.currentThread().getStackTrace()[2].toString() + ": progress is " + progress);
        // Before the dialog is created, progress updates are dropped.
        if (getDialog() == null) {
            Log.d("mydebug999", Thread.currentThread().getStackTrace()[2].toString() + ": hello");
            return;
        }

        ProgressBar progressBar = (ProgressBar) getDialog().findViewById(R.id.indicator);
        if (progressBar != null) {
            Log.d("mydebug999", Thread.currentThread().getStackTrace()[2].toString() + ": hello");
            progressBar.setProgress(progress);
        }

        TextView pageText = (TextView) getDialog().findViewById(R.id.page);
        if (pageText != null) {
            pageText.setText(String.valueOf(progress));
        }

        TextView percentText = (TextView) getDialog().findViewById(R.id.percent);
        if (percentText != null) {
            // With no known total, the percentage text keeps its layout value rather than dividing
            // by zero.
            if (mMaxPage == 0) {
                return;
            }

            // Page 3 of 8 gives 37.5, and the int cast shows "37%".
            float progPercent = (float)progress / mMaxPage * 100.0f;
            String percent = String.valueOf((int) progPercent);
            percentText.setText(percent + "%");
        }
    }
}
