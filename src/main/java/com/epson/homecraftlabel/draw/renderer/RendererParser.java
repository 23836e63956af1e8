/*
 * Converts label documents, held as nested string-keyed maps, into trees of renderers that draw a
 * tape, and converts those trees back into maps. parseMap first checks the version string. A 1.0
 * flat map goes through its own reader. Otherwise it reads the layout template and attribute map,
 * pushes tape settings into the application-wide AltTapeInfo, and builds one FrameRenderer tree
 * (split or single layout) per page, then fills its text, QR and image slots by content ID, with
 * optional localized replacements and shared handwriting strokes. createMap serializes the active
 * tape's layout template, collecting content IDs as it goes, and then writes every tape's content
 * under those IDs. setFontList and setCacheDirectory should be called before parsing, and the
 * static edit-disable list carries data from the last parse into later saves.
 */
package com.epson.homecraftlabel.draw.renderer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.TapeInfo;
import com.epson.homecraftlabel.draw.path.PathInfo;
import com.epson.homecraftlabel.draw.renderer.content.BitmapRenderer;
import com.epson.homecraftlabel.draw.renderer.content.CutMarkRenderer;
import com.epson.homecraftlabel.draw.renderer.content.QRCodeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;
import com.epson.homecraftlabel.font.FontInfo;
import com.epson.homecraftlabel.model.DeviceInfo;
import com.epson.homecraftlabel.tape.AltTapeInfo;
import com.epson.lwprint.sdk.LWPrintQRCode;
import com.tiffdecoder.TiffDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RendererParser {

    /**
     * Keys of the top-level document map. LWLayoutTemplate, LWAttribute and LWLocalizableStrings
     * hold nested maps, and LWPages holds a list of page maps, each carrying an LWContentArray of
     * ID and content pairs.
     */
    private static final String VersionKey = "Version";
    private static final String BmpFilePathKey = "BmpFilePath";
    private static final String TapeWidthKey = "TapeWidth";
    private static final String DateKey = "Date";
    private static final String AttributeKey = "LWAttribute";
    private static final String LayoutKindKey = "LayoutKind";
    private static final String PagesKey = "LWPages";
    private static final String FrameImageDataKey = "FrameImageData";
    private static final String ContentArrayKey = "LWContentArray";
    private static final String ContentIDKey = "LWContentID";
    private static final String ContentKey = "LWContent";
    private static final String KEY_CUSTOM_TYPE = "LWCustomType";
    private static final String LayoutTemplateKey = "LWLayoutTemplate";
    private static final String TemplateNameKey = "LWTemplateName";
    private static final String LocalizableStringsKey = "LWLocalizableStrings";
    private static final String CopiesKey = "LWCopies";
    private static final String SupportedTapeWidthsKey = "LWSupportedTapeWidths";
    private static final String TapeDefaultWidthKey = "LWTapeDefaultWidth";
    private static final String TapeMinimumWidthKey = "LWTapeMinimumWidth";
    private static final String MarginsKey = "LWMargins";
    private static final String SyncContentIDKey = "LWSyncContentID";
    private static final String BinarizationModeKey = "LWBinarizationMode";
    private static final String BinarizationThresholdKey = "LWBinarizationThreshold";
    private static final String TapeDirectionKey = "LWTapeDirection";
    private static final String TapeLengthAutoKey = "LWTapeLengthAuto";
    private static final String LengthMMKey = "LWLengthMM";
    private static final String LengthInchKey = "LWLengthInch";
    private static final String EditDisableKey = "LWEditDisable";

    private static final String LayoutDirectionKey = "LWLayoutDirection";
    private static final String AutoFitKey = "LWTapeAutoFitMode";
    private static final String BorderTypeKey = "LWBorderType";
    private static final String LineStyleKey = "LWLineStyle";
    private static final String LineThicknessKey = "LWLineThickness";
    private static final String ContactTypeKey = "LWContactType";
    private static final String QRCorrectQualityTypeKey = "LWQRCorrectQualityType";
    private static final String QREncodeTypeKey = "LWQREncodeType";
    private static final String FrameSizeModeKey = "LWFrameSizeMode";
    private static final String ContentTypeKey = "LWContentType";
    private static final String DocumentProducer = "LWDocumentProducer";
    private static final String DefaultLanguage = "LWDefaultLanguage";
    private static final String ContentWidthKey = "LWContentWidth";
    private static final String ContentHeightKey = "LWContentHeight";

    /**
     * The two values MarginsKey can hold. parseMap treats a missing value as minimum for
     * AltTapeInfo but as standard for the tape renderer, and createMap writes one of these two.
     */
    public static final String MarginsMinimum = "LWMarginsMinimum";
    public static final String MarginsStandard = "LWMarginsStandard";

    private static final String BarcodePositionKey = "BarcodePosition";
    private static final String ImagePositionKey = "ImagePosition";
    private static final String FrameImageDataIdentifierKey = "id";
    private static final String FrameImageDataLeftKey = "leftImage";
    private static final String FrameImageDataCenterKey = "centerImage";
    private static final String FrameImageDataRightKey = "rightImage";
    /**
     * Enumerated string values stored in the document. Each is compared with TextUtils.equals, so
     * a value with any other spelling or case matches nothing, and the parser then falls back to
     * that setting's default or leaves it unset.
     */
    private static final String LineStyleSolid = "LWLineStyleSolid";
    private static final String LineStyleDotted = "LWLineStyleDotted";
    private static final String FramesKey = "LWFrames";
    private static final String FontKey = "LWFont";
    private static final String FontBoldKey = "LWFontBold";
    private static final String FontItalicKey = "LWFontItalic";
    private static final String FontSizeKey = "LWFontSize";
    private static final String FontSizePointValueKey = "LWFontPointValue";
    private static final String LineThicknessStandard = "LWLineThicknessStandard";
    private static final String TapeColorKey = "LWTapeColor";
    private static final String TapeCutKey = "LWTapeCut";
    private static final String DensityKey = "LWDensity";
    /**
     * Same key text as FontSizePointValueKey. createStringMap writes the point size under this
     * constant and fillTextRenderer reads it through the other, so the two strings must stay
     * identical for a saved point size to load back.
     */
    private static final String FontPointValueKey = "LWFontPointValue";
    private static final String LayoutDirectionHorizontal = "LWLayoutDirectionHorizontal";
    private static final String LayoutDirectionVertical = "LWLayoutDirectionVertical";
    private static final String TapeDirectionHorizontal = "LWTapeDirectionHorizontal";
    private static final String TapeDirectionVertical = "LWTapeDirectionVertical";
    private static final String FontSizePoint = "LWFontSizePoint";
    private static final String FontSizeLarge = "LWFontSizeLarge";
    private static final String FontSizeMedium = "LWFontSizeMedium";
    private static final String FontSizeSmall = "LWFontSizeSmall";
    private static final String FontSizeTinyLarge = "LWFontSizeTinyLarge";
    private static final String FontSizeTinyMedium = "LWFontSizeTinyMedium";
    private static final String FontSizeTinySmall = "LWFontSizeTinySmall";
    private static final String BorderTypeLeft = "LWBorderTypeLeft";
    private static final String BorderTypeRight = "LWBorderTypeRight";
    private static final String BorderTypeTop = "LWBorderTypeTop";
    private static final String BorderTypeBottom = "LWBorderTypeBottom";
    private static final String BorderTypeLeftRight = "LWBorderTypeLeftRight";
    private static final String BorderTypeTopBottom = "LWBorderTypeTopBottom";
    private static final String BorderTypeRound = "LWBorderTypeRound";
    private static final String BorderTypeNone = "LWBorderTypeNone";
    private static final String BorderTypeSquare = "LWBorderTypeSquare";
    private static final String ContactTypeAddress = "LWContactTypeAddress";
    private static final String ContactTypeCompanyName = "LWContactTypeCompanyName";
    private static final String ContactTypeName = "LWContactTypeName";
    private static final String ContactTypePhone = "LWContactTypePhone";
    private static final String ContactTypeMail = "LWContactTypeMail";
    private static final String ContactTypeURL = "LWContactTypeURL";
    private static final String ContactTypePhoto = "LWContactTypePhoto";
    private static final String TextAlignmentKey = "LWTextAlignment";
    private static final String TextAlignmentLeft = "LWTextAlignmentLeft";
    private static final String TextAlignmentCenter = "LWTextAlignmentCenter";
    private static final String TextAlignmentRight = "LWTextAlignmentRight";
    private static final String BackgroundPatternKey = "LWBackgroundPattern";
    private static final String BackgroundPatternReverse = "LWBackgroundPatternReverse";
    private static final String ImageAlignmentKey = "LWImageAlignment";
    private static final String ImageAlignmentLeft = "LWImageAlignmentLeft";
    private static final String ImageAlignmentCenter = "LWImageAlignmentCenter";
    private static final String ImageAlignmentRight = "LWImageAlignmentRight";
    private static final String BinarizationModeDither = "LWBinarizationModeDither";
    private static final String BinarizationModeHalftone = "LWBinarizationModeHalftone";
    private static final String BinarizationModeThreshold = "LWBinarizationModeThreshold";
    private static final String QRCorrectQualityTypeLow = "LWQRCorrectQualityTypeLow";
    private static final String QRCorrectQualityTypeMiddle = "LWQRCorrectQualityTypeMiddle";
    private static final String QRCorrectQualityTypeQuality = "LWQRCorrectQualityTypeQuality";
    private static final String QRCorrectQualityTypeHigh = "LWQRCorrectQualityTypeHigh";
    private static final String QREncodeTypeShiftJIS = "LWQREncodeTypeShiftJIS";
    private static final String QREncodeTypeWindows1252 = "LWQREncodeTypeWindows1252";
    private static final String QREncodeTypeUTF8 = "LWQREncodeTypeUTF8";
    private static final String FrameSizeModeInch = "LWFrameSizeModeInch";
    private static final String FrameSizeModeMM = "LWFrameSizeModeMM";
    private static final String FrameSizeModePercent = "LWFrameSizeModePercent";
    private static final String LineThicknessThin = "LWLineThicknessThin";
    private static final String LineThicknessBold = "LWLineThicknessBold";
    private static final String ContentTypeCutMark = "LWContentTypeCutMark";
    private static final String ContentTypeFrame = "LWContentTypeFrame";
    private static final String ContentTypeString = "LWContentTypeString";
    private static final String ContentTypeImage = "LWContentTypeImage";
    private static final String ContentTypeQRCode = "LWContentTypeQRCode";
    private static final String ContentTypeCustom = "LWContentTypeCustom";

    //Handwriting data
    private static final String HandWritingDataKey = "HandwritingData";
    /**
     * Keys inside each handwriting stroke map. "path" holds a list of "{x,y}" strings, "height" is
     * the scale the coordinates are divided by on load, "color" is an "{a,r,g,b}" string and
     * "line_width" is the stroke width.
     */
    private static final String HandWritingDataPathKey = "path";
    private static final String HandWritingDataHeightKey = "height";
    private static final String HandWritingDataColorKey = "color";
    private static final String HandWritingDataLineWidthKey = "line_width";

    //version 1
    private static final String V1_CancelLineKey = "CancelLine";
    /**
     * Keys of the flat version 1.0 document, read by parseSingleLayoutVersion1_0Map. In that
     * format the settings sit at the top level as numbers and booleans rather than as LW string
     * values.
     */
    private static final String V1_DocumentTypeKey = "DocumentType";
    private static final String V1_AutoLengthKey = "AutoLength";
    private static final String V1_TapeLengthKey = "TapeLength";
    private static final String V1_TapeWidthKey = "TapeWidth";
    private static final String V1_BlankLeftKey = "BlankLeft";
    private static final String V1_BlankRightKey = "BlankRight";
    private static final String V1_FrameKindKey = "FrameKind";
    private static final String V1_FrameStyleKey = "FrameStyle";
    private static final String V1_FrameWidthKey = "FrameWidth";
    private static final String V1_HaveImageKey = "HaveImage";
    private static final String V1_ImageKey = "Image";
    private static final String V1_ImagePositionKey = "ImagePosition";
    private static final String V1_ThresholdKey = "Threshold";
    private static final String V1_HaveQRCodeKey = "HaveQRCode";
    private static final String V1_QRCodePositionKey = "QRCodePosition";
    private static final String V1_QRCodeStringKey = "QRCodeString";
    private static final String V1_JustifyKey = "Justify";
    private static final String V1_WriteVerticalKey = "WriteVertical";
    private static final String V1_PrinterKindKey = "PrinterKind";
    private static final String V1_TextStringKey = "TextString";
    private static final String V1_FontNameKey = "FontName";
    private static final String V1_FontSizeKey = "FontSize";
    private static final String V1_ItalicKey = "Italic";
    private static final String V1_BoldKey = "Bold";
    private static final String V1_UnderLineKey = "UnderLine";
    /**
     * Keys of a catalog entry map, read by getCatalogCategory and getCatalogFileName.
     */
    private static final String CatalogCategoryKey = "Category";
    private static final String CatalogFileNameKey = "Content";

    /**
     * Copy of the list given to setFontList, handed to each TextRenderer that fillTextRenderer
     * fills; null when no list was set.
     */
    private List<FontInfo> mFontList;
    /**
     * Parent directory for the "Emoji" cache folder given to frame renderers and for the temporary
     * files createTiffImage writes; set through setCacheDirectory.
     */
    private File mCacheDirectory;
    /**
     * Static, so every parser instance shares it. parseMap replaces it with the template's
     * edit-disable content IDs (or null), fillBitmapRenderer checks image content IDs against it,
     * and createMap writes it back when non-null.
     */
    private static List<String> mEditDisables;

    public void setFontList(List<FontInfo> fontList) {
        // The list is copied, so later changes to the caller's list do not reach renderers filled
        // afterwards; a null argument clears the list.
        mFontList = (fontList != null)? new ArrayList<>(fontList): null;
    }

    public void setCacheDirectory(File directory) {
        mCacheDirectory = directory;
    }

    /**
     * Returns null for a rejected 1.0 document, for version "2.0", or when the layout template or
     * attribute map is missing. Otherwise it returns one TapeRenderer per page map, which can be
     * an empty list. Tape settings are written into the shared AltTapeInfo before any page is
     * built, so they persist even when no page results.
     */
    public List<TapeRenderer> parseMap(Map<String, Object> map) {
        String version = getStringValue(map, VersionKey);

        // Version strings are compared exactly, so "1" or "1.00" skip this branch and take the
        // template path below.
        if (TextUtils.equals(version, "1.0")) {
            String documentType = getStringValue(map, V1_DocumentTypeKey);

            // Only one exact document-type string is accepted. Any other value, including a
            // missing key, rejects the whole document with null.
            if (!TextUtils.equals(documentType, "EPSON SIMPLE LABEL SOFT SMA3 Document")) {
                return null;
            }

            List<TapeRenderer> result = new ArrayList<>();
            // parseSingleLayoutVersion1_0Map always builds and returns a renderer, so this branch
            // ends with a one-element list.
            TapeRenderer tapeRenderer = parseSingleLayoutVersion1_0Map(map);
            if (tapeRenderer != null) {
                result.add(tapeRenderer);
                return result;
            }

        } else if (TextUtils.equals(version, "2.0")) {
            // A "2.0" document is rejected with null before any other key is read. A missing or
            // different version string falls through to the template reader.
            return null;
        }

        // Everything below needs the layout template. Without it nothing is parsed and AltTapeInfo
        // keeps its previous values.
        Map<String, Object> layoutTemplate = getMapValue(map, LayoutTemplateKey);
        if (layoutTemplate == null) {
            return null;
        }

        // Layout kind and tape width are stored at the top level of the document, while the
        // remaining tape settings are read from the layout template.
        Integer layoutKind = getIntegerValue(map, LayoutKindKey);
        Integer tapeWidthMM = getIntegerValue(map, TapeWidthKey);

        String tapeMinimumWidthMM = getStringValue(layoutTemplate, TapeMinimumWidthKey);
        String tapeMargin = getStringValue(layoutTemplate, MarginsKey);
        // The tape is landscape unless the direction is exactly the vertical value, so a missing
        // or unknown direction gives a landscape tape.
        boolean longFile = !TextUtils.equals(getStringValue(layoutTemplate, TapeDirectionKey), TapeDirectionVertical);
        Float longLengthMM = getFloatValue(layoutTemplate, LengthMMKey);
        Float longLengthInch = getFloatValue(layoutTemplate, LengthInchKey);
        Boolean tapeLengthByContent = getBooleanValue(layoutTemplate, TapeLengthAutoKey);
        String bmpFile = getStringValue(map, BmpFilePathKey);
        // getIntArray returns an empty array for a missing key, which the length check below
        // skips. A non-numeric entry makes Integer.parseInt throw out of parseMap.
        int[] supportedTapeWidth = getIntArray(layoutTemplate, SupportedTapeWidthsKey);
        Integer defaultTapeWidth = getIntegerValue(layoutTemplate, TapeDefaultWidthKey);
        String tapeColor = getStringValue(layoutTemplate, TapeColorKey);
        getBooleanValue(layoutTemplate, TapeCutKey);
        Integer density = getIntegerValue(layoutTemplate, DensityKey);
        Integer copies = getIntegerValue(layoutTemplate, CopiesKey);
        List<String> listSyncID = getListString(layoutTemplate, SyncContentIDKey);
        // Replaced on every parse. A document without the key sets the shared list to null, and
        // fillBitmapRenderer then leaves each image's edit flag untouched.
        mEditDisables = getListString(layoutTemplate, EditDisableKey);

        // The attribute map is required as well. It is checked before AltTapeInfo is touched, so a
        // document without it changes only the edit-disable list.
        Map<String, Object> attribute = getMapValue(map, AttributeKey);
        if (attribute == null) {
            return null;
        }

        String templateName = getStringValue(attribute, TemplateNameKey);

        // AltTapeInfo is application-wide, so the setters below change state that other parts of
        // the app read. Only values present in the document are written, except the copies count,
        // the margin flag and the sync content IDs, which are always set.
        AltTapeInfo tapeInfo = BaseApplication.getInstance().getAltTapeInfo();

        if (bmpFile != null) {
            tapeInfo.setBmpFIlePath(bmpFile);
        }
        if (supportedTapeWidth!=null && supportedTapeWidth.length > 0) {
            tapeInfo.setSupportedTapeWidths(supportedTapeWidth);
        }
        // Without a template default, the top-level TapeWidth is used for the renderers but is not
        // stored in AltTapeInfo.
        if (defaultTapeWidth != null) {
            tapeInfo.setDefaultTapeWidth(defaultTapeWidth);
        }
        else {
            defaultTapeWidth = tapeWidthMM;
        }
        if (tapeColor != null) {
            tapeInfo.setInitialTapeColor(tapeColor);
        }
        if (density != null) {
            tapeInfo.setInitialDensity(density);
        }

        // A missing copies count resets AltTapeInfo to one copy instead of keeping the previous
        // document's value.
        if (copies != null) {
            tapeInfo.setInitialCopies(copies);
        }
        else {
            tapeInfo.setInitialCopies(1);
        }

        // A missing margin value counts as minimum here, whereas the tape renderer below uses
        // TextUtils.equals and gets false for the same missing value.
        if (tapeMargin==null || tapeMargin.equals(MarginsMinimum)) {
            tapeInfo.setInitialMarginMinimum(true);
        }
        else {
            tapeInfo.setInitialMarginMinimum(false);
        }
        // Stored even when null, which clears content IDs left over from an earlier document.
        tapeInfo.setSyncContentID(listSyncID);

        // When a device is known and its loaded tape width is one the template supports, that
        // width takes priority. It becomes the renderer breadth unless isHCL() or isHa1() is true,
        // and the current width in AltTapeInfo unless isHa1() is true. Example: supported widths
        // 6,9,12 with a 9 mm tape and neither flag set give breadth 9; an 18 mm tape changes
        // nothing.
        DeviceInfo deviceInfo = BaseApplication.getInstance().getCurrentDeviceInfo();
        if (deviceInfo != null) {
            Integer currentTapeWidth = deviceInfo.getCurrentTapeWidthMM();
            if (tapeInfo.getSupportedTapeWidths() != null && tapeInfo.getSupportedTapeWidths().contains(currentTapeWidth)) {
                if (!BaseApplication.getInstance().isHCL() &&
                        !BaseApplication.getInstance().isHa1()) {
                    defaultTapeWidth = currentTapeWidth;
                }
                if (!BaseApplication.getInstance().isHa1()) {
                    tapeInfo.setCurrentTapeWidth(currentTapeWidth);
                }
            }
        }

        // Unknown or missing border values, including the None value, leave borderType null. The
        // border, line style and thickness read here are applied to every page's outer frame.
        FrameRenderer.BorderType borderType = null;
        String value = getStringValue(layoutTemplate, BorderTypeKey);
        if (TextUtils.equals(value, BorderTypeSquare)) {
            borderType = FrameRenderer.BorderType.Square;
        }
        else if (TextUtils.equals(value, BorderTypeRound)) {
            borderType = FrameRenderer.BorderType.Round;
        }
        else if (TextUtils.equals(value, BorderTypeLeftRight)) {
            borderType = FrameRenderer.BorderType.LeftRight;
        }
        else if (TextUtils.equals(value, BorderTypeTopBottom)) {
            borderType = FrameRenderer.BorderType.TopBottom;
        }
        else if (TextUtils.equals(value, BorderTypeLeft)) {
            borderType = FrameRenderer.BorderType.Left;
        }
        else if (TextUtils.equals(value, BorderTypeRight)) {
            borderType = FrameRenderer.BorderType.Right;
        }
        else if (TextUtils.equals(value, BorderTypeTop)) {
            borderType = FrameRenderer.BorderType.Top;
        }
        else if (TextUtils.equals(value, BorderTypeBottom)) {
            borderType = FrameRenderer.BorderType.Bottom;
        }

        FrameRenderer.LineStyle lineStyle = null;
        value = getStringValue(layoutTemplate, LineStyleKey);
        if (TextUtils.equals(value, LineStyleSolid)) {
            lineStyle = FrameRenderer.LineStyle.Solid;
        }
        else if (TextUtils.equals(value, LineStyleDotted)) {
            lineStyle = FrameRenderer.LineStyle.Dotted;
        }

        // Thickness follows the same rule as border and line style: an unmatched string leaves it
        // null, so the frame keeps whatever it treats as unset.
        FrameRenderer.LineThickness lineThickness = null;
        value = getStringValue(layoutTemplate, LineThicknessKey);
        if (TextUtils.equals(value, LineThicknessThin)) {
            lineThickness = FrameRenderer.LineThickness.Thin;
        }
        else if (TextUtils.equals(value, LineThicknessStandard)) {
            lineThickness = FrameRenderer.LineThickness.Standard;
        }
        else if (TextUtils.equals(value, LineThicknessBold)) {
            lineThickness = FrameRenderer.LineThickness.Bold;
        }

        // Chooses the language for replacement content. When the device language differs from a
        // non-empty document default, English is used. Example: device "fr" with default "ja"
        // gives "en"; device "ja" with default "ja" keeps "ja"; an empty default keeps the device
        // language.
        Map<String, Object> localizableStrings = new HashMap<>();
        Map<String, Object> map1 = getMapValue(map, LocalizableStringsKey);
        String language = Locale.getDefault().getLanguage();
        // The same attribute map read earlier. getValue accepts a null map, so missing keys here
        // give null instead of throwing.
        Map attrMap = getMapValue(map, AttributeKey);
        String defaultLanguage = getStringValue(attrMap, DefaultLanguage);
        if (!TextUtils.equals(language, defaultLanguage)) {
            if (!TextUtils.isEmpty(defaultLanguage)) {
                // 多言語対応取り敢えず英語にする
                language = "en";
            }
        }
        // map1 is null when the document has no localizable strings. getMapValue then returns null
        // and the replacement table stays empty.
        Map<String, Object> map2 = getMapValue(map1, language);
        if (map2 != null) {
            List<Object> array = getListValue(map2, ContentArrayKey);
            if (array != null) {
                for (Object object : array) {
                    if (object instanceof Map) {
                        Map map3 = (Map) object;
                        String contentID = getStringValue(map3, ContentIDKey);
                        Object content = map3.get(ContentKey);
                        // Entries without an ID or content are skipped, and when an ID repeats,
                        // the last entry's content is kept.
                        if (contentID != null && content != null) {
                            localizableStrings.put(contentID, content);
                        }
                    }
                }
            }
        }

        List<TapeRenderer> result = new ArrayList<>();

        // A fresh renderer tree is built from the template for each page map, so pages share
        // layout settings but not renderer objects. Non-map entries are skipped.
        List<Object> array = getListValue(map, PagesKey);
        if (array != null) {
            for (Object object : array) {
                if (object instanceof Map) {
                    Renderer renderer;
                    // A missing kind or kind 1 means split layout and kind 0 means single layout.
                    // Any other kind returns immediately on the first page map, and because the
                    // kind is the same for every page, the result is then an empty list.
                    if (layoutKind == null || layoutKind == 1) {
                        renderer = parseSplitLayoutMap(layoutTemplate, null);
                    }
                    else if (layoutKind == 0) {
                        // For the single layout, image and QR positions and the border images are
                        // read from the top-level map, not from the template.
                        Integer imgAlign = getIntegerValue(map, ImagePositionKey);
                        Integer qrAlign = getIntegerValue(map, BarcodePositionKey);
                        Map frameImageData = getMapValue(map, FrameImageDataKey);
                        renderer = parseSingleLayoutMap(layoutTemplate, imgAlign, qrAlign, frameImageData);
                    }
                    else {
                        return result;
                    }

                    // The outer FrameRenderer holds the document-wide border. With a null cache
                    // directory, java.io.File resolves "Emoji" as a relative path, so
                    // setCacheDirectory should be called first.
                    FrameRenderer frameRenderer = new FrameRenderer();
                    frameRenderer.setContentRenderer(renderer);

                    frameRenderer.setBorderType(borderType);
                    frameRenderer.setLineStyle(lineStyle);
                    frameRenderer.setLineThickness(lineThickness);
                    frameRenderer.setEmojiCacheDirectory(new File(mCacheDirectory, "Emoji"));

                    TapeRenderer tapeRenderer = new TapeRenderer();
                    tapeRenderer.setFrameRenderer(frameRenderer);
                    // The template name goes onto the outer frame here and onto the tape renderer
                    // once the page is filled.
                    frameRenderer.setTemplateName(templateName);

                    // By this point defaultTapeWidth already reflects the template default, the
                    // top-level fallback and the device override applied above.
                    if (defaultTapeWidth != null) {
                        tapeRenderer.setAreaBreadthMM(defaultTapeWidth);
                    }

                    if (tapeMinimumWidthMM != null) {
                        tapeRenderer.setMinimumBreadthMMinString(tapeMinimumWidthMM);
                    }

                    // A fixed length is set only when auto length is explicitly false. Millimetres
                    // take precedence over inches, and with neither the renderer keeps its own
                    // length.
                    if (tapeLengthByContent != null && tapeLengthByContent == false) {
                        if (longLengthMM != null) {
                            tapeRenderer.setAreaLengthMM(longLengthMM);
                        }
                        else if (longLengthInch != null) {
                            tapeRenderer.setAreaLengthInch(longLengthInch);
                        }
                    }

                    tapeRenderer.setLandscape(longFile);
                    // Here a missing margin value gives false, unlike the AltTapeInfo flag set
                    // above.
                    tapeRenderer.setHorizontalMarginsMinimum(TextUtils.equals(tapeMargin, MarginsMinimum));

                    Map layout = (Map) object;
                    // Each content entry pairs a content ID with its data: a string for text or QR
                    // frames, a byte array for images.
                    List<Map> contents = (List<Map>) getListValue(layout, ContentArrayKey);
                    for (Map<String, Object> content : contents) {
                        String contentID = getStringValue(content, ContentIDKey);
                        Object data = content.get(ContentKey);

                        Object localizable = localizableStrings.get(contentID);

                        // The ID has to name a frame created from the template, because the
                        // descendant is dereferenced directly. The data type and the renderer type
                        // together decide which setter is used; any other pairing is ignored.
                        Renderer contentRenderer = frameRenderer.getDescendantWithIdentifier(contentID).getContentRenderer();
                        if (data instanceof String) {
                            String string = (String) data;

                            if (contentRenderer instanceof TextRenderer) {
                                // Page text is replaced only when the language was switched away
                                // from the document default. Example: default "ja" on a "fr"
                                // device switches to "en", so the English entry is used, or the
                                // text becomes null if that ID has no English entry. With default
                                // "en" on the same device the language equals the default, so the
                                // page text is kept.
                                if (!TextUtils.isEmpty(defaultLanguage) &&
                                        !TextUtils.equals(language, defaultLanguage)) {
                                    if (localizable instanceof String) {
                                        string = (String) localizable;
                                    } else if (localizable == null) {
                                        string = null;
                                    }
                                }
                                TextRenderer textRenderer = (TextRenderer) contentRenderer;
                                textRenderer.setText(string);
                            }
                            else if (contentRenderer instanceof QRCodeRenderer) {
                                if (localizable instanceof String) {
                                    string = (String) localizable;
                                }
                                ((QRCodeRenderer) contentRenderer).setText(string);
                            }
                        }
                        else if (data instanceof byte[]) {
                            byte[] bytes = (byte[]) data;

                            if (contentRenderer instanceof BitmapRenderer) {
                                // A localized byte array replaces the page image. Decoding starts
                                // at full resolution; decodeBitmap lowers it only after running
                                // out of memory or on the one device model it checks.
                                if (localizable instanceof byte[]) {
                                    bytes = (byte[]) localizable;
                                }

                                BitmapRenderer bitmapRenderer = (BitmapRenderer) contentRenderer;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 1;

                                bitmapRenderer.setImageBitmap(decodeBitmap(bytes, options));
                            }
                        }
                    }

                    // Handwriting comes from the top-level map, so every page gets the same
                    // strokes; a missing key gives an empty list.
                    List<Object> array1 = getListValue(map, HandWritingDataKey);
                    List<PathInfo> pathList = parseHandWritingData(array1);
                    tapeRenderer.getFrameRenderer().getHandWritingRenderer().setPathList(pathList);

                    tapeRenderer.setTemplateName(templateName);

                    result.add(tapeRenderer);
                }
            }
        }

        return result;
    }

    /**
     * Returns null when the bytes cannot be decoded or memory stays short. On OutOfMemoryError it
     * doubles inSampleSize and retries recursively while the size is below 1024, so from 1 there
     * are at most ten retries (2, 4, … 1024). The options object is mutated along the way, and
     * retries skip the pre-measuring step because inSampleSize is no longer 1.
     */
    private Bitmap decodeBitmap(byte[] bytes, BitmapFactory.Options options) {
        Bitmap bitmap = null;

        try {
            // To cope with OOM issue on KYV35
            if (options.inSampleSize == 1 && TextUtils.equals(Build.MODEL, "KYV35")) {
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                float min = Math.min(options.outHeight, options.outWidth);
                // Halves the shorter side until it is below 500. Example: a 1200 x 1800 image
                // gives min 1200, then 600 with sample 2, then 300 with sample 4, so the image
                // decodes at about 300 x 450.
                while (min >= 500) {
                    options.inSampleSize *= 2;
                    min /= 2;
                }
                // Must be reset; otherwise the following decode would again return no bitmap.
                options.inJustDecodeBounds = false;
            }

            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (OutOfMemoryError oom) {
            System.gc();

            if (options.inSampleSize < 1024) {
                options.inSampleSize *= 2;
                bitmap = decodeBitmap(bytes, options);
            }
            // 精度を下げてもメモリが足りない
        }

        return bitmap;
    }

    /**
     * Chooses the renderer from LWContentType. An unknown or missing type returns null, which
     * callers still wrap in a FrameRenderer with no content. A frame type recurses through
     * parseFrameRenderer with the inherited size mode.
     */
    private Renderer parseSplitLayoutMap(Map<String, Object> map, String parentSizeMode) {
        Renderer renderer = null;

        String contentType = getStringValue(map, ContentTypeKey);
        if (TextUtils.equals(contentType, ContentTypeFrame)) {
            renderer = parseFrameRenderer(map, parentSizeMode);
        }
        else if (TextUtils.equals(contentType, ContentTypeString)) {
            TextRenderer textRenderer = parseTextRenderer(map);
            renderer = textRenderer;
            // Text in a split layout is limited to one line and shrinks horizontally to fit,
            // whatever the frame map contains.
            textRenderer.setMaxLineCount(1);
            textRenderer.setHorizontalAutoShrink(true);
        }
        else if (TextUtils.equals(contentType, ContentTypeImage)) {
            renderer = parseBitmapRenderer(map);
        }
        else if (TextUtils.equals(contentType, ContentTypeQRCode)) {
            renderer = parseQRCodeRenderer(map);
        }
        else if (TextUtils.equals(contentType, ContentTypeCustom)) {
            // The custom content type is always read as a cut mark.
            renderer = parseCutMarkRenderer(map);
        }

        return renderer;
    }

    /**
     * Fills a new SingleLayoutRenderer, whose text, image and QR slots already exist, from the
     * template's frame list. Image position numbers: 0 or missing is None, 1 Start, 2 End, 3
     * Center, 4 Fill; other numbers keep the renderer's default. createSingleLayoutMap writes the
     * same numbering, which differs from the 1.0 reader, where 2 is Center and 3 is End.
     */
    private Renderer parseSingleLayoutMap(Map<String, Object> map, Integer imgAlign, Integer qrAlign, Map frameImgData) {
        SingleLayoutRenderer layoutRenderer = new SingleLayoutRenderer();

        if(imgAlign == null || imgAlign == 0) {
            layoutRenderer.setImageAlign(SingleLayoutRenderer.ImageAlign.None);
        }
        else if(imgAlign == 1) {
            layoutRenderer.setImageAlign(SingleLayoutRenderer.ImageAlign.Start);
        }
        else if(imgAlign == 2) {
            layoutRenderer.setImageAlign(SingleLayoutRenderer.ImageAlign.End);
        }
        else if(imgAlign == 3) {
            layoutRenderer.setImageAlign(SingleLayoutRenderer.ImageAlign.Center);
        }
        else if(imgAlign == 4) {
            layoutRenderer.setImageAlign(SingleLayoutRenderer.ImageAlign.Fill);
        }

        if(qrAlign == null || qrAlign == 0) {
            layoutRenderer.setQRCodeAlign(SingleLayoutRenderer.QRCodeAlign.None);
        }
        else if(qrAlign == 1) {
            layoutRenderer.setQRCodeAlign(SingleLayoutRenderer.QRCodeAlign.Start);
        }
        else if(qrAlign == 2) {
            layoutRenderer.setQRCodeAlign(SingleLayoutRenderer.QRCodeAlign.End);
        }

        // Each of the three border images may be absent and is then passed on as null.
        if(frameImgData != null) {
            byte[] leftImage = getBytesValue(frameImgData, FrameImageDataLeftKey);
            byte[] centerImage = getBytesValue(frameImgData, FrameImageDataCenterKey);
            byte[] rightImage = getBytesValue(frameImgData, FrameImageDataRightKey);
            layoutRenderer.getOuterBorderRenderer().setImageBytes(leftImage, centerImage, rightImage);
        }
        List<Object> array = getListValue(map, FramesKey);
        // Frames are routed by content type into the three fixed slots, so a second frame of the
        // same type overwrites the first, and cut-mark or frame types are ignored. Text slots get
        // ContactType.ALL and image slots Photo.
        for(Object obj : array) {
            if(obj instanceof Map) {
                Map frame = (Map) obj;
                String contentType = getStringValue(frame, ContentTypeKey);
                String contentID = getStringValue(frame, ContentIDKey);
                if (TextUtils.equals(contentType, ContentTypeString)) {
                    layoutRenderer.getTextFrameRenderer().setContentID(contentID);
                    layoutRenderer.getTextFrameRenderer().setContactType(FrameRenderer.ContactType.ALL);
                    fillTextRenderer(layoutRenderer.getTextRenderer(), frame);
                }
                else if (TextUtils.equals(contentType, ContentTypeImage)) {
                    layoutRenderer.getBitmapFrameRenderer().setContentID(contentID);
                    layoutRenderer.getBitmapFrameRenderer().setContactType(FrameRenderer.ContactType.Photo);
                    fillBitmapRenderer(layoutRenderer.getBitmapRenderer(), frame);
                }
                else if (TextUtils.equals(contentType, ContentTypeQRCode)) {
                    layoutRenderer.getQRCodeFrameRenderer().setContentID(contentID);
                    fillQRCodeRenderer(layoutRenderer.getQRCodeRenderer(), frame);
                }
            }
        }

        // Content alignment copies the text renderer's alignment, which fillTextRenderer set just
        // above. Because that method falls back to RIGHT, a text frame without an alignment value
        // ends up with End. Without a text frame, the text slot's existing alignment is used.
        Paint.Align ContentAlign = layoutRenderer.getTextRenderer().getTextAlign();
        if(ContentAlign == Paint.Align.LEFT) {
            layoutRenderer.setContentAlign(SingleLayoutRenderer.ContentAlign.Start);
        } else if(ContentAlign == Paint.Align.CENTER) {
            layoutRenderer.setContentAlign(SingleLayoutRenderer.ContentAlign.Center);
        }
        else if(ContentAlign == Paint.Align.RIGHT) {
            layoutRenderer.setContentAlign(SingleLayoutRenderer.ContentAlign.End);
        }
        return layoutRenderer;
    }

    /**
     * Builds the single-layout tree from a flat 1.0 map: a SingleLayoutRenderer inside a
     * FrameRenderer inside a TapeRenderer. Most settings are applied only when their key is
     * present. Text, font name and QR text are set even when null, and italic and bold default to
     * false. The method never returns null.
     */
    private TapeRenderer parseSingleLayoutVersion1_0Map(Map<String, Object> map) {
        SingleLayoutRenderer renderer = new SingleLayoutRenderer();

        FrameRenderer frameRenderer = new FrameRenderer();
        frameRenderer.setContentRenderer(renderer);

        TapeRenderer tapeRenderer = new TapeRenderer();
        tapeRenderer.setFrameRenderer(frameRenderer);

        Boolean autoLength = getBooleanValue(map, V1_AutoLengthKey);
        if (autoLength!=null && autoLength) {
            // Auto length passes Float.MIN_VALUE, the smallest positive float, through
            // setAreaLength instead of a millimetre value.
            tapeRenderer.setAreaLength(Float.MIN_VALUE);
        }
        else {
            Float tapeLength = getFloatValue(map, V1_TapeLengthKey);
            if (tapeLength != null) {
                tapeRenderer.setAreaLengthMM(tapeLength);
            }
        }

        Integer tapeWidth = getIntegerValue(map, V1_TapeWidthKey);
        if (tapeWidth != null) {
            tapeRenderer.setAreaBreadthMM(tapeWidth);
        }

        Integer blankLeft = getIntegerValue(map, V1_BlankLeftKey);
        if (blankLeft != null) {
            // BlankLeft 1 selects minimum margins; any other number selects standard margins.
            tapeRenderer.setHorizontalMarginsMinimum(blankLeft==1);
        }

        Boolean writeVertical = getBooleanValue(map, V1_WriteVerticalKey);
        if (writeVertical!=null) {
            // Vertical writing means a portrait tape, so landscape is the negation of the flag.
            tapeRenderer.setLandscape(!writeVertical);
        }

        Integer frameKind = getIntegerValue(map, V1_FrameKindKey);
        // FrameKind 1 is square and 2 is round; other numbers keep the frame's default border.
        // Style (1 and 2) and width (1, 2 and 3) below follow the same pattern.
        if (frameKind!=null) {
            if (frameKind == 1) {
                frameRenderer.setBorderType(FrameRenderer.BorderType.Square);
            } else if (frameKind == 2) {
                frameRenderer.setBorderType(FrameRenderer.BorderType.Round);
            }
        }

        Integer frameStyle = getIntegerValue(map, V1_FrameStyleKey);
        if (frameStyle!=null) {
            if (frameStyle == 1) {
                frameRenderer.setLineStyle(FrameRenderer.LineStyle.Solid);
            } else if (frameStyle == 2) {
                frameRenderer.setLineStyle(FrameRenderer.LineStyle.Dotted);
            }
        }

        Integer frameWidth = getIntegerValue(map, V1_FrameWidthKey);
        if (frameWidth != null) {
            if (frameWidth == 1) {
                frameRenderer.setLineThickness(FrameRenderer.LineThickness.Thin);
            } else if (frameWidth == 2) {
                frameRenderer.setLineThickness(FrameRenderer.LineThickness.Standard);
            } else if (frameWidth == 3) {
                frameRenderer.setLineThickness(FrameRenderer.LineThickness.Bold);
            }
        }

        String textString = getStringValue(map, V1_TextStringKey);
        TextRenderer textRenderer = renderer.getTextRenderer();
        textRenderer.setText(textString);

        String fontName = getStringValue(map, V1_FontNameKey);
        textRenderer.setFontName(fontName);

        Integer fontSize = getIntegerValue(map, V1_FontSizeKey);
        if (fontSize != null) {
            // Font sizes 1, 2 and 3 map to Large, Medium and Small. Any other number falls back to
            // Large, while a missing key keeps the renderer's default.
            if (fontSize == 1) {
                textRenderer.setTextSize(TextRenderer.TextSize.Large);
            } else if (fontSize == 2) {
                textRenderer.setTextSize(TextRenderer.TextSize.Medium);
            } else if( fontSize == 3) {
                textRenderer.setTextSize(TextRenderer.TextSize.Small);
            } else {
                textRenderer.setTextSize(TextRenderer.TextSize.Large);
            }
        }

        Boolean italic = getBooleanValue(map, V1_ItalicKey);
        textRenderer.setItalic( (italic!=null)? italic: false );

        Boolean bold = getBooleanValue(map, V1_BoldKey);
        textRenderer.setBold( (bold!=null)? bold: false );

        // The text slot accepts all contact types, matching what parseSingleLayoutMap sets for
        // text frames.
        renderer.getTextFrameRenderer().setContactType(FrameRenderer.ContactType.ALL);

        BitmapRenderer bitmapRenderer = renderer.getBitmapRenderer();
        byte[] imageBytes = getBytesValue(map, V1_ImageKey);
        // Empty or missing image bytes skip both decoding and the threshold setting.
        if (imageBytes!=null && imageBytes.length>0) {
            Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            // Not decodable by BitmapFactory: try TIFF
            if (image == null) {
                image = createTiffImage(imageBytes);
            }

            if (image != null) {
                bitmapRenderer.setImageBitmap(image);
            }
            // The threshold switches binarization to threshold mode only for documents that carry
            // an image.
            Integer threshold = getIntegerValue(map, V1_ThresholdKey);
            if (threshold!=null) {
                bitmapRenderer.setBinarizeType(BitmapRenderer.BinarizeType.Threshold);
                bitmapRenderer.setThresholdValue(threshold);
            }
        }

        Integer imagePosition = getIntegerValue(map, V1_ImagePositionKey);
        // In this format 2 is Center and 3 is End, the reverse of the numbering
        // parseSingleLayoutMap uses; unknown numbers fall back to Start.
        if (imagePosition!=null) {
            if (imagePosition==0) {
                renderer.setImageAlign(SingleLayoutRenderer.ImageAlign.None);
            }
            else if (imagePosition==1) {
                renderer.setImageAlign(SingleLayoutRenderer.ImageAlign.Start);
            }
            else if (imagePosition==2) {
                renderer.setImageAlign(SingleLayoutRenderer.ImageAlign.Center);
            }
            else if (imagePosition==3) {
                renderer.setImageAlign(SingleLayoutRenderer.ImageAlign.End);
            }
            else if (imagePosition==4) {
                renderer.setImageAlign(SingleLayoutRenderer.ImageAlign.Fill);
            }
            else {
                renderer.setImageAlign(SingleLayoutRenderer.ImageAlign.Start);
            }
        }

        renderer.getQRCodeRenderer().setText(getStringValue(map, V1_QRCodeStringKey));
        // QR positions are 1 Start and 2 End; any other number, including 0, gives None.
        Integer qrCodeAlign = getIntegerValue(map, V1_QRCodePositionKey);
        if (qrCodeAlign != null) {
            if (qrCodeAlign==0) {
                renderer.setQRCodeAlign(SingleLayoutRenderer.QRCodeAlign.None);
            }
            else if (qrCodeAlign==1) {
                renderer.setQRCodeAlign(SingleLayoutRenderer.QRCodeAlign.Start);
            }
            else if (qrCodeAlign==2) {
                renderer.setQRCodeAlign(SingleLayoutRenderer.QRCodeAlign.End);
            }
            else {
                renderer.setQRCodeAlign(SingleLayoutRenderer.QRCodeAlign.None);
            }
        }

        // Justify sets content, text and image alignment together: 1 is Start and LEFT, 2 is
        // Center, 3 is End and RIGHT, and any other number is Start.
        Integer align = getIntegerValue(map, V1_JustifyKey);
        if (align!=null) {
            if (align==1) {
                renderer.setContentAlign(SingleLayoutRenderer.ContentAlign.Start);
                textRenderer.setTextAlign(Paint.Align.LEFT);
                bitmapRenderer.setAlign(BitmapRenderer.Align.Start);
            }
            else if (align==2) {
                renderer.setContentAlign(SingleLayoutRenderer.ContentAlign.Center);
                textRenderer.setTextAlign(Paint.Align.CENTER);
                bitmapRenderer.setAlign(BitmapRenderer.Align.Center);
            }
            else if (align==3) {
                renderer.setContentAlign(SingleLayoutRenderer.ContentAlign.End);
                textRenderer.setTextAlign(Paint.Align.RIGHT);
                bitmapRenderer.setAlign(BitmapRenderer.Align.End);
            }
            else {
                renderer.setContentAlign(SingleLayoutRenderer.ContentAlign.Start);
                textRenderer.setTextAlign(Paint.Align.LEFT);
                bitmapRenderer.setAlign(BitmapRenderer.Align.Start);
            }
        }

        return tapeRenderer;
    }

    /**
     * Decodes TIFF bytes through the native decoder, which reads from a path, so the bytes are
     * first written to a temporary file in the cache directory, which is deleted after decoding.
     * The decoder keeps its state between calls, so open must come before the pixel, width and
     * height queries. A write failure is only printed, and decoding is still attempted on whatever
     * file exists.
     */
    private Bitmap createTiffImage(byte[] imageBytes) {
        Bitmap bitmap = null;

        // The current time in milliseconds keeps successive temporary names apart.
        String fileName = "__tmp_" + System.currentTimeMillis() + "__.tiff";
        File file = new File(mCacheDirectory, fileName);

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(imageBytes);

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        TiffDecoder.nativeTiffOpen(file.getPath());
        int[] byteImage = TiffDecoder.nativeTiffGetBytes();
        int width = TiffDecoder.nativeTiffGetWidth();
        int height = TiffDecoder.nativeTiffGetHeight();

        // The int array is taken as ARGB pixels, width times height of them in row order.
        bitmap = Bitmap.createBitmap(byteImage, width, height, Bitmap.Config.ARGB_8888);

        if (file.exists()) {
            file.delete();
        }

        return bitmap;
    }

    /**
     * Returns null when the frame list is missing or empty, and also when the size mode is not
     * percent, since only percent layouts are built. The size mode is read from this map only when
     * the parent passes none, and it is then handed to every child, so nested frames inherit the
     * outermost mode.
     */
    private Renderer parseFrameRenderer(Map<String, Object> map, String parentSizeMode) {
        Renderer renderer = null;

        List<Object> array = getListValue(map, FramesKey);
        if (array == null || array.size() == 0) {
            return renderer;
        }

        if (TextUtils.isEmpty(parentSizeMode)) {
            parentSizeMode = getStringValue(map, FrameSizeModeKey);
        }
        // A horizontal split divides the length using LWContentWidth; a vertical split divides the
        // breadth using LWContentHeight. Without a direction, the first child decides: an Integer
        // or numeric-string height means the breadth is split. Example: a first child
        // {LWContentHeight: 50} gives Breadth.
        if (TextUtils.equals(parentSizeMode, FrameSizeModePercent)) {
            PercentSizeLayoutRenderer.SplitType splitType = PercentSizeLayoutRenderer.SplitType.Length;
            String layoutDirection = getStringValue(map, LayoutDirectionKey);
            if (TextUtils.equals(layoutDirection, LayoutDirectionHorizontal)) {
                splitType = PercentSizeLayoutRenderer.SplitType.Length;
            }
            else if(TextUtils.equals(layoutDirection, LayoutDirectionVertical)) {
                splitType = PercentSizeLayoutRenderer.SplitType.Breadth;
            }
            else {
                Object object = array.get(0);
                if (object instanceof Map) {
                    Map item = (Map) object;
                    Integer height = getIntegerValue(item, ContentHeightKey);
                    if (height != null) {
                        splitType = PercentSizeLayoutRenderer.SplitType.Breadth;
                    }
                }
            }
            PercentSizeLayoutRenderer percentLayoutRenderer = new PercentSizeLayoutRenderer(splitType);

            // Each child map becomes its own FrameRenderer wrapping the parsed content, carrying
            // its percentage, content ID, border, line and contact settings.
            for (Object object : array) {
                if (object instanceof Map) {
                    Map item = (Map) object;
                    Renderer renderer1 = parseSplitLayoutMap(item, parentSizeMode);
                    FrameRenderer frameRenderer = new FrameRenderer();
                    frameRenderer.setContentRenderer(renderer1);

                    // The percentage comes from the width or height key according to the split
                    // type, and is null when that key is missing or not a number.
                    Float percent = 0f;
                    if(splitType == PercentSizeLayoutRenderer.SplitType.Length) {
                        percent = getFloatValue(item, ContentWidthKey);
                    }
                    else {
                        percent = getFloatValue(item, ContentHeightKey);
                    }

                    frameRenderer.setContentID(getStringValue(item, ContentIDKey));
                    String value = getStringValue(item, BorderTypeKey);
                    FrameRenderer.BorderType borderType = null;
                    if (TextUtils.equals(value, BorderTypeSquare)) {
                        borderType = FrameRenderer.BorderType.Square;
                    } else if (TextUtils.equals(value, BorderTypeRound)) {
                        borderType = FrameRenderer.BorderType.Round;
                    } else if (TextUtils.equals(value, BorderTypeLeftRight)) {
                        borderType = FrameRenderer.BorderType.LeftRight;
                    } else if (TextUtils.equals(value, BorderTypeTopBottom)) {
                        borderType = FrameRenderer.BorderType.TopBottom;
                    } else if (TextUtils.equals(value, BorderTypeLeft)) {
                        borderType = FrameRenderer.BorderType.Left;
                    } else if (TextUtils.equals(value, BorderTypeRight)) {
                        borderType = FrameRenderer.BorderType.Right;
                    } else if (TextUtils.equals(value, BorderTypeTop)) {
                        borderType = FrameRenderer.BorderType.Top;
                    } else if (TextUtils.equals(value, BorderTypeBottom)) {
                        borderType = FrameRenderer.BorderType.Bottom;
                    }
                    frameRenderer.setBorderType(borderType);

                    value = getStringValue(item, LineStyleKey);
                    FrameRenderer.LineStyle lineStyle = null;
                    if (TextUtils.equals(value, LineStyleSolid)) {
                        lineStyle = FrameRenderer.LineStyle.Solid;
                    } else if (TextUtils.equals(value, LineStyleDotted)) {
                        lineStyle = FrameRenderer.LineStyle.Dotted;
                    }
                    frameRenderer.setLineStyle(lineStyle);

                    value = getStringValue(item, LineThicknessKey);
                    FrameRenderer.LineThickness lineThickness = null;
                    if (TextUtils.equals(value, LineThicknessThin)) {
                        lineThickness = FrameRenderer.LineThickness.Thin;
                    } else if (TextUtils.equals(value, LineThicknessStandard)) {
                        lineThickness = FrameRenderer.LineThickness.Standard;
                    } else if (TextUtils.equals(value, LineThicknessBold)) {
                        lineThickness = FrameRenderer.LineThickness.Bold;
                    }
                    frameRenderer.setLineThickness(lineThickness);

                    // Contact types mark which kind of value the frame holds; unknown strings
                    // leave it null.
                    value = getStringValue(item, ContactTypeKey);
                    FrameRenderer.ContactType contactType = null;
                    if (TextUtils.equals(value, ContactTypeAddress)) {
                        contactType = FrameRenderer.ContactType.Address;
                    } else if (TextUtils.equals(value, ContactTypeCompanyName)) {
                        contactType = FrameRenderer.ContactType.CompanyName;
                    } else if (TextUtils.equals(value, ContactTypeName)) {
                        contactType = FrameRenderer.ContactType.Name;
                    } else if (TextUtils.equals(value, ContactTypePhone)) {
                        contactType = FrameRenderer.ContactType.Phone;
                    } else if (TextUtils.equals(value, ContactTypeMail)) {
                        contactType = FrameRenderer.ContactType.EMail;
                    } else if (TextUtils.equals(value, ContactTypeURL)) {
                        contactType = FrameRenderer.ContactType.URL;
                    } else if(TextUtils.equals(value, ContactTypePhoto)) {
                        contactType = FrameRenderer.ContactType.Photo;
                    }
                    frameRenderer.setContactType(contactType);

                    percentLayoutRenderer.addChildRenderer(frameRenderer, percent);
                }
            }
            renderer = percentLayoutRenderer;
        }

        // When auto length is true and a length is given, that length is applied to the layout
        // renderer, with millimetres taking precedence over inches. Otherwise the renderer is
        // returned unchanged.
        Boolean autoLength = getBooleanValue(map, TapeLengthAutoKey);
        if (renderer != null) {
            if(autoLength != null && autoLength == true) {
                Float lengthMM = getFloatValue(map, LengthMMKey);
                Float lengthInch = getFloatValue(map, LengthInchKey);
                if(lengthMM == null && lengthInch == null) {
                    return renderer;
                }
                if(lengthMM != null) {
                    renderer.setAreaLengthMM(lengthMM);
                }
                else if(lengthInch != null) {
                    renderer.setAreaLengthInch(lengthInch);
                }
            }
        }
        return renderer;
    }

    private TextRenderer parseTextRenderer(Map<String, Object> map) {
        TextRenderer textRenderer = new TextRenderer();
        fillTextRenderer(textRenderer, map);

        return textRenderer;
    }

    /**
     * Reads text settings from a frame map onto an existing renderer. It is used both for new
     * split-layout text and for the single layout's fixed text slot. Bold and italic change only
     * when present, while size and alignment are always set, so missing keys give Large and RIGHT.
     */
    private void fillTextRenderer(TextRenderer textRenderer, Map<String, Object> map) {
        textRenderer.setFontList(mFontList);

        String fontName = getStringValue(map, FontKey);
        textRenderer.setFontName(fontName);

        Boolean bold = getBooleanValue(map, FontBoldKey);
        if (bold != null) {
            textRenderer.setBold(bold);
        }

        Boolean italic = getBooleanValue(map, FontItalicKey);
        if (italic != null) {
            textRenderer.setItalic(italic);
        }

        String fontSize = getStringValue(map, FontSizeKey);
        Float fontPointValue = getFloatValue(map, FontSizePointValueKey);

        // A point size needs both the point marker and a numeric value; the marker without a value
        // falls through to Large. Example: LWFontSizePoint with 14 gives a size of 14 points.
        if (TextUtils.equals(fontSize, FontSizePoint) && fontPointValue != null) {
            textRenderer.setTextSizePoint(fontPointValue);
        } else if (TextUtils.equals(fontSize, FontSizeLarge)) {
            textRenderer.setTextSize(TextRenderer.TextSize.Large);
        } else if (TextUtils.equals(fontSize, FontSizeMedium)) {
            textRenderer.setTextSize(TextRenderer.TextSize.Medium);
        } else if (TextUtils.equals(fontSize, FontSizeSmall)) {
            textRenderer.setTextSize(TextRenderer.TextSize.Small);
        } else if (TextUtils.equals(fontSize, FontSizeTinyLarge)) {
            textRenderer.setTextSize(TextRenderer.TextSize.TinyLarge);
        } else if (TextUtils.equals(fontSize, FontSizeTinyMedium)) {
            textRenderer.setTextSize(TextRenderer.TextSize.TinyMedium);
        } else if (TextUtils.equals(fontSize, FontSizeTinySmall)) {
            textRenderer.setTextSize(TextRenderer.TextSize.TinySmall);
        } else {
            textRenderer.setTextSize(TextRenderer.TextSize.Large);
        }

        // Auto-fit overrides the size chosen above. This is how createStringMap's auto-fit text
        // loads back: it carries no size key, so it takes Large and then switches to AutoFit.
        Boolean autofit = getBooleanValue(map, AutoFitKey);
        if(autofit != null && autofit == true) {
            textRenderer.setTextSize(TextRenderer.TextSize.AutoFit);
        }

        String textAlign = getStringValue(map, TextAlignmentKey);
        if (TextUtils.equals(textAlign, TextAlignmentLeft)) {
            textRenderer.setTextAlign(Paint.Align.LEFT);
        } else if (TextUtils.equals(textAlign, TextAlignmentCenter)) {
            textRenderer.setTextAlign(Paint.Align.CENTER);
        } else if (TextUtils.equals(textAlign, TextAlignmentRight)) {
            textRenderer.setTextAlign(Paint.Align.RIGHT);
        } else {
            textRenderer.setTextAlign(Paint.Align.RIGHT);
        }

        String pattern = getStringValue(map, BackgroundPatternKey);
        // Only the reverse pattern is applied; any other value leaves the renderer's pattern as it
        // was.
        if (TextUtils.equals(pattern, BackgroundPatternReverse)) {
            textRenderer.setBackgroundPattern(TextRenderer.BackgroundPattern.Reverse);
        }
    }

    private static BitmapRenderer parseBitmapRenderer(Map<String, Object> map) {
        BitmapRenderer bitmapRenderer = new BitmapRenderer();
        fillBitmapRenderer(bitmapRenderer, map);

        return bitmapRenderer;
    }

    /**
     * Uses only its arguments and the static edit-disable list. A Fill alignment is kept. Any
     * other alignment is reset to Center and then replaced by the document's value, so a missing
     * value gives Center.
     */
    private static void fillBitmapRenderer(BitmapRenderer bitmapRenderer, Map map) {
        if(bitmapRenderer.getAlign()!=BitmapRenderer.Align.Fill) {
            bitmapRenderer.setAlign(BitmapRenderer.Align.Center);
            String imageAlignment = getStringValue(map, ImageAlignmentKey);
            if (TextUtils.equals(imageAlignment, ImageAlignmentLeft)) {
                bitmapRenderer.setAlign(BitmapRenderer.Align.Start);
            } else if (TextUtils.equals(imageAlignment, ImageAlignmentCenter)) {
                bitmapRenderer.setAlign(BitmapRenderer.Align.Center);
            } else if (TextUtils.equals(imageAlignment, ImageAlignmentRight)) {
                bitmapRenderer.setAlign(BitmapRenderer.Align.End);
            }
        }

        String contentID = getStringValue(map, ContentIDKey);
        // Edit-disable follows the list from the last parseMap. With a null list the renderer's
        // flag is not changed.
        if(mEditDisables != null) {
            if(mEditDisables.contains(contentID)) {
                bitmapRenderer.setEditDisable(true);
            }
            else {
                bitmapRenderer.setEditDisable(false);
            }
        }

        String binarizationMode = getStringValue(map, BinarizationModeKey);
        // Threshold mode takes the stored value, or 128 when none is given. Dither maps to error
        // diffusion, halftone to screen, and other values keep the renderer's mode.
        if (TextUtils.equals(binarizationMode, BinarizationModeThreshold)) {
            bitmapRenderer.setBinarizeType(BitmapRenderer.BinarizeType.Threshold);
            Integer thresholdValue = getIntegerValue(map, BinarizationThresholdKey);
            if(thresholdValue == null) {
                thresholdValue = 128;
            }
            bitmapRenderer.setThresholdValue(thresholdValue);
        } else if (TextUtils.equals(binarizationMode, BinarizationModeDither)) {
            bitmapRenderer.setBinarizeType(BitmapRenderer.BinarizeType.ErrorDiffusion);
        } else if (TextUtils.equals(binarizationMode, BinarizationModeHalftone)) {
            bitmapRenderer.setBinarizeType(BitmapRenderer.BinarizeType.Screen);
        }
        // Every image filled here requests a margin.
        bitmapRenderer.setNeedsMargin(true);
    }

    /**
     * No settings are read from the map, so every cut mark uses the renderer's defaults.
     */
    private static CutMarkRenderer parseCutMarkRenderer(Map<String, Object> map) {
        CutMarkRenderer cutMarkRenderer = new CutMarkRenderer();

        return cutMarkRenderer;
    }


    private static QRCodeRenderer parseQRCodeRenderer(Map<String, Object> map) {
        QRCodeRenderer qrCodeRenderer = new QRCodeRenderer();
        fillQRCodeRenderer(qrCodeRenderer, map);

        return qrCodeRenderer;
    }

    /**
     * Missing or unknown values default to Low correction and ShiftJIS encoding, the same values
     * createQRCodeMap writes when it falls through.
     */
    private static void fillQRCodeRenderer(QRCodeRenderer qrCodeRenderer, Map<String, Object> map) {
        String correctQualityType = getStringValue(map, QRCorrectQualityTypeKey);
        if (TextUtils.equals(correctQualityType, QRCorrectQualityTypeLow)) {
            qrCodeRenderer.setDataCorrectQuality(LWPrintQRCode.DataCorrectQuality.Low);
        } else if (TextUtils.equals(correctQualityType, QRCorrectQualityTypeMiddle)) {
            qrCodeRenderer.setDataCorrectQuality(LWPrintQRCode.DataCorrectQuality.Middle);
        } else if(TextUtils.equals(correctQualityType, QRCorrectQualityTypeQuality)) {
            qrCodeRenderer.setDataCorrectQuality(LWPrintQRCode.DataCorrectQuality.Quality);
        } else if(TextUtils.equals(correctQualityType, QRCorrectQualityTypeHigh)) {
            qrCodeRenderer.setDataCorrectQuality(LWPrintQRCode.DataCorrectQuality.High);
        } else {
            qrCodeRenderer.setDataCorrectQuality(LWPrintQRCode.DataCorrectQuality.Low);
        }

        String encodeType = getStringValue(map, QREncodeTypeKey);
        if (TextUtils.equals(encodeType, QREncodeTypeShiftJIS)) {
            qrCodeRenderer.setEncodeType(QRCodeRenderer.EncodeType.ShiftJIS);
        } else if (TextUtils.equals(encodeType, QREncodeTypeWindows1252)) {
            qrCodeRenderer.setEncodeType(QRCodeRenderer.EncodeType.Windows1252);
        } else if (TextUtils.equals(encodeType, QREncodeTypeUTF8)) {
            qrCodeRenderer.setEncodeType(QRCodeRenderer.EncodeType.UTF8);
        } else {
            qrCodeRenderer.setEncodeType(QRCodeRenderer.EncodeType.ShiftJIS);
        }
    }

    /**
     * Turns stroke maps into PathInfo objects whose coordinates are divided by the stroke's
     * height, the inverse of createHandWritingData. Non-map entries, non-string points, points
     * with fewer than two numbers and strokes with no usable point are skipped. A null input gives
     * an empty list.
     */
    private static List<PathInfo> parseHandWritingData(List<Object> array) {
        List<PathInfo> result = new ArrayList<>();

        if (array == null) {
            return result;
        }

        for (Object obj : array) {
            if (!(obj instanceof Map)) {
                continue;
            }

            Map map = (Map) obj;

            Float height = getFloatValue(map, HandWritingDataHeightKey);

            PathInfo info = null;

            // Points are "{x,y}" strings. Example: height 40 and "{20.0,10.0}" give (0.5, 0.25).
            // The first point starts the path and each later one extends it.
            List<Object> list = getListValue(map, HandWritingDataPathKey);
            for (Object obj1 : list) {
                if (!(obj1 instanceof String)) {
                    continue;
                }
                String str = (String) obj1;

                float[] point = getFloatArray(str);
                if (point.length < 2) {
                    continue;
                }

                if (info == null) {
                    info = new PathInfo(point[0] / height, point[1] / height);
                }
                else {
                    info.addPoint(point[0] / height, point[1] / height);
                }
            }

            if (info == null) {
                continue;
            }

            // The color needs four integers in alpha, red, green, blue order. A missing key gives
            // an empty array and the path keeps its default color. Example: "{255,0,0,255}" is
            // opaque blue.
            int[] argb = getIntArray(map, HandWritingDataColorKey);
            if (argb.length >= 4) {
                int color = Color.argb(argb[0], argb[1], argb[2], argb[3]);
                info.setLineColor(color);
            }

            Float lineWidth = getFloatValue(map, HandWritingDataLineWidthKey);
            info.setLineWidth(lineWidth);

            result.add(info);
        }

        return result;
    }

    /**
     * Accepts an Integer or a decimal string. Example: "12" gives 12, while "12.5", a Long or a
     * Double give null. Parse errors are printed, not thrown.
     */
    private static Integer getIntegerValue(Map<String, Object> map, String key) {
        Object obj = map.get(key);
        if (obj instanceof Integer) {
            return (Integer) obj;
        } else if(obj instanceof String) {
            try {
                return Integer.parseInt((String) obj);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses a comma list such as "6,9,12", "[6,9,12]" or "{6,9,12}" into {6, 9, 12}. The enclosing
     * characters are removed only when "[" or "{" is present. A missing key gives an empty array. Each entry must be a bare
     * integer, since parseInt errors are not caught here.
     */
    private static int[] getIntArray(Map<String, Object> map, String key) {
        String str = getStringValue(map, key);
        if(str == null) {
            return new int[0];
        }
        if(str.contains("[") || str.contains("{")) {
            str = str.substring(1, str.length() - 1);
        }
        String str1[] = str.split(",");
        int a[] = new int [str1.length];
        int i = 0;
        for(String s : str1) {
            a[i] = Integer.parseInt(s);
            i++;
        }
        return a;
    }

    /**
     * Accepts a Float, an Integer or a numeric string. A Double, a Long or an unparsable string
     * gives null. Example: Integer 11 gives 11.0f.
     */
    private static Float getFloatValue(Map<String, Object> map, String key) {
        Object object = map.get(key);
        if(object == null) {
            return null;
        }
        if (object instanceof Float) {
            return (Float)object;
        }
        else if(object instanceof Integer) {
            return Float.valueOf(((Integer)object).intValue());
        }
        else if(object instanceof String) {
            try {
                return Float.parseFloat((String)object);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static float[] getFloatArray(Map<String, Object> map, String key) {
        return getFloatArray(getStringValue(map, key));
    }

    /**
     * Drops the first and last characters without checking them and parses the rest as
     * comma-separated floats. Example: "{3.5,7}" gives {3.5, 7.0}; a malformed element makes
     * Float.parseFloat throw.
     */
    private static float[] getFloatArray(String str) {
        str = str.substring(1, str.length()-1);
        String[] array = str.split(",");
        float[] floatArray = new float[array.length];

        int ii = 0;
        for (String element : array) {
            floatArray[ii] = Float.parseFloat(element);
            ii++;
        }

        return floatArray;
    }

    /**
     * Each typed accessor returns null when the key is missing or holds another type, so a boolean
     * stored as the string "true" reads as null.
     */
    private static String getStringValue(Map<String, Object> map, String key) {
        return getValue(map, key, String.class);
    }

    private static Boolean getBooleanValue(Map<String, Object> map, String key) {
        return getValue(map, key, Boolean.class);
    }

    private static Map<String, Object> getMapValue(Map<String, Object> map, String key) {
        return getValue(map, key, Map.class);
    }

    private static List<Object> getListValue(Map<String, Object> map, String key) {
        return getValue(map, key, List.class);
    }

    /**
     * The list's elements are not checked, so non-string items can reach callers that expect
     * strings.
     */
    private static List<String> getListString(Map<String, Object> map, String key) {
        return getValue(map, key, List.class);
    }

    private static byte[] getBytesValue(Map<String, Object> map, String key) {
        return getValue(map, key, byte[].class);
    }

    /**
     * A null map or class gives null. Class.isInstance is false for a null value, so missing keys
     * also give null.
     */
    private static <T> T getValue(Map<String, Object> map, String key, Class<T> c) {
        Object result = null;
        if (map == null || c == null) {
            return (T) result;
        }

        Object obj = map.get(key);
        if (c.isInstance(obj)) {
            result = obj;
        }

        return (T) result;
    }


    /**
     *  マップを作成する(保存)
     * @param info
     * @return
     */
    public Map<String, Object> createMap(TapeInfo info) {
        // Returns null when there are no renderers. The template is taken from the active tape
        // alone, but the content of every tape is written under the content IDs collected while
        // serializing that template.
        List<TapeRenderer> rendererList = info.getRendererList();
        if (rendererList == null || rendererList.size() == 0) {
            return null;
        }

        List<String> componentBoxIDList = new ArrayList<>();

        int activeIndex = info.getActiveIndex();
        // An out-of-range active index falls back to the first tape. Example: index 5 with three
        // tapes uses tape 0.
        if (activeIndex < 0 || rendererList.size() <= activeIndex) {
            activeIndex = 0;
        }
        TapeRenderer tapeRenderer = rendererList.get(activeIndex);

        int layoutKind = FileReadInfo.LAYOUTKIND_SINGLE_LAYOUT;
        // With isHCL() the kind comes from the catalog's current file, otherwise from the opened
        // file's info. A catalog kind not matched below stays single layout.
        if (BaseApplication.getInstance().isHCL()) {
            FileReadInfo fileReadInfo = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo();
            if (fileReadInfo.layoutKind == FileReadInfo.LayoutKind.SplitLayout) {
                layoutKind = FileReadInfo.LAYOUTKIND_SPLIT_LAYOUT;
            }
            else if (fileReadInfo.layoutKind == FileReadInfo.LayoutKind.DotByDot) {
                layoutKind = FileReadInfo.LAYOUTKIND_DOT_BY_DOT;
            }
            else if (fileReadInfo.layoutKind == FileReadInfo.LayoutKind.InitialMark) {
                layoutKind = FileReadInfo.LAYOUTKIND_INITIAL_MARK;
            }
        }
        else {
            layoutKind = BaseApplication.getInstance().getFileInfo().layoutKind;
        }

        Map<String, Object> map;
        if (layoutKind == FileReadInfo.LAYOUTKIND_SPLIT_LAYOUT) {
            // createSplitLayoutMap already stores kind 1; this put overwrites it with
            // FileReadInfo.LAYOUTKIND_SPLIT_LAYOUT.
            map = createSplitLayoutMap(tapeRenderer.getFrameRenderer(), componentBoxIDList);
            map.put(LayoutKindKey, layoutKind);
        }
        else if (layoutKind == FileReadInfo.LAYOUTKIND_DOT_BY_DOT) {
            map = createDotByDotMap();
            map.put(LayoutKindKey, layoutKind);
            // The bitmap path is looked up in order: the opened file's info, then the catalog's
            // current file, then the path stored in AltTapeInfo.
            FileManager.FileInfo fileInfo = BaseApplication.getInstance().getFileInfo();
            String bitmapFilePath;
            if (fileInfo != null) {
                bitmapFilePath = fileInfo.bitmapFilePath;
            }
            else {
                FileReadInfo fileReadInfo = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo();
                if (fileReadInfo != null) {
                    bitmapFilePath = fileReadInfo.bitmapFilePath;
                }
                else {
                    bitmapFilePath = BaseApplication.getInstance().getAltTapeInfo().getBmpFilePath();
                }
            }
            map.put(BmpFilePathKey, bitmapFilePath);
        }
        else if (layoutKind == FileReadInfo.LAYOUTKIND_INITIAL_MARK) {
            map = createInitialmarkMap();
            map.put(LayoutKindKey, layoutKind);
            FileManager.FileInfo fileInfo = BaseApplication.getInstance().getFileInfo();
            String bitmapFilePath;
            if (fileInfo != null) {
                bitmapFilePath = fileInfo.bitmapFilePath;
            }
            else {
                FileReadInfo fileReadInfo = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo();
                if (fileReadInfo != null) {
                    bitmapFilePath = fileReadInfo.bitmapFilePath;
                }
                else {
                    bitmapFilePath = BaseApplication.getInstance().getAltTapeInfo().getBmpFilePath();
                }
            }
            map.put(BmpFilePathKey, bitmapFilePath);
        }
        else {
            // The cast requires the active tape's content to be a SingleLayoutRenderer for this
            // default kind. Its outer border goes into the template, where parseMap reads the
            // document-wide border.
            SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer) tapeRenderer.getFrameRenderer().getContentRenderer();
            map = createSingleLayoutMap(singleLayoutRenderer, componentBoxIDList);
            map.put(LayoutKindKey, layoutKind);
            putBorder((Map<String, Object>) map.get(LayoutTemplateKey), tapeRenderer.getFrameRenderer());
        }

        // Dot-by-dot and initial-mark layouts record AltTapeInfo's current width; the other two
        // round the renderer breadth. Example: 11.6 mm is saved as 12.
        if (layoutKind != FileReadInfo.LAYOUTKIND_SINGLE_LAYOUT && layoutKind != FileReadInfo.LAYOUTKIND_SPLIT_LAYOUT) {
            AltTapeInfo tapeInfo = BaseApplication.getInstance().getAltTapeInfo();
            if (tapeInfo != null) {
                map.put(TapeWidthKey, tapeInfo.getCurrentTapeWidth());
            }
        }
        else {
            map.put(TapeWidthKey, Math.round(tapeRenderer.getAreaBreadthMM()));
        }
        // Stored as a Date object, which getDate casts back.
        map.put(DateKey, new Date());

        AltTapeInfo tapeInfo = BaseApplication.getInstance().getAltTapeInfo();

        String catalogFileName = info.getCatalogFileName();
        Map<String, Object> attribute = new HashMap<>();
        // The saved template name is the catalog file name, and this new attribute map replaces
        // any attributes built earlier.
        attribute.put(TemplateNameKey, catalogFileName);
        map.put(AttributeKey, attribute);

        Map<String, Object> layoutTemplate = (Map<String, Object>) map.get(LayoutTemplateKey);
        if (layoutKind == FileReadInfo.LAYOUTKIND_DOT_BY_DOT || layoutKind == FileReadInfo.LAYOUTKIND_INITIAL_MARK) {
            // For the image-based kinds, the application's tape length is stored here. The
            // renderer length written further down uses the same key and replaces it when a tape
            // renderer is present.
            layoutTemplate.put(LengthMMKey, BaseApplication.getInstance().getTapeLength());
        }

        // Margins follow the tape renderer when there is one, and otherwise AltTapeInfo's current
        // flag.
        if (tapeRenderer != null) {
            if (tapeRenderer.isHorizontalMarginsMinimum()) {
                layoutTemplate.put(MarginsKey, MarginsMinimum);
            }
            else {
                layoutTemplate.put(MarginsKey, MarginsStandard);
            }
        }
        else if (tapeInfo != null) {
            if (tapeInfo.isCurrentMarginMinimum()) {
                layoutTemplate.put(MarginsKey, MarginsMinimum);
            }
            else {
                layoutTemplate.put(MarginsKey, MarginsStandard);
            }
        }

        if (tapeInfo != null) {
            List<Integer> supportedTapeWidths = tapeInfo.getSupportedTapeWidths();
            // The first supported width is written as the minimum width, and all widths are joined
            // with commas. Example: 6, 9, 12 gives minimum "6" and "6,9,12", which getIntArray
            // reads back.
            if (supportedTapeWidths != null && supportedTapeWidths.size() > 0) {
                layoutTemplate.put(TapeMinimumWidthKey, Integer.toString(supportedTapeWidths.get(0).intValue()));
                StringBuffer buffer = new StringBuffer("");
                for (Integer width : supportedTapeWidths) {
                    buffer.append(",").append(Integer.toString(width.intValue()));
                }
                // drop the leading separator
                buffer.deleteCharAt(0);
                layoutTemplate.put(SupportedTapeWidthsKey, buffer.toString());
            }
        }

        if (tapeInfo != null) {
            Integer currentTapeWidth = tapeInfo.getCurrentTapeWidth();
            if (currentTapeWidth != null) {
                // The current width becomes the default width for the next load. It is stored as a
                // string, which getIntegerValue accepts.
                layoutTemplate.put(TapeDefaultWidthKey, Integer.toString(currentTapeWidth.intValue()));
            }
        }

        if (tapeInfo != null) {
            String currentTapeColor = tapeInfo.getCurrentTapeColor();
            if (currentTapeColor != null && currentTapeColor.length() > 0) {
                layoutTemplate.put(TapeColorKey, currentTapeColor);
            }
        }

        if (tapeInfo != null) {
            Integer currentDensity = tapeInfo.getCurrentDensity();
            if (currentDensity != null) {
                layoutTemplate.put(DensityKey, currentDensity);
            }
        }

        if (tapeRenderer == null) {
            return map;
        }

        // The length is rounded to whole millimetres and stored as a long, so 99.5 is saved as
        // 100; the auto-length flag comes from whether the renderer's length is unspecified.
        layoutTemplate.put(TapeDirectionKey, tapeRenderer.isLandscape()? TapeDirectionHorizontal: TapeDirectionVertical);
        layoutTemplate.put(LengthMMKey, (long) Math.round(tapeRenderer.getAreaLengthMM()));
        layoutTemplate.put(TapeLengthAutoKey, tapeRenderer.isLengthUnspecified());

        // Writes back the list from the last parseMap, so a document loaded without edit-disable
        // IDs saves none.
        if (mEditDisables != null) {
            layoutTemplate.put(EditDisableKey, mEditDisables);
        }
        if (tapeInfo != null && tapeInfo.getSyncContentID() != null) {
            layoutTemplate.put(SyncContentIDKey, tapeInfo.getSyncContentID());
        }

        List<Object> pages = new ArrayList<>();
        // Each tape becomes one page listing content for every collected ID. The lookup requires
        // each tape to contain frames with those IDs.
        for (TapeRenderer renderer : rendererList) {
            FrameRenderer frameRenderer = renderer.getFrameRenderer();
            if (frameRenderer == null) {
                continue;
            }

            List<Object> contents = new ArrayList<>();
            for (String contentID : componentBoxIDList) {
                Map<String, Object> content = new HashMap<>();
                content.put(ContentIDKey, contentID);

                Renderer contentRenderer = frameRenderer.getDescendantWithIdentifier(contentID).getContentRenderer();
                Object data = null;
                // Null text and QR strings are stored as empty strings, so those entries are
                // always written. An image with no original bitmap yields null and its entry is
                // left out.
                if (contentRenderer instanceof TextRenderer) {
                    data = ((TextRenderer) contentRenderer).getText();
                    if (data == null) {
                        data = "";
                    }
                }
                else if (contentRenderer instanceof BitmapRenderer) {
                    data = convertBitmapToByteArray(((BitmapRenderer) contentRenderer).getOriginalBitmap());
                }
                else if (contentRenderer instanceof QRCodeRenderer) {
                    data = ((QRCodeRenderer) contentRenderer).getText();
                    if (data == null) {
                        data = "";
                    }
                }

                if (data != null) {
                    content.put(ContentKey, data);
                    contents.add(content);
                }
            }

            // Tapes with no entries produce no page, and the Pages key is omitted when no page
            // remains.
            if (contents.size() > 0) {
                Map<String, Object> page = new HashMap<>();
                page.put(ContentArrayKey, contents);
                pages.add(page);
            }
        }

        if (pages.size() > 0) {
            map.put(PagesKey, pages);
        }

        return map;
    }

    /**
     * LayoutKind取得
     * @param map
     * @return
     */
    public int getLayoutKind(Map<String, Object> map) {

        // The value is read by direct cast, so it must be an Integer. A missing kind means 1, the
        // split layout, which matches parseMap's handling of a missing kind.
        Integer value = (Integer) map.get(LayoutKindKey);
        if(value == null) {
            value = 1;
        }
        return value;
    }

    /**
     * ListWords取得
     * @param map
     * @return
     */
    private List<Object> getListWords(Map<String, Object> map, String key, String langCode) {

        // Looks up attribute, then language, then key. When the key is missing from that
        // language's map, the "en" entry of the same map is tried.
        Map<String, Object> value = getMapValue(map, AttributeKey);
        if(value == null) {
            return null;
        }

        value = getMapValue(value, langCode);
        if(value == null) {
            return null;
        }

        List<Object> array = getListValue(value, key);
        if(array == null) {
            array = getListValue(value, "en");
            if(array == null) {
                return null;
            }
        }

        return array;
    }

    /***
     * TemplateName取得
     *
     * @param map
     * @return
     */
    public String getTemplateName(Map<String, Object> map) {

        // Same lookup as getTemplageName, as an instance method: null when the attribute map or
        // the name is missing.
        Map<String, Object> value = getMapValue(map, AttributeKey);
        if(value == null) {
            return null;
        }

        return getStringValue(value, TemplateNameKey);
    }

    /**
     * BitmapFilePath取得
     * @param map
     * @return
     */
    public static String getBitmapFilePath(Map<String, Object> map) { return (String) map.get(BmpFilePathKey); }

    /**
     * Tapewidth取得
     * @param map
     * @return
     */
    public static int getTapeWidthMM(Map<String, Object> map) {

        // Read by direct cast, so the value must be an Integer; a missing width gives 0.
        Integer value = (Integer) map.get(TapeWidthKey);
        if(value == null) {
            return 0;
        }
        return value.intValue();
    }

    /**
     * SupportedTapeWidthMM取得
     * @param map
     * @return
     */
    public static int[] getSupportedTapeWidthMM(Map<String, Object> map) {

        // Returns null for a missing map or template and for an empty width list, so callers never
        // receive an empty array.
        if(map == null) {
            return null;
        }
        Map<String, Object> map1 = getMapValue(map, LayoutTemplateKey);
        if(map1 == null) {
            return null;
        }
        int[] supportedTapeWidthsArray = getIntArray(map1, SupportedTapeWidthsKey);
        if(supportedTapeWidthsArray.length < 1) {
            return null;
        }
        return supportedTapeWidthsArray;
    }

    /**
     * Date取得
     * @param map
     * @return
     */
    public static Date getDate(Map<String, Object> map) {

        // Returns the Date object createMap stored, cast directly.
        if(map == null) {
            return null;
        }
        return (Date)map.get(DateKey);
    }

    /**
     * 長さ取得
     * @param map
     * @return
     */
    public static int getLengthMM(Map<String, Object> map) {

        // Any missing level gives 0, and the length is read only when it is an Integer or a
        // numeric string.
        if(map == null){
            return 0;
        }
        Map<String, Object> map1 = getMapValue(map, LayoutTemplateKey);
        if(map1 == null) {
            return 0;
        }
        Integer lengthMM = getIntegerValue(map1, LengthMMKey);
        if(lengthMM == null) {
            return 0;
        }
        return lengthMM.intValue();
    }

    /***
     * テープカラー取得
     *
     * @param map
     * @return
     */
    public static String getTapeColor(Map<String, Object> map) {

        if(map == null) {
            return null;
        }
        Map<String ,Object> layoutTemplateMap = getMapValue(map, LayoutTemplateKey);
        if(layoutTemplateMap == null) {
            return null;
        }

        // Returns the stored color string unchanged; null when the template or key is missing.
        String tapeColor = getStringValue(layoutTemplateMap, TapeColorKey);

        return tapeColor;
    }

    /***
     * テープマージン取得
     * @param map
     * @return
     */
    public static String getTapeMargin(Map<String, Object> map) {

        if(map == null) {
            return null;
        }
        Map<String ,Object> layoutTemplateMap = getMapValue(map, LayoutTemplateKey);
        if(layoutTemplateMap == null) {
            return null;
        }

        // Returns the raw margin value, which createMap writes as MarginsMinimum or
        // MarginsStandard.
        String tapeMarhin = getStringValue(layoutTemplateMap, MarginsKey);

        return tapeMarhin;
    }

    /**
     *
     * @param map
     * @return
     */
    public static String getCatalogCategory(Map<String, Object> map) {

        // Category and file name come from the top level of a catalog entry map; getValue makes a
        // null map return null.
        return getStringValue(map, CatalogCategoryKey);
    }
    /**
     *
     * @param map
     * @return
     */
    public static String getCatalogFileName(Map<String, Object> map) {

        return getStringValue(map, CatalogFileNameKey);
    }
    /**
     *
     * @param map
     * @return
     */
    public static String getTemplageName(Map<String, Object> map) {

        if(map == null) {
            return null;
        }
        // Same path as getTemplateName: the attribute map, then the template name, with null at
        // any missing level.
        Map<String, Object> attrMap = getMapValue(map, AttributeKey);
        if(attrMap == null) {
            return null;
        }
        String templageName = getStringValue(attrMap, TemplateNameKey);
        return templageName;
    }

    /**
     * SingleLayoutからMapを作成する
     * @param singleLayoutRenderer
     * @param componentBoxIDList
     * @return
     */
    private static Map<String, Object> createSingleLayoutMap(SingleLayoutRenderer singleLayoutRenderer, List<String> componentBoxIDList) {
        // Serializes a single layout. Image positions are written as Start 1, End 2, Center 3,
        // Fill 4 and others 0; QR positions as Start 1, End 2 and others 0, matching
        // parseSingleLayoutMap. Border images become PNG bytes and are stored only when at least
        // one exists.
        Map<String, Object> map = new HashMap<>();

        SingleLayoutRenderer.ImageAlign imgAlign = singleLayoutRenderer.getImageAlign();
        if(imgAlign == SingleLayoutRenderer.ImageAlign.Start) {
            map.put(ImagePositionKey, 1);
        }
        else if(imgAlign == SingleLayoutRenderer.ImageAlign.Center) {
            map.put(ImagePositionKey, 3);
        }
        else if(imgAlign == SingleLayoutRenderer.ImageAlign.End) {
            map.put(ImagePositionKey, 2);
        }
        else if(imgAlign == SingleLayoutRenderer.ImageAlign.Fill) {
            map.put(ImagePositionKey, 4);
        }
        else {
            map.put(ImagePositionKey, 0);
        }

        SingleLayoutRenderer.QRCodeAlign qrAlign = singleLayoutRenderer.getQRCodeAlign();
        if(qrAlign == SingleLayoutRenderer.QRCodeAlign.Start) {
            map.put(BarcodePositionKey, 1);
        }
        else if(qrAlign == SingleLayoutRenderer.QRCodeAlign.End) {
            map.put(BarcodePositionKey, 2);
        }
        else {
            map.put(BarcodePositionKey, 0);
        }

        //Border画像
        Map<String, byte[]> borderImage = new HashMap<>();
        byte[] imageDataLeft = convertBitmapToByteArray(singleLayoutRenderer.getOuterBorderRenderer().getLeftBitmap());
        if(imageDataLeft != null) {
            borderImage.put(FrameImageDataLeftKey, imageDataLeft);
        }
        byte[] imageDataCenter = convertBitmapToByteArray(singleLayoutRenderer.getOuterBorderRenderer().getCenterBitmap());
        if(imageDataCenter != null) {
            borderImage.put(FrameImageDataCenterKey, imageDataCenter);
        }
        byte[] imageDataRight = convertBitmapToByteArray(singleLayoutRenderer.getOuterBorderRenderer().getRightBitmap());
        if(imageDataRight != null) {
            borderImage.put(FrameImageDataRightKey, imageDataRight);
        }
        if(borderImage.size() > 0) {
            map.put(FrameImageDataKey, borderImage);
        }

        // The frame size mode is millimetres here; parseSingleLayoutMap does not read it back.
        Map<Object, Object> layoutTemplate = new HashMap<>();
        layoutTemplate.put(FrameSizeModeKey, FrameSizeModeMM);

        List<Object> frames = new ArrayList<>();
        // Slots are visited in the fixed order text, image, QR, and contentNo counts every
        // non-null slot. With all three present, a text slot without an ID is named "CTID-1" and
        // an image slot "CTID-2". The name is stored back on the frame so later saves reuse it.
        FrameRenderer[] frameRenderers = {singleLayoutRenderer.getTextFrameRenderer(), singleLayoutRenderer.getBitmapFrameRenderer(), singleLayoutRenderer.getQRCodeFrameRenderer()};
        SingleLayoutRenderer.ContentAlign align = singleLayoutRenderer.getContentAlign();
        int contentNo = 1;
        for (int ii = 0; ii < 3; ii++) {
            FrameRenderer frameRenderer = frameRenderers[ii];
            if (frameRenderer != null) {
                Map item = null;

                Renderer renderer = frameRenderer.getContentRenderer();
                if (renderer instanceof TextRenderer) {
                    TextRenderer textRenderer = (TextRenderer) renderer;
                    item = createStringMap(textRenderer);
                    // The layout's content alignment overrides the alignment createStringMap wrote
                    // from the text renderer; with no content alignment, the renderer's own value
                    // stays.
                    if (align == SingleLayoutRenderer.ContentAlign.Start) {
                        item.put(TextAlignmentKey, TextAlignmentLeft);
                    } else if (align == SingleLayoutRenderer.ContentAlign.Center) {
                        item.put(TextAlignmentKey,TextAlignmentCenter);
                    } else if (align == SingleLayoutRenderer.ContentAlign.End) {
                        item.put(TextAlignmentKey, TextAlignmentRight);
                    }
                }
                else if (renderer instanceof BitmapRenderer) {
                    // Images likewise take the content alignment, replacing the one createImageMap
                    // derived from the bitmap renderer.
                    item = createImageMap((BitmapRenderer) renderer);
                    if (align == SingleLayoutRenderer.ContentAlign.Start) {
                        item.put(ImageAlignmentKey, ImageAlignmentLeft);
                    } else if (align == SingleLayoutRenderer.ContentAlign.Center) {
                        item.put(ImageAlignmentKey, ImageAlignmentCenter);
                    } else if (align == SingleLayoutRenderer.ContentAlign.End) {
                        item.put(ImageAlignmentKey, ImageAlignmentRight);
                    }
                }
                else if (renderer instanceof QRCodeRenderer) {
                    item = createQRCodeMap((QRCodeRenderer) renderer);
                }

                if(item != null){
                    String contentID = frameRenderer.getContentID();
                    if (TextUtils.isEmpty(contentID)) {
                        contentID = "CTID-" + contentNo;
                        frameRenderer.setContentID(contentID);
                    }
                    item.put(ContentIDKey, contentID);
                    frames.add(item);
                    // The collected IDs decide which contents createMap writes for every page.
                    componentBoxIDList.add(contentID);
                }
                contentNo++;
            }
        }

        layoutTemplate.put(FramesKey, frames);
        map.put(LayoutTemplateKey, layoutTemplate);



        return map;
    }

    /**
     * SplitLayoutからMapを作成する
     * @param frameRenderer
     * @param componentBoxIDList
     * @return
     */
    private static Map<String, Object> createSplitLayoutMap(FrameRenderer frameRenderer, List<String> componentBoxIDList) {
        // Serializes a split layout whose root content is a PercentSizeLayoutRenderer; any other
        // root gives a template holding only the border and size mode. The template is wrapped
        // together with layout kind 1.
        Map<String, Object> map = null;

        Renderer renderer = frameRenderer.getContentRenderer();
        if (renderer instanceof PercentSizeLayoutRenderer) {
            PercentSizeLayoutRenderer percentSizeRenderer = (PercentSizeLayoutRenderer) renderer;
            map = createPercentSizeFrameMap(percentSizeRenderer, componentBoxIDList);
        }

        if (map == null) {
            map = new HashMap<>();
        }

        // The outer border goes on the template itself, where parseMap reads it for the outer
        // frame.
        putBorder(map, frameRenderer);

        map.put(FrameSizeModeKey, FrameSizeModePercent);


        Map<String, Object> map1 = new HashMap<>();
        map1.put(LayoutTemplateKey, map);
        map1.put(LayoutKindKey, 1);
        return map1;
    }

    /**
     * Writes a frame's border type, line style and thickness into a layout template map.
     */
    private static void putBorder(Map<String, Object> map, FrameRenderer frameRenderer) {
        // A null or unmatched border is written as the None value, which parsing turns back into
        // null. Line style and thickness are left out when null.
        FrameRenderer.BorderType borderType = frameRenderer.getBorderType();
        if (borderType == FrameRenderer.BorderType.Square) {
            map.put(BorderTypeKey, BorderTypeSquare);
        }
        else if (borderType == FrameRenderer.BorderType.Round) {
            map.put(BorderTypeKey, "LWBorderTypeRound");
        }
        else if (borderType == FrameRenderer.BorderType.LeftRight) {
            map.put(BorderTypeKey, "LWBorderTypeLeftRight");
        }
        else if (borderType == FrameRenderer.BorderType.TopBottom) {
            map.put(BorderTypeKey, "LWBorderTypeTopBottom");
        }
        else if (borderType == FrameRenderer.BorderType.Left) {
            map.put(BorderTypeKey, "LWBorderTypeLeft");
        }
        else if(borderType == FrameRenderer.BorderType.Right) {
            map.put(BorderTypeKey, "LWBorderTypeRight");
        }
        else if(borderType == FrameRenderer.BorderType.Top) {
            map.put(BorderTypeKey, "LWBorderTypeTop");
        }
        else if(borderType == FrameRenderer.BorderType.Bottom) {
            map.put(BorderTypeKey, "LWBorderTypeBottom");
        }
        else {
            map.put(BorderTypeKey, "LWBorderTypeNone");
        }


        FrameRenderer.LineStyle lineStyle = frameRenderer.getLineStyle();
        if (lineStyle == FrameRenderer.LineStyle.Solid) {
            map.put(LineStyleKey, LineStyleSolid);
        }
        else if(lineStyle == FrameRenderer.LineStyle.Dotted) {
            map.put(LineStyleKey, LineStyleDotted);
        }


        FrameRenderer.LineThickness lineThickness = frameRenderer.getLineThickness();
        if (lineThickness == FrameRenderer.LineThickness.Thin) {
            map.put(LineThicknessKey, "LWLineThicknessThin");
        } else if (lineThickness == FrameRenderer.LineThickness.Standard) {
            map.put(LineThicknessKey, "LWLineThicknessStandard");
        } else if (lineThickness == FrameRenderer.LineThickness.Bold) {
            map.put(LineThicknessKey, "LWLineThicknessBold");
        }
    }

    /**
     * PercentSizeFrameRendererからMapを作成する
     * @param percentSizeRenderer
     * @param componentBoxIDList
     * @return
     */
    private static Map<String, Object> createPercentSizeFrameMap(PercentSizeLayoutRenderer percentSizeRenderer, List<String> componentBoxIDList) {
        // Serializes a percent layout recursively. Horizontal means the Length split and stores
        // each child's share as LWContentWidth, and vertical stores LWContentHeight, which is what
        // parseFrameRenderer reads. Children that are not FrameRenderers, or that hold an
        // unsupported renderer, are skipped. A child with no content is written as an empty frame.
        Map<String, Object> map = new HashMap<>();
        map.put(ContentTypeKey, ContentTypeFrame);
        map.put(FrameSizeModeKey, FrameSizeModePercent);
        PercentSizeLayoutRenderer.SplitType splitType = percentSizeRenderer.getSplitType();
        boolean horizontal = (splitType == PercentSizeLayoutRenderer.SplitType.Length);
        map.put(LayoutDirectionKey, horizontal? LayoutDirectionHorizontal: LayoutDirectionVertical);

        List<Object> list = new ArrayList<>();
        int count = percentSizeRenderer.getChildCount();
        for (int ii = 0; ii < count; ii++) {
            Renderer childRenderer = percentSizeRenderer.getChildAt(ii);
            if (childRenderer instanceof FrameRenderer) {
                FrameRenderer childFrameRenderer = (FrameRenderer) childRenderer;

                Map<String, Object> map1 = null;

                Renderer renderer = childFrameRenderer.getContentRenderer();
                if (renderer instanceof PercentSizeLayoutRenderer) {
                    PercentSizeLayoutRenderer percentSizeRenderer1 = (PercentSizeLayoutRenderer) renderer;
                    // Nested layouts are serialized as they are reached, so content IDs enter the
                    // list in depth-first order.
                    map1 = createPercentSizeFrameMap(percentSizeRenderer1, componentBoxIDList);
                }
                else if (renderer instanceof TextRenderer) {
                    TextRenderer textRenderer = (TextRenderer) renderer;
                    map1 = createStringMap(textRenderer);
                }
                else if (renderer instanceof BitmapRenderer) {
                    BitmapRenderer bitmapRenderer = (BitmapRenderer) renderer;
                    map1 = createImageMap(bitmapRenderer);
                }
                else if (renderer instanceof CutMarkRenderer) {
                    CutMarkRenderer cutMarkRenderer = (CutMarkRenderer) renderer;
                    map1 = createCutMarkMap(cutMarkRenderer);
                }
                else if (renderer instanceof QRCodeRenderer) {
                    QRCodeRenderer qrCodeRenderer = (QRCodeRenderer) renderer;
                    map1 = createQRCodeMap(qrCodeRenderer);
                }
                else if (renderer == null) {
                    map1 = createFrameMap(childFrameRenderer);
                }

                if (map1 != null) {
                    FrameRenderer.BorderType childBorderType = childFrameRenderer.getBorderType();
                    if (childBorderType == FrameRenderer.BorderType.Square) {
                        map1.put(BorderTypeKey, BorderTypeSquare);
                    }
                    else if (childBorderType == FrameRenderer.BorderType.Round) {
                        map1.put(BorderTypeKey, "LWBorderTypeRound");
                    }
                    else if (childBorderType == FrameRenderer.BorderType.LeftRight) {
                        map1.put(BorderTypeKey, "LWBorderTypeLeftRight");
                    }
                    else if (childBorderType == FrameRenderer.BorderType.TopBottom) {
                        map1.put(BorderTypeKey, "LWBorderTypeTopBottom");
                    }
                    else if (childBorderType == FrameRenderer.BorderType.Left) {
                        map1.put(BorderTypeKey, "LWBorderTypeLeft");
                    }
                    else if(childBorderType == FrameRenderer.BorderType.Right) {
                        map1.put(BorderTypeKey, "LWBorderTypeRight");
                    }
                    else if(childBorderType == FrameRenderer.BorderType.Top) {
                        map1.put(BorderTypeKey, "LWBorderTypeTop");
                    }
                    else if(childBorderType == FrameRenderer.BorderType.Bottom) {
                        map1.put(BorderTypeKey, "LWBorderTypeBottom");
                    }
                    else {
                        map1.put(BorderTypeKey, "LWBorderTypeNone");
                    }

                    // The percentage is fetched by the child's index, so it stays paired with the
                    // right child even when earlier children were skipped.
                    float percent = percentSizeRenderer.getPercentage(ii);
                    map1.put(horizontal? ContentWidthKey: ContentHeightKey, percent);

                    String contentID = childFrameRenderer.getContentID();
                    // Empty IDs are not written, and frames without an ID contribute no page
                    // content in createMap.
                    if (!TextUtils.isEmpty(contentID)) {
                        map1.put(ContentIDKey, contentID);
                        componentBoxIDList.add(contentID);
                    }

                    FrameRenderer.LineStyle lineStyle = childFrameRenderer.getLineStyle();
                    if (lineStyle == FrameRenderer.LineStyle.Solid) {
                        map1.put(LineStyleKey, LineStyleSolid);
                    }
                    else if(lineStyle == FrameRenderer.LineStyle.Dotted) {
                        map1.put(LineStyleKey, LineStyleDotted);
                    }

                    FrameRenderer.LineThickness lineThickness = childFrameRenderer.getLineThickness();
                    if (lineThickness == FrameRenderer.LineThickness.Thin) {
                        map1.put(LineThicknessKey, "LWLineThicknessThin");
                    } else if (lineThickness == FrameRenderer.LineThickness.Standard) {
                        map1.put(LineThicknessKey, "LWLineThicknessStandard");
                    } else if (lineThickness == FrameRenderer.LineThickness.Bold) {
                        map1.put(LineThicknessKey, "LWLineThicknessBold");
                    }

                    // ALL and null contact types write nothing.
                    FrameRenderer.ContactType contactType = childFrameRenderer.getContactType();
                    if (contactType == FrameRenderer.ContactType.Address) {
                        map1.put(ContactTypeKey, "LWContactTypeAddress");
                    } else if (contactType == FrameRenderer.ContactType.CompanyName) {
                        map1.put(ContactTypeKey, ContactTypeCompanyName);
                    } else if (contactType == FrameRenderer.ContactType.Name) {
                        map1.put(ContactTypeKey, ContactTypeName);
                    } else if (contactType == FrameRenderer.ContactType.Phone) {
                        map1.put(ContactTypeKey, "LWContactTypePhone");
                    } else if (contactType == FrameRenderer.ContactType.EMail) {
                        map1.put(ContactTypeKey, ContactTypeMail);
                    } else if (contactType == FrameRenderer.ContactType.URL) {
                        map1.put(ContactTypeKey, ContactTypeURL);
                    } else if (contactType == FrameRenderer.ContactType.Photo) {
                        map1.put(ContactTypeKey, "LWContactTypePhoto");
                    }

                    list.add(map1);
                }
            }
        }
        map.put(FramesKey, list);

        return map;
    }

    /**
     * Only an empty template is created; createMap adds the tape settings.
     */
    private static Map<String, Object> createDotByDotMap() {
        Map<String, Object> map = new HashMap<>();

        Map<String, Object> map1 = new HashMap<>();
        map.put(LayoutTemplateKey, map1);
        return map;
    }

    private static Map<String, Object> createInitialmarkMap() {
        Map<String, Object> map = new HashMap<>();

        Map<String, Object> map1 = new HashMap<>();
        map.put(LayoutTemplateKey, map1);
        return map;
    }

    /**
     * 何もないときのFrameRendererからMapを作成する
     * @param frameRenderer
     * @return
     */
    private static Map<String, Object> createFrameMap(FrameRenderer frameRenderer) {
        // The argument is not read. The map only marks a frame, which parseFrameRenderer turns
        // back into null content because it has no frame list.
        Map<String, Object> map = new HashMap<>();

        map.put(ContentTypeKey, ContentTypeFrame);
        return map;
    }

    /**
     * TextRendererからMapを作成する
     * @param textRenderer
     * @return
     */
    private static Map<String, Object> createStringMap(TextRenderer textRenderer) {
        // A point size is used when the renderer has no named size. The value is rounded to an
        // Integer, so 10.6 becomes 11, which getFloatValue reads back. AutoFit writes no size key
        // but sets the auto-fit flag.
        Map<String, Object> map = new HashMap<>();
        map.put(ContentTypeKey, ContentTypeString);
        String fontName = textRenderer.getFontName();
        if (!TextUtils.isEmpty(fontName)) {
            map.put(FontKey, fontName);
        }

        map.put(FontBoldKey, textRenderer.isBold());
        map.put(FontItalicKey, textRenderer.isItalic());

        TextRenderer.TextSize textSize = textRenderer.getTextSize();
        if (textSize==null) {
            map.put(FontSizeKey, FontSizePoint);
            map.put(FontPointValueKey, Math.round(textRenderer.getTextSizePoint()));
        }
        else if (textSize==TextRenderer.TextSize.Large) {
            map.put(FontSizeKey, FontSizeLarge);
        }
        else if (textSize==TextRenderer.TextSize.Medium) {
            map.put(FontSizeKey, FontSizeMedium);
        }
        else if (textSize==TextRenderer.TextSize.Small) {
            map.put(FontSizeKey, FontSizeSmall);
        }
        else if (textSize==TextRenderer.TextSize.TinyLarge) {
            map.put(FontSizeKey, FontSizeTinyLarge);
        }
        else if (textSize==TextRenderer.TextSize.TinyMedium) {
            map.put(FontSizeKey, FontSizeTinyMedium);
        }
        else if (textSize==TextRenderer.TextSize.TinySmall) {
            map.put(FontSizeKey, FontSizeTinySmall);
        }

        if(textSize == TextRenderer.TextSize.AutoFit) {
            map.put(AutoFitKey, true);
        }
        else {
            map.put(AutoFitKey, false);
        }

        Paint.Align align = textRenderer.getTextAlign();
        if (align==Paint.Align.LEFT) {
            map.put(TextAlignmentKey, TextAlignmentLeft);
        }
        else if (align==Paint.Align.CENTER) {
            map.put(TextAlignmentKey, TextAlignmentCenter);
        }
        else if (align==Paint.Align.RIGHT) {
            map.put(TextAlignmentKey, TextAlignmentRight);
        }

        // Only the reverse pattern is saved; when it is absent, the text loads with the renderer's
        // default pattern.
        if (textRenderer.getBackgroundPattern() == TextRenderer.BackgroundPattern.Reverse) {
            map.put(BackgroundPatternKey, BackgroundPatternReverse);
        }

        return map;
    }

    /**
     * BitmapRendererからMapを作成する
     * @param bitmapRenderer
     * @return
     */
    private static Map<String, Object> createImageMap(BitmapRenderer bitmapRenderer) {
        // Fill, and any other alignment that is neither start nor end, is saved as centre. The
        // threshold value is saved only in threshold mode.
        Map<String, Object> map = new HashMap<>();
        map.put(ContentTypeKey, ContentTypeImage);
        BitmapRenderer.Align align = bitmapRenderer.getAlign();
        if(align == BitmapRenderer.Align.Start) {
            map.put(ImageAlignmentKey, ImageAlignmentLeft);
        }
        else if(align == BitmapRenderer.Align.End) {
            map.put(ImageAlignmentKey, ImageAlignmentRight);
        }
        else {
            map.put(ImageAlignmentKey, ImageAlignmentCenter);
        }

        BitmapRenderer.BinarizeType binarizeType = bitmapRenderer.getBinarizeType();
        if (binarizeType == BitmapRenderer.BinarizeType.ErrorDiffusion) {
            map.put(BinarizationModeKey, BinarizationModeDither);
        }
        else if (binarizeType == BitmapRenderer.BinarizeType.Screen) {
            map.put(BinarizationModeKey, BinarizationModeHalftone);
        }
        else if (binarizeType == BitmapRenderer.BinarizeType.Threshold) {
            map.put(BinarizationModeKey, BinarizationModeThreshold);
            map.put(BinarizationThresholdKey, bitmapRenderer.getThresholdValue());
        }

        return map;
    }

    /**
     * CutMarkRendererからMapを作成する
     * @param cutMarkRenderer
     * @return
     */
    private static Map<String, Object> createCutMarkMap(CutMarkRenderer cutMarkRenderer) {
        Map<String, Object> map = new HashMap<>();

        map.put(ContentTypeKey, ContentTypeCustom);
        return map;
    }

    /**
     * QrCodeRendererからMapを作成する
     * @param qrCodeRenderer
     * @return
     */
    private static Map<String, Object> createQRCodeMap(QRCodeRenderer qrCodeRenderer) {
        // Quality, High and Middle are written by name and anything else as Low. Encodings other
        // than Windows-1252 and UTF-8 are written as ShiftJIS.
        Map<String, Object> map = new HashMap<>();
        map.put(ContentTypeKey, ContentTypeQRCode);
        LWPrintQRCode.DataCorrectQuality dataCorrectQuality = qrCodeRenderer.getDataCorrectQuality();
        if (dataCorrectQuality == LWPrintQRCode.DataCorrectQuality.Quality) {
            map.put(QRCorrectQualityTypeKey, QRCorrectQualityTypeQuality);
        } else if (dataCorrectQuality == LWPrintQRCode.DataCorrectQuality.High) {
            map.put(QRCorrectQualityTypeKey, QRCorrectQualityTypeHigh);
        } else if (dataCorrectQuality == LWPrintQRCode.DataCorrectQuality.Middle) {
            map.put(QRCorrectQualityTypeKey, QRCorrectQualityTypeMiddle);
        } else {
            map.put(QRCorrectQualityTypeKey, QRCorrectQualityTypeLow);
        }

        QRCodeRenderer.EncodeType encodeType = qrCodeRenderer.getEncodeType();
        if (encodeType == QRCodeRenderer.EncodeType.Windows1252) {
            map.put(QREncodeTypeKey, QREncodeTypeWindows1252);
        } else if (encodeType == QRCodeRenderer.EncodeType.UTF8) {
            map.put(QREncodeTypeKey, QREncodeTypeUTF8);
        } else {
            map.put(QREncodeTypeKey, QREncodeTypeShiftJIS);
        }

        return map;
    }

    /**
     * 手書きデータからMapを作成する
     * @param pathInfoList
     * @param parameter
     * @return
     */
    private static List<Map<String, Object>> createHandWritingData(List<PathInfo> pathInfoList, float parameter) {
        // Inverse of parseHandWritingData: each point is multiplied by parameter, which is stored
        // as the height. Example: parameter 40 and point (0.5, 0.25) give "{20.0,10.0}" with
        // height 40. The color is written as "{a,r,g,b}" and the width is rounded to an int.
        List<Map<String,Object>> handWritingDataList = new ArrayList<>();

        for (PathInfo pathInfo : pathInfoList) {
            Map<String, Object> handMap = new HashMap<>();

            int color = pathInfo.getLineColor();
            String colorText = "{" +
                    Color.alpha(color) + "," +
                    Color.red(color) + "," +
                    Color.green(color) + "," +
                    Color.blue(color) + "}";

            handMap.put(HandWritingDataColorKey, colorText);
            handMap.put(HandWritingDataHeightKey, parameter);

            float lineWidth = pathInfo.getLineWidth();
            handMap.put(HandWritingDataLineWidthKey, Math.round(lineWidth));

            List<String> pathList = new ArrayList<>();
            for (PathInfo.Point point : pathInfo.getAllPoints()) {
                String lineText = "{" +
                        point.x * parameter + "," +
                        point.y * parameter + "}";
                pathList.add(lineText);
            }
            handMap.put(HandWritingDataPathKey, pathList);

            handWritingDataList.add(handMap);
        }

        return handWritingDataList;
    }

    /**
     * BitmapからBytes[]を作成する
     *
     * @param bitmap
     *            bitmap
     * @return byte[]
     */
    private static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        // A null bitmap gives null so callers can leave the entry out; otherwise the pixels are
        // compressed to lossless PNG.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        return outStream.toByteArray();
    }

}
