package com.epson.homecraftlabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.epson.lwprint.sdk.LWPrintForApp;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Printer discovery and auto-connect, choosing a printer by hand, and the printer status, all
 * from the app's start with the SDK stand-in's printer list.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private static final String LW600P = printer("LW-600P Workshop", "600P-0002", "LW-600P", 12, "");
    private static final String PX400 = printer("LW-PX400 Storeroom", "PX400-0003", "LW-PX400", 9, "");
    private static final String C610 = printer("LW-C610 Office", "C610-0001", "LW-C610", 24, "");

    /** The start keeps the supported models and connects to the first priority model. */
    @Test
    public void startConnectsToTopPriorityPrinter() {
        AppHost host = start(LW600P, PX400, C610);

        BaseApplication app = BaseApplication.getInstance();
        assertEquals("LW-C610 Office", app.getSelectedPrinterName());
        assertEquals(2, app.getDeviceList().size());
        assertFooter(host, "24mm", R.id.image_printer_idle);
        assertEquals("C610-0001", prefs().getString("serial_number", null));
        assertEquals("LW-C610", prefs().getString("usbmdl", null));
    }

    /**
     * A printer chosen from the footer; the choice is kept: a later start connects to it although a model of
     * higher priority is listed, and nothing else of the earlier visit reacts to that connect.
     */
    @Test
    public void printerChosenFromFooterIsKeptForNextStart() {
        AppHost host = start(LW600P, PX400, C610);
        host.click(R.id.image_printer_status);
        assertTrue(host.current() instanceof SelectPrinterActivity);
        host.advance(Duration.ofMillis(5100));
        assertEquals("{LW-C610 Office=true, LW-600P Workshop=false}", rows(host).toString());

        choose(host, "LW-600P Workshop");
        assertTrue(host.current() instanceof TopCategoryActivity);
        assertFooter(host, "12mm", R.id.image_printer_idle);
        assertEquals("600P-0002", prefs().getString("serial_number", null));
        host.click(R.id.image_printer_status);
        host.advance(Duration.ofMillis(5100));
        assertEquals("{LW-C610 Office=false, LW-600P Workshop=true}", rows(host).toString());

        // Leave the app with Back and start it again.
        while (host.current() != null) {
            host.pressBack();
        }
        LWPrintForApp before = BaseApplication.getInstance().getLWPrintForApp();
        AppHost again = AppHost.start();
        again.advance(Duration.ofMillis(2100));
        until(again, () -> BaseApplication.getInstance().getLWPrintForApp() != before);
        again.settle();
        assertEquals(1, again.stack().size());
        assertTrue(again.current() instanceof TopCategoryActivity);
        assertNotSame(before, BaseApplication.getInstance().getLWPrintForApp());
        assertEquals("LW-600P Workshop", BaseApplication.getInstance().getSelectedPrinterName());
        assertFooter(again, "12mm", R.id.image_printer_idle);
    }

    /**
     * A printer chosen from the printer row of the print settings, which the choice returns to; the preview
     * shows the printer's status on the way, and an error code of the chosen printer shows its
     * message when the tape is fed.
     */
    @Test
    public void printSettingsChoosePrinterAndShowItsError() {
        AppHost host = start(LW600P, PX400, C610);
        host.click(R.id.button_row0_col0);
        ListView templates = host.current().findViewById(R.id.content_region);
        templates.performItemClick(templates.getChildAt(0), 0, templates.getItemIdAtPosition(0));
        host.settle();
        host.click(R.id.button_header_next);
        assertTrue(host.current() instanceof PreviewActivity);
        assertTrue(host.visibleTexts().contains("LW-C610 Office : Connected (24mm)"));
        host.click(R.id.button_print_setting);
        assertEquals("LW-C610 Office", text(host, R.id.selected_printer));

        host.click(R.id.region_selected_printer);
        host.advance(Duration.ofMillis(5100));
        choose(host, "LW-600P Workshop");
        assertTrue(host.current() instanceof PrintSettingActivity);
        assertEquals("LW-600P Workshop", text(host, R.id.selected_printer));

        AppHost.writePrinters("[" + printer("LW-600P Workshop", "600P-0002", "LW-600P", 12, ",\"error\":33") + "]");
        host.click(R.id.region_tape_feed);
        String message = host.current().getString(R.string.PrinterError_03_00000_00033);
        until(host, () -> host.visibleTexts().contains(message));
        assertTrue(host.visibleTexts().contains(message));
    }

    /** The footer follows the printer list at each status fetch, on whichever screen. */
    @Test
    public void footerFollowsPrinterStatus() {
        AppHost host = start(LW600P, PX400, C610);
        assertFooter(host, "24mm", R.id.image_printer_idle);

        AppHost.writePrinters("[" + LW600P + "," + printer("LW-C610 Office", "C610-0001", "LW-C610", 18, "") + "]");
        host.click(R.id.button_row0_col0);
        assertTrue(host.current() instanceof SelectCatalogActivity);
        until(host, () -> text(host, R.id.text_tape_width).equals("18mm"));
        assertFooter(host, "18mm", R.id.image_printer_idle);

        AppHost.writePrinters("[" + LW600P + "," + printer("LW-C610 Office", "C610-0001", "LW-C610", 18, ",\"online\":false") + "]");
        host.pressBack();
        assertTrue(host.current() instanceof TopCategoryActivity);
        String none = host.current().getString(R.string.Tape_None);
        until(host, () -> text(host, R.id.text_tape_width).equals(none));
        assertFooter(host, none, R.id.image_printer_notconnected);
    }

    /**
     * Without a saved printer and without the first priority model, the start probes the found
     * printers in priority order, not list order, and skips one that is offline.
     */
    @Test
    public void startProbesByPriorityAndSkipsOfflinePrinter() {
        AppHost host = start(printer("OK600P Home", "OK-0004", "OK600P", 9, ""), PX400,
                printer("LW-C410 Desk", "C410-0005", "LW-C410", 18, ",\"online\":false"), LW600P);
        assertFooter(host, host.current().getString(R.string.Tape_None), R.id.image_printer_notconnected);

        host.advance(Duration.ofMillis(5100));
        until(host, () -> "12mm".equals(text(host, R.id.text_tape_width)));
        assertEquals("LW-600P Workshop", BaseApplication.getInstance().getSelectedPrinterName());
        assertFooter(host, "12mm", R.id.image_printer_idle);
        assertEquals("600P-0002", prefs().getString("serial_number", null));
    }

    // ----- helpers -----

    private static String printer(String name, String serial, String model, int widthMM, String more) {
        return "{\"name\":\"" + name + "\",\"Serial Number\":\"" + serial + "\",\"usbmdl\":\"" + model
                + "\",\"resolution\":" + (model.equals("LW-C610") ? 360 : 180) + ",\"tapeWidthMM\":" + widthMM + more + "}";
    }

    private static AppHost start(String... printers) {
        AppHost.writePrinters("[" + String.join(",", printers) + "]");
        AppHost host = AppHost.start();
        host.passFirstRun(false);
        return host;
    }

    /** Lets the stand-in's status worker answer: settles until the condition holds, 2 s at most. */
    private static void until(AppHost host, BooleanSupplier condition) {
        try {
            host.waitFor(condition, Duration.ofSeconds(2));
        } catch (AssertionError timedOut) {
            // The asserts that follow tell what is wrong.
        }
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("homecraftlabel_user_settings", Context.MODE_PRIVATE);
    }

    private static String text(AppHost host, int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** The footer's tape width and which one of its three printer icons shows. */
    private static void assertFooter(AppHost host, String width, int shownIcon) {
        Activity screen = host.current();
        assertEquals(width, text(host, R.id.text_tape_width));
        for (int icon : new int[] {R.id.image_printer_idle, R.id.image_printer_error, R.id.image_printer_notconnected}) {
            assertEquals(screen.getResources().getResourceEntryName(icon),
                    icon == shownIcon, screen.findViewById(icon).getVisibility() == View.VISIBLE);
        }
    }

    /** The select-printer screen's rows: name, and whether it has the mark. */
    private static Map<String, Boolean> rows(AppHost host) {
        ListView list = host.current().findViewById(R.id.printer_list);
        Map<String, Boolean> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.printer_name)).getText().toString(),
                    row.findViewById(R.id.selected_printer).getVisibility() == View.VISIBLE);
        }
        return rows;
    }

    private static void choose(AppHost host, String name) {
        ListView list = host.current().findViewById(R.id.printer_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.printer_name)).getText().toString().equals(name)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                until(host, () -> !(host.current() instanceof SelectPrinterActivity));
                return;
            }
        }
        throw new AssertionError(name + " not listed: " + rows(host));
    }
}
