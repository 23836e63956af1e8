/*
 * Reads a TrueType or OpenType font file into its table directory and table bytes, then decodes
 * the name table from them. parse checks the leading scaler type and reads each directory entry
 * with big-endian helpers. It rejects entries that fall outside the file, then loads every table's
 * bytes. getNameTable takes that list, finds the table tagged "name" and hands its bytes to
 * parseNameTable, which picks a charset for each string from the platform and encoding IDs. Call
 * parse first and pass its non-null result to getNameTable.
 */
package com.epson.homecraftlabel.font;

import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class TrueTypeFontParser {
    /**
     * Returns null for an unknown scaler type, an out-of-range entry, or a file that cannot be
     * opened. If a later read or seek throws, the exception is printed and the list built so far
     * is returned.
     */
    public static List<TableInfo> parse(String fontFile) {
        List<TableInfo> tables = null;

        try (RandomAccessFile fs = new RandomAccessFile(fontFile, "r")) {

            int scalerType = readUInt32(fs);
            switch (scalerType) {
                case 0x74727565:                           // "true"
                case 0x00010000:                           // TrueType 1.0
                case 0x4F54544F:                           // "OTTO"
                    break;
                default:
                    return null;
            }

            // The next three fields are read only to move past them; each directory entry that
            // follows is 16 bytes: tag, checksum, offset and length.
            int tableCount = readUInt16(fs);
            // searchRange, entrySelector, rangeShift
            readUInt16(fs);
            readUInt16(fs);
            readUInt16(fs);

            tables = new ArrayList<>();
            long fileLength = fs.length();

            for (int i = 0; i < tableCount; i++) {
                TableInfo table = new TableInfo();
                table.tag = readString(fs, 4);
                table.checkSum = readUInt32(fs);
                table.offset = readUInt32(fs);
                table.length = readUInt32(fs);

                // readUInt32 yields a signed int, so values of 2^31 or more arrive negative and
                // are rejected; the sum is taken in long so it cannot overflow before the file
                // length check.
                if (table.offset < 0 || table.length < 0
                        || (long) table.offset + (long) table.length > fileLength) {
                    return null;
                }

                tables.add(table);
            }

            // Bytes are loaded only after the whole directory is checked, so a bad entry returns
            // before any table data is read.
            for (TableInfo table : tables) {
                table.bytes = new byte[table.length];

                fs.seek(table.offset);
                fs.read(table.bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tables;
    }

    /**
     * Big-endian: bytes 0x01, 0x02 at offset give 0x0102 = 258; offset + 1 must lie inside the
     * array.
     */
    public static int readUInt16(byte[] bytes, int offset) {
        int a = (bytes[offset    ] & 0xFF) << 8;
        int b = (bytes[offset + 1] & 0xFF) << 0;
        return a | b;
    }

    /**
     * The first table tagged "name" is used; returns null when there is none, and a null list
     * throws NullPointerException in the loop.
     */
    public static NameTable getNameTable(List<TableInfo> tables) {
        TableInfo tableName = null;
        for (TableInfo table : tables) {
            if (TextUtils.equals(table.tag, "name")) {
                tableName = table;
                break;
            }
        }

        if (tableName == null) return null;

        return parseNameTable(tableName.bytes, 0);
    }

    /**
     * The header holds format, record count and string storage offset, then 12-byte records
     * follow; offset2 walks forward while offset stays at the table start. If the storage offset
     * field is 30, a record with offset 4 and length 10 is decoded from bytes 34 to 43.
     */
    private static NameTable parseNameTable(byte[] name, int offset) {
        int offset2 = offset;
        int count, stringOffset;

        NameTable table = new NameTable();
        table.format = readUInt16(name, offset2);
        offset2 += 2;

        count = readUInt16(name, offset2);
        offset2 += 2;
        stringOffset = offset + readUInt16(name, offset2);
        offset2 += 2;

        table.nameRecords = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            NameRecord nameRecord = new NameRecord();
            nameRecord.platformID = readUInt16(name, offset2);
            offset2 += 2;
            nameRecord.platformSpecificID = readUInt16(name, offset2);
            offset2 += 2;
            nameRecord.languageID = readUInt16(name, offset2);
            offset2 += 2;
            nameRecord.nameID = readUInt16(name, offset2);
            offset2 += 2;

            int length = readUInt16(name, offset2);
            offset2 += 2;
            int nameOffset = readUInt16(name, offset2);
            offset2 += 2;

            // The charset comes from platformID and platformSpecificID; any pairing not matched
            // here falls back to UTF-8.
            String encode;
            if (nameRecord.platformID == 0) {
                encode = "UTF-16";
            } else if (nameRecord.platformID == 1) {
                if (nameRecord.platformSpecificID == 0) {
                    encode = "macintosh";
                } else if (nameRecord.platformSpecificID == 1) {
                    encode = "Shift_JIS";
                } else {
                    encode = "UTF-8";
                }

                // This check runs after the chain above, so platformSpecificID 3 ends as EUC-KR
                // instead of UTF-8.
                if (nameRecord.platformSpecificID == 3) {
                    encode = "EUC-KR";
                }
            } else if (nameRecord.platformID == 2) {
                encode = "US-ASCII";
            } else if (nameRecord.platformID == 3) {
                if (nameRecord.platformSpecificID == 1) {
                    encode = "UTF-16";
                } else if (nameRecord.platformSpecificID == 2) {
                    encode = "Shift_JIS";
                } else if (nameRecord.platformSpecificID == 10 || nameRecord.platformSpecificID == 0) {
                    encode = "UTF-16";
                } else {
                    encode = "UTF-8";
                }
            } else {
                encode = "UTF-8";
            }

            // An unknown charset or a slice outside the array is printed and leaves value null,
            // and the record is still added.
            try {
                nameRecord.value = new String(
                        name, nameOffset + stringOffset, length, encode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            table.nameRecords.add(nameRecord);
        }

        // Format 1 adds a tag count and (length, offset) pairs after the records; tags use the
        // same string storage and are decoded as UTF-16BE.
        if (table.format == 1) {
            count = readUInt16(name, offset2);
            offset2 += 2;
            table.langTags = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                int length = readUInt16(name, offset2);
                offset2 += 2;
                int nameOffset = readUInt16(name, offset2);
                offset2 += 2;

                try {
                    String langTag = new String(name, nameOffset + stringOffset, length, "UTF-16BE");
                    table.langTags.add(langTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return table;
    }

    /**
     * Joins two read() bytes big-endian; at end of file read() gives -1, and the 0xFFFF mask turns
     * that into 0xFFFF; an IOException yields 0.
     */
    private static int readUInt16(RandomAccessFile fs) {
        int mask = 0xFFFF;

        try {
            int a = fs.read() << 8;
            int b = fs.read() << 0;

            return (a | b) & mask;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * First pair fills the high 16 bits and the second the low; the result is a signed int, so
     * values of 2^31 and above come out negative.
     */
    private static int readUInt32(RandomAccessFile fs) {
        int mask = 0xFFFFFFFF;

        int a = readUInt16(fs) << 16;
        int b = readUInt16(fs) << 0;

        return (a | b) & mask;
    }

    /**
     * Decodes with the platform default charset; a short read leaves zero bytes at the end of the
     * string, and an IOException returns null.
     */
    private static String readString(RandomAccessFile fs, int len) {
        String str = null;
        byte[] bytes = new byte[len];

        try {
            fs.read(bytes);
            str = new String(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }
}
