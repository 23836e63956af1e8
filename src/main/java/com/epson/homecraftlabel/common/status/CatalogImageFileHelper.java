/*
 * Parses a catalog bitmap name into six underscore-separated slots (template, keyword, tape width,
 * frame, category id, order) and builds variant paths by changing one slot. A path is returned
 * only if the asset can be opened; otherwise the result is null. Each setter builds the new path
 * first and updates its field only when a path comes back, so a failed lookup leaves the helper
 * unchanged. The static isFrameFile checks treat a name containing "___" (empty keyword and width
 * slots) as a frame file.
 */
package com.epson.homecraftlabel.common.status;

import android.content.res.AssetManager;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.util.AltMaps;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("nls")
public class CatalogImageFileHelper {
	public static final String CATALOG_IMAGE_PATH = "CatalogBitmap";

	private String mTemplateName;
	private String mKeyword;
	private String mTapeWidth;
	private String mFrame;
	private String mDirectory;
	private String mCategoryId;
	private String mOrder;

	public static boolean isFrameFile(String bmpFile) {
		StringBuffer str = new StringBuffer(bmpFile);
		int p = str.lastIndexOf("/");

		str.delete(0, p+1);
		// Only the name after the last slash is searched, e.g. "Gift___F1_Food_01.bmp" matches
		// while "Gift_Birthday_12_F1_Food_01.bmp" does not.
		Pattern pattern = Pattern.compile("(.+?)___(.+)");

		Matcher matcher = pattern.matcher(str.toString());

		if(matcher.find()) return true;

		return false;
	}

	public static boolean isFrameFile(String bmpFile, String frameStr) {
		StringBuffer str = new StringBuffer(bmpFile);
		int p = str.lastIndexOf("/");

		str.delete(0, p+1);
		// frameStr is read as regular-expression text, so it matches when its pattern is followed
		// by three underscores.
		Pattern pattern = Pattern.compile(frameStr + "___(.+)");

		Matcher matcher = pattern.matcher(str.toString());

		if(matcher.find()) return true;

		return false;
	}

	public CatalogImageFileHelper(final String bmpPath) {
		StringBuffer str = new StringBuffer(bmpPath);
		int p = str.lastIndexOf("/");
		if(p > 0) {
			mDirectory = str.substring(0, p);
		}
		str.delete(0, p+1);
		// Keyword and width may be empty, so "Gift___F1_Food_01.bmp" gives Gift, "", "", F1, Food
		// and 01, while "Gift_Birthday_12_F1_Food_01.bmp" fills every slot; the last group stops
		// at the first dot.
		Pattern pattern = Pattern.compile("(.+?)_(.*?)_(.*?)_(.+?)_(.+?)_([^.]+)");

		Matcher matcher = pattern.matcher(str.toString());

		if(matcher.find()) {
			mTemplateName 	= matcher.group(1);
			mKeyword 		= matcher.group(2);
			mTapeWidth 		= matcher.group(3);
			mFrame 			= matcher.group(4);
			mCategoryId 	= matcher.group(5);
			mOrder			= matcher.group(6);
		}
	}

	public String getDirectory() {
		return mDirectory;
	}

	public String getTemplateName() {
		return mTemplateName;
	}

	public String getKeyword() {
		return mKeyword;
	}

	public String getTapeWidth() {
		return mTapeWidth;
	}

	public String getFrame() {
		return mFrame;
	}

	/**
	 * Returns null and keeps the old keyword when no asset exists for the new one.
	 */
	public String setKeyword(final String keyword) {
		String bmpPath = buildImageFilePath(keyword, mFrame);

		if(bmpPath != null && bmpPath.length() > 0) {
			mKeyword = keyword;
		}

		return bmpPath;
	}

	public String setTapeWidth(final String tapeWidth) {
		String bmpPath = buildImageFilePath(mKeyword, mFrame, tapeWidth);

		if(bmpPath != null && bmpPath.length() > 0) {
			mTapeWidth = tapeWidth;
		}

		return bmpPath;
	}

	public String setFrame(final String frame) {
		String bmpPath = buildImageFilePath(mKeyword, frame);

		// A null frame is never stored, even though the lookup is still attempted.
		if(frame != null && bmpPath != null && bmpPath.length() > 0) {
			mFrame = frame;
		}

		return bmpPath;
	}

	/**
	 * A null keyword and a null width leave both slots empty, which yields the frame-file form
	 * with three underscores.
	 */
	public String buildFrameFilePath() {
		return buildImageFilePath(null, mFrame, null);
	}

	public String buildImageFilePath() {
		return buildImageFilePath(mKeyword, mFrame);
	}

	public String buildImageFilePath(final String keyword, final String frame) {
		return buildImageFilePath(keyword, frame, mTapeWidth);
	}

	/**
	 * The width slot is always "12" for the "Cosmetics" template and "24" otherwise; a null width
	 * (buildFrameFilePath) leaves it empty, as frame file names have it.
	 */
	public String buildImageFilePath(final String keyword, final String frame, final String tapeWidth) {
		StringBuffer bmpPath = new StringBuffer("");
		// A name without a directory part gives a path relative to the assets root.
		if(mDirectory != null) {
			bmpPath.append(mDirectory).append("/");
		}

		bmpPath.append(mTemplateName).append("_");
		if(keyword != null) {
			bmpPath.append(AltMaps.toCamelCase(keyword));
		}
		bmpPath.append("_");
		if(tapeWidth == null) {
			// frame file: the width slot stays empty
		}
		else if(mTemplateName.equals("Cosmetics")) {
			bmpPath.append("12");
		}
		else {
			bmpPath.append("24");
		}
		bmpPath.append("_").append(frame);
		bmpPath.append("_").append(mCategoryId);
		bmpPath.append("_").append(mOrder);
		bmpPath.append(".bmp");

		// Asset existence is tested by opening the file and closing it at once; any exception,
		// such as a missing file, leads to the null result.
		AssetManager assets = BaseApplication.getInstance().getResources().getAssets();
		try {
			InputStream in = assets.open(bmpPath.toString());
			if(in != null) {
				try {
					in.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return bmpPath.toString();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
