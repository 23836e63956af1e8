package com.epson.homecraftlabel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_about);

        setBackActivity(CopyrightActivity.class);

        // バージョン表示.
        setVersionName();

        // クリックリスナー設定.
        setClickListener();
    }

    private void setVersionName() {

        // When the package lookup fails, getVersionName returns an empty string, which gives
        // "Version " with nothing after it; a versionName of 1.2.0 gives "Version 1.2.0".
        String versionName = getVersionName(AboutActivity.this);
        String title = String.format("Version %s", versionName);

        TextView textView = (TextView) findViewById(R.id.app_version);
        textView.setText(title);
    }

    /**
     * Reads versionName from this app's own PackageInfo, where flags 0 request no extra data.
     * NameNotFoundException is logged and the empty default is returned.
     */
    private String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String appName   = "";
        try {
            PackageInfo packageInfo =
                    pm.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }

    private void setClickListener() {
        TextView textView = (TextView) findViewById(R.id.lbl_company);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://www.vendor.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public String getHeaderTitle() {
        // Replaces the base default, which returns the class name.
        return "About";
    }
}
