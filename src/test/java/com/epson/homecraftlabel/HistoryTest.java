package com.epson.homecraftlabel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.homecraftlabel.tape.TapePreviewRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Saved documents and print history: entries are made through the app's own
 * screens (Preview's Save, and Print with the SDK stand-in), then listed, reopened and deleted on
 * PrintHistoryActivity.
 *
 * File names carry the save time to the second (yyyyMMddHHmmss from new Date()), so two saves of
 * one kind within a second would write the same file. new Date() reads the wall clock here: neither
 * Robolectric's looper clock nor SystemClock.sleep moves it. So before each save or print these
 * tests sleep for real (Thread.sleep) into the next wall-clock second ({@link #nextSecond()}).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** The footer's printer, with 24 mm tape loaded; every template used here takes 24 mm. */
    private static final String PRINTER = "[{\"name\":\"LW-C610 Office\",\"Serial Number\":\"C610-0001\","
            + "\"usbmdl\":\"LW-C610\",\"resolution\":360,\"tapeWidthMM\":24,\"online\":true,\"error\":0,\"jobError\":0}]";

    private final File mFiles = RuntimeEnvironment.getApplication().getFilesDir();

    @Test
    public void savedAndPrintedLabelsListNewestFirstAndReopenInTheirEditor() throws Exception {
        AppHost host = startConnected();

        // "File and documents" (a text template) with its text, tape colour and symbol changed:
        // saved and printed.
        openTemplate(host, 1, 0);
        host.doubleTap(AppHost.find(host.current().getWindow().getDecorView(), TapePreviewRecyclerView.class));
        ((EditText) host.current().findViewById(R.id.edit_content)).setText("Taxes 2026");
        host.click(R.id.button_header_done);
        host.click(R.id.button_color);
        row(host, R.id.listView_tape_color, 3);
        host.click(R.id.button_header_done);
        host.click(R.id.button_edit);
        host.click(R.id.menu_edit_sign);
        row(host, R.id.gridView_symbol, 1);
        host.click(R.id.button_header_done);
        host.click(R.id.button_header_next);
        Bitmap symbolLabel = pixels(host.current().findViewById(R.id.view_preview));
        // The list adds the standard margins (18 mm) to a text label's length.
        int listedLength = BaseApplication.getInstance().getTapeLength() + 18;
        save(host);
        print(host);

        // Back in the editor, a decorative frame added: saved again.
        host.click(R.id.button_header_back);
        host.click(R.id.button_edit);
        host.click(R.id.menu_edit_frame);
        row(host, R.id.listView_frame, 1);
        host.click(R.id.button_header_done);
        host.click(R.id.button_header_next);
        Bitmap framedLabel = pixels(host.current().findViewById(R.id.view_preview));
        save(host);

        // "Kitchen labels" (an image label) with its other frame: printed.
        host.click(R.id.button_preview_top);
        openTemplate(host, 0, 0);
        host.click(R.id.button_edit);
        host.click(R.id.menu_edit_frame);
        row(host, R.id.listview, 1);
        host.click(R.id.button_header_done);
        host.click(R.id.button_header_next);
        Bitmap imageLabel = pixels(host.current().findViewById(R.id.view_preview));
        print(host);

        List<String> documents = names(".ha1");
        List<String> history = names("_Print.ha1");
        assertEquals(2, documents.size());
        assertEquals(2, history.size());

        // The footer's history icon: the History tab shows first, newest first; then Saved.
        host.click(R.id.button_preview_top);
        host.click(R.id.image_history);
        assertTrue(host.current() instanceof PrintHistoryActivity);
        assertRows(host, history);
        assertEquals(" 24 mm × " + listedLength + " mm", rowTexts(host).get(1).substring(21));
        host.click(R.id.button_file);
        assertRows(host, documents);

        // Each reopens in its editor with its content, ready to preview and print again.
        row(host, R.id.list_file, 0);
        assertTrue(host.current() instanceof EditCatalogActivity);
        host.click(R.id.button_header_next);
        assertSameLabel(framedLabel, host.current().findViewById(R.id.view_preview));
        reopen(host, R.id.button_file, 1);
        assertSameLabel(symbolLabel, host.current().findViewById(R.id.view_preview));
        reopen(host, R.id.button_print_history, 0);
        assertTrue(host.stack().get(host.stack().size() - 2) instanceof EditImageCatalogActivity);
        assertSameLabel(imageLabel, host.current().findViewById(R.id.view_preview));
        // Printed again, it prints the same label as the first time.
        print(host);
        assertEquals(3, names("_Print.ha1").size());
        File printed = new File(mFiles, "lwprint/printed");
        assertArrayEquals(Files.readAllBytes(new File(printed, "job0002-copy1-page1.png").toPath()),
                Files.readAllBytes(new File(printed, "job0003-copy1-page1.png").toPath()));
    }

    @Test
    public void longPressAndEditModeDeleteTheChosenEntriesAndTheirFiles() throws Exception {
        AppHost host = startConnected();
        openTemplate(host, 1, 0);
        host.click(R.id.button_header_next);
        save(host);
        save(host);
        save(host);
        print(host);
        print(host);
        List<String> documents = names(".ha1");
        List<String> history = names("_Print.ha1");
        host.click(R.id.button_preview_top);
        host.click(R.id.image_history);

        // History: a long press asks first; Cancel keeps the entry, OK deletes it and its file.
        longPress(host, 0);
        assertTrue(host.visibleTexts().contains("Delete the selected files?"));
        host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(history, names("_Print.ha1"));
        longPress(host, 0);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(history.subList(1, 2), names("_Print.ha1"));
        assertRows(host, names("_Print.ha1"));

        // Saved, edit mode: a tap checks a row instead of opening it; Delete removes that one.
        host.click(R.id.button_file);
        host.click(R.id.button_header_edit);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.footer_print_history).getVisibility());
        assertFalse(host.current().findViewById(R.id.delete).isEnabled());
        row(host, R.id.list_file, 1);
        assertTrue(host.current() instanceof PrintHistoryActivity);
        host.click(R.id.delete);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(documents.get(0), documents.get(2)), names(".ha1"));
        assertRows(host, names(".ha1"));

        // Select all, then Delete: every saved document goes.
        host.click(R.id.select_all);
        assertEquals("Clear all", ((TextView) host.current().findViewById(R.id.select_all)).getText().toString());
        host.click(R.id.delete);
        assertTrue(host.visibleTexts().contains("Delete all files?"));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, names(".ha1").size());
        assertEquals(0, ((ListView) host.current().findViewById(R.id.list_file)).getCount());
        assertEquals(1, names("_Print.ha1").size());
    }

    @Test
    public void historyKeepsTheNewest100AndSavingStopsAt100Documents() throws Exception {
        AppHost host = startConnected();
        openTemplate(host, 1, 0);
        host.click(R.id.button_header_next);
        save(host);
        print(host);
        // 99 older copies of each, named as the app names files: 100 of each kind.
        String document = names(".ha1").get(0);
        String printed = names("_Print.ha1").get(0);
        for (int i = 0; i < 99; i++) {
            String time = String.format(Locale.ROOT, "20200101%02d%02d%02d", 10, i / 60, i % 60);
            Files.copy(new File(mFiles, document).toPath(), new File(mFiles, time + ".ha1").toPath());
            Files.copy(new File(mFiles, printed).toPath(), new File(mFiles, time + "_Print.ha1").toPath());
        }

        // One more print: the oldest history entry goes, the two real ones stay.
        print(host);
        List<String> history = names("_Print.ha1");
        assertEquals(100, history.size());
        assertTrue(history.contains(printed));
        assertEquals("20200101100001_Print.ha1", history.get(99));

        // Saving is refused at 100 documents.
        nextSecond();
        host.click(R.id.button_preview_save);
        assertTrue(host.visibleTexts().contains("No more files can be saved. Delete some saved files and try again."));
        assertEquals(100, names(".ha1").size());
        assertEquals(document, names(".ha1").get(0));
    }

    // ----- making entries and reading the list -----

    private AppHost startConnected() {
        AppHost.writePrinters(PRINTER);
        AppHost host = AppHost.start();
        host.passFirstRun(false);
        host.waitFor(() -> BaseApplication.getInstance().getCurrentDeviceInfo() != null, Duration.ofSeconds(10));
        return host;
    }

    /** The "Home organizing" panel, a sub-category row (0 Kitchen, 1 Living room), a template row. */
    private static void openTemplate(AppHost host, int subCategory, int template) {
        host.click(R.id.button_row0_col1);
        row(host, R.id.content_region, subCategory);
        row(host, R.id.content_region, template);
    }

    private void save(AppHost host) {
        nextSecond();
        host.click(R.id.button_preview_save);
        assertTrue(host.visibleTexts().contains("The label was saved."));
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void print(AppHost host) {
        nextSecond();
        List<String> before = names("_Print.ha1");
        host.click(R.id.button_preview_print);
        // Until a new newest entry shows (the count stays at 100 once the history is full).
        host.waitFor(() -> !names("_Print.ha1").equals(before), Duration.ofSeconds(10));
    }

    /** From a preview, back to the top and through the history icon to a row's editor and its preview. */
    private static void reopen(AppHost host, int tab, int position) {
        host.click(R.id.button_preview_top);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.click(R.id.image_history);
        host.click(tab);
        row(host, R.id.list_file, position);
        host.click(R.id.button_header_next);
    }

    /** Sleeps into the next wall-clock second, so that the next file gets a name of its own. */
    private static void nextSecond() {
        try {
            Thread.sleep(1020 - System.currentTimeMillis() % 1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The files of one kind, newest first: names ending in _Print.ha1, or the other .ha1 names. */
    private List<String> names(String kind) {
        List<String> names = new ArrayList<>();
        for (String name : mFiles.list()) {
            if (name.endsWith(".ha1") && name.endsWith("_Print.ha1") == kind.equals("_Print.ha1")) {
                names.add(name);
            }
        }
        names.sort((a, b) -> b.compareTo(a));
        return names;
    }

    /** The list shows one row a file, in the files' order, each starting with its file's date. */
    private static void assertRows(AppHost host, List<String> names) throws Exception {
        List<String> rows = rowTexts(host);
        assertEquals(names.size(), rows.size());
        for (int i = 0; i < names.size(); i++) {
            String date = new SimpleDateFormat("yyyy-MM-dd '('HH:mm:ss')'", Locale.getDefault()).format(
                    new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(names.get(i).substring(0, 14)));
            assertTrue(rows.get(i), rows.get(i).startsWith(date + " 24 mm × "));
        }
    }

    /** The rows' "date  width × length" texts, each row's preview shown. */
    private static List<String> rowTexts(AppHost host) {
        ListView list = host.current().findViewById(R.id.list_file);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals(View.VISIBLE, row.findViewById(R.id.view_preview).getVisibility());
            texts.add(((TextView) row.findViewById(R.id.text_tape_info)).getText().toString());
        }
        return texts;
    }

    // ----- a person's touches -----

    private static void row(AppHost host, int listId, int position) {
        AbsListView list = host.current().findViewById(listId);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        host.settle();
    }

    /** Holds a finger on a row of the file list until the long press fires. */
    private static void longPress(AppHost host, int position) {
        ListView list = host.current().findViewById(R.id.list_file);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.advance(Duration.ofMillis(700));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /**
     * Asserts that the preview shows the same label: a symbol scaled again from the file's PNG
     * bytes may differ at some edge pixels (well under 1 %), anything lost (text, border, frame,
     * symbol, colour) at thousands.
     */
    private static void assertSameLabel(Bitmap expected, View preview) {
        Bitmap actual = pixels(preview);
        assertEquals(expected.getWidth(), actual.getWidth());
        int differing = 0;
        for (int x = 0; x < expected.getWidth(); x++) {
            for (int y = 0; y < expected.getHeight(); y++) {
                differing += expected.getPixel(x, y) != actual.getPixel(x, y) ? 1 : 0;
            }
        }
        assertTrue(differing + " pixels differ", differing < expected.getWidth() * expected.getHeight() / 100);
    }

    private static Bitmap pixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
