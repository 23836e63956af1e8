// Stand-in for the label printer SDK's typeface names. The values are this stand-in's own plain
// names, chosen to be shown in the font list and written as "LWFont" in templates.
package com.epson.lwprint.sdk.formdata;

public class ObjectDataConstants {

    public static final String LWTypeFaceDEFAULT = "Default";
    public static final String LWTypeFaceDEFAULTBOLD = "Default Bold";
    public static final String LWTypeFaceMONOSPACE = "Monospace";
    public static final String LWTypeFaceSANSSERIF = "Sans Serif";
    public static final String LWTypeFaceSERIF = "Serif";
}
