// Stand-in for the Bangcle everisk risk-control SDK, which is not served: the packer's native
// dispatcher. The method bodies it stands for live in a native library that is not here, so every
// call does nothing and returns the type's default.
package com.bangcle.andJni;

public class JniLib1623898157 {
    public static void cV(Object... args) {
    }

    public static boolean cZ(Object... args) {
        return false;
    }

    public static int cI(Object... args) {
        return 0;
    }

    public static Object cL(Object... args) {
        return null;
    }
}
