/*
 * Shows a non-cancelable dialog with no title bar: a WebView renders an HTML notice read from the
 * app assets for the current language, and a single OK button sits below it. getMessage reads and
 * decodes the page, and onCreateDialog builds the WebView and the dialog. Any link tapped in the
 * page opens outside the app through a view intent. The OK listener is read only while the dialog
 * is being built, so setPositiveListener has to be called before the dialog is created.
 */
package com.epson.homecraftlabel.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.epson.homecraftlabel.DialogFragmentBase;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.util.LanguageHelper;

import java.io.IOException;
import java.io.InputStream;

public class DiscontinuationDialogFragment extends DialogFragmentBase {
    private Dialog licenseDialog;
    private WebView webView;
    private DialogInterface.OnClickListener s_positiveListener = null;

    public static DiscontinuationDialogFragment newInstance() {
        DiscontinuationDialogFragment f = new DiscontinuationDialogFragment();
        return f;
    }

    private String getMessage() {
        AssetManager manager = getActivity().getAssets();
        byte[] data = null;
        String ret = null;
        try {
            // The asset folder is picked by LanguageHelper.getEnglishName(), so each supported
            // language needs its own copy of the page; if reading fails, the empty catch leaves
            // ret null.
            InputStream is = manager.open(String.format("Discontinuation/%s/Introduce LEM Google Play.html", LanguageHelper.getEnglishName()));
            data = readStream(is, 2048);
            ret = new String(data, ApplicationDefines.CHARSET_NAME_UTF8);
            is.close();
        } catch (IOException e) {
        }

        return ret;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        s_positiveListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelable off, back presses and taps outside do not dismiss the dialog; only the
        // OK button closes it.
        setCancelable(false);

        if (licenseDialog != null) {
            return licenseDialog;
        }

        webView = new WebView(getActivity());

        String message = getMessage();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;		// コンテキストメニューを出さない
            }
        });
        webView.setLongClickable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_NoTitleBar);
        builder.setView(webView);
        // The listener in the field at this moment is the one bound to the button; a later
        // setPositiveListener call does not reach a dialog already built. A null listener still
        // gives an OK button that dismisses.
        builder.setPositiveButton(R.string.OK, s_positiveListener);

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        licenseDialog = null;
    }
}
