/*
 * Fixed Android item resource ids, held as integer constants.
 */
package webbridge;

/**
 * Resource ids
 */
public final class ResourceIds
{
  public static final int ITEM_ID_A = 0x7f0b0169;
  public static final int ITEM_ID_B = 0x7f0b016a;
}
