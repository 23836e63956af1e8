/*
 * Groups FileBitmapInfo entries under a search key; the key starts empty, while the list stays
 * null until a caller assigns it.
 */
package com.epson.homecraftlabel.common;

import java.util.ArrayList;

public class FileBitmapInfoList {

	/**
     * 検索キー.
     */
	public String key;
	
	/**
     * ファイル・ビットマップの情報.
     */
	public ArrayList<FileBitmapInfo> fileBitmapInformation;
	
	/**
     * クラス初期化.
     */
	public FileBitmapInfoList(){
		key = "";
	}
}
