/*
 * Holds the custom permission name strings for the com.fenritec.VWLD package, grouped in a nested
 * permission class.
 */
package com.fenritec.VWLD;

public final class Manifest {
    public static final class permission {
        public static final String UA_DATA="com.fenritec.VWLD.permission.UA_DATA";
        public static final String C2D_MESSAGE="com.fenritec.VWLD.permission.C2D_MESSAGE";
    }
}
