/*
 * Confirms and measures an emoji sequence that starts at a char index of a string. Before
 * getCodePointForEmojiWriting runs, the EmojiInfo passed in must already hold a guessed type for
 * the leading code point. The method then reads the code points that follow and overwrites that
 * same object's type, length and position with the verdict. A match sets the length in code
 * points, so the whole sequence can be stepped over as one glyph. A failed match falls back either
 * to NORMAL with length 1 or to NON with length -1, and isEmoji reports -1 as false. The
 * six-to-eight branch can demote its guess to COMBO_EMOJI_5 and drop into that later block, so the
 * order of the if blocks matters.
 */
package com.epson.homecraftlabel.draw.renderer.content;

// A class that judges whether it is a composite emoji character and returns its length
public class EmojiInfo {
    /**
     * Serves as both input and output: it is read as the guess at the start of
     * getCodePointForEmojiWriting and replaced with the confirmed type.
     */
    EmojiType emojiType = EmojiType.NON;
    int emojiLength = -1; //絵文字の長さ（codepoint単位）。絵文字でない場合は-1
    /**
     * Equals emojiLength on a match and is 1 for the NORMAL fallback. It is 0 both for NON and
     * when a guess is demoted to COMBO_EMOJI_5 to be checked again.
     */
    int nowPoint = -1; //emojiLengthとは別に保持する位置の値

    void setEmoji(EmojiType emojiType, int emojiLength, int nowPoint) {
        this.emojiType = emojiType;
        this.emojiLength = emojiLength;
        this.nowPoint = nowPoint;
    }

    /**
     * Same test as isEmoji, so the NORMAL fallback of length 1 also counts as an emoji.
     */
    public  boolean isFirstEmoji() {
        return 0 < emojiLength;
    }

    boolean isEmoji() {
        return 0 < emojiLength;
    }

    public EmojiType getEmojiType() {
        return emojiType;
    }

    /**
     * Works on the info argument, not on this. i is a char index, because offsetByCodePoints
     * starts from it, and each guard compares i plus a fixed char count with aLengthOfThisLine to
     * decide whether a longer form is tried.
     */
    protected boolean getCodePointForEmojiWriting (EmojiInfo info, String targetText, int i, int aLengthOfThisLine){
        int addLen = aLengthOfThisLine;
        if(info.getEmojiType() == EmojiType.NORMAL) {
            info.setEmoji(EmojiType.NORMAL, 1, 1);
            return  info.isEmoji();
        }
        // This check runs before any type branch, so near the end every guess, NON included,
        // becomes NORMAL with length 1 and the method returns true.
        if(i + 1 >= addLen) {
            info.setEmoji(EmojiType.NORMAL, 1, 1);
            return  info.isEmoji();
        }
        if(info.getEmojiType()==EmojiType.COMBO_EMOJI_EYE) {
            //コンボ絵文字（眼と吹き出し）の場合
            if(i + 8 >= addLen) {
                info.setEmoji(EmojiType.NORMAL, 1, 1);
                return  info.isEmoji();
            }
            // Offsets 1 to 4 count whole code points after the leading one, so a supplementary
            // character stored as two chars is read as one value.
            int cpSupPlane1 = targetText.codePointAt(targetText.offsetByCodePoints(i, 1));
            int cpSupPlane2 = targetText.codePointAt(targetText.offsetByCodePoints(i, 2));
            int cpSupPlane3 = targetText.codePointAt(targetText.offsetByCodePoints(i, 3));
            int cpSupPlane4 = targetText.codePointAt(targetText.offsetByCodePoints(i, 4));
            if(cpSupPlane1 == 0xFE0F && cpSupPlane2 == 0x200D && cpSupPlane3 == 0x1F5E8 && cpSupPlane4 == 0xFE0F) {
                info.setEmoji(EmojiType.COMBO_EMOJI_EYE, 5, 5); //先頭の後に FE0F, 200D, 1F5E8, FE0F を含むので5
                return  info.isEmoji();
            } else {
                info.setEmoji(EmojiType.NORMAL, 1, 1);
                return  info.isEmoji();
            }
        } else if(info.getEmojiType()==EmojiType.COMBO_EMOJI_6or8) {
            //コンボ絵文字（6か8人バージョン）の場合
            if(i + 10 >= addLen) {
                // Because the COMBO_EMOJI_5 block below is a separate if rather than an else,
                // control falls into it with the demoted type.
                info.setEmoji(EmojiType.COMBO_EMOJI_5, 5, 0);//COMBO_EMOJI_5として再判定
            } else {
                int cpSupPlane1 = targetText.codePointAt(targetText.offsetByCodePoints(i, 1));
                int cpSupPlane2 = targetText.codePointAt(targetText.offsetByCodePoints(i, 2));
                int cpSupPlane3 = targetText.codePointAt(targetText.offsetByCodePoints(i, 3));
                int cpSupPlane4 = targetText.codePointAt(targetText.offsetByCodePoints(i, 4));
                int cpSupPlane5 = targetText.codePointAt(targetText.offsetByCodePoints(i, 5));
                // Each longer form is tried only while i plus 14 (eight code points) or i plus 12
                // (seven) still fits, and the longest form is tried first.
                if (i + 14 <= addLen) {
                    int cpSupPlane6 = targetText.codePointAt(targetText.offsetByCodePoints(i, 6));
                    int cpSupPlane7 = targetText.codePointAt(targetText.offsetByCodePoints(i, 7));
                    if (cpSupPlane1 == 0x200D && cpSupPlane2 == 0x2764 && cpSupPlane3 == 0xFE0F && cpSupPlane4 == 0x200D && cpSupPlane5 == 0x1F48B && cpSupPlane6 == 0x200D &&
                            (cpSupPlane7 == 0x1F468 || cpSupPlane7 == 0x1F469)) {
                        //8文字版（口づけ）
                        info.setEmoji(EmojiType.COMBO_EMOJI_6or8, 8, 8); //赤いハート（ZWJ,2764,FE0F) 口づけ(200D, 1F48B) 人(200D, 1F468とか200D, 1F469)
                        return  info.isEmoji();
                    }
                }
                if(i + 12 <= addLen) {
                    int cpSupPlane6 = targetText.codePointAt(targetText.offsetByCodePoints(i, 6));
                    if (cpSupPlane1 == 0x200D && cpSupPlane2 == 0x1F469 && cpSupPlane3 == 0x200D && cpSupPlane4 == 0x1F467 && cpSupPlane5 == 0x200D && cpSupPlane6 == 0x1F467) {
                        //7文字版（家族）
                        info.setEmoji(EmojiType.COMBO_EMOJI_6or8, 7, 7); //ZWJ + 人(1F469, 1F467, 1F467)で長さ7
                        return  info.isEmoji();
                    }
                }
                if (cpSupPlane1 == 0x200D && cpSupPlane2 == 0x2764 && cpSupPlane3 == 0xFE0F && cpSupPlane4 == 0x200D &&
                        (cpSupPlane5 == 0x1F468 || cpSupPlane5 == 0x1F469)) {
                    //恋人のハート + ZWJ + 人
                    //COMBO_EMOJI_6(男と女)
                    info.setEmoji(EmojiType.COMBO_EMOJI_6or8, 6, 6); //先頭 + (ZWJ, 2764, FE0F, ZWJ) + 人
                    return  info.isEmoji();
                }
                //COMBO_EMOJI_6(男と女以外)
                //COMBO_EMOJI_6のいずれでもないが実質COMBO_EMOJI_5である絵文字
                info.setEmoji(EmojiType.COMBO_EMOJI_5, 5, 0);//COMBO_EMOJI_5として再判定
            }
        }
        // Example: the leading code point 1F468 followed by 200D, 1F469, 200D, 1F467 has ZWJ at
        // offsets 1 and 3 and people at 2 and 4, giving length 5. These take 8 chars, so with i 0
        // and aLengthOfThisLine 8 the guard passes.
        if(info.getEmojiType() == EmojiType.COMBO_EMOJI_5){
            //COMBO_EMOJI_5
            if(i + 8 > addLen || targetText.codePointCount(i, targetText.length()) < 5) {
                info.setEmoji(EmojiType.NORMAL, 1, 1);
                return  info.isEmoji();
            }
            int cpSupPlane1 = targetText.codePointAt(targetText.offsetByCodePoints(i,1));
            int cpSupPlane2 = targetText.codePointAt(targetText.offsetByCodePoints(i,2));
            int cpSupPlane3 = targetText.codePointAt(targetText.offsetByCodePoints(i,3));
            int cpSupPlane4 = targetText.codePointAt(targetText.offsetByCodePoints(i,4));
            if(cpSupPlane1 == 0x200D && cpSupPlane3 == 0x200D) {
                if((cpSupPlane2 == 0x1F466 || cpSupPlane2 == 0x1F467 || cpSupPlane2 == 0x1F468 || cpSupPlane2 == 0x1F469) &&
                        (cpSupPlane4 == 0x1F466 || cpSupPlane4 == 0x1F467 || cpSupPlane4 == 0x1F468 || cpSupPlane4 == 0x1F469)) {
                    info.setEmoji(EmojiType.COMBO_EMOJI_5, 5, 5);//COMBO_EMOJI_5
                    return  info.isEmoji();
                }
                info.setEmoji(EmojiType.NORMAL, 1, 1);
                return  info.isEmoji();
            }
            info.setEmoji(EmojiType.NORMAL, 1, 1);
            return  info.isEmoji();
        } else if(info.getEmojiType()==EmojiType.COMBO_EMOJI_3) {
            //COMBO_EMOJI_3
            if(i + 3 > addLen || targetText.codePointCount(i, targetText.length()) < 3) {
                // Unlike the other branches, a COMBO_EMOJI_3 miss yields NON with -1, so the
                // method returns false instead of treating the leading character as a single
                // emoji.
                info.setEmoji(EmojiType.NON, -1, 0);
                return  info.isEmoji();
            }
            int cpSupPlane1 = targetText.codePointAt(targetText.offsetByCodePoints(i, 1));
            int cpSupPlane2 = targetText.codePointAt(targetText.offsetByCodePoints(i, 2));
            if(cpSupPlane1 == 0xFE0F && cpSupPlane2 == 0x20E3) {
                info.setEmoji(EmojiType.COMBO_EMOJI_3, 3, 3);
                return  info.isEmoji();
            }
            info.setEmoji(EmojiType.NON, -1, 0);
            return  info.isEmoji();
        } else if(info.getEmojiType() == EmojiType.NationalFLAG) {
            // Example: two regional indicators take 4 chars. With i 0 and aLengthOfThisLine 4, 2
            // >= 4 is false, so the second indicator is read; any value from 1F1E6 to 1F1FF gives
            // length 2.
            if(i + 2 >= addLen) {
                info.setEmoji(EmojiType.NORMAL, 1, 1);
                return  info.isEmoji();
            }
            int cpSupPlane1 = targetText.codePointAt(targetText.offsetByCodePoints(i,1));
            if(cpSupPlane1 >= 0x1F1E6 && cpSupPlane1 <= 0x1F1FF) {
                info.setEmoji(EmojiType.NationalFLAG, 2, 2);
                return  info.isEmoji();
            }
            info.setEmoji(EmojiType.NORMAL, 1, 1);
            return  info.isEmoji();
        } else if(info.getEmojiType() == EmojiType.SKIN) {
            if(i + 2 >= addLen) {
                info.setEmoji(EmojiType.NORMAL, 1, 1);
                return  info.isEmoji();
            }
            int cpSupPlane1 = targetText.codePointAt(targetText.offsetByCodePoints(i,1));
            if(cpSupPlane1 >= 0x1F3FB && cpSupPlane1 <= 0x1F3FF) {
                // A skin-tone match is recorded under the type NationalFLAG with length 2, so
                // afterwards it reads the same as a flag pair.
                info.setEmoji(EmojiType.NationalFLAG, 2, 2);
                return  info.isEmoji();
            }
            info.setEmoji(EmojiType.NORMAL, 1, 1);
            return  info.isEmoji();
        }
        // Reached for NON and any other type with no branch above. A COMBO_EMOJI_5 demotion never
        // gets here, because that block returns on every path.
        info.setEmoji(EmojiType.NON, -1, 0);
        return  info.isEmoji();
    }
    /**
     * The same values carry the guess set before the check and the verdict written back. In
     * getCodePointForEmojiWriting, NON is always paired with length -1.
     */
    enum EmojiType{
        NON,
        NORMAL, //与えられた文字列を1文字もしくは1codepointとみなして順次処理する場合に使用する
        SKIN, //NORMALに加えてSKIN（人に絡む絵文字で、肌の色の修飾文字）も含む
        NationalFLAG, //1F1E6～1F1FF（A～Z）を使って国旗になる際に使われる種類。
        COMBO_EMOJI_3, //先頭文字とFE0Fと20E3により構成される絵文字
        COMBO_EMOJI_5, //ZWJで3つの人の絵文字をつなぎ合わせた合成絵文字（長さ5）。
        COMBO_EMOJI_6or8, //ZWJでつなぎ合わせた長さ6～8の合成絵文字。
        COMBO_EMOJI_EYE //先頭の絵文字、FE0F(VS16)、ZWJ、1F5E8 (レフトスピーチバブル)、FE0F(VS16)の5つで構成される絵文字。
    }

}
