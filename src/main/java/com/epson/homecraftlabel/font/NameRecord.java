/*
 * Holds one decoded entry of a font's name table.
 */
package com.epson.homecraftlabel.font;

public class NameRecord {
    public int platformID;
    public int platformSpecificID;
    public int languageID;
    public int nameID;
    public String value;
}
