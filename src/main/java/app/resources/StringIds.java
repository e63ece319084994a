/*
 * Holds three fixed int string resource ids, each used by its constant name.
 */
package app.resources;

public final class StringIds {
    public final static int recordTitleString = 2131034193;
    public final static int recordCancelString = 2131034194;
    public final static int recordSubmitString = 2131034195;
}
