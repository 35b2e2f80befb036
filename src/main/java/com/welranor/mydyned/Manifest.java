/*
 * Holds custom permission names as string constants in a nested permission class, matching the
 * layout of Android's generated Manifest.
 */
package com.welranor.mydyned;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String C2D_MESSAGE="com.welranor.mydyned.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.welranor.mydyned.permission.MAPS_RECEIVE";
    }
}
