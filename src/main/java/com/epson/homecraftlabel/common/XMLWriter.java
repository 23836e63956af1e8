/*
 * Serializes collections into the Apple property-list XML format that XMLReader reads: a writer
 * first emits the XML declaration, doctype and plist start tag, then the tree, then the closing
 * plist tag. checkObject dispatches each value, sending ArrayList to writeArrayListValue, HashMap
 * to writeHashMapValue and anything else to writeObjectValue, while the two container writers call
 * back into checkObject with one more tab of indentation per level. Every emitted line ends in a
 * carriage return. I/O failures are caught and reported as a false result instead of being thrown.
 */
package com.epson.homecraftlabel.common;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class XMLWriter {

	// XMLファイル 必要要素
	private final static String HEADER_KEY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r";
	private final static String HEADER_TYPE_KEY = "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r";
	private final static String HEADER_VERSION_KEY = "<plist version=\"1.0\">\r";
	private final static String DICTIONARY_KEY = "<dict>\r";
	private final static String DICTIONARY_EMPTY_KEY = "<dict/>\r";
	private final static String ARRAY_KEY = "<array>\r";
	private final static String ARRAY_EMPTY_KEY = "<array/>\r";
	private final static String KEY_KEY = "<key>";
	private final static String STRING_KEY = "<string>";
	private final static String DATE_KEY = "<date>";
	private final static String DATA_KEY = "<data>";
	private final static String REAL_KEY = "<real>";
	private final static String INTEGER_KEY = "<integer>";
	private final static String TRUE_KEY = "<true/>\r";
	private final static String FALSE_KEY = "<false/>\r";

	private final static String KEY_END_KEY = "</key>\r";
	private final static String STRING_END_KEY = "</string>\r";
	private final static String DATE_END_KEY = "</date>\r";
	private final static String DATA_END_KEY = "</data>\r";
	private final static String REAL_END_KEY = "</real>\r";
	private final static String INTEGER_END_KEY = "</integer>\r";
	private final static String DICTIONARY_END_KEY = "</dict>\r";
	private final static String ARRAY_END_KEY = "</array>\r";
	private final static String PLIST_END_KEY = "</plist>\r";

	private final static String TAB_KEY = "\t";

	/**
	 * Writes a map to a file in the app's private files directory; the old file is deleted first
	 * because MODE_APPEND would otherwise add a second document after the old one. Returns false
	 * if the file cannot be opened.
	 */
	public static Boolean writePlistFile(Context context, String fileName, HashMap<String, Object> outputObject) {
		Boolean ret = false;

		try {
			context.deleteFile(fileName);
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_APPEND);
			ret = writeData(fos, outputObject);
		} catch (IOException e) {

		}

		return ret;
	}

	/**
	 * XMLファイル書き込み
	 * ハッシュマップの内容をXMLファイルに書き込む
	 *
	 * @param ：path ローカルパス
	 * @param ：outputObject ハッシュマップデータ
	 */
	public static Boolean writePlistFileWithPath(String path, HashMap<String, Object> outputObject) {
		Boolean ret = false;

		// Any existing file is removed and the parent directories are created, so the append-mode
		// stream below starts from an empty file.
		File output = new File(path);
		if (output.exists()) {
			output.delete();
		}
		File outputdir = output.getParentFile();
		if (outputdir != null) {
			outputdir.mkdirs();
		}

		try {

			FileOutputStream fos = new FileOutputStream(output, true);
			ret = writeData(fos, outputObject);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("FileNotFoundException", e.getMessage());
		}

		return ret;
	}
	
	/**
	 * データ書き込み
	 * ハッシュマップの内容をファイルに書き込む
	 */
	private static Boolean writeData(FileOutputStream fos, HashMap<String, Object> outputObject) {
		Boolean ret = false;

		// OutputStreamWriter uses the platform default charset here, which on Android is UTF-8 and
		// so matches the encoding named in the header.
		BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(fos));
		try {
			writer.write(HEADER_KEY);
			writer.write(HEADER_TYPE_KEY);
			writer.write(HEADER_VERSION_KEY);
			writer.flush();


			ret = writeHashMapValue(outputObject, writer, 0);

			// The closing plist tag is written only when the map was written without error, so a
			// failed write leaves the document without its end tag; closing the writer in finally
			// also closes fos.
			if (ret) {
				writer.write(PLIST_END_KEY);
				writer.flush();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * XMLファイル書き込み
	 * ArrayListの内容をXMLファイルに書き込む（CATEGORY専用）
	 *
	 * @param ：path ローカルパス
	 * @param ：outputObject ArrayListデータ
	 */
	public static Boolean writeCategoryPlistFileWithPath(String path, ArrayList<Object> outputObject) {
		Boolean ret = false;

		// The parent directory is only touched after an existing file was deleted, and only one
		// level is created; for a new file the directory must already exist, or opening the stream
		// fails and false is returned.
		File output = new File(path);
		if (output.exists()) {
			if(output.delete()) {
				File outputdir = output.getParentFile();
				outputdir.mkdir();
			}
		}

		try {

			FileOutputStream fos = new FileOutputStream(output, true);
			ret = writeArrayListData(fos, outputObject);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("FileNotFoundException", e.getMessage());
		}

		return ret;
	}

	/**
	 * データ書き込み
	 * ArrayListの内容をファイルに書き込む（CATEGORY専用）
	 */
	private static Boolean writeArrayListData(FileOutputStream fos, ArrayList<Object> outputObject) {
		Boolean ret = false;

		BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(fos));
		try {
			writer.write(HEADER_KEY);
			writer.write(HEADER_TYPE_KEY);
			writer.write(HEADER_VERSION_KEY);
			writer.flush();

			ret = writeArrayListValue(outputObject, writer, 0);
			// Here the closing tag is written whatever the array result was.
			writer.write(PLIST_END_KEY);
			writer.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * XMLファイル書き込み
	 * Arrayの内容に従いXMLファイルに書き込む
	 *
	 * @param : array ArrayListデータ
	 *          writer 書き込みクラス
	 *          tabNumber タブ数
	 */
	private static Boolean writeArrayListValue(ArrayList<Object> array, BufferedWriter writer, int tabNumber) {
		// A null array writes nothing and returns false; an empty one writes a self-closing array
		// tag and returns true.
		Boolean bool = false;

		if (array != null) {
			if (array.size() > 0) {
				try {

					StringBuilder key = createTabString(tabNumber);
					key.append(ARRAY_KEY);
					writer.write(new String(key));

					tabNumber++;
					for (int i = 0; i < array.size(); i++) {
						Object object = array.get(i);
						// bool is overwritten by each element, so it ends as the result of the
						// last one.
						bool = checkObject(null, object, writer, tabNumber);
					}

					// Children sit one tab deeper, and tabNumber - 1 lines the closing tag up with
					// the opening one: at depth 0 the children get one tab and </array> none.
					key = createTabString(tabNumber - 1);
					key.append(ARRAY_END_KEY);
					writer.write(new String(key));

				} catch (IOException e) {
					e.printStackTrace();
					bool = false;
				}
			} else {
				try {

					StringBuilder key = createTabString(tabNumber);
					key.append(ARRAY_EMPTY_KEY);
					writer.write(new String(key));
					bool = true;

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bool;
	}

	/**
	 * XMLファイル書き込み
	 * ハッシュマップの内容に従いXMLファイルに書き込む
	 *
	 * @param : hashMap ハッシュマップデータ
	 *          writer 書き込みクラス
	 *          tabNumber タブ数
	 */
	public static Boolean writeHashMapValue(
													HashMap<String, Object> hashMap, BufferedWriter writer,
													int tabNumber) {
		Boolean bool = true;

		try {
			if(!hashMap.isEmpty()){
				Object object;

				StringBuilder key = createTabString(tabNumber);
				key.append(DICTIONARY_KEY);
				writer.write(new String(key));

				tabNumber++;
				// Keys are written in HashMap iteration order, not the order they were put.
				for (String aKey : hashMap.keySet())
				{
					object = hashMap.get(aKey);
					key = createTabString(tabNumber);
					key.append(KEY_KEY);
					// Only the exact key "Name" is lowered, so it reads back as "name"; other keys
					// are written unchanged.
					if (aKey.equals("Name")) {
						key.append(aKey.toLowerCase());	// Nameキーを小文字に変換
					} else {
						key.append(aKey);
					}
					key.append(KEY_END_KEY);
					writer.write(new String(key));

					bool = checkObject(aKey, object, writer, tabNumber);
					// A failed value stops the loop, but the closing dict tag is still written and
					// false goes back to the caller.
					if (!bool) {
						break;
					}
				}

				key = createTabString(tabNumber - 1);
				key.append(DICTIONARY_END_KEY);
				writer.write(new String(key));
			}else{
				// An empty map becomes a self-closing dict tag and still returns true.
				StringBuilder key = createTabString(tabNumber);
				key.append(DICTIONARY_EMPTY_KEY);
				writer.write(new String(key));
			}
		} catch (IOException e) {
			e.printStackTrace();
			bool = false;
		}
		return bool;
	}

	/**
	 * XMLファイル書き込み
	 * ハッシュマップの内容が文字列や数値の場合に内容をXMLファイルに書き込む
	 *
	 * @param : object ハッシュデータ
	 *          writer 書き込みクラス
	 *          tabNumber タブ数
	 */
	private static Boolean writeObjectValue(Object object, BufferedWriter writer, int tabNumber) {
		// Writes one leaf on its own line. Long, Integer and Short become integer elements, Double
		// and Float become real, e.g. 2.5f gives <real>2.5</real>, and Date uses the same GMT
		// pattern XMLReader parses. Any other type, null included, emits only the indentation and
		// still returns true.
		Boolean ret = true;
		StringBuilder key = createTabString(tabNumber);

		try {
			if (object instanceof String) {
				key.append(STRING_KEY);
				key.append(sanitizing((String)object));
				key.append(STRING_END_KEY);
			} else if (object instanceof Long || object instanceof Integer || object instanceof Short) {
				key.append(INTEGER_KEY);
				key.append(String.valueOf(object));
				key.append(INTEGER_END_KEY);
			} else if (object instanceof Double || object instanceof Float) {
				key.append(REAL_KEY);
				key.append(String.valueOf(object));
				key.append(REAL_END_KEY);
			} else if (object instanceof Date) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				String date = dateFormat.format((Date) object);

				key.append(DATE_KEY);
				key.append(date);
				key.append(DATE_END_KEY);
			} else if (object instanceof byte[]) {
				// Base64.DEFAULT wraps the encoded text into lines, which XMLReader's decoder
				// accepts.
				String base64 = Base64.encodeToString(((byte[]) object),
						Base64.DEFAULT);

				key.append(DATA_KEY);
				key.append(base64);
				key.append(DATA_END_KEY);
			} else if (object instanceof Boolean) {
				boolean isTrue = ((Boolean) object).booleanValue();
				if (isTrue) {
					key.append(TRUE_KEY);
				} else {
					key.append(FALSE_KEY);
				}
			}

			// Flushing after each leaf pushes its text to the file as soon as it is built.
			writer.write(new String(key));
			writer.flush();
		} catch (IOException e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * 指定したノードがどのノードかチェック
	 *
	 * @param : aKey キー
	 *          object ハッシュデータ
	 *          writer 書き込みクラス
	 *          tabNumber タブ数
	 */
	private static Boolean checkObject(String aKey, Object object,
									   BufferedWriter writer, int tabNumber) {
		// The instanceof tests match only ArrayList and HashMap and their subclasses; another List
		// or Map implementation falls through to writeObjectValue and produces only indentation.
		Boolean bool = false;

		if (object instanceof ArrayList<?>) {
			bool = writeArrayListValue((ArrayList<Object>) object, writer,
					tabNumber);
		} else if (object instanceof HashMap<?, ?>) {
			bool = writeHashMapValue((HashMap<String, Object>) object,
					writer, tabNumber);
		} else {
			bool = writeObjectValue(object, writer, tabNumber);
		}
		return bool;
	}

	/**
	 * Returns a builder holding count tabs; zero or less gives an empty builder, to which callers
	 * then append the tag.
	 */
	private static StringBuilder createTabString(int count){
		StringBuilder tabSb = new StringBuilder();
		for(int cnt = 0; cnt < count; cnt++){
			tabSb.append(TAB_KEY);
		}

		return tabSb;
	}

//	XMLに格納する文字列のエスケープ
	private static String sanitizing(String aString) {
		// null and the empty string are returned as they are.
		if (aString == null || "".equals(aString))
			return aString;
		// & must be replaced first, or the & of each entity added later would be escaped again.
		// For example, "a<b&c" becomes "a&lt;b&amp;c".
		return aString.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
				.replaceAll("'", "&#39;");
	}
}
