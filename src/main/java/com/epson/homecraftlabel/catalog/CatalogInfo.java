package com.epson.homecraftlabel.catalog;

import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.FileReadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalog info.
 */
public class CatalogInfo {
    /** Catalog info. */
    private ArrayList<FileReadManager> mCatalogReadManager;
    /** Catalog path  info. */
    private List<HashMap<String, Object>> mCatalogPathList;
    /** Catalog managers by category. */
    private Map<String, FileReadManager> mCatalogMap;
    /** Recommendation  info. */
    private HashMap<String, Object> mRecommendationInfo;
    /** Current file read info. */
    private FileReadManager currentFileReadManager = null;

    /** Current file read info. */
    private FileReadInfo currentFileReadInfo = null;

    /**
     * Get All Catalog Info.
     */
    public ArrayList<FileReadManager> getCatalogReadManager() {
        // The list is returned as stored, so changes the caller makes affect this object.
        return mCatalogReadManager;
    }

    /**
     * Set All Catalog Info.
     */
    public void setCatalogReadManager(ArrayList<FileReadManager> catalogReadManager) {
        this.mCatalogReadManager = catalogReadManager;
    }

    /**
     * Get Catalog List.
     */
    public List<HashMap<String, Object>> getCatalogPathList() {
        return mCatalogPathList;
    }

    /**
     * Get Recommendation Info.
     */
    public HashMap<String, Object> getRecommendationInfo() {
        return mRecommendationInfo;
    }

    /**
     * Set Catalog List.
     */
    public void setCatalogPathList(List<HashMap<String, Object>> catalogPathList) {
        this.mCatalogPathList = catalogPathList;
    }

    /**
     * Get Current Catalog Info.
     */
    public FileReadManager getCurrentFileReadManager() {
        return currentFileReadManager;
    }
    /**
     * Set Current Catalog Info.
     */
    public void setCurrentFileReadManager(String key) {
        // Requires setCatalogInfo first, since mCatalogMap is otherwise null. An unknown key sets
        // the current manager to null.
        this.currentFileReadManager = mCatalogMap.get(key);
    }

    /**
     * Get Current File Info.
     */
    public FileReadInfo getCurrentFileReadInfo() {
        return currentFileReadInfo;
    }
    /**
     * Set Current File Info.
     */
    public void setCurrentFileReadInfo(int position) {
        // With no current manager, the previous currentFileReadInfo is kept as it was.
        if (currentFileReadManager != null) {
            this.currentFileReadInfo = currentFileReadManager.getItem(position);
        }
    }

    /**
     * Clear Catalog Info.
     */
    //カタログリストをクリア.
    public void clearCatalogInfo() {
        // Non-empty lists are replaced with new empty ones, and null lists stay null. The map,
        // recommendation info and current selections are not touched.
        if (mCatalogReadManager != null && mCatalogReadManager.size() > 0) {
            mCatalogReadManager = new ArrayList<>();
        }
        if (mCatalogPathList != null && mCatalogPathList.size() > 0) {
            mCatalogPathList = new ArrayList<>();
        }
    }

    /**
     * Set Catalog Info.
     */
    public void setCatalogInfo(
            ArrayList<FileReadManager> catalogReadManager,
            List<HashMap<String, Object>> catalogPathList,
            Map<String, FileReadManager> catalogMap,
            HashMap<String, Object> recommendationInfo
    ) {
        // These references are stored as given, so the caller and this object share the same
        // collections.
        this.mCatalogReadManager = catalogReadManager;
        this.mCatalogPathList = catalogPathList;
        this.mCatalogMap = catalogMap;
        this.mRecommendationInfo = recommendationInfo;
    }

    /**
     * Get Catalog Info.
     */
    public FileReadManager getCatalogCategory(int position) {
        // Positions follow the order in which managers were added while the catalog was processed.
        return mCatalogReadManager.get(position);
    }
}
