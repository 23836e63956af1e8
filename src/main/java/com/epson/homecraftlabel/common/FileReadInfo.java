/*
 * Holds what the app knows about one catalog or saved label entry: paths, size, renderers, layout
 * kind, category keywords, frame file names and an optional TapeRenderer prepared ahead of time.
 * Integer layout codes read by the parser become a LayoutKind through setLayoutKindForInt, and the
 * same codes are compared directly by FileManager. The copy constructor shares the source's lists
 * and renderer objects and re-derives availableWidths and frameFiles from the file path through
 * CatalogFileHelper.
 */
package com.epson.homecraftlabel.common;

import com.epson.homecraftlabel.common.status.CatalogFileHelper;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;

import java.util.Date;
import java.util.List;

public class FileReadInfo {

    /**
     * 読み込みモード.
     */
    FileReadMode modeFlg = FileReadMode.NON;

    //テンプレート名
    public String templateName;

    /**
     * 描画データのRenderer情報
     */
    public List<TapeRenderer> rendererList;

    /**
     * ファイルの日時
     */
    public Date date;

   /**
     * テープ幅
     */
    public int tapeWidthMM;

    /**
     * テープ長
     */
    public float lengthMM;

    /**
     * ファイルの種類
     */
    private FileManager.FileType fileType;

    /**
     * ファイルのフルパス
     */
    public String filePath;

    /**
     * ビットマップファイルのフルパス
     */
    public String bitmapFilePath;

    /**
     * ファイルの表示順序
     */
    public int order;

    /**
     * レイアウト種類の定義
     */
    //シングルレイアウト
    public static int LAYOUTKIND_SINGLE_LAYOUT;
    //分割レイアウト
    public static int LAYOUTKIND_SPLIT_LAYOUT = 1;
    //1/n ビットマップファイル
    public static int LAYOUTKIND_DOT_BY_DOT = 10;
    //初期作成マーク
    public static int LAYOUTKIND_INITIAL_MARK = 11;

    /**
     * レイアウト種類
     */
    public LayoutKind layoutKind;

    /**
     * カテゴリ名.
     */
    public String categoryName;

    /**
     * カテゴリ名から抽出された検索キーワード
     */
    public List<String> keyword;

    /**
     * カテゴリ名に対応した静止画ファイル
     */
    public List<String> frames;
    /**
     * フレームのファイル
     */
    public List<String> frameFiles;

    /**
     * 適用可能なテープ幅
     */
    public List<Integer> availableWidths;

    /**
     * フレーム左のファイル名称
     */
    public String frameLeft;

    /**
     * フレーム中央のファイル名称
     */
    public String frameCenter;

    /**
     * フレーム右のファイル名称
     */
    public String frameRight;

    /**
     * 事前処理で作成したTapeRendererを保持する。
     */
    private boolean mRendererPrepare = false;
    /**
     * Stays null until setRendererPrepare stores one; clrRenderer and the empty constructor reset
     * it.
     */
    protected TapeRenderer mTapeRenderer = null;

    /**
     * Emptyコンストラクタ。
     */
    public FileReadInfo() {
        // templateName, rendererList, date and layoutKind are left null and tapeWidthMM and
        // lengthMM at 0, so callers fill them after parsing.
        modeFlg = FileReadMode.NON;
        filePath = "";
        bitmapFilePath = "";
        order = -1;

        keyword = null;
        frames = null;
        frameFiles = null;
        availableWidths = null;
        frameLeft = null;
        frameCenter = null;
        frameRight = null;

        mRendererPrepare = false;
        mTapeRenderer = null;
    }

    /**
     * コピーコンストラクタ。
     */
    public FileReadInfo(FileReadInfo fileReadInfo)
    {
        // Shallow copy: lists and renderers are shared with the source, so changing one list
        // changes both. modeFlg keeps its NON initializer and templateName stays null rather than
        // being copied.
        this.rendererList = fileReadInfo.rendererList;
        this.date = fileReadInfo.date;
        this.tapeWidthMM = fileReadInfo.tapeWidthMM;
        this.lengthMM = fileReadInfo.lengthMM;
        this.fileType = fileReadInfo.fileType;
        this.filePath = fileReadInfo.filePath;
        this.order = fileReadInfo.order;
        this.layoutKind = fileReadInfo.layoutKind;

        this.keyword = fileReadInfo.keyword;
        this.frames = fileReadInfo.frames;
        this.frameLeft = fileReadInfo.frameLeft;
        this.frameCenter = fileReadInfo.frameCenter;
        this.frameRight = fileReadInfo.frameRight;

        this.mRendererPrepare = fileReadInfo.mRendererPrepare;
        this.mTapeRenderer = fileReadInfo.mTapeRenderer;

        this.bitmapFilePath = fileReadInfo.bitmapFilePath;

        // カテゴリ情報追加
        this.categoryName = fileReadInfo.categoryName;

        // scan for Frame file
        CatalogFileHelper helper = new CatalogFileHelper(filePath);
        // CatalogFileHelper reads this.filePath, which is copied above; frameFiles is filled only
        // for DotByDot and InitialMark and stays null for the other layouts.
        availableWidths = helper.getTapeWidthsInInteger();
        if (layoutKind == LayoutKind.DotByDot || layoutKind == LayoutKind.InitialMark) {
            frameFiles = helper.getFrameFiles(frames);
        }
    }

    /**
     * Rendererの事前処理準備の状態を設定する。
     * @param flg 事前処理を実施したかどうかの状態
     * @param mTapeRenderer 事前処理を実施した TapeRendererのインスタンス
     */
    public void setRendererPrepare(boolean flg, TapeRenderer mTapeRenderer) {
        // getRendererPrepare returns only the renderer, not the flag.
        this.mRendererPrepare = flg;
        this.mTapeRenderer = mTapeRenderer;
    }
    /**
     * 事前処理で作成したTapeRendererを取得する。
     * @return mTapeRenderer
     */
    public TapeRenderer getRendererPrepare(){
        return mTapeRenderer;
    }

    /**
     * レイアウト種類に分類する。
     * @param layoutKind レイアウトKind(Parser(int値)から)
     */
    public void setLayoutKindForInt(Integer layoutKind) {
        // The integer is matched against the LAYOUTKIND constants: 0 gives SingleLayout, 1
        // SplitLayout, 10 DotByDot, 11 InitialMark; any other value, say 5, falls back to
        // SingleLayout, while a null code gives SplitLayout.
        if (layoutKind != null) {
            if (layoutKind == FileReadInfo.LAYOUTKIND_SINGLE_LAYOUT) {
                this.layoutKind = LayoutKind.SingleLayout;
            } else if (layoutKind == FileReadInfo.LAYOUTKIND_SPLIT_LAYOUT) {
                this.layoutKind = LayoutKind.SplitLayout;
            } else if (layoutKind == FileReadInfo.LAYOUTKIND_DOT_BY_DOT) {
                this.layoutKind = LayoutKind.DotByDot;
            } else if (layoutKind == FileReadInfo.LAYOUTKIND_INITIAL_MARK) {
                this.layoutKind = LayoutKind.InitialMark;
            } else{
                // 予定外の場合はSingle layoutとする
                this.layoutKind = LayoutKind.SingleLayout;
            }
        } else {
            this.layoutKind = LayoutKind.SplitLayout;
        }
    }

    /**
     * ビットマップのパスをセットする。
     * @param bitmapPath パス
     */
    public void setBitmapPath(String bitmapPath) {
        this.bitmapFilePath = bitmapPath;
    }

    /**
     * カテゴリからのキーワードをセットする。
     * @param keyword 複数キーワード
     */
    public void setKeyword(List<String> keyword) {
        this.keyword = keyword;
    }

    /**
     *rendererList のクリア用
     */
    public void clrRenderer()
    {
        // Clears the renderer list and cached renderer but leaves mRendererPrepare as it was.
        rendererList = null;
        mTapeRenderer = null;
    }

    /**
     * ファイルパスの最終要素を取り出す。(/区切りで最終)
     * @return String
     */
    public String categoryFileName() {
        // String.split drops trailing empty pieces, so "a/b/c.ha1" gives "c.ha1", "a/b/" gives
        // "b", and a path of only slashes gives an empty array and thus null. filePath must be
        // non-null.
        String[] sub = filePath.split("/");
        if (sub != null && sub.length != 0) {
            return sub[sub.length -1];
        }
        return null;
    }

    /**
     * Fileの読み込みモード.
     */
    public enum FileReadMode {
        /**
         * Undefined
         */
        NON,
        /**
         * ファイル読み込み
         */
        File_READ,
    }

    /**
     * 表示レイアウト
     */
    public enum LayoutKind {
        /**
         * Ordinals do not match the integer codes (DotByDot is ordinal 2, code 10), so convert
         * through setLayoutKindForInt rather than ordinal().
         */
        SingleLayout,
        SplitLayout,
        DotByDot,
        InitialMark,
    }
}
