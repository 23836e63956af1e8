/*
 * Builds and caches the list of fonts installed on the device. getFontList scans fixed system font
 * folders and reuses entries from a serialized cache file, keyed by path and last-modified time.
 * It parses only new or changed files with TrueTypeFontParser, rewrites the cache and returns the
 * fonts. getFontFamilyList groups that result by family name, while getFontListFromCache and
 * hasCache read only the cache file and never scan the folders. The cache file sits in the app
 * cache folder and is opened afresh on each load and save.
 */
package com.epson.homecraftlabel.font;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FontManager
{
    /** 系统字体所在目录数组 */
    private static String[] FontDirs = {
            "/system/fonts",
            "/system/font",
            "/data/fonts" };

    /** 缓存到本地的字体信息文件名称 */
    private static String FontDataCacheName = "/font_cache.dat";
    /** 保存字体信息的文件 */
    private File mFontDataCacheFile;

    public FontManager(Context context)
    {
        File cacheDir = context.getCacheDir();
        // 确保本地缓存文件夹存在
        if (!cacheDir.exists() || cacheDir.isFile())
        {
            cacheDir.mkdirs();
        }
        // The constructor only fixes the path; nothing is read or written until a list method is
        // called.
        mFontDataCacheFile = new File(cacheDir.getAbsolutePath() + FontDataCacheName);
    }

    /**
     * 获得字体族
     *
     * @return List[字族[字体列表]]
     */
    public List<List<FontInfo>> getFontFamilyList()
    {
        // 对照字体信息表将每个字族集中起来
        List<FontInfo> fontList = getFontList();
        // Each font is matched against the existing groups by linear search, so families appear in
        // order of their first font and fonts keep getFontList order within a family. Example:
        // fonts A (family X), B (Y), C (X) give [[A, C], [B]].
        List<List<FontInfo>> fontFamilyList = new ArrayList<>();
        for (FontInfo fontInfo : fontList)
        {
            // 查找已创建的字族中有没有与该字体同类的字族项
            List<FontInfo> familyInfo = null;
            for (List<FontInfo> fontInfos : fontFamilyList)
            {
                if (fontInfos.size() > 0)
                {
                    // The group's first entry names its family; TextUtils.equals treats two null
                    // families as equal, so all fonts without a family name end up in one group.
                    if (TextUtils.equals(fontInfo.fontFamily, fontInfos.get(0).fontFamily))
                    {
                        familyInfo = fontInfos;
                        break;
                    }
                }
            }
            // 如果没有该字族，则创建一个新字族并添加到集合中
            // 如果已经有了该字族，把该字体加入到已有的字族之下
            if (familyInfo == null)
            {
                ArrayList<FontInfo> font_list = new ArrayList<>();
                font_list.add(fontInfo);
                fontFamilyList.add(font_list);
            }
            else
            {
                familyInfo.add(fontInfo);
            }
        }
        return fontFamilyList;
    }

    /**
     * 获得字体信息表<br/>
     * 将系统内存在的字体生成字体信息表。<br/>
     *
     * @return 字体信息表<br/>
     */
    public List<FontInfo> getFontList()
    {
        // Every cached entry removes its path from this list, so after the first loop only files
        // the cache has never seen remain.
        List<String> fontFilePaths = getFontFilePaths();
        List<FontInfo> fontInfoList = new ArrayList<>();
        List<FontCacheItem> fontData = loadFontCache();
        for (FontCacheItem fontCacheItem : fontData)
        {
            File fontFile = new File(fontCacheItem.fontInfo.path);
            if (fontFile.exists() && fontFile.isFile())
            {
                // A differing modification time means the file changed since it was cached, so it
                // is parsed again and the cache item updated in place; if parsing now fails, the
                // font is left out of the result.
                if (fontFile.lastModified() != fontCacheItem.lastModifiedTime)
                {
                    FontInfo updatedInfo = getFontInfo(fontCacheItem.fontInfo.path);
                    if (updatedInfo != null)
                    {
                        fontCacheItem.fontInfo = updatedInfo;
                        fontInfoList.add(updatedInfo);
                    }
                }
                else
                {
                    fontInfoList.add(fontCacheItem.fontInfo);
                }
            }
            // The path is removed even when the file is missing or failed to parse, which keeps it
            // out of the second loop.
            fontFilePaths.remove(fontCacheItem.fontInfo.path);
        }
        for (String filePath : fontFilePaths)
        {
            // A null result means the file is not a usable font; such a file is neither returned
            // nor cached, so it is parsed again on every call.
            FontInfo fontInfo = getFontInfo(filePath);
            if (fontInfo != null)
            {
                fontInfoList.add(fontInfo);
                FontCacheItem fontCacheItem = new FontCacheItem();
                fontCacheItem.fontInfo = fontInfo;
                fontCacheItem.lastModifiedTime = new File(filePath).lastModified();
                fontData.add(fontCacheItem);
            }
        }
        // The cache is rewritten on every call so that new items and in-place updates are kept for
        // the next run.
        saveFontCache(fontData);
        return fontInfoList;
    }

    /**
     * 只从缓存文件中获取字体信息
     */
    public List<FontInfo> getFontListFromCache()
    {
        // Entries are returned as stored, without checking that their files still exist or are
        // unchanged; with no cache file or an unreadable one, the list is empty.
        List<FontCacheItem> fontData = loadFontCache();
        List<FontInfo> fontInfoList = new ArrayList<>();
        for (FontCacheItem fontCacheItem : fontData)
        {
            fontInfoList.add(fontCacheItem.fontInfo);
        }
        return fontInfoList;
    }

    /**
     * 缓存存在与否的判定
     */
    public boolean hasCache()
    {
        // Only checks that the file is present; a cache that later fails to deserialize still
        // counts.
        return mFontDataCacheFile != null && mFontDataCacheFile.exists() && mFontDataCacheFile.isFile();
    }

    /**
     * 获得存在于系统中的字体路径列表。<br/>
     *
     * @return 字体路径列表<br/>
     * @see #FontDirs
     */
    private List<String> getFontFilePaths()
    {
        List<String> fontPaths = new ArrayList<>();
        for (String fontDir : FontDirs)
        {
            File folder = new File(fontDir);
            // Missing folders and paths that are not directories are skipped, and listFiles
            // returns null when a folder cannot be listed.
            if (folder.exists() && folder.isDirectory())
            {
                File[] fontFiles = folder.listFiles();
                if (fontFiles != null)
                {
                    for (File file : fontFiles)
                    {
                        // Every entry is added, including subfolders and non-font files, leaving
                        // getFontInfo to reject what it cannot parse.
                        fontPaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        return fontPaths;
    }

    /**
     * 通过字体文件的绝对路径来获取字体信息的内部使用方法
     *
     * @param path 字体文件路径
     * @return 字体信息
     */
    private FontInfo getFontInfo(String path)
    {
        // A null from either the parse or the name-table lookup ends the lookup with null, which
        // getFontList treats as not a font.
        List<TableInfo> tableInfoList = TrueTypeFontParser.parse(path);
        if (tableInfoList == null)
            return null;
        NameTable nameTable = TrueTypeFontParser.getNameTable(tableInfoList);
        if (nameTable == null)
            return null;
        FontInfo fontInfo = getFontInfo(nameTable);
        // The name table does not carry the file location, so the path is filled in here.
        if (fontInfo != null)
            fontInfo.path = path;
        return fontInfo;
    }

    /**
     * 从字体数据中获取字体信息
     */
    private FontInfo getFontInfo(NameTable nameTable)
    {
        FontInfo fontInfo = new FontInfo();
        // nameID: 1 字体族, 2 字体类型, 3 唯一标识, 4 字体名称
        for (NameRecord nameRecord : nameTable.nameRecords)
        {
            if (nameRecord.nameID == 1)
            {
                fontInfo.fontFamily = nameRecord.value;
            }
            else if (nameRecord.nameID == 2)
            {
                fontInfo.fontSubfamily = nameRecord.value;
            }
            else if (nameRecord.nameID == 3)
            {
                fontInfo.identifier = nameRecord.value;
            }
            else if (nameRecord.nameID == 4)
            {
                fontInfo.fontName = nameRecord.value;
            }
        }
        // Only the font name is required; a missing family, subfamily or identifier stays null,
        // and both flags keep their false defaults.
        if (fontInfo.fontName == null)
            return null;
        return fontInfo;
    }

    /**
     * 从缓存文件中加载字体信息数据
     */
    private List<FontCacheItem> loadFontCache()
    {
        // Starting with an empty list means a missing cache, or one that throws IOException or
        // ClassNotFoundException while being read, yields no entries, so getFontList parses every
        // font again.
        List<FontCacheItem> fontData = new ArrayList<>();
        if (mFontDataCacheFile != null && mFontDataCacheFile.exists() && mFontDataCacheFile.isFile())
        {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try
            {
                fis = new FileInputStream(mFontDataCacheFile);
                ois = new ObjectInputStream(fis);
                // The cast checks only that the object is a List; the element types are checked
                // only when the items are used.
                fontData = (List<FontCacheItem>) ois.readObject();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closing the ObjectInputStream also closes fis, so fis is closed directly only
                // when the ObjectInputStream constructor failed, e.g. on a file too short to hold
                // a stream header.
                if (ois == null)
                {
                    if (fis != null)
                    {
                        try
                        {
                            fis.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    try
                    {
                        ois.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fontData;
    }

    /**
     * 保存字体信息数据到缓存文件中
     */
    private void saveFontCache(List<FontCacheItem> fontData)
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try
        {
            // FileOutputStream truncates the existing file, so each save replaces the whole cache
            // rather than appending to it.
            fos = new FileOutputStream(mFontDataCacheFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(fontData);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // As in loadFontCache, closing oos also closes fos, and fos is closed on its own only
            // when the ObjectOutputStream could not be created.
            if (oos == null)
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                try
                {
                    oos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One cache record pairs the parsed font info with its file's modification time at parse time,
     * which getFontList compares to spot changed files. It must be Serializable, as must FontInfo,
     * because the whole list is written with ObjectOutputStream.
     */
    private static class FontCacheItem implements Serializable
    {
        public FontInfo fontInfo;
        public long lastModifiedTime;
    }
}
