/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.evvetor.monsterkingdom2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evvetor.monsterkingdom2.permission.C2D_MESSAGE";
    }
}
