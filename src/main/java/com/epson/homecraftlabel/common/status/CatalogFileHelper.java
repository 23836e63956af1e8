/*
 * Parses a catalog file name into template name, tape widths, category name and order, then builds
 * bitmap asset paths from those parts. The constructor cuts the path at its last slash, matches
 * the file name against four underscore-separated groups followed by a three-letter extension, and
 * splits the second group on hyphens into the width list. getBmpFileName and getFrameFileName
 * build a path under the language-specific image folder and fall back to the "en" folder when
 * Utils.existFileInAssets reports the first one missing. All parsed fields are set only by the
 * constructor; when the name does not match, they stay null and the width list holds one empty
 * string.
 */
package com.epson.homecraftlabel.common.status;

import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.util.AltMaps;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("nls")
public class CatalogFileHelper {
	static final String CATALOG_PATH = "Catalog";
	static final String CATALOG_IMAGE_PATH = "CatalogBitmap";
	static final String DEFAULT_LANG = "en";

	private String mTemplateName;
	private String mDirectory;
	private String mCategoryName;
	private String mOrder;
	private List<String> avalilableTapeWidth;

	public static String getDefaultRelativeDirectoryPath() {
		return getRelativeDirectoryPath(DEFAULT_LANG);
	}
	public static String getRelativeDirectoryPath() {
		return getRelativeDirectoryPath(Utils.getLanguage());
	}

	/**
	 * Joins the base folder and the language code, e.g. "en" gives "Catalog/en".
	 */
	private static String getRelativeDirectoryPath(String lang) {
		StringBuffer directory = new StringBuffer(CATALOG_PATH);
		directory.append("/").append(lang);
		return directory.toString();
	}

	public static String getDefaultRelativeImageDirectoryPath() {
		return getRelativeImageDirectoryPath(DEFAULT_LANG);
	}
	public static String getRelativeImageDirectoryPath() {
		return getRelativeImageDirectoryPath(Utils.getLanguage());
	}

	private static String getRelativeImageDirectoryPath(String lang) {
		StringBuffer directory = new StringBuffer(CATALOG_IMAGE_PATH);
		directory.append("/").append(lang);
		return directory.toString();
	}

	public CatalogFileHelper(final String filePath) {
		StringBuffer str = new StringBuffer(filePath);
		int p = str.lastIndexOf("/");
		// With no slash p is -1, so mDirectory stays null and delete(0, 0) below removes nothing;
		// a slash at index 0 also leaves mDirectory null but still strips it.
		if(p > 0) {
			mDirectory = str.substring(0, p);
		}
		str.delete(0, p+1);
		// For example, "Gift_12-18_Food_01.PLT" gives template "Gift", widths "12-18", category
		// "Food" and order "01", because the greedy last group backtracks only far enough to leave
		// the extension.
		Pattern pattern = Pattern.compile("(.+?)_(.+?)_(.+?)_(.+).[A-Z]{3}");
		Matcher matcher = pattern.matcher(str.toString());
		String widthStr = "";
		if(matcher.find()) {
			mTemplateName	= matcher.group(1);
			widthStr 		= matcher.group(2);
			mCategoryName 	= matcher.group(3);
			mOrder			= matcher.group(4);
		}

		avalilableTapeWidth = new ArrayList<String>();

	    // "12-18" becomes ["12", "18"]; a value without a hyphen, including the empty string left
	    // by a failed match, becomes a one-entry list.
	    if(widthStr.contains("-")) {
	    	Pattern p0 = Pattern.compile("-");
	    	String[] widths = p0.split(widthStr);
	    	for(String width : widths) {
		    	avalilableTapeWidth.add(width);
	    	}
	    }
	    else {
	    	avalilableTapeWidth.add(widthStr);
	    }
	}

	public String getDirectory() {
		return mDirectory;
	}
	public String getTemplateName() {
		return mTemplateName;
	}
	public List<String> getTapeWidths() {
		return avalilableTapeWidth;
	}
	/**
	 * Entries that are not integers are skipped, so the result can be shorter than getTapeWidths()
	 * or empty.
	 */
	public List<Integer> getTapeWidthsInInteger() {
		List<Integer> widths = new ArrayList<Integer>();

		for(String width : avalilableTapeWidth) {
			try {
				widths.add(Integer.parseInt(width));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return widths;
	}
	public String getCategoryName() {
		return mCategoryName;
	}
	public String getOrderInString() {
		return mOrder;
	}
	public String getCategoryNameOrder() {
		StringBuffer result = new StringBuffer(mCategoryName);
		result.append("_").append(mOrder);
		return result.toString();
	}

	/**
	 * Returns null, not an empty list, for a null or empty input; entries that are not Strings are
	 * skipped.
	 */
	public List<String> getFrameFiles(List<String> list) {
		if(list == null || list.size() < 1)	return null;

		List<String> frameFiles = new ArrayList<String>();

		for ( Object frame : list ) {
		    if(frame instanceof String) {
		    	String frameStr = (String) frame;
			    frameFiles.add(getFrameFileName(frameStr));
		    }
		}

		return frameFiles;
	}

	/**
	 * Puts ".*" in the frame slot, with no item and no folder, e.g. "Gift__12_.*_Food_01.bmp" for
	 * template Gift, first width 12, category Food and order 01.
	 */
	public String getIMFrameFileRegex() {
		return getBmpFilePath(".*", avalilableTapeWidth.get(0), null, null);
	}

	public String getFrameFileName(String frame) {
		return getBmpFileName(frame, null, null);
	}

	public String getBmpFileName(final String frame, final String tapeWidth, final String item) {
		if(frame == null) return null;

		String width = tapeWidth;

		// A template with a single width always uses that width, whatever the caller passed.
		if(avalilableTapeWidth.size()==1) {
			width = avalilableTapeWidth.get(0);
		}
	    String fileName = getBmpFilePath(frame, width, item, getRelativeImageDirectoryPath());
	    if(!Utils.existFileInAssets(fileName)) {
		    fileName = getBmpFilePath(frame, width, item, getDefaultRelativeImageDirectoryPath());
	    }
		return fileName;
	}

	/**
	 * Slots are template, camel-cased item, width, frame, category and order. The width is written
	 * only when it is in the parsed list. For example, folder "CatalogBitmap/en", frame "F1", no
	 * item and width "24" with widths [12, 18] gives "CatalogBitmap/en/Gift___F1_Food_01.bmp",
	 * where the empty item and width slots leave the triple underscore.
	 */
	private String getBmpFilePath(final String frame, final String tapeWidth, final String item, final String folder) {
		StringBuffer bmpPath;

		if(folder==null) {
			bmpPath =  new StringBuffer("");
		}
		else {
			bmpPath = new StringBuffer(folder);
			bmpPath.append("/");
		}
		bmpPath.append(mTemplateName).append("_");
		if(item != null) {
			bmpPath.append(AltMaps.toCamelCase(item));
		}
		bmpPath.append("_");
		if(tapeWidth!= null) {
			if(avalilableTapeWidth.contains(tapeWidth)) {
				bmpPath.append(tapeWidth);
			}
		}
		bmpPath.append("_").append(frame);
		bmpPath.append("_").append(mCategoryName);
		bmpPath.append("_").append(mOrder);
		bmpPath.append(".bmp");
		return bmpPath.toString();
	}
}
