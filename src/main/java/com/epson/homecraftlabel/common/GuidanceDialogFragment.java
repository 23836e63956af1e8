/*
 * Shows a language-specific HTML guidance page in a full-screen dialog that cannot be cancelled.
 * Links tapped in the page open in an external viewer. When the dialog is dismissed, it requests
 * the runtime permissions that fit the device's API level.
 */
package com.epson.homecraftlabel.common;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.epson.homecraftlabel.DialogFragmentBase;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.util.LanguageHelper;

import java.io.IOException;
import java.io.InputStream;

public class GuidanceDialogFragment extends DialogFragmentBase {

    /**
     * Request code passed with every permission request made on dismiss; the result is delivered
     * to the hosting activity.
     */
    private static int BlutoothPermissionRequestCode = 100;

    private WebView webView;
    private Dialog licenseDialog;

    /**
     * Passed to the OK button when the dialog is built, so it must be set before onCreateDialog
     * runs.
     */
    private DialogInterface.OnClickListener s_positiveListener = null;

    public static GuidanceDialogFragment newInstance() {
        return new GuidanceDialogFragment();
    }

    /**
     * Reads Guidance/<English language name>/NewAppInfo.html from assets; gives null when the file
     * cannot be read.
     */
    private String getMessage() {
        AssetManager manager = getActivity().getAssets();
        String message = null;
        try {
            InputStream input = manager.open(String.format("Guidance/%s/NewAppInfo.html", LanguageHelper.getEnglishName()));
            byte[] bytes = readStream(input, 2048);
            message = new String(bytes, "UTF-8");
            input.close();
        } catch (IOException ignore) {
        }
        return message;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener){
        s_positiveListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);
        if (licenseDialog != null) {
            return licenseDialog;
        }
        webView = new WebView(getActivity());
        String message = getMessage();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }

        });
        // Consumes long presses so the WebView shows no selection or context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts can reach WebAppInterface under the name "Android".
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_NoTitleBar);

        builder.setTitle(getString(R.string.New_App_Release_Title));

        builder.setView(webView);

        builder.setPositiveButton(R.string.OK, s_positiveListener);
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        licenseDialog = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // API 31 and later ask for Bluetooth scan and connect, and 33 and later add notifications.
        // Older versions ask for location instead.
        if(Build.VERSION.SDK_INT >= 31){//Android12以上
            if(Build.VERSION.SDK_INT >= 33){//Android13以上
                String[] PERMISSIONS = {
                        android.Manifest.permission.BLUETOOTH_SCAN,
                        android.Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.POST_NOTIFICATIONS
                };
                if (!checkPermissions(PERMISSIONS)) {
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, BlutoothPermissionRequestCode);
                }
            }
            else {
                String[] PERMISSIONS = {
                        android.Manifest.permission.BLUETOOTH_SCAN,
                        android.Manifest.permission.BLUETOOTH_CONNECT
                };
                if (!checkPermissions(PERMISSIONS)) {
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, BlutoothPermissionRequestCode);
                }
            }
        }
        else {
            String[] PERMISSIONS = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
            if (!checkPermissions(PERMISSIONS)) {
                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, BlutoothPermissionRequestCode);
            }
        }
    }

    /**
     * Returns false as soon as one permission is not granted, so the request is made only when
     * something is missing.
     */
    private boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            int result = ActivityCompat.checkSelfPermission(getContext(), permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
