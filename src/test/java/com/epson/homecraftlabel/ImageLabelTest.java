package com.epson.homecraftlabel;

import static com.epson.homecraftlabel.DecorateTest.clickRow;
import static com.epson.homecraftlabel.DecorateTest.openTemplate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Image labels (EditImageCatalogActivity): Kitchen labels (dot by dot; Home organizing,
 * Kitchen) and Cosmetics (initial mark; Shop and decoration, Handmade gift).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLabelTest {

    private static final String BITMAPS = "CatalogBitmap/en/";

    /**
     * Dot by dot: the frame list marks the label's frame; another frame, then another word from
     * the word picker (a double tap on the label), change the label.
     */
    @Test
    public void dotByDotFrameAndWord() {
        AppHost host = openTemplate(R.id.button_row0_col1, "Kitchen", "Kitchen labels");
        assertEquals(BITMAPS + "KitchenLabels_Sugar_24_Frame1_KIT_1.bmp", imagePath());
        Bitmap frame1 = label(host);
        host.click(R.id.button_edit);
        host.click(R.id.menu_edit_frame);
        AdapterView<?> frames = host.current().findViewById(R.id.listview);
        assertTrue("the label's frame is marked", checked(frames, 0));
        assertFalse(checked(frames, 1));
        clickRow(host, frames, 1);
        host.click(R.id.button_header_done);
        assertEquals(BITMAPS + "KitchenLabels_Sugar_24_Frame2_KIT_1.bmp", imagePath());
        Bitmap frame2 = label(host);
        assertFalse(frame1.sameAs(frame2));

        assertEquals("Sugar", pick(host, 1));
        assertEquals(BITMAPS + "KitchenLabels_Salt_24_Frame2_KIT_1.bmp", imagePath());
        Bitmap salt = label(host);
        assertFalse(frame2.sameAs(salt));
        // Every word the picker offers has its picture.
        assertEquals("Salt", pick(host, 2));
        assertEquals(BITMAPS + "KitchenLabels_BrownSugar_24_Frame2_KIT_1.bmp", imagePath());
        assertFalse(salt.sameAs(label(host)));
    }

    /** Initial mark: a frame from the grid changes the letter's frame; Cancel puts the first one back. */
    @Test
    public void initialMarkFrameAndCancel() {
        AppHost host = openTemplate(R.id.button_row1_col1, "Handmade gift", "Cosmetics");
        String original = BITMAPS + "Cosmetics_A_12_Frame12_GIF_1.bmp";
        assertEquals(original, imagePath());
        Bitmap before = label(host);
        host.click(R.id.button_edit);
        host.click(R.id.menu_edit_frame);
        AdapterView<?> frames = host.current().findViewById(R.id.gridview);
        assertTrue(checked(frames, 1));
        clickRow(host, frames, 0);
        assertEquals(BITMAPS + "Cosmetics_A_12_Frame1_GIF_1.bmp", imagePath());
        assertFalse(before.sameAs(label(host)));
        host.click(R.id.button_header_cancel);
        assertEquals(original, imagePath());
        assertTrue(before.sameAs(label(host)));

        // Every letter the picker offers has its picture.
        assertEquals("A", pick(host, 2));
        assertEquals(BITMAPS + "Cosmetics_C_12_Frame12_GIF_1.bmp", imagePath());
        assertFalse(before.sameAs(label(host)));
    }

    /** Opens the picker with a double tap on the label and picks the entry: gives the one shown before. */
    private static String pick(AppHost host, int index) {
        host.doubleTap(host.current().findViewById(R.id.layout_preview_container));
        Dialog dialog = host.topDialog();
        AppHost.assertShowsWhole(dialog.findViewById(R.id.dialog_title));
        NumberPicker picker = dialog.findViewById(R.id.text_picker);
        String shown = picker.getDisplayedValues()[picker.getValue()];
        picker.setValue(index);
        host.click(dialog.findViewById(R.id.dialog_done));
        return shown;
    }

    private static String imagePath() {
        return BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().bitmapFilePath;
    }

    private static Bitmap label(AppHost host) {
        ImageView view = host.current().findViewById(R.id.layout_preview_container);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static boolean checked(AdapterView<?> frames, int position) {
        View row = frames.getChildAt(position - frames.getFirstVisiblePosition());
        return row.findViewById(R.id.image_checked).getVisibility() == View.VISIBLE;
    }
}
