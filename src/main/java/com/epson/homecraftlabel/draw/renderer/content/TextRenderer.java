package com.epson.homecraftlabel.draw.renderer.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.homecraftlabel.font.FontInfo;
import com.epson.homecraftlabel.util.Constants;
import com.epson.homecraftlabel.util.TapeMap;
import com.epson.lwprint.sdk.formdata.ObjectDataConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renderer for the text of a label frame. All sizes are in dots at getResolution().
 *
 * A size class (TextSize) sets the line height as a share of the breadth given to each line, so
 * the text follows the tape width. A point size (setTextSizePoint, getTextSize() == null) is an
 * absolute em size: dots = point / 72 * resolution. Lines run along the length in landscape and
 * across the breadth in portrait, which is drawn rotated like the other content renderers.
 */
public class TextRenderer extends Renderer {
    /** 文字サイズ。並び順は values() の添字として使われる */
    public enum TextSize {
        Large,
        Medium,
        Small,
        TinyLarge,
        TinyMedium,
        TinySmall,
        AutoFit
    }

    /** 背景の模様。Reverse は文字色で塗りつぶし、文字を抜く */
    public enum BackgroundPattern {
        None,
        Reverse
    }

    /** Side of the square that an emoji is drawn into before it is cached */
    private static final int EMOJI_BITMAP_SIZE = 128;

    /** Slant used when the typeface has no italic style (as TextView does) */
    private static final float FAKE_ITALIC_SKEW = -0.25f;

    /** Typefaces loaded from asset and font files, by path */
    private static final Map<String, Typeface> sTypefaceCache = new HashMap<>();

    /** One-ink emoji bitmaps, by emoji text */
    private static final Map<String, Bitmap> sEmojiCache = new HashMap<>();

    private String mText = "";
    private String mFontName;
    private boolean mIsBold;
    private boolean mIsItalic;
    /** null: the point size applies */
    private TextSize mTextSize = TextSize.Large;
    private float mTextSizePoint;
    private Paint.Align mTextAlign = Paint.Align.LEFT;
    private BackgroundPattern mBackgroundPattern = BackgroundPattern.None;
    private int mMaxLineCount = Integer.MAX_VALUE;
    private boolean mHorizontalAutoShrink;
    private boolean mForceAlignCenter;
    private List<FontInfo> mFontList;
    private File mEmojiCacheDirectory;

    /** Flag which indicates that re-preparing is needed to draw text */
    private boolean mNeedsToPrepare = true;

    /** Typeface set directly; used instead of the font name until setFontName is called */
    private transient Typeface mTypeface;

    // Layout, rebuilt by prepare() or lazily. Transient fields are null and false after
    // deserialization, so mIsLaidOut then asks for a new layout.
    private transient boolean mIsLaidOut;
    private transient Paint mPaint;
    private transient List<List<Segment>> mLines;
    private transient float[] mLineWidths;
    private transient float mLineHeight;
    private transient float mMaxLineWidth;

    /** A run of text drawn with the font, or one emoji drawn from its bitmap */
    private static final class Segment {
        final String text;
        final Bitmap emoji;
        float width;

        Segment(String text, Bitmap emoji) {
            this.text = text;
            this.emoji = emoji;
        }
    }

    /**
     * setText
     * @param text 表示する文字列。改行で複数行になる。null は空文字列として扱う
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        if (!TextUtils.equals(mText, text)) {
            mText = text;
            invalidate();
        }
    }

    /**
     * getText
     * @return 表示する文字列 (null にはならない)
     */
    public String getText() {
        return mText;
    }

    /**
     * 最大行数を設定する。超えた行は最後の行に続けて 1 行にする。
     * @param count 最大行数 (Integer.MAX_VALUE で無制限)
     */
    public void setMaxLineCount(int count) {
        if (mMaxLineCount != count) {
            mMaxLineCount = count;
            invalidate();
        }
    }

    /**
     * 長さが固定されていて文字列が収まらない場合に、横方向 (テープの長さ方向) だけ縮める。
     * AutoFit は常に縮める。
     */
    public void setHorizontalAutoShrink(boolean shrink) {
        mHorizontalAutoShrink = shrink;
    }

    /**
     * 揃え方にかかわらず各行を中央に揃える。
     */
    public void setForceAlignCenter(boolean isForce) {
        mForceAlignCenter = isForce;
    }

    public void setTextAlign(Paint.Align align) {
        mTextAlign = align;
    }

    public Paint.Align getTextAlign() {
        return mTextAlign;
    }

    /**
     * フォント名の解決に使うフォント一覧を設定する。null の場合はアプリのフォント一覧を使う。
     */
    public void setFontList(List<FontInfo> fontList) {
        if (mFontList != fontList) {
            mFontList = fontList;
            invalidate();
        }
    }

    /**
     * フォント名を設定する。null または空文字列は既定のフォント。setTypeface で設定した書体は解除される。
     */
    public void setFontName(String fontName) {
        if (!TextUtils.equals(mFontName, fontName) || mTypeface != null) {
            mFontName = fontName;
            mTypeface = null;
            invalidate();
        }
    }

    public String getFontName() {
        return mFontName;
    }

    /**
     * 書体を直接設定する。次に setFontName が呼ばれるまでフォント名より優先する。
     */
    public void setTypeface(Typeface typeface) {
        if (mTypeface != typeface) {
            mTypeface = typeface;
            invalidate();
        }
    }

    public void setBold(boolean bold) {
        if (mIsBold != bold) {
            mIsBold = bold;
            invalidate();
        }
    }

    public boolean isBold() {
        return mIsBold;
    }

    public void setItalic(boolean italic) {
        if (mIsItalic != italic) {
            mIsItalic = italic;
            invalidate();
        }
    }

    public boolean isItalic() {
        return mIsItalic;
    }

    /**
     * 文字サイズを設定する。null の場合はポイント指定のサイズを使う。
     */
    public void setTextSize(TextSize size) {
        if (mTextSize != size) {
            mTextSize = size;
            invalidate();
        }
    }

    /**
     * @return 文字サイズ。ポイント指定の場合は null
     */
    public TextSize getTextSize() {
        return mTextSize;
    }

    /**
     * 文字サイズをポイントで設定する (1 pt = 1/72 inch、フォントの em の大きさ)。
     */
    public void setTextSizePoint(float point) {
        if (mTextSize != null || mTextSizePoint != point) {
            mTextSize = null;
            mTextSizePoint = point;
            invalidate();
        }
    }

    /**
     * @return ポイント指定の場合はそのサイズ、サイズ指定の場合は配置で決まったサイズ (ポイント)
     */
    public float getTextSizePoint() {
        if (mTextSize == null) {
            return mTextSizePoint;
        }
        ensureLayout();
        return toPoint(mPaint.getTextSize());
    }

    /**
     * @return 固定サイズ (Large から TinySmall) の添字。AutoFit とポイント指定の場合は -1
     */
    public int getTextSizeIndex() {
        if (mTextSize == null || mTextSize == TextSize.AutoFit) {
            return -1;
        }
        return mTextSize.ordinal();
    }

    /**
     * @return 現在のフォントでの固定サイズのポイント数 (小さい順、TinySmall から Large)
     */
    public List<Integer> getTextSizePointList() {
        return getTextSizePointList(mFontName, mIsBold, mIsItalic);
    }

    /**
     * @return 指定したフォントでの固定サイズのポイント数 (小さい順、TinySmall から Large)。
     *         TextSize の添字 i は count - 1 - i 番目になる
     */
    public List<Integer> getTextSizePointList(String fontName, boolean bold, boolean italic) {
        Paint paint = createPaint(getTypeface(fontName), bold, italic);
        float slot = getLineSlot(Math.max(1, splitLines().size()));

        List<Integer> list = new ArrayList<>();
        for (int i = TextSize.TinySmall.ordinal(); i >= TextSize.Large.ordinal(); i--) {
            Paint sized = fitTextHeight(paint, slot * getSizeRate(TextSize.values()[i]));
            list.add(Math.round(toPoint(sized.getTextSize())));
        }
        return list;
    }

    public void setBackgroundPattern(BackgroundPattern pattern) {
        mBackgroundPattern = pattern;
    }

    public BackgroundPattern getBackgroundPattern() {
        return mBackgroundPattern;
    }

    /**
     * 絵文字の画像をキャッシュするディレクトリを設定する。作れない場合はメモリにだけ保持する。
     */
    public void setEmojiCacheDirectory(File directory) {
        mEmojiCacheDirectory = directory;
    }

    /**
     * フォント名から書体を取得する。
     * SDK font names give the Typeface constants themselves; other names are looked up in the
     * font list (asset fonts and system fonts); a path to a font file is loaded as it is.
     * Anything else gives Typeface.DEFAULT.
     * @param fontName フォント名またはフォントファイルのパス
     */
    public Typeface getTypeface(String fontName) {
        if (TextUtils.isEmpty(fontName) || fontName.equals(ObjectDataConstants.LWTypeFaceDEFAULT)) {
            return Typeface.DEFAULT;
        } else if (fontName.equals(ObjectDataConstants.LWTypeFaceDEFAULTBOLD)) {
            return Typeface.DEFAULT_BOLD;
        } else if (fontName.equals(ObjectDataConstants.LWTypeFaceMONOSPACE)) {
            return Typeface.MONOSPACE;
        } else if (fontName.equals(ObjectDataConstants.LWTypeFaceSANSSERIF)) {
            return Typeface.SANS_SERIF;
        } else if (fontName.equals(ObjectDataConstants.LWTypeFaceSERIF)) {
            return Typeface.SERIF;
        }

        FontInfo info = findFontInfo(mFontList, fontName);
        if (info == null) {
            List<FontInfo> appFonts = null;
            try {
                appFonts = BaseApplication.getInstance().getFontList();
            } catch (NullPointerException e) {
                // The application's list is not there until its fonts have loaded.
            }
            info = findFontInfo(appFonts, fontName);
        }

        Typeface typeface = null;
        if (info != null && info.path != null) {
            typeface = loadTypeface(info.path, info.isExternal());
        } else if (new File(fontName).isFile()) {
            typeface = loadTypeface(fontName, false);
        }
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    @Override
    public void setAreaBreadthInch(float breadth) {
        if (getAreaBreadthInch() != breadth) {
            invalidate();
        }
        super.setAreaBreadthInch(breadth);
    }

    @Override
    public void setResolution(int resolution) {
        if (getResolution() != resolution) {
            invalidate();
        }
        super.setResolution(resolution);
    }

    @Override
    public void setLandscape(boolean isLandscape) {
        if (isLandscape() != isLandscape) {
            invalidate();
        }
        super.setLandscape(isLandscape);
    }

    /** {@inheritDoc} */
    @Override
    public boolean needsToPrepare() {
        return mNeedsToPrepare;
    }

    /**
     * Lays the text out: typeface, size, lines and their widths. The area length is not used, so
     * the natural length does not change when a parent fixes the length afterwards.
     */
    @Override
    public void prepare() {
        ensureLayout();
        mNeedsToPrepare = false;
    }

    /**
     * Natural length in dots: the widest line in landscape, the height of all lines in portrait,
     * 0 for empty text.
     */
    @Override
    protected float getLengthOfContent() {
        ensureLayout();
        if (mLines.isEmpty()) {
            return 0;
        }
        return isLandscape() ? mMaxLineWidth : mLineHeight * mLines.size();
    }

    @Override
    public void render(Canvas canvas, Matrix matrix, RectF clip) {
        ensureLayout();
        if (mLines.isEmpty()) {
            return;
        }

        // Landscape: x runs along the length and lines stack across the breadth. Portrait is laid
        // out in a frame turned by 90 degrees: x across the breadth, lines stacking along the length.
        float width = getRenderingWidth();
        float height = getRenderingHeight();
        float blockWidth = mMaxLineWidth;
        float blockHeight = mLineHeight * mLines.size();

        canvas.save();
        canvas.concat(matrix);

        // If the orientation is not Landscape, revert it temporally for drawing
        if (!isLandscape()) {
            canvas.rotate(-90f);
            canvas.translate(-width, 0);
        }

        if (!isLengthUnspecified()) {
            canvas.clipRect(0, 0, width, height);
        }

        int textColor = TapeMap.getTextColor(TapeMap.getItem(BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeColor()));
        mPaint.setColor(textColor);
        Paint emojiPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Emoji bitmaps keep their alpha and take the text colour, as BitmapRenderer does.
        emojiPaint.setColorFilter(new LightingColorFilter(Color.BLACK, textColor));

        if (mBackgroundPattern == BackgroundPattern.Reverse) {
            // The area is filled with the text colour and the glyphs are cut out of it. The layer
            // keeps the cut from erasing what was drawn under this renderer.
            canvas.saveLayer(0, 0, width, height, null);
            Paint fillPaint = new Paint();
            fillPaint.setColor(textColor);
            canvas.drawRect(0, 0, width, height, fillPaint);
            PorterDuffXfermode cut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            mPaint.setXfermode(cut);
            emojiPaint.setXfermode(cut);
        } else {
            mPaint.setXfermode(null);
        }

        // A fixed length shorter than the text squeezes it along the length when shrinking is on;
        // otherwise the text keeps its size and is clipped.
        if (isShrinking() && !isLengthUnspecified()) {
            if (isLandscape() && blockWidth > width) {
                canvas.scale(width / blockWidth, 1f);
                width = blockWidth;
            } else if (!isLandscape() && blockHeight > height) {
                canvas.scale(1f, height / blockHeight);
                height = blockHeight;
            }
        }

        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float top = (height - blockHeight) / 2f;
        float emojiSize = mPaint.getTextSize();
        for (int i = 0; i < mLines.size(); i++) {
            float lineTop = top + mLineHeight * i;
            float baseline = lineTop - metrics.ascent;
            float x = getLineLeft(width, mLineWidths[i]);
            for (Segment segment : mLines.get(i)) {
                if (segment.emoji != null) {
                    float emojiTop = lineTop + (mLineHeight - emojiSize) / 2f;
                    canvas.drawBitmap(segment.emoji, null,
                            new RectF(x, emojiTop, x + emojiSize, emojiTop + emojiSize), emojiPaint);
                } else {
                    canvas.drawText(segment.text, x, baseline, mPaint);
                }
                x += segment.width;
            }
        }

        if (mBackgroundPattern == BackgroundPattern.Reverse) {
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * The clone lays itself out again with its own Paint, so printing it (for example at the
     * printer's resolution) leaves this renderer's layout alone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        TextRenderer clone = (TextRenderer) super.clone();
        clone.mIsLaidOut = false;
        clone.mPaint = null;
        clone.mLines = null;
        clone.mLineWidths = null;
        return clone;
    }

    private void invalidate() {
        mNeedsToPrepare = true;
        mIsLaidOut = false;
    }

    private boolean isShrinking() {
        return mHorizontalAutoShrink || mTextSize == TextSize.AutoFit;
    }

    private void ensureLayout() {
        if (!mIsLaidOut) {
            layout();
        }
    }

    private void layout() {
        Typeface typeface = (mTypeface != null) ? mTypeface : getTypeface(mFontName);
        Paint paint = createPaint(typeface, mIsBold, mIsItalic);

        List<List<Segment>> lines = new ArrayList<>();
        for (String line : splitLines()) {
            lines.add(segmentLine(line));
        }

        if (mTextSize == null) {
            paint.setTextSize(mTextSizePoint / Constants.INCH_TO_POINT * getResolution());
        } else {
            float slot = getLineSlot(Math.max(1, lines.size()));
            paint = fitTextHeight(paint, slot * getSizeRate(mTextSize));
        }

        float[] widths = measureLines(lines, paint);
        float maxWidth = max(widths);
        // In portrait a line runs across the tape, so a size class is made small enough for the
        // widest line to fit the breadth.
        if (!isLandscape() && mTextSize != null && maxWidth > getAreaBreadth() && maxWidth > 0) {
            paint.setTextSize(paint.getTextSize() * getAreaBreadth() / maxWidth);
            widths = measureLines(lines, paint);
            maxWidth = max(widths);
        }

        mPaint = paint;
        mLines = lines;
        mLineWidths = widths;
        mMaxLineWidth = maxWidth;
        mLineHeight = Utils.getTextHeight(paint);
        mIsLaidOut = true;
    }

    /**
     * Splits the text at line breaks and drops trailing empty lines. Lines past the maximum are
     * joined onto the last allowed line, so no text is lost.
     */
    private List<String> splitLines() {
        List<String> lines = new ArrayList<>(Arrays.asList(mText.split("\n", -1)));
        while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }

        int maxCount = Math.max(1, mMaxLineCount);
        if (lines.size() > maxCount) {
            StringBuilder last = new StringBuilder(lines.get(maxCount - 1));
            for (int i = maxCount; i < lines.size(); i++) {
                last.append(' ').append(lines.get(i));
            }
            lines = new ArrayList<>(lines.subList(0, maxCount - 1));
            lines.add(last.toString());
        }
        return lines;
    }

    /**
     * Height that one line may take before the size class is applied: the breadth shared by the
     * lines in landscape, the whole breadth in portrait.
     */
    private float getLineSlot(int lineCount) {
        return isLandscape() ? getAreaBreadth() / lineCount : getAreaBreadth();
    }

    /**
     * Share of the line slot that the text height (ascent to descent) takes for each size class.
     * AutoFit is Large that shrinks to a fixed length.
     */
    private static float getSizeRate(TextSize size) {
        switch (size) {
            case Medium:
                return 0.8f;
            case Small:
                return 0.65f;
            case TinyLarge:
                return 0.5f;
            case TinyMedium:
                return 0.4f;
            case TinySmall:
                return 0.3f;
            case Large:
            case AutoFit:
            default:
                return 1.0f;
        }
    }

    /**
     * Paint whose text height (ascent to descent) is the given height, found with
     * Utils.calculateTextSize. That search only ends when the metrics grow with the size, so it is
     * used only then; otherwise the height is taken as the size.
     */
    private static Paint fitTextHeight(Paint paint, float height) {
        Paint probe = new Paint(paint);
        if (height > 0) {
            probe.setTextSize(height);
            float textHeight = Utils.getTextHeight(probe);
            probe.setTextSize(height * 2);
            if (textHeight > 0 && Utils.getTextHeight(probe) > textHeight) {
                return Utils.calculateTextSize(paint, height, true);
            }
        }
        probe.setTextSize(Math.max(height, 0));
        return probe;
    }

    private float toPoint(float dots) {
        return dots * Constants.INCH_TO_POINT / getResolution();
    }

    /**
     * Paint with the typeface in the requested style. A style the font lacks is imitated with
     * fake bold and a slant.
     */
    private static Paint createPaint(Typeface typeface, boolean bold, boolean italic) {
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        Typeface styled = Typeface.create(typeface, style);
        int missing = style & ~styled.getStyle();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(styled);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFakeBoldText((missing & Typeface.BOLD) != 0);
        paint.setTextSkewX((missing & Typeface.ITALIC) != 0 ? FAKE_ITALIC_SKEW : 0f);
        return paint;
    }

    /** Sets each segment's width and returns the width of each line. An emoji is one em square. */
    private static float[] measureLines(List<List<Segment>> lines, Paint paint) {
        float[] widths = new float[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            for (Segment segment : lines.get(i)) {
                segment.width = (segment.emoji != null) ? paint.getTextSize() : paint.measureText(segment.text);
                widths[i] += segment.width;
            }
        }
        return widths;
    }

    private static float max(float[] values) {
        float result = 0;
        for (float value : values) {
            result = Math.max(result, value);
        }
        return result;
    }

    /** x of a line of the given width inside the box, by the alignment */
    private float getLineLeft(float boxWidth, float lineWidth) {
        Paint.Align align = mForceAlignCenter ? Paint.Align.CENTER : mTextAlign;
        if (align == Paint.Align.CENTER) {
            return (boxWidth - lineWidth) / 2f;
        } else if (align == Paint.Align.RIGHT) {
            return boxWidth - lineWidth;
        }
        return 0;
    }

    private static FontInfo findFontInfo(List<FontInfo> fontList, String fontName) {
        if (fontList != null) {
            for (FontInfo info : fontList) {
                if (info != null && fontName.equals(info.fontName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /** Asset fonts (external) are loaded from the app's assets, others from a file. Null on failure. */
    private static Typeface loadTypeface(String path, boolean isAsset) {
        String key = (isAsset ? "asset:" : "file:") + path;
        synchronized (sTypefaceCache) {
            Typeface typeface = sTypefaceCache.get(key);
            if (typeface == null) {
                try {
                    typeface = isAsset
                            ? Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), path)
                            : Typeface.createFromFile(path);
                    sTypefaceCache.put(key, typeface);
                } catch (RuntimeException e) {
                    // A missing or broken font file.
                    e.printStackTrace();
                }
            }
            return typeface;
        }
    }

    /**
     * Splits a line into text runs and emoji. EmojiInfo decides how many code points form one
     * emoji; an emoji that cannot be drawn stays in the text run.
     */
    private List<Segment> segmentLine(String line) {
        List<Segment> segments = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        int i = 0;
        while (i < line.length()) {
            int end = getEmojiEnd(line, i);
            if (end > i) {
                String emoji = line.substring(i, end);
                Bitmap bitmap = getEmojiBitmap(emoji, mEmojiCacheDirectory);
                if (bitmap != null) {
                    if (run.length() > 0) {
                        segments.add(new Segment(run.toString(), null));
                        run.setLength(0);
                    }
                    segments.add(new Segment(emoji, bitmap));
                } else {
                    run.append(emoji);
                }
                i = end;
            } else {
                int codePoint = line.codePointAt(i);
                run.appendCodePoint(codePoint);
                i += Character.charCount(codePoint);
            }
        }
        if (run.length() > 0) {
            segments.add(new Segment(run.toString(), null));
        }
        return segments;
    }

    /**
     * @return the char index after the emoji that starts at index, or index when none starts there
     */
    private static int getEmojiEnd(String line, int index) {
        EmojiInfo.EmojiType type = getEmojiHeadType(line, index);
        if (type == EmojiInfo.EmojiType.NON) {
            return index;
        }

        // EmojiInfo reads the type preset by the caller to pick the pattern it checks.
        EmojiInfo info = new EmojiInfo();
        info.setEmoji(type, -1, -1);
        int end;
        try {
            if (!info.getCodePointForEmojiWriting(info, line, index, line.length())) {
                return index;
            }
            end = line.offsetByCodePoints(index, info.emojiLength);
        } catch (IndexOutOfBoundsException e) {
            // EmojiInfo's bounds checks count chars, not code points, so a short sequence near the
            // end of a line can run past it; the head is then taken alone.
            end = line.offsetByCodePoints(index, 1);
        }

        // A variation selector after the emoji belongs to it.
        if (end < line.length() && line.charAt(end) == 0xFE0F) {
            end++;
        }
        return end;
    }

    /** Kind of emoji that may start at index, NON for plain text */
    private static EmojiInfo.EmojiType getEmojiHeadType(String line, int index) {
        int codePoint = line.codePointAt(index);
        int nextIndex = index + Character.charCount(codePoint);
        int next = (nextIndex < line.length()) ? line.codePointAt(nextIndex) : 0;

        if (codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF) {
            return EmojiInfo.EmojiType.NationalFLAG;
        }
        if ((codePoint >= '0' && codePoint <= '9') || codePoint == '#' || codePoint == '*') {
            // A keycap is the character, U+FE0F and U+20E3; a lone digit is text.
            return (next == 0xFE0F) ? EmojiInfo.EmojiType.COMBO_EMOJI_3 : EmojiInfo.EmojiType.NON;
        }
        // Symbols in the BMP are text unless U+FE0F asks for the emoji form.
        boolean isEmoji = (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (next == 0xFE0F && isEmojiSymbol(codePoint));
        if (!isEmoji) {
            return EmojiInfo.EmojiType.NON;
        }
        if (next >= 0x1F3FB && next <= 0x1F3FF) {
            return EmojiInfo.EmojiType.SKIN;
        }
        if (codePoint == 0x1F441) {
            return EmojiInfo.EmojiType.COMBO_EMOJI_EYE;
        }
        if (codePoint == 0x1F468 || codePoint == 0x1F469) {
            return EmojiInfo.EmojiType.COMBO_EMOJI_6or8;
        }
        return EmojiInfo.EmojiType.NORMAL;
    }

    private static boolean isEmojiSymbol(int codePoint) {
        return codePoint == 0x00A9 || codePoint == 0x00AE || codePoint == 0x203C || codePoint == 0x2049
                || codePoint == 0x2122 || codePoint == 0x2139
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B05 && codePoint <= 0x2B55)
                || codePoint == 0x3030 || codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299;
    }

    /**
     * One-ink bitmap of an emoji, from memory, from the cache directory, or drawn now (and then
     * written to the directory when it can be). Null when no bitmap can be made.
     */
    private static Bitmap getEmojiBitmap(String emoji, File directory) {
        synchronized (sEmojiCache) {
            Bitmap bitmap = sEmojiCache.get(emoji);
            if (bitmap != null) {
                return bitmap;
            }

            File file = (directory != null) ? new File(directory, getEmojiFileName(emoji)) : null;
            if (file != null && file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
            if (bitmap == null) {
                bitmap = createEmojiBitmap(emoji);
                if (bitmap != null && file != null) {
                    saveEmojiBitmap(bitmap, file);
                }
            }
            if (bitmap != null) {
                sEmojiCache.put(emoji, bitmap);
            }
            return bitmap;
        }
    }

    /** File name from the code points in hex, e.g. "1f1ef_1f1f5.png" */
    private static String getEmojiFileName(String emoji) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < emoji.length(); ) {
            int codePoint = emoji.codePointAt(i);
            if (name.length() > 0) {
                name.append('_');
            }
            name.append(Integer.toHexString(codePoint));
            i += Character.charCount(codePoint);
        }
        return name.append(".png").toString();
    }

    /**
     * Draws the emoji with the system font and turns it into one ink: dark opaque pixels become
     * black, the rest transparent, so it prints like the text and takes the tape's text colour.
     * Colour emoji fonts are not drawn at print sizes, hence the fixed bitmap size.
     */
    private static Bitmap createEmojiBitmap(String emoji) {
        int size = EMOJI_BITMAP_SIZE;
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(size * 0.8f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = (size - paint.measureText(emoji)) / 2f;
        float baseline = (size - metrics.ascent - metrics.descent) / 2f;
        new Canvas(bitmap).drawText(emoji, x, baseline, paint);

        int[] pixels = new int[size * size];
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int alpha = Color.alpha(color);
            int luminance = (306 * Color.red(color) + 601 * Color.green(color) + 117 * Color.blue(color)) >> 10;
            pixels[i] = (alpha >= 128 && luminance < 180) ? Color.BLACK : Color.TRANSPARENT;
        }
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    /** The cache is optional: a directory that cannot be written is ignored. */
    private static void saveEmojiBitmap(Bitmap bitmap, File file) {
        File directory = file.getParentFile();
        if (directory != null && !directory.isDirectory() && !directory.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
