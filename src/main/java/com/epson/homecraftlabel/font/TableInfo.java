/*
 * One table directory entry of a font file, with its raw bytes.
 */
package com.epson.homecraftlabel.font;

public class TableInfo {
    public String tag;
    public int checkSum;
    public int offset;
    public int length;

    public byte[] bytes;
}
