/*
 * Fixed Android layout resource ids, held as integer constants.
 */
package webbridge;

/**
 * Resource ids
 */
public final class LayoutRes
{
  public static final int LAYOUT_HEADER = 0x7f040091;
  public static final int LAYOUT_FOOTER = 0x7f040092;
}
