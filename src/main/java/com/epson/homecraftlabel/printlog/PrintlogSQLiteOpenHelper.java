/*
 * Opens the datacom.db database for the pending print-log queue and, on first creation, builds its
 * single table: an autoincrement _id, an integer status and a non-null query string. onUpgrade
 * does nothing, so the schema stays as it was created at version 1.
 */
package com.epson.homecraftlabel.printlog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrintlogSQLiteOpenHelper extends SQLiteOpenHelper{
	
	public PrintlogSQLiteOpenHelper(Context context) {  
        super(context, PrintlogConst.DB_NAME, null, PrintlogConst.DB_VERSION);  
    }  
	
	@Override
	public void onCreate(SQLiteDatabase db) {
        //table作成
        String table_create = 
        		"create table "
        				+PrintlogConst.DB_TABLE_PENDING
        				+" (_id integer primary key autoincrement not null,"
        				+PrintlogConst.DB_COLUMN_STATUS+" integer not null,"
        				+PrintlogConst.DB_COLUMN_QUERYSTRING+" text not null"
        				+")";
        db.execSQL(table_create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
}
