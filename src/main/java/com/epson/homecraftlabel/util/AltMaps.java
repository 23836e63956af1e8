/*
 * Holds fixed lookup tables for label templates and menu icons, plus two helpers that turn
 * space-separated words into one capitalized run. TEMPLATE maps a template key to eight string
 * attributes. KEYWORD and FRAME give word lists and frame lists for a few keys, and COMING_SOON
 * lists two keys that have no TEMPLATE entry. CATEGORY_DRAWABLE names its icons as text, while
 * FRAME_CATEGORY and SIGN_CATEGORY hold compiled R.drawable ids in a fixed order. Every table is
 * filled once, when the class is first initialized, and each is a single static instance shared by
 * every reader.
 */
package com.epson.homecraftlabel.util;

import com.epson.homecraftlabel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so no instance is ever needed. The two helper methods read none of the
 * tables and work on their arguments alone.
 */
public class AltMaps {
    /**
     * Keyed by template id. Each inner map holds exactly eight keys: name, drawable, defaultWidth,
     * iconText, iconFrame, iconSign, iconTapelength and iconDirection, all as strings. Each icon
     * value is one of five base names (ic_picture_menu_text, _frame, _sign, _tapelength or
     * _direction), either bare or with _disable appended. The entry comments below call the bare
     * form on and the suffixed form off. Both levels are HashMaps, so iteration order is
     * unspecified. Putting an existing key again silently replaces the earlier entry, and anyone
     * who modifies this shared instance changes it for every other reader.
     */
    public static final Map<String, Map<String, String>> TEMPLATE = new HashMap<String, Map<String, String>>() {
        {
            // Width 24, with only text on. Each entry is an anonymous HashMap subclass whose
            // instance initializer runs these puts while the outer map is built, so the inner map
            // is complete before it is stored.
            put("MediumJars", new HashMap<String, String>() {
                {
                    // The concatenation gives the single string TL_Medium_jars. Every entry builds
                    // its name from the same TL_ prefix plus its own suffix, so only the suffix
                    // differs between entries.
                    put("name", "TL_" + "Medium_jars");
                    // Drawable names are plain strings, not R.drawable ids as in FRAME_CATEGORY. A
                    // misspelled or removed resource name is therefore not caught at build time
                    // and shows up only when something resolves it.
                    put("drawable", "ic_" + "template_mediumjars");
                    // Width is stored as text, here 24. Across all entries the values are 9, 12,
                    // 18 or 24, and any reader has to parse the string to get a number.
                    put("defaultWidth", "24");
                    // From here on, the five icon keys follow in the same order in every entry:
                    // text, frame, sign, tapelength, direction.
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text and direction on and frame, sign and tapelength off. The name
            // suffix Small_jars matches the key apart from the underscore and case.
            put("SmallJars", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Small_jars");
                    put("drawable", "ic_" + "template_smalljars");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Same width and icon pattern as MediumJars (24, only text on). Only name and drawable
            // differ, and each entry is its own map, so changing one does not change the other.
            put("MediumJarsSquare", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Medium_jars_square");
                    put("drawable", "ic_" + "template_mediumjarssquare");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with only text on. The name is TL_Handmade_foods without the 2, while the
            // drawable keeps the 2; the key HandmadeFoods uses a different name text entirely.
            put("HandmadeFoods2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Handmade_foods");
                    put("drawable", "ic_" + "template_handmadefoods2");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with text, sign and tapelength on and frame and direction off.
            put("KitchenOrganizers", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Kitchen_organizers");
                    put("drawable", "ic_" + "template_kitchenorganizers");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with text and sign on. This entry is separate from LunchBox and LunchBox2
            // further down, which have their own names and drawables.
            put("Lunch", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Lunch");
                    put("drawable", "ic_" + "template_lunch");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with only text on.
            put("Message", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Message");
                    put("drawable", "ic_" + "template_message");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with text and sign on and the rest off.
            put("TrashCan", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Trash_can");
                    put("drawable", "ic_" + "template_trashcan");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with every icon on except frame. The name is
            // TL_Fridge_freezer_and_handmadefoods, so key and name text do not match word for
            // word.
            put("HandmadeFoods", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Fridge_freezer_and_handmadefoods");
                    put("drawable", "ic_" + "template_handmadefoods");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 18, with text and frame on. The drawable is ic_template_mediumlargejars, which
            // is not derived from the key. This key also has entries in KEYWORD (twelve words) and
            // FRAME (Frame1, Frame2), so renaming it here means renaming it in both of those
            // tables as well.
            put("KitchenLabels", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Kitchen_labels");
                    put("drawable", "ic_" + "template_mediumlargejars");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with every icon on except sign, and drawable ic_template_smallspicejars.
            // FRAME has no SpiceJars key, so FRAME.get returns null for it even though frame is on
            // here.
            put("SpiceJars", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Spice_jars");
                    put("drawable", "ic_" + "template_smallspicejars");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 12, with text and sign on. Cables2 below shares this width and icon pattern
            // but points to a different drawable.
            put("Cables", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Cables");
                    put("drawable", "ic_" + "template_cables");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with text, sign and tapelength on. The key writes Handsoap as one word,
            // while the name is Hand_soap_bottles.
            put("HandsoapBottles", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Hand_soap_bottles");
                    put("drawable", "ic_" + "template_handsoapbottles");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text, sign and tapelength on. Key and drawable spell Skincate and the
            // name spells Skincare. HashMap keys match exactly, so any lookup has to use the key
            // as written here; SkincareBottles is a separate entry.
            put("SkincateBottles2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Skincare_bottles2");
                    put("drawable", "ic_" + "template_skincatebottles2");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with text and sign on. The unsuffixed ShampooBottles uses width 18 with
            // frame on instead.
            put("ShampooBottles2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Shampoo_bottles2");
                    put("drawable", "ic_" + "template_shampoobottles2");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text and direction on.
            put("Toothbrush", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Toothbrush");
                    put("drawable", "ic_" + "template_toothbrush");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 12, with the same icons as Toothbrush plus sign on.
            put("Toothbrush2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Toothbrush2");
                    put("drawable", "ic_" + "template_toothbrush2");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 18, with every icon off, text included. The key has a lower-case m, and
            // HashMap keys are case sensitive, so DoNotMix would not find this entry.
            put("DoNotmix", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Do_not_mix");
                    put("drawable", "ic_" + "template_donotmix");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text_disable");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with text and frame on. This is one of the six TEMPLATE keys that KEYWORD
            // and FRAME also carry, here with eight words plus Frame1 and Frame2.
            put("ShampooBottles", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Shampoo_bottles");
                    put("drawable", "ic_" + "template_shampoobottles");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text, frame and tapelength on.
            put("SkincareBottles", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Skincare_bottles");
                    put("drawable", "ic_" + "template_skincarebottles");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text and frame on. KEYWORD gives this key the 26 letters A to Z and
            // FRAME gives it sixteen frames, the longest lists in either table.
            put("Cosmetics", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Cosmetics");
                    put("drawable", "ic_" + "template_cosmetics");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with text and tapelength on.
            put("BookStorageBoxes", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Book_storage_boxes");
                    put("drawable", "ic_" + "template_bookstorageboxes");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with only text on. The drawable has an extra suffix
            // (ic_template_storageboxes_post); the plain ic_template_storageboxes belongs to
            // SmallStorageBoxes2.
            put("StorageBoxes", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Storage_boxes");
                    put("drawable", "ic_" + "template_storageboxes_post");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with only text on.
            put("StorageBoxes2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Storage_boxes2");
                    put("drawable", "ic_" + "template_storageboxes2");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with text and tapelength on.
            put("StorageBoxes3", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Storage_boxes3");
                    put("drawable", "ic_" + "template_storageboxes3");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with the same icon pattern as StorageBoxes3 (text and tapelength on) at a
            // larger width.
            put("StorageBoxes4", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Storage_boxes4");
                    put("drawable", "ic_" + "template_storageboxes4");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with only text on.
            put("AccessoryBoxes", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Accessory_boxes");
                    put("drawable", "ic_" + "template_accessoryboxes");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with text, sign and direction on and tapelength off.
            put("StationeryBoxes", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Stationery_boxes");
                    put("drawable", "ic_" + "template_stationeryboxes");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 12, with every icon on except frame.
            put("DocumentTray", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Document_tray");
                    put("drawable", "ic_" + "template_documenttray");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 24, with text and sign on.
            put("EmergencyKit", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Emergency_kit");
                    put("drawable", "ic_" + "template_emergencykit");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text and tapelength on.
            put("PillCase", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Pill_case");
                    put("drawable", "ic_" + "template_pillcase");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with only text on. Notebooks and Notebooks3 both use width 12 with text,
            // sign, tapelength and direction on, so the three entries differ in more than their
            // suffix.
            put("Notebooks2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Notebooks2");
                    put("drawable", "ic_" + "template_notebooks2");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with only text on.
            put("Memory", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Memory");
                    put("drawable", "ic_" + "template_memory");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text, sign and tapelength on.
            put("Schedule", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Schedule");
                    put("drawable", "ic_" + "template_schedule");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 9, the smallest width in the table, shared only with SmallStationeries and
            // ForkAndKnife. Text, tapelength and direction are on.
            put("LightSwitch", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Light_switch");
                    put("drawable", "ic_" + "template_lightswitch");
                    put("defaultWidth", "9");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 18, with all five icons on.
            put("FileAndDocuments", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "File_and_documents");
                    put("drawable", "ic_" + "template_fileanddocuments");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 18, with all five icons on: the same attributes as FileAndDocuments apart from
            // name and drawable.
            put("PhotoAlbums", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Photo_albums");
                    put("drawable", "ic_" + "template_photoalbums");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 12, with text, tapelength and direction on.
            put("FileFolders", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "File_folders");
                    put("drawable", "ic_" + "template_filefolders");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 18, with only text on, and drawable ic_template_storageboxesdesigned. FRAME
            // lists Frame1 for this key, while iconFrame here is the _disable form; the two tables
            // are kept separately and nothing in this class ties them together.
            put("SmallStorageBoxes", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Small_storage_boxes");
                    put("drawable", "ic_" + "template_storageboxesdesigned");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with all five icons on. The drawable ic_template_storageboxes leaves out
            // the Small part of the key.
            put("SmallStorageBoxes2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Small_storage_boxes2");
                    put("drawable", "ic_" + "template_storageboxes");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 12, with text and sign on. The drawable ic_template_livingroomcables is not
            // built from the key.
            put("Cables2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Cables2");
                    put("drawable", "ic_" + "template_livingroomcables");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with text, sign and tapelength on.
            put("WardrobeStorageBoxes3", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Wardrobe_storage_boxes3");
                    put("drawable", "ic_" + "template_wardrobestorageboxes3");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text and sign on.
            put("PackingCubes", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Packing_cubes");
                    put("drawable", "ic_" + "template_packingcubes");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with only text on; the other three wardrobe entries all use width 18.
            put("WardrobeStorageBoxes4", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Wardrobe_storage_boxes4");
                    put("drawable", "ic_" + "template_wardrobestorageboxes4");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with text and frame on, and drawable
            // ic_template_wardrobestorageboxesdesigned. KEYWORD gives this key ten clothing words
            // and FRAME gives it three frames.
            put("WardrobeStorageBoxes", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Wardrobe_storage_boxes");
                    put("drawable", "ic_" + "template_wardrobestorageboxesdesigned");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with text, sign and tapelength on. It takes the plain
            // ic_template_wardrobestorageboxes drawable, which the key WardrobeStorageBoxes does
            // not use.
            put("WardrobeStorageBoxes2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Wardrobe_storage_boxes2");
                    put("drawable", "ic_" + "template_wardrobestorageboxes");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with all five icons on.
            put("FileAndNotebooks", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "File_and_notebooks");
                    put("drawable", "ic_" + "template_fileandnotebooks");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 18, with all five icons on.
            put("ToyStorageBoxes", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Toy_storage_boxes");
                    put("drawable", "ic_" + "template_toystorageboxes");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 12, with every icon on except frame.
            put("Notebooks3", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Notebooks3");
                    put("drawable", "ic_" + "template_notebooks3");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 12, with text, sign and tapelength on.
            put("Bags", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Bags");
                    put("drawable", "ic_" + "template_bags");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with only text on.
            put("Binders", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Binders");
                    put("drawable", "ic_" + "template_binders");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with every icon on except frame: the same attributes as Notebooks3 apart
            // from name and drawable.
            put("Notebooks", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Notebooks");
                    put("drawable", "ic_" + "template_notebooks");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 9, with every icon on except frame. The name suffix is spelled
            // Small_stationaries and the drawable is ic_template_pens, so neither can be derived
            // from the key.
            put("SmallStationeries", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Small_stationaries");
                    put("drawable", "ic_" + "template_pens");
                    put("defaultWidth", "9");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 18, with only text on. The drawable uses the plural ic_template_lunchboxes.
            put("LunchBox", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Lunch_box");
                    put("drawable", "ic_" + "template_lunchboxes");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 9, with every icon on except frame. The name suffix Fork_Knife and the
            // drawable forkknife both drop the And that appears in the key.
            put("ForkAndKnife", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Fork_Knife");
                    put("drawable", "ic_" + "template_forkknife");
                    put("defaultWidth", "9");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 12, with every icon on except frame.
            put("WaterBottle", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Water_bottle");
                    put("drawable", "ic_" + "template_waterbottle");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 12, with all five icons on.
            put("LunchBoxBag", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Lunch_box_bag");
                    put("drawable", "ic_" + "template_lunchboxbag");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 12, with all five icons on.
            put("Umbrellas", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Umbrellas");
                    put("drawable", "ic_" + "template_umbrellas");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction");
                }
            });
            // Width 24, with text and tapelength on. The drawable ic_template_lunchbox2 is
            // singular, while LunchBox uses the plural form.
            put("LunchBox2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Lunch_box2");
                    put("drawable", "ic_" + "template_lunchbox2");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with text and tapelength on.
            put("PriceCard", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Price_card");
                    put("drawable", "ic_" + "template_pricecard");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with the same icon pattern as PriceCard.
            put("PriceCard2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Price_card2");
                    put("drawable", "ic_" + "template_pricecard2");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text and tapelength on.
            put("PriceTag", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Price_tag");
                    put("drawable", "ic_" + "template_pricetag");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 18, with text and tapelength on.
            put("StoreTag", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Store_tag");
                    put("drawable", "ic_" + "template_storetag");
                    put("defaultWidth", "18");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with every icon off, text included, as in KeepDry and Gift through Gift4
            // below.
            put("Fragile", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Fragile");
                    put("drawable", "ic_" + "template_fragile");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text_disable");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with every icon off.
            put("KeepDry", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Keep_dry");
                    put("drawable", "ic_" + "template_keepdry");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text_disable");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with every icon off. Gift5 and Gift6 below differ by having text on.
            put("Gift", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Gift");
                    put("drawable", "ic_" + "template_gift");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text_disable");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Same attributes as Gift apart from name and drawable.
            put("Gift2", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Gift2");
                    put("drawable", "ic_" + "template_gift2");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text_disable");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            put("Gift3", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Gift3");
                    put("drawable", "ic_" + "template_gift3");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text_disable");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            put("Gift4", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Gift4");
                    put("drawable", "ic_" + "template_gift4");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text_disable");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, the only Gift entry not at 24, with text and tapelength on.
            put("Gift5", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Gift5");
                    put("drawable", "ic_" + "template_gift5");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 24, with only text on.
            put("Gift6", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Gift6");
                    put("drawable", "ic_" + "template_gift6");
                    put("defaultWidth", "24");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text, frame and tapelength on.
            put("Cards", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Cards");
                    put("drawable", "ic_" + "template_cards");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with every icon on except direction.
            put("GiftTags", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Gift_tags");
                    put("drawable", "ic_" + "template_gifttags");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with only text on. KEYWORD gives this key three greeting phrases and FRAME
            // gives it one frame, although iconFrame here is the _disable form.
            put("RibbonWrapping", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Ribbon_wrapping");
                    put("drawable", "ic_" + "template_ribbonwrapping");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12. This is the only entry with text off but sign on; every other entry with
            // text off has all five icons off.
            put("PaperCupTags", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Paper_cup_tags");
                    put("drawable", "ic_" + "template_papercuptags");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text_disable");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength_disable");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with every icon on except direction.
            put("CupcakeToppers", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Cupcake_toppers");
                    put("drawable", "ic_" + "template_cupcaketoppers");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text, sign and tapelength on, and drawable ic_template_partyflags.
            put("TableDecoration", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Table_decoration");
                    put("drawable", "ic_" + "template_partyflags");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text and tapelength on. The drawable spells nametagsonpapercuptags,
            // so it does not follow the key.
            put("NameTagsOnPaperCups", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Name_tags_on_paper_cups");
                    put("drawable", "ic_" + "template_nametagsonpapercuptags");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign_disable");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
            // Width 12, with text, sign and tapelength on. As with every other entry, the inner
            // map is complete once its initializer returns.
            put("RibbonBrooch", new HashMap<String, String>() {
                {
                    put("name", "TL_" + "Ribbon_brooch");
                    put("drawable", "ic_" + "template_ribbonbrooch");
                    put("defaultWidth", "12");
                    put("iconText", "ic_picture_menu_text");
                    put("iconFrame", "ic_picture_menu_frame_disable");
                    put("iconSign", "ic_picture_menu_sign");
                    put("iconTapelength", "ic_picture_menu_tapelength");
                    put("iconDirection", "ic_picture_menu_direction_disable");
                }
            });
        }
    };

    /**
     * Word lists for the six TEMPLATE keys KitchenLabels, ShampooBottles, Cosmetics,
     * SmallStorageBoxes, WardrobeStorageBoxes and RibbonWrapping. There is also
     * RibbonAndBeadsValletta, which is not a TEMPLATE key and appears in COMING_SOON. Any other
     * key gives null from get, which differs from the empty list stored for
     * RibbonAndBeadsValletta, so a caller must handle both cases. Each list is a new ArrayList
     * copied from Arrays.asList, so it can grow or shrink. Each list keeps the order written here,
     * even though the outer map's order is not kept.
     */
    public static final Map<String, List<String>> KEYWORD = new HashMap<String, List<String>>() {
        {
            // Twelve words. The ArrayList copy keeps this order, and entries such as Brown sugar
            // contain spaces.
            put("KitchenLabels", new ArrayList<>(Arrays.asList("Sugar", "Salt", "Brown sugar", "Flour", "Baking soda", "Pasta", "Coffee", "Cereal", "Rice", "Tea", "Cookies", "Cocoa")));
            put("ShampooBottles", new ArrayList<>(Arrays.asList("Shampoo", "Conditioner", "Treatment", "Body soap", "Hand soap", "Body cream", "Bath fizz", "Bath cleaner")));
            // The 26 capital letters A to Z, as single-letter strings in alphabetical order.
            put("Cosmetics", new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")));
            put("SmallStorageBoxes", new ArrayList<>(Arrays.asList("Pens", "Letters", "Tapes", "Staples", "Clips", "Batteries", "Scissors")));
            // Ten entries. T Shirts contains a space, so toCamelCase would turn it into TShirts.
            put("WardrobeStorageBoxes", new ArrayList<>(Arrays.asList("Socks", "T Shirts", "Shirts", "Pants", "Short pants", "Skirts", "Tights", "Underwears", "Pajamas", "Hats")));
            // Three phrases, each with its spaces kept as written.
            put("RibbonWrapping", new ArrayList<>(Arrays.asList("Happy Birthday","For You","Merry Christmas")));
            // An empty list rather than no entry: containsKey is true and get returns a list of
            // size zero.
            put("RibbonAndBeadsValletta", new ArrayList<>());
        }
    };

    /**
     * Frame ids for the same seven keys as KEYWORD; any other key gives null. Several templates
     * with iconFrame on, such as SpiceJars and Cards, have no list here. The lists are ArrayList
     * copies that keep the order written.
     */
    public static final Map<String, List<String>> FRAME = new HashMap<String, List<String>>() {
        {
            put("KitchenLabels", new ArrayList<>(Arrays.asList("Frame1", "Frame2")));
            put("ShampooBottles", new ArrayList<>(Arrays.asList("Frame1", "Frame2")));
            // Sixteen frames: Frame12 first, then Frame1 to Frame16 without 12. Index 0 is
            // therefore Frame12, not Frame1, for anything that picks a frame by position.
            put("Cosmetics", new ArrayList<>(Arrays.asList("Frame12", "Frame1", "Frame2", "Frame3", "Frame4", "Frame5", "Frame6", "Frame7", "Frame8", "Frame9", "Frame10", "Frame11", "Frame13", "Frame14", "Frame15", "Frame16")));
            put("SmallStorageBoxes", new ArrayList<>(Arrays.asList("Frame1")));
            put("WardrobeStorageBoxes", new ArrayList<>(Arrays.asList("Frame1", "Frame2", "Frame3")));
            // A single frame, so the list has size 1.
            put("RibbonWrapping", new ArrayList<>(Arrays.asList("Frame1")));
            // Seven frames for a key that has no TEMPLATE entry.
            put("RibbonAndBeadsValletta", new ArrayList<>(Arrays.asList("Frame1", "Frame2", "Frame3", "Frame4", "Frame5", "Frame6", "Frame7")));
        }
    };

    /**
     * Two keys, neither of which is in TEMPLATE. RibbonAndBeadsValletta also has KEYWORD and FRAME
     * entries, while ElegantNecklace appears in no other table here. contains on this ArrayList is
     * a linear scan over two items.
     */
    public static final List<String> COMING_SOON = new ArrayList<>(Arrays.asList("ElegantNecklace", "RibbonAndBeadsValletta"));

    /**
     * Maps each menu category key to a drawable name as text. The three Main_ keys and the eight
     * Sub_ keys share one HashMap, so the prefix is the only thing that separates the two levels.
     * Unknown keys give null.
     */
    public static final Map<String, String> CATEGORY_DRAWABLE = new HashMap<String, String>() {
        {
            put("Main_Home_organizing", "ic_menu_homeorganizing");
            put("Main_Name_labels", "ic_menu_namelabel");
            put("Main_Shop_and_decoration", "ic_menu_shopanddecoration");

            put("Sub_Kitchen", "ic_submenu_kichen");
            put("Sub_Bathroom", "ic_submenu_bathroom");
            // Values do not always follow their keys: Sub_Living_room maps to ic_submenu_living
            // and Sub_Ribbon_accessories maps to ic_submenu_ribbonaccessory. Each value has to be
            // read from this table rather than built from the key.
            put("Sub_Living_room", "ic_submenu_living");
            put("Sub_Closet", "ic_submenu_closet");
            put("Sub_Kids_room", "ic_submenu_kidsroom");
            put("Sub_Handmade_gift", "ic_submenu_handmadegift");
            put("Sub_Home_party", "ic_submenu_homeparty");
            put("Sub_Ribbon_accessories", "ic_submenu_ribbonaccessory");
        }
    };

    /**
     * A LinkedHashMap, unlike the tables above, so iterating keySet or entrySet yields Decorative,
     * ForKid, Simple1 and Simple2 in that order. Values are R.drawable ids checked at build time,
     * so a missing resource fails the build instead of failing when looked up.
     */
    public static final Map<String, Integer> FRAME_CATEGORY = new LinkedHashMap<String, Integer>() {
        {
            put("Frame_Decorative",R.drawable.ic_frame_menu_decorative);
            put("Frame_ForKid",R.drawable.ic_frame_menu_forkid);
            put("Frame_Simple1",R.drawable.ic_frame_menu_simple1);
            put("Frame_Simple2",R.drawable.ic_frame_menu_simple2);
        }
    };

    /**
     * Sixteen sign categories, kept in insertion order by the LinkedHashMap, so moving a put line
     * changes the iteration order. Values are compiled R.drawable ids.
     */
    public static final Map<String, Integer> SIGN_CATEGORY = new LinkedHashMap<String, Integer>() {
        {
            put("Sign_FoodKitchen",R.drawable.ic_sign_menu_foodkitchen);
            put("Sign_Livingware",R.drawable.ic_sign_menu_livingware);
            put("Sign_HealthBeauty",R.drawable.ic_sign_menu_healthbeauty);
            put("Sign_InteriorElectronics",R.drawable.ic_sign_menu_interiorelectronics);
            put("Sign_Clothes",R.drawable.ic_sign_menu_clothes);
            put("Sign_Stationary",R.drawable.ic_sign_menu_stationary);
            put("Sign_CraftDecorative",R.drawable.ic_sign_menu_craftdecorative);
            put("Sign_Vehicle",R.drawable.ic_sign_menu_vehicle);
            put("Sign_FlowerGreen",R.drawable.ic_sign_menu_flowergreen);
            put("Sign_Animals",R.drawable.ic_sign_menu_animals);
            put("Sign_Sports",R.drawable.ic_sign_menu_sports);
            put("Sign_MovieMusic",R.drawable.ic_sign_menu_moviemusic);
            put("Sign_EventSeason",R.drawable.ic_sign_menu_eventseason);
            // The key Sign_SignSigns maps to ic_sign_menu_marksigns; key and icon name differ, so
            // neither can be derived from the other.
            put("Sign_SignSigns",R.drawable.ic_sign_menu_marksigns);
            put("Sign_Unit",R.drawable.ic_sign_menu_unit);
            put("Sign_Others",R.drawable.ic_sign_menu_others);
        }
    };

    /**
     * Splits on single spaces, capitalizes the first character of each piece and joins the pieces
     * with no separator. For example, medium jars becomes MediumJars, the same text as one
     * TEMPLATE key. Characters after the first one in each word keep their case.
     */
    public static String toCamelCase(String s) {

        // Null and the empty string both return the empty string instead of throwing.
        if (s == null || s.length() < 1) return "";

        // split takes a regex, and a single space matches exactly one space. A run of spaces gives
        // empty pieces in between, a leading space gives a leading empty piece, and trailing empty
        // pieces are dropped. A string made only of spaces therefore yields no pieces, and the
        // result is empty.
        String[] parts = s.split(" ");
        // Starts empty, so zero pieces produce the empty string.
        StringBuffer camelCaseString = new StringBuffer("");
        for (String part : parts) {
            // Empty pieces add nothing because toProperCase returns the empty string for them. For
            // example, Kids followed by two spaces and room gives KidsRoom.
            camelCaseString.append(toProperCase(part));
        }
        return camelCaseString.toString();
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched: room gives Room, and
     * iPhone gives IPhone.
     */
    public static String toProperCase(String s) {

        // This guard is needed because substring(0, 1) would throw on an empty string; null also
        // returns the empty string.
        if (s == null || s.length() < 1) return "";

        // toUpperCase with no argument uses the default locale, so the result for some letters can
        // depend on the device's locale setting. For a one-character input, substring(1) is empty,
        // so a gives A.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }
}
