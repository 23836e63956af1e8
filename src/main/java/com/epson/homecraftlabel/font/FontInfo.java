/*
 * Holds the name-table strings and file path that describe one font, plus a selection flag and an
 * external flag. It is serializable so that FontManager can write whole lists of it to its cache
 * file, and its clone copies fields shallowly. The static factories build entries without a file
 * path and use the font name as the identifier.
 */
package com.epson.homecraftlabel.font;

import java.io.Serializable;

public class FontInfo implements Serializable, Cloneable
{
    /** 字体名称 */
    public String fontName;
    /** 字体族名称 */
    public String fontFamily;
    /** 字体类型名称 */
    public String fontSubfamily;
    /** 字体唯一标识 */
    public String identifier;
    /** 字体文件的绝对路径 */
    public String path;

    /**
     * Both flags are non-transient, so they are written to and read from the cache file together
     * with the name fields.
     */
    private boolean checked;

    private boolean isExternal = false;

    /**
     * 获得一个字体信息结构体（能够手动指定字体族名称、类型名称的时候请直接使用此方法生成结构体）
     *
     * @param fontFamily 字体族名称
     * @param fontName 字体名
     * @param fontSubfamily 字体类型名称
     * @return 字体信息
     */
    public static FontInfo getFontInfo(String fontName, String fontFamily, String fontSubfamily)
    {
        FontInfo fontInfo = new FontInfo();
        fontInfo.fontName = fontName;
        fontInfo.fontFamily = fontFamily;
        fontInfo.fontSubfamily = fontSubfamily;
        // No name table is read here to supply a separate unique name, so the font name doubles as
        // the identifier.
        fontInfo.identifier = fontName;
        fontInfo.path = null;
        fontInfo.checked = false;
        fontInfo.isExternal = false;
        return fontInfo;
    }

    /**
     * 仅获得一个字体信息结构体<br>
     * 没有字体文件的路径。<br>
     * 字体族名称自动设置为fontName，类型名称设置为Regular。
     */
    public static FontInfo getFontInfo(String fontName)
    {
        // Example: getFontInfo("Serif") gives family "Serif", subfamily "Regular", identifier
        // "Serif" and a null path.
        return getFontInfo(fontName, fontName, "Regular");
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies each field, so the copy shares the same String instances for names
        // and path.
        return super.clone();
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public boolean isExternal()
    {
        return isExternal;
    }

    public void setExternal(boolean external)
    {
        isExternal = external;
    }
}
