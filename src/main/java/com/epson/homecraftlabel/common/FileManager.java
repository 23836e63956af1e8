/*
 * Saves and reads label data as plist files ending in .ha1 inside one parent directory, where the
 * _Print suffix marks History files and all other .ha1 files count as Documents. Every listing,
 * count and index operation goes through loadFiles, which rescans the directory and sorts names
 * newest first, so an index is only valid until the next save or delete. Reading parses a file
 * through PlistParser and RendererParser into a FileInfo; saving builds a map from the active
 * renderer, writes it with XMLWriter and then trims the type to the 100 newest files. The parser
 * gets its font list and cache directory from a constructor.
 */
package com.epson.homecraftlabel.common;

import android.content.Context;
import android.text.TextUtils;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.draw.renderer.RendererParser;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.font.FontInfo;
import com.epson.homecraftlabel.font.FontManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ファイルを管理
 */
public class FileManager {

    /**
     * ファイルの種類
     */
    public enum FileType {
        /**
         * 文書
         */
        Document,

        /**
         * 履歴
         */
        History,
    }

    /**
     * ファイルの情報
     */
    public static class FileInfo {
        /**
         * 作成日時
         */
        public Date date;

        /**
         * ファイルパス
         */
        public String filePath;

        /**
         * ファイル種類
         */
        private FileType fileType;

        /**
         * テンプレート名
         */
        public String templateName;

        /**
         * カテゴリ名
         */
        public String catalogCategory;

        /**
         * カテゴリ毎のファイル名称
         */
        public String catalogFileName;

        /**
         * 描画データのリスト
         */
        public List<TapeRenderer> rendererList;

        /**
         * テープ幅
         */
        public float tapeWidthMM;

        /**
         * テープ長
         */
        public float lengthMM;

        /**
         * ビットマップファイル
         */
        public String bitmapFilePath;

        /**
         * 元ファイルのパス
         */
        public String originFilePath;

        /**
         * レイアウト種類
         */
        public int layoutKind;

        /**
         * テープの色.
         */
        public String tapeColor;

        /**
         * テープマージン文字列
         */
        public String horizontalMargin;

        /**
         * 対応テープ幅の配列
         */
        public int[] supportedTapeWidths;
    }

    /**
     * RendererParser
     */
    private RendererParser mRendererParser = new RendererParser();

    /**
     * 親ディレクトリ
     */
    private File mParentDir;

    /**
     * 履歴・ファイルの最大数
     */
    private static final int MAX_FILE = 100;

    /**
     * Constructor
     * @param parentDir 親ディレクトリ
     * @param context Context
     */
    public FileManager(File parentDir, Context context) {
        // FontManager is needed here only to hand its cached font list to the parser.
        FontManager fontManager = new FontManager(context);

        // A null parentDir is accepted here, but every later method reads mParentDir, so it must
        // end up as an existing, listable directory.
        mParentDir = parentDir;

        // 親ディレクトリが存在しない場合は作成
        if (mParentDir != null && (!mParentDir.exists() || !mParentDir.isDirectory())) {
            mParentDir.mkdirs();
        }

        // フォントリスト
        mRendererParser.setFontList(fontManager.getFontListFromCache());
        // キャッシュディレクトリ
        mRendererParser.setCacheDirectory(context.getCacheDir());
    }

    /**
     * RendererParser設定用コンストラクタ
     * @param parentDir 親ディレクトリ
     * @param fontInfos フォントリスト
     * @param cacheDir キャッシュ
     */
    public FileManager(File parentDir, List<FontInfo> fontInfos, File cacheDir){
        // Same setup as the Context constructor, for callers that already hold the font list and
        // cache directory.
        mParentDir = parentDir;

        // 親ディレクトリが存在しない場合は作成
        if (mParentDir != null && (!mParentDir.exists() || !mParentDir.isDirectory())) {
            mParentDir.mkdirs();
        }

        mRendererParser.setFontList(fontInfos);
        mRendererParser.setCacheDirectory(cacheDir);
    }

    /**
     * ファイル数を取得
     * @param fileType ファイルの種類
     * @return
     * ファイル数
     */
    public int getFileCount(FileType fileType) {
        // Counts matching names only, without parsing, so unreadable files still count.
        int fileCount = loadFiles(fileType).size();
        return fileCount;
    }

    /**
     * ファイル一覧を取得する
     * @param fileType ファイルの種類
     * @return
     * ファイル一覧
     */
    public List<FileInfo> getAllFiles(FileType fileType) {
        // Parses every file; files that fail to parse are dropped, so positions here can differ
        // from the indexes used by getFile(FileType, int) and removeFile(FileType, int). fileType
        // stays unset on these entries.
        List<File> list = loadFiles(fileType);
        List<FileInfo> fileInfos = new ArrayList<>();
        for (File file : list) {
            FileInfo fileInfo = getFile(file);
            if (fileInfo != null) {
                fileInfos.add(fileInfo);
            }
        }
        return fileInfos;
    }

    /**
     * ファイル数がオーバーしている分を削除
     * @param fileType ファイルの種類
     * @return 残ファイル数
     */
    public int removeOldFile(FileType fileType) {
        // Example: with 103 History files, indexes 102, 101 and 100 (the three oldest names) are
        // deleted and 100 is returned.
        List<File> list = loadFiles(fileType);
        int fileCount = list.size();
        if (fileCount <= MAX_FILE) {
            return fileCount;
        }
        // 古い順に並んだ末尾から削除
        for (int i = fileCount - 1; i >= MAX_FILE; i--) {
            File removeFile = list.get(i);
            if (removeFile.exists()) {
                removeFile.delete();
            }
            // The count drops even when a delete fails, so the return value is the intended count,
            // not a fresh listing.
            fileCount--;
        }
        return fileCount;
    }

    /**
     * ファイルを取得する
     * @param fileType ファイルの種類
     * @param index 対象ファイルのインデックス（0から)
     * @return FileInfo
     */
    public FileInfo getFile(FileType fileType, int index) {
        // index must be non-negative; a value at or past the end returns null. fileType is filled
        // in here because the File overload cannot know it.
        FileInfo fileInfo;
        List<File> list = loadFiles(fileType);
        if (list.size() <= index) {
            return null;
        }
        fileInfo = getFile(list.get(index));
        if(fileInfo != null) {
            fileInfo.fileType = fileType;
        }
        return fileInfo;
    }

    /**
     * ファイルから情報を取得する
     * @param file 対象ファイル
     * @return FileInfo
     */
    public FileInfo getFile(File file) {

        // A missing file raises FileNotFoundException, an IOException, so it ends as a null return
        // rather than a thrown error.
        FileInfo fileInfo = null;
        try {
            // plist解析
            FileInputStream fis = new FileInputStream(file);
            // getFile(fis, true) may close the stream itself, and the finally closes it on every
            // path; a second close of a FileInputStream has no effect.
            try {
                // plistファイルをinputstreamで取得し、パースする
                fileInfo = getFile(fis, true);
                // 取得できた場合のみパス設定
                if(fileInfo != null) {
                    fileInfo.filePath = file.getAbsolutePath();
                }
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileInfo;
    }


    /**
     * InputStreamから情報を取得する
     * closeStream = true の時は読み込み後にストリームを閉じる.
     */
    public FileInfo getFile(InputStream is, boolean closeStream) {

        // Bitmap-style layouts (DOT_BY_DOT and INITIAL_MARK) keep no renderers and read tape width
        // from the map; every other kind is parsed into renderers and takes its width from the
        // first renderer's area breadth. null comes back when the root is not a map, the template
        // name is missing or no renderer could be parsed. The stream is closed here only on the
        // success path, so a caller that passed true still owns it after a null result.
        FileInfo fileInfo = null;
        try {
            // plistファイルをinputstreamで取得し、パースする
            Object object;
            object = PlistParser.parse(is, true);
            // Mapにキャスト
            if (!(object instanceof Map)) {
                // NG
                return null;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) object;

            int layoutKind = mRendererParser.getLayoutKind(map);
            if (layoutKind == FileReadInfo.LAYOUTKIND_DOT_BY_DOT || layoutKind == FileReadInfo.LAYOUTKIND_INITIAL_MARK) {
                // 1/n ファイル
                String name = mRendererParser.getTemplateName(map);
                if (name == null) {
                    // NG
                    return null;
                }
                fileInfo = new FileInfo();
                fileInfo.layoutKind = layoutKind;
                fileInfo.templateName = RendererParser.getTemplageName(map);
                fileInfo.bitmapFilePath = RendererParser.getBitmapFilePath(map);
                fileInfo.rendererList = null;
                fileInfo.date = RendererParser.getDate(map);
                fileInfo.tapeWidthMM = RendererParser.getTapeWidthMM(map);
                fileInfo.lengthMM = RendererParser.getLengthMM(map);
                fileInfo.catalogCategory = RendererParser.getCatalogCategory(map);
                fileInfo.catalogFileName = RendererParser.getCatalogFileName(map);
                fileInfo.tapeColor = RendererParser.getTapeColor(map);
                fileInfo.horizontalMargin = RendererParser.getTapeMargin(map);
                fileInfo.supportedTapeWidths = RendererParser.getSupportedTapeWidthMM(map);
            }
            else {
                // template
                List<TapeRenderer> list = mRendererParser.parseMap(map);
                if (list == null || list.size() == 0) {
                    // ファイル破損等の要因で読めない場合
                    // NG
                    return null;
                }
                fileInfo = new FileInfo();
                fileInfo.layoutKind = layoutKind;
                fileInfo.rendererList = list;
                fileInfo.templateName = RendererParser.getTemplageName(map);
                fileInfo.date = RendererParser.getDate(map);
                // Reading index 0 is fine here: an empty list already returned null above.
                fileInfo.tapeWidthMM = list.get(0).getAreaBreadthMM();
                fileInfo.lengthMM = RendererParser.getLengthMM(map);
                fileInfo.catalogCategory = RendererParser.getCatalogCategory(map);
                fileInfo.catalogFileName = RendererParser.getCatalogFileName(map);
                fileInfo.tapeColor = RendererParser.getTapeColor(map);
                fileInfo.horizontalMargin = RendererParser.getTapeMargin(map);
                fileInfo.supportedTapeWidths = RendererParser.getSupportedTapeWidthMM(map);
            }

            if (closeStream){
                is.close();
            }
            
            // Only asks the runtime for a collection after parsing; the runtime may ignore it.
            System.gc();
        } catch (IOException e) {
            // If only the close fails, the already-built fileInfo is still returned.
            e.printStackTrace();
        }
        return fileInfo;
    }

    /**
     * 機能：ファイルに書き込み
     * 引数：
     * 　・FileType fileType ドキュメント/履歴.FileType enum
     * 　・TapeInfo tapeInfo
     * 戻り値：FileInfo
     */
    public FileInfo saveToFile(FileType fileType, TapeInfo tapeInfo) {

        // tapeInfo must be non-null. Only the active renderer is written to disk, but the returned
        // FileInfo copies the whole renderer list and takes tape width from its first element;
        // tape length and the origin and bitmap paths come from application state rather than from
        // tapeInfo.
        List<TapeRenderer> list = tapeInfo.getRendererList();
        FileInfo fileInfo = null;

        // A null type or an empty renderer list writes nothing.
        if (fileType == null || list == null || list.size() == 0) {
            return null;
        }

        List<TapeRenderer> rendererList = new ArrayList<>();
        rendererList.add(tapeInfo.getActiveRenderer());

        // アクティブなRendererのみでTapeInfoを作成する
        TapeInfo pTapeInfo = new TapeInfo(tapeInfo.getActiveRenderer(), tapeInfo.getCatalogCategory(), tapeInfo.getCatalogFileName());
        Map<String, Object> rootMap = mRendererParser.createMap(pTapeInfo);
        // The writer is given a HashMap copy of the parser's map.
        HashMap<String, Object> rootMapMutable = new HashMap<>(rootMap);

        // This single timestamp names the file and is stored in the result, so
        // removeFile(FileInfo) can rebuild the same name; two saves of one type within the same
        // second get the same name.
        Date date = new Date();
        //ファイル名作成
        String fileName = getFileName(fileType, date);
        String filePath = mParentDir.getAbsolutePath() + "/" + fileName;

        // On a failed write nothing is trimmed and null is returned.
        if(!XMLWriter.writePlistFileWithPath(filePath, rootMapMutable)) {
            // 失敗した場合
            return null;
        }

        fileInfo = new FileInfo();
        fileInfo.fileType = fileType;
        fileInfo.date = date;
        fileInfo.filePath = filePath;
        fileInfo.catalogCategory = tapeInfo.getCatalogCategory();
        fileInfo.catalogFileName = tapeInfo.getCatalogFileName();
        if (list != null && list.size() > 0 && list.get(0) != null) {
            fileInfo.rendererList = new ArrayList<>(list);
            fileInfo.tapeWidthMM = list.get(0).getAreaBreadthMM();
        }
        fileInfo.lengthMM = BaseApplication.getInstance().getTapeLength();
        // When isHCL is true the paths come from the catalog's current FileReadInfo, otherwise
        // from the application's FileInfo.
        if(BaseApplication.getInstance().isHCL()) {
            fileInfo.originFilePath = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().filePath;
            fileInfo.bitmapFilePath = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().bitmapFilePath;
        }else{
            fileInfo.originFilePath = BaseApplication.getInstance().getFileInfo().originFilePath;
            fileInfo.bitmapFilePath = BaseApplication.getInstance().getFileInfo().bitmapFilePath;
        }

        //　最新100件保持
        removeOldFile(fileType);

        // The trim above runs after the write so the new file is counted; its name is normally the
        // newest, so only older files are removed.
        return fileInfo;
    }

    /**
     * 機能：ファイルに書き込みし、送信用ファイルとしてコピーを保持
     * 引数：
     * 　・FileType fileType ドキュメント/履歴.FileType enum
     * 戻り値：FileInfo
     */
    public FileInfo saveToFileMail(FileType fileType, TapeInfo tapeInfo) {
        // Saves as saveToFile does, then places a copy under sendmail/ after deleting everything
        // already in that folder, so the folder holds only the latest copy. The returned filePath
        // points at the copy, which lies outside the parent directory, so removeFile(FileInfo) on
        // this result rebuilds the name from type and date and deletes the stored file instead.
        FileInfo fileInfo = null;

        fileInfo = saveToFile(fileType, tapeInfo);
        if(fileInfo == null){
            return null;
        }
        Date date =  fileInfo.date;
        String destFilePath = fileInfo.filePath;
        //ファイル名作成
        String mailFileName = getMailFileName(fileType, date);
        //送信用のフォルダ作成
        String mailFolderPath = mParentDir.getAbsolutePath() + "/sendmail/";
        File dir = new File(mailFolderPath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        //既に存在するファイルを削除する
        File[] files = dir.listFiles();
        if(files != null) {
            for (File file : files) {
                    file.delete();
            }
        }
        String mailFilePath = mailFolderPath + mailFileName;
        //送信用のファイルにコピーする
        File filemap = new File(mailFilePath);
        File fileOrg = new File(destFilePath);
        Utils.copyFile(fileOrg, filemap);

        fileInfo.filePath = mailFilePath;
        return fileInfo;
    }

    /**
     * getFileName
     * @param fileType ファイルタイプ
     * @param date 日付
     * @return ファイル名
     */
    private String getFileName(FileType fileType, Date date) {
        // loadFiles uses the _Print suffix to tell History from Document, so the two must change
        // together. HH is hour 0 to 23, so names sort in time order within a date.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        StringBuilder builder = new StringBuilder();
        builder.append(format.format(date));
        if(fileType == FileType.History){
            builder.append("_Print");
        }
        builder.append(".ha1");
        return builder.toString();
    }

    /**
     * 機能：送信用ファイル名を作成
     * 引数：日付
     * 戻り値：ファイル名
     */
    private String getMailFileName(FileType fileType, Date date) {
        // kk formats hours 1 to 24, so during the midnight hour this name carries 24 where
        // getFileName writes 00; the copy also never carries the _Print suffix.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmmss", Locale.getDefault());
        return format.format(date) + ".ha1";
    }

    /**
     * ファイルの読み込み
     * @param fileType ファイルの種類
     * @return
     * ファイルリスト
     */
    private List<File> loadFiles(FileType fileType) {
        // The directory must be listable: listFiles returns null otherwise and the loop needs an
        // array. A null fileType matches nothing and yields an empty list.
        List<File> list = new ArrayList<>();
        //ディレクトリからファイル取得
        File[] files = mParentDir.listFiles();
        //種類で分別
        for (File file : files) {
            String fileName = file.getName();
            if (TextUtils.isEmpty(fileName)) {
                continue;
            }
            // Historyは_Printファイル、Documentはそれ以外の.ha1ファイル
            if(fileType == FileType.History){
                if (fileName.endsWith("_Print.ha1")){
                    list.add(file);
                }
            }else if(fileType == FileType.Document){
                if(!fileName.endsWith("_Print.ha1") && fileName.endsWith(".ha1")){
                    list.add(file);
                }
            }
        }
        // ファイル名の降順（新しい順）にソート
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Names begin with fixed-width yyyyMMddHHmmss timestamps, so a reverse string
                // compare orders newest first and index 0 is the latest save.
                return rhs.getName().compareTo(lhs.getName());
            }
        });
        return list;
    }

    /**
     * 機能：FileInfoの種類・日時から求めたファイルを削除
     * 引数：FileInfo
     */
    public void removeFile(FileInfo fileInfo) {

        // filePath is used when it lies directly in the parent directory; otherwise the path is
        // rebuilt from type and date. A null fileType yields a Document-style name.
        File file = null;
        if (fileInfo.filePath != null) {
            File saved = new File(fileInfo.filePath).getAbsoluteFile();
            // File.equals compares path strings, so a path reaching the same folder through .. or
            // a link does not match and falls through to the rebuilt name.
            if (mParentDir.getAbsoluteFile().equals(saved.getParentFile())) {
                file = saved;
            }
        }
        if (file == null) {
            // Rebuilding needs a non-null date, since formatting a null Date throws.
            String fileName = getFileName(fileInfo.fileType, fileInfo.date);
            String filePath = mParentDir.getAbsolutePath() + "/" + fileName;
            file = new File(filePath);
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 機能：指定したタイプの指定されたファイルを削除
     * 引数：
     * 　・FileType = fileType
     * 　・Index int i (0 origin)
     */
    public void removeFile(FileType fileType, int no) {

        // no indexes the freshly sorted newest-first list; a value past the end does nothing, and
        // a negative value throws.
        List<File> list = loadFiles(fileType);
        if (list.size() > no) {
            File file = list.get(no);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /***
     * 機能：指定したタイプのファイル数を取得する
     * 引数：
     * 　・FileType = fileType
     */
    public int getSaveFileSize(FileType fileType) {

        // Gives the same count as getFileCount.
        List<File> list = loadFiles(fileType);

        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
