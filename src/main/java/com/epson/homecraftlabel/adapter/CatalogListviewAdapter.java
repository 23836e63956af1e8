/*
 * Shows catalog entries from a FileReadManager as list rows, each drawn either from a bitmap file
 * or as a live tape preview. Counts and items are read from the manager on every call, so the list
 * reflects it at that moment. getView picks the mode per row: a non-empty bitmap path selects the
 * image view; otherwise a prepared TapeRenderer drives the preview view. In both cases the other
 * view of the pair is hidden. The type and category constructor arguments are not stored.
 */
package com.epson.homecraftlabel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.FileReadManager;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.tape.TapePreviewItemView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * カタログリスト
 */
public class CatalogListviewAdapter extends BaseAdapter {

    /**
     * ファイル取得クラス
     */
    private FileReadManager mFileManager = null;

    /**
     * レイアウトインフレータ
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Holds both display views of one row, so a recycled row can switch between image and preview
     * without new lookups.
     */
    static public class ViewHolder {
        public ImageView imageView;
        public TapePreviewItemView previewView;
    }

    /**
     * コンストラクタ.
     *
     * @param context 親インタフェース
     * @param adapter ファイル取得クラス
     * @param type 種類
     * @param category カテゴリー
     */
    public CatalogListviewAdapter(Context context, FileReadManager adapter, FileManager.FileType type, String category) {
        mLayoutInflater = LayoutInflater.from(context);
        mFileManager = adapter;
    }

    @Override
    public int getCount() {
        // Each call asks the manager again, so the row count follows the manager's current
        // contents.
        return mFileManager.getFileCount();
    }

    @Override
    public Object getItem(int position) {
        return mFileManager.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so the layout params on the XML root are not applied.
            convertView = mLayoutInflater.inflate(R.layout.fragment_catalog_listview, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.view_imageView);
            holder.previewView = (TapePreviewItemView) convertView.findViewById(R.id.view_preview);
            // The preview is set up once per new row: no selection drawn, scaled to fit with its
            // aspect ratio kept, aligned left. Recycled rows keep these settings.
            holder.previewView.setDrawsSelection(false);
            holder.previewView.setScaleMode(TapePreviewItemView.ScaleMode.AspectFit);
            holder.previewView.setHorizontalAlign(TapePreviewItemView.HorizontalAlign.Left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 画像のロード処理を行う
        try {
            // A null entry, or one with no renderer list, is skipped. The row, which may be
            // recycled, is then returned showing whatever it held before.
            FileReadInfo fileReadInfo = mFileManager.getFile(position);
            if (fileReadInfo != null && fileReadInfo.rendererList != null) {
                // ビットマップファイルの存在確認を行います
                boolean isBmp = fileReadInfo.bitmapFilePath != null && !fileReadInfo.bitmapFilePath.isEmpty();
                if (!isBmp) {
                    // レンダラーの準備をします
                    TapeRenderer tapeRenderer = fileReadInfo.getRendererPrepare() ;
                    // Without an already prepared renderer, the first layout in the list is
                    // prepared and used, so rendererList must hold at least one renderer here.
                    if (tapeRenderer == null) {
                        tapeRenderer = fileReadInfo.rendererList.get(0); // 先頭のレイアウトを取得
                        tapeRenderer.prepare();
                    }
                    // レンダラーを設定します
                    holder.previewView.setRenderer(tapeRenderer.getBorderMarginRenderer());
                    holder.previewView.invalidate();
                    holder.previewView.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.GONE);
                } else {
                    // ビットマップファイルを使用します
                    Bitmap bitmap = this.fileLoadBitmap(fileReadInfo.bitmapFilePath);
                    holder.imageView.setImageBitmap(bitmap);
                    holder.previewView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * ファイルからビットマップを生成します
     * @param fullPath パス
     * @return ビットマップ
     */
    private Bitmap fileLoadBitmap(String fullPath) {
        // ファイルからビットマップを生成
        InputStream in = null;
        BufferedInputStream buf = null;
        // Returns null when the file is missing, and BitmapFactory also yields null when the data
        // cannot be decoded.
        try {
            in = new FileInputStream(new File(fullPath));

            Bitmap bitmap = null;
            buf = new BufferedInputStream(in);
            bitmap = BitmapFactory.decodeStream(buf);

            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // リソースの解放漏れに注意
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
