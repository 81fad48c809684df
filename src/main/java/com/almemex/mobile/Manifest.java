/*
 * Defines three custom permission name strings in the app's package namespace as constants inside
 * a nested permission class.
 */
package com.almemex.mobile;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.almemex.mobile.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.almemex.mobile.googlemapsv2.permission.MAPS_RECEIVE";
        public static final String RECEIVE_ADM_MESSAGE = "com.almemex.mobile.permission.RECEIVE_ADM_MESSAGE";
    }
}
