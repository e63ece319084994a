/*
 * Holds three fixed int layout resource ids, each used by its constant name.
 */
package app.resources;

public final class LayoutIds {

    public final static int recordPopupLayout = 2130968618;
    public final static int recordHintLayout = 2130968621;
    public final static int recordPlaybackLayout = 2130968623;
}
