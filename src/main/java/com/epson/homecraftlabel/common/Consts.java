/*
 * App-wide constants: status polling intervals in milliseconds, a private status code, store and
 * privacy policy web addresses, the scheduling of the discontinuation notice, preference keys and
 * an emoji cache folder name.
 */
package com.epson.homecraftlabel.common;

/**
*  定数定義
*/
public class Consts {

	public static final int TapeLengthMaxMM = 500;
	/**
	 * Both polling intervals are computed in int and then widened to long: 1000 * 30 is 30000 ms,
	 * and 1000 * 5 is 5000 ms when another device is using it.
	 */
	public static final long StatusUpdateInterval = 1000 * 30; //30秒
	public static final int StatusError_OtherUsing_Private = -1000; //他の端末で使用中

	public static final long StatusUpdateInterval_OtherUsing = 1000 * 5; //5秒

	public static final String EPSON_ILABEL_APP_ID = "com.epson.ilabel";
	/**
	 * The store address is the app id appended to a fixed prefix, so changing EPSON_ILABEL_APP_ID
	 * changes the link as well.
	 */
	public static final String EPSON_ILABEL_APP_URL = "https://play.google.com/store/apps/details?id=" + EPSON_ILABEL_APP_ID;

	// プライバシーポリシーURL（言語別）
	public static final String PRIVACY_POLICY_ENGLISH_URL = "https://www.epsonconnect.com/privacy/en/index.htm";
	public static final String PRIVACY_POLICY_KOREAN_URL = "https://www.epsonconnect.com/privacy/ko/index.htm";
	public static final String PRIVACY_POLICY_TRADITIONAL_CHINESE_URL = "https://www.epsonconnect.com/privacy/zh-TW/index.htm";

	// 生産終了表示日の表示間隔
	public static final long IntervalToDiscontinuationNoticeTime = 1000 * 60 * 60 * 24 * 14; //14日

	// 生産終了表示日
	public static final String DiscontinuationNoticeStartDate = "2025/03/28";
	/**
	 * The notice interval above, 1000*60*60*24*14 = 1,209,600,000 ms, is below the int maximum of
	 * 2,147,483,647, so it does not overflow while computed in int before widening to long.
	 */
	public static final String PrefKey_ShowDiscontinuationNoticeDate = "ShowDiscontinuationNoticeDateTime";
	public static final String PrefKey_DeviceIdentifier = "DeviceIdentifier";

	public static final String PrefKey_AllowsSendLog = "AllowsSendLog";
	public static final String PrefKey_SavingFlag = "SavingFlag";


	public static final String EmojiCacheDirName = "Emoji";
}
