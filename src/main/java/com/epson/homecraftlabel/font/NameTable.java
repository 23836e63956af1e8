/*
 * Parsed name table: format, its records and, for format 1, language tags.
 */
package com.epson.homecraftlabel.font;

import java.util.List;

public class NameTable {
    public int format;
    public List<NameRecord> nameRecords;
    public List<String> langTags;
}
