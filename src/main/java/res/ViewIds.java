/*
 * Copies keyboard view ids from R into plain constants. They are grouped as two containers, three
 * switch keys and the done key, a ten-key number row, three letter rows, the character keyboard's
 * extra keys, and the digit keypad with its own keys.
 */
package res;

import com.symetor.ecpmobile.drs.R;

/**
 * 密码键盘的控件id
 */
public final class ViewIds {
    public static final int keyboardContainer = R.id.keyboardContainer;
    public static final int keyRowContainer = R.id.keyRowContainer;
    /**
     * Three switch keys come first, followed by the done key.
     */
    public static final int symbolSwitch = R.id.symbolSwitch;
    public static final int digitSwitch = R.id.digitSwitch;
    public static final int orderSwitch = R.id.orderSwitch;
    public static final int doneKey = R.id.doneKey;
    /**
     * Ten ids whose suffixes run from 0 to 9.
     */
    public static final int charNumKey0 = R.id.charNumKey0;
    public static final int charNumKey1 = R.id.charNumKey1;
    public static final int charNumKey2 = R.id.charNumKey2;
    public static final int charNumKey3 = R.id.charNumKey3;
    public static final int charNumKey4 = R.id.charNumKey4;
    public static final int charNumKey5 = R.id.charNumKey5;
    public static final int charNumKey6 = R.id.charNumKey6;
    public static final int charNumKey7 = R.id.charNumKey7;
    public static final int charNumKey8 = R.id.charNumKey8;
    public static final int charNumKey9 = R.id.charNumKey9;
    /**
     * The letter rows hold 10, 9 and 7 keys, numbered from 1 within each row.
     */
    public static final int letterRow1Key1 = R.id.letterRow1Key1;
    public static final int letterRow1Key2 = R.id.letterRow1Key2;
    public static final int letterRow1Key3 = R.id.letterRow1Key3;
    public static final int letterRow1Key4 = R.id.letterRow1Key4;
    public static final int letterRow1Key5 = R.id.letterRow1Key5;
    public static final int letterRow1Key6 = R.id.letterRow1Key6;
    public static final int letterRow1Key7 = R.id.letterRow1Key7;
    public static final int letterRow1Key8 = R.id.letterRow1Key8;
    public static final int letterRow1Key9 = R.id.letterRow1Key9;
    public static final int letterRow1Key10 = R.id.letterRow1Key10;
    public static final int letterRow2Key1 = R.id.letterRow2Key1;
    public static final int letterRow2Key2 = R.id.letterRow2Key2;
    public static final int letterRow2Key3 = R.id.letterRow2Key3;
    public static final int letterRow2Key4 = R.id.letterRow2Key4;
    public static final int letterRow2Key5 = R.id.letterRow2Key5;
    public static final int letterRow2Key6 = R.id.letterRow2Key6;
    public static final int letterRow2Key7 = R.id.letterRow2Key7;
    public static final int letterRow2Key8 = R.id.letterRow2Key8;
    public static final int letterRow2Key9 = R.id.letterRow2Key9;
    public static final int letterRow3Key1 = R.id.letterRow3Key1;
    public static final int letterRow3Key2 = R.id.letterRow3Key2;
    public static final int letterRow3Key3 = R.id.letterRow3Key3;
    public static final int letterRow3Key4 = R.id.letterRow3Key4;
    public static final int letterRow3Key5 = R.id.letterRow3Key5;
    public static final int letterRow3Key6 = R.id.letterRow3Key6;
    public static final int letterRow3Key7 = R.id.letterRow3Key7;
    /**
     * The shift, space and delete keys of the character keyboard.
     */
    public static final int shiftKey = R.id.shiftKey;
    public static final int spaceKey = R.id.spaceKey;
    public static final int charDeleteKey = R.id.charDeleteKey;
    /**
     * The digit keypad's ids: ten keys with suffixes 0 to 9, one extra key, and a delete key
     * separate from charDeleteKey.
     */
    public static final int digitKey0 = R.id.digitKey0;
    public static final int digitKey1 = R.id.digitKey1;
    public static final int digitKey2 = R.id.digitKey2;
    public static final int digitKey3 = R.id.digitKey3;
    public static final int digitKey4 = R.id.digitKey4;
    public static final int digitKey5 = R.id.digitKey5;
    public static final int digitKey6 = R.id.digitKey6;
    public static final int digitKey7 = R.id.digitKey7;
    public static final int digitKey8 = R.id.digitKey8;
    public static final int digitKey9 = R.id.digitKey9;
    public static final int digitExtraKey = R.id.digitExtraKey;
    public static final int digitDeleteKey = R.id.digitDeleteKey;
}
