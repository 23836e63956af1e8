package com.epson.homecraftlabel;

import static com.epson.homecraftlabel.BrowseTest.draw;
import static com.epson.homecraftlabel.BrowseTest.isInk;
import static com.epson.homecraftlabel.BrowseTest.list;
import static com.epson.homecraftlabel.BrowseTest.preview;
import static com.epson.homecraftlabel.BrowseTest.tape;
import static com.epson.homecraftlabel.BrowseTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;
import com.epson.homecraftlabel.edit.TextInputFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing a template's text in EditCatalogActivity. The template is "Spice jars": "Paprika"
 * in URW Classic Sans Cond, medium size, centred, on a 12 mm tape of fixed length 40 mm.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTextTest {

    @Test
    public void aDoubleTapOnTheTextEditsItsTextFontSizeAndAlignmentOnThePreview() {
        AppHost host = openSpiceJars();
        host.doubleTap(preview(host));
        assertNotNull(textInput(host));
        assertEquals("Paprika", editText(host).getText().toString());

        editText(host).setText("Salt\nPepper");
        host.settle();
        assertEquals("Salt\nPepper", text(host).getText());
        assertEquals(2, lines(draw(tape(host))).size());

        host.click(R.id.button_select_font);
        Bitmap before = draw(tape(host));
        tapRow(host, toolList(host), "Nimbus Mono");
        assertEquals("Nimbus Mono", text(host).getFontName());
        Bitmap mono = draw(tape(host));
        assertFalse(mono.sameAs(before));
        tapRow(host, toolList(host), "Default");
        assertFalse(draw(tape(host)).sameAs(mono));
        tapRow(host, toolList(host), "Nimbus Mono");

        // "Extra large" is the largest size: the text grows, on the same 40 mm of tape.
        host.click(R.id.button_font_size);
        Rect medium = inkBox(draw(tape(host)));
        tapRow(host, toolList(host), "Extra large");
        assertEquals(TextRenderer.TextSize.Large, text(host).getTextSize());
        Rect large = inkBox(draw(tape(host)));
        assertTrue(large.height() > medium.height() * 1.2f);
        assertTrue(large.width() > medium.width() * 1.2f);
        assertEquals(40f, tape(host).getAreaLengthMM(), 0.5f);

        // The lines line up at their start, middle or end, and the text sits at the start,
        // middle or end of the tape.
        host.click(R.id.button_text_align);
        int length = draw(tape(host)).getWidth();
        List<Rect> lines = align(host, "Left", Paint.Align.LEFT);
        assertEquals(lines.get(0).left, lines.get(1).left, 3);
        assertTrue(lines.get(1).left < length * 0.1f && lines.get(1).right < length * 0.6f);
        lines = align(host, "Center", Paint.Align.CENTER);
        assertEquals(lines.get(0).exactCenterX(), lines.get(1).exactCenterX(), 3);
        assertEquals(length / 2f, lines.get(1).exactCenterX(), 3);
        lines = align(host, "Right", Paint.Align.RIGHT);
        assertEquals(lines.get(0).right, lines.get(1).right, 3);
        assertTrue(lines.get(1).right > length * 0.9f && lines.get(1).left > length * 0.4f);
        assertTrue(lines.get(0).width() < lines.get(1).width() - 10);

        // Done closes the editor and the preview keeps all four changes.
        host.click(R.id.button_header_done);
        assertNull(textInput(host));
        TextRenderer text = text(host);
        assertEquals("Salt\nPepper", text.getText());
        assertEquals("Nimbus Mono", text.getFontName());
        assertEquals(TextRenderer.TextSize.Large, text.getTextSize());
        assertEquals(Paint.Align.RIGHT, text.getTextAlign());
        assertEquals(lines, lines(draw(tape(host))));
    }

    @Test
    public void cancelAsksFirstThenRestoresTextFontAndAlignment() {
        AppHost host = openSpiceJars();
        Bitmap original = draw(tape(host));
        host.doubleTap(preview(host));
        editText(host).setText("Cumin");
        host.click(R.id.button_select_font);
        tapRow(host, toolList(host), "Nimbus Mono");
        host.click(R.id.button_text_align);
        tapRow(host, toolList(host), "Left");

        // Cancel asks; the dialog's own Cancel goes on editing.
        host.click(R.id.button_header_cancel);
        assertTrue(host.visibleTexts().contains("Your changes will be lost. Do you want to continue?"));
        host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(textInput(host));
        assertEquals("Cumin", text(host).getText());

        host.click(R.id.button_header_cancel);
        host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(textInput(host));
        TextRenderer text = text(host);
        assertEquals("Paprika", text.getText());
        assertEquals("URW Classic Sans Cond", text.getFontName());
        assertEquals(Paint.Align.CENTER, text.getTextAlign());
        assertTrue(draw(tape(host)).sameAs(original));
    }

    @Test
    public void onAFixedLengthAutoFitShrinksLongTextWholeAndLinesPastTheCapJoinTheLast() {
        AppHost host = openSpiceJars();
        host.doubleTap(preview(host));
        host.click(R.id.button_font_size);
        tapRow(host, toolList(host), "Auto fit");

        // Twenty strokes, over twice the tape's length at this size, are squeezed in whole,
        // along the length only.
        editText(host).setText("l");
        host.settle();
        int height = inkBox(draw(tape(host))).height();
        editText(host).setText("l l l l l l l l l l l l l l l l l l l l");
        host.settle();
        Bitmap bitmap = draw(tape(host));
        assertEquals(40f, tape(host).getAreaLengthMM(), 0.5f);
        Rect ink = inkBox(bitmap);
        assertEquals(20, strokes(bitmap, ink.centerY()));
        assertEquals(height, ink.height(), 1);

        // A 12 mm tape takes three lines: six lines draw as three, inside the tape.
        editText(host).setText("a\nb\nc\nd\ne\nf");
        host.settle();
        bitmap = draw(tape(host));
        ink = inkBox(bitmap);
        assertEquals(3, lines(bitmap).size());
        assertTrue(ink.top > 0 && ink.bottom < bitmap.getHeight());
        assertEquals("a\nb\nc\nd\ne\nf", text(host).getText());
    }

    /** Taps the alignment row and returns the ink box of each line drawn. */
    private static List<Rect> align(AppHost host, String row, Paint.Align expected) {
        tapRow(host, toolList(host), row);
        assertEquals(expected, text(host).getTextAlign());
        return lines(draw(tape(host)));
    }

    /** From the top screen: Home organizing, Kitchen, Spice jars. */
    private static AppHost openSpiceJars() {
        AppHost host = AppHost.start();
        host.passFirstRun(false);
        host.click(R.id.button_row0_col1);
        tapRow(host, list(host), "Kitchen");
        tapRow(host, list(host), "Spice jars");
        assertTrue(host.current() instanceof EditCatalogActivity);
        return host;
    }

    private static TextInputFragment textInput(AppHost host) {
        return (TextInputFragment) ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag(TextInputFragment.class.toString());
    }

    private static EditText editText(AppHost host) {
        return host.current().findViewById(R.id.edit_content);
    }

    /** The list (fonts, sizes or alignments) that the editor's tool area shows. */
    private static ListView toolList(AppHost host) {
        View tool = host.current().findViewById(R.id.edit_tool);
        return AppHost.find(tool, ListView.class);
    }

    /** The template's text, as the preview's renderer holds it. */
    private static TextRenderer text(AppHost host) {
        return (TextRenderer) tape(host).getFrameRenderer().getDescendantWithIdentifier("CTID-1").getContentRenderer();
    }

    private static Rect inkBox(Bitmap bitmap) {
        Rect box = null;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (isInk(bitmap, x, y)) {
                    if (box == null) {
                        box = new Rect(x, y, x, y);
                    } else {
                        box.union(x, y);
                    }
                }
            }
        }
        assertNotNull("no ink", box);
        box.right++;
        box.bottom++;
        return box;
    }

    /** Separate runs of ink along the row y. */
    private static int strokes(Bitmap bitmap, int y) {
        int runs = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (isInk(bitmap, x, y) && (x == 0 || !isInk(bitmap, x - 1, y))) {
                runs++;
            }
        }
        return runs;
    }

    /** The ink box of each band of rows that holds ink: the lines of text, top first. */
    private static List<Rect> lines(Bitmap bitmap) {
        List<Rect> lines = new ArrayList<>();
        Rect line = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (isInk(bitmap, x, y)) {
                    if (line == null) {
                        line = new Rect(x, y, x + 1, y + 1);
                        lines.add(line);
                    }
                    line.union(x, y, x + 1, y + 1);
                }
            }
            if (line != null && line.bottom <= y) {
                line = null;
            }
        }
        return lines;
    }
}
