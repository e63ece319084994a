/*
 * Returns a fixed-size list backed by the array itself, so a write through either one shows in the
 * other.
 */
package net.util;

import java.util.Arrays;
import java.util.List;

public class Lists {
    public static <T> List<T> listOf(T[] items) {
        return Arrays.asList(items);
    }
}
