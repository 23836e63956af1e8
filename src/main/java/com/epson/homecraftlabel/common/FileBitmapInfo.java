/*
 * Pairs a file's full path with its bitmap file's full path; both start as empty strings, not
 * null.
 */
package com.epson.homecraftlabel.common;

public class FileBitmapInfo {

	/**
     * ファイルのフルパス.
     */
	public String filePath;
	
	/**
     * ビットマップファイルのフルパス.
     */
	public String bitmapFilePath;
	
	/**
     * クラス初期化.
     */
	public FileBitmapInfo(){
		filePath = "";
		bitmapFilePath = "";
	}
}
