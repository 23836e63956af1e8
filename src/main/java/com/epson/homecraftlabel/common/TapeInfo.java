/*
 * Holds a serializable record of tape renderers, the index of the active one, and the catalog
 * category and file name they belong to. The list is copied on the way in and out, so callers
 * can't change the stored list, though the renderers themselves are shared.
 */
package com.epson.homecraftlabel.common;

import com.epson.homecraftlabel.draw.renderer.TapeRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TapeInfo implements Serializable {
    private List<TapeRenderer> mRendererList = null;
    private int mActiveIndex = 0;
    private String mCatalogCategory = null;
    private String mCatalogFileName = null;

    public TapeInfo(List<TapeRenderer> rendererList, int activeIndex, String category, String fileName) {
        // A null list stays null here; the single-renderer constructor depends on this and fills
        // the list right after.
        if (rendererList != null) {
            mRendererList = new ArrayList<>(rendererList);
        }
        mActiveIndex = activeIndex;
        mCatalogCategory = category;
        mCatalogFileName = fileName;
    }

    public TapeInfo(TapeRenderer renderer, String category, String fileName) {
        this(null, 0, category, fileName);
        mRendererList = new ArrayList<TapeRenderer>();
        mRendererList.add(renderer);
    }

    public List<TapeRenderer> getRendererList() {
        return new ArrayList<>(mRendererList);
    }

    public int getActiveIndex() {
        return mActiveIndex;
    }

    public String getCatalogCategory() {
        return mCatalogCategory;
    }

    public String getCatalogFileName() {
        return mCatalogFileName;
    }

    public TapeRenderer getActiveRenderer() {
        // An index past the end falls back to the first renderer: index 3 with two renderers
        // returns renderer 0, and an empty list returns null.
        if (mActiveIndex < mRendererList.size()) {
            return mRendererList.get(mActiveIndex);
        }
        if (mRendererList.size() > 0) {
            return mRendererList.get(0);
        }

        return null;
    }
}
