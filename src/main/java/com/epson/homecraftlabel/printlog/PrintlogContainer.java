/*
 * Captures one print job's details when constructed, pulling app, device, tape and user values
 * from the BaseApplication singleton and shared preferences. Printlog reads the public fields
 * directly for analytics, and getKeyValue flattens them into the query string that
 * PrintlogTaskManager stores and sends. Date and time are taken once in the constructor, so a
 * container reflects when it was built, not when it is sent.
 */
package com.epson.homecraftlabel.printlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.model.DeviceInfo;
import com.epson.homecraftlabel.util.DateTimeUtils;
import com.epson.homecraftlabel.util.LanguageHelper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrintlogContainer {
	public String application;
	public int app_version;
	public String language;
	public String category;
	public String content;
	public String printer;
	public int tape_width;
	public String pdate;
	public String ptime;
	public int copies;
	public int tape_length;
	public String os_version;
	public String uuid;
	public String device_name;

	private String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// A label resource id of 0 means the label was given as plain text, so nonLocalizedLabel
		// is used instead of a string lookup.
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	public static int getVersionCodeFromName(Context context) {
		PackageManager manager = context.getPackageManager();
		int version = 0;
		try {
			String appVer = manager.getPackageInfo(context.getPackageName(), 0).versionName;

			// 3桁以上の場合は「1.2.3-something」のような文字列になるためパターンマッチの
			// 必要あり
			Pattern hoge = Pattern.compile("^([0-9]+).([0-9]+).([0-9]+)");
			Matcher m = hoge.matcher(appVer);

			// The three number groups are joined without separators, e.g. versionName "1.2.3-beta"
			// gives "123", which is 123, and "10.2.3" gives 1023; with no match, or if the package
			// is not found, the result stays 0.
			if (m.find()) {
				// "."を省いてくっつける。
				version = Integer.parseInt(m.group(1) + m.group(2) + m.group(3));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getOSVersion() {
		// For the usual fingerprint form brand/product/device:REL/ID/incremental:type/tags this
		// returns "REL (ID)"; without a match the release string is paired with the literal
		// "(null)".
		Pattern hoge = Pattern.compile(".+:(.+)/(.+)/.+:.+");
		Matcher m = hoge.matcher(Build.FINGERPRINT);
		if (m.find()) {
			return m.group(1) + " (" + m.group(2) + ")";
		} else {
			return Build.VERSION.RELEASE + " (" + "null" + ")";
		}
	}
	
	/**
	 * tapeLength is the only value passed in, and BaseApplication must already hold current device
	 * info, since its model name is read without a null check.
	 */
	public PrintlogContainer(int tapeLength){
		BaseApplication mBaseApplication = BaseApplication.getInstance();
		DeviceInfo deviceInfo = BaseApplication.getInstance().getCurrentDeviceInfo();
		Date currentTime = new Date(System.currentTimeMillis());
		String userUuid = getUUID();

		this.application="Home Craft Label(Android)";
		this.app_version=getVersionCodeFromName(mBaseApplication);
		this.language=LanguageHelper.getEnglishName();
		this.category= BaseApplication.getInstance().getPrintLog(PrintlogConst.LOG_KEY_CATEGORY);
		this.content= BaseApplication.getInstance().getPrintLog(PrintlogConst.LOG_KEY_CONTENT);
		this.printer=deviceInfo.getSimplifiedModelName();
		this.tape_width=BaseApplication.getInstance().getTapeWidthInMM();
		// Copies come from the current copy count, not the initial one.
		this.copies=BaseApplication.getInstance().getAltTapeInfo().getCurrentCopies();
		this.pdate = DateTimeUtils.getDateString(currentTime);
		this.ptime = DateTimeUtils.getTimeString(currentTime);
		this.tape_length=tapeLength;
		this.os_version=getOSVersion();

		
		//uuid
		this.uuid=userUuid;
		//Device Name
		this.device_name=android.os.Build.MODEL;
	}

	private String getUUID(){
		//設定値取得
		SharedPreferences sharedPref = BaseApplication.getInstance().getSharedPreferences("homecraftlabel_user_settings", Context.MODE_PRIVATE );
		// If no uuid has been stored, the result is an empty string, not null.
		String userUuid = sharedPref.getString("uuid", "");
		return  userUuid;
	}
	/**
	 * フィールドに格納された値をキーと値をイコールで繋ぎ、全文字列を＆でさらに繋ぐ。
	 */
	public String getKeyValue(){
		Class<? extends PrintlogContainer> thisCls = this.getClass();
		StringBuffer stringBuffer = new StringBuffer();
		
		try {
			// Each declared field becomes name=value with no encoding, so null fields appear as
			// the text "null"; the order is whatever getDeclaredFields returns.
			for( Field f  : thisCls.getDeclaredFields() ){
				stringBuffer.append(f.getName()).append("=").append(f.get(this)).append("&");
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		        // Drops the trailing "&" appended after the last field.
		        return stringBuffer.toString().substring(0, stringBuffer.toString().length()- 1);
		}
		
	}
