/*
 * Defines the permission name string for the Baidu location service as a constant.
 */
package com.tc.tt.activity;

public final class Manifest {
    public static final class permission {
        public final static String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
