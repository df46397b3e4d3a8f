/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.elrilia.deft.android.tab;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elrilia.deft.android.tab.permission.C2D_MESSAGE";
    }
}
