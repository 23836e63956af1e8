/*
 * Drives the print settings screen opened from a label preview. Each test checks what reaches the
 * printer through jobs() and the output files. It covers settings shown in the preview and carried
 * into the job, the limits of copies and density, feed and feed-and-cut, and feed errors. Each
 * test starts with a 12 mm printer description without consent. Extra JSON fields are appended to
 * that description, and writePrinters swaps it between taps within a test.
 */
package com.epson.homecraftlabel;

import static com.epson.homecraftlabel.PreviewPrintTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Print settings, and feeding the tape, from the preview. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsTest {

    /**
     * The cast assumes the view is a TextView; any other view type fails the test with a
     * ClassCastException.
     */
    private static String text(AppHost host, int viewId) {
        return ((TextView) host.current().findViewById(viewId)).getText().toString();
    }

    @Test
    public void settingsShowInThePreviewAndReachThePrintedJob() throws IOException {
        AppHost host = start(printer(12, ",\"labelMillis\":700"), false);
        previewFileAndDocuments(host);
        host.click(R.id.button_print_setting);
        assertEquals("LW-C610 Desk", text(host, R.id.selected_printer));
        // Two plus taps from the default 1 give 3 copies. One density tap gives 1. Both are
        // asserted below.
        host.click(R.id.copies_count_plus);
        host.click(R.id.copies_count_plus);
        host.click(R.id.density_count_plus);
        host.click(R.id.margins_minimum);
        host.click(R.id.tapecut_off);
        assertEquals("3", text(host, R.id.tv_pagesvalue));
        assertEquals("1", text(host, R.id.tv_densityvalue));
        // Back returns to the preview, whose summary is checked next.
        host.pressBack();

        // Minimum margins shorten the 66 mm label to 48 mm.
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(Arrays.asList("Copies : 3",
                "Density : 1", "Margins : Minimum", "Tape cut : Off", "Tape length : 48mm")));

        // The progress dialog counts the copies while they print.
        Set<String> counted = new HashSet<>();
        host.click(R.id.button_preview_print);
        // On every poll, each showing dialog that has a page view adds its current text to
        // counted. Polling ends once jobs.log exists and the app reports printing has stopped.
        host.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.page) != null) {
                    counted.add(((TextView) dialog.findViewById(R.id.page)).getText().toString());
                }
            }
            return output("jobs.log").exists() && !BaseApplication.getInstance().isPrinting();
        }, Duration.ofSeconds(10));
        host.settle();
        // Either intermediate page is enough, since polling can miss a short one.
        assertTrue("counted " + counted, counted.contains("1") || counted.contains("2"));
        TextView[] progress = printingDialogTexts();
        // Once all copies are done, both texts read 3.
        assertEquals("3", progress[1].getText().toString());
        assertEquals("3", progress[2].getText().toString());

        String job = jobs().get(0);
        // The Off tape cut setting reaches the job as tapeCut 2.
        assertTrue(job, job.contains("\"copies\":3") && job.contains("\"density\":1") && job.contains("\"tapeCut\":2"));
        for (int copy = 1; copy <= 3; copy++) {
            Bitmap label = png("job0001-copy" + copy + "-page1.png");
            // Width in dots is converted to mm at 360 per inch. For example, 680 px × 25.4 / 360 =
            // 47.98, which rounds to 48.
            assertEquals(48, Math.round(label.getWidth() * 25.4f / 360));
        }
    }

    @Test
    public void copiesWrapAroundAndDensityStopsAtItsLimits() {
        AppHost host = start(printer(12, ""), false);
        previewFileAndDocuments(host);
        host.click(R.id.button_print_setting);

        // Copies wrap: minus at 1 gives 99, and plus at 99 goes back to 1.
        host.click(R.id.copies_count_minus);
        assertEquals("99", text(host, R.id.tv_pagesvalue));
        host.click(R.id.copies_count_plus);
        assertEquals("1", text(host, R.id.tv_pagesvalue));

        // Three plus taps from 0 reach 3, where the plus button is disabled.
        for (int i = 0; i < 3; i++) {
            host.click(R.id.density_count_plus);
        }
        assertEquals("3", text(host, R.id.tv_densityvalue));
        assertFalse(host.current().findViewById(R.id.density_count_plus).isEnabled());
        // Six minus taps from 3 reach -3. Minus is then disabled and plus is enabled again.
        for (int i = 0; i < 6; i++) {
            host.click(R.id.density_count_minus);
        }
        assertEquals("-3", text(host, R.id.tv_densityvalue));
        assertFalse(host.current().findViewById(R.id.density_count_minus).isEnabled());
        assertTrue(host.current().findViewById(R.id.density_count_plus).isEnabled());

        host.pressBack();
        // The preview summary keeps the last values, not the ones passed through on the way.
        assertTrue(host.visibleTexts().containsAll(Arrays.asList("Copies : 1", "Density : -3")));
    }

    // ----- feeding the tape -----

    @Test
    public void feedAndFeedAndCutRunOnThePrinter() throws IOException {
        AppHost host = start(printer(12, ",\"labelMillis\":500"), false);
        previewFileAndDocuments(host);
        host.click(R.id.button_print_setting);

        // Each feed call asserts exactly one new job, so by here there are two: feed, then
        // feedAndCut.
        feed(host, R.id.region_tape_feed, "Feeding tape…");
        feed(host, R.id.region_tape_feed_and_cut, "Feeding and cutting tape…");
        assertTrue(jobs().get(0).contains("\"kind\":\"feed\""));
        assertTrue(jobs().get(1).contains("\"kind\":\"feedAndCut\""));
        assertTrue(host.showingDialogs().isEmpty());

        // The person leaves while a feed runs and comes back after it has ended: the next tap feeds.
        host.click(R.id.region_tape_feed);
        // The spinner must be up before leaving, so the feed is known to have started while the
        // screen was away.
        host.waitFor(() -> host.visibleTexts().contains("Feeding tape…"), Duration.ofSeconds(5));
        host.leaveUntil(() -> !BaseApplication.getInstance().isFeeding(), Duration.ofSeconds(5));
        // The feed run while away still adds its job: two earlier plus this one.
        assertEquals(3, jobs().size());
        // Coming back shows no spinner left over from the feed that ended meanwhile.
        assertTrue(host.showingDialogs().isEmpty());
        feed(host, R.id.region_tape_feed, "Feeding tape…");
    }

    /** Taps a feed control: its spinner shows until the stand-in has fed. */
    private static void feed(AppHost host, int regionId, String title) throws IOException {
        // Counting first lets the helper be used after any number of earlier jobs.
        int before = jobs().size();
        host.click(regionId);
        host.waitFor(() -> host.visibleTexts().contains(title), Duration.ofSeconds(5));
        AppHost.assertShowsWhole(host.topDialog().findViewById(R.id.dialog_title));
        // The spinner's title disappearing marks the end, after which exactly one more job must
        // exist.
        host.waitFor(() -> !host.visibleTexts().contains(title), Duration.ofSeconds(5));
        assertEquals(before + 1, jobs().size());
    }

    @Test
    public void feedErrorsShowTheirMessageAndFeedingStillWorksAfter() throws IOException {
        AppHost host = start(printer(12, ""), false);
        previewFileAndDocuments(host);
        host.click(R.id.button_print_setting);

        // The description is rewritten before each tap, so each tap meets a different failure and
        // is checked against its own string resource.
        AppHost.writePrinters(printer(12, ",\"error\":1"));
        clickForMessage(host, R.id.region_tape_feed, R.string.PrinterError_03_00000_00001);
        AppHost.writePrinters(printer(12, ",\"jobError\":6"));
        clickForMessage(host, R.id.region_tape_feed, R.string.PrinterError_04_00000_00006);
        AppHost.writePrinters(printer(12, ",\"online\":false"));
        clickForMessage(host, R.id.region_tape_feed_and_cut, R.string.PrinterError_INTERNAL_00000);
        // No error or spinner dialog remains after the three failures.
        assertTrue(host.showingDialogs().isEmpty());

        // The spinner stays down on the next visit too, and feeding works again.
        AppHost.writePrinters(printer(12, ",\"labelMillis\":500"));
        // Leaving and reopening the settings checks a fresh visit, not just the screen that saw
        // the errors.
        host.pressBack();
        host.click(R.id.button_print_setting);
        assertTrue(host.showingDialogs().isEmpty());
        feed(host, R.id.region_tape_feed, "Feeding tape…");
        // The last job, the feed after the errors, reports a completed result.
        assertTrue(jobs().get(jobs().size() - 1).contains("\"result\":\"completed\""));
    }
}
