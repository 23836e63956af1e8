/*
 * Runs the preview, save and print flows on a screen whose density matches the printer's 360 dpi,
 * checking what a person sees against what the printer writes. Each test writes a printer list as
 * JSON, starts the app, passes the first run and opens a template through the static helpers,
 * which other tests also call. A print is judged by the printer's job log in the files folder:
 * print waits for a new log line and for the app to stop printing, and the helpers read the named
 * PNG and the history files back. assertPrintMatchesPreview draws the preview first, prints, then
 * lays both images over each other by their ink boxes.
 */
package com.epson.homecraftlabel;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Preview, save and print, from the app's start. The screen's density equals the
 * printer's resolution (360 dpi), so the preview at 100% shows the label dot for dot and can be
 * laid over the printed PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h800dp-360dpi")
public class PreviewPrintTest {

    /** One LW-C610 with the given tape (mm) and extra JSON fields. */
    static String printer(int tapeMM, String extra) {
        // extra is appended right after the tape width, so it must begin with a comma, as in
        // ",\"labelMillis\":300"; an empty string adds nothing.
        return "[{\"name\":\"LW-C610 Desk\",\"Serial Number\":\"C610-1\",\"usbmdl\":\"LW-C610\","
                + "\"resolution\":360,\"tapeWidthMM\":" + tapeMM + extra + "}]";
    }

    static AppHost start(String printers, boolean consent) {
        // The printer list has to be in place before the app starts.
        AppHost.writePrinters(printers);
        AppHost host = AppHost.start();
        host.passFirstRun(consent);
        return host;
    }

    /** Top panel, then the sub-category row (none when -1), then the template row: the editor. */
    static void openTemplate(AppHost host, int panelId, int subRow, int row) {
        host.click(panelId);
        // A negative subRow skips the sub-category list, for panels that lead straight to
        // templates.
        if (subRow >= 0) {
            clickRow(host, subRow);
        }
        clickRow(host, row);
    }

    /** File and documents (text in a frame) from Home organizing / Living room, then Next. */
    static void previewFileAndDocuments(AppHost host) {
        // The first template of the second sub-category under the first panel.
        openTemplate(host, R.id.button_row0_col1, 1, 0);
        host.click(R.id.button_header_next);
        assertTrue(host.current() instanceof PreviewActivity);
    }

    static void clickRow(AppHost host, int position) {
        ListView list = host.current().findViewById(R.id.content_region);
        // Only rows on screen have a child view, so the position is shifted by the first visible
        // one and must be visible.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Lets the click's screen change finish before the next step.
        host.settle();
    }

    static File output(String name) {
        // The folder the printer writes its log and printed pages to.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "lwprint/printed/" + name);
    }

    /** The lines of the stand-in's jobs.log, one a job. */
    static List<String> jobs() throws IOException {
        File log = output("jobs.log");
        // No log yet means no job, so an empty list instead of an error.
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
    }

    /** Taps Print on the preview and waits until the stand-in has logged the job and the app is done. */
    static String print(AppHost host) throws IOException {
        // Lines logged before the tap; the new job is the line at this index.
        int before = jobs().size();
        host.click(R.id.button_preview_print);
        host.waitFor(() -> {
            try {
                // Both are needed: the job logged, and the app no longer printing, so its dialogs
                // and history are final.
                return jobs().size() > before && !BaseApplication.getInstance().isPrinting();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }, Duration.ofSeconds(10));
        host.settle();
        // Settles the screen after the wait, then returns only the new line, even if more were
        // logged.
        return jobs().get(before);
    }

    /** Taps a control and waits until the message shows. */
    static void clickForMessage(AppHost host, int viewId, int messageId) {
        String message = RuntimeEnvironment.getApplication().getString(messageId);
        host.click(viewId);
        try {
            // Waits up to 5 s for the exact message text.
            host.waitFor(() -> host.visibleTexts().contains(message), Duration.ofSeconds(5));
        } catch (AssertionError e) {
            // The timeout is rethrown with every visible text, to show what showed instead.
            throw new AssertionError("no \"" + message + "\" in " + host.visibleTexts());
        }
        // Confirms every alert still showing, so the next step starts with none open.
        for (Dialog dialog : host.showingDialogs()) {
            if (dialog instanceof AlertDialog) {
                host.click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
            }
        }
    }

    static Bitmap png(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(output(name).toPath());
        // Decodes the PNG the printer wrote under the given name.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static List<File> files(String suffix) {
        List<File> found = new ArrayList<>();
        // Looks only at the top level of the files folder, matching names by their ending.
        for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles()) {
            if (file.getName().endsWith(suffix)) {
                found.add(file);
            }
        }
        return found;
    }

    // ----- preview -----

    @Test
    public void previewShowsTheEditedLabelItsSettingsAndZoom() {
        AppHost host = start(printer(12, ""), false);
        openTemplate(host, R.id.button_row0_col1, 1, 0);
        host.click(R.id.button_direction);
        host.click(R.id.menu_direction_vertical);
        host.click(R.id.shade);
        host.click(R.id.button_header_next);

        PreviewActivity preview = host.current();
        ScalablePreviewView view = preview.findViewById(R.id.view_preview);
        // A vertical label is previewed portrait, not landscape.
        assertFalse("the vertical label is previewed", view.getTapeRenderer().isLandscape());
        // The vertical label is 23 mm long (66 mm across); the preview lists what a print would use.
        assertTrue(host.visibleTexts().containsAll(Arrays.asList("LW-C610 Desk : Connected (12mm)",
                "Tape width : 12mm", "Tape length : 23mm", "Margins : Standard", "Tape cut : On",
                "Density : 0", "Copies : 1")));

        View reset = preview.findViewById(R.id.reset_scale);
        // At 100% there is nothing to reset.
        assertFalse(reset.isEnabled());
        pinch(view, 1.5f);
        // A 1.5 pinch only has to pass 1.2, leaving room for gesture slop.
        assertTrue(view.getContentScale() > 1.2f);
        assertTrue(reset.isEnabled());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.view_100percent).getVisibility());
        host.click(reset);
        // Reset returns to 100% within 0.001.
        assertEquals(1.0f, view.getContentScale(), 0.001f);
        assertFalse(reset.isEnabled());

        // Neither saved nor printed: Top asks first.
        host.click(R.id.button_preview_top);
        // The label was neither saved nor printed, so leaving asks first.
        assertTrue(host.visibleTexts().contains("Your changes will be lost. Do you want to continue?"));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof TopCategoryActivity);
    }

    // ----- save -----

    @Test
    public void saveWritesADocumentUpToTheLimit() throws IOException {
        AppHost host = start(printer(12, ""), false);
        previewFileAndDocuments(host);

        clickForMessage(host, R.id.button_preview_save, R.string.Save_Success);
        List<File> saved = files(".ha1");
        assertEquals(1, saved.size());
        // A saved document is named by 14 digits and .ha1.
        assertTrue(saved.get(0).getName().matches("\\d{14}\\.ha1"));
        // The file holds the template's text.
        assertTrue(new String(Files.readAllBytes(saved.get(0).toPath())).contains("Documents"));

        // 100 documents: the next save is refused.
        for (int i = 1; i < 100; i++) {
            Files.copy(saved.get(0).toPath(), new File(saved.get(0).getParentFile(),
                    String.format("201901010000%02d.ha1", i)).toPath());
        }
        // At 100 documents the save is refused and the count stays 100.
        clickForMessage(host, R.id.button_preview_save, R.string.File_is_full);
        assertEquals(100, files(".ha1").size());

        // Saved: Top goes without asking.
        host.click(R.id.button_preview_top);
        assertTrue(host.current() instanceof TopCategoryActivity);
        // No dialog, since the label was saved.
        assertTrue(host.showingDialogs().isEmpty());
    }

    // ----- print -----

    @Test
    public void printedLabelsMatchThePreviewAndGoToTheHistory() throws IOException {
        // labelMillis is an extra field passed to the printer's JSON.
        AppHost host = start(printer(12, ",\"labelMillis\":300"), false);
        previewFileAndDocuments(host);
        assertPrintMatchesPreview(host);
        String job = jobs().get(0);
        // One job, completed, with the settings the preview listed.
        assertTrue(job, job.contains("\"kind\":\"print\"") && job.contains("\"result\":\"completed\""));
        assertTrue(job, job.contains("\"copies\":1") && job.contains("\"tapeCut\":0") && job.contains("\"density\":0"));
        // The progress dialog, titled with the printer, counted the one copy and closed.
        TextView[] progress = printingDialogTexts();
        assertEquals("LW-C610 Desk", progress[0].getText().toString());
        AppHost.assertShowsWhole(progress[0]);
        assertEquals("1", progress[1].getText().toString());
        assertEquals("1", progress[2].getText().toString());
        // Each completed print adds one _Print.ha1 history file.
        assertEquals(1, files("_Print.ha1").size());

        // Printed: Top goes without asking. Then Shop and decoration / Handmade gift / Gift tags:
        // text and a QR code.
        host.click(R.id.button_preview_top);
        assertTrue(host.current() instanceof TopCategoryActivity);
        // The second row under the panel, without a sub-category list.
        openTemplate(host, R.id.button_row1_col1, 0, 1);
        host.click(R.id.button_header_next);
        assertPrintMatchesPreview(host);
        // A second print, a second history file.
        assertEquals(2, files("_Print.ha1").size());
    }

    @Test
    public void imageLabelPrintsAsPreviewed() throws IOException {
        // 24 mm tape for the 24 mm image label.
        AppHost host = start(printer(24, ""), false);
        // Home organizing / Kitchen / Kitchen labels: a dot-by-dot image label on 24 mm tape.
        openTemplate(host, R.id.button_row0_col1, 0, 0);
        assertTrue(host.current() instanceof EditImageCatalogActivity);
        host.click(R.id.button_header_next);
        Bitmap printed = assertPrintMatchesPreview(host);
        assertEquals(1, files("_Print.ha1").size());
        // The preview gives the printed label's length (at 360 dots an inch).
        String length = "Tape length : " + Math.round(printed.getWidth() * 25.4f / 360) + "mm";
        assertTrue(host.visibleTexts() + "", host.visibleTexts().contains(length));
    }

    @Test
    public void printerErrorsShowTheirMessageAndPrintNothing() throws IOException {
        AppHost host = start(printer(12, ""), false);
        previewFileAndDocuments(host);

        // A 9 mm tape where the label needs 12 mm: the print does not start.
        AppHost.writePrinters(printer(9, ""));
        clickForMessage(host, R.id.button_preview_print, R.string.PrintStart_tapenomatched);
        AppHost.writePrinters(printer(12, ",\"error\":1"));
        clickForMessage(host, R.id.button_preview_print, R.string.PrinterError_01_00000_00001);
        // Neither refusal reached the printer's log.
        assertTrue(jobs().isEmpty());

        // An error while printing: the job is aborted and no history is written.
        host.click(R.id.button_print_setting);
        AppHost.writePrinters(printer(12, ",\"jobError\":6"));
        host.pressBack();
        clickForMessage(host, R.id.button_preview_print, R.string.PrinterError_01_00000_00006);
        // The failing job is logged as aborted.
        assertTrue(jobs().get(0).contains("\"result\":\"aborted\""));
        assertTrue(files("_Print.ha1").isEmpty());
        // No page of the aborted job was written.
        assertFalse(output("job0001-copy1-page1.png").exists());

        // After OK nothing is left open, and the next print goes through.
        assertTrue(host.showingDialogs().isEmpty());
        AppHost.writePrinters(printer(12, ""));
        // With the error cleared the next print completes, writing the first history file.
        assertTrue(print(host).contains("\"result\":\"completed\""));
        assertEquals(1, files("_Print.ha1").size());
    }

    @Test
    public void withoutAPrinterNothingPrintsOrFeeds() throws IOException {
        // An empty printer list: no printer at all.
        AppHost host = start("[]", false);
        previewFileAndDocuments(host);
        assertTrue(host.visibleTexts().contains("Not connected"));
        clickForMessage(host, R.id.button_preview_print, R.string.PrintStart_notconnected);
        host.click(R.id.button_print_setting);
        // Neither feed control opens a dialog or logs a job without a printer.
        host.click(R.id.region_tape_feed);
        host.click(R.id.region_tape_feed_and_cut);
        assertTrue(host.showingDialogs().isEmpty());
        assertTrue(jobs().isEmpty());
        assertTrue(files("_Print.ha1").isEmpty());
    }

    // ----- what a person compares -----

    /** The title, page and maximum of the last printing dialog shown. */
    static TextView[] printingDialogTexts() {
        Dialog printing = null;
        // Looks through every dialog shown in the test and keeps the last with a maximum-page
        // view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.maxPage) != null) {
                printing = dialog;
            }
        }
        assertNotNull("a printing dialog showed", printing);
        // By the time it is read the dialog must have closed.
        assertFalse(printing.isShowing());
        return new TextView[] {printing.findViewById(R.id.dialog_title), printing.findViewById(R.id.page),
                printing.findViewById(R.id.maxPage)};
    }

    /**
     * Prints from the preview and lays its first label over the preview at 100%: the inked areas
     * have the same size and differ in under 1% of the pixels (more than 2 dots apart). Gives the
     * printed label.
     */
    static Bitmap assertPrintMatchesPreview(AppHost host) throws IOException {
        // Drawn before Print, so the preview compared is the one the print came from.
        Bitmap shown = draw(host.current().findViewById(R.id.view_preview));
        String job = print(host);
        // Takes the value of the job line's file field as the PNG name; a line with no such field
        // stays whole and names no file.
        String name = job.replaceAll(".*\"file\":\"([^\"]+)\".*", "$1");
        Bitmap printed = png(name);
        int[] a = inkBox(shown);
        int[] b = inkBox(printed);
        // Both ink boxes must match in width and height within 5 pixels.
        assertEquals(a[2] - a[0], b[2] - b[0], 5);
        assertEquals(a[3] - a[1], b[3] - b[1], 5);
        // Shift between the box centres; a preview box spanning x 10 to 110 and a print box
        // spanning 30 to 130 give dx = (30 + 130 - 10 - 110) / 2 = 20.
        int dx = (b[0] + b[2] - a[0] - a[2]) / 2;
        int dy = (b[1] + b[3] - a[1] - a[3]) / 2;
        int ink = 0;
        int differ = 0;
        // Covers both the preview's ink box and the printed box moved back by the shift, so ink
        // missing from either side is counted.
        for (int y = Math.min(a[1], b[1] - dy); y < Math.max(a[3], b[3] - dy); y++) {
            for (int x = Math.min(a[0], b[0] - dx); x < Math.max(a[2], b[2] - dx); x++) {
                boolean inkA = ink(shown, x, y);
                boolean inkB = ink(printed, x + dx, y + dy);
                ink += inkA ? 1 : 0;
                // A pixel differs only if ink sits on one side with no ink within 2 dots on the
                // other, so edges a dot off do not count.
                if (inkA != inkB && !(inkA ? near(printed, x + dx, y + dy) : near(shown, x, y))) {
                    differ++;
                }
            }
        }
        // Over 1000 inked preview pixels, so a blank label cannot pass.
        assertTrue(ink > 1000);
        // Under 1%: differ × 100 must stay below the preview's ink.
        assertTrue(differ + " of " + ink + " differ", differ * 100 < ink);
        return printed;
    }

    /** The view as the screen shows it. */
    static Bitmap draw(View view) {
        // The view must be laid out with a non-zero size to make the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Ink as the printer sees it: darker than 192 on white. */
    static boolean ink(Bitmap bitmap, int x, int y) {
        // Outside the bitmap counts as no ink, which lets the comparison run past either edge.
        if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
            return false;
        }
        int c = bitmap.getPixel(x, y);
        // Weighted luminance, 0 to 255.
        int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        // Blended over white by alpha: black at alpha 128 gives (0 × 128 + 255 × 127) / 255 = 127,
        // which is ink; fully transparent gives 255, which is not.
        return (luminance * Color.alpha(c) + 255 * (255 - Color.alpha(c))) / 255 < 192;
    }

    static boolean near(Bitmap bitmap, int x, int y) {
        // Any ink in the 5 by 5 square around the point.
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                if (ink(bitmap, x + dx, y + dy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** left, top, right, bottom of the ink. */
    static int[] inkBox(Bitmap bitmap) {
        // Starts inverted, so a bitmap with no ink returns left at the width and right at 0.
        int[] box = {bitmap.getWidth(), bitmap.getHeight(), 0, 0};
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (ink(bitmap, x, y)) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    // Right and bottom are one past the last ink, so right minus left is the
                    // width.
                    box[2] = Math.max(box[2], x + 1);
                    box[3] = Math.max(box[3], y + 1);
                }
            }
        }
        return box;
    }

    /** Two fingers spread apart about the view's centre. */
    static void pinch(View view, float factor) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Places pointer index 1 in the action, so the second finger's down and up events refer to
        // it.
        int pointer2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(time, MotionEvent.ACTION_DOWN, 1, x, y, 250));
        view.dispatchTouchEvent(touch(time, MotionEvent.ACTION_POINTER_DOWN | pointer2, 2, x, y, 250));
        for (int step = 1; step <= 5; step++) {
            // Five moves 20 ms apart widen the half-distance from 250 to 250 × factor; with 1.5
            // the last reaches 375, fingers 750 apart.
            view.dispatchTouchEvent(touch(time + step * 20, MotionEvent.ACTION_MOVE, 2, x, y,
                    250 * (1 + (factor - 1) * step / 5)));
        }
        // The second finger lifts first, at the final spread, then the first.
        view.dispatchTouchEvent(touch(time + 120, MotionEvent.ACTION_POINTER_UP | pointer2, 2, x, y, 250 * factor));
        view.dispatchTouchEvent(touch(time + 140, MotionEvent.ACTION_UP, 1, x, y, 250 * factor));
    }

    private static MotionEvent touch(long time, int action, int fingers, float x, float y, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits left of the centre and finger 1 right, both at the same height.
            coords[i].x = i == 0 ? x - half : x + half;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down and event time are equal; the event carries only the fingers given, so a one-finger
        // event has only finger 0.
        return MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
