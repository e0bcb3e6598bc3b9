/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.seltebex.texaspoker.uk.hd;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.seltebex.texaspoker.uk.hd.permission.C2D_MESSAGE";
    }
}
