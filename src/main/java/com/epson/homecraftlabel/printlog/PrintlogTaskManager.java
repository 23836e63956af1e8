/*
 * Keeps print logs in a SQLite queue and sends them to the server one at a time. addContainer
 * trims the queue, then inserts a container's query string as READY; send picks one READY row,
 * marks it WORKING and hands it to WLW011Printdata. A successful send deletes the row and calls
 * send again, so the queue drains row by row until it is empty; an error or timeout puts the row
 * back to READY and stops the chain. The database and helper are opened lazily and released by
 * close when the chain ends.
 */
package com.epson.homecraftlabel.printlog;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.epson.homecraftlabel.net.INetResult;
import com.epson.homecraftlabel.net.WLW011Printdata;

public class PrintlogTaskManager {
    private SQLiteDatabase db;
    private PrintlogSQLiteOpenHelper sqlHelper;
    private Context context;

    /*
     * @Object sqlHelper
     * @return Sqliteの生成
     */
    private  PrintlogSQLiteOpenHelper getSqlHelper(){
        // Created on first use and dropped again by close, so a later call reopens it.
        if(sqlHelper == null){
            sqlHelper = new PrintlogSQLiteOpenHelper(context);
        }
        return sqlHelper;
    }


    /*
     * @Object db
     * @return DBの取得
     */
    private  SQLiteDatabase getDB(){
        if(db == null){
            db = getSqlHelper().getWritableDatabase();
        }
        return db;
    }
    /*
     * 状態を保持する変数
     * タスクが動いていればtrueを返す
     */
    public static boolean isBusy = false;

    /** Set once the rows that an earlier process left WORKING have been made READY again. */
    private static boolean sWorkingRowsReset = false;

    /**
     * Releases the database and helper and clears isBusy; the next getDB call reopens them.
     */
    private void close(){
        if(db != null){
            db.close();
            db=null;
        }
        if(sqlHelper != null){
            sqlHelper.close();
            sqlHelper = null;
        }
        isBusy=false;
    }
    /*
     * @return long 件数
     * @summary レコードの数を取得する
     */
    public long selectCount(){
        // count(*) always yields exactly one row, so moving to the last row lands on it.
        Cursor cursor = getDB().rawQuery("select count(*) from "+PrintlogConst.DB_TABLE_PENDING+";", null);
        if (cursor == null) {
            /*
             * カーソルが取得できなかった場合は0を返す
             */
            return 0;
        } else {
            /*
             * カーソルの移動
             */
            cursor.moveToLast();

            long count = cursor.getLong(0);

            cursor.close();

            return count;
        }
    }
    /*
     * @return String 未処理のクエリ、なければnull
     * @summary 未処理(STATUS_READY)のクエリを1件取得する
     */
    public String selectQueryString(){
        Cursor cursor = getDB().rawQuery("select * from " + PrintlogConst.DB_TABLE_PENDING + " where "
                + PrintlogConst.DB_COLUMN_STATUS + "=" + PrintlogConst.STATUS_READY
                + " limit 1;", null);
        // No READY row gives null, which send treats as an empty queue.
        if (cursor == null || cursor.getCount() <= 0) {
            /*
             * カーソルが取得できなかった場合はnullを返す
             */
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } else {
            /*
             * カーソルの移動
             */
            cursor.moveToFirst();
            String queryString = cursor.getString(cursor.getColumnIndex(PrintlogConst.DB_COLUMN_QUERYSTRING));
            cursor.close();



            return queryString;
        }
    }

    /*
     * @param queryString DBにinsertするクエリ
     * @return void
     * @summary InsertクエリをDBに追加
     */
    private  void add(String queryString){
        // sqlEscapeString quotes and escapes the query string, and every new row starts as READY.
        StringBuffer ft;
        ft = new StringBuffer("insert into "+PrintlogConst.DB_TABLE_PENDING+" (")
                .append("'"+PrintlogConst.DB_COLUMN_STATUS +"','" +PrintlogConst.DB_COLUMN_QUERYSTRING+"') values (")
                .append(PrintlogConst.STATUS_READY+"," )
                .append(DatabaseUtils.sqlEscapeString(queryString)).append(");");
        getDB().execSQL(ft.toString());
    }

    /*
     * @param queryString DBのstatusをupdateしたいクエリ
     * @param status DBのstatusをupdateする値 STATUS_WORKING or STATUS_READY
     * @return void
     *
     * @summary Statusのupdate
     */

    public void update(String queryString,int status){
        // Rows are matched by query string text, so every row with the same text gets the new
        // status.
        StringBuffer ft = new StringBuffer("update "+PrintlogConst.DB_TABLE_PENDING+ "  set " +
                PrintlogConst.DB_COLUMN_STATUS+ "=");
        ft.append(status);
        ft.append(" where "+PrintlogConst.DB_COLUMN_QUERYSTRING+ "=");
        ft.append(DatabaseUtils.sqlEscapeString(queryString)).append(";");
        //SQLite update文を実行
        getDB().execSQL(ft.toString());
    }

    private  void logLimit(int overCount){
        /*
         *未送信ログの件数が上限に達していたら古いログから削除
         */
        StringBuffer ft;

        // Keeps only the overCount rows with the highest _id and deletes the rest; e.g. ids 1 to
        // 105 with overCount 100 deletes ids 1 to 5.
        ft = new StringBuffer("delete from "+PrintlogConst.DB_TABLE_PENDING
                + " where "+ "_id not in (select _id from "
                + PrintlogConst.DB_TABLE_PENDING )
                .append(" order by _id desc limit " + overCount).append(");");
        getDB().execSQL(ft.toString());
    }

    /**
     * Like update, this removes every row whose query string equals the given text.
     */
    public void delete(String queryString){
        StringBuffer ft;
        ft = new StringBuffer("delete from " + PrintlogConst.DB_TABLE_PENDING	+ " where "
                + PrintlogConst.DB_COLUMN_QUERYSTRING + "=");
        ft.append(DatabaseUtils.sqlEscapeString(queryString)).append(";");
        //SQLite delete文を実行
        getDB().execSQL(ft.toString());
    }

    public void deleteAll(){
        StringBuffer ft;
        ft = new StringBuffer("delete from " + PrintlogConst.DB_TABLE_PENDING + ";");
        //SQLite delete文を実行
        getDB().execSQL(ft.toString());
    }

    public PrintlogTaskManager(Context _context){
        this.context = _context;
    }


    /**
     * コンテナオブジェクトの追加を行う。
     * @param container
     *
     * @return true
     */
    public boolean addContainer(PrintlogContainer container) {
        // Trimming runs before the insert, so after this call the table can hold PRINT_LOG_MAX
        // plus one rows.
        logLimit(PrintlogConst.PRINT_LOG_MAX);
        add(container.getKeyValue());
        return true;
    }

    /**
     * A non-null string means that row was sent and is removed before the next send; null ends the
     * chain.
     */
    public void onFinish(String queryString) {

        //送信が終わったログを削除
        if (queryString != null) {
            delete(queryString);
            send();
        } else {
            close();
        }
    }


    /**
     * サーバに送信する。
     */
    public void send() {
        /**
         * 接続開始、接続終了、エラーハンドルのリスナー
         */
        //queryStringを取得

        // Rows left WORKING by a send that an earlier process never finished are made READY again,
        // once per process, so that a send still in flight in this one is not repeated.
        synchronized (PrintlogTaskManager.class) {
            // The static flag is checked under the class lock, so only the first send in the
            // process runs the reset, even with several manager instances.
            if (!sWorkingRowsReset) {
                getDB().execSQL("update " + PrintlogConst.DB_TABLE_PENDING + " set "
                        + PrintlogConst.DB_COLUMN_STATUS + "=? where " + PrintlogConst.DB_COLUMN_STATUS + "=?;",
                        new Object[]{PrintlogConst.STATUS_READY, PrintlogConst.STATUS_WORKING});
                sWorkingRowsReset = true;
            }
        }
        final String queryString = selectQueryString();
        if (queryString != null) {
            /**
             * Statusのupdate
             */
            update(queryString, PrintlogConst.STATUS_WORKING);

            // The row was marked WORKING just before this, which keeps selectQueryString from
            // picking it again while its request is in flight.
            new WLW011Printdata(queryString, new INetResult() {
                @Override
                public void onSuccess(int httpStatusCode, String responseString) {
                    // Success removes the row and continues with the next READY one.
                    onFinish(queryString);
                }

                @Override
                public void onError() {
                    /*
                     * Statusのupdate
                     */
                    update(queryString, PrintlogConst.STATUS_READY);
                    // After the row is put back to READY, null ends the chain, so the row waits
                    // for the next send call.
                    onFinish(null);
                }

                @Override
                public void onTimeout() {
                    /*
                     * Statusのupdate
                     */
                    update(queryString, PrintlogConst.STATUS_READY);
                    onFinish(null);
                }
            });
        } else {
            // An empty queue closes the database and ends the chain.
            close();
        }
    }
}
