/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.welberex.tomi3.full;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welberex.tomi3.full.permission.C2D_MESSAGE";
    }
}
