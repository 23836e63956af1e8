/*
 * Drives the app from its start through the Buy tape button, the Information screen and its links,
 * the companion-app rows and a system language change. Each check reads what the app hands to
 * other apps, through the host's list of outside intents, so no page or app really opens.
 * startWithPrinter writes the printer list before the start, and the tests that use it wait for
 * the printer's idle icon. install registers a package with a launcher activity, so the same
 * Information rows that opened store pages then launch the installed apps.
 */
package com.epson.homecraftlabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.epson.homecraftlabel.catalog.CatalogInfo;
import com.epson.homecraftlabel.common.AdditionalFontList;
import com.epson.homecraftlabel.font.FontInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** Buy tape, the Information screen, the companion apps and a system language change. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * The shop address as far as the model parameter; each Buy tape test appends a
     * family-and-model name and then the OSV suffix below.
     */
    private static final String SHOP = "http://go.labelshop.example/redirect.aspx?CN2=US&CTC=LwBuyTape&LG2=en&PRN=";
    private static final String OSV = "&OSV=ARDAPI_1.0.35";
    /**
     * Store page prefix; the companion's package name is appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    // ----- buy tape -----

    @Test
    public void buyTapeOpensTheShopForTheConnectedModel() {
        AppHost host = startWithPrinter("LW-C610");
        host.click(R.id.image_buy_tape);
        // The connected model goes in the PRN parameter after its family name.
        assertEquals(SHOP + "LabelWorks_LW-C610" + OSV, lastUri(host));
    }

    @Test
    public void buyTapeWithoutAPrinterOpensTheShopForTheDefaultModel() {
        AppHost host = AppHost.start();
        host.passFirstRun(false);
        host.click(R.id.image_buy_tape);
        // With no printer written, the address still names a model, so Buy tape works before any
        // connection.
        assertEquals(SHOP + "LabelWorks_LW-600P" + OSV, lastUri(host));
    }

    @Test
    public void buyTapeForAModelOutsideTheLabelWorksFamilyUsesItsOwnShopName() {
        AppHost host = startWithPrinter("OK600P");
        host.click(R.id.image_buy_tape);
        // The same address, built from another family name for this model.
        assertEquals(SHOP + "PRIFIA_OK600P" + OSV, lastUri(host));
    }

    // ----- information -----

    @Test
    public void informationShowsPrivacyStatementLicenceAndAbout() throws IOException {
        AppHost host = AppHost.start();
        host.passFirstRun(false);
        host.click(R.id.image_view_information);
        assertTrue(host.current() instanceof CopyrightActivity);

        host.click(R.id.privacy_statement);
        // Each link is a VIEW intent for another app, so lastUri reads its data.
        assertEquals("https://support.vendor.example/lw/ps/privacy_statement_ga_en.html", lastUri(host));

        host.click(R.id.license_layout);
        // The licence is compared by its first line only, read straight from the English asset, so
        // the check holds whatever follows it.
        String firstLine = firstLine("License/English/license.txt");
        assertTrue(host.visibleTexts().stream().anyMatch(text -> text.startsWith(firstLine)));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The licence shows in a dialog, not as an outside intent, so the count at the end does
        // not include it.
        assertNull(host.topDialog());

        // The licence's OK lets the next row react again.
        host.click(R.id.about_layout);
        assertTrue(host.current() instanceof AboutActivity);
        // The version text comes from the About screen's own view.
        assertEquals("Version 1.2.0", ((TextView) host.current().findViewById(R.id.app_version)).getText().toString());
        host.click(R.id.lbl_company);
        assertEquals("http://www.vendor.example/", lastUri(host));
        // The privacy statement and the company link, the only outside intents this test causes.
        assertEquals(2, host.outsideIntents().size());
    }

    // ----- companion apps -----

    @Test
    public void companionAppsOpenTheirStorePagesThenLaunchOnceInstalled() {
        AppHost host = AppHost.start();
        host.passFirstRun(false);
        host.click(R.id.image_view_information);
        host.click(R.id.layout_epson_ilabel);
        assertEquals(STORE + "com.epson.ilabel", lastUri(host));
        host.click(R.id.layout_epson_labeleditor);
        assertEquals(STORE + "com.epson.labeleditormobile", lastUri(host));

        // The person installs both from the store and comes back to Information.
        install("com.epson.ilabel");
        // Both are installed before going back, so the Information screen opened next already sees
        // them.
        install("com.epson.labeleditormobile");
        // Going back to the top screen and opening Information again makes the rows look up the
        // packages anew.
        host.pressBack();
        host.click(R.id.image_view_information);
        host.click(R.id.layout_epson_ilabel);
        // An installed companion is started by its launcher component rather than sent to the
        // store.
        assertEquals(new ComponentName("com.epson.ilabel", "com.epson.ilabel.Main"), lastIntent(host).getComponent());
        host.click(R.id.layout_epson_labeleditor);
        assertEquals(new ComponentName("com.epson.labeleditormobile", "com.epson.labeleditormobile.Main"),
                lastIntent(host).getComponent());
        // The two store pages, the permission request when the top screen came back, and the two apps.
        assertEquals(5, host.outsideIntents().size());
    }

    // ----- language change -----

    /** Korean is one of the languages the app lists: its catalog, texts and fonts ship. */
    @Test
    @Config(qualifiers = "ko")
    public void aStartInKoreanReachesTheTopScreenAndAnEditor() {
        AppHost host = AppHost.start();
        // After 2.1 s on the clock a dialog is expected on top, holding the licence text in
        // Korean.
        host.advance(Duration.ofMillis(2100));
        TextView licence = host.topDialog().findViewById(android.R.id.message);
        assertTrue(licence.getText().toString().startsWith("Licence agreement"));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Answers the first-run dialogs in the order the app shows them, ending on the top screen.
        host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof TopCategoryActivity);
        assertEquals(4, BaseApplication.getInstance().getTopCategories().size());
        List<FontInfo> fonts = AdditionalFontList.getInstance().getFontList();
        // The Korean font list holds 19 fonts, the first named as asserted.
        assertEquals(19, fonts.size());
        assertEquals("KRSJLeafwindR", fonts.get(0).fontName);
        // Opens the first template of the second sub-category under the first panel, as in
        // PreviewPrintTest.
        PreviewPrintTest.openTemplate(host, R.id.button_row0_col1, 1, 0);
        assertTrue(host.current() instanceof EditCatalogActivity);
    }

    @Test
    public void languageChangeReloadsTheCatalogAndFinishesThePausedScreen() {
        AppHost host = AppHost.start();
        host.passFirstRun(false);
        BaseApplication app = BaseApplication.getInstance();
        CatalogInfo first = app.getCatalogInfo();

        // The resumed top screen does not listen.
        RuntimeEnvironment.setQualifiers("ko");
        host.systemBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The same catalog object is still in place, so no reload happened while the top screen
        // was resumed.
        assertSame(first, app.getCatalogInfo());
        assertTrue(host.current() instanceof TopCategoryActivity);

        // Paused under Information, it reloads the catalog and closes.
        host.click(R.id.image_view_information);
        host.systemBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The reload is waited for, up to 5 s, by checking that the catalog object has been
        // replaced.
        host.waitFor(() -> app.getCatalogInfo() != first, Duration.ofSeconds(5));
        // Only Information is left on the stack: the paused top screen below it finished itself.
        assertEquals(1, host.stack().size());
        assertTrue(host.current() instanceof CopyrightActivity);
        CatalogInfo reloaded = app.getCatalogInfo();
        assertNotSame(first, reloaded);

        // The next top screen shows the reloaded catalog, once.
        host.pressBack();
        // A fresh start after the back press; the clock is moved past the start screen again.
        host = AppHost.start();
        host.advance(Duration.ofMillis(2100));
        assertTrue(host.current() instanceof TopCategoryActivity);
        assertEquals(4, app.getTopCategories().size());
        // The reloaded catalog's first path sits at position 1 of the top categories, and with
        // four categories it is listed once.
        assertSame(reloaded.getCatalogPathList().get(0), app.getTopCategories().get(1));
    }

    // ----- helpers -----

    private static AppHost startWithPrinter(String model) {
        // One online printer with no error, whose name, serial and model are built from the given
        // model string.
        AppHost.writePrinters("[{\"name\":\"" + model + " Desk\",\"Serial Number\":\"" + model + "-01\",\"usbmdl\":\""
                + model + "\",\"resolution\":180,\"tapeWidthMM\":12,\"online\":true,\"error\":0,\"jobError\":0}]");
        AppHost host = AppHost.start();
        host.passFirstRun(false);
        // Returns only once the printer's idle icon shows, waiting up to 10 s.
        host.waitFor(() -> host.current().findViewById(R.id.image_printer_idle).getVisibility() == View.VISIBLE,
                Duration.ofSeconds(10));
        return host;
    }

    private static Intent lastIntent(AppHost host) {
        List<Intent> intents = host.outsideIntents();
        // Fails with a message instead of an index error when nothing was sent to another app.
        assertTrue("no intent for another app", !intents.isEmpty());
        return intents.get(intents.size() - 1);
    }

    private static String lastUri(AppHost host) {
        Intent intent = lastIntent(host);
        // Only VIEW intents carry the address returned.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData().toString();
    }

    /** Installs a package with a launcher activity <package>.Main, as the store would. */
    private static void install(String packageName) {
        // Changes Robolectric's package manager for the running application.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The Main activity is added only if it is missing.
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter lets a lookup for the package's launch intent find the Main
        // activity.
        packageManager.addIntentFilterForActivity(main, filter);
    }

    private static String firstLine(String asset) throws IOException {
        // UTF-8 decoding; the reader and the asset stream close when the block ends.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open(asset), StandardCharsets.UTF_8))) {
            // Null when the asset is empty.
            return reader.readLine();
        }
    }
}
