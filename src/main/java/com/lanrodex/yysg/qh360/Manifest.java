/*
 * Holds the name of one Android permission as a string constant.
 */
package com.lanrodex.yysg.qh360;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
