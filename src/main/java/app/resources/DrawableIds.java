/*
 * Holds a single fixed int drawable resource id, used by its constant name.
 */
package app.resources;

public final class DrawableIds {
    public final static int recordIconDrawable = 2131427682;
}
