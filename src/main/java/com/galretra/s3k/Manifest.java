/*
 * Keeps a permission name string as a constant that code can refer to.
 */
package com.galretra.s3k;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galretra.s3k.permission.C2D_MESSAGE";
    }
}
