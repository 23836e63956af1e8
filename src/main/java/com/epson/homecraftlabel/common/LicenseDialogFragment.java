package com.epson.homecraftlabel.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.epson.homecraftlabel.BaseActivity;
import com.epson.homecraftlabel.CopyrightActivity;
import com.epson.homecraftlabel.DialogFragmentBase;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.TopCategoryActivity;
import com.epson.homecraftlabel.util.LanguageHelper;

import java.io.IOException;
import java.io.InputStream;

public class LicenseDialogFragment extends DialogFragmentBase {

    public static LicenseDialogFragment newInstance() {
        return new LicenseDialogFragment();
    }

    /**
     * Reads License/<English language name>/license.txt from assets; gives an empty message when
     * it cannot be read.
     */
    private String getLicenseMessage() {
        String message = "";
        AssetManager manager = getActivity().getAssets();
        try {
            InputStream input = manager.open(String.format("License/%s/license.txt", LanguageHelper.getEnglishName()));
            byte[] bytes = readStream(input, 2048);
            message = new String(bytes, "UTF-8");
            input.close();
        } catch (IOException ignore) {
        }
        return message;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments must be set before the dialog is created; each flag is read from them.
        Bundle bundle = getArguments();
        if (bundle.getBoolean("disable_cancel")) {
            setCancelable(false);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.LICENSE));
        dialogBuilder.setMessage(getLicenseMessage());
        dialogBuilder.setPositiveButton(R.string.OK, mListener);
        bundle = getArguments();
        if (bundle.getBoolean("has_cancel_button")) {
            dialogBuilder.setNegativeButton(R.string.Cancel, mListener);
        }
        dialogBuilder.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Action 1 is KeyEvent.ACTION_UP, so the top category activity is finished only
                // when the back key is released.
                if (event.getAction() ==1 && keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentActivity activity = getActivity();
                    if( activity != null && getActivity().getClass() == TopCategoryActivity.class) {
                        activity.finish();
                    }
                }

                BaseActivity baseActivity = BaseActivity.getInstance();
                if(baseActivity != null) {
                    if( baseActivity instanceof CopyrightActivity){
                        CopyrightActivity copyrightActivity = (CopyrightActivity)baseActivity;
                        copyrightActivity.resetAll();
                    }
                }

                // Returning false lets the dialog carry on with its own key handling, such as
                // closing on back when cancellable.
                return false;
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        // The dialog is shown here because getButton returns the buttons only after show has
        // created them.
        if (dialog != null) {
            dialog.show();
            bundle = getArguments();
            if (bundle.getBoolean("has_cancel_button")) {
                Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // Keeps the Cancel label in its own letter case.
                button.setAllCaps(false);
            }
        }
        return dialog;
    }
}
