/*
 * Adapter over a FileReadManager for frame rows, holding the activity for asset access and a
 * layout-direction value from the constructor. Count and items come from the manager. getView
 * returns the view it is given, unchanged. getInsideStream opens an asset by name and maps any
 * failure to null; readFrameBitmap decodes from that stream.
 */
package com.epson.homecraftlabel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.homecraftlabel.common.FileReadManager;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class FrameListviewAdapter extends BaseAdapter {

    /**
     * コンテキストクラス
     */
    Activity mActivity;

    /**
     * レイアウトインフレータ
     */
    private LayoutInflater mLayoutInflater;

    /**
     * レイアウト方向取得値
     */
    int mLayoutDrectionRtl = 0;

    /**
     * ファイル取得マネージャ
     */
    FileReadManager mFileReadManager = null;

    /**
     * ViewHolderクラス
     */
    static class ViewHolder {
        /**
         * Per-row references for a text label, the left, center and right frame pieces, and a
         * check mark.
         */
        private TextView textView;
        private ImageView imageViewLeft;
        private ImageView imageViewCenter;
        private ImageView imageViewRight;
        private ImageView imageChecked;
    }

    /**
     * コンストラクタ.
     *
     * @param context         親インタフェース
     * @param adapter         ファイル取得マネージャ
     * @param layoutDrectionRtl レイアウト方向取得値
     */
    public FrameListviewAdapter(Context context, FileReadManager adapter, int layoutDrectionRtl) {
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutDrectionRtl = layoutDrectionRtl;
        mFileReadManager = adapter;
    }

    /**
     * アイテム数を返します.
     *
     * @return アイテム数
     */
    @Override
    public int getCount() {
        // The row count is delegated to the manager on each call.
        return mFileReadManager.getFileCount();
    }

    /**
     * 位置に対応したアイテムを返します.
     *
     * @param position 位置
     * @return オブジェクト
     */
    @Override
    public Object getItem(int position) {
        return mFileReadManager.getItem(position);
    }

    /**
     * イメージの読込.
     *
     * @param path パス
     * @return ビットマップ
     */
    private Bitmap readFrameBitmap(String path) {

        InputStream stream = getInsideStream(path, mActivity);
        BufferedInputStream buf = new BufferedInputStream(stream);

        Bitmap bitmap = BitmapFactory.decodeStream(buf);

        return bitmap;
    }

    public static InputStream getInsideStream(String inputFilename, Activity activity) {
        // A null name returns null at once, without touching the asset manager.
        if (inputFilename == null) {
            return null;
        }
        InputStream stream = null;
        try {
            AssetManager assetMgr = activity.getAssets();
            stream = assetMgr.open(inputFilename);
        } catch (Exception e) {
            stream = null;
        }
        return stream;
    }


    /**
     * 位置に対応したアイテムのIDを返します.
     *
     * @param position 位置
     * @return ID
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    /**
     * 指定された位置のViewを返します.
     *
     * @param position    位置
     * @param convertView View
     * @param parent      親
     * @return 設定Viewクラス
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
