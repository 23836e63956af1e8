/*
 * Drives the app through AppHost the way a person browses it. The first test taps each category
 * panel, walks the sub-category and template lists, and opens each template. It describes what
 * each editor shows by drawing the preview's tape on a clear bitmap and counting ink pixels inside
 * and outside each content's rect. The second test taps pages of the top screen's slideshow and
 * checks which list opens and where it is scrolled. The static helpers after the tests read the
 * resumed screen through AppHost, so they must be called after the host has settled.
 */
package com.epson.homecraftlabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.epson.homecraftlabel.draw.renderer.FrameRenderer;
import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.QRCodeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;
import com.epson.homecraftlabel.tape.TapePreviewRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Browse the shipped catalog from the top screen, and the recommendation slideshow. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void everyPanelLeadsToItsTemplatesAndEachTemplateOpensInItsEditorDrawn() {
        AppHost host = AppHost.start();
        // Declines the usage-data question (Cancel) so the top screen shows with the first-run
        // dialogs answered.
        host.passFirstRun(false);
        Map<String, String> seen = new LinkedHashMap<>();
        // A panel opens either a SubCategoryActivity, whose rows each lead to a template list, or
        // a template list directly. The key in seen is built from the screen titles along the way.
        // list(host) is looked up again after each tap because each row opens a new activity.
        for (int panel : new int[] {R.id.button_row0_col1, R.id.button_row1_col0, R.id.button_row1_col1}) {
            host.click(panel);
            String top = title(host);
            if (host.current() instanceof SubCategoryActivity) {
                for (String sub : rowLabels(list(host))) {
                    tapRow(host, list(host), sub);
                    openEachTemplate(host, top + "/" + title(host), seen);
                    host.pressBack();
                }
            } else {
                openEachTemplate(host, top, seen);
            }
            host.pressBack();
            // Back from the panel's first screen must return to the top screen, or the next panel
            // id would be looked up on the wrong activity.
            assertTrue(host.current() instanceof TopCategoryActivity);
        }

        // All ten shipped templates, each parsed by RendererParser and drawn by its renderers.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Home organizing/Kitchen/Kitchen labels", "image label");
        expected.put("Home organizing/Kitchen/Spice jars", "text Paprika");
        expected.put("Home organizing/Living room/File and documents", "text Documents, frame Round");
        expected.put("Home organizing/Living room/Notebooks", "image, text Notes, frame Square Left");
        expected.put("Name labels/Message", "text Hello");
        expected.put("Name labels/Bags", "text Emma");
        expected.put("Shop and decoration/Handmade gift/Cosmetics", "image label");
        expected.put("Shop and decoration/Handmade gift/Gift tags", "text For you, QR Thank you for coming");
        expected.put("Shop and decoration/Home party/Table decoration", "text Party, text Table 1, frame Top");
        expected.put("Shop and decoration/Home party/Name tags on paper cups", "text Anna");
        // Map.equals compares entries regardless of order, so this checks the set of template
        // paths and descriptions, not the order they were visited in.
        assertEquals(expected, seen);
    }

    /** Taps each row of the template list, describes the editor it opens and comes back. */
    private static void openEachTemplate(AppHost host, String path, Map<String, String> seen) {
        assertTrue(host.current() instanceof SelectCatalogActivity);
        for (String name : rowLabels(list(host))) {
            tapRow(host, list(host), name);
            // The editor's header title must match the row that was tapped.
            assertEquals(name, title(host));
            if (host.current() instanceof EditImageCatalogActivity) {
                ImageView image = host.current().findViewById(R.id.layout_preview_container);
                Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                // An image template passes when its preview bitmap holds more than one colour; a
                // uniform bitmap is reported as blank.
                seen.put(path + "/" + name, twoColours(bitmap) ? "image label" : "blank image label");
            } else {
                assertTrue(host.current() instanceof EditCatalogActivity);
                seen.put(path + "/" + name, describe(tape(host)));
            }
            host.pressBack();
        }
    }

    /**
     * Contents that draw ink, in content id order, then "frame" with the borders the template
     * names, when ink falls outside the contents.
     */
    private static String describe(TapeRenderer tape) {
        Bitmap bitmap = draw(tape);
        List<String> parts = new ArrayList<>();
        StringBuilder frames = new StringBuilder("frame");
        appendBorder(frames, tape.getFrameRenderer());
        // Sums the ink found inside content rects, so that any ink left over must come from the
        // frames.
        int inContents = 0;
        FrameRenderer frame;
        // Looks up CTID-1, CTID-2 and so on, and stops at the first identifier that has no frame,
        // so contents are listed in id order.
        for (int i = 1; (frame = tape.getFrameRenderer().getDescendantWithIdentifier("CTID-" + i)) != null; i++) {
            appendBorder(frames, frame);
            Renderer content = frame.getContentRenderer();
            // The rect is in tape coordinates, which match the bitmap's pixels because draw uses
            // one pixel per dot.
            RectF rect = tape.getDescendantRect(content);
            // An empty slot (no image, no QR code) has no length.
            int ink = rect.width() >= 1 ? inkIn(bitmap, rect) : 0;
            inContents += ink;
            if (ink > 0) {
                parts.add(content instanceof TextRenderer ? "text " + ((TextRenderer) content).getText()
                        : content instanceof QRCodeRenderer ? "QR " + ((QRCodeRenderer) content).getText() : "image");
            }
        }
        // Example: 1200 ink pixels in the whole bitmap against 1000 inside contents leaves 200
        // outside, so the frame part is added. It reads "frame" followed by each border type
        // found, as in "frame Round".
        if (inkIn(bitmap, null) > inContents) {
            parts.add(frames.toString());
        }
        return String.join(", ", parts);
    }

    private static void appendBorder(StringBuilder frames, FrameRenderer frame) {
        // A frame with no border type adds nothing, so ink outside the contents without a named
        // border gives a bare "frame".
        if (frame.getBorderType() != null) {
            frames.append(' ').append(frame.getBorderType());
        }
    }

    /**
     * The 360 dp height keeps the screen short, which the scroll checks on the handmade-gift list
     * rely on.
     */
    @Test
    @Config(qualifiers = "h360dp")
    public void aTapOnTheSlideshowOpensTheFeaturedTemplateInItsCategory() {
        AppHost host = AppHost.start();
        host.passFirstRun(false);

        // Page 1 features the first template of the living-room category.
        host.click(currentPage(host.current().findViewById(R.id.image_row0_col0)));
        assertTrue(host.current() instanceof SelectCatalogActivity);
        assertEquals("Living room", title(host));
        assertEquals(List.of("File and documents", "Notebooks"), rowLabels(list(host)));
        // The first featured template needs no scrolling: the list is still at its top.
        assertFalse(list(host).canScrollVertically(-1));
        host.pressBack();

        // Two swipes on: page 3 features the second template of the handmade-gift category, so
        // the list opens scrolled down to it.
        ViewPager pager = host.current().findViewById(R.id.image_row0_col0);
        swipeLeft(host, pager);
        swipeLeft(host, pager);
        // getCurrentItem counts from zero, so page 3 is item 2.
        assertEquals(2, pager.getCurrentItem());
        host.click(currentPage(pager));
        assertEquals("Handmade gift", title(host));
        ListView list = list(host);
        assertTrue(list.canScrollVertically(-1));
        // The featured row is expected to be the last child shown, lying wholly inside the list's
        // height.
        View featured = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Gift tags", ((TextView) featured.findViewById(R.id.catalog_text)).getText().toString());
        assertTrue(featured.getTop() >= 0 && featured.getBottom() <= list.getHeight());

        // The featured row opens like any other.
        tapRow(host, list, "Gift tags");
        assertEquals("Gift tags", title(host));
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager lays its pages side by side, each one pager width wide, and its children
            // are not kept in page order. With a width of 1080, item 2 is the child whose left is
            // 2160.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    private static void swipeLeft(AppHost host, ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Starts at 90 % of the width and moves in five steps of 15 %, ending at 15 % within 60
        // ms. This drag of 75 % of the width turns the pager to the next page.
        float x = pager.getWidth() * 0.9f;
        float step = pager.getWidth() * 0.15f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 5 * step, y, 0));
        host.settle();
    }

    // ----- shared with EditTextTest -----

    static String title(AppHost host) {
        return ((TextView) host.current().findViewById(R.id.text_header_title)).getText().toString();
    }

    static ListView list(AppHost host) {
        return host.current().findViewById(R.id.content_region);
    }

    /** The first text of each shown row. */
    static List<String> rowLabels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(AppHost.find(list.getChildAt(i), TextView.class).getText().toString());
        }
        return labels;
    }

    /** Scrolls down the list, as a finger does, until the row shows, and taps it. */
    static void tapRow(AppHost host, ListView list, String label) {
        int index;
        // Scrolls half a list height at a time and reads the labels again after each scroll. It
        // stops when the label shows or the list cannot scroll further down.
        while ((index = rowLabels(list).indexOf(label)) < 0 && list.canScrollVertically(1)) {
            list.scrollListBy(list.getHeight() / 2);
        }
        if (index < 0) {
            throw new AssertionError("no row " + label + " in " + rowLabels(list));
        }
        // The position passed is absolute: the first visible position plus the child's index among
        // the rows shown.
        list.performItemClick(list.getChildAt(index), list.getFirstVisiblePosition() + index, 0);
        host.settle();
    }

    static TapePreviewRecyclerView preview(AppHost host) {
        return AppHost.find(host.current().getWindow().getDecorView(), TapePreviewRecyclerView.class);
    }

    /** The tape the editor's preview shows. */
    static TapeRenderer tape(AppHost host) {
        return preview(host).getTapeRenderer();
    }

    /** The tape drawn by its renderers on a clear bitmap, one pixel a dot. */
    static Bitmap draw(TapeRenderer tape) {
        // The tape is prepared first, so its area length and breadth are known before the bitmap
        // is sized.
        if (tape.needsToPrepare()) {
            tape.prepare();
        }
        // Rounds up, so a partial dot still gets a pixel: a length of 120.3 gives 121.
        int length = (int) Math.ceil(tape.getAreaLength());
        int breadth = (int) Math.ceil(tape.getAreaBreadth());
        Bitmap bitmap = Bitmap.createBitmap(length, breadth, Bitmap.Config.ARGB_8888);
        tape.render(new Canvas(bitmap), new Matrix(), new RectF(0, 0, length, breadth));
        return bitmap;
    }

    /** Renderers draw on a clear bitmap: what they draw is ink, whatever its colour. */
    static boolean isInk(Bitmap bitmap, int x, int y) {
        // Counts only pixels more than half opaque, so faint anti-aliased edges below alpha 129
        // are not ink.
        return Color.alpha(bitmap.getPixel(x, y)) > 128;
    }

    private static boolean twoColours(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            // Every pixel is compared with the first one; a bitmap of one colour, or of a single
            // pixel, gives false.
            if (pixel != pixels[0]) {
                return true;
            }
        }
        return false;
    }

    /** Ink pixels on the rect (edge pixels too), or in the whole bitmap for null. */
    static int inkIn(Bitmap bitmap, RectF rect) {
        RectF area = rect != null ? rect : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        // The left and top edges are truncated and the right and bottom are rounded up, so pixels
        // the rect only partly covers count. A rect from 10.5 to 20.2 scans x 10 to 20. Both
        // ranges are clamped to the bitmap's size.
        for (int x = Math.max(0, (int) area.left); x < Math.min(bitmap.getWidth(), Math.ceil(area.right)); x++) {
            for (int y = Math.max(0, (int) area.top); y < Math.min(bitmap.getHeight(), Math.ceil(area.bottom)); y++) {
                if (isInk(bitmap, x, y)) {
                    count++;
                }
            }
        }
        return count;
    }
}
