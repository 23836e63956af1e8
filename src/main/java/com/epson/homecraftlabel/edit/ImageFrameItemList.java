/*
 * Builds the list of frame images for a catalog entry from the asset directory that
 * CatalogImageFileHelper derives from the given ID. It keeps only the files the helper accepts as
 * frames for the entry's template and orders them by name length. Each file is wrapped in an
 * ImageFrameItem, which decodes its bitmap, and then the item whose path equals the helper's
 * current frame path is checked.
 */
package com.epson.homecraftlabel.edit;

import android.content.res.AssetManager;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.common.status.CatalogImageFileHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImageFrameItemList {
    private List<ImageFrameItem> mList = new ArrayList<ImageFrameItem>();

    public ImageFrameItemList(String csvID) {
        // A null ID leaves the list empty.
        if (csvID == null) return;

        // ファイルパスを取得して設定
        CatalogImageFileHelper helper = new CatalogImageFileHelper(csvID);
        StringBuilder dirPath = new StringBuilder(helper.getDirectory());

        // 読み込み
        AssetManager assetManager = BaseApplication.getInstance().getAssets();
        try {
            String[] fileList = assetManager.list(dirPath.toString());
            // The slash is added after listing because list() takes the bare directory, while each
            // item needs a full path made of the directory, a slash and the file name.
            dirPath.append("/");
            List<String> frameFileList = new ArrayList<>();
            for (String fileName : fileList) {
                if (CatalogImageFileHelper.isFrameFile(fileName, helper.getTemplateName())) {
                    frameFileList.add(fileName);
                }
            }
            String[] frameFiles = frameFileList.toArray(new String[frameFileList.size()]);
            // Compares by name length only, so "f_2.png" (7 characters) sorts before "f_10.png"
            // (8). Names of equal length keep their listed order, because Arrays.sort on objects
            // is stable.
            Arrays.sort(frameFiles, new Comparator<String>() {
                @Override
                public int compare(final String str1, final String str2) {
                    int res = str1.length() -  str2.length();
                    return  res;
                }
            });
            for (int i = 0; i < frameFiles.length; i++){
                String filePath = frameFiles[i];
                mList.add(new ImageFrameItem(dirPath.toString() + filePath, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setSelected(helper.buildFrameFilePath());
    }

    public int size() {
        return mList.size();
    }

    public ImageFrameItem get(int position) {
        return mList.get(position);
    }

    /**
     * Checks every item whose path equals framePath and unchecks the rest. With no match, nothing
     * is checked.
     */
    public void setSelected(String framePath) {
        for (ImageFrameItem item : mList) {
            if (item.getImageFilePath().equals(framePath)) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }
}
