/*
 * Holds the names and limits shared by the pending print-log store: the SQLite file, table and
 * columns used by PrintlogSQLiteOpenHelper and PrintlogTaskManager, the row status values, and the
 * keys for reading print-log values.
 */
package com.epson.homecraftlabel.printlog;

public class PrintlogConst {
	//未送信ログの件数制限
	public static final int PRINT_LOG_MAX = 100;
	//Sqliteのバージョン
	public static final int DB_VERSION = 1;
	// Sqlite dbname
	public static final String DB_NAME = "datacom.db";
	//Sqlite table
	public static final String DB_TABLE_PENDING = "tbl_pending";
	//Sqlite column
	public static final String DB_COLUMN_STATUS = "status";
	/**
	 * This column holds the name=value&... string produced by PrintlogContainer.getKeyValue.
	 */
	public static final String DB_COLUMN_QUERYSTRING = "querystring";
	//未送信ログの待機の状態(処理前)
	public static final int STATUS_READY = 0;
	//未送信ログの待機の状態(処理中)
	public static final int STATUS_WORKING = 1;

	public static final String KEY_CATEGORY_NAME = "categoryName";
	public static final String KEY_TEPLATE_TYPE = "templateType";
	public static final String KEY_TEMPLATE_FILE_NAME = "templateFileName";

	//データの種類(カタログ)
	public static final String DATA_KIND_CATALOG = "Catalog";
	//データの種類(カスタマイズ)
	public static final String DATA_KIND_LAYOUT = "Layout";
	//更新フラグの拡張子
	public static final String EXTENTION_UPDATE_FLAG = "UF1";
	//更新が行われたか
	public static final String KEY_IS_UPDATE = "isUpdate";
	//未送信ログ保存内部ストレージにあるファイルの名前
	public static final String LOG_FILE_NAME="pending.log";
	/**
	 * These keys are passed to BaseApplication.getPrintLog when a PrintlogContainer fills its
	 * category and content.
	 */
	public static final String LOG_KEY_CATEGORY="category";
	public static final String LOG_KEY_CONTENT="content";
}
