package com.epson.homecraftlabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.epson.homecraftlabel.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * The start, not a test: starts the app from its launcher as Android does, under Robolectric,
 * answers the first-run dialogs with their OK buttons and waits for the printer from the printer
 * list given with -Dlwprint.printers. Each screen and dialog it reaches is written as a PNG
 * (AppHost.screenshot) and printed with its class and the texts it shows. Run it with
 * {@code mvn test -Dtest=AppStart -Dlwprint.printers=stubs/printers.json}; its name keeps it out
 * of a plain {@code mvn test}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private AppHost mHost;

    @Test
    public void start() {
        System.out.println("Printer list: " + System.getProperty("lwprint.printers",
                "(none given: -Dlwprint.printers=<file>)"));
        mHost = AppHost.start();
        show("splash");
        // The splash holds for 2 s, then the top screen opens with the licence agreement.
        mHost.advance(Duration.ofMillis(2100));
        show("licence");
        mHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        show("usage");
        mHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        if (mHost.topDialog() != null) {
            show("notice");
            mHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        // Discovery reports what it found after 5 s, then the first printer that answers connects.
        try {
            mHost.waitFor(() -> BaseApplication.getInstance().getCurrentDeviceInfo() != null,
                    Duration.ofSeconds(8));
        } catch (AssertionError e) {
            System.out.println("No printer connected within 8 s.");
        }
        show("top");
        DeviceInfo printer = BaseApplication.getInstance().getCurrentDeviceInfo();
        if (printer != null) {
            System.out.println("Printer: " + printer.getModelName() + ", serial " + printer.getSerialNumber()
                    + ", " + printer.getCurrentTapeWidthMM() + " mm tape");
        }
    }

    /** Writes the screenshots and prints the screen's class and the texts it and its dialogs show. */
    private void show(String name) {
        System.out.println();
        System.out.println("== " + mHost.current().getClass().getSimpleName());
        for (Dialog dialog : mHost.showingDialogs()) {
            System.out.println("   dialog " + dialog.getClass().getSimpleName());
            WebView webView = AppHost.find(dialog.getWindow().getDecorView(), WebView.class);
            if (webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
                String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
                System.out.println("   | " + html.replaceAll("(?s)<head>.*?</head>", "")
                        .replaceAll("<[^>]*>", "").trim().replaceAll("\\s*\n\\s*", "\n   | "));
            }
        }
        for (String text : mHost.visibleTexts()) {
            System.out.println("   | " + text.replace("\n", "\n   | "));
        }
        for (File file : mHost.screenshot(name)) {
            System.out.println("   picture: " + file.getPath());
        }
    }
}
