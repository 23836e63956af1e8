package com.epson.homecraftlabel.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.epson.homecraftlabel.CopyrightActivity;
import com.epson.homecraftlabel.DialogFragmentBase;
import com.epson.homecraftlabel.R;

import java.io.IOException;
import java.io.InputStream;

public class AboutUsageDialogFragment extends DialogFragmentBase {
    /**
     * インスタンス生成
     */
    public static AboutUsageDialogFragment newInstance() {
        return new AboutUsageDialogFragment();
    }

    /**
     * 利用状況調査報告の表示
     */
    private String loadUsageSurvey() {
        // The asset folder follows the value Utils.getLanguage() returns, so each supported
        // language needs its own copy of this file.
        String assetPath = String.format("SendUsage/%s/SendusageinformationComfirm.txt",
                Utils.getLanguage());

        AssetManager assetMgr = getActivity().getAssets();

        InputStream is;

        String ret = "";
        // Any IOException leaves ret as the empty string, so the dialog then shows an empty
        // message instead of failing.
        try {
            is = assetMgr.open(assetPath);
            byte[] buf = readStream(is, 2048);
            is.close();

            ret = new String(buf, "UTF-8");
        } catch (IOException e) {
        }

        return ret;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A true "disable_cancel" argument stops the back key and outside taps from cancelling the
        // dialog; a missing key reads as false.
        if (args.getBoolean("disable_cancel")) {
            setCancelable(false);
        }

        // AlertDialog作成
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.Title_usage_survey));

        builder.setMessage(loadUsageSurvey());

        builder.setPositiveButton(R.string.OK, mListener);
        builder.setNegativeButton(R.string.Cancel, mListener);

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (getActivity() != null) {
                            if (getActivity().getClass().equals(CopyrightActivity.class)) {
                                dismiss();
                                ((CopyrightActivity) getActivity()).toggleUsageSurvey();
                            }
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the dialog's normal key
                // handling still runs.
                return false;
            }
        });

        AlertDialog dialog = builder.create();
        if (dialog != null) {
            // The buttons are read only after show(), because AlertDialog creates its button views
            // when it is first shown; setAllCaps(false) keeps the labels in the case they were
            // written.
            dialog.show();
            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn.setAllCaps(false);
            btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btn.setAllCaps(false);
        }

        return dialog;
    }
}
