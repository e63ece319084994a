/*
 * Holds four fixed int color resource ids, used by their constant names instead of raw values.
 */
package app.resources;

public final class ColorIds {
    public final static int recordTextColor = 2131099738;
    public final static int recordHintColor = 2131099744;
    public final static int recordAccentColor = 2131099745;
    public final static int recordDisabledColor = 2131099746;
}
