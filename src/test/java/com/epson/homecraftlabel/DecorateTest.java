package com.epson.homecraftlabel;

import static com.epson.homecraftlabel.BrowseTest.draw;
import static com.epson.homecraftlabel.BrowseTest.list;
import static com.epson.homecraftlabel.BrowseTest.tape;
import static com.epson.homecraftlabel.BrowseTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.epson.homecraftlabel.adapter.OuterFrameFragmentPagerAdapter;
import com.epson.homecraftlabel.adapter.SymbolFragmentPagerAdapter;
import com.epson.homecraftlabel.draw.renderer.SingleLayoutRenderer;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decorating in the label editor (EditCatalogActivity) on the File and documents template
 * (text, image slot, round line frame; frame, symbol, length and direction menus on; 12, 18 and
 * 24 mm), reached from the top screen through Home organizing and Living room.
 */
@RunWith(RobolectricTestRunner.class)
public class DecorateTest {

    private static final int GRAY_ON_PINK = 18;

    /** Edit, Frame, the Simple 2 page from the category list, its frame: the label takes it. */
    @Test
    public void outerFrameFromTheEditMenu() {
        AppHost host = openFileAndDocuments();
        Bitmap before = label(host);
        host.click(R.id.button_edit);
        host.click(R.id.menu_edit_frame);
        host.click(R.id.select_frame_category);
        Dialog categories = host.topDialog();
        // The person leaves the app with the list open and comes back: its rows are there again.
        host.leaveUntil(() -> true, Duration.ZERO);
        assertEquals(4, ((ListView) categories.findViewById(R.id.category_list)).getAdapter().getCount());
        clickRow(host, categories.findViewById(R.id.category_list), 3);
        host.click(categories.findViewById(R.id.dialog_done));
        assertTrue(host.visibleTexts().contains("Simple 2"));
        clickRow(host, page(host, R.id.frame_pager, R.id.listView_frame), 0);
        host.click(R.id.button_header_done);

        SingleLayoutRenderer layout = layout(host);
        assertEquals("Frame/double_l.png", layout.getOuterBorderRenderer().getLeftBitmapPath());
        assertEquals("Frame/double_r.png", layout.getOuterBorderRenderer().getRightBitmapPath());
        assertNull("the line frame gives way", tape(host).getFrameRenderer().getBorderType());
        assertFalse(before.sameAs(label(host)));
    }

    /** Edit, Symbol, the third category page, its second symbol: the image slot shows it. */
    @Test
    public void symbolFromTheEditMenu() {
        AppHost host = openFileAndDocuments();
        Bitmap before = label(host);
        host.click(R.id.button_edit);
        host.click(R.id.menu_edit_sign);
        host.click(R.id.radioButton3);
        host.advance(Duration.ofMillis(300));
        assertTrue(host.visibleTexts().contains("Health and beauty"));
        clickRow(host, page(host, R.id.symbol_pager, R.id.gridView_symbol), 1);
        host.click(R.id.button_header_done);

        assertEquals("PresetSign/diamond.bmp", layout(host).getBitmapRenderer().getAssetImagePath());
        assertFalse(before.sameAs(label(host)));
    }

    /** Color, Gray on pink: the preview's tape turns pink and its text gray. */
    @Test
    public void tapeColour() {
        AppHost host = openFileAndDocuments();
        int pink = Color.rgb(245, 195, 196);
        int gray = Color.rgb(124, 124, 128);
        assertEquals(0, count(previewPixels(host), pink) + count(previewPixels(host), gray));
        host.click(R.id.button_color);
        clickRow(host, host.current().findViewById(R.id.listView_tape_color), GRAY_ON_PINK);
        host.click(R.id.button_header_done);

        Bitmap preview = previewPixels(host);
        assertTrue(count(preview, pink) > preview.getWidth() * 20);
        assertTrue(count(preview, gray) > 200);
        assertEquals("Gray_on_Pink", BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeColor());
    }

    /**
     * Only the template's widths can be picked; 24 mm, vertical text (the auto length
     * follows the text) and a fixed 100 mm length give the label those proportions.
     */
    @Test
    public void tapeWidthDirectionAndLength() {
        AppHost host = openFileAndDocuments();
        TapeRenderer tape = tape(host);
        host.click(R.id.button_size);
        host.click(R.id.menu_size_width);
        RadioGroup widths = host.topDialog().findViewById(R.id.dialog_content);
        List<String> enabled = new ArrayList<>();
        for (int i = 0; i < widths.getChildCount(); i++) {
            RadioButton width = (RadioButton) widths.getChildAt(i);
            if (width.isEnabled()) {
                enabled.add(width.getText().toString());
            }
        }
        assertEquals(Arrays.asList("12mm", "18mm", "24mm"), enabled);
        assertTrue("the template's default", ((RadioButton) widths.getChildAt(4)).isChecked());
        host.click(widths.getChildAt(5));
        host.click(host.topDialog().findViewById(R.id.dialog_done));
        assertEquals(24, tape.getAreaBreadthMM(), 0.01);

        float horizontal = tape.getAreaLengthMM();
        host.click(R.id.button_direction);
        host.click(R.id.menu_direction_vertical);
        assertFalse(tape.isLandscape());
        assertTrue(tape.getAreaLengthMM() < horizontal / 2);

        Dialog length = openLengthDialog(host);
        host.click(length.findViewById(R.id.slide_switch));
        type(length.findViewById(R.id.tape_length), "100");
        host.click(length.findViewById(R.id.dialog_done));
        assertEquals(100, tape.getAreaLengthMM(), 0.01);
        Bitmap label = label(host);
        assertEquals(100 / 24f, label.getWidth() / (float) label.getHeight(), 0.05);
    }

    /**
     * The length field refuses more than 500 mm; Done raises less than 10 mm to 10, which the
     * label then raises to its own minimum; auto gives the length back to the text.
     */
    @Test
    public void tapeLengthStaysWithin10To500mm() {
        AppHost host = openFileAndDocuments();
        TapeRenderer tape = tape(host);
        float auto = tape.getAreaLengthMM();
        Dialog length = openLengthDialog(host);
        assertTrue(((android.widget.CompoundButton) length.findViewById(R.id.slide_switch)).isChecked());
        host.click(length.findViewById(R.id.slide_switch));
        EditText field = length.findViewById(R.id.tape_length);
        type(field, "5000");
        assertEquals("500", field.getText().toString());
        host.click(length.findViewById(R.id.dialog_done));
        assertEquals(500, tape.getAreaLengthMM(), 0.01);

        length = openLengthDialog(host);
        type(length.findViewById(R.id.tape_length), "5");
        host.click(length.findViewById(R.id.dialog_done));
        assertEquals(tape.getMinimumLengthMM(), tape.getAreaLengthMM(), 0.01);
        assertFalse(tape.isLengthUnspecified());

        length = openLengthDialog(host);
        host.click(length.findViewById(R.id.slide_switch));
        host.click(length.findViewById(R.id.dialog_done));
        assertTrue(tape.isLengthUnspecified());
        assertEquals(auto, tape.getAreaLengthMM(), 0.5);
    }

    /** Cancel in the frame, symbol and colour editors puts the label back as it was. */
    @Test
    public void cancelRestoresTheLabel() {
        AppHost host = openFileAndDocuments();
        Bitmap original = label(host);
        host.click(R.id.button_edit);
        host.click(R.id.menu_edit_frame);
        clickRow(host, page(host, R.id.frame_pager, R.id.listView_frame), 0);
        assertFalse(original.sameAs(label(host)));
        host.click(R.id.button_header_cancel);
        assertTrue("frame", original.sameAs(label(host)));

        host.click(R.id.button_edit);
        host.click(R.id.menu_edit_sign);
        clickRow(host, page(host, R.id.symbol_pager, R.id.gridView_symbol), 0);
        assertFalse(original.sameAs(label(host)));
        host.click(R.id.button_header_cancel);
        assertTrue("symbol", original.sameAs(label(host)));

        host.click(R.id.button_color);
        clickRow(host, host.current().findViewById(R.id.listView_tape_color), GRAY_ON_PINK);
        assertFalse(original.sameAs(label(host)));
        host.click(R.id.button_header_cancel);
        assertTrue("colour", original.sameAs(label(host)));
        assertEquals("Black_on_White", BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeColor());
    }

    // ----- helpers -----

    private static AppHost openFileAndDocuments() {
        return openTemplate(R.id.button_row0_col1, "Living room", "File and documents");
    }

    /** From the app's start: a top panel, a sub-category row, a template row. */
    static AppHost openTemplate(int panel, String subCategory, String template) {
        AppHost host = AppHost.start();
        host.passFirstRun(false);
        host.click(panel);
        tapRow(host, list(host), subCategory);
        tapRow(host, list(host), template);
        return host;
    }

    /** Taps a row of a list or grid, scrolling it into view first. */
    static void clickRow(AppHost host, AdapterView<?> list, int position) {
        if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
            list.setSelection(position);
            host.advance(Duration.ofMillis(100));
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
    }

    /**
     * The list on the pager's current page, taken from the page list by the pager's item: a
     * smooth page change ends only as the pager is drawn, which Robolectric does not do.
     */
    private static AdapterView<?> page(AppHost host, int pagerId, int listId) {
        ViewPager pager = host.current().findViewById(pagerId);
        List<View> pages = pager.getAdapter() instanceof OuterFrameFragmentPagerAdapter
                ? ((OuterFrameFragmentPagerAdapter) pager.getAdapter()).getViewList()
                : ((SymbolFragmentPagerAdapter) pager.getAdapter()).getViewList();
        return pages.get(pager.getCurrentItem()).findViewById(listId);
    }

    private static Dialog openLengthDialog(AppHost host) {
        host.click(R.id.button_size);
        host.click(R.id.menu_size_lenght);
        return host.topDialog();
    }

    /** Clears the field and types the text a key at a time (the field's input filter sees each). */
    private static void type(EditText field, String text) {
        field.getText().clear();
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }

    private static SingleLayoutRenderer layout(AppHost host) {
        return (SingleLayoutRenderer) tape(host).getFrameRenderer().getContentRenderer();
    }

    /** The label as the preview's renderers draw it (without the selection marks). */
    private static Bitmap label(AppHost host) {
        return draw(tape(host));
    }

    /** The preview as the screen shows it. */
    private static Bitmap previewPixels(AppHost host) {
        View view = host.current().findViewById(R.id.layout_preview_root);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int count(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int pixel : pixels) {
            n += pixel == color ? 1 : 0;
        }
        return n;
    }
}
