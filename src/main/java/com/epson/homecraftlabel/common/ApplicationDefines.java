/*
 * Collects the string keys and integer codes shared across the app for label layouts, tape
 * documents, preferences, printer info, history and catalogs. Most strings are map keys or the
 * enumerated values stored under them. Many value groups start with the text of their LAYOUT_ key,
 * e.g. LWBorderType for the key and LWBorderTypeRound for a value. The integer groups are small
 * enumerations compared by number, so changing a number changes how stored or passed codes are
 * read. Every member is static, so nothing here holds per-instance state.
 */
package com.epson.homecraftlabel.common;

import java.util.Arrays;
import java.util.List;

public class ApplicationDefines
{
	/**
	 * These plain keys carry no LW prefix, so they differ from layout keys such as
	 * LAYOUT_FONT_BOLD_KEY ("LWFontBold"), and a map filled under one set will not answer a lookup
	 * with the other.
	 */
	public static final String BOLD_KEY        = "Bold";
	public static final String ITALIC_KEY      = "Italic";
	public static final String FONT_SIZE_KEY   = "FontSize";
	public static final String TEXT_STRING_KEY = "TextString";
	public static final String JUSTIFY_KEY = "Justify";
	public static final String IMAGE_KEY = "Image";
	public static final String THRESHOLD_KEY = "Threshold";

	public static final String BACKGROUND_PATTERN_REVERSE_KEY	= "LWBackgroundPatternReverse";
	public static final String AUTO_LENGTH_KEY					= "AutoLength";

	public static final String BLANK_LEFT_KEY                   = "BlankLeft";
	
	/**
	 * Each rotation value is the LAYOUT_CONTENT_ROTATE_KEY string with an angle appended, e.g.
	 * LWContentRotate plus 90, so a startsWith test on that key would also match all five of these
	 * strings, CONTENT_ROTATE_DEGREE_KEY included.
	 */
	public static final String CONTENT_ROTATE_0_KEY		= "LWContentRotate0";
	public static final String CONTENT_ROTATE_90_KEY	= "LWContentRotate90";
	public static final String CONTENT_ROTATE_180_KEY	= "LWContentRotate180";
	public static final String CONTENT_ROTATE_270_KEY	= "LWContentRotate270";
	public static final String CONTENT_ROTATE_DEGREE_KEY	= "LWContentRotateDegree";
	
	/**
	 * The direction values extend LAYOUT_DIRECTION_KEY the same way, e.g. LWLayoutDirection plus
	 * Horizontal.
	 */
	public static final String DIRECTION_HORIZONTAL_KEY	= "LWLayoutDirectionHorizontal";
	public static final String DIRECTION_VERTICAL_KEY	= "LWLayoutDirectionVertical";

	public static final String LINE_BREAK_MODE_REDUCTION_KEY		= "LWLineBreakModeReduction";
	public static final String LINE_BREAK_MODE_STRETH_KEY			= "LWLineBreakModeStretch";
	/**
	 * Stretch mode has two distinct value strings here, "LWLineBreakModeStretch" and
	 * "LWLineBreakModeStrech", so an equality test against only one of them will not match a
	 * layout that stores the other.
	 */
	public static final String LINE_BREAK_MODE_STRETCH_COMPATIBLE_KEY	= "LWLineBreakModeStrech";
	public static final String LINE_BREAK_MODE_PARAGRAHP_KEY		= "LWLineBreakModePragraph";
	public static final String LINE_BREAK_MODE_CLIP_KEY				= "LWLineBreakModeClip";
	
	/**
	 * Text alignment has three values (left, right, center).
	 */
	public static final String TEXT_ALIGNMENT_LEFT_KEY		= "LWTextAlignmentLeft";
	public static final String TEXT_ALIGNMENT_RIGHT_KEY		= "LWTextAlignmentRight";
	public static final String TEXT_ALIGNMENT_CENTER_KEY	= "LWTextAlignmentCenter";
	
	/**
	 * Image alignment has the same three plus a frame value, so a switch over image alignment
	 * needs a fourth case that text alignment does not.
	 */
	public static final String IMAGE_ALIGNMENT_LEFT_KEY		= "LWImageAlignmentLeft";
	public static final String IMAGE_ALIGNMENT_RIGHT_KEY	= "LWImageAlignmentRight";
	public static final String IMAGE_ALIGNMENT_CENTER_KEY	= "LWImageAlignmentCenter";
	public static final String IMAGE_ALIGNMENT_FRAME_KEY	= "LWImageAlignmentFrame";

	/**
	 * Six font size values: three regular sizes and three tiny variants of the same names.
	 */
	public static final String FONT_SIZE_LARGE_KEY		= "LWFontSizeLarge";
	public static final String FONT_SIZE_MEDIUM_KEY		= "LWFontSizeMedium";
	public static final String FONT_SIZE_SMALL_KEY		= "LWFontSizeSmall";
	public static final String FONT_SIZE_TINY_LARGE_KEY	= "LWFontSizeTinyLarge";
	public static final String FONT_SIZE_TINY_MEDIUM_KEY	= "LWFontSizeTinyMedium";
	public static final String FONT_SIZE_TINY_SMALL_KEY		= "LWFontSizeTinySmall";
	
	/**
	 * The binarization mode values extend LAYOUT_IMAGE_BINARIZATION_KEY ("LWBinarizationMode")
	 * with Dither, Halftone or Threshold.
	 */
	public static final String IMAGE_BINARIZATION_MODE_DITHER_KEY	  = "LWBinarizationModeDither";
	public static final String IMAGE_BINARIZATION_MODE_HALFTONE_KEY	  = "LWBinarizationModeHalftone";
	public static final String IMAGE_BINARIZATION_MODE_THRESHOLD_KEY  = "LWBinarizationModeThreshold";

	/**
	 * Nine border types: none, each single side, the two opposite-side pairs, and the two closed
	 * shapes round and square.
	 */
	public static final String BORDER_TYPE_NONE_KEY			= "LWBorderTypeNone";
	public static final String BORDER_TYPE_LEFT_KEY			= "LWBorderTypeLeft";
	public static final String BORDER_TYPE_RIGHT_KEY		= "LWBorderTypeRight";
	public static final String BORDER_TYPE_TOP_KEY			= "LWBorderTypeTop";
	public static final String BORDER_TYPE_BOTTOM_KEY		= "LWBorderTypeBottom";
	public static final String BORDER_TYPE_LEFT_RIGHT_KEY	= "LWBorderTypeLeftRight";
	public static final String BORDER_TYPE_TOP_BOTTOM_KEY	= "LWBorderTypeTopBottom";
	public static final String BORDER_TYPE_ROUND_KEY		= "LWBorderTypeRound";
	public static final String BORDER_TYPE_SQUARE_KEY		= "LWBorderTypeSquare";
	
	public static final String HAVE_IMAGE_KEY			= "HaveImage";

	/**
	 * The content type values extend LAYOUT_CONTENT_TYPE_KEY with Image, String or Frame.
	 */
	public static final String CONTENT_TYPE_IMAGE_KEY	= "LWContentTypeImage";
	public static final String CONTENT_TYPE_STRING_KEY	= "LWContentTypeString";
	public static final String CONTENT_TYPE_FRAME_KEY	= "LWContentTypeFrame";
	
	/**
	 * The seven contact type strings match, one for one, the seven integer CONTACT_TYPE_ codes
	 * further down.
	 */
	public static final String CONTACT_TYPE_COMPANY_NAME_KEY	= "LWContactTypeCompanyName";
	public static final String CONTACT_TYPE_NAME_KEY			= "LWContactTypeName";
	public static final String CONTACT_TYPE_PHONE_KEY			= "LWContactTypePhone";
	public static final String CONTACT_TYPE_MAIL_KEY			= "LWContactTypeMail";
	public static final String CONTACT_TYPE_PHOTO_KEY			= "LWContactTypePhoto";
	public static final String CONTACT_TYPE_ADDRESS_KEY			= "LWContactTypeAddress";
	public static final String CONTACT_TYPE_URL_KEY				= "LWContactTypeURL";
	
	/**
	 * Margin values: standard or minimum.
	 */
	public static final String MARGINS_STANDARD_KEY	= "LWMarginsStandard";
	public static final String MARGINS_MINIMUM_KEY	= "LWMarginsMinimum";

	/**
	 * Frame size modes name three units: millimetres, inches and percent.
	 */
	public static final String FRAME_SIZE_MODE_MM_KEY		= "LWFrameSizeModeMM";
	public static final String FRAME_SIZE_MODE_INCH_KEY		= "LWFrameSizeModeInch";
	public static final String FRAME_SIZE_MODE_PERCENT_KEY	= "LWFrameSizeModePercent";
	
	public static final String WRITE_VERTICAL_KEY = "";

	/**
	 * Keys for tape-level entries; unlike the layout keys, only LWLayoutTemplate and LWPages in
	 * this group carry the LW prefix.
	 */
	public static final String TAPE_CATEGORY_KEY		= "Category";
	public static final String TAPE_CONTENT_FILE_KEY	= "Content";
	public static final String TAPE_DATE_KEY			= "Date";
	public static final String TAPE_VERSION_KEY			= "Version";
	public static final String TAPE_LAYOUT_KIND_KEY	= "LayoutKind";
	public static final String TAPE_LW_LAYOUT_TEMPLATE_KEY	= "LWLayoutTemplate";
	public static final String TAPE_LW_PAGES_KEY	= "LWPages";
	public static final String TAPE_TAPE_WIDTH_KEY = "TapeWidth";
	public static final String TAPE_LENGTH_KEY = "TapeLength";
	public static final String TAPE_IMAGE_POSITION_KEY = "ImagePosition";
	public static final String TAPE_BARCODE_POSITION_KEY = "BarcodePosition";
	public static final String TAPE_HANDWRITING_DATA_KEY = "HandwritingData";
	public static final String TAPE_FRAME_IMAGEDATA_KEY = "FrameImageData";

	/**
	 * Keys inside one frame entry: an id plus left, right and center image data, all in lower
	 * camel case.
	 */
	public static final String TAPE_FRAME_ID_KEY = "id";
	public static final String TAPE_FRAME_LEFT_IMAGEDATA_KEY = "leftImage";
	public static final String TAPE_FRAME_RIGHT_IMAGEDATA_KEY = "rightImage";
	public static final String TAPE_FRAME_CENTER_IMAGEDATA_KEY = "centerImage";

	// HashMap Key名
	public static final String LAYOUT_TEMPLATE_NAME_KEY			= "LWTemplateName";
	/**
	 * Several of these keys also prefix their value strings above, e.g. LWContentType and
	 * LWContentTypeImage, so code telling keys from values must compare whole strings.
	 * LAYOUT_LENGTH_AUTO_KEY ("LWTapeLengthAuto") and AUTO_LENGTH_KEY ("AutoLength") are separate
	 * keys.
	 */
	public static final String LAYOUT_CONTENT_WIDTH_KEY			= "LWContentWidth";
	public static final String LAYOUT_CONTENT_HEIGHT_KEY		= "LWContentHeight";
	public static final String LAYOUT_DIRECTION_KEY				= "LWLayoutDirection";
	public static final String LAYOUT_CONTACT_TYPE_KEY			= "LWContactType";
	public static final String LAYOUT_CONTENT_KEY				= "LWContent";
	public static final String LAYOUT_CONTENT_TYPE_KEY			= "LWContentType";
	public static final String LAYOUT_CONTENT_ID_KEY			= "LWContentID";
	public static final String LAYOUT_FONT_KEY					= "LWFont";
	public static final String LAYOUT_FONT_SIZE_KEY				= "LWFontSize";
	public static final String LAYOUT_FONT_BOLD_KEY				= "LWFontBold";
	public static final String LAYOUT_FONT_ITALIC_KEY			= "LWFontItalic";
	public static final String LAYOUT_TEXT_ALIGNMENT_KEY		= "LWTextAlignment";
	public static final String LAYOUT_IMAGE_ALIGNMENT_KEY		= "LWImageAlignment";
	public static final String LAYOUT_LINE_BREAK_MODE_KEY		= "LWLineBreakMode";
	public static final String LAYOUT_BORDER_THICKNESS_KEY		= "LWBorderThickness";
	public static final String LAYOUT_BORDER_TYPE_KEY			= "LWBorderType";
	public static final String LAYOUT_MARGIN_KEY				= "LWMargins";
	public static final String LAYOUT_CONTENT_ROTATE_KEY		= "LWContentRotate";
	public static final String LAYOUT_IMAGE_TYPE_KEY			= "LWImageTypeKey";
	public static final String LAYOUT_ATTRIBUTE_KEY				= "LWAttribute";
	public static final String LAYOUT_FRAME_SIZE_MODE_KEY		= "LWFrameSizeMode";
	public static final String LAYOUT_FRAME_IMAGE_MODE_KEY		= "LWFrameImageMode";
	public static final String LAYOUT_CONTENT_ARRAY_KEY			= "LWContentArray";
	public static final String LAYOUT_LINETHICKNESS_KEY			= "LWLineThickness";
	public static final String LAYOUT_LINE_STYLE_KEY			= "LWLineStyle";
	public static final String LAYOUT_BACKGROUND_PATTERN_KEY	= "LWBackgroundPattern";
	public static final String LAYOUT_DEFAULT_LANGUAGE_KEY		= "LWDefaultLanguage";
	public static final String LAYOUT_LENGTH_INCH_KEY			= "LWLengthInch";
	public static final String LAYOUT_LENGTH_MM_KEY				= "LWLengthMM";
	public static final String LAYOUT_LENGTH_AUTO_KEY			= "LWTapeLengthAuto";
	public static final String LAYOUT_IMAGE_BINARIZATION_KEY	= "LWBinarizationMode";
	public static final String LAYOUT_IMAGE_THRESHOLD_KEY		= "LWBinarizationThreshold";
	public static final String LAYOUT_FRAMES_KEY				= "LWFrames";
	public static final String LAYOUT_TAPE_MINI_WIDTH_KEY		= "LWTapeMinimumWidth";
	public static final String LAYOUT_TAPE_MIRROR_MODE_KEY		= "LWTapeMirrorMode";
	public static final String LAYOUT_TAPE_AUTO_FIT_KEY			= "LWTapeAutoFitMode";
	public static final String LAYOUT_SEARCH_KEYWORDS_KEY		= "LWSearchKeyword";
	public static final String LAYOUT_LOCALIZABLE_STRING_KEY	= "LWLocalizableStrings";

	// プリファレンス内で使用するキー
	public static final String PREFS_UUID						= "Prefs_UUID";

	// 連絡先の種類
	public static final int CONTACT_TYPE_COMPANY_NAME            = 1;
	public static final int CONTACT_TYPE_NAME                    = 2;
	public static final int CONTACT_TYPE_PHONE                   = 3;
	public static final int CONTACT_TYPE_MAIL                    = 4;
	public static final int CONTACT_TYPE_PHOTO                   = 5;
	/**
	 * Address is 0 while the other kinds run 1 to 6, so numeric order differs from declaration
	 * order; a seven-slot array indexed by these codes holds address at index 0 and URL at index
	 * 6.
	 */
	public static final int CONTACT_TYPE_ADDRESS                 = 0;
	public static final int CONTACT_TYPE_URL                     = 6;

	// プリンター情報のキー
	public static final String PRINTER_INFO_SUPPORT_HALF_CUT_KEY = "SupportHalfCut";
	/**
	 * Each printer info key names one capability flag; all three are plain strings with no LW
	 * prefix.
	 */
	public static final String PRINTER_INFO_SUPPORT_LOW_PRINT_KEY = "SupportLowPrint";
	public static final String PRINTER_INFO_GRAND_PRINTER_KEY = "GrandPrinter";

	// 印刷履歴で使用するキー
	public static final String PRINT_SAVE_NAME                  = "_Print";

	//履歴画面の表示タイプ
	public static final int DISPLAY_TYPE_LIST = 1;
	/**
	 * List is 1 and thumbnail 2, so an unset int field (0) matches neither display type.
	 */
	public static final int DISPLAY_TYPE_THUMBNAIL = 2;
	
	//履歴の種類
	public static final int HISTORY_TYPE_FILE = 0;
	/**
	 * History types start at 0: file is 0 and print is 1.
	 */
	public static final int HISTORY_TYPE_PRINT = 1;
	
	/**
	 * Charset names in the form taken by Charset.forName and new String(byte[], String);
	 * DiscontinuationDialogFragment decodes its HTML asset with the UTF-8 name.
	 */
	public static final String CHARSET_NAME_UTF8	    = "UTF-8";
	public static final String CHARSET_NAME_WINDOWS_1252 = "Windows-1252";

	
	/** iPhoneXMLオブジェクトローカル定義*/	
	public static final String XML_ARRAY_KEY        = "array";
	/**
	 * Together with "array" above, these ten strings are the element names of the XML
	 * property-list format: array, data, date, dict, false, integer, key, real, string and true.
	 */
	public static final String XML_DATA_KEY         = "data";
	public static final String XML_DATE_KEY         = "date";
	public static final String XML_DICT_KEY         = "dict";
	public static final String XML_FALSE_KEY        = "false";
	public static final String XML_INTEGER_KEY      = "integer";
	public static final String XML_KEY_KEY          = "key";
	public static final String XML_REAL_KEY         = "real";
	public static final String XML_STRING_KEY       = "string";
	public static final String XML_TRUE_KEY         = "true";
	
	// エラー用定義
	public static final int NO_ERROR = 0;
	/**
	 * 0 means no error and 1 means a memory error.
	 */
	public static final int MEMORY_ERROR = 1;

	// テープに関する定義
	public static List<String> AVAILABLE_TAPE_WIDTH = Arrays.asList("4", "6", "9", "12", "18", "24");
	
	// HashMapのValueに予めstring, image, frameの前に入れる文字
	public static final int HASHMAP_CLASS		= 0;
	/**
	 * The eight type tags run consecutively from 0 to 7, so a tag can index an eight-slot table,
	 * and a value outside 0 to 7 matches no tag.
	 */
	public static final int ARRAY_CLASS			= 1;
	public static final int STRING_CLASS		= 2;
	public static final int INTEGER_CLASS		= 3;
	public static final int REAL_CLASS			= 4;
	public static final int DATE_CLASS			= 5;
	public static final int DATA_CLASS			= 6;
	public static final int BOOLEAN_CLASS		= 7;
	
	// 一時的にTIFFファイルを保存するファイル名
	public static final String TEMP_TIFF_FILE_NAME	= "temptiff";
	/**
	 * Joined, the temporary name and extension give "temptiff.tiff".
	 */
	public static final String TEMP_TIFF_EXTENSION	= ".tiff";
	
	// カタログレイアウトの読み込み状態
	public static final int LAYOUT_READ_READING		= 0;
	/**
	 * Layout reading state: 0 while reading, 1 when finished.
	 */
	public static final int LAYOUT_READ_FINISH      = 1;
	
	public static final int CONTROL_MAX_SIZE = 16;
	public static final int TITLE_MAX_SIZE = 20;
	public static final int SELECT_CONTACT_MAX = 20;

	/**
	 * Capitalized position names, distinct from the lower-case leftImage, centerImage and
	 * rightImage frame keys, so the two sets cannot be used in place of each other.
	 */
	public static final String FRAME_LEFT_KEY = "Left";
	public static final String FRAME_CENTER_KEY = "Center";
	public static final String FRAME_RIGHT_KEY = "Right";
	
	// カタログ関連
	public static final String FILE_EXTENSION = ".ha1";
	public static final String CATALOG_FOLER_NAME = "Catalog";
	/**
	 * Catalog files are defined with both ".HCL" and ".hcl", so a case-sensitive suffix test needs
	 * both, e.g. endsWith(".HCL") is false for "a.hcl".
	 */
	public static final String CATALOG_FILE_EXTENSION = ".HCL";
	public static final String CATALOG_SUB_FILE_EXTENSION = ".hcl";
	public static final String CATALOG_IMAGE_FILE_EXTENSION = ".bmp";
	
	// 履歴のMAX値
	public static final int HISTORY_MAX = 100;
	
	public static final String NIL_UUID	= "00000000-0000-0000-0000-000000000000";

}
